/*
 * Checks FileUtil's file writing and reading, text-table export and import, query-to-string
 * conversion and old-file cleanup. setUp makes a new application folder for scratch files. It also
 * rebuilds t_file with two rows, the second with a null name, so the tests can see how nulls are
 * written and read back. The write failures use /dev/full, and the cleanup case uses a back-dated
 * modification time.
 */
package com.britetor;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FileUtilTest {
    Connection cn = null;
    File dir = null;

    @Before
    public void setUp() throws Exception {
        dir = Fake.app();
        cn = DBUtil.getConn();
        DBUtil.update(cn, "drop table if exists t_file", null);
        DBUtil.update(cn, "create table t_file(id int, name varchar(20))", null);
        DBUtil.update(cn, "insert into t_file values(1,'a'),(2,null)", null);
    }

    @After
    public void tearDown() {
        DBUtil.close(cn);
    }

    @Test
    public void writeAppendRead() throws Exception {
        String f = new File(dir, "a.txt").getPath();
        // The int flag 0 replaces the content, since the later write2File with 0 leaves only "c",
        // and 1 appends.
        FileUtil.write(f, "中文\r\n", 0);
        FileUtil.write(f, "b", 1);
        // CRLF and non-ASCII text must survive the round trip unchanged.
        assertEquals("中文\r\nb", FileUtil.read(f));
        FileUtil.write2File("c", f, 0);
        assertEquals("c", FileUtil.readFromFile(f));
        // the flush at close fails on a full device
        try {
            FileUtil.write2File("c", "/dev/full", 0);
            fail();
        } catch (IOException e) {
        }
        try {
            FileUtil.write2File("c", "/dev/full");
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    public void textDbFilesReadBack() throws Exception {
        String f = new File(dir, "q.txt").getPath();
        // The separator argument is written literally, backslash included. The null name becomes a
        // single space, and the file ends with a trailing space, as the expected text shows.
        FileUtil.createTextDBFile(cn, "select id,name from t_file order by id", "id,name", "\\|", f);
        assertEquals("id,name\r\n1\\|a\r\n2\\| \r\n ", FileUtil.read(f));
        // db2txt writes a plain |, and reading is given the escaped form \\|, which matches it.
        FileUtil.db2txt(cn, "select id,name from t_file order by id", "id,name", "|", f);
        // The null name reads back as a single space.
        assertEquals("[{name=a, id=1}, {name= , id=2}]", FileUtil.readTextDBFile(f, "\\|").toString());
        List list = new ArrayList();
        Map row = new HashMap();
        row.put("id", "3");
        // The leading space, the comma and the CR/LF are expected to be removed from values: '
        // x,y\r\n' comes back as 'xy'.
        row.put("name", " x,y\r\n");
        list.add(row);
        FileUtil.createTextDBFile("id,name", ",", list, f);
        assertEquals("[{name=xy, id=3}]", FileUtil.readTextDBFile(f, ",").toString());
        // A missing map key is written as an empty value and read back as ''.
        row.remove("name");
        FileUtil.createTextDBFile("id,name", ";", list, f);
        assertEquals("[{name=, id=3}]", FileUtil.readTextDBFile(f, ";").toString());
    }

    @Test
    public void queryToString() throws Exception {
        // With a connection, the header is the column names, and a null prints as the word null.
        assertEquals("id,name\n1,a\n2,null", FileUtil.query2string(cn, "select id,name from t_file order by id", ",", "\n"));
        // Without a connection, the given labels replace the column names in the header.
        assertEquals("no;label|1;a|2;null", FileUtil.query2string("select id,name from t_file order by id", "no,label", ";", "|"));
        try {
            // One label for a two-column result must throw.
            FileUtil.query2string(cn, "select id,name from t_file", "no", ",", "\n");
            fail();
        } catch (Exception e) {
            assertEquals("result set col num != cols num", e.getMessage());
        }
        Statement stmt = cn.createStatement();
        ResultSet rs = stmt.executeQuery("select name from t_file where id=1");
        try {
            // The null separator is refused before the result set advances, so the same rs still
            // yields its row on the next call.
            FileUtil.rs2string(rs, null, "\n");
            fail();
        } catch (Exception e) {
            assertEquals("colSep is null", e.getMessage());
        }
        assertEquals("name\na", FileUtil.rs2string(rs, ",", "\n"));
        DBUtil.close(rs, stmt, null);
    }

    @Test
    public void deleteOldFiles() throws Exception {
        try {
            // A missing directory must raise an error whose message says 'not exists'.
            FileUtil.delOldFiles(new File(dir, "none").getPath(), 1000);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("not exists"));
        }
        File old = new File(dir, "old.txt");
        File young = new File(dir, "young.txt");
        FileUtil.write2File("o", old.getPath());
        FileUtil.write2File("y", young.getPath());
        // Back-dated by 60 s against a 30 s limit, so only old.txt is old enough to be deleted.
        old.setLastModified(System.currentTimeMillis() - 60000);
        FileUtil.delOldFiles(dir.getPath(), 30000);
        assertFalse(old.exists());
        assertTrue(young.exists());
    }
}
