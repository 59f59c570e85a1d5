/*
 * Keeps one DBPool per datasource name in a static Hashtable and hands out connections from it. A
 * null or blank name maps to a reserved default key. getConn resolves the pool, creating it on
 * first use, and takes a connection from it. info joins the info text of every cached pool.
 */
package com.qualano.dbpool;

import com.qualano.K;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DBConn
{	
    static Map poolMap = new Hashtable();
    static String default_pool_key = "ajf_pool_default";	
	
	public static Connection getConn(String name)throws Exception
	{
		return 	getPool(name).getConnection();
	}
	
	/**
	 * Null or "" becomes the default key; an explicit name equal to that key is rejected so it
	 * cannot share the unnamed pool.
	 */
	static String getPoolKey(String name) throws Exception
	{
		if(K.empty(name))
			return default_pool_key;
		
		if(K.eq(name,default_pool_key))
			throw new Exception("datasource name can not be '" + default_pool_key + "'");
	
		return name;
	}
	
	/**
	 * Passes the caller's name, not the key, to DBPool, so the default pool reads configuration
	 * keys without a prefix.
	 */
	static synchronized DBPool getPool_(String name) throws Exception
	{
		DBPool pool = null;
		String pool_key = getPoolKey(name);
		pool = (DBPool)poolMap.get(pool_key);
		if(pool != null)
			return pool;
		
		pool = new DBPool(name);

		poolMap.put(pool_key,pool);
		
		return pool;
	}
	
	/**
	 * This lookup takes only the map's lock. On a miss, getPool_ repeats it under the class lock, so
	 * at most one DBPool is created per key.
	 */
	static DBPool getPool(String name) throws Exception
	{
		DBPool pool = null;
		
		String pool_key = getPoolKey(name);
		
		pool = (DBPool)poolMap.get(pool_key);
		
		if(pool != null)
			return pool;
		
		return getPool_(name);
	}
	
	/**
	 * Keys are copied first, then each pool's info is appended followed by a blank line.
	 */
	public static String info() throws Exception
	{
		String s = "";
		
		List keys = K.keys(poolMap);
		
		int num = 0;
		DBPool pool = null;
		num = keys.size();
		for(int i = 0;i < num;i++){
			pool = (DBPool)poolMap.get(keys.get(i));
			if(pool != null)
				s += pool.info() + "\n\n";
		}
		
		return s;
	}
}
