/*
 * Demo action that adds the current time as time and returns a view name chosen by the flag
 * parameter. Flags 1 to 5 map to view1 to view5, 6 throws, 7 returns home, and any other value,
 * including none, gives view1.
 */
package com.britetor.mvc.demo;

import com.britetor.StringUtil;
import com.britetor.mvc.AjfAction;

import java.sql.Timestamp;

public class HelloAction extends AjfAction
{
	public String execute() throws Exception
	{
		Timestamp nowTime=StringUtil.getNowTime();
		add("time", nowTime);
		
		String flag=null;
		flag=request.getParameter("flag");
		if(StringUtil.equals(flag,"1")) return "view1";
		if(StringUtil.equals(flag,"2")) return "view2";
		if(StringUtil.equals(flag,"3")) return "view3";
		if(StringUtil.equals(flag,"4")) return "view4";
		if(StringUtil.equals(flag,"5")) return "view5";
		if(StringUtil.equals(flag,"6")) throw new Exception("exception in HelloAction");
		if(StringUtil.equals(flag,"7")) return "home";
		return "view1";
	}
}
