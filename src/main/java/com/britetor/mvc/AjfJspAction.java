/*
 * Base action whose hooks return page urls directly instead of view names. httpWrap stores the
 * request, response, session and model, and run calls preHandler, execute and postHandler. run
 * then copies the model into request attributes and redirects for a url starting with "!",
 * forwarding otherwise. conn is closed after every run.
 */
package com.britetor.mvc;

import com.britetor.DBUtil;
import com.britetor.JspUtil;
import com.britetor.StringUtil;

import java.sql.Connection;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class AjfJspAction
{

	public HttpServletRequest request = null;
	public HttpServletResponse response = null;
	public HttpSession session = null;
    public static String ERROR = AjfConfig.get_error_page();
    public Map model = null;
	public Connection conn = null;
	/**
	 * Checked by run, and stripped before the redirect.
	 */
	private String redirect_pre_str = "!";
	public String method = "";

	public AjfJspAction(){}

	/**
	* 把servlet中的所有 信息都包装到了action实例里面
	* 这样就可以声明为全局变量,在执行的各个过程中随时使用
	* @param req
	* @param res
	*/
	public void httpWrap(HttpServletRequest req,HttpServletResponse res){
    	this.request 		= req;
    	this.response 		= res;
		this.session 		= req.getSession();
		try{
			// Only the model is filled here, so method keeps whatever run set.
			this.model = JspUtil.getRequestModel(req);
		}catch(Exception e){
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
	*	...
	*	String id = get_xxx_id();
	*	this.id = id;
	*	}
	* public String postHandler(){
	*	String id = this.id; //可以直接获取上面的id
	*	}
	*/
    private String getUrl() throws Exception{
		//如果 方法没有返回null,说明后面的方法不用在执行了,就直接返回就可以了
		String
                url = null; //返回给前台的url,以!开头表示要重定向
		String
                post_url = null;
		// A non-null preHandler result returns at once; otherwise execute's non-null result beats
		// postHandler's.
		url = this.preHandler();
		if(url != null){
			return url;
		}
		url = this.execute();
		post_url = this.postHandler();
		if(url != null){
			return url;
		}else if(post_url != null){
			return post_url;
		}else{
			return null;
		}
    }

	public void run() throws ServletException{
		String
                url = null;
		try{
			url = this.getUrl();
			JspUtil.map2request(this.model,this.request);
			if(!StringUtil.isempty(url)){
				// "!/done.jsp" becomes a redirect to "/done.jsp", while "/list.jsp" is forwarded;
				// no properties lookup happens.
				if(url.startsWith(redirect_pre_str)){
					url = url.substring(1);
					AjfUtil.rd(this.request,this.response,url);
				}else{
					AjfUtil.fd(this.request,this.response,url);
				}
			}
		}catch(Exception e){
			try{
				// Exceptions from exceptionHandler are dropped so go2error still runs.
				this.exceptionHandler(e) ;
			}catch(Exception ee)
			{
			}
			AjfUtil.go2error(this.request,this.response,e);
		}finally{
			DBUtil.close(this.conn);
		}


    }

	public void run(HttpServletRequest req,HttpServletResponse res) throws
            ServletException{
		this.httpWrap(req,res);
		this.run();
	}

	public void run(HttpServletRequest req,HttpServletResponse res,String
			method) throws ServletException{
		// Set before httpWrap, which leaves method untouched, so the given value stays.
		this.method = method;
		this.httpWrap(req,res);
		this.run();
	}

	/////////////////////////////////////////////////////////////////////////////


	/**
	* 业务处理,由子类覆盖,返回要跳转的url
	* 注意：postHandler总会在这个函数之后执行，这个函数返回null的话，
	* 使用postHandler的返回值
	*/
	public String execute() throws Exception{
		return null;
	}

	public String preHandler() throws Exception{
		return null;
	}



	public String postHandler() throws Exception{
		return null;
	}


	public void exceptionHandler(Exception e) throws Exception{

	}



}
