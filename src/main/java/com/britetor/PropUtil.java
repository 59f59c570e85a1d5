/*
 * Static helpers for loading, reading, converting and printing java.util.Properties. Properties
 * are loaded from the classpath through the class object c, from a file path, or from WEB-INF
 * under the web application's path. Some lookups pass values through StringUtil.iso2gbk, and
 * getPropName and dump render the keys or the entries as text.
 */
package com.britetor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletRequest;

public class PropUtil {
    private PropUtil() {
    }
    /**
     * Returns defaultValue for a null prop or key, a missing key, or a value Integer.parseInt
     * rejects; for example "12" gives 12 and "12a" gives defaultValue.
     */
    public static int getInt(Properties prop, String key, int defaultValue) {
        if (prop == null) {
            return defaultValue;
        }
        if (key == null) {
            return defaultValue;
        }
        int intv = 0;
        String s = null;
        s = prop.getProperty(key);
        try {
            intv = Integer.parseInt(s);
        } catch (Exception e) {
            intv = defaultValue;
        }
        return intv;
    }
    /**
     * Builds a new Properties with each value passed through StringUtil.iso2gbk and leaves prop
     * itself unchanged.
     */
    public static Properties iso2gbk(Properties prop) throws Exception {
        if (prop == null) {
            return null;
        }
        Properties prop2 = null;
        prop2 = new Properties();
        String v = null;
        Enumeration e = null;
        String name = null;
        e = prop.propertyNames();
        while (e.hasMoreElements()) {
            name = (String) e.nextElement();
            v = prop.getProperty(name);
            prop2.setProperty(name, StringUtil.iso2gbk(v));
        }
        return prop2;
    }
    public static Properties getResProp(String f) throws Exception {
        Properties prop = null;
        InputStream is = null;
        is = c.getResourceAsStream(f);
        if (is == null) {
            String msg = null;
            msg = "please check config file [" + f + "] is exist,";
            msg += "请检查配置文件[" + f + "]是否存在";
            throw new Exception(msg);
        }
        prop = new Properties();
        try {
            prop.load(is);
        } finally {
            is.close();
        }
        return prop;
    }
    public static Properties getProp(String f) throws Exception {
        Properties prop = new Properties();
        InputStream is = new FileInputStream(f);
        try {
            prop.load(is);
        } finally {
            is.close();
        }
        return prop;
    }
    public static Properties getProp(ServletRequest req, String fileName) throws Exception {
        Properties prop = new Properties();
        String appPath = null;
        String f = null;
        appPath = JspUtil.getAppPath(req);
        // The path is appPath followed directly by WEB-INF/ and fileName, with no separator added
        // between them.
        f = appPath + "WEB-INF/" + fileName;
        prop = getProp(f);
        return prop;
    }
    /**
     * Joins all property names with commas, so names a and b give "a,b" in propertyNames order; an
     * empty name or one containing a comma throws, since either would make the joined list
     * ambiguous.
     */
    public static String getPropName(Properties prop) throws Exception {
        String s = "";
        Enumeration e = null;
        String name = null;
        e = prop.propertyNames();
        while (e.hasMoreElements()) {
            name = (String) e.nextElement();
            if (name == null) name = "";
            if (name.length() == 0) {
                throw new Exception("属性名长度为空,prop name length is 0");
            }
            if (name.indexOf(",") >= 0){
                throw new Exception("属性名包含非法字符[,]---prop name has char[,]");
            }
            s += name + ",";
        }
        s = s.trim();
        int len = 0;
        len = s.length();
        if (len > 0) {
            // Drops the comma added after the last name; an empty prop gives "".
            s = s.substring(0, len - 1);
        }
        return s;
    }
    /**
     * Produces sorted "name = value" lines ending in CRLF, using keys from StringUtil.getPropKey;
     * a null prop returns null.
     */
    public static String dump(Properties prop) throws Exception {
        String s = "";
        Enumeration e = null;
        String name = null;
        if (prop == null) {
            return null;
        }
        List list = StringUtil.getPropKey(prop);
        Object[] arr = null;
        arr = list.toArray();
        Arrays.sort(arr);
        int i = 0;
        int num = 0;
        num = arr.length;
        for (i = 0; i < num; i++) {
            name = (String) arr[i];
            s += name + " = " + prop.getProperty(name) + "\r\n";
        }
        return s;
    }
    /**
     * Unlike get, this passes the looked-up value through StringUtil.iso2gbk.
     */
    public static String getProp(Properties prop, String name) throws Exception {
        String v = null;
        v = prop.getProperty(name);
        v = StringUtil.iso2gbk(v);
        return v;
    }
    public static String get(Properties prop, String key) {
        return prop.getProperty(key);
    }
    public static String get(Properties prop, String key, String defaultValue) {
        String v = null;
        v = prop.getProperty(key);
        if (v == null) return defaultValue;
        return v;
    }
    /**
     * A null key or value is ignored, because Properties.setProperty would throw on null.
     */
    public static void set(Properties prop, String key, String v) {
        if (key == null) return;
        if (v == null) return;
        prop.setProperty(key, v);
    }
    // class used to load resources
    private static Class c = PropUtil.class;
}
