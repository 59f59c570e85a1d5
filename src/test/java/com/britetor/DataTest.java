/*
 * Exercises query, paging, SQL-map, form-content and row-copy helpers against a connection to the
 * configured database. Each test starts from a rebuilt t_sm table with ids 1 to 25, names n1 to
 * n25 and memo alternating odd/even, and the counts and page offsets in the assertions follow from
 * that data. Fake supplies request parameters, and the SQL-map tests write a WEB-INF/sqlmap.txt
 * into a new application folder before calling SqlMap. One test sets Config's db_query_max_rows
 * through reflection and puts 0 back in a finally block.
 */
package com.britetor;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** JdbcUtil, paging, SqlMap, FormUtil and DBCopy on the database of app.properties. */
public class DataTest {
    /**
     * Opened in setUp and closed in tearDown; used by the tests that pass an explicit connection
     * to the helpers.
     */
    Connection cn = null;

    @Before
    public void setUp() throws Exception {
        cn = DBUtil.getConn();
        // Dropping first lets each test recreate the table, so inserts, updates and deletes from
        // an earlier test never carry over.
        DBUtil.update(cn, "drop table if exists t_sm", null);
        DBUtil.update(cn, "create table t_sm(id int, name varchar(20), memo varchar(20))", null);
        // 25 rows: the 13 odd ids get memo 'odd' and the 12 even ids get 'even'. The delete count
        // of 13 and the pager text below rely on this split.
        for (int i = 1; i <= 25; i++) {
            DBUtil.update(cn, "insert into t_sm values(?,?,?)", new Object[]{i, "n" + i, i % 2 == 0 ? "even" : "odd"});
        }
    }

    @After
    public void tearDown() {
        DBUtil.close(cn);
    }

    /**
     * Replaces the SQL map in a brand-new application folder. Fake.app also points JspUtil.appPath
     * at that folder, so each call starts from a directory that holds only this file.
     */
    static void sqlmap(String text) throws Exception {
        Files.write(new File(Fake.app(), "WEB-INF/sqlmap.txt").toPath(), text.getBytes("ISO-8859-1"));
    }

    @Test
    public void jdbcUtilOwnConnection() throws Exception {
        // This overload opens its own connection. Rows come back as maps keyed by column name.
        List list = JdbcUtil.executeQuery("select name from t_sm where id=?", new Object[]{3});
        assertEquals("[{name=n3}]", list.toString());
        assertEquals(1, JdbcUtil.executeQuery(cn, "select name from t_sm where id=?", new Object[]{4}).size());
        // The highest id is 25, so the next id is expected to be 26, returned as a long.
        assertEquals(26L, JdbcUtil.getNextId("t_sm", "id"));
        Map data = new HashMap();
        data.put("name", "new");
        data.put("memo", "m");
        // data has no id, yet the update on id 26 below finds this row, so the inserted row is
        // expected to get id 26 from the helper.
        assertEquals(1, JdbcUtil.insert("t_sm", "id,name,memo", 1, data));
        data.put("id", 26);
        data.put("name", "changed");
        // The field list 'id,name' and id 26 in the map target row 26 and write 'changed' to it.
        assertEquals(1, JdbcUtil.update("t_sm", "id,name", 1, data));
        assertEquals("changed", JdbcUtil.queryOne("select name from t_sm where id=26", null).get("name"));
        // Ids 1, 3, ..., 25 carry 'odd', 13 rows in all. The new row 26 has memo 'm', so it is not
        // counted.
        assertEquals(13, JdbcUtil.executeUpdate("delete from t_sm where memo=?", new Object[]{"odd"}));
    }

    @Test
    public void pagesThroughJdbcUtilAndSqlMap() throws Exception {
        // Page 2 at 10 rows per page covers ids 11 to 20.
        Fake f = Fake.of("page", "2", "page_size", "10");
        Map map = JdbcUtil.queryList("select id from t_sm order by id", f.req());
        List list = (List) map.get("list");
        assertEquals(10, list.size());
        assertEquals(11, ((Map) list.get(0)).get("id"));
        // With 1,1 the expected row wraps the name in a javascript link built from id 11. With 1,0
        // below, the name is plain text.
        map = JdbcUtil.queryStringWithUrl("select id,name from t_sm order by id", 1, 1, f.req());
        assertTrue((String) map.get("data"), ((String) map.get("data")).startsWith(
            "<tr class=tr0>\n<td><a href=\"javascript:f_view_object('11')\">n11</a></td>\n</tr>\n"));
        map = JdbcUtil.queryString("select id,name from t_sm order by id", 1, 0, f.req());
        assertTrue(((String) map.get("data")).startsWith("<tr class=tr0>\n<td>n11</td>"));
        // No memo value is given, and name is set to '1'. The names containing 1 are n1, n10 to
        // n19 and n21, 12 rows, so the memo condition must drop out. At page size 3 that gives the
        // '1/4' page count and the count of 12 in the pager text.
        sqlmap("list=select id,name from t_sm where memo=${memo} and name like '%${name}%' order by id\n");
        Properties prop = new Properties();
        prop.setProperty("name", "1");
        // arr[0] holds the table rows and arr[1] the pager text. The first row is id 1, shown with
        // a checkbox.
        String[] arr = SqlMap.query("list", prop, Fake.of("page_size", "3").req(), 1);
        assertTrue(arr[0], arr[0].startsWith("<tr class=tr0>\n<td><input type=checkbox name=objectid value=\"1\"></td><td>n1</td>"));
        assertTrue(arr[1], arr[1].contains("1/4 共12条"));
    }

    @Test
    public void pagesUnderAContextAndTheRowCap() throws Exception {
        // SettingsTest expects this value to be 0, so the cap of 20 is set through reflection and
        // 0 is restored in finally.
        Field max = Config.class.getDeclaredField("db_query_max_rows");
        max.setAccessible(true);
        max.set(null, 20);
        try {
            // With the cap at 20 the asserted row_num is 20 rather than 25, and the list still
            // holds 10 rows even though page 3 was asked for.
            Fake f = Fake.of("page", "3", "page_size", "10");
            // The context path /ajf must lead the pager links, ahead of the servlet path /list.do.
            f.ctx = "/ajf";
            Map map = JdbcUtil.queryList("select id from t_sm order by id", f.req());
            assertEquals(20, map.get("row_num"));
            assertEquals(10, ((List) map.get("list")).size());
            assertTrue((String) map.get("page_bar"), ((String) map.get("page_bar")).startsWith("<a href=\"/ajf/list.do?page_size=10"));
        } finally {
            max.set(null, 0);
        }
    }

    @Test
    public void sqlByKeyAndItsErrors() throws Exception {
        // Three keys: 'upd' with ${} placeholders, 'short' too short to count as SQL, and 'del'
        // with a JDBC ? marker for batchDelById.
        sqlmap("upd=update t_sm set name=${name} where id=${id}\nshort=sel\ndel=delete from t_sm where id=?\n");
        // getSqlByKey returns the stored text with its placeholders untouched.
        assertEquals("update t_sm set name=${name} where id=${id}", SqlMap.getSqlByKey("upd", Fake.of().req()));
        try {
            SqlMap.getSqlByKey("none", Fake.of().req());
            fail();
        } catch (Exception e) {
            assertEquals("sql names none is empty", e.getMessage());
        }
        try {
            SqlMap.getSqlByKey("short", Fake.of().req());
            fail();
        } catch (Exception e) {
            assertEquals("sql names short is not valid sql", e.getMessage());
        }
        // The bean's getters give id 1 and name 'from bean', so row 1 is renamed. The Properties
        // call next renames row 2 on the test's own connection.
        SqlMap.executeUpdate("upd", new Bean(), Fake.of().req());
        Properties prop = new Properties();
        prop.setProperty("id", "2");
        prop.setProperty("name", "from prop");
        SqlMap.executeUpdate(cn, "upd", prop, Fake.of().req());
        assertEquals("[{name=from bean}, {name=from prop}]",
            DBUtil.query(cn, "select name from t_sm where id<3 order by id", null).toString());
        // Two objectid values delete ids 1 and 2, leaving 23 of the 25 rows.
        SqlMap.batchDelById("del", Fake.of("objectid", "1", "objectid", "2").req());
        assertEquals(23, DBUtil.query(cn, "select id from t_sm", null).size());
    }

    /**
     * Supplies placeholder values through getters. Its two getters match the ${id} and ${name}
     * placeholders of 'upd'.
     */
    public static class Bean {
        public String getId() {
            return "1";
        }

        public String getName() {
            return "from bean";
        }
    }

    @Test
    public void querySqlDropsEmptyConditions() throws Exception {
        // id is empty and memo is never set, so those two conditions are expected to vanish while
        // the name and kind conditions stay.
        String sql = "select id from t_sm where (id=${id} and name like '%${name}%' and memo not like '${memo}%')"
            + " and memo like '${kind}'";
        Properties prop = new Properties();
        prop.setProperty("id", "");
        prop.setProperty("name", "2");
        // The quote in ev'en must come out doubled inside the SQL literal.
        prop.setProperty("kind", "ev'en");
        String q = SqlMap.getQuerySql(sql, prop);
        assertFalse(q, q.contains("${") || q.contains("id=") || q.contains("not like"));
        assertTrue(q, q.contains("memo like 'ev''en'"));
        // ${id} is empty in name = '${id}', yet rows 24 and 25 come back, so that condition must
        // be dropped rather than match an empty name.
        prop.setProperty("min", "24");
        assertEquals("[{id=24}, {id=25}]", JdbcUtil.executeQuery(
            SqlMap.getQuerySql("select id from t_sm where id >= ${min} and name = '${id}' order by id", prop), null).toString());
        // Names containing 2 are n2, n12 and n20 to n25. The even ones among them are 2, 12, 20,
        // 22 and 24.
        prop.setProperty("kind", "even");
        assertEquals("[{id=2}, {id=12}, {id=20}, {id=22}, {id=24}]",
            JdbcUtil.executeQuery(SqlMap.getQuerySql(sql, prop) + " order by id", null).toString());
    }

    @Test
    public void formStoredAsContent() throws Exception {
        DBUtil.update(cn, "drop table if exists t_form", null);
        // form_content stores the field list, a semicolon, then the values. title is a separate
        // column, filled only when it is named in the fourth argument.
        DBUtil.update(cn, "create table t_form(form_id int, form_content varchar(200), title varchar(20))", null);
        Properties prop = new Properties();
        prop.setProperty("title", "t;1");
        prop.setProperty("body", "b");
        // The field 'none' has no value and is stored as a space. The semicolon inside 't;1' is
        // removed from the content but kept in the title column, as the expected rows show.
        FormUtil.insert(cn, "t_form", "title,body,none", "", prop);
        FormUtil.insert(cn, "t_form", "title,body", "title", prop);
        assertEquals("[{form_id=1, form_content=title,body,none;t1;b; , title=null}, {form_id=2, form_content=title,body;t1;b, title=t;1}]",
            DBUtil.query(cn, "select * from t_form order by form_id", null).toString());
        // The content is split at ';' and each value is paired in order with the comma-separated
        // names.
        Properties back = FormUtil.getPropFromContent("title,body;t1;b");
        assertEquals("t1", back.getProperty("title"));
        assertEquals("b", back.getProperty("body"));
        // Two names with only one value must throw the mismatch message.
        try {
            FormUtil.getPropFromContent("title,body;t1");
            fail();
        } catch (Exception e) {
            assertEquals("数据格式不正确,字段与值数量不匹配", e.getMessage());
        }
        prop.setProperty("title", "new");
        // Row 2 is rewritten with only body in the content and title as a column. Row 1 gets only
        // title in the content, and its title column stays null.
        FormUtil.updateRow(cn, "t_form", "body", "title", prop, "2");
        FormUtil.updateRow(cn, "t_form", "title", prop, "1");
        assertEquals("[{form_content=title;new, title=null}, {form_content=body;b, title=new}]",
            DBUtil.query(cn, "select form_content,title from t_form order by form_id", null).toString());
    }

    @Test
    public void copyRowsIntoATable() throws Exception {
        DBUtil.update(cn, "drop table if exists t_sink", null);
        // name is only 2 characters wide, and ts is a timestamp filled from memo text such as
        // '2006-6-6 6:6:6'.
        DBUtil.update(cn, "create table t_sink(id int, name varchar(2), ts timestamp)", null);
        DBUtil.update(cn, "update t_sm set memo='2006-6-6 6:6:6' where id<3", null);
        String sql = "select id,name,memo from t_sm where id<3";
        // Each of the three overloads copies ids 1 and 2, giving 4 rows in t_sink. The trailing 1
        // or 0 does not change the count here.
        assertEquals(2, DBCopy.copy(cn, cn, sql, "t_sink", "id,name,ts"));
        assertEquals(2, DBCopy.copy(cn, cn, sql, "t_sink", "id,name,ts", 1));
        assertEquals(2, DBCopy.copy(cn, cn, sql, "t_sink", "id,name,ts", 0));
        List list = DBUtil.query(cn, "select ts from t_sink", null);
        assertEquals(4, list.size());
        assertEquals(Timestamp.valueOf("2006-06-06 06:06:06"), ((Map) list.get(0)).get("ts"));
        try {
            // One selected column against three target columns must fail before any row is copied,
            // with a message ending in a count of 0.
            DBCopy.copy(cn, cn, "select id from t_sm", "t_sink", "id,name,ts", 1);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("已复制记录数 0"));
        }
        try {
            // Rows 1 to 9 are expected to copy before row 10 fails, since its name n10 is longer
            // than varchar(2). Those 9 rows stay, so t_sink ends with 4 + 9 = 13 rows.
            DBCopy.copy(cn, cn, "select id,name,memo from t_sm where id<11", "t_sink", "id,name,ts");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("已复制记录数 9"));
        }
        assertEquals(13, DBUtil.query(cn, "select ts from t_sink", null).size());
    }
}
