<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.britetor.mvc.AjfView" %>
<html><body><h3>error</h3><p><%=AjfView.get(request, "frameworkmsg")%></p></body></html>
