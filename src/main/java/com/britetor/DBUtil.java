/*
 * Static JDBC helpers. Connections and closing go through K. prepare binds positional parameters
 * for update and query, and queryOne, insert, updateRow and batchDelById build on those two. Each
 * helper closes the statements and result sets it opens but leaves the connection open; the caller
 * owns it and must close it, for example with close(rs, stmt, cn). A transaction runs startTrans
 * first, then commit or rollback, then setAutoCommit to turn auto-commit back on.
 */
package com.britetor;

import com.qualano.K;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * 数据库连接、查询、更新的静态方法. 连接由 K 按 app.properties 取得(pool=1 时使用连接池).
 */
public class DBUtil {
    private DBUtil() {
    }
    public static Connection getConn() throws Exception {
        return K.getConn();
    }
    /**
     * The request is not used; the connection comes from the same K call as getConn().
     */
    public static Connection getConn(ServletRequest req) throws Exception {
        return K.getConn();
    }
    public static Connection getConn(String driver, String url, String user, String pwd) throws Exception {
        return K.getConn(driver, url, user, pwd);
    }
    public static void close(Connection cn) {
        K.close(cn);
    }
    public static void close(Statement stmt) {
        K.close(stmt);
    }
    public static void close(ResultSet rs) {
        K.close(rs);
    }
    /**
     * Closes in reverse order of opening: the result set, then the statement, then the connection,
     * each through its own K call.
     */
    public static void close(ResultSet rs, Statement stmt, Connection cn) {
        K.close(rs);
        K.close(stmt);
        K.close(cn);
    }
    /**
     * Parameters bind by position with setObject, so params[0] fills the first ?. A null array
     * binds nothing, so the SQL must then have no placeholders.
     */
    private static PreparedStatement prepare(Connection cn, String sql, Object[] params) throws Exception {
        PreparedStatement ps = null;
        ps = cn.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }
    /**
     * 执行更新语句, 返回更新的记录数
     */
    public static int update(Connection cn, String sql, Object[] params) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = prepare(cn, sql, params);
            return ps.executeUpdate();
        } finally {
            // The statement is closed even when executeUpdate throws, and the connection stays
            // open for the caller.
            close(ps);
        }
    }
    public static List query(Connection cn, String sql, Object[] params) throws Exception {
        return query(cn, sql, params, 0, 0, 0);
    }
    /**
     * 查询结果为List,每行是一个Map,key为小写的字段名
     * @param max_rows 最多读取的记录数,0为不限
     * @param skip 跳过的记录数
     * @param page_size 最多返回的记录数,0为不限
     */
    public static List query(Connection cn, String sql, Object[] params, int max_rows, int skip, int page_size) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List list = new ArrayList();
        Map map = null;
        String[] cols = null;
        int i = 0;
        int row = 0;
        try {
            ps = prepare(cn, sql, params);
            if (max_rows > 0) ps.setMaxRows(max_rows);
            rs = ps.executeQuery();
            // Column keys are read once from the metadata and reused for every row. If two columns
            // share a label, they collapse into one map key and the later column's value wins.
            cols = getResultSetCols(rs);
            while (rs.next()) {
                row++;
                if (row <= skip) continue;
                // LinkedHashMap keeps the select order, and PagedUtil.list2tr depends on that
                // order when it reads each row's values by position.
                map = new LinkedHashMap();
                for (i = 0; i < cols.length; i++) {
                    map.put(cols[i], rs.getObject(i + 1));
                }
                list.add(map);
                if (page_size > 0 && list.size() >= page_size) break;
            }
            return list;
        } finally {
            close(rs);
            close(ps);
        }
    }
    /**
     * 返回第一条记录, 没有记录时返回null
     */
    public static Map queryOne(Connection cn, String sql, Object[] params) throws Exception {
        // With max_rows 1 and page_size 1, at most one row is read from the driver or kept.
        List list = query(cn, sql, params, 1, 0, 1);
        if (list.size() < 1) return null;
        return (Map) list.get(0);
    }
    /**
     * sql 查询出的单个值加1, 值为null时返回1, 如 "select max(id) from t"
     */
    public static int getNextIntValue(Connection cn, String sql) throws Exception {
        // The long result is cast to int, so only its low 32 bits are kept.
        return (int) getNextValue(cn, sql);
    }
    public static long getNextId(Connection cn, String table, String pk) throws Exception {
        // The query text is made from table and pk. For example, t_db and id give "select max(id)
        // from t_db".
        return getNextValue(cn, "select max(" + pk + ") from " + table);
    }
    private static long getNextValue(Connection cn, String sql) throws Exception {
        Statement stmt = null;
        ResultSet rs = null;
        String v = null;
        try {
            stmt = cn.createStatement();
            rs = stmt.executeQuery(sql);
            // Only the first column of the first row is read. Parsing it as text through
            // BigDecimal accepts both integer and decimal results; 4.7 truncates to 4 and gives 5.
            // No row, or a null or blank value, gives 1.
            if (rs.next()) v = rs.getString(1);
            if (StringUtil.isempty(v)) return 1;
            return new BigDecimal(v.trim()).longValue() + 1;
        } finally {
            close(rs);
            close(stmt);
        }
    }
    public static String[] getResultSetCols(ResultSet rs) throws Exception {
        ResultSetMetaData rsmd = rs.getMetaData();
        String[] arr = new String[rsmd.getColumnCount()];
        for (int i = 0; i < arr.length; i++) {
            // getColumnLabel uses the select alias, so "id as ID" is keyed "id".
            arr[i] = rsmd.getColumnLabel(i + 1).toLowerCase();
        }
        return arr;
    }
    /**
     * autoIncrement>0 时第一个字段取 getNextId
     */
    public static int insert(Connection cn, String table, String cols, int autoIncrement, Map data) throws Exception {
        // Names are trimmed for the data lookup, but the untrimmed cols string is what goes into
        // the insert statement.
        String[] arrCol = cols.split(",");
        Object[] params = new Object[arrCol.length];
        for (int i = 0; i < arrCol.length; i++) {
            arrCol[i] = arrCol[i].trim();
            params[i] = data.get(arrCol[i]);
        }
        // When autoIncrement > 0, the first listed column's value from data is replaced by max +
        // 1. On an empty table that is 1, then 2, whatever id data holds.
        if (autoIncrement > 0) params[0] = getNextId(cn, table, arrCol[0]);
        String sql = "insert into " + table + "(" + cols + ") values("
                + StringUtil.getSepStr("?", ",", arrCol.length) + ")";
        return update(cn, sql, params);
    }
    /**
     * cols 中前 pkNum 个字段为主键, 其余字段被更新
     */
    public static int updateRow(Connection cn, String table, String cols, int pkNum, Map data) throws Exception {
        String[] arrCol = cols.split(",");
        Object[] params = new Object[arrCol.length];
        String set = "";
        String where = "";
        // params holds the SET values first and the key values after them. Example: cols
        // "id,sub,name" with pkNum 2 gives num 1, "set name=?" with params[0] = name, and "where
        // id=? and sub=?" with params[1] = id and params[2] = sub.
        int num = arrCol.length - pkNum;
        for (int i = 0; i < arrCol.length; i++) {
            String col = arrCol[i].trim();
            if (i < pkNum) {
                where += (i > 0 ? " and " : "") + col + "=?";
                params[num + i] = data.get(col);
            } else {
                // Testing i > pkNum puts a comma before every SET column except the first one.
                set += (i > pkNum ? "," : "") + col + "=?";
                params[i - pkNum] = data.get(col);
            }
        }
        return update(cn, "update " + table + " set " + set + " where " + where, params);
    }
    /**
     * 对请求中每个 objectid 的值执行一次 sql
     */
    public static void batchDelById(Connection cn, String sql, HttpServletRequest req) throws Exception {
        // Each value runs as a separate update with the value as the only parameter. If no
        // objectid parameter is present, the method returns without running the SQL at all.
        String[] ids = req.getParameterValues("objectid");
        if (ids == null) return;
        for (int i = 0; i < ids.length; i++) {
            update(cn, sql, new Object[]{ids[i]});
        }
    }
    public static void startTrans(Connection cn) throws Exception {
        // Turning auto-commit off starts the transaction; later updates on this connection wait
        // for commit or rollback.
        cn.setAutoCommit(false);
    }
    public static void commit(Connection cn) throws Exception {
        cn.commit();
    }
    /**
     * Any exception from rollback is discarded, so a caller inside a catch block keeps its
     * original exception.
     */
    public static void rollback(Connection cn) {
        try {
            cn.rollback();
        } catch (Exception e) {
        }
    }
    /**
     * Turns auto-commit back on after a transaction and discards any failure.
     */
    public static void setAutoCommit(Connection cn) {
        try {
            cn.setAutoCommit(true);
        } catch (Exception e) {
        }
    }
}
