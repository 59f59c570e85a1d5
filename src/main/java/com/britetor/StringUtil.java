/*
 * Static string, time and collection helpers used by the database and paging code. They cover HTML
 * escaping, placeholder strings, parsing date-time text into Timestamps, number and date
 * formatting, and ${name} substitution into SQL. Emptiness, equality, integer parsing and the
 * current time go through K; the rest uses the JDK directly. The two patterns are compiled once
 * and shared by every call.
 */
package com.britetor;

import com.qualano.K;

import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串、时间等常用的静态方法
 */
public class StringUtil {
    private StringUtil() {
    }
    /** yyyy-m-d 或 yyyy-m-d h:m[:s[.f]] */
    private static Pattern TIME_PATTERN = Pattern.compile(
        "(\\d{4}-\\d{1,2}-\\d{1,2})(\\s+(\\d{1,2}):(\\d{1,2})(:(\\d{1,2})(\\.\\d{1,9})?)?)?");
    /**
     * Names inside ${...} may use letters, digits, dot, underscore and hyphen, up to 50
     * characters. Text that does not fit is left in place as it is.
     */
    private static Pattern PARAM_PATTERN = Pattern.compile("\\$\\{([0-9A-Za-z._-]{0,50})\\}");

    /**
     * null 或只有空白时为 true
     */
    public static boolean isempty(String s) {
        return K.empty(s);
    }
    /**
     * 为空返回1,否则返回0
     */
    public static int isEmpty(String s) {
        // This is the int form of isempty: 1 for empty and 0 otherwise.
        if (K.empty(s)) return 1;
        return 0;
    }
    public static boolean equals(String s1, String s2) {
        return K.equals(s1, s2);
    }
    public static int getInt(String s, int defaultValue) {
        return K.getInt(s, defaultValue);
    }
    public static Timestamp getNowTime() {
        return K.time();
    }
    public static int getNowHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
    public static String getDateTime(Timestamp ts) {
        // A new SimpleDateFormat is made on each call, so no formatter state is shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ts);
    }
    /**
     * 字符串转为时间,null返回null,格式不正确时抛出异常
     */
    public static Timestamp getTimestamp(String s) throws Exception {
        if (s == null) return null;
        // The whole trimmed string must match. Group 1 is the date, groups 3 and 4 are hour and
        // minute, group 6 is seconds, and group 7 is the fraction including its dot.
        Matcher m = TIME_PATTERN.matcher(s.trim());
        if (!m.matches()) {
            throw new Exception("时间格式不正确,time format error [" + s + "]");
        }
        String time = " 00:00:00";
        if (m.group(2) != null) {
            // Missing parts are filled in so Timestamp.valueOf gets a full time. "2006-01-02"
            // becomes "2006-01-02 00:00:00", and a time without seconds gets ":00" added.
            time = " " + m.group(3) + ":" + m.group(4) + ":" + (m.group(6) == null ? "00" : m.group(6));
            if (m.group(7) != null) time = time + m.group(7);
        }
        try {
            return Timestamp.valueOf(m.group(1) + time);
        } catch (IllegalArgumentException e) {
            throw new Exception("时间格式不正确,time format error [" + s + "]");
        }
    }
    /**
     * 字符串转为时间,转换不成功时返回默认值
     */
    public static Timestamp getTimestamp(String s, Timestamp def) {
        // Both null input and any parse failure return def.
        Timestamp ts = null;
        try {
            ts = getTimestamp(s);
        } catch (Exception e) {
            ts = null;
        }
        if (ts == null) return def;
        return ts;
    }
    public static List getMapKey(Map map) {
        List list = new ArrayList();
        if (map == null) return list;
        list.addAll(map.keySet());
        return list;
    }
    public static List getPropKey(Properties prop) {
        List list = new ArrayList();
        Enumeration e = prop.propertyNames();
        while (e.hasMoreElements()) {
            list.add(e.nextElement());
        }
        return list;
    }
    /**
     * 转换html特殊字符, null 返回 ""
     */
    public static String encodeHtml(String s) {
        if (s == null) return "";
        // "&" is replaced first, so the ampersands in the entities added afterwards are not
        // escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
    public static String trim(String s) {
        if (s == null) return "";
        return s.trim();
    }
    /**
     * ISO-8859-1 的字符串转为 GBK
     */
    public static String iso2gbk(String s) {
        if (s == null) return null;
        // Each character becomes one ISO-8859-1 byte, and the resulting bytes are decoded again as
        // GBK.
        return new String(s.getBytes(Charset.forName("ISO-8859-1")), Charset.forName("GBK"));
    }
    /**
     * Date 用 SimpleDateFormat, Number 用 DecimalFormat, 其他取字符串, null 返回 ""
     */
    public static String format(Object obj, String pattern) {
        if (obj == null) return "";
        if (obj instanceof Date) return new SimpleDateFormat(pattern).format((Date) obj);
        // The pattern is a DecimalFormat pattern, so "0.00" formats 1.5 as "1.50".
        if (obj instanceof Number) return new DecimalFormat(pattern).format(obj);
        return obj + "";
    }
    /**
     * 抛出异常的类名和方法名, 如 " [com.britetor.Test.run]"
     */
    public static String getExceptionClassMethodName(Exception e) {
        StackTraceElement[] arr = e.getStackTrace();
        if (arr == null || arr.length < 1) return "";
        // Only the top stack frame is used, which is the method that created the exception.
        return " [" + arr[0].getClassName() + "." + arr[0].getMethodName() + "]";
    }
    /**
     * 数组中含有该值时返回1,否则返回0
     */
    public static int containsValue(String[] arr, String v) {
        if (arr == null) return 0;
        for (int i = 0; i < arr.length; i++) {
            if (equals(arr[i], v)) return 1;
        }
        return 0;
    }
    /**
     * 如 ("?", ",", 3) 返回 "?,?,?"
     */
    public static String getSepStr(String s, String sep, int num) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < num; i++) {
            // A num of 0 or less returns "".
            if (i > 0) sb.append(sep);
            sb.append(s);
        }
        return sb.toString();
    }
    /**
     * 把 ${name} 替换为 prop 中的值, 值中的单引号转义为两个单引号
     */
    public static String setParam(String sql, Properties prop) {
        Matcher m = PARAM_PATTERN.matcher(sql);
        StringBuffer sb = new StringBuffer();
        String v = null;
        while (m.find()) {
            // An unknown name is replaced with "". Single quotes are doubled, so "it's" becomes
            // "it''s", and quoteReplacement keeps any $ or \ in the value as plain text.
            v = prop.getProperty(m.group(1));
            if (v == null) v = "";
            m.appendReplacement(sb, Matcher.quoteReplacement(v.replace("'", "''")));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
