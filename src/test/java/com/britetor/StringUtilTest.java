/*
 * Checks StringUtil's timestamp parsing, its re-decoding of GBK text carried as ISO-8859-1, and
 * its ${name} substitution into quoted SQL.
 */
package com.britetor;

import static org.junit.Assert.*;

import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.Properties;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void timestampForms() throws Exception {
        // Missing time parts default to zero, single-digit fields are accepted, and surrounding
        // spaces are trimmed.
        assertEquals(Timestamp.valueOf("2006-06-06 00:00:00"), StringUtil.getTimestamp("2006-6-6"));
        assertEquals(Timestamp.valueOf("2006-06-06 06:06:00"), StringUtil.getTimestamp("2006-6-6 6:6"));
        assertEquals(Timestamp.valueOf("2006-06-06 06:06:06.666"), StringUtil.getTimestamp(" 2006-6-6 6:6:6.666 "));
        assertNull(StringUtil.getTimestamp(null));
        // A slash-separated date must throw, with the input in the message. The two-argument form
        // instead returns the very default instance for month 13.
        try {
            StringUtil.getTimestamp("6/6/2006");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("6/6/2006"));
        }
        Timestamp def = new Timestamp(0);
        assertSame(def, StringUtil.getTimestamp("2006-13-40", def));
    }

    @Test
    public void iso2gbkDecodesGbkBytes() {
        String raw = new String("中文".getBytes(Charset.forName("GBK")), Charset.forName("ISO-8859-1"));
        assertEquals("中文", StringUtil.iso2gbk(raw));
        assertNull(StringUtil.iso2gbk(null));
    }

    @Test
    public void setParamQuotesValues() {
        Properties prop = new Properties();
        // A quote in the value is doubled, and a name with no value becomes empty inside its
        // quotes.
        prop.setProperty("name", "O'Hara");
        assertEquals("select * from t where name='O''Hara' and id=''",
            StringUtil.setParam("select * from t where name='${name}' and id='${id}'", prop));
    }
}
