<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.britetor.JspUtil" %>
<html><body><h3>error</h3><p><%=JspUtil.getErrorMsg(request)%></p></body></html>
