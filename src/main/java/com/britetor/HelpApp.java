/*
 * Guards pages behind a login check. It reads user_name from the HTTP session, and when
 * StringUtil.isempty reports it empty, it forwards to the nologin page and returns false so the
 * caller can stop handling the request.
 */
package com.britetor;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HelpApp 
{
    /*
    检验登录,未登录时转到nologin页面并返回false
    */
    public static boolean checkLogin(HttpServletRequest req,ServletResponse res)
    {
        // getSession() creates a session when none exists, so a first visit finds no user_name.
        HttpSession session = req.getSession();
        String url = null;
        String user_name = null;
        String ctx = null;
        try
        {
            user_name = (String)session.getAttribute("user_name");
            url = "/pages/commons/nologin.jsp";
            if (StringUtil.isempty(user_name))
            {
                JspUtil.forward(req,res,url);
                return false;
            }
            return true;

        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            // Any checked exception is wrapped, so callers need no throws clause; runtime
            // exceptions are rethrown unchanged.
            throw new IllegalStateException(e);
        }
    }
}
