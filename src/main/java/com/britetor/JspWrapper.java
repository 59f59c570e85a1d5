/*
 * Wraps one HttpServletRequest so page code can read request values through JspUtil.get and format
 * request attributes through StringUtil.format. Each get overload turns any exception into an
 * empty string and passes "" as the default; the keyed two-argument get uses encode flag 1, the
 * one-argument get uses 0.
 */
package com.britetor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class JspWrapper {
    HttpServletRequest req = null;
    public JspWrapper(HttpServletRequest req) {
        this.req = req;
    }
    public String get(String name) {
        try {
            return JspUtil.get(req, name, 0, "");
        } catch (Exception e) {
            return "";
        }
    }
    public String get(String name, int encode_flag) {
        try {
            return JspUtil.get(req, name, encode_flag, "");
        } catch (Exception e) {
            return "";
        }
    }
    public String get(String name, String key, int encode_flag) {
        try {
            return JspUtil.get(req, name, key, encode_flag, "");
        } catch (Exception e) {
            return "";
        }
    }
    public String get(String name, String key) {
        try {
            return JspUtil.get(req, name, key, 1, "");
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Unlike the other methods, this does not catch exceptions, so a failure in StringUtil.format
     * reaches the caller.
     */
    public String format(String name, String format) {
        Object obj = req.getAttribute(name);
        return StringUtil.format(obj, format);
    }
    public String format(String name, String key, String format) {
        Map map = null;
        String s = null;
        try {
            map = (Map)req.getAttribute(name);
            // A missing attribute gives ""; an attribute that is not a Map fails the cast and also
            // gives "".
            if (map == null) return "";
            Object obj = map.get(key);
            s = StringUtil.format(obj, format);
            return s;
        } catch (Exception e) {
            return "";
        }
    }
}
