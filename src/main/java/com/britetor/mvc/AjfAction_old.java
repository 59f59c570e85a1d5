/*
 * Older action base with no abstract hooks. execute(req,res) wraps the request and copies the
 * model properties into request attributes. getView then tries validate, common and serviceProxy
 * in turn, stopping at the first non-null view. serviceProxy uses reflection to call a public
 * no-argument service_<method>, or service when method is empty. getUrl maps the view through
 * AjfServlet_old's properties and may set the redirect flag, which decides between AjfUtil.rd and
 * AjfUtil.fd.
 */
package com.britetor.mvc;

import com.britetor.JspUtil;
import com.britetor.StringUtil;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AjfAction_old{


	public HttpServletRequest request = null;
	public HttpServletResponse response = null;
	public HttpSession session = null;
	public String method = null;
	/**
	* 完整的actionClassName名字，包括包名称
	*/
	public String actionClassName = null;
	/**
	* the action name
	*/
	public String action = null;
	/**
	* 具体action业务的key，区分是做什么动作
	*/
	public String op = null;
	/**
	* 从request里面封装起来的属性，方便调用
	*/
	public Properties model = null;
	/**
	* if raise exception, then go to errro page
	*/
	public static String ERROR = AjfConfig.get_error_page();
	/**
	 * Read from AjfConfig once, at class load, like ERROR.
	 */
	public static String NO_ACCESS = AjfConfig.get_no_access_page();
	public static String AJF_HOME = AjfConfig.get_ajf_home();
	public static String NO_LOGIN = AjfConfig.get_no_login_page();
	/**
	* 1 代表 做重定向跳转
	*/
	private int redirect = 0; //是否需要重定向，如果不需要 默认 为零

	public AjfAction_old(){
	}



	/**
	 * @supplement 把servlet中的所有信息包装到了action实例里面
	 * 这样就可以声明为全局变量,在执行的各个过程中随时使用
	 */
	public void httpWrap(HttpServletRequest req,HttpServletResponse res){
    	this.request 		= req;
    	this.response 		= res;
		this.session 		= req.getSession();
		try{
			// model is a Properties built by JspUtil.getReqProp; a throw in any step skips the
			// assignments after it.
			this.model = JspUtil.getReqProp(req);
			this.op 	= req.getParameter("op");
			this.action = AjfUtil.getAction(req);
			// Per instance and set on every wrap, unlike AjfAction's static field.
			this.actionClassName = this.getClass().getName();
			this.method  = AjfUtil.getMethod(req);
		}catch(Exception e){
		}
	}



	/*
	* template method
	* 依次执行validate,common,serviceProxy,
	* 返回第一个不为null的view
	*/
	public String getView() throws Exception{
			String url = null;

			url = validate();
			if(url != null){
				return url;
			}
			url = common();//共用的页面处理，有url，就直接跳页面，没有url 就继续往下执行
			if(url != null){
				return url;
			}
			url = serviceProxy();
			return url;

	}

	public String runService() throws Exception{
		if(StringUtil.isempty(method)){
			return service();
		}
		Class c = null;
		Method m = null;
		String methodName = null;
		String url = null;
		// Method "add" leads to a call to public service_add() with no arguments; a method that is
		// not public or takes parameters is not found.
		methodName = "service_" + method;
		try{
		c = this.getClass();
		// A null parameter-type array is treated by reflection as no parameters.
		m = c.getMethod(methodName,null);
		url = (String)m.invoke(this,null);
		}catch(NoSuchMethodException e){
			// A missing method becomes a plain Exception naming the method.
			throw new Exception("没有名称为["+methodName+"]的service方法 ");
		}catch(Exception e){
			// Other failures, including the InvocationTargetException that wraps a service's own
			// exception, are rethrown unchanged.
			throw e;
		}
		return url;
	}

    /**
     * @will 流程为:
     *  getView->getUrl->go
     */
    public void execute() throws ServletException{

    	// Runs before getView, so attributes that add sets during the services replace same-named
    	// values copied here.
    	model2request();

		String url = null; //real jsp page url name
		String view = null;

		try{

			view = this.getView();
			// A null view ends execute without any forward or redirect.
			if(view == null) return ;

			url = this.getUrl(view);

			// redirect is set only by getUrl, when an action-specific view has a ".redirect"
			// entry.
			if(redirect > 0){
				AjfUtil.rd(request,response,url);
			}else{
				AjfUtil.fd(request,response,url);
			}

		}catch(Exception e){
			// The errorLog hook runs before the error page, whose message appends StringUtil's
			// class and method name for the exception.
			errorLog();
			AjfUtil.go2error(request,response,e+StringUtil.getExceptionClassMethodName(e));
		}

    }

    /**
     * 包装request和response后执行上面的execute流程
     */
    public void execute(HttpServletRequest req,HttpServletResponse res) throws
            ServletException{
    	this.httpWrap(req,res);
		this.execute();
    }

	/**
	子类覆盖完成各个业务,把对应其action的名称和方法名称串起来
	@return 可能直接是jsp页面的名称(在ajf.properties中有定义了),也有
	可能是包含上面信息的url
	*/
	public String service() throws Exception{
		return null;
	}
	public String serviceProxy() throws Exception{
		return runService();
	}
	public String validate() throws Exception {
		return null;
	}

	public void model2request(){

		Enumeration e = null;
		String key = null,v = null;

		if(model == null){
			return;
		}
		// propertyNames also yields keys from the Properties defaults, and each is copied as a
		// String attribute.
		e = model.propertyNames();
		while(e.hasMoreElements()){

			key = (String)e.nextElement();
			v = model.getProperty(key);
			request.setAttribute(key,v);
		}

	}

	/**
	给一个表示 名称, key
	*/
	public void add(String key,Object val){
		if(StringUtil.isempty(key)) return;
		if(val == null) return;
		this.request.setAttribute(key,val);
	}

	public String get(String key){

		// An empty key or a missing attribute both give "", never null; other values are turned
		// into strings.
		if(StringUtil.isempty(key)) return "";
		Object obj = null;

		obj = request.getAttribute(key);
		if(obj == null) return "";
		else{
			return obj + "";
		}
	}

	/**
	共用的页面处理,可以在子类中覆盖这个方法进行统一处理
	@return null
	*/
	public String common(){
		return null;
	}


    /**
     * error 日志输出方法,供子类覆盖
     */
    public void errorLog(){

    }





	/**
	* 根据view(非页面jsp名)再ajf.properties中检出实际jsp页面
	* 或者直接返回了实际的页面
	* @param view is page name
	* @return real page url
	* @example 先找action自己的配置,再找全局配置,都没有找到就抛出异常
	*/
    public String getUrl(String view) throws Exception{
    	Properties prop = null;
    	String url = null,key = null,sredirect = null,gurl = null;

		// A null view becomes "" and is then looked up as "view." and "<action>.view.".
		if(view == null){
			view = "";
		}
    	// A dot after the first character means a page path, returned as given and without a
    	// redirect.
    	if(view.indexOf(".")>0){ //不带路径的页面名 之辨别,有点是这样
    		return view;
    	}

    	prop = AjfServlet_old.getAjfConfig();  //从内存中get 配置文件对象
    	// For action "user" and view "list", the keys read are "view.list", "user.view.list" and
    	// "user.view.list.redirect".
    	gurl = prop.getProperty("view."+view);//全局的页面路径名称,比如login_view-->/index.jsp
    	key = action+".view."+view; //再 到个性配置文件中取出实际页面文件
    	url = prop.getProperty(key);
    	//是否 为重定向跳转
    	key = action+".view."+view+".redirect";
    	sredirect = prop.getProperty(key); //如果有 这个值就证明，要执行重定向跳转,

		// The action-specific page wins over the global one, and only it can turn on redirect.
		if(!StringUtil.isempty(url)){ //优先从个性 配置中取,可能出现个性和全局都在ajf.properties配置了页面
			if(!StringUtil.isempty(sredirect)){
				this.redirect = 1;
			}
			return url;
		}
		//全局配置的页面不做重定向
		if(!StringUtil.isempty(gurl)){
			return gurl;
		}
		// Neither entry is set; execute catches this and shows the error page.
		throw new Exception("no view ["+view+"] for action ["+action+"] "+StringUtil.getNowTime());
    }

	/**
	* 上下文路径
	*/
	public String getCtx(){
		return AjfUtil.getCtx(this.request);
	}

}
