/*
 * Holds the settings for one datasource, read once at construction, and hands out
 * ConnectionWrapper objects. Idle wrappers are reused from the front of connList before any new
 * physical connection is opened. active counts wrappers handed out: getConnectionFromPool raises
 * it, and both putConnBackToPool and ConnectionWrapper.clear lower it. active_check blocks a
 * caller while the count is at max_active.
 */
package com.qualano.dbpool;

import com.qualano.K;

import java.sql.Connection;
import java.util.LinkedList;

public class DBPool
{
	private String name=null;
	
	String driver=null;
	String url=null;
	String user=null;
	String pwd=null;
	String type=null;
	/**
	 * The constructor overwrites each of these initial values with a configured value or its own
	 * default.
	 */
	int max_active=5;
	String check_sql=null;
	int min_free = 1;
	int wait_time = 500;
	int wait_num = 5;
	long clear_time = 8*1000*1000;
	
	int active = 0;
	
	LinkedList connList=new SimpleLinkedList();	
	
	/**
	 * Missing, unparsable, zero or negative values all give def, so a configured "0" for
	 * max_active yields 5.
	 */
	static int getInt(String key,int def)
	{
		String s = K.cfg(key,"");
		int v = K.getInt(s,def);
		if(v <= 0)
			v = def;
		return v;
	}
	static long getLong(String key,long def)
	{
		String s = K.cfg(key,"");
		long v = K.getLong(s,def);
		if(v <= 0)
			v = def;
		return v;
	}	
	/**
	 * A blank name means no key prefix and leaves name null. Construction fails unless driver and
	 * url are set; user and pwd may be empty.
	 */
	public DBPool(String name)throws Exception
	{
		
		String pre = null;
		
		if(K.empty(name))
			pre = "";
		else
		{
			pre=name+".";
			this.name = name;
		}
		
		driver=K.cfg(pre+"driver","");
		url=K.cfg(pre+"url","");	
		user=K.cfg(pre+"user","");
		pwd=K.cfg(pre+"pwd","");
		type=K.cfg(pre+"type","");
		if(K.empty(driver)||K.empty(url))
		{
			throw new Exception("datasource name=" + name + " driver,url,user is empty");
		}
		
		check_sql = K.cfg(pre+"check_sql","");
		
		max_active=getInt(pre+"max_active",5);
		
		min_free = getInt(pre+"min_free",1);
		
		wait_time = getInt(pre+"wait_time",500);
		
		wait_num = getInt(pre+"wait_num",5);
		
		// clear_time is configured in minutes and converted to milliseconds, so the default 500
		// becomes 500 * 60 * 1000 = 30,000,000 ms.
		clear_time = getLong(pre+"clear_time",500);
		
		//using min
		clear_time = clear_time * 60 * 1000;
	}
	
	public ConnectionWrapper getConnection() throws Exception
	{	
		ConnectionWrapper con = null;
		
		con = getConnectionFromPool();
		
		return con;
	}
	
	/**
	 * Opens a new physical connection on every call. For type "oracle" the date format is set
	 * through the wrapper.
	 */
	ConnectionWrapper getConnectionInternal() throws Exception
	{
		Connection conn = null;
		ConnectionWrapper cw = null;
		conn = K.getConn(driver,url,user,pwd);

		cw = new ConnectionWrapper(conn,this);
		
		if(K.eq(type,"oracle"))
			K.setDateFormat(cw);
		
		return cw;
	}
	
	/**
	 * active counts connections handed out. It is checked and raised under the pool's lock before
	 * a connection is obtained, and lowered on any failure.
	 */
	ConnectionWrapper getConnectionFromPool() throws Exception
	{
		ConnectionWrapper cw = null;
		synchronized(this)
		{
			active_check();
			active++;
		}
		try
		{
			try
			{
				// An empty list makes removeFirst throw NoSuchElementException, which is caught so
				// a new connection is opened instead.
				cw = (ConnectionWrapper)connList.removeFirst();
			}
			catch(Exception e)
			{
				cw = getConnectionInternal();
			}
			// A failed check throws into the outer catch, which undoes the increment of active.
			cw.check();
			if(cw == null) 
				throw new Exception("connection is null from pool");
			// Clears isClosed so that the next close() returns this wrapper to the pool.
			cw.open_conn();
			
			
		}
		catch(Exception ee)
		{
			active(-1);
			throw ee;
		}		

		return cw;
	}
	
	/**
	 * Waits at most wait_num sleeps of wait_time ms before failing. The defaults give 5 * 500 ms =
	 * 2.5 s. Called holding the pool's lock, which each wait gives up so connections can return.
	 */
	void active_check() throws Exception
	{
		if(active < max_active) 
			return;
		
		int wait_num_ = 0;
		
		while(true)
		{	 
			if(active < max_active)
				return;
			wait(wait_time);
			wait_num_ ++;
			if(wait_num_ >= wait_num)
				throw new Exception("can not get active connection");
		}
	}
	
	
	/**
	 * Only 1 and -1 change the count; any other flag just reads it. A decrement at zero leaves it
	 * at zero.
	 */
	protected synchronized int active(int flag)
	{
		if(flag == -1&&active > 0)
			active --;
		if(flag == 1)
			active ++;
		return active;
	}
	
	String get_check_sql()
	{
		return this.check_sql;
	}
	int get_min_free()
	{
		return this.min_free;
	}	
	
	long get_clear_time()
	{
		return this.clear_time;
	}
	
	int get_free_num(){
		return connList.size();
	}
	
	/**
	 * The wrapper is appended even though the caller may be waiting. active is lowered even when
	 * add fails, and a blocked active_check sees the lower count when its timed wait ends.
	 */
	protected  void putConnBackToPool(ConnectionWrapper cw) throws Exception
	{
		try
		{
			connList.add(cw);	
		}
		catch(Exception e)
		{}
		active(-1);
	}	
	
	/**
	 * Closes idle wrappers from the front until one is left, so four idle wrappers lead to three
	 * being closed.
	 */
	void clear() throws Exception
	{
		ConnectionWrapper cw = null;
		while(connList.size()>1)
		{	
			try
			{
				cw = (ConnectionWrapper)connList.removeFirst();
				cw.clear();
			}
			catch(Exception e)
			{}
		}
	}
	
	protected void finalize() throws Throwable
	{
		clear();
	}
	/**
	 * One key=value line per setting plus the live active and free counts; pwd is not included.
	 */
	public String info() throws Exception
	{
		String s= "";
		s += "name=" + name + "\n";
		s += "driver=" + driver + "\n";
		s += "url=" + url + "\n";		
		s += "user=" + user + "\n";	
		s += "type=" + type + "\n";
		s += "active=" + active + "\n";
		s += "free=" + connList.size() + "\n";
		s += "max_active=" + max_active + "\n";
		s += "cleat_time=" + clear_time + "\n";
		s += "min_free=" + min_free + "\n";
		s += "wait_time=" + wait_time + "\n";	
		s += "wait_num=" + wait_num + "\n";	
		s += "check_sql=" + check_sql + "\n";		
		return s;
	}
}
