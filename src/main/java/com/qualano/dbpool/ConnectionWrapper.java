/*
 * Wraps one physical connection for DBPool so that close() normally returns the wrapper to the
 * pool instead of closing it. When the pool holds more idle wrappers than min_free and this one
 * has been idle longer than clear_time, close() closes the real connection instead. isClosed stops
 * a second close() from adding the wrapper again; open_conn resets it when the pool hands the
 * wrapper out.
 */
package com.qualano.dbpool;

import com.qualano.K;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionWrapper extends ConnectionAdapter
{
	long last_use_time = 0;
	String create = null;
	DBPool pool=null;
	String check_sql = null;
	int min_free = 0;
	long clear_time = 0;
	private boolean isClosed=false;
	protected void finalize() throws Throwable{
		try
		{
			clear();
		}
		catch(Exception e)
		{}
	}
	public ConnectionWrapper(Connection con,DBPool pool) throws Exception
	{
		this.pool=pool;
		last_use_time = System.currentTimeMillis();
		create = K.time() + "";
		this.check_sql = pool.get_check_sql();
		this.min_free = pool.get_min_free();
		this.clear_time = pool.get_clear_time();
		connection = con;
	}
	
	/**
	 * Closes the physical connection and lowers the pool's active count, which active() keeps from
	 * going below zero.
	 */
	void clear()
	{
		try
		{
			K.close(connection);
		}
		catch(Exception e)
		{}	
		pool.active(-1);		
	}
	
	public void open_conn()
	{
		isClosed=false;
	}
	public void close() throws SQLException
	{
		try
		{
			try
			{
				if(canClear())
				{
					clear();
					return;
				}
			}
			catch(Exception e)
			{}	
			if(isClosed)
				return;
			pool.putConnBackToPool(this);
			isClosed=true;
			last_use_time = K.ms();
		}
		catch(Exception e)
		{
			throw new SQLException(e + "");
		}
	}
	
	/**
	 * Blank check_sql skips the check. On failure the real connection is closed and an exception
	 * thrown, so the method never returns false.
	 */
	public boolean check() throws Exception
	{
		if(K.empty(check_sql))
			return true;
		boolean b = false;
		try
		{	
			K.conn_check(connection,check_sql);
			b = true;
		}
		catch(Exception e)
		{
			b = false;
			K.close(connection);
			throw new Exception("error when check connection,sql=" + check_sql);
		}
		return b;
	}
	
	/**
	 * With min_free 1, three idle wrappers and clear_time 30,000,000 ms, an idle time of
	 * 31,000,000 ms gives true. The absolute difference covers a clock moving backwards.
	 */
	public boolean canClear() throws Exception
	{
		boolean b = false;
		
		int free_num=pool.get_free_num();
		
		if(free_num<=min_free)
			return false;
		
		long dif = K.ms()-last_use_time;
		
		if(dif < 0)
			dif = 0-dif;
				
		if(dif > clear_time)
			return true;
		
		return b;
	}
}
