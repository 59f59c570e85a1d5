package com.britetor.mvc;

/** A user's AjfAction_old: service() for /t_old.odo, service_save() for /t_old$save.odo. */
public class OldAction extends AjfAction_old {
    public String service() throws Exception {
        if ("boom".equals(request.getParameter("to"))) throw new Exception("boom in " + action);
        add("time", "old");
        return "page";
    }

    public String service_save() throws Exception {
        return "saved";
    }
}
