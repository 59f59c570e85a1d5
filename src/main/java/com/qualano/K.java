/*
 * Static helpers shared by the pool classes: null-safe string comparison and blank checks,
 * timestamps, lenient number parsing, configuration lookup, and JDBC connection open, check and
 * close. Configuration keys for a datasource are the bare key when no name is given, or the name,
 * a dot and the key otherwise. getConn(db) reads the matching "pool" key and either borrows a
 * connection from the DBConn pool registry or opens a direct one through getConnNoPool and
 * getConn(driver,url,user,pwd). Close helpers ignore null and swallow errors, so they can run in
 * finally blocks.
 */
package com.qualano;

import com.qualano.dbpool.DBConn;
import com.britetor.Config;
import com.britetor.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class K {
	/**
	 * Two nulls count as equal and a single null as unequal; otherwise String.equals decides, so
	 * "a" and "A" differ.
	 */
	public static boolean equals(String s1,String s2)
	{   
		if(s1==null&&s2==null)	
			return true;
		if(s1==null&&s2!=null)
			return false;
		if(s1!=null&&s2==null)
			return false;
		return s1.equals(s2);
	}
	public static boolean eq(String s1,String s2)
	{
		return equals(s1,s2);
	}
	public static Timestamp time()
	{
		Date d=new Date();
		Timestamp t=null;
	    t=new Timestamp(d.getTime());
		return t;
	}
	public static long ms()
	{
		Date d=new Date();
		return d.getTime();
	}
	/**
	 * Null or whitespace-only counts as empty, so "  " gives true; the trim only affects the local
	 * copy.
	 */
	public static boolean empty(String s)
	{
		if(s==null)
			return true;
		 s=s.trim();
		if(s.length()<1)
			return true;
		return false;
	}
	/**
	 * Falls back to def both when the lookup throws and when the value is missing or blank, so a
	 * stored "  " yields def.
	 */
	public static String cfg(String key, String def) {
		
		String s = null;
		try {
			s = Config.get_sys_prop().getProperty(key);
		} catch (Exception e) {
			s = def;
		}
		if(K.empty(s))
			s = def;
		return s;
	}
	/**
	 * No fallback: the raw lookup result is returned and any exception from the configuration
	 * lookup propagates to the caller.
	 */
	public static String cfg(String key)throws Exception {
		return Config.get_sys_prop().getProperty(key);
	}
	/**
	 * Any parse failure returns defaultValue, so null, "" and " 42" (spaces are not trimmed) all
	 * give the default, while "42" gives 42.
	 */
	public static int getInt(String s,int defaultValue)
	{
		int num=0;
		try{
			num=Integer.parseInt(s);
		}catch(Exception e)
		{
			num= defaultValue;
		}
		return num;
	}
	public static long getLong(String s,long defaultValue)
	{
		long num=0;
		try{
			num=Long.parseLong(s);
		}catch(Exception e)
		{
			num= defaultValue;
		}
		return num;
	}

	/**
	 * Copies the keys into a new list in the map's iteration order; a null map gives an empty list
	 * rather than an error.
	 */
	public static List keys(Map m)throws Exception{
		List list = new ArrayList();
		if(m == null)
			return list;
		
		Iterator i=null;			
		i=m.keySet().iterator();
	
		while(i.hasNext()){
			list.add(i.next());
		}
		
		return list;
	}
	
	
	/**
	 * Only driver and url must be non-blank; user and pwd pass through as given. Class.forName
	 * loads the driver class so DriverManager can find it for the url.
	 */
	public static Connection getConn(String driver,String url,String user,String pwd) throws Exception{
		
		Connection cn=null;

		String msg=null;
		
		if(StringUtil.isempty(driver))
		{
			msg = "jdbc driver is empty";
			throw new Exception(msg);
		}

		if(StringUtil.isempty(url))
		{
			msg = "jdbc url is empty";
			throw new Exception(msg);			
		}
			
		try{

			Class.forName(driver);

			cn = DriverManager.getConnection(url,user,pwd);
				
			cn.getAutoCommit();
				
		}catch(Exception e)
		{
			throw e;
		}

		return cn;
	}

	/**
	 * Auto-commit is turned back on before closing; each step swallows its own error, so a failed
	 * reset never prevents the close.
	 */
	public static void close(Connection cn)
	{
		if(cn==null)
			return ;
		try{
			if(cn.getAutoCommit()==false)
				cn.setAutoCommit(true);
		}catch(Exception ee)
		{
		
		}
		try{
			cn.close();
		}catch(Exception ee)
		{
		
		}
		
	}
    public static void close(Statement stmt)
	{
		if(stmt==null)
			return ;
		try{	
			stmt.close();
		}catch(Exception ee)
		{
		
		}		
	}
    public static void close(ResultSet rs)
	{
		if(rs==null)
			return ;
		try{	
			rs.close();
		}catch(Exception ee)
		{
		
		}		
	}
	
	/**
	 * Issues an Oracle session statement so DATE values use 'yyyy-mm-dd hh24:mi:ss'; failures are
	 * ignored and the statement is always closed.
	 */
	public static void setDateFormat(Connection cn)
	{
		Statement stmt=null;
		String sql=null;
		try{
			sql="alter session set nls_date_format='yyyy-mm-dd hh24:mi:ss'";
			stmt=cn.createStatement();
			stmt.executeUpdate(sql);				
			
		}catch(Exception e)
		{}finally{
			close(stmt);
		}
	}
	
	/**
	 * Runs sql limited to one row without reading the result; any failure is rethrown after the
	 * statement is closed.
	 */
	public static void conn_check(Connection cn,String sql)throws Exception
	{
		Statement stmt=null;
		try{
			stmt=cn.createStatement();			 
			stmt.setMaxRows(1);
			stmt.executeQuery(sql);	
		}catch(Exception e)
		{
			throw e;
		}finally
		{
			close(stmt);
		}
	}
	/**
	 * For db "report" the keys read are "report.driver", "report.url" and so on; with db null they
	 * are "driver", "url". It uses the throwing cfg, so lookup errors propagate.
	 */
	public static Connection getConnNoPool(String db)throws Exception {
		
		Connection cn=null;
		String pre=null;
		if(db==null)
			pre="";
		else
			pre=db+".";
		
		String driver=K.cfg(pre+"driver");
		String url=K.cfg(pre+"url");
		String user=K.cfg(pre+"user");
		String pwd=K.cfg(pre+"pwd");
		String type=K.cfg(pre+"type");

		cn=K.getConn(driver,url,user,pwd);

		if(eq(type,"oracle"))
			setDateFormat(cn);			

		return cn;
	}

	public static Connection getConn()throws Exception{
		return getConn(null);
	}
	/**
	 * Only a pool value of exactly "1" after trimming selects the pool: " 1 " is pooled, while
	 * "true" or a missing key opens a direct connection.
	 */
	public static Connection getConn(String db) throws Exception {
		
		Connection cn=null;
		String k=null;
		if(db==null)
			k="pool";
		else
			k=db+".pool";				
		String pool=K.cfg(k);		
		if(pool==null)
			pool="";
		pool=pool.trim();
		if(K.eq(pool,"1")){
			cn=DBConn.getConn(db);
		}
		else{
			cn=getConnNoPool(db);
		}
		
		return cn;
		
	}	
}
