/*
 * Demo action that calls the ExceptionTest method chosen by the flag parameter, 1 to 4. It then
 * calls test1 whatever the flag and returns null.
 */
package com.britetor.mvc.demo;

import com.britetor.ExceptionTest;
import com.britetor.mvc.AjfAction;

public class AjfExceptionTest extends AjfAction
{
	public String execute() throws Exception
	{
		String flag=request.getParameter("flag");
		if(flag==null) flag="";
		
		if(flag.equals("1")) ExceptionTest.test1();
		if(flag.equals("2")) ExceptionTest.test2();
		if(flag.equals("3")) ExceptionTest.test3();
		if(flag.equals("4")) ExceptionTest.test4();		
	
		ExceptionTest.test1();
		return null;
	}
}
