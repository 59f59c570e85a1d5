<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.britetor.mvc.AjfView" %>
<html><body><h3>view3</h3><p>time: <%=AjfView.get(request, "time")%></p></body></html>
