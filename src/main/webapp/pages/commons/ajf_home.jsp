<%@ page contentType="text/html;charset=UTF-8" %>
<html><body><h3>ajf home</h3></body></html>
