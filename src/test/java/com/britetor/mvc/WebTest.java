/*
 * Sends real HTTP requests through Web to check each front servlet by its URL extension (.do,
 * .new/.xdo/.pdo, .do2, .odo), the access filter and a JSP page. The last tests call actions
 * directly with Fake request and response objects and check the recorded attributes and forward
 * path. page asserts a 200 whose body has the expected <h3> title and returns the body. redirect
 * asserts a 302 whose Location ends with the target.
 */
package com.britetor.mvc;

import static org.junit.Assert.*;

import com.britetor.Action;
import com.britetor.Fake;

import org.junit.Test;

/** The front servlets, the filter and the pages, through web.xml in an embedded Jetty. */
public class WebTest {

    static String page(String path, String title) throws Exception {
        String[] r = Web.get(path);
        // The body goes into the failure message, so a failed check shows the error page text.
        assertEquals(path + " " + r[2], "200", r[0]);
        assertTrue(path + " " + r[2], r[2].contains("<h3>" + title + "</h3>"));
        return r[2];
    }

    static void redirect(String path, String to) throws Exception {
        String[] r = Web.get(path);
        assertEquals(path, "302", r[0]);
        // endsWith, because the Location header may hold an absolute URL.
        assertTrue(path + " " + r[1], r[1].endsWith(to));
    }

    @Test
    public void ajfServletRunsTheDemoActions() throws Exception {
        // HelloAction answers flag=3 with view3, whose time must look like a yyyy-MM-dd date.
        assertTrue(page("/hello.do?flag=3", "view3").matches("(?s).*time: \\d{4}-\\d\\d-\\d\\d .*"));
        page("/hello2.do?flag=2", "view2");
        page("/hello.do?flag=7", "ajf home");
        // flag=5 sends a redirect to view5 instead of a forward.
        redirect("/hello.do?flag=5", "/pages/demo/view5.jsp");
        page("/index.do", "ajf home");
        redirect("/away.do", "/pages/commons/ajf_home.jsp");
        // A thrown exception renders the error page with its message; an unknown path shows "no
        // action [/nothing]", without the extension.
        assertTrue(page("/hello.do?flag=6", "error").contains("exception in HelloAction"));
        assertTrue(page("/exception.do?flag=2", "error").contains("NullPointerException"));
        assertTrue(page("/nothing.do", "error").contains("no action [/nothing]"));
    }

    @Test
    public void ajfServletNewXmlAndPropertyRunAjfActionNew() throws Exception {
        // /t_new is declared in both ajf.properties and ajf.xml, so each extension must reach
        // NewAction.
        for (String ext : new String[]{".new", ".xdo", ".pdo"}) {
            page("/index" + ext, "ajf home");
            page("/t_new" + ext + "?to=home", "ajf home");
            // "t-null" shows that the action's method is null when the URL names none.
            assertTrue(page("/t_new" + ext + "?to=page", "view1").contains("time: t-null"));
            // A view beginning with "!" is a redirect to the path after it.
            redirect("/t_new" + ext + "?to=!/pages/demo/view5.jsp", "/pages/demo/view5.jsp");
            assertTrue(page("/t_new" + ext + "?to=boom", "error").contains("boom in /t_new"));
            assertTrue(page("/nothing" + ext, "error").contains("no action [/nothing]"));
        }
    }

    @Test
    public void ajfServlet2RunsAjfAction2() throws Exception {
        page("/index.do2", "ajf home");
        page("/t_2.do2?to=home", "ajf home");
        page("/t_2.do2?to=page", "view2");
        redirect("/t_2.do2?to=query", "/pages/demo/view1.jsp?a=1");
        assertEquals("!/v.jsp?a=1&b=2", AjfAction2.getUrl("/v.jsp?a=1", "b=2"));
        assertTrue(page("/t_2.do2?to=boom", "error").contains("boom in /t_2"));
        assertTrue(page("/nothing.do2", "error").contains("no action [/nothing]"));
    }

    @Test
    public void ajfServletOldRunsServiceMethods() throws Exception {
        page("/index.odo", "ajf home");
        assertTrue(page("/t_old.odo", "view3").contains("time: old"));
        // "$save" selects service_save, whose "saved" view is a redirect.
        redirect("/t_old$save.odo", "/pages/demo/view4.jsp");
        // There is no service_load, so the error page names the method it looked for.
        assertTrue(page("/t_old$load.odo", "error").contains("service_load"));
        // The error message gives the action path and, in brackets, the class and service method
        // that threw.
        assertTrue(page("/t_old.odo?to=boom", "error").contains("boom in /t_old [com.britetor.mvc.OldAction.service]"));
        assertTrue(page("/nothing.odo", "error").contains("no action [/nothing]"));
    }

    @Test
    public void filterAndPages() throws Exception {
        // The filter blocks /admin.do and renders the noaccess page with status 200.
        assertTrue(page("/admin.do", "noaccess").contains("no access to /admin.do"));
        assertTrue(page("/pages/demo/jsp_hello.jsp", "jsp hello").matches("(?s).*time: \\d{4}-.*"));
    }

    @Test
    public void actionsRunWithAGivenMethod() throws Exception {
        Fake f = Fake.of();
        // run with a method name sets the action's method, so execute stores "t-save".
        new NewAction().run(f.req(), f.res(), "save");
        assertEquals("t-save", f.attrs.get("time"));
        f = Fake.of();
        new Action2().run(f.req(), f.res(), "save");
        assertEquals("t-save", f.attrs.get("time"));
    }

    @Test
    public void pageActionsForwardOrRedirect() throws Exception {
        Fake f = Fake.of();
        new Action() {
            public String execute() {
                add("a", "1");
                return "/x.jsp";
            }
        }.run(f.req(), f.res());
        // The string returned by execute is the forward path, and add puts a request attribute.
        assertEquals("/x.jsp", f.forwarded);
        assertEquals("1", f.attrs.get("a"));
        f = Fake.of();
        new AjfJspAction() {
            public String execute() {
                return "!/y.jsp";
            }
        }.run(f.req(), f.res());
        // The "!" prefix reaches Fake's recorded forward path unchanged.
        assertEquals("!/y.jsp", f.forwarded);
        f = Fake.of();
        new AjfJspAction() {
            public String execute() throws Exception {
                throw new Exception("page boom");
            }
        }.run(f.req(), f.res());
        // A thrown exception forwards to the error page and stores the exception itself under
        // ajf_error_msg.
        assertEquals("/pages/commons/error.jsp", f.forwarded);
        assertEquals("page boom", ((Exception) f.attrs.get("ajf_error_msg")).getMessage());
    }

    @Test
    public void xmlReadFromTheClasspath() throws Exception {
        // read() loads ajf.xml from the classpath into properties such as "/hello.class" and
        // "view.home".
        AjfXmlRead.read();
        assertEquals("com.britetor.mvc.demo.HelloAction", AjfXmlRead.getConfigProp().getProperty("/hello.class"));
        assertEquals("/pages/commons/ajf_home.jsp", AjfXmlRead.getConfigProp().getProperty("view.home"));
    }
}
