package com.britetor.mvc;

/** A user's AjfActionNew: returns the view named by parameter "to", or throws for "boom". */
public class NewAction extends AjfActionNew {
    public String execute() throws Exception {
        String to = request.getParameter("to");
        if ("boom".equals(to)) throw new Exception("boom in " + action);
        model.put("time", "t-" + method);
        return to;
    }
}
