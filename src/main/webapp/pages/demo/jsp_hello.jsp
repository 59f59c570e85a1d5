<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.britetor.mvc.AjfView,com.britetor.mvc.demo.JspHelloAction" %>
<% new JspHelloAction().run(request, response); %>
<html><body><h3>jsp hello</h3><p>time: <%=AjfView.get(request, "time")%></p></body></html>
