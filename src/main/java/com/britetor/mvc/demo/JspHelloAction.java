/*
 * Demo action that only adds the current time as time and returns null as its view name.
 */
package com.britetor.mvc.demo;

import com.britetor.StringUtil;
import com.britetor.mvc.AjfAction;

import java.sql.Timestamp;

public class JspHelloAction extends AjfAction
{
	public String execute()
	{
		Timestamp nowTime=StringUtil.getNowTime();
		add("time", nowTime);
		return null;
	}
}
