/*
 * Holds the framework's default paths and keys as private static fields read through static
 * getters. The private constructor prevents instances, and nothing here changes the fields, so
 * each getter returns its initial value.
 */
package com.britetor.mvc;

/**
* ajf的默认配置信息
*/
public class AjfConfig
{
    private AjfConfig(){
    }
    private static String ajf_config_file = "/ajf.xml";
  	private static String ajf_error_page		= "/pages/commons/error.jsp";
  	private static String ajf_error_msg_key 	= "ajf_error_msg";

  	private static String no_login_page		= "/pages/commons/nologin.jsp";
  	private static String no_access_page	= "/pages/commons/noaccess.jsp";
  	private static String ajf_home 			= "/pages/commons/ajf_home.jsp";


    /**
     * get_ajf_error_page, get_ajf_error_page_url and get_error_page all return the same error page
     * path.
     */
    public static String get_ajf_error_page()
    {
      return ajf_error_page;
    }

  	public static String get_ajf_error_page_url()
    {
      return ajf_error_page;
    }

  	public static String get_ajf_error_msg_key()
    {
      return ajf_error_msg_key;
    }

  	public static String get_error_page()
    {
      return ajf_error_page;
    }

    public static String get_no_login_page(){
      return no_login_page;
    }

    public static String get_no_access_page(){
      return no_access_page;
    }

    public static String get_ajf_home(){
      return ajf_home;
    }

    public static String get_ajf_config_file(){
      return ajf_config_file;
    }

}
