/*
 * Static helpers shared by the servlets: reading request attributes as strings, forwarding,
 * redirecting, routing errors to the configured error page, and splitting the servlet path into an
 * action name and an optional method name. getAction and getMethod parse the same
 * "<action>$<method>.<ext>" shape of the path.
 */
package com.britetor.mvc;

import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AjfUtil
{
    private static String ctx = null;
    /**
     * Missing attributes yield "" and others their toString text, so pages can print the result
     * without null checks.
     */
    public static String get(HttpServletRequest req,String key)
    {
        Object value = null;
        value = req.getAttribute(key);
        if(value==null) return "";
        return value+""; 
    }  
    /**
     * Reads an entry from a Map stored as a request attribute; a missing map or missing entry both
     * give "".
     */
    public static String get(HttpServletRequest req,String mapKey,String key)
    {
         Object value = null;
         Map map = null;
         map = (Map)req.getAttribute(mapKey);
         if(map==null) return "";
         value = map.get(key);
         if(value==null) return "";
         return value+"";         
    }     
    public static void forward(ServletRequest req,ServletResponse res,String url)
    throws Exception    
    {
        req.getRequestDispatcher(url).forward(req,res);
    }
    /**
     * Forward failures are discarded, so the caller cannot tell whether the forward happened.
     */
    public static void forwardNoError(ServletRequest req,ServletResponse res,String url)
    {
        try{
           req.getRequestDispatcher(url).forward(req,res);
        }catch(Exception e)
        {}
    }

    public static void go2error(ServletRequest req,
                                 ServletResponse res,Object msg)
    throws ServletException
    {
        // The message is stored under the configured key so the error page can read it; if the
        // forward then fails, the cause's message, or its toString when the message is null,
        // becomes a ServletException.
        req.setAttribute(AjfConfig.get_ajf_error_msg_key(),msg);
        try{
        fd(req,res,AjfConfig.get_ajf_error_page());
        }catch(Exception e)
        {
            String errMsg = null;
            errMsg = e.getMessage();
            if(errMsg==null) errMsg = e+"";
            throw new ServletException(errMsg);
        }
    }
    public static void fd(ServletRequest req,
                          ServletResponse res,String url)
    throws Exception
    {
        req.getRequestDispatcher(url).forward(req,res);
    }
    public static void rd(HttpServletRequest req,
                          HttpServletResponse res,String url)
        throws Exception
    {
        // Only paths starting with "/" get the context prefix, so "/login.jsp" in context "/app"
        // becomes "/app/login.jsp"; relative URLs go out unchanged.
        if(url.startsWith("/"))
        {
            url = req.getContextPath()+url;
        }
        res.sendRedirect(url);        
    }
    /**
     * Cached in a static field on the first call, with the leading slash removed ("/app" becomes "app");
     * later calls return that value.
     */
    public static String getCtx(HttpServletRequest req)
    {
        if(ctx!=null) return ctx;
        String path = null;
        path=req.getContextPath();
        path = path.replaceFirst("/","");
        ctx=path;
        return path;
    }
    public static String getAction(HttpServletRequest req)
    {
        String action = null;
        int ipos = 0;
        String url = null;
        url = req.getServletPath();
        // "$" is checked first: "/user$list.do" gives "/user", "/user.do" gives "/user", and a
        // path with neither returns null.
        ipos=url.lastIndexOf("$");
        if(ipos >=0)
        {
            action=url.substring(0,ipos);
            return action;
        }
        ipos = url.lastIndexOf(".");
        if(ipos>=0)
        {
            action = url.substring(0,ipos);
            return action;            
        }
        return action;
    }
     public static String getMethod(HttpServletRequest req)
     {
         String method = null;
         int start = 0;
         int end = 0;
         String url = null;
         url = req.getServletPath();
         start = url.lastIndexOf("$");
         end = url.lastIndexOf(".");
         // start >= end covers both a path with no dot (end is -1) and a "$" after the last dot;
         // "/user$list.do" gives start 5, end 10 and method "list".
         if(start<0) return null;
         if(start>=end) return null;
         method = url.substring(start+1,end);
         return method;
     }


}
