/*
 * Older front controller driven by WEB-INF/ajf.xml, where each action is a forward, a redirect, or
 * a class to execute. init tries to load the config at startup and only prints a failure, leaving
 * getAjfConfig to retry later from the same static path. doGet reads "<action>.type" and
 * "<action>.view", dispatches forward or redirect straight to the view, and otherwise creates the
 * AjfAction_old named by "<action>.class" and calls execute. All exceptions go to the error page.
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
 *  软件原理：<br>
 *  1.获得请求字符串的Action,根据Action查找配置文件<br>
 *  2.根据配置文件的配置，创建Action<br>
 *  3.运行Action结果<br>
 *  <br>
 *  配置文件(WEB-INF/ajf.xml)设置：<br>
 *  Action.type=forward时转发到Action.view,redirect时重定向到Action.view,<br>
 *          其他情况执行Action.class所对应的类<br>
 *  Action.class='Action所对应的类'<br>
 *  Action.view='jsp所对应的页面'<br>
 *  <br>
 **/
public class AjfServlet_old
    extends HttpServlet
{
    /**
     * Set at startup by init when the load succeeds, otherwise on first use by getAjfConfig.
     */
    private static Properties configProp = null;
    private static String error_msg = "";
    private static String ajf_config_file = null;
    private static String app_real_path = null;
    public AjfServlet_old()
    {
    }
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String action = null;
        AjfAction_old ajf = null;
        String actionClass = null;
        Properties config = null;
        String actionType = null;
        String actionView = null;
        try
        {
            config = getAjfConfig();
            action = AjfUtil.getAction(request);
            // For "/login.do" this reads "/login.type" and "/login.view".
            actionType = config.getProperty(action+".type");
            actionView = config.getProperty(action+".view");

            // The view is checked before either dispatch so an empty view fails with a message
            // naming the action; any other type, including none, falls through to the class
            // lookup.
            if((StringUtil.equals(actionType,"forward")||
                    StringUtil.equals(actionType,"redirect"))&&
                    StringUtil.isempty(actionView))
                throw new Exception(action+".view is empty");
            //forward
            if(StringUtil.equals(actionType,"forward"))
            {JspUtil.fd(request,response,actionView);return;}
            //redirect
            if(StringUtil.equals(actionType,"redirect"))
            {JspUtil.rd(request,response,actionView);return;}

            actionClass = config.getProperty(action + ".class");
            // A missing class entry is reported to the error page with a timestamped message
            // rather than thrown.
            if(StringUtil.isempty(actionClass))
            { String msg = "no action ["+action+"] "+StringUtil.getNowTime();
            AjfUtil.go2error(request,response,msg); return;}

            // The named class needs a public no-argument constructor and must be an AjfAction_old.
            ajf = (AjfAction_old)(Class.forName(actionClass).newInstance());
            ajf.httpWrap(request,response);
            // This servlet calls execute, where the other servlets call run.
            ajf.execute();
        }
        catch(Exception e)
        {AjfUtil.go2error(request,response,e); return;}
    }
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException
    {
        doGet(request,response);
    }

    public static String getAppRealPath()
    {
        return app_real_path;
    }
    public static String getAppPath(ServletContext ctx)
    {
        String appPath = null;
        appPath = ctx.getRealPath("/");
        // Backslashes become slashes so "WEB-INF/ajf.xml" can be appended on any platform.
        appPath = appPath.replaceAll("\\\\","/");
        if(!appPath.endsWith("/"))
        { appPath += "/";}
        return appPath;
    }
    public void init()
        throws ServletException
    {
        ServletContext ctx = getServletContext();
        String config_file = null;
        try
        {
            ajf_config_file = config_file+"";
            app_real_path = getAppPath(ctx);
            config_file = app_real_path+"WEB-INF/ajf.xml";
            ajf_config_file = config_file+"";
            // Loading at startup means a bad file is reported in the log at deployment; the catch
            // keeps init from failing, so the servlet still starts with configProp null.
            configProp = AjfXmlRead.getAjfConfig(config_file);
            System.out.println("\n读取配置文件 "+config_file+" "+StringUtil.getNowTime()+"\n");
        }
        catch(Exception e)
        { error_msg = "读取配置文件["+config_file+"]时发生错误, "+e;
            System.out.println("\n"+error_msg +"--"+ StringUtil.getNowTime()+"\n");
        }
    }
    /**
     * Not synchronized; the load only happens while configProp is null, and the thrown message
     * names the file and the cause.
     */
    public static Properties getAjfConfig()throws Exception
    {

        try
        {
            if(configProp==null)
            {configProp = AjfXmlRead.getAjfConfig(ajf_config_file);}
            return configProp;
        }
        catch(Exception e)
        {
            throw new Exception("读取配置文件["+ajf_config_file+"]出错,"+e);
        }
    }
}
