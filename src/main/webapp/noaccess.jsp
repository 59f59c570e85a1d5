<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.britetor.mvc.AjfView" %>
<html><body><h3>noaccess</h3><p>no access to <%=AjfView.get(request, "msg")%></p></body></html>
