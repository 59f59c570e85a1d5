/*
 * Front controller that maps each request path to an action name, loads its configuration once
 * into a static field, and either forwards to the configured page or creates and runs an
 * AjfActionNew. init stores the application root and chooses WEB-INF/ajf.xml when the "type" init
 * parameter is "xml", otherwise WEB-INF/ajf.properties. getAjfConfig relies on both values, so it
 * only works after init has run. Every exception in handling a request is sent to the error page.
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

/**
 *  软件原理：<br>
 *  1.获得请求字符串的Action,根据Action查找配置文件<br>
 *  2.根据配置文件的配置，创建Action<br>
 *  3.运行Action结果<br>
 *  <br>
 *  配置文件设置：<br>
 *  Action.forward='直接转发的页面'<br>
 *  Action.class='Action所对应的类'<br>
 *  <br>
 *  init参数type=xml时读取WEB-INF/ajf.xml,否则读取WEB-INF/ajf.properties<br>
 **/
public class AjfServletNew
        extends HttpServlet
{
    /**
     * Lazily filled and shared across instances; remains null after a failed load so a later
     * request retries.
     */
    private static Properties configProp = null;
    private static String error_msg = "";
    private static String ajf_config_file = null;
    private static String app_real_path = null;
    private static String type = null;
    public AjfServletNew()
    {
    }
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String action = null;
        String actionClass = null;
        Properties config = null;
        String fd = null;
        try
        {
            config = getAjfConfig();
            action = AjfUtil.getAction(request);
            // A servlet path with neither "$" nor "." gives a null action, so the key looked up is
            // "null.forward".
            fd = config.getProperty(action+".forward");
            if(!StringUtil.isempty(fd))
            { JspUtil.fd2(request,response,fd); return;}
            actionClass = config.getProperty(action + ".class");
            if(StringUtil.isempty(actionClass))
            { String msg = "no action ["+action+"] "+StringUtil.getNowTime();
                AjfUtil.go2error(request,response,msg); return;}
            // One instance per request; the named class must have a public no-argument constructor
            // and be an AjfActionNew, or the exception goes to the catch.
            AjfActionNew ajf = (AjfActionNew)(Class.forName(actionClass).newInstance());
            ajf.httpWrap(request,response);
            ajf.run();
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
        // "D:\site\root" becomes "D:/site/root/" after this and the check below.
        appPath = appPath.replaceAll("\\\\","/");
        if(!appPath.endsWith("/"))
            appPath += "/";
        return appPath;
    }
    public void init()
            throws ServletException
    {
        ServletContext ctx = getServletContext();
        app_real_path = getAppPath(ctx);
        type = getInitParameter("type");
        //use ajf.xml or ajf.properties
        if(StringUtil.equals(type,"xml")){
            ajf_config_file = app_real_path+"WEB-INF/ajf.xml";
        } else{
            ajf_config_file = app_real_path+"WEB-INF/ajf.properties";
        }
    }
    /**
     * synchronized so simultaneous first requests cannot start two loads; the same type value
     * chosen in init decides the reader.
     */
    public static synchronized Properties getAjfConfig()throws Exception
    {
        String msg = null;
        if(configProp!=null)
            return configProp;
        try
        {
            //use ajf.xml or ajf.properties
            if(StringUtil.equals(type,"xml")){
                configProp = AjfXmlRead.getAjfXmlConfig(ajf_config_file);
            } else{
                configProp = PropUtil.getProp(ajf_config_file);
            }

            // A reader that returns null instead of throwing is turned into an exception so
            // nothing null is cached.
            if(configProp==null) {
                throw new Exception("config is null");
            }

            return configProp;
        }
        catch(Exception e)
        { msg = "读取配置文件["+ajf_config_file+"]时发生错误,"+e;
            throw new Exception(msg);}
    }
}
