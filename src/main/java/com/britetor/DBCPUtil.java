/*
 * Builds one Apache Commons DBCP BasicDataSource shared through a static field, configured from
 * Config.get_res_prop, and hands out connections from it. Both getConn methods create the pool
 * lazily under the class lock on first use. close() shuts it down and clears ds, so the next
 * getConn builds a fresh pool. getInfo reports the pool's live counts and settings as text.
 */
package com.britetor;

import java.sql.Connection;
import java.util.Properties;

import javax.servlet.ServletRequest;

import org.apache.commons.dbcp.BasicDataSource;


public class DBCPUtil {
  public static Properties prop=null;
  public static  BasicDataSource ds=null;

  public static Connection getConn(ServletRequest req)throws Exception{
        Connection cn=null;
        synchronized(DBCPUtil.class){
        if(prop==null)prop=Config.get_res_prop();

        // The pool is built lazily, once under the class lock. Later calls reuse ds until close() clears it.
        if(ds==null)
        {
                ds=getDataSource(prop);
        }
        }
        // The connection is taken outside the lock, and closing it returns it to the pool.
        cn = ds.getConnection();
        return cn;

  }

  public static Connection getConn()throws Exception{
        Connection cn=null;
        synchronized(DBCPUtil.class){
        if(prop==null)prop=Config.get_res_prop();
        if(ds==null)
         {
                ds=getDataSource(prop);

        }
        }
        cn = ds.getConnection();
        return cn;
}
 /**
  * Reads driver, url, user, pwd and the pool limits from prop; missing or non-numeric numbers fall
  * back to maxWait 30000, maxIdle 10, minIdle 0, maxActive 50 and removeAbandonedTimeout 30.
  */
 public static BasicDataSource getDataSource(Properties prop) throws Exception{
        BasicDataSource bds=null;
        
        String driver=prop.getProperty("driver");
        String url=prop.getProperty("url");
        String user=prop.getProperty("user");
        String pwd=prop.getProperty("pwd");
        String sMaxWait=prop.getProperty("maxWait");		
        String sMaxIdle=prop.getProperty("maxIdle");		
        String sMinIdle=prop.getProperty("minIdle");		
        String sMaxActive=prop.getProperty("maxActive");
        String sValidationQuery=prop.getProperty("validationQuery");		
        String sRemoveAbandoned=prop.getProperty("removeAbandoned");		
        String sRemoveAbandonedTimeout=prop.getProperty("removeAbandonedTimeout");	
        
        long maxWait=0;
        int maxIdle =0;
        int minIdle =0;
        int maxActive=0;
        int removeAbandonedTimeout=0;
        try{maxWait=Long.parseLong(sMaxWait);}catch(Exception e){maxWait=30000;}
        try{maxIdle=Integer.parseInt(sMaxIdle);}catch(Exception e){maxIdle=10;}
        try{minIdle=Integer.parseInt(sMinIdle);}catch(Exception e){minIdle=0;}
        try{maxActive=Integer.parseInt(sMaxActive);}catch(Exception e){maxActive=50;}
        try{removeAbandonedTimeout=Integer.parseInt(sRemoveAbandonedTimeout);}catch(Exception e){removeAbandonedTimeout=30;}
        // Abandoned-connection removal is on only when removeAbandoned is exactly "1"; a missing
        // value counts as "0".
        if(sRemoveAbandoned==null)sRemoveAbandoned="0";

        bds=new BasicDataSource();
        bds.setDriverClassName(driver);
        bds.setUsername(user);
        bds.setPassword(pwd);
        bds.setUrl(url);
        bds.setMaxWait(maxWait); 
        bds.setMaxIdle(maxIdle);
        bds.setMinIdle(minIdle);        
        bds.setMaxActive(maxActive);	
        // The validation query is set only when StringUtil.isEmpty returns a value below 1.
        if(StringUtil.isEmpty(sValidationQuery)<1)	
            bds.setValidationQuery(sValidationQuery);	
        if(sRemoveAbandoned.equals("1")){
            bds.setRemoveAbandoned(true);	
            bds.setRemoveAbandonedTimeout(removeAbandonedTimeout);	
        }
         return  bds;

 }



  public static void close(){
        // Any error, including one from a null ds, is ignored; ds is cleared only when close
        // succeeds.
        try{ds.close();ds=null;}catch(Exception e){}
  }
  public  static String getInfo(){
    // Returns an empty string before the pool exists, otherwise one name=value line per setting or
    // count.
    if(ds==null)return "";
    String  s="";
    s=s+"NumActive="+ds.getNumActive()+"\n";
    s=s+"NumIdle="+ds.getNumIdle()+"\n";
    s=s+"driver="+ds.getDriverClassName()+"\n";
    s=s+"maxWait="+ds.getMaxWait()+"\n";
    s=s+"maxActive="+ds.getMaxActive()+"\n";
    s=s+"maxIdle="+ds.getMaxIdle()+"\n";
    s=s+"minIdle="+ds.getMinIdle()+"\n";
    s=s+"ValidationQuery="+ds.getValidationQuery()+"\n";
    s=s+"RemoveAbandoned="+ds.getRemoveAbandoned()+"\n";
    s=s+"RemoveAbandonedTimeout="+ds.getRemoveAbandonedTimeout()+"\n";
    return s;

  }

}
