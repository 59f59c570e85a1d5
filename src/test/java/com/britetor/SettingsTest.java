/*
 * Checks values that app.properties is expected to hold, namely the H2 driver, row limits and
 * message templates, through Config and ResUtil. It also covers PropUtil's dump, name and WEB-INF
 * loading helpers. propertiesFromWebInf writes its file into a new application folder made by
 * Fake.app.
 */
package com.britetor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/** app.properties through Config and ResUtil, and PropUtil's helpers. */
public class SettingsTest {

    @Test
    public void appProperties() throws Exception {
        assertEquals("org.h2.Driver", Config.get_sys_prop().getProperty("driver"));
        assertEquals(1000, Config.get_db_max_row());
        assertEquals(0, Config.get_db_query_max_rows());
        assertEquals("no access to {0}", ResUtil.getMsg("noaccess"));
        // The {0} placeholder is filled from the array: '/app' gives '/app/'.
        assertEquals("please log in first: /app/", ResUtil.getMsg(null, "nologin", new String[]{"/app"}));
        // An unknown key gives an empty string, not null.
        assertEquals("", ResUtil.getMsg("none"));
    }

    @Test
    public void dumpAndNames() throws Exception {
        Properties p = new Properties();
        p.setProperty("b", "2");
        p.setProperty("a", "1");
        // The dump sorts by key and ends each line with CRLF, so a prints before b even though b
        // was set first.
        assertEquals("a = 1\r\nb = 2\r\n", PropUtil.dump(p));
        p.remove("b");
        assertEquals("a", PropUtil.getPropName(p));
        // getPropName fails on an empty key and on a key containing a comma.
        p.setProperty("", "x");
        try {
            PropUtil.getPropName(p);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("prop name length is 0"));
        }
        p.remove("");
        p.setProperty("c,d", "x");
        try {
            PropUtil.getPropName(p);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("prop name has char[,]"));
        }
    }

    @Test
    public void propertiesFromWebInf() throws Exception {
        File app = Fake.app();
        // The value is written as raw single-byte text. Both getProp and iso2gbk are expected to
        // turn it into the asserted Chinese text.
        Files.write(new File(app, "WEB-INF/db.properties").toPath(), "name=\u00d6\u00d0\u00ce\u00c4\n".getBytes("ISO-8859-1"));
        Properties p = PropUtil.getProp(Fake.of().req(), "db.properties");
        assertEquals("中文", PropUtil.getProp(p, "name"));
        assertEquals("中文", PropUtil.iso2gbk(p).getProperty("name"));
    }
}
