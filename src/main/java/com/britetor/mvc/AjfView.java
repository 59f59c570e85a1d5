/*
 * Reads a request attribute for display, giving "" when it is absent and its toString text
 * otherwise.
 */
package com.britetor.mvc;

import javax.servlet.http.HttpServletRequest;

/**
 *  页面显示数据的处理方法  <br>
 *  将request中的数据拿出来显示<br>
 **/
public class AjfView
{
    public static String get(HttpServletRequest req,String key)
    {
        Object value = null;
        value = req.getAttribute(key);
        if(value==null) return "";
        return value+"";
    }
}
