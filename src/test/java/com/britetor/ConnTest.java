/*
 * JUnit tests for connections made through K and the DBConn pool. datasource writes settings
 * prefixed with a name into the Properties from Config.get_sys_prop(). message opens and closes
 * one connection for that name and returns the exception text, or null if it succeeds. The tests
 * cover waiting on a full pool, a failing check query, refused names and empty settings, and the
 * active and idle counts from DBCPUtil.
 */
package com.britetor;

import static org.junit.Assert.*;

import com.qualano.K;
import com.qualano.dbpool.DBConn;

import java.sql.Connection;
import java.util.Properties;

import org.junit.Test;

/** Connections from app.properties: plain, pooled, named datasources and commons-dbcp. */
public class ConnTest {

    /**
     * Copies the default driver and url, sets user sa and pool 1, then applies kv as key/value
     * pairs. For example, ("max_active", "1") sets "one.max_active" to 1.
     */
    static void datasource(String name, String... kv) throws Exception {
        Properties p = Config.get_sys_prop();
        p.setProperty(name + ".driver", p.getProperty("driver"));
        p.setProperty(name + ".url", p.getProperty("url"));
        p.setProperty(name + ".user", "sa");
        p.setProperty(name + ".pool", "1");
        for (int i = 0; i < kv.length; i += 2) p.setProperty(name + "." + kv[i], kv[i + 1]);
    }

    static String message(String db) {
        try {
            K.close(K.getConn(db));
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Test
    public void maxActiveWaitsThenFails() throws Exception {
        // Only one connection may be active, so the second request waits; wait_time 10 with
        // wait_num 2 means at least 20 ms pass before it fails, as timed below.
        datasource("one", "max_active", "1", "wait_time", "10", "wait_num", "2");
        Connection cn = K.getConn("one");
        long t = System.currentTimeMillis();
        assertEquals("can not get active connection", message("one"));
        assertTrue(System.currentTimeMillis() - t >= 20);
        K.close(cn);
        // Once the held connection is closed, a new request succeeds again.
        assertNull(message("one"));
        assertTrue(DBConn.info(), DBConn.info().contains("name=one\n"));
        assertTrue(DBConn.info().contains("max_active=1\n"));
    }

    @Test
    public void failingCheckSqlDiscardsTheConnection() throws Exception {
        datasource("checked", "check_sql", "select * from no_such_table", "max_active", "1", "wait_num", "1");
        assertEquals("error when check connection,sql=select * from no_such_table", message("checked"));
        // A second attempt fails with the same message, so a connection that fails the check is
        // not handed out later.
        assertEquals("error when check connection,sql=select * from no_such_table", message("checked"));
        assertTrue(DBConn.info().contains("name=checked\ndriver=org.h2.Driver\n"));
    }

    @Test
    public void failingCheckSqlLowersTheActiveCountOnce() throws Exception {
        // The table exists while the first connection is checked. Dropping it makes the next check
        // fail, and afterwards the active count must still read 1.
        JdbcUtil.executeUpdate("create table if not exists t_probe(id int)", null);
        datasource("probed", "check_sql", "select * from t_probe", "max_active", "2", "wait_num", "1");
        Connection cn = K.getConn("probed");
        JdbcUtil.executeUpdate("drop table t_probe", null);
        assertEquals("error when check connection,sql=select * from t_probe", message("probed"));
        String info = DBConn.info().substring(DBConn.info().indexOf("name=probed\n"));
        assertTrue(info, info.substring(0, info.indexOf("\n\n")).contains("\nactive=1\n"));
        K.close(cn);
    }

    @Test
    public void refusedNamesAndSettings() throws Exception {
        // The reserved name is refused even when settings exist for it.
        datasource("ajf_pool_default");
        assertEquals("datasource name can not be 'ajf_pool_default'", message("ajf_pool_default"));
        assertEquals("jdbc driver is empty", message("unknown"));
        try {
            // A url made of only a space counts as empty.
            K.getConn("org.h2.Driver", " ", "sa", "");
            fail();
        } catch (Exception e) {
            assertEquals("jdbc url is empty", e.getMessage());
        }
        datasource("nourl", "url", "");
        assertTrue(message("nourl").contains("driver,url,user is empty"));
    }

    @Test
    public void dbcpHandsOutConnections() throws Exception {
        Connection cn = DBCPUtil.getConn();
        assertEquals(1, DBUtil.query(cn, "select 1 from dual", null).size());
        assertTrue(DBCPUtil.getInfo().contains("NumActive=1\n"));
        DBUtil.close(cn);
        // After the connection is closed it is counted as idle instead of active.
        assertTrue(DBCPUtil.getInfo().contains("NumIdle=1\n"));
        DBCPUtil.close();
    }
}
