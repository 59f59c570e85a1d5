/*
 * Same request cycle as the other action bases, for pages configured through AjfServlet2. httpWrap
 * loads request, session, model, method and action into fields, and run calls the preHandler,
 * execute and postHandler hooks. It then maps the returned view through parseUrl, copies the model
 * into the request and hands the url to JspUtil.fd2, closing conn at the end. The static
 * getUrl(url, queryString) builds a "!"-prefixed url with the query string appended; its result
 * always has a dot after the first character, so parseUrl passes it through unchanged.
 */
package com.britetor.mvc;

import com.britetor.DBUtil;
import com.britetor.JspUtil;
import com.britetor.StringUtil;

import java.sql.Connection;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 这是一个抽象类不能实例化，需要子类继承
 *
 */
public abstract class AjfAction2
{


    public HttpServletRequest request = null;
    public HttpServletResponse response = null;
    public HttpSession session = null;
    public static String ERROR = AjfConfig.get_error_page();
    public Map model = null;
    public Connection conn = null;
    private String redirect_pre_str = "!";
    public String method = "";
    /**
     * Static, and loaded lazily from AjfServlet2 on the first parseUrl call that finds it null.
     */
    public static Properties config = null;  //the property file

    public String action = null;


    public AjfAction2()
    {
    }

    /**
     * 把servlet中的所有 信息都包装到了action实例里面
     * 这样就可以声明为全局变量,在执行的各个过程中随时使用
     * @param req
     * @param res
     */
    public void httpWrap(HttpServletRequest req, HttpServletResponse res)
    {
        this.request = req;
        this.response = res;
        this.session = req.getSession();
        //下面这几个属性，子类可以覆盖赋默认值
        try
        {
            // A throw from any of these leaves that field and the later ones at their previous
            // values.
            this.model = JspUtil.getRequestModel(req);
            this.method = AjfUtil.getMethod(req);
            this.action = AjfUtil.getAction(this.request);
        }
        catch (Exception e)
        {
        }

    }

    /**
     *
     * 一个流程，整合了preHandler,execute,postHandler三个方法
     * p_返回值如果有上面三个方法的返回值,则只会返回preHandler
     * 的url,因为，后面的action要生成对象，没有forward或者
     * rediect的url也就不用向下执行了.
     * @return 有可能会返回处理这个action结束后的通知信息url
     * 各个方法之间传输数据是用this的属性作为媒介,比如可以这样
     * public void execute(){
     * ...
     * String id = get_xxx_id();
     * this.id = id;
     * }
     * public String postHandler(){
     * String id = this.id; //可以直接获取上面的id
     * }
     */
    private String getUrl() throws Exception
    {
        //如果 方法没有返回null,说明后面的方法不用在执行了,就直接返回就可以了
        String
                url = null; //返回给前台的url,如果是重定向,则会在parseUrl中处理
        String
                post_url = null;
        // preHandler short-circuits; otherwise execute and postHandler both run, and execute's
        // non-null result beats postHandler's.
        url = this.preHandler();
        if (url != null)
        {
            return url;
        }
        url = this.execute();
        post_url = this.postHandler();
        if (url != null)
        {
            return url;
        }
        else
        if (post_url != null)
        {
            return post_url;
        }
        else
        {
            return null;
        }
    }

    public void run() throws ServletException
    {
        String
                url = null;
        try
        {
            url = this.getUrl();
            // Copied even when no url is returned, so model entries reach the request in every
            // successful run.
            JspUtil.map2request(this.model, this.request);
            if (!StringUtil.isempty(url))
            {
                url = this.parseUrl(url);
                JspUtil.fd2(this.request, this.response, url);
            }
        }
        catch (Exception e)
        {
            try{
               // Exceptions from exceptionHandler are dropped so go2error still runs.
               this.exceptionHandler(e) ;
            }catch(Exception ee)
            {

            }
            AjfUtil.go2error(this.request, this.response, e);
        }
        finally
        {
            // Runs on both the success and the failure path.
            DBUtil.close(this.conn);
        }
    }

    public void run(HttpServletRequest req, HttpServletResponse res) throws
            ServletException
    {
        this.httpWrap(req, res);
        this.run();
    }

    public void run(HttpServletRequest req, HttpServletResponse res, String
                    method) throws ServletException
    {
        this.httpWrap(req, res);
        // Overrides the method httpWrap read from the request.
        this.method = method;
        this.run();
    }

    /////////////////////////////////////////////////////////////////////////////

    /**
     * 业务处理,由子类覆盖,返回view名称或url
     * 注意：postHandler总会在这个函数之后执行，这个函数返回null的话，
     * 使用postHandler的返回值
     */
    public String execute() throws Exception
    {
        return null;
    }

    public String preHandler() throws Exception
    {
        return null;
    }

    public String postHandler() throws Exception
    {
        return null;
    }

    public void exceptionHandler(Exception e) throws Exception
    {

    }

    /**
     * 把返回的view,经过配置文件然后变为url
     * 然后就可能要去直接重定向
     */
    public synchronized String parseUrl(String view) throws Exception
    {

        // "a.jsp" or "!a.jsp" passes through untouched; a bare name such as "list" is looked up.
        if (view.indexOf(".") > 0)
        {
            return view;
        }
        if (this.config == null)
        {
            this.config = AjfServlet2.getAjfConfig();
        }
        String view_value = null;
        String pre = "";
        // With view "!list" and entry "view.list=/l.jsp" the result is "!/l.jsp"; a miss on the
        // global key falls back to "<action>.view.list".
        if (view.startsWith(redirect_pre_str)) //以!开头表示要重定向,前缀保留到结果上
        {
            pre = redirect_pre_str;
            view = view.substring(1);
        }
        view_value = this.config.getProperty("view." + view);
        if (!StringUtil.isempty(view_value))
        {
            view_value = pre + view_value;
            return view_value;
        }
        view_value = this.config.getProperty(this.action + ".view." + view);
        if (!StringUtil.isempty(view_value))
        {
            view_value = pre + view_value;
            return view_value;
        }
        // Reached when neither key has a non-empty value; run routes it to the error page.
        throw new Exception("no view for action [" + action +
                "] named [" + view + "]");
    }

    /**
     * 把url和查询串拼成重定向的url
     * @param url "ajf.do?op=smsQueryTs"
     * @param queryString "method=add"
     * @return "!ajf.do?op=smsQueryTs&method=add",url或queryString为空时返回null
     * @throws Exception url不是路径而是view名称时
     */
    public static String getUrl(String url,String queryString) throws
            Exception
    {
        // Either argument empty gives null rather than the bare url.
        if(StringUtil.isempty(url)) return null;
        if(StringUtil.isempty(queryString)) return null;
        // A string with no dot is taken as a view name and refused, because only paths are
        // combined with a query string here.
        if(url.indexOf(".") < 0){
            throw new Exception("url must be the path,can no be the view name");
        }
        // A leading "!" is kept, otherwise added, e.g. ("list.jsp","id=3") and
        // ("!list.jsp","id=3") both give "!list.jsp?id=3"; a url with a query gets "&".
        String sep = url.indexOf("?") < 0 ? "?" : "&";
        if(url.startsWith("!")){  //then it is redirect
            url = url + sep +queryString;
        }else{
            url = "!" + url + sep +queryString;
        }
        return url;
    }
}
