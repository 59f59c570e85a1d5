/*
 * Holds application settings loaded from the app.properties resource through PropUtil when the
 * class is first used. The static block calls init, which loads the property set and caches row
 * limits and paging options in static fields that the getters return. If loading fails, the error
 * is dropped and those fields keep their defaults.
 */
package com.britetor;

import java.util.Properties;

public class Config{
    private static Properties sys_prop=null;
    private static Properties res_prop=null;
    private static String sys_config_file="/app.properties";
    private static String res_file="/app.resource.properties";
    private static String sys_error_msg=null;
    private static int    sys_error_flag=0;
    private static String sys_error_page="/pages/commons/error.jsp";
    private static int db_max_row=3000;
    private static int report_query_max_rows=0;
    private static int db_query_max_rows=0;
    private static String page_bar_option=null;
    private static String page_size_option_values=null;

    static{
        init();
    }
    private Config(){}

    private static void init(){
         try{
            sys_prop=get_sys_prop();
            // The key read here is report_query_max_row, and 0 is the default passed to
            // StringUtil.getInt.
            report_query_max_rows=StringUtil.getInt(sys_prop.getProperty("report_query_max_row"),0);
            db_query_max_rows=StringUtil.getInt(sys_prop.getProperty("db_query_max_rows"),0);
            page_bar_option=sys_prop.getProperty("page_bar_option");
            page_size_option_values=sys_prop.getProperty("page_size_option_values");
         }catch(Exception e){}
    }

    /**
     * Read from the properties on each call rather than cached, with 1000 returned when nothing is
     * loaded.
     */
    public static int get_db_max_row(){
        int defaultVal=1000;
        if(sys_prop==null)return defaultVal;
        return StringUtil.getInt(sys_prop.getProperty("db_max_row"),defaultVal);
    }

    public static int get_report_max_row(){
        int defaultVal=1000;
        if(sys_prop==null)return defaultVal;
        return StringUtil.getInt(sys_prop.getProperty("report.maxRows"),defaultVal);
    }


    /**
     * Synchronized lazy load of sys_config_file; if res_prop is already set, that object is
     * returned instead.
     */
    public synchronized static Properties get_sys_prop() throws Exception{
        if(res_prop!=null)return res_prop;
        if(sys_prop==null)
          {sys_prop=PropUtil.getResProp(sys_config_file);}
        return sys_prop;
    }

    /**
     * Loads and caches its own Properties from the same sys_config_file path; DBCPUtil takes its
     * pool settings from this set.
     */
    public static Properties get_res_prop() throws Exception{
       if(res_prop!=null)return res_prop;
       if(res_prop==null)
          {res_prop=PropUtil.getResProp(sys_config_file);}
       return res_prop;
    }

    public static String get_config_file(){
        return sys_config_file;
    }

    public static String get_res_file(){
        return res_file;
    }

    public static int get_db_query_max_rows(){
        return db_query_max_rows;
   }

   public static int get_report_query_max_rows(){
        return report_query_max_rows;
   }

   public static String get_page_bar_option(){
        return page_bar_option;
   }

   public static String get_page_size_option_values(){
        return page_size_option_values;
   }
}
