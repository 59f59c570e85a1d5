/*
 * Builds servlet requests, responses and sessions as dynamic proxies, all routed to the single
 * invoke method over this object's public fields. A test sets params, attrs, sessionAttrs,
 * cookies, method, path and ctx beforehand. Afterwards it reads what the code under test left
 * behind: cookies in added, and the forward or redirect target in forwarded. Each getSession call
 * returns a new proxy, but every one shares the sessionAttrs map, so session state persists across
 * calls. Methods not listed return null.
 */
package com.britetor;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** A request, its session and a response, as a servlet container would hand them to the helpers. */
public class Fake implements InvocationHandler {
    /**
     * Each name maps to a String[]. The linked map keeps insertion order, so getParameterNames
     * follows the order given to of().
     */
    public Map params = new LinkedHashMap();
    public Map attrs = new HashMap();
    public Map sessionAttrs = new HashMap();
    public Object[] cookies = null;
    public List added = new ArrayList();
    public String method = "GET";
    public String path = "/list.do";
    public String ctx = "";
    /**
     * Holds the last forward path, or '!' plus the target for a redirect. It is null until either
     * happens.
     */
    public String forwarded = null;

    /** name, value pairs; a name given twice gets both values */
    public static Fake of(String... kv) {
        Fake f = new Fake();
        // kv must have an even length, read as name/value pairs.
        for (int i = 0; i < kv.length; i += 2) {
            String[] old = (String[]) f.params.get(kv[i]);
            List v = new ArrayList();
            // A repeated name appends to its array: of("objectid","1","objectid","2") stores
            // {"1","2"}.
            if (old != null) Collections.addAll(v, old);
            v.add(kv[i + 1]);
            f.params.put(kv[i], v.toArray(new String[0]));
        }
        return f;
    }

    /** a new application folder with WEB-INF, as JspUtil.getAppPath gives it */
    public static File app() throws Exception {
        File dir = Files.createTempDirectory("ajf-app").toFile();
        new File(dir, "WEB-INF").mkdirs();
        // The path ends in a slash, so relative paths such as WEB-INF/... can be appended
        // directly.
        JspUtil.appPath = dir.getPath() + "/";
        return dir;
    }

    public HttpServletRequest req() {
        return (HttpServletRequest) proxy(HttpServletRequest.class);
    }

    public HttpServletResponse res() {
        return (HttpServletResponse) proxy(HttpServletResponse.class);
    }

    private Object proxy(Class c) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{c}, this);
    }

    public Object invoke(Object p, Method m, Object[] a) {
        // Request and session both declare getAttribute and setAttribute. The declaring interface
        // decides which map they use.
        boolean inSession = m.getDeclaringClass() == HttpSession.class;
        Map map = inSession ? sessionAttrs : attrs;
        switch (m.getName()) {
            // Gives the first value only, so a repeated name returns its earliest value.
            case "getParameter": String[] v = (String[]) params.get(a[0]); return v == null ? null : v[0];
            case "getParameterValues": return params.get(a[0]);
            case "getParameterNames": return Collections.enumeration(params.keySet());
            case "getAttribute": return map.get(a[0]);
            case "setAttribute": map.put(a[0], a[1]); return null;
            case "getMethod": return method;
            case "getServletPath": return path;
            case "getContextPath": return ctx;
            // A new proxy each time; the state lives in sessionAttrs, not in the proxy.
            case "getSession": return proxy(HttpSession.class);
            case "getCookies": return cookies;
            case "addCookie": added.add(a[0]); return null;
            case "getRequestDispatcher": forwarded = (String) a[0]; return proxy(RequestDispatcher.class);
            case "sendRedirect": forwarded = "!" + a[0]; return null;
            // Object methods also pass through invoke. Identity-based answers keep the proxies
            // comparable and usable as map keys.
            case "hashCode": return System.identityHashCode(p);
            case "equals": return p == a[0];
            default: return null;
        }
    }
}
