/*
 * Static helpers for servlet and JSP code. They read request parameters with trimming and optional
 * transcoding, convert them to int, hour, date and timestamp values with fallbacks, and forward or
 * redirect with a context-path prefix. They also build HTML fragments (options, radio buttons,
 * checkboxes, table rows, hidden inputs, a dTree menu script) from SQL results or comma-separated
 * lists, and move data between cookies, maps, request attributes and key=value strings. Four
 * static fields (ctx, appPath, getFlag, postFlag) are filled lazily from whichever request arrives
 * first and are then shared by every caller; updateEncodeFlag resets only the two flags. Overloads
 * that take a Connection leave it open for the caller, while database overloads without one get
 * their own from DBUtil.getConn(req) and close it.
 */
package com.britetor;

import com.britetor.mvc.AjfConfig;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * JspUtil.java
 * 该方法是对jsp和servlet编程时的一些常用方法.
 * 如forward、redirect,servlet获取参数时的一些类型判断
 */
public class JspUtil {
    public static String ctx = null;              //web应用上下文环境对象
    
    //request.getparammeter时返回的是乱码，这时需要将字符串进行转码
    //flag goes +1 if get parameter should encode by iso2gbk
    private static int getFlag = -1;
    
    //request.getparammeter时返回的是乱码，这时需要将字符串进行转码
    //flag goes +1 if post parameter should encode by iso2gbk
    private static int postFlag = -1;
    
    /**
     * Cached real application path with forward slashes and a trailing slash, filled by getAppPath
     * on its first call; null means not computed yet, and because the field is public, assigning
     * it changes what getAppPath returns.
     */
    public static String appPath = null;
    /**
     * Forward target used by go2error; it goes through getRequestDispatcher, so a leading "/"
     * resolves against the web application root rather than the server root.
     */
    private static String sys_error_page = "/pages/commons/error.jsp";
    /**
     * Request attribute name shared by go2error, which stores the message under it, and
     * getErrorMsg, which reads it back.
     */
    private static String system_error_msg_key = "framework_system_error_msg_key";
    
    public static String getErrorMsgKey(){
        return system_error_msg_key;
    }
    /**
     * 返回发生错误时需要定位的网页
     * @return String
     */
    public static String getErrorPage(){
        return sys_error_page;
    }
    /**
     * 状态查询, 用于调试
     * @return String 当前 encode flag状态
     */
    public static String getEncodeFlag(){
        // Reports the raw flag values without loading them, so before any parameter has been read
        // the result is "get=-1 post=-1", where -1 means the configuration has not been read yet.
        String s = "";
        s += "get=" + getFlag;
        s += " post=" + postFlag;
        return s;
    }
    /**
     * 将字符串转为整数,如为非整数则赋为默认值
     * @param req javax.servlet.http.HttpServletRequest
     * @param name String 提交过来的参数名
     * @param default_value int 如不是数字, 则取这个值
     * @return int 整数
     */
    public static int getInt(HttpServletRequest req,
                             String             name,
                             int                default_value){
        int intv = 0;                        
        String s = null;
        s = req.getParameter(name);
        try{
            // Integer.parseInt throws NumberFormatException for a null, empty, padded or
            // non-numeric value, or one outside the int range, so an absent parameter, " 5" and
            // "12a" all yield default_value; the raw value is not trimmed first.
            intv = Integer.parseInt(s);
        }catch(Exception e){
            intv = default_value;
        }
        return intv;
    } 
    /**
     * 获取小时值,是0-23之间整数
     * @param req javax.servlet.http.HttpServletRequest
     * @param name String 请求提交的参数名
     * @param default_value int 默认值,如取不到此值则取默认值;如不是0~23间数,则取当前小时
     * @return int 小时对应的整数(0-23)
     */
    public static int getHour(HttpServletRequest req,
                              String name,
                              int default_value){
        int hh = 0;
        hh = getInt(req,name, default_value);
        // The range check runs after the fallback, so an out-of-range default is also replaced:
        // "25" gives the current hour, a missing parameter with default 8 gives 8, and a missing
        // one with default -1 gives the current hour.
        if( (hh < 0) || (hh > 23) )hh = StringUtil.getNowHour();                    
        return hh;
    } 
    /**
     * 将字符串转为java.sql.Date类型，如为非yyyy-mm-dd格式的时间,则取默认时间
     * @param req javax.servlet.http.HttpServletRequest
     * @param name String 提交过来的参数名
     * @param default_value java.util.Date 如转换时失败,则返回默认值
     * @return java.sql.Date java.sql.Date 类型对象
     */
    public static Date getDate(HttpServletRequest req,
                               String             name,
                               java.util.Date default_value){
        // A null default becomes the current time, so this method never returns null.
        if(default_value == null)default_value = new java.util.Date();                               
        Date d   = null;
        String s = null;
        s = req.getParameter(name);           
        try{
            // Date.valueOf accepts only the year-month-day form with dashes; a null value, slashes
            // or an added time part throw IllegalArgumentException and fall through to the
            // default.
            d = Date.valueOf(s);
        }catch(Exception e){
            // The default's milliseconds are copied unchanged, so the time of day carried by a
            // java.util.Date default is kept inside the returned java.sql.Date.
            d = new Date(default_value.getTime());
        }                               
        return d; 
    }
    public static Timestamp getTimestamp(HttpServletRequest req,
                                         String             name,
                                         java.util.Date default_value){
        // Same null-default rule as getDate, so the result is never null.
        if(default_value == null)default_value = new java.util.Date();
        Timestamp ts = null;
        String s = null;
        s = req.getParameter(name);              
        try{
            ts = StringUtil.getTimestamp(s);
            // StringUtil.getTimestamp can return null as well as throw; both cases end in the
            // default, so callers never see null.
            if(ts == null)ts = new Timestamp(default_value.getTime());
        }catch(Exception e){
            ts = new Timestamp(default_value.getTime());
        }                                  
        return ts;
    }
    /**
     * 将字符串转为"yyyy-mm-dd hh:mm:ss"格式的时间字符串,如取不到,则取默认时间
     * @param req HttpServletRequest
     * @param name String
     * @param default_value java.util.Date
     * @return String
     */
    public static String getDateTime(HttpServletRequest req,
                                     String             name,
                                     java.util.Date default_value){
        if(default_value == null)default_value = new java.util.Date();
        Timestamp ts = null;
        String s = null;
        s = req.getParameter(name);              
        try{
            // Parsing and fallback match getTimestamp; only the final step differs, turning the
            // Timestamp into text through StringUtil.getDateTime.
            ts = StringUtil.getTimestamp(s);
            if(ts == null)ts = new Timestamp(default_value.getTime());
        }catch(Exception e){
            ts = new Timestamp(default_value.getTime());
        }                                  
        return StringUtil.getDateTime(ts);        
    }
    /**
     * 向跳转到error.jsp页面
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @param msg Object 出错提示消息
     * @throws Exception
     */
    public static void go2error(ServletRequest req,
                                ServletResponse res,
                                Object msg)throws Exception{
        // The message must be stored before forwarding, because the error page reads it from this
        // same request, for example through getErrorMsg.
        req.setAttribute(system_error_msg_key, msg);                                                                                        
        forward(req, res, sys_error_page);        
    }
    /**
     * 向url转向
     * @param req javax.servlet.ServletRequest
     * @param res javax.servlet.ServletResponse 
     * @param url String  转向的文件
     */
    public static void forward(ServletRequest  req,
                               ServletResponse res,
                               String          url)throws Exception{
        // No context prefix is added here, unlike rd, because a dispatcher path is already
        // resolved inside the current web application.
        req.getRequestDispatcher(url).forward(req, res);
    }
    public static void forward(ServletRequest  req,
                               ServletResponse res,
                               String          url,
                               Object          msg)throws Exception{
        String s = null;
        // A null message is stored as an empty string, so a page reading the "frameworkmsg"
        // attribute after this overload never gets null from it; any other object is stored as its
        // string form.
        if(msg == null)s = "";
        else s = msg + "";
        req.setAttribute("frameworkmsg", s);                                                   
        
        req.getRequestDispatcher(url).forward(req, res);
    }

    public static void fd(ServletRequest  req,
                          ServletResponse res,
                          String          url)throws Exception{
        // Behaves exactly like the three-argument forward; callers choose between redirect and
        // forward through fd2.
        req.getRequestDispatcher(url).forward(req, res);
    }
    /**
     * forward to url or redirect to !url
     * @param req javax.servlet.ServletRequest
     * @param res javax.servlet.ServletResponse 
     * @param url String
     * @throws Exception
     */
    public static void fd2(HttpServletRequest req,
                           HttpServletResponse res,
                           String          url)throws Exception{
        // A leading "!" selects a client redirect and is removed first: "!/list.jsp" redirects to
        // "/list.jsp" with the context prefix, while "/list.jsp" forwards inside the server.
        if(url.startsWith("!")){
            url = url.substring(1);
            rd(req, res, url);
        }else{
            fd(req, res, url);
        }                                                                                                        
    }    
    /**
     * 重置url
     * @param req javax.servlet.http.HttpServletRequest
     * @param res javax.servlet.http.HttpServletResponse
     * @param url String 转向的文件名
     * @throws Exception
     */
    public static void rd(HttpServletRequest req,
                          HttpServletResponse res,
                          String url)throws Exception{
        if(url.startsWith("/")){
           // The context comes from getCtx, so it is the value cached from the first request, not
           // necessarily this request's own.
           String context = getCtx(req);
           //根上下文时不加前缀,否则会变成"//url"
           if(context.length() > 0)url = "/" + context + url;
        }
        res.sendRedirect(url);                
    }
    /**
     * 获取当前的servlet路径
     * @param req javax.servlet.http.HttpServletRequest
     * @return String
     */
    public static String  getUrl(HttpServletRequest req){
        String s = null;
        // The servlet path excludes the context path and the query string.
        s = req.getServletPath();
        return s;
    }
    /**
     * 获取jsp 或 servlet 应用的路径上下文环境
     * @param req javax.servlet.http.HttpServletRequest
     * @return String
     */
    public static String getCtx(HttpServletRequest req){
        // Once ctx is set, every later call returns it whatever request is passed; the field is
        // public, so a value assigned elsewhere is also returned as is.
        if(ctx != null)return ctx;
        String s = null;
        s = req.getContextPath();
        // replaceFirst takes a regular expression, here a literal slash, and removes only the
        // first one: "/shop" becomes "shop", "/a/b" becomes "a/b", and the root context "" stays
        // "".
        s = s.replaceFirst("/","");                
        ctx = s;
        return s;
    } 
    public static String getContextName(HttpServletRequest req){
        // Shares the ctx cache with getCtx, so whichever of the two runs first fixes the value
        // both return.
        if(ctx != null)return ctx;
        String s = null;
        s = req.getContextPath();
        s = s.replaceFirst("/","");                
        ctx = s;
        return s;
    }    
    /**
     * 获取context环境
     * @param req HttpServletRequest
     * @return String
     */    
    public static String getContextPath(HttpServletRequest req){
        String s = null;
        // Uncached and unmodified, so unlike getCtx the leading slash is kept ("/shop") and the
        // root context is "".
        s = req.getContextPath();
        return s;
    }    
    /**
     * 获取应用的实际目录,如:D:/www/searchSite1/
     * @param req javax.servlet.ServletRequest
     * @return String
     */
    public static String getAppPath(ServletRequest req){
        // Cached after the first call, like ctx, so later requests reuse the first request's
        // result.
        if(appPath != null)return appPath;
        String app_path = req.getRealPath("/");   
        // The Java literal "\\\\" is the regular expression \\, which matches one backslash, so
        // "D:\www\site" becomes "D:/www/site".
        app_path = app_path.replaceAll("\\\\", "/");
        // A trailing slash is ensured so callers can append relative file names directly:
        // "D:/www/site" becomes "D:/www/site/".
        if(app_path.endsWith("/") == false)app_path = app_path + "/";
        appPath = app_path;        
        return app_path;
    }
    /**
     * 根据参数名获取对应参数的值,建议jsp、servlet中所有提交过来的参数用此方法获取
     * 此函数从请求的参数值首先到两边空格,并转为对应的中文字后返回
     * @param req javax.servlet.http.HttpServletRequest HTTP请求对象
     * @param name String 参数名
     * @return String 参数值
     */
    public static String getParameter(HttpServletRequest req,
                                      String             name)throws Exception{
        String s = null;
        String m = null;
        // The method name is lower-cased so "GET" and "get" compare equal; any method other than
        // get or post is never transcoded below.
        m = req.getMethod();
        m = m.toLowerCase();
        // Loads both flags from configuration on first use; after that the shared static values
        // are reused until updateEncodeFlag resets them.
        if(getFlag < 0 || postFlag < 0)getEncodeFlag(req);                              
        s = req.getParameter(name);
        // An absent parameter returns null before any trimming; a submitted empty value continues
        // and comes back as "".
        if(s == null)return null;                                                              
        // Trimming happens before transcoding, so iso2gbk receives the trimmed text.
        s = s.trim();

        // Transcoding happens only when the flag for this request method is exactly 1; any other
        // value returns the trimmed text unchanged.
        if(m.equals("get") && getFlag == 1){
            s = StringUtil.iso2gbk(s);  //如果是get提交的参数，如果需要转码，则进行转码
        }

        if(m.equals("post") && postFlag == 1){
            s = StringUtil.iso2gbk(s);  //如果是post提交的参数，如果需要转码，则进行转码
        }
        return s;
    }
    /**
     * 根据参数名获取对应参数的值,建议jsp、servlet中所有提交过来的参数用此方法获取
     * @param req javax.servlet.http.HttpServletRequest HTTP请求对象
     * @param name String 参数名
     * @param default_value String 默认值,,当参数传递的是null时返回此参数值
     * @return String 参数值
     */
    public static String getParameter(HttpServletRequest req,
                                      String             name,
                                      String             default_value)throws Exception{
        String s = null;
        String m = null;
        m = req.getMethod();
        m = m.toLowerCase();
        if(getFlag < 0 || postFlag < 0)getEncodeFlag(req);                              
        s = req.getParameter(name);
        // The default is returned exactly as given, neither trimmed nor transcoded, and only when
        // the parameter is absent; a submitted empty string does not trigger it.
        if(s == null){
            return default_value;
        }                                                              
        s = s.trim();

        if(m.equals("get") && getFlag == 1){
            s = StringUtil.iso2gbk(s);  //如果是get提交的参数，如果需要转码，则进行转码
        }

        if(m.equals("post") && postFlag == 1){
            s = StringUtil.iso2gbk(s);  //如果是post提交的参数，如果需要转码，则进行转码
        }
        return s;
    }
    /**
     * 根据参数名获取对应参数的值,用于获取checkbox时得到选择项的值序列。如：<br>
     * <input type=chekcbox name=item value=01>电影</br>
     * <input type=chekcbox name=item value=02>电视</br>
     * 通过 getParameter(request,"item");
     * 只能返回选择框的单个值,例如"item"参数的值是"01"则本函数将返回"01";而调用getParameterValues可以返回数组,
     * 包含了所选择的所有参数值              
     * @param req javax.servlet.http.HttpServletRequest
     * @param name String 参数名
     * @return String[] 对应的 value 序列,转码时已经去掉两边空格
     * @throws Exception
     */
    public static String[] getParameterValues(HttpServletRequest req,
                                              String             name)throws Exception{
        String s = null;
        String m = null;
        m = req.getMethod();
        m = m.toLowerCase();
        // Same lazy flag loading as getParameter; it must run before the flag test below reads
        // getFlag or postFlag.
        if(getFlag < 0 || postFlag < 0)getEncodeFlag(req);
        String[] arr = req.getParameterValues(name);
        if(arr == null)return null;
        int i   = 0;
        int num = 0;
        num = arr.length;
        // The loops write into this copy, so the array returned by the container is never changed.
        String[] arr2 = new String[num];
        for(i=0;i<num;i++){
            arr2[i] = arr[i];
        }
                
        // Transcoding here applies whenever the flag is greater than zero; only in this branch are
        // entries trimmed and null entries replaced with "", otherwise the copy holds the values
        // exactly as submitted.
        if( (m.equals("get") && getFlag > 0) || 
            (m.equals("post") && postFlag > 0)  ) //根据类型判断是否进行转码 
        {
            for(i=0;i<num;i++){
                s = arr2[i];
                if(s == null)s = "";
                s = s.trim();
                arr2[i] = StringUtil.iso2gbk(s);        
            }    
        }
        
        return arr2;
    }
    /**
     * 根据给出的sql和值,生成一组option的选择项
     * @param cn java.sql.Connection
     * @param sql String 必需包含两个字段 [value,label] value 是对应的选择框的值，label是选择框的标题
     * @param value String <option>标记是否被选中默认的值
     * @return String
     */
    public static String getOption(Connection cn,
                                   String  sql, 
                                   String  value)throws Exception{
        // A null selected value is treated as "", so it selects rows whose first column is null or
        // blank, since those are also normalised to "" below.
        if(value == null)value = "";
        value = value.trim();                                   
        Statement stmt  = null;
        ResultSet rs    = null;        
        StringBuffer sb = new StringBuffer(100);
        String err_msg  = null;
        String v = null;
        String label = null;
        
        err_msg = "****************connection is null in Jsp.get_option()**************";
        // The null check comes first so a missing connection fails with this message rather than a
        // NullPointerException inside the try block.
        if(cn == null)throw new Exception(err_msg);        
        
        try{
            stmt = cn.createStatement();
            rs   = stmt.executeQuery(sql);
            // One option is produced per row in query order; only columns 1 and 2 are read, so
            // extra columns are ignored.
            while(rs.next()){
                v     = rs.getString(1);
                label = rs.getString(2);
                if(v == null)v = "";
                if(label == null)label = "";
                v      = v.trim();
                label  = label.trim();
                sb.append("<option value=\"")
                  .append(StringUtil.encodeHtml(v))
                  .append("\"");
                // The comparison is exact and case-sensitive after both sides are trimmed; if
                // several rows share the selected value, each of them gets " selected".
                if(value.equals(v)) sb.append(" selected");
                
                sb.append(">")
                  .append(StringUtil.encodeHtml(label))
                  .append("</option>\n");                
            }
            
            return (sb.toString());
        }catch(Exception e){
            // The new exception's message is the original exception's text followed by the SQL;
            // the original is not attached as its cause.
            throw new Exception(e + "," + sql);
        }finally{
            // Only the result set and statement are closed; the connection belongs to the caller
            // and stays open.
            DBUtil.close(rs);
            DBUtil.close(stmt);
        }
    }
    /**
     * 根据给出的sql和值,生成一组option的选择项
     * @param sql String 语句中有两个字段 第一个是值,用于option的value, 第二个就option的标题
     * @param value String 默认值(select中的option中selected项)
     * @param req HttpServletRequest
     * @return String
     * @throws Exception
     */
    public static String getOption(String sql,
                                   String value,
                                   HttpServletRequest req)throws Exception{
        Connection cn = null;
        try{
            // This overload owns the connection it obtains and closes it in finally, whether the
            // query succeeds or fails.
            cn = DBUtil.getConn(req);
            return getOption(cn, sql, value);
        }catch(Exception e){
            throw e;
        }finally{
            DBUtil.close(cn);
        }
    }
    /**
     * 生成下拉框中选择项的值，以value1,value2,...,格式传递
     * @param vs String 值序列(value),以:逗号分开
     * @param ts String 标题序列，与值序列一一对应
     * @param v String 需要被选择的值,在序列中相对应的项会被选中
     * @return String
     * @throws Exception
     */
    public static String getOption(String vs,
                                    String ts,
                                    String v)throws Exception{
        if(vs == null)vs = "";
        if(ts == null)ts = "";
        vs = vs.trim();
        ts = ts.trim();
        
        // If either list is missing or blank the result is an empty string and no mismatch check
        // happens.
        if( (vs.length() == 0) ||
            (ts.length() == 0)  )return "";        
        String s = "";                                
        if(v == null)v = "";
        v = v.trim();
        
        String strv  = null;
        String strt  = null;
        int i        = 0;
        int num      = 0;
        // String.split drops trailing empty strings, so "1,2," yields two items, and the count
        // check below compares the lengths after that trimming.
        String[] arrv = vs.split(",");
        String[] arrt = ts.split(",");
        num = arrv.length;
        
        // Each value needs exactly one title; "1,2" with "Yes" throws here before any HTML is
        // built.
        if(arrt.length != num)throw new Exception("值与标题长度不一致");
        
        String flag = null;
        
        for(i=0;i<num;i++){
            strv = arrv[i];
            strt = arrt[i];
            strv = strv.trim();
            strt = strt.trim();                        
        
            // Both sides are trimmed before the comparison: vs "1,2", ts "Yes,No", v " 2 " gives a
            // first option with value "1" and a second, selected one with value "2" and label
            // "No".
            if(strv.equals(v)){
                flag = " selected";
            }else{
                flag = "";
            }
            s = s + "<option value=\"" + strv + "\"" + flag + ">" + strt + "</option>\n";    
        }
        return s;
    }
    /**
     * 获取所有的参数名列表,该方法并不知道分GET,POST两种提交方式
     * @param req javax.servlet.http.HttpServletRequest
     * @return List
     */
    public static List getParameterNames(HttpServletRequest req){            
        // Each name appears once in the container's enumeration order, however many values it
        // carries.
        Enumeration e = req.getParameterNames();
        List list = new ArrayList();        
        String v = null;
        while(e.hasMoreElements()){
            list.add(e.nextElement());                                    
        }
        return list;
    }
    /**
     * 获取GET提交过来的参数
     * @param req HttpServletRequest
     * @param getFlag int ,get提交的参数是否需要转编码
     * @return Properties
     * @throws Exception
     */
    public static Properties getReqGetProp(HttpServletRequest req,
                                           int getFlag)throws Exception{
        Properties prop = new Properties();
        // The int argument hides the static getFlag field, so the caller alone decides whether
        // values are transcoded.
        List list = getParameterNames(req);
        int i = 0;
        int num = 0;
        num = list.size();
        String v = null;
        String name = null;      
        for(i=0;i<num;i++){
            name = (String)list.get(i);
            // getParameter returns only the first value, so a multi-valued parameter such as a
            // checkbox group keeps just its first entry in the Properties.
            v = req.getParameter(name);
            // Transcoding happens only when the flag passed in is exactly 1.
            if(getFlag == 1)v = StringUtil.iso2gbk(v);                                                
            v = StringUtil.trim(v);
            prop.setProperty(name, v);
        }
        return prop;
    }    
    /**
     * 获取POST提交过来的参数
     * @param req HttpServletRequest
     * @param postFlag int,POST提交的参数是否需要转编码
     * @return Properties
     * @throws Exception
     */
    public static Properties getReqPostProp(HttpServletRequest req,
                                            int postFlag)throws Exception{
        Properties prop = new Properties();
        List list = getParameterNames(req);
        int i = 0;
        int num = 0;
        num = list.size();
        String v = null;
        String name = null;      
        for(i=0;i<num;i++){
            name = (String)list.get(i);
            // Same first-value rule as getReqGetProp, controlled by the postFlag argument instead.
            v = req.getParameter(name);
            if(postFlag == 1)v = StringUtil.iso2gbk(v);                                                
            v = StringUtil.trim(v);
            prop.setProperty(name, v);
        }
        return prop;
    }    
    /**
     * 将页面请求中提交上来的参数合并, 并转码保存到Proterties中
     * @param req javax.servlet.http.HttpServletRequest
     * @return Properties
     * @throws Exception
     */
    public static Properties getReqProp(HttpServletRequest req)throws Exception{
        Properties prop = null;
        String method = req.getMethod();
        method = method.toLowerCase();

        // The shared flags must be loaded before they are passed to the helpers below; otherwise
        // -1 would be passed and no value would be transcoded.
        if(getFlag < 0 || postFlag < 0)getEncodeFlag(req);               
        
        int flag = 0;
        
        // Only get and post set flag; a PUT or HEAD request leaves it at 0 and ends in the
        // exception below.
        if(method.equals("get")){
            prop = getReqGetProp(req, getFlag);
            flag = 1; 
        }

        if(method.equals("post")){
            prop = getReqPostProp(req, postFlag);
            flag = 1; 
        }
        
        if(flag < 1){
            throw new Exception("未知的HTTP请求方式,unknow http request method"); 
        }            
        return prop;
    }
    /**
     * 从配置文件中分别获取表单以GET/POST方式提交给服务器的参数的编码规则.
     * @param req javax.servlet.http.HttpServletRequest
     */
    public static void getEncodeFlag(HttpServletRequest req)throws Exception{                    
        // Returns early only when both flags are already loaded; otherwise both are read again
        // from Config.get_sys_prop, using the "get" and "post" keys with 0 passed as the default.
        if(getFlag > -1 && postFlag > -1)return ;
        Properties prop = Config.get_sys_prop();
        getFlag  = StringUtil.getInt(prop.getProperty("get"), 0);
        postFlag = StringUtil.getInt(prop.getProperty("post"), 0);                
    }
    /**
     * 更新编码GET、POST属性
     */
    public static void updateEncodeFlag(HttpServletRequest req){
        // Setting both flags back to -1 makes the next getParameter, getParameterValues or
        // getReqProp call read the configuration again.
        getFlag  = -1;
        postFlag = -1;
    }
    /**
     * 将List转为<tr><td>...</td</tr>
     * @param cols 字段名序列,用逗号分开(column)
     * @param list List,每个元素是一个Map,key是字段名
     * @return String
     */
    public static String  list2tr(String cols,
                                  List list)throws Exception{
        String s = "";
        // A null list gives an empty string instead of an exception.
        if(list == null)return "";
        
        Map  map = null;
        int i = 0;
        int j = 0;
        int num = 0;
        num = list.size();
        
        String[] col = cols.split(",");
        int colNum = col.length;
        int ii = 0; 
        for(i=0;i<num;i++){
            // Row index parity gives the class names: rows 0, 1 and 2 get tr0, tr1 and tr0.
            ii = i % 2;
            s += "<tr class=tr" + ii + ">\n";
            map = (Map)list.get(i);
            for(j=0;j<colNum;j++){
                // Each value is turned into a string with +"", so a missing key or a null value
                // renders as the text "null" before it reaches encodeHtml.
                s += "<td>" + StringUtil.encodeHtml(map.get(col[j]) + "") + "</td>\n";
            }
            s += "</tr>\n";
        }
        return s;
    }
    /**
     * 生成<tr>...</tr>
     * @param cols String 字段名序列,第一个字段被用于生成checkbox
     * @param list List 
     * @param check_box_flag int 是否生成checkbox,+1:生成;0:不生成
     * @return String
     * @throws Exception
     */
    public static String  list2tr(String cols,
                                  List list,
                                  int    check_box_flag)throws Exception{
        // Only exactly 0 delegates to the plain version; any other value, negative ones included,
        // produces the checkbox column.
        if(check_box_flag == 0)return list2tr(cols, list);                                      

        String s = "";
        if(list == null)return "";
        
        Map  map = null;
        int i = 0;
        int j = 0;
        int num = 0;
        num = list.size();
        
        String[] col = cols.split(",");
        int colNum = col.length;
        int ii = 0; 
        for(i=0;i<num;i++){
            ii = i % 2;
            s += "<tr class=tr" + ii + ">\n";
            map = (Map)list.get(i);
            //第一项生成一个checkbox, name=objectid value对应于第一项，例<input type=checkbox name=objectid value="00001">
            s += "<td><input type=checkbox name=objectid value=\"" + StringUtil.encodeHtml(map.get(col[0]) + "") + "\"></td>";
            for(j=1;j<colNum;j++){
                s += "<td>" + StringUtil.encodeHtml(map.get(col[j]) + "") + "</td>\n";
            }
            s += "</tr>\n";
        }
        return s;        
    }
    /**
     * 根据一组表字段名，及request请求,产生出相应的<input type=hidden/> 的html
     * 例如<input type=hidden name=title value="中国">
     * @param cols String 字段名序列,用","分开
     * @param req javax.servlet.http.HttpServletRequest
     * @return String <input type=hidden/>
     */
    public static String getHiddenHtml(String cols,
                                       HttpServletRequest req)throws Exception{
        // Values come from getReqProp, so they are trimmed and possibly transcoded, and a method
        // other than GET or POST throws.
        Properties prop = getReqProp(req);
        return getHiddenHtml(cols, prop);
    }    
    /**
     * 根据键名序列,创建一组hidden属性
     * @param cols String
     * @param prop Properties
     * @return String
     * @throws Exception
     */
    public static String getHiddenHtml(String cols,
                                       Properties prop)throws Exception{
        // A null or blank column list yields an empty string.
        if(cols == null)return "";
        cols = cols.trim();
        if(cols.length() < 1)return "";
        
        // Names are not trimmed and are used as given for both the lookup and the name attribute,
        // so "a, b" looks up the key " b".
        String[] arrCol    = cols.split(",");
        int      i         = 0;
        int      num       = 0;
        
        String v = null;
        String colName = null;
        String s = "";
        num = arrCol.length;
        for(i=0;i<num;i++){
            colName = arrCol[i];
            v = prop.getProperty(colName);
            // A key missing from prop still produces a hidden input, with an empty value.
            if(v == null)v = "";
            v = StringUtil.encodeHtml(v);
            s = s + "<input type=hidden name=\"" + colName + 
                    "\" value=\"" + v + "\">\n"; 
        }
        return s;
    }
    /**
     * 根据菜单所在的表生成一页面js菜单
     * @param req javax.servlet.http.HttpServletRequest
     * @return String
     */
    public static String createJsMenu(HttpServletRequest req)throws Exception{
        StringBuffer s = new StringBuffer();
        Connection cn = null;
        Statement  stmt = null;
        ResultSet rs = null;
        // The whole table is read, and the columns menu_id, menu_pid, menu_name, menu_url and
        // menu_target are fetched by name below, so the table must provide all five.
        String sql = "select * from t_menu";
        String menu_id  = null;
        String menu_pid = null;
        String menu_name = null;
        String menu_url = null;
        String menu_target = null;
                                        
        try{
            cn = DBUtil.getConn(req);
            stmt = cn.createStatement();
            rs = stmt.executeQuery(sql);
            int flag = 0;
            while(rs.next()){
                menu_id   = rs.getString("menu_id");
                menu_pid  = rs.getString("menu_pid");
                menu_name = rs.getString("menu_name");
                menu_url  = rs.getString("menu_url");
                menu_target = rs.getString("menu_target");
                flag = StringUtil.isEmpty(menu_url);
                if(flag < 1){//如果menu_url不空                
                    if(menu_url.startsWith("http://"))
                        s.append("d.add(").append(menu_id).append(",").append(menu_pid)
                         .append(",'").append(menu_name).append("','").append(menu_url)
                         .append("','','").append(menu_target).append("');\n");
                    else
                        s.append("d.add(").append(menu_id).append(",").append(menu_pid)
                         .append(",'").append(menu_name).append("','").append(getUrl(req, menu_url))
                         .append("','','").append(menu_target).append("');\n");
                    
                }else{ //menu_url为空
                    // Without a URL the node call carries only id, parent id and name.
                    s.append("d.add(").append(menu_id).append(",").append(menu_pid)
                     .append(",'").append(menu_name).append("');\n");
                }
            }
            // The constructor line must come before the add calls and the write after them,
            // because every emitted d.add refers to the variable d.
            String s2 = "d = new dTree('d');\n" + s + "document.write(d);\n";      
            return s2;
        }catch(Exception e){
            throw e;            
        }finally{
            DBUtil.close(rs);
            DBUtil.close(stmt);
            // The connection is closed here too, because this method obtained it itself.
            DBUtil.close(cn);
        }
    }
    public static String get(Properties prop,
                             String     key,
                             String     default_value,
                             int        htmlEncodeFlag){
        // A null Properties returns the default without encoding, unlike a missing key, whose
        // default goes through encodeHtml when the flag is set.
        if(prop == null)return default_value;
        String v = null;            
        v = prop.getProperty(key);
        // A missing key falls back to the default, which is then encoded along with real values
        // when htmlEncodeFlag is positive.
        if(v == null)v = default_value;                    
        if(htmlEncodeFlag > 0) v = StringUtil.encodeHtml(v);
        return v;
    }
    public static String get(Properties prop,
                             String     key,
                             String     default_value){
        // The short form always encodes, with flag 1.
        return get(prop, key, default_value, 1);
    }
    public static String get(Map    map,
                             String key,
                             String default_value,
                             int    htmlEncodeFlag){
        // Same rule as the Properties version: a null map returns the default unencoded.
        if(map == null)return default_value;
        String v = null;            
        Object obj = null;
        obj = map.get(key);
        // Non-string values are turned into text with +"", so a number 5 becomes "5".
        if(obj == null) v = default_value;
        else v = obj + "";
                            
        if(htmlEncodeFlag > 0) v = StringUtil.encodeHtml(v);
        return v;
    }    
    public static String get(Map    map,
                             String key,
                             String default_value){
        return get(map, key, default_value, 1);
    }
    /**
      * 根据给出的sql和值,生成一组option的选择项
      * @param cn java.sql.Connection
      * @param sql String 必需包含两个字段 [value,label] value 是对应的选择框的值，label是选择框的标题
      * @param name String request获取到的名称
      * @param default2 String 默认值
      * @param req HttpServletRequest
      * @return String
     */    
     public static String getOption(Connection cn,
                                     String  sql,
                                     String  name,
                                     String  default2,
                                     HttpServletRequest req)throws Exception{
        String s = null;
        String v = null;
        // The request value takes priority; default2 is used only when the parameter is absent,
        // not when it was submitted empty.
        v = getParameter(req, name);
        if(v == null)v = default2;
        s = getOption(cn, sql, v);
        return s;
     }    
     public static String getOption(String vs,
                                    String ts,
                                    String name,
                                    String default2,
                                    HttpServletRequest req)throws Exception{
        String s = null;
        String v = null;
        // Same request-then-default choice, applied to the comma-separated list form.
        v = getParameter(req, name);
        if(v == null)v = default2;
        s = getOption(vs, ts, v);
        return s;
     }    
    /**
     * 获取一组单选框对应的html
     * @param cn Connection
     * @param sql String
     * @param name String
     * @param default2 String
     * @param sep String 
     * @param req HttpServletRequest
     * @return String
     * @throws Exception
     */
    public static String getRadioBoxHtml(Connection cn,
                                         String sql,
                                         String name,
                                         String default2,
                                         String sep,
                                         HttpServletRequest req)throws Exception{
        StringBuffer html = new StringBuffer();
        Statement stmt = null;
        ResultSet rs   = null;
        String v = null; //value
        String svalue = null;
        String stitle = null;
        // A null default becomes "", which then matches rows whose first column is null, since
        // those are normalised to "" below.
        if(default2 == null)default2 = "";
        String checkedFlag = " checked"; 
        String uncheckedFlag = " ";
        String flag = null;
        try{
            v = getParameter(req, name);
            // An absent parameter falls back to default2; a submitted value has already been
            // trimmed and possibly transcoded by getParameter.
            if(v == null)v = default2;
            stmt = cn.createStatement();
            rs   = stmt.executeQuery(sql);
            while(rs.next()){
                svalue = rs.getString(1);
                stitle = rs.getString(2);
                // Only the value column is normalised; a null title goes through +"" below and
                // renders as "null".
                if(svalue == null)svalue = "";
                if(svalue.equals(v))flag = checkedFlag;
                else flag = uncheckedFlag;                
                
                html.append("<input type=radio name=");
                html.append(name).append(" value=\"");
                html.append(StringUtil.encodeHtml(svalue)).append("\"").append(flag).append(">");
                // sep follows every label, including the last one, and each radio button ends with
                // a newline.
                html.append(StringUtil.encodeHtml(stitle + "")).append(sep).append("\n");
                
            }
            return html.toString();
        }catch(Exception e){
            throw e;
        }finally{
            // Statement and result set are closed; the connection is left for the caller.
            DBUtil.close(stmt);
            DBUtil.close(rs);
        }
    }                                    
    public static String getRadioBoxHtml(String sql,
                                         String name,
                                         String default2,
                                         String sep,
                                         HttpServletRequest req)throws Exception{
        Connection cn = null;
        try{
            // This overload owns its connection and closes it in finally.
            cn = DBUtil.getConn(req);
            return getRadioBoxHtml(cn, sql, name, default2, sep, req);
        }catch(Exception e){
            throw e;
        }finally{
            DBUtil.close(cn);
        }        
    }                                    
    /**
     * 获取一组单选框对应的html,请求中没有该参数时选中第一项
     * @param cn Connection
     * @param sql String
     * @param name String
     * @param firstChecked int 未使用
     * @param sep String
     * @param req HttpServletRequest
     * @return String
     * @throws Exception
     */
    public static String getRadioBoxHtml(Connection cn,
                                          String sql,
                                          String name,
                                          int firstChecked,
                                          String sep,
                                          HttpServletRequest req)throws Exception{
        StringBuffer html     = new StringBuffer();
        Statement    stmt     = null;
        ResultSet    rs       = null;
        String       v        = null; //value
        String       svalue   = null;
        String       stitle   = null;
        String       checkedFlag   = " checked"; 
        String       uncheckedFlag = " ";
        String       flag          = null;
        int          i             = 0;
        try{
            // This overload has no default, so v stays null when the parameter is absent.
            v = getParameter(req, name);                      
            stmt = cn.createStatement();
            rs   = stmt.executeQuery(sql);
            while(rs.next()){
                svalue = rs.getString(1);
                stitle = rs.getString(2);
                // With no submitted value the first row is checked by position: with three rows
                // and no parameter, only row 0 gets " checked".
                if(v == null){ //too the first one
                    if(i < 1)flag = checkedFlag;
                    else flag = uncheckedFlag;
                }else{               
                    // A submitted value is matched exactly; a row whose value column is null never
                    // matches, because equals(null) is false.
                    if(v.equals(svalue))flag = checkedFlag;
                    else flag = uncheckedFlag;                
                }
                html.append("<input type=radio name=");
                html.append(name).append(" value=\"");
                html.append(StringUtil.encodeHtml(svalue + "")).append("\"").append(flag).append(">");
                html.append(StringUtil.encodeHtml(stitle + "")).append(sep).append("\n");
                // The counter exists only to recognise the first row for the fallback above.
                i++;
            }
            return html.toString();
        }catch(Exception e){
            throw e;
        }finally{
            DBUtil.close(stmt);
            DBUtil.close(rs);
        }
    }                                     
    public static String getRadioBoxHtml(String vs,
                                         String ts,
                                         String name,
                                         String default2,
                                         String sep,
                                         HttpServletRequest req)throws Exception{        
        // vs and ts must be non-null; split drops trailing empty items, and the counts are
        // compared after that.
        String[] arrv = vs.split(",");
        String[] arrt = ts.split(",");
        int      num  = arrv.length;
        if(arrt.length != num)throw new Exception("value num != title num");                         
        int i = 0;
        StringBuffer html = new StringBuffer();
        String v = null; //user pass value
        String svalue = null;
        String stitle = null;
        if(default2 == null)default2 = "";
        
        String checkedFlag = " checked"; 
        String uncheckedFlag = " ";
        String flag = null;
        v = getParameter(req, name);
        if(v == null)v = default2;
        for(i=0;i<num;i++){
            svalue = arrv[i];
            stitle = arrt[i];
            // Values are compared without trimming, unlike getOption(vs, ts, v): with vs "1, 2",
            // the second value is " 2" and matches only a submitted " 2".
            if(svalue.equals(v))flag = checkedFlag;
            else flag = uncheckedFlag;                
            html.append("<input type=radio name=");
            html.append(name).append(" value=\"");
            html.append(svalue).append("\"").append(flag).append(">");
            html.append(stitle).append(sep).append("\n");                
        }
        return html.toString();
    }

    /**
     * 获取24小时的选择框
     * @param hh int  0~23
     * @return String <option>
     */
    public static String getHourOption(int hh){
        // The hour is compared as text without zero padding, so hh 7 selects the option "7", and a
        // value outside 0-23 selects none.
        String v = hh + "";
        StringBuffer sb = new StringBuffer(100);

        String s2 = null;
        int i      = 0;
        int num    = 24;
        String flag1 = " selected";
        String flag2 = " ";
        String flag  = null;
        for(i=0;i<num;i++){
            s2 = i + "";
            flag = (s2.equals(v))?flag1:flag2;
            sb.append("<option value=\"")
              .append(s2)
              .append("\"")
              .append(flag)
              .append(">")
              .append(s2)
              .append("</option>\n");
        }
        return (sb.toString());
    }
    /**
     * 生成一组多选框
     * @param cn Connection
     * @param sql String
     * @param name String
     * @param sep String
     * @param arrVal String[] 用于测试当前值是否被选中
     * @return String
     * @throws Exception
     */
    public static String getCheckBoxHtml(Connection cn,
                                         String sql,
                                         String name,
                                         String sep,
                                         String[] arrVal)throws Exception{
        String s = "";
        Statement stmt = null;
        ResultSet rs = null;

        String flag_checked = " checked";
        String flag_unchecked = " ";
        String flag = null;

        String v = null; //.. value
        String title = null;      

        try{
            stmt = cn.createStatement();
            rs   = stmt.executeQuery(sql);
            while(rs.next()){
                v     = rs.getString(1);
                title = rs.getString(2);
                // A row is checked when StringUtil.containsValue reports a match in arrVal, so
                // several boxes can be checked at once.
                if(StringUtil.containsValue(arrVal, v) > 0)flag = flag_checked;
                else flag = flag_unchecked;
        
                s = s + "<input type=checkbox name=" + name +
                        " value=\"" + StringUtil.encodeHtml(v + "") + "\"" + flag + ">" +
                        StringUtil.encodeHtml(title + "") + sep + "\n";
            }
            return s;
        }catch(Exception e){
            throw e;
        }finally{
            // Result set and statement are closed; the connection stays with the caller.
            DBUtil.close(rs);
            DBUtil.close(stmt);
        }                                       
    }
    /**
     * 生成一组checkbox的html
     * @param sql String
     * @param name String
     * @param sep String
     * @param arrVal String[]
     * @param req HttpServletRequest
     * @return String
     * @throws Exception
     */
    public static String getCheckBoxHtml(String sql,
                                         String name,
                                         String sep,
                                         String[] arrVal,
                                         HttpServletRequest req)throws Exception{
        Connection cn = null;
        try{
            // This overload owns its connection and closes it in finally.
            cn = DBUtil.getConn(req);
            return getCheckBoxHtml(cn, sql, name, sep, arrVal);
        }catch(Exception e){
            throw e;
        }finally{
            DBUtil.close(cn);
        }        
    }
    /**
     * 将HttpServletRequest中COOKIE对象数据提取到Map对象中
     * @param req javax.servlet.http.HttpServletRequest
     * @return Map
     */
    public static Map getCookieMap(HttpServletRequest req){
        String key      = null;
        String v        = null;
        Map    map      = new HashMap();
        Cookie[] arrCook = req.getCookies();
        // getCookies returns null when the request carries no cookies; an empty map is returned so
        // callers can use it without a null check.
        if(arrCook == null)return map;
        Cookie cook = null;
        int i   = 0;
        int num = 0;
        num = arrCook.length;
        for(i=0;i<num;i++){
            cook = arrCook[i];
            key  = cook.getName();
            v    = cook.getValue();
            // With duplicate cookie names, the later cookie in the array replaces the earlier one
            // in the map.
            map.put(key, v);
        }
        return map;
    }
    /**
     * 将map中的数据转存到COOKIE中 
     * @param response javax.servlet.http.HttpServletResponse
     * @param map java.util.Map
     * @param age 生存时间,单位是秒
     */
    public static void setCookie(HttpServletResponse response, 
                                 Map                 map,
                                 int                 age)throws Exception{
        if(map == null)return ;
        int i        = 0;
        int num      = 0;
        String key   = null;
        Cookie c     = null;
        try{
            List list    = StringUtil.getMapKey(map);
            num          = list.size();
            for(i=0;i<num;i++){
                key = (String)list.get(i);
                // Keys and values are cast to String, so any other type throws ClassCastException,
                // which is rethrown below; cookies added before the failure stay on the response.
                c   = new Cookie(key, (String)map.get(key));
                // Every cookie gets the same age in seconds; in the servlet API, 0 asks the
                // browser to delete the cookie and a negative value keeps it only for the browser
                // session.
                c.setMaxAge(age);
                response.addCookie(c);
            }    
        }catch(Exception e){
            throw new Exception(e + "," + "error when set cookie");
        }    
    }
    /**
     * 获取错误信息
     * @param req HttpServletRequest
     * @return String
     */
    public static String getErrorMsg(HttpServletRequest req){
        Object sys_msg = null;
        Object ajf_msg = null;
        String msg = "";
        
        // Messages are collected from two attributes: the framework key set by go2error and the
        // key supplied by AjfConfig.
        sys_msg = req.getAttribute(system_error_msg_key);
        ajf_msg = req.getAttribute(AjfConfig.get_ajf_error_msg_key());
        // The separator follows only the system message: with both present the result is the
        // system text, "\n\n<br><br>", then the other text; with neither it is "".
        if(sys_msg != null){
            msg += sys_msg;
            msg += "\n\n<br><br>";
        }
        if(ajf_msg != null)msg += ajf_msg;
        return msg;
    } 
    /**
     * 将源url转为将上下文追加进去的形式,以/开头,并适合于http://localhost/context/url的形式
     * @param req HttpServletRequest
     * @param url String
     * @return String
     */
    public static String getUrl(HttpServletRequest req, String url){
        String ctx = getCtx(req);
        // Under the root context the URL is returned unchanged; otherwise "/" and the context are
        // prepended without checking the URL's own leading slash, so "/a.jsp" under "shop" becomes
        // "/shop/a.jsp".
        if(StringUtil.isempty(ctx))return url;
        return "/" + ctx + url;
    }
    public static Map getRequestModel(HttpServletRequest req)throws Exception{
        Map map        = new HashMap();
        Properties prop = null;
        // getReqProp supplies trimmed, possibly transcoded first values and throws for methods
        // other than GET and POST.
        prop = getReqProp(req);
        String key   = null;
        String value = null;
        Enumeration e = null;
        
        e = prop.propertyNames();
        while(e.hasMoreElements()){
            key   = (String)e.nextElement();
            value = prop.getProperty(key);
            // Null keys and values are skipped, so the map only holds entries with text on both
            // sides.
            if(key == null)continue;
            if(value == null)continue;
            map.put(key, value);
        }
        return map;
    }
    /**
     * 将值放入到HttpServletRequest对象中
     * @param map Map
     * @param req HttpServletRequest
     */
    public static void map2request(Map map, HttpServletRequest req){
        if(map == null)return ;
        if(req == null)return ;
        
        Object key   = null;
        Object value = null;
        
        List list = StringUtil.getMapKey(map);
        int i   = 0;
        int num = 0;
        
        num = list.size();
        for(i=0;i<num;i++){
            key = list.get(i);
            if(key == null)continue;            
            value = map.get(key);
            if(value == null)continue;
            // Keys are turned into attribute names with +"", and setAttribute replaces any
            // attribute already stored under the same name.
            req.setAttribute(key + "", value);            
        }        
    }
    public static String get(HttpServletRequest req,
                             String name, 
                             int encode_flag, 
                             String default_value)throws Exception{
        String s = null;
        Object obj = null;
        // This reads a request attribute, such as one set by map2request, not a request parameter.
        obj = req.getAttribute(name);
        if(obj == null)s = default_value;
        else s = obj + "";
        
        // With encode_flag positive the default is encoded too, not just a found value.
        if(encode_flag > 0) s = StringUtil.encodeHtml(s);
        return s;
    }
    public static String get(HttpServletRequest req,
                             String name)throws Exception{
        // The short form encodes and uses "" as the default.
        return get(req, name, 1, "");
    }
    public static String get(HttpServletRequest req,
                             String name, 
                             int encode_flag)throws Exception{
        return get(req, name, encode_flag, "");
    }
    /**
     * getntd column and encode the value
     * @param req HttpServletRequest
     * @param name String
     * @param key  String
     * @param encode_flag int , 1:encode the value
     * @param default_value String
     * @return String
     */
    public static String get(HttpServletRequest req,
                             String name, 
                             String key, int encode_flag, String default_value)throws Exception{
        String s = null;
        Object obj = null;
        Map    map = null;
                
        // The attribute must exist and hold a Map: a missing attribute causes a
        // NullPointerException at map.get and any other type a ClassCastException.
        map = (Map)req.getAttribute(name);
        obj = map.get(key);
        if(obj == null)s = default_value;
        else s = obj + "";
        
        if(encode_flag > 0) s = StringUtil.encodeHtml(s);
        return s;
    }
    public static String get(HttpServletRequest req,
                             String name,String key,
                             int encode_flag)throws Exception{
        return get(req, name, key, encode_flag,  "");
    }
    public static String get(HttpServletRequest req,
                             String name,
                             String key)throws Exception{
        // The short form encodes and uses "" as the default.
        return get(req, name, key, 1,  "");
    }
   
   /** 
     *功能描述：获取参数，拼成类似于a=1&b=2&c=3&的参数字符串
     *参数描述 params String 要提取的参数名称，多个参数以逗号,隔开
     *返回值描述 String 参数字符串
    */
    public static String getQueryString(String params,HttpServletRequest req)throws Exception{
      StringBuffer s = new StringBuffer();
      // Names are split on commas; blank names are skipped below, so "a,,b" reads only a and b.
      String[] param = params.split(",");
      int i     = 0;
      int num   = 0;
      String key   = null;
      String value = null;
      num = param.length;

      for(i=0;i<num;i++){
        key = param[i];
          if(StringUtil.isempty(key))continue;
          // Values come through getParameter, so they are trimmed and possibly transcoded, and
          // absent or empty ones are skipped rather than written as "key=".
          value = JspUtil.getParameter(req,key);
          if(StringUtil.isempty(value))continue;
          // The one-argument URLEncoder.encode uses the platform's default character encoding and
          // turns a space into "+".
          value = URLEncoder.encode(value);
        // Every pair ends with "&", including the last: names "a,b" with a = "x y" and b absent
        // give "a=x+y&".
        s.append(key).append("=").append(value).append("&");  
      }
      return s.toString();
    }

    /** 
     *功能描述：获取参数，拼成类似于a=1&b=2&c=3&的参数字符串
     *参数描述 params String 要提取的参数名称，多个参数以逗号,隔开
     *参数描述 data Map 传递的参数集合
     *返回值描述 String 参数字符串
    */
    public static String getQueryString(String params, Map data)throws Exception{
      StringBuffer s = new StringBuffer();
      String[] param = params.split(",");
      int i     = 0;
      int num   = 0;
      String key   = null;
      String value = null;
      Object obj   = null;

      num = param.length;

      for(i=0;i<num;i++){
        key = param[i];
          if(StringUtil.isempty(key))continue;
          obj = data.get(key);
          // A missing key is treated as "", so it is skipped just like an empty value.
          if(obj==null){
            value = "";
          }else{
            value = obj+"";
          }
          if(StringUtil.isempty(value))continue;
          value = URLEncoder.encode(value);  
        s.append(key).append("=").append(value).append("&");  
      }
      return s.toString();
    }
    
    /**
     * return the request's key,value by key name, in the format 'name=value' followed by sep.
     * If the request has multiple values, such as checkbox or select group,
     * then join them by a separator.
     * @param req HttpServletRequest
     * @param name String
     * @param multiValueSep String The split character for multiple value. if only a value, the
     *        the seperator is not appeared. 
     * @param sep String  the split character for different key.
     * @return String
     * @throws Exception
     */
    public static String getRequesKeyValueStringByName(HttpServletRequest req,
                                                       String name,
                                                       String multiValueSep,
                                                       String sep) throws Exception{
        String s      = "";
        String[] val  = null;
        String  value = null;
        int     i     = 0;
        int     num   = 0;
        // Values come from getParameterValues, so they are transcoded only when the method's flag
        // is positive.
        val = getParameterValues(req, name);
        if(val == null)return "";
        num = val.length;
        
        for(i=0;i<num;i++){
            value = val[i];
            if(value == null)value = "";
            value = value.trim();
            // Values are joined after trimming: item with values "01" and "02", multiValueSep ";"
            // and sep "&" gives "item=01;02&".
            if(i > 0) s = s + multiValueSep + value;
            else s = s + value;
        }
        // sep is appended even for a single value, so results for several names can be
        // concatenated directly.
        s = name +"=" + s + sep;                                                    
        return s;
    }
    /**
     * constuct request key-value string,separated by sep string.
     * @param req HttpServletRequest
     * @param multiValueSep String The split character for multiple value. if only a value, the
     *        the seperator is not appeared.
     * @param sep String the split character for different key.
     * @return String 
     * @throws Exception
     */
    public static String getRequestKeyValueString(HttpServletRequest req,
                                                  String multiValueSep,
                                                  String sep)throws Exception{        
        Enumeration e = req.getParameterNames();
        String name        = null;
        String[] values    = null;
        String   value     = null;
        int      i         = 0;
        int      num       = 0;
        String   s         = "";
        String   s2        = "";
        
        while(e.hasMoreElements()){                        
            name = (String)e.nextElement();
            // Each name's values go through getParameterValues, so they are trimmed only when
            // transcoded and are otherwise used as submitted.
            values = getParameterValues(req, name);
            num = values.length;
            s2 = "";
            for(i=0;i<num;i++){
                if(i > 0)s2 = s2 + multiValueSep + values[i];
                else s2 = s2 + values[i];
            }
            // Every name contributes one segment ended by sep: a=1 and b=2,3 with ";" and "&" give
            // "a=1&b=2;3&", in enumeration order.
            s = s + name +"=" + s2 + sep;                         
        }
        return s;
    }
    /**
     * constuct request key-value string,separated by sep string. Multiple value use ';' as 
     * seperator. key-value string spereate by '&\r\n'
     * @param req HttpServletRequest
     * @return String 
     * @throws Exception
     */    
    public static String getRequestKeyValueString(HttpServletRequest req) throws Exception{
        // These defaults give output such as "a=1&\r\nb=2;3&\r\n".
        String multiValueSep = ";";
        String sep  = "&\r\n";     
        return getRequestKeyValueString(req, multiValueSep, sep);
    }
    /**
     * constuct map key-value string,separated by sep string.
     * @param map Map
     * @param sep String the split character for different key.
     * @return String 
     * @throws Exception
     */    
    public static String map2keyValueString(Map map, String sep) throws Exception{
        if(map == null)return "";
        String s     = "";
        String name  = null;
        String value = null;
        List   list  = null;
        int    i     = 0;
        int    num   = 0;  
        Object key   = null;
        Object val   = null; 
        
        list = StringUtil.getMapKey(map);
        num  = list.size();
        for(i=0;i<num;i++){
            // Names are turned into text and trimmed, and blank ones are skipped; the lookup then
            // uses the trimmed name, so a key stored with surrounding spaces is looked up without
            // them.
            name = list.get(i) + "";
            name = name.trim();
            if(name.length() < 1)continue;
            val = map.get(name);
            // Null values are skipped; other values are turned into text and trimmed before being
            // written.
            if(val == null)continue;
            value = val + "";
            value = value.trim();
            s = s + name + "=" + value + sep;
        }
        return s;
    }
    public static String map2keyValueString(Map map) throws Exception{
        // The default separator puts each pair on its own line after "&".
        String sep = "&\r\n";
        return map2keyValueString(map, sep);
    }
    /**
     * constuct information string about request,such as 
     * HTTP Method,Connection,Host,Refer,User-Agent..
     * @param request HttpServletRequest
     * @return String
     * @throws Exception
     */
    public static String getRequestInfo(HttpServletRequest request)throws Exception{

	    String s = "";
        // getSession() without an argument creates a session when none exists, so calling this on
        // a request with no session starts one.
        HttpSession session = request.getSession();

	    s = s + "context:" + request.getContextPath() + "\n";                     
	    s = s + "app real path:" + request.getRealPath("/") + "\n";
	    s = s + "Protocol: " + request.getProtocol() + "\n";
	    s = s + "Scheme: " + request.getScheme() + "\n";
	    s = s + "Server Name: " + request.getServerName() + "\n";
	    s = s + "Server Port: " + request.getServerPort() + "\n";
	    s = s + "Remote Addr: " + request.getRemoteAddr() + "\n";
	    s = s + "Remote Host: " + request.getRemoteHost() + "\n";
	    s = s + "Character Encoding: " + request.getCharacterEncoding() + "\n";
	    s = s + "Content Length: " + request.getContentLength() + "\n";
	    s = s + "Content Type: " + request.getContentType() + "\n";

	    s = s + "Auth Type: " + request.getAuthType() + "\n";
	    s = s + "HTTP Method: " + request.getMethod() + "\n";
	    s = s + "Path Info: " + request.getPathInfo() + "\n";
	    s = s + "Path Trans: " + request.getPathTranslated() + "\n";
	    s = s + "Query String: " + request.getQueryString() + "\n";

	    s = s + "Remote User: " + request.getRemoteUser() + "\n";
	    s = s + "Session Id: " + request.getRequestedSessionId() + "\n";
	    s = s + "Request URI: " + request.getRequestURI() + "\n";
	    s = s + "Servlet Path: " + request.getServletPath() + "\n";
	    s = s + "Accept: " + request.getHeader("Accept") + "\n";
	    s = s + "Host: " + request.getHeader("Host") + "\n";
	    s = s + "Referer : " + request.getHeader("Referer") + "\n";
	    s = s + "Accept-Language : " + request.getHeader("Accept-Language") + "\n";
	    s = s + "Accept-Encoding : " + request.getHeader("Accept-Encoding") + "\n";
	    s = s + "User-Agent : " + request.getHeader("User-Agent") + "\n";
	    s = s + "Connection : " + request.getHeader("Connection") + "\n";
	    s = s + "Cookie : " + request.getHeader("Cookie") + "\n";

	    // Creation and last-access times are printed as raw millisecond counts since the epoch,
	    // not formatted dates.
	    s = s + "Created : " + session.getCreationTime() + "\n";
	    s = s + "LastAccessed : " + session.getLastAccessedTime() + "\n"; 
	    return s;
    }
}//class end here
