/*
 * Exercises JspUtil's HTML builders, request and cookie helpers and menu script, the AirApp and
 * HelpApp login and power checks, and PowerCheckFilter, all fed through Fake requests. setUp
 * rebuilds t_pg with ids 1 and 2, the second named '<b>', so the builders that read it must show
 * the name escaped. The menu and power tests empty and refill t_menu and t_user_op, tables they
 * expect to exist already. The test that changes system properties restores them in finally
 * blocks.
 */
package com.britetor;

import static org.junit.Assert.*;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Page helpers, login and access checks, as pages and filters call them. */
public class PageTest {
    Connection cn = null;
    /**
     * The first column becomes each value and the second its label.
     */
    static final String SQL = "select id,name from t_pg order by id";

    @Before
    public void setUp() throws Exception {
        cn = DBUtil.getConn();
        DBUtil.update(cn, "drop table if exists t_pg", null);
        DBUtil.update(cn, "create table t_pg(id int, name varchar(20))", null);
        DBUtil.update(cn, "insert into t_pg values(1,'a'),(2,'<b>')", null);
    }

    @After
    public void tearDown() {
        DBUtil.close(cn);
    }

    @Test
    public void options() throws Exception {
        // Values and labels are parallel comma lists, and the entry whose value equals '2' gets
        // 'selected'.
        assertEquals("<option value=\"1\">a</option>\n<option value=\"2\" selected>b</option>\n", JspUtil.getOption("1,2", "a,b", "2"));
        try {
            // Two values with only one label must throw.
            JspUtil.getOption("1,2", "a", "2");
            fail();
        } catch (Exception e) {
            assertEquals("值与标题长度不一致", e.getMessage());
        }
        assertEquals("<option value=\"1\">a</option>\n<option value=\"2\" selected>&lt;b&gt;</option>\n", JspUtil.getOption(cn, SQL, "2"));
        // The request has no 's' parameter, and option 1 comes out selected.
        assertEquals("<option value=\"1\" selected>a</option>\n<option value=\"2\">&lt;b&gt;</option>\n",
            JspUtil.getOption(cn, SQL, "s", "1", Fake.of().req()));
    }

    @Test
    public void radioAndCheckBoxes() throws Exception {
        // Without an 'r' parameter, value 1 is checked. With r=2 in the request, the next line
        // expects value 2 checked instead.
        assertEquals("<input type=radio name=r value=\"1\" checked>a<br>\n<input type=radio name=r value=\"2\" >&lt;b&gt;<br>\n",
            JspUtil.getRadioBoxHtml(cn, SQL, "r", 1, "<br>", Fake.of().req()));
        assertTrue(JspUtil.getRadioBoxHtml(cn, SQL, "r", 1, "", Fake.of("r", "2").req()).contains("value=\"2\" checked>"));
        // The checked values come from the array, not the request, and the separator follows each
        // label.
        assertEquals("<input type=checkbox name=c value=\"1\" >a \n<input type=checkbox name=c value=\"2\" checked>&lt;b&gt; \n",
            JspUtil.getCheckBoxHtml(cn, SQL, "c", " ", new String[]{"2"}));
        // Rows alternate between tr0 and tr1, and the first column becomes an objectid checkbox.
        assertEquals("<tr class=tr0>\n<td><input type=checkbox name=objectid value=\"1\"></td><td>a</td>\n</tr>\n"
            + "<tr class=tr1>\n<td><input type=checkbox name=objectid value=\"2\"></td><td>&lt;b&gt;</td>\n</tr>\n",
            JspUtil.list2tr("id,name", DBUtil.query(cn, SQL, null), 1));
    }

    @Test
    public void requestValues() throws Exception {
        // '<1>' exercises HTML escaping and URL encoding, and 'x y' shows a space encoded as '+'.
        Fake f = Fake.of("a", "<1>", "b", "x y");
        // c is absent from the request but still gets a hidden field with an empty value.
        assertEquals("<input type=hidden name=\"a\" value=\"&lt;1&gt;\">\n<input type=hidden name=\"c\" value=\"\">\n",
            JspUtil.getHiddenHtml("a,c", f.req()));
        // The absent c is skipped, and every present pair ends with '&', the last one included.
        assertEquals("a=%3C1%3E&b=x+y&", JspUtil.getQueryString("a,c,b", f.req()));
        f.cookies = new Cookie[]{new Cookie("k", "v")};
        Map map = JspUtil.getCookieMap(f.req());
        assertEquals("{k=v}", map.toString());
        JspUtil.setCookie(f.res(), map, 60);
        assertEquals(60, ((Cookie) f.added.get(0)).getMaxAge());
        // A space is not a legal cookie-name character, so building the cookie fails. The helper
        // is expected to wrap that failure in its own message.
        map.put("bad name", "v");
        try {
            JspUtil.setCookie(f.res(), map, 60);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(",error when set cookie"));
        }
        f.attrs.put(JspUtil.getErrorMsgKey(), "sys");
        f.attrs.put("ajf_error_msg", "ajf");
        // The message under the system key comes first, then the 'ajf_error_msg' one, joined by
        // newlines and two <br>.
        assertEquals("sys\n\n<br><br>ajf", JspUtil.getErrorMsg(f.req()));
        f.attrs.put("d", Timestamp.valueOf("2006-06-06 06:06:06"));
        Map m = new HashMap();
        m.put("k", 3.14159);
        f.attrs.put("m", m);
        // JspWrapper formats request attributes: a Timestamp by date pattern, and a number looked
        // up by key inside a map attribute, where 3.14159 with '0.00' gives 3.14.
        assertEquals("2006-06-06", new JspWrapper(f.req()).format("d", "yyyy-MM-dd"));
        assertEquals("3.14", new JspWrapper(f.req()).format("m", "k", "0.00"));
    }

    @Test
    public void getParametersReencoded() throws Exception {
        // Simulates GBK bytes that a container has decoded as ISO-8859-1.
        String raw = new String("中文".getBytes(Charset.forName("GBK")), Charset.forName("ISO-8859-1"));
        // With 'get' at 1 and the flag refreshed, GET values are re-decoded. The finally block
        // sets 'get' back to 0 and refreshes the flag again.
        Config.get_sys_prop().setProperty("get", "1");
        JspUtil.updateEncodeFlag(null);
        try {
            // The GET value is trimmed and re-decoded, while a POST value is returned unchanged.
            assertEquals("中文", JspUtil.getParameter(Fake.of("p", " " + raw + " ").req(), "p"));
            Fake f = Fake.of("p", raw);
            f.method = "POST";
            assertEquals(raw, JspUtil.getParameter(f.req(), "p"));
        } finally {
            Config.get_sys_prop().setProperty("get", "0");
            JspUtil.updateEncodeFlag(null);
        }
    }

    @Test
    public void menuFromTable() throws Exception {
        DBUtil.update(cn, "delete from t_menu", null);
        // The root row has a null url and target and is written with three arguments. The others
        // add the url, an empty field and the target.
        DBUtil.update(cn, "insert into t_menu values(1,0,'root',null,null),(2,1,'A','/a.do','main'),(3,1,'B','http://x/b','_blank')", null);
        assertEquals("d = new dTree('d');\nd.add(1,0,'root');\nd.add(2,1,'A','/a.do','','main');\n"
            + "d.add(3,1,'B','http://x/b','','_blank');\ndocument.write(d);\n", JspUtil.createJsMenu(Fake.of().req()));
    }

    @Test
    public void powerAndLogin() throws Exception {
        DBUtil.update(cn, "delete from t_user_op", null);
        // User 5 has a t_user_op row and passes the check below, while user 6 has none and fails.
        DBUtil.update(cn, "insert into t_user_op values(5,1)", null);
        Fake f = Fake.of();
        f.path = "/admin.do";
        // The user name 'admin' passes even with no user_id in the session.
        f.sessionAttrs.put("user_name", "admin");
        assertEquals(1, AirApp.hasPower(f.req(), f.req().getSession()));
        f.sessionAttrs.put("user_name", "u");
        f.sessionAttrs.put("user_id", "5");
        assertEquals(1, AirApp.hasPower(f.req(), f.req().getSession()));
        assertEquals(1, AirApp.isLogin(f.req().getSession()));
        f.sessionAttrs.put("user_id", "6");
        assertEquals(0, AirApp.hasPower(f.req(), f.req().getSession()));
        assertEquals("no access to /admin.do", AirApp.getNoAccessMsg(f.req()));
        // The message ends in '/' because the context path is empty; SettingsTest shows '/app'
        // giving '/app/'.
        assertEquals("please log in first: /", AirApp.getNoLoginMsg(f.req()));
        f = Fake.of();
        // With no user_name in the session, checkLogin returns false and forwards to the no-login
        // page. With any user_name set, it passes without a forward.
        assertFalse(HelpApp.checkLogin(f.req(), f.res()));
        assertEquals("/pages/commons/nologin.jsp", f.forwarded);
        assertEquals(0, AirApp.isLogin(f.req().getSession()));
        f.forwarded = null;
        f.sessionAttrs.put("user_name", "u");
        assertTrue(HelpApp.checkLogin(f.req(), f.res()));
        assertNull(f.forwarded);
    }

    @Test
    public void filterGuardsListedUrls() throws Exception {
        PowerCheckFilter filter = new PowerCheckFilter();
        boolean[] passed = {false};
        // Cleared so the filter reads its data from the database again. The second clearing below
        // makes it use the unreachable URL.
        PowerCheckFilter.opUrl = null;
        Fake f = Fake.of();
        f.path = "/admin.do";
        // With no login, /admin.do is forwarded to /noaccess.jsp, and the path is placed in the
        // 'msg' attribute.
        filter.doFilter(f.req(), f.res(), (rq, rs) -> passed[0] = true);
        assertEquals("/noaccess.jsp", f.forwarded);
        assertEquals("/admin.do", f.attrs.get("msg"));
        // The same request path without '.do' reaches the chain.
        f.path = "/admin";
        filter.doFilter(f.req(), f.res(), (rq, rs) -> passed[0] = true);
        assertTrue(passed[0]);
        passed[0] = false;
        f.path = "/admin.do";
        f.sessionAttrs.put("user_name", "admin");
        filter.doFilter(f.req(), f.res(), (rq, rs) -> passed[0] = true);
        assertTrue(passed[0]);
        String url = Config.get_sys_prop().getProperty("url");
        // IFEXISTS=TRUE makes H2 refuse to create the missing in-memory database. The filter must
        // then forward to the error page with a 'not found' message instead of calling the chain.
        Config.get_sys_prop().setProperty("url", "jdbc:h2:mem:none;IFEXISTS=TRUE");
        PowerCheckFilter.opUrl = null;
        try {
            filter.doFilter(f.req(), f.res(), (rq, rs) -> fail());
        } finally {
            Config.get_sys_prop().setProperty("url", url);
        }
        assertEquals("/error/error.jsp", f.forwarded);
        assertTrue(((String) f.attrs.get("frameworkmsg")).contains("not found"));
    }
}
