/*
 * JUnit tests for DBUtil, JdbcTM and PagedUtil, run against table t_db(id, sub, name). setUp
 * recreates the table before each test on a connection from DBUtil.getConn(), and tearDown closes
 * that connection. rows(n) inserts ids 1 to n with sub = id * 10 and name "n" + id, so expected
 * values follow from the id. Fake builds the servlet requests whose parameters drive the batch
 * delete and paging tests.
 */
package com.britetor;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DBUtilTest {
    Connection cn = null;

    @Before
    public void setUp() throws Exception {
        cn = DBUtil.getConn();
        DBUtil.update(cn, "drop table if exists t_db", null);
        DBUtil.update(cn, "create table t_db(id int, sub int, name varchar(20))", null);
    }

    @After
    public void tearDown() {
        DBUtil.close(cn);
    }

    void rows(int num) throws Exception {
        for (int i = 1; i <= num; i++) {
            DBUtil.update(cn, "insert into t_db values(?,?,?)", new Object[]{i, i * 10, "n" + i});
        }
    }

    @Test
    public void queryKeysAndWindow() throws Exception {
        rows(5);
        // The alias ID comes back keyed "id", and id > 1 leaves 4 of the 5 rows.
        List list = DBUtil.query(cn, "select id as ID, name from t_db where id>? order by id", new Object[]{1});
        assertEquals(4, list.size());
        assertEquals("n2", ((Map) list.get(0)).get("name"));
        assertEquals(2, ((Map) list.get(0)).get("id"));
        // Limits (4, 1, 2) return ids 2 and 3. With (4, 3, 0) the driver stops at id 4 and three
        // rows are skipped, so only id 4 is left.
        list = DBUtil.query(cn, "select id from t_db order by id", null, 4, 1, 2);
        assertEquals("[{id=2}, {id=3}]", list.toString());
        list = DBUtil.query(cn, "select id from t_db order by id", null, 4, 3, 0);
        assertEquals("[{id=4}]", list.toString());
        assertNull(DBUtil.queryOne(cn, "select * from t_db where id=?", new Object[]{9}));
    }

    @Test
    public void insertUpdateAndNextValue() throws Exception {
        // On an empty table max(id) is null, which gives 1.
        assertEquals(1, DBUtil.getNextIntValue(cn, "select max(id) from t_db"));
        Map data = new HashMap();
        data.put("id", 99);
        data.put("sub", 7);
        data.put("name", "a");
        // autoIncrement 1 replaces the id 99 from data both times, so the two rows get ids 1 and 2
        // and the next id is 3.
        DBUtil.insert(cn, "t_db", "id,sub,name", 1, data);
        DBUtil.insert(cn, "t_db", "id,sub,name", 1, data);
        assertEquals(3L, DBUtil.getNextId(cn, "t_db", "id"));
        data.put("id", 2);
        data.put("sub", 7);
        data.put("name", "b");
        // With pkNum 2 the update matches id 2 and sub 7 and sets name to b. Row 1 also has sub 7,
        // but its id does not match, so it keeps name a.
        assertEquals(1, DBUtil.updateRow(cn, "t_db", "id,sub,name", 2, data));
        assertEquals("b", DBUtil.queryOne(cn, "select name from t_db where id=2", null).get("name"));
        assertEquals("a", DBUtil.queryOne(cn, "select name from t_db where id=1", null).get("name"));
    }

    @Test
    public void batchDelById() throws Exception {
        rows(3);
        // The first call deletes ids 1 and 3. The second request has no objectid, so the delete
        // with no where clause never runs.
        DBUtil.batchDelById(cn, "delete from t_db where id=?", Fake.of("objectid", "1", "objectid", "3").req());
        DBUtil.batchDelById(cn, "delete from t_db", Fake.of().req());
        assertEquals("[{id=2}]", DBUtil.query(cn, "select id from t_db", null).toString());
    }

    @Test
    public void jdbcTMCommitsOrRollsBack() throws Exception {
        // The first run commits one row. The second inserts ids 1 and 2 and then throws, so both
        // are rolled back and auto-commit is turned back on, leaving one row.
        new JdbcTM(cn, null) {
            public Map execute() throws Exception {
                rows(1);
                return null;
            }
        }.run();
        try {
            new JdbcTM(cn, null) {
                public Map execute() throws Exception {
                    rows(2);
                    throw new Exception("stop");
                }
            }.run();
            fail();
        } catch (Exception e) {
            assertEquals("stop", e.getMessage());
        }
        assertTrue(cn.getAutoCommit());
        assertEquals(1, DBUtil.query(cn, "select * from t_db", null).size());
    }

    @Test
    public void pagedRows() throws Exception {
        rows(5);
        Fake f = Fake.of("page", "9", "page_size", "2", "q", "a b");
        // Five rows at size 2 make 3 pages, so page 9 clamps to 3 and only row 5 is shown. Its key
        // columns id and sub joined with "-" give "5-50". The bar keeps page_size and q, with the
        // space encoded as "+" and "&" escaped.
        Map map = PagedUtil.queryString(cn, "select id,sub,name from t_db order by id", 2, "-", 1, f.req());
        assertEquals(3, map.get("page"));
        assertEquals(3, map.get("page_num"));
        assertEquals(5, map.get("row_num"));
        assertEquals("<tr class=tr0>\n<td><input type=checkbox name=objectid value=\"5-50\"></td><td>n5</td>\n</tr>\n", map.get("data"));
        String bar = (String) map.get("page_bar");
        assertTrue(bar, bar.contains("href=\"/list.do?page_size=2&amp;q=a+b&amp;page=1\""));
        assertTrue(bar, bar.contains("page=2\"") && bar.contains("3/3"));
        // Page 0 clamps to 1. With one key column, id is hidden and the first cell is n1.
        String[] arr = PagedUtil.query(cn, "select id,name from t_db order by id", Fake.of("page", "0").req(), 0);
        assertTrue(arr[0].startsWith("<tr class=tr0>\n<td>n1</td>"));
    }

    @Test
    public void pooledConnectionIsReused() throws Exception {
        // Pooling is switched on for this test and reset in finally, so later tests get
        // connections with pool set to 0 again. Closing c1 returns it to the pool, and the next
        // getConn hands back the same object.
        Config.get_sys_prop().setProperty("pool", "1");
        try {
            Connection c1 = DBUtil.getConn();
            c1.close();
            Connection c2 = DBUtil.getConn();
            assertSame(c1, c2);
            assertEquals(1, DBUtil.query(c2, "select 1 from dual", null).size());
            DBUtil.close(c2);
        } finally {
            Config.get_sys_prop().setProperty("pool", "0");
        }
    }
}
