package com.britetor.mvc;

/** A user's AjfAction2: returns the view named by parameter "to"; "query" redirects with a query. */
public class Action2 extends AjfAction2 {
    public String execute() throws Exception {
        String to = request.getParameter("to");
        if ("boom".equals(to)) throw new Exception("boom in " + action);
        if ("query".equals(to)) return getUrl("/pages/demo/view1.jsp", "a=1");
        model.put("time", "t-" + method);
        return to;
    }
}
