/*
 * Front controller that maps each request to an ajf action. init derives WEB-INF/ajf.xml from the
 * web application's real path. getAjfConfig parses that file once through
 * AjfXmlRead.getAjfXmlConfig and caches the result. doGet then looks up the action's forward or
 * class entry. init must run before the first getAjfConfig call, because init sets the config
 * path.
 */
package com.britetor.mvc;

import com.britetor.JspUtil;
import com.britetor.StringUtil;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* 新ajf servlet.
* 该servlet作为整个ajf的入口.负责读取配置文件等.
*/

public class AjfXmlServlet extends HttpServlet
{
	private static Properties configProp=null;
	private static String error_msg="";
	private static String ajf_config_file=null;
	private static String app_real_path=null;

	public AjfXmlServlet()
	{
		super();
	}

	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException
	{
		String action=null;
		String actionClass=null;
		Properties config=null;
		String fd=null;

		try
		{
			config=getAjfConfig();
			action=AjfUtil.getAction(request);

			//配置了forward的action直接转发
			fd=config.getProperty(action+".forward");
			
			if(!StringUtil.isempty(fd))
			{
				JspUtil.fd2(request,response,fd);
				return;
			}
			
			actionClass=config.getProperty(action+".class");
			
			if(StringUtil.isempty(actionClass))
			{
				String msg= "no action ["+action+"] "+StringUtil.getNowTime();
				AjfUtil.go2error(request,response,msg);
				return;
			}
			
			// A new instance is created for each request, and httpWrap is called before run.
			AjfActionNew ajf=(AjfActionNew)Class.forName(actionClass).newInstance();

			ajf.httpWrap(request,response);
			ajf.run();
		}
		catch(Exception e)
		{
			AjfUtil.go2error(request,response,e);
		}
	}

	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException
	{
		doGet(request,response);
	}


	public static String getAppRealPath()
	{
		return app_real_path;
	}


	public static String getAppPath(ServletContext ctx)
	{
		String appPath=null;
		appPath=ctx.getRealPath("/");
		// Replaces each backslash with a slash and appends a trailing slash, e.g. C:\app\web
		// becomes C:/app/web/.
		appPath=appPath.replaceAll("\\\\","/");
		if(!appPath.endsWith("/")) appPath=appPath+"/";
		return appPath;
	}
	
	public void init() throws ServletException	
	{
		ServletContext ctx=getServletContext();
		app_real_path=getAppPath(ctx);
		ajf_config_file=app_real_path+"WEB-INF/ajf.xml";
	}

	public synchronized static Properties getAjfConfig() throws Exception
	{

		// After a failed load configProp stays null, so the next request tries the parse again.
		if(configProp!=null) return configProp;

		try
		{
			configProp=AjfXmlRead.getAjfXmlConfig(ajf_config_file);
			if(configProp==null)
			{
				throw new Exception("config is null");
			}


			return configProp;

		}
		catch(Exception e)
		{
			String msg=null;
			msg="读取配置文件["+AjfXmlServlet.ajf_config_file+"]时发生错误,"+e;
			throw new Exception(msg);
		}
	}
}
