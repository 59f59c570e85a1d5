/*
 * Base class for request handlers. run() binds the servlet request, response and session, loads
 * the request model, then calls preHandler, execute and postHandler, which subclasses override to
 * return a forward URL. After the hooks, the model map is copied into request attributes and a
 * non-empty URL is forwarded to. Any exception goes to exceptionHandler and then go2error. The
 * conn field is handed to DBUtil.close in the finally block on every path.
 */
package com.britetor;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Action{
    public Map model=null;
    public String method=null;
    public HttpServletRequest request=null;
    public HttpServletResponse response=null;
    public HttpSession session=null;
    /**
     * Connection a subclass may open; run() passes it to DBUtil.close after every request,
     * including failed ones.
     */
    public Connection conn=null;

    void httpWrap(HttpServletRequest req,HttpServletResponse res){
        this.request = req;
        this.response = res;
        session=req.getSession();
        // A failure to build the model is ignored, so model keeps its previous value.
        try{this.model=JspUtil.getRequestModel(req);}catch(Exception e){}
    }


    /**
     * A non-null preHandler result returns at once and skips execute and postHandler; otherwise
     * both run and execute's URL wins, e.g. execute null and postHandler "/a.jsp" gives "/a.jsp".
     */
    private String getUrl()throws Exception{
        String url=null;
        String post_url=null;

        url=preHandler();
        if(url!=null)
            return url;

        url=execute();
        post_url=postHandler();

        if(url!=null)
            return url;
        else
            if(post_url!=null)
                return post_url;
        return null;
    }

    public void run() throws ServletException{
        String url=null;
        try{
            url=getUrl();
            // Model entries reach the request even when no URL follows.
            JspUtil.map2request(this.model,this.request);
            if(!StringUtil.isempty(url))
                go2url(url);
       }catch(Exception e){
            try{
                // Errors thrown by the hook are swallowed so go2error still runs.
                exceptionHandler(e);
            }catch(Exception ee){}
           go2error(e);
       }finally{
            DBUtil.close(conn);

       }
    }


    public void run(HttpServletRequest req,HttpServletResponse res) throws ServletException{
        httpWrap(req,res);
        run();
   }

    public void run(HttpServletRequest req,HttpServletResponse res,String method) throws ServletException{
        httpWrap(req,res);
        this.method=method;
        run();
   }

   public String execute()throws Exception{
        return null;
   }

   public String preHandler()throws Exception{
        return null;
   }

   public String postHandler()throws Exception{
        return null;
   }

   public void exceptionHandler(Exception e)throws Exception{
   }

   public void go2error(Object msg) throws ServletException{
        try{
            JspUtil.go2error(this.request,this.response,msg);
        }catch(Exception e){
            // Only the exception's string form survives in the ServletException.
            throw new ServletException(e+"") ;
        }
    }

    public String getErrorPage(){
        return JspUtil.getErrorPage();
    }


    public void go2url(String url) throws Exception{
        JspUtil.fd(request,response,url);
    }


    String getErrorMsgKey(){
        return JspUtil.getErrorMsgKey();
    }

    /**
     * Lets execute return error(msg) as its URL, with msg stored under the error key.
     */
    public String error(Object msg){
        if(msg!=null)
            request.setAttribute(getErrorMsgKey(),msg);
        return getErrorPage();
    }

    /**
     * Empty keys and null values are dropped, so the model never receives null.
     */
    public void add(String key,Object value){
        if(StringUtil.isempty(key))
            return;
        if(value==null)
            return;
        model.put(key,value);
    }

    public void add(Map map)throws Exception{
        if(map==null)return;
        List list=null;
        int i=0,num=0;
        Object key=null;
        // Each non-null key is turned into a string and goes through the checks of
        // add(String,Object).
        list=StringUtil.getMapKey(map);
        num=list.size();
        for(i=0;i<num;i++){
            key=list.get(i);
            if(key!=null)
                add(key+"",map.get(key));
        }
    }

}
