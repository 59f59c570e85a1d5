<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.britetor.AirApp" %>
<html><body><h3>nologin</h3><p><%=AirApp.getNoLoginMsg(request)%></p></body></html>
