/*
 * Front servlet that dispatches on the action name read from the request, using
 * WEB-INF/ajf.properties. An "<action>.forward" entry is forwarded directly; otherwise
 * "<action>.class" names an AjfActionNew subclass that is instantiated per request, wrapped and
 * run. init must run before getAjfConfig, since it sets the file path. The loaded properties are
 * then cached in a static field for all later requests.
 */
package com.britetor.mvc;

import com.britetor.JspUtil;
import com.britetor.PropUtil;
import com.britetor.StringUtil;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AjfPropertyServlet extends HttpServlet {

    private static Properties configProp = null;
  	private static String error_msg = "";

    private static String ajf_config_file = null;
    private static String app_real_path = null;


  	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException {
  	      String action = null, actionClass = null;
  	      Properties config = null;
		  String fd = null;

  	    try {

  	      config = getAjfConfig();
  	      action = AjfUtil.getAction(request);
  	      // The forward entry takes priority: with action "user", "user.forward" is checked before
  	      // "user.class".
  	      fd = config.getProperty(action + ".forward");
  	       if (!StringUtil.isempty(fd)) {
  	        JspUtil.fd2(request, response, fd);
  	        return;
  	      }

  	      actionClass = config.getProperty(action + ".class");
  	        if (StringUtil.isempty(actionClass)) {
  	        String msg = "no action [" + action + "] " + StringUtil.getNowTime();
  	        AjfUtil.go2error(request, response,msg);
  	        return;
  	      }
  	      // A new instance per request, since actions keep request state in fields; a class not
  	      // extending AjfActionNew fails the cast and goes to the error page.
  	      AjfActionNew ajf = (AjfActionNew) Class.forName(actionClass).newInstance();
  	      ajf.httpWrap(request, response);
  	      ajf.run();
  	    } catch (Exception e) {
  	      AjfUtil.go2error(request, response, e);
  	    }
  	  }



    public void doPost(HttpServletRequest request, HttpServletResponse response) throws
  	      ServletException, IOException {
  	    doGet(request, response);
  	  }


  	public static String getAppRealPath(){
      return app_real_path;
    }

  	public static String getAppPath(ServletContext ctx)
    {
      String appPath = null;
      appPath = ctx.getRealPath("/");
      // The regex replaces each backslash, so "C:\app" becomes "C:/app/".
      appPath = appPath.replaceAll("\\\\", "/");
      if (!appPath.endsWith("/")) {
        appPath += "/";
      }
      return appPath;
    }

    public void init() throws ServletException {
      ServletContext ctx = getServletContext();
      app_real_path = getAppPath(ctx);
      ajf_config_file = app_real_path + "WEB-INF/ajf.properties";
    }


  	public synchronized static Properties getAjfConfig() throws Exception {
	   // Only a successful load is cached; after a failure the next call tries again.
	   if (configProp != null) return configProp;

	   try {
	     configProp = PropUtil.getProp(ajf_config_file);
	     if (configProp == null) {
	       throw new Exception("config is null");
	     }
	     return configProp;
	   } catch (Exception e) {
	     String msg = null;
	     // The message includes the file path and the cause.
	     msg = "读取配置文件[" + ajf_config_file + "]时发生错误," + e;
	     throw new Exception(msg);
	   }

	 }


}
