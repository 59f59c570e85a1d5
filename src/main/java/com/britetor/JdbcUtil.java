/*
 * Static front over DBUtil and PagedUtil for SQL updates, queries, next-id lookups, row inserts
 * and updates, and request-driven paged listings. Most operations come in pairs: the form that
 * takes a Connection only delegates and leaves that connection open, while the form without one
 * opens a connection with DBUtil.getConn, makes the same call and closes it in finally. Because of
 * that finally, a failing call still releases its connection, and the exception reaches the caller
 * unchanged.
 */
package com.britetor;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class JdbcUtil {
    public JdbcUtil() {
    }
    /**
     * Uses the caller's connection as given and does not close it, so several calls can share one
     * connection; the caller owns its lifetime.
     */
    public static int executeUpdate(Connection cn, String sql, Object[] params) throws Exception {

        return DBUtil.update(cn, sql, params);
    }
    /**
     * Opens a fresh connection on every call, so two calls through this form never share a
     * connection or its transaction state.
     */
    public static int executeUpdate(String sql, Object[] params) throws Exception {
        Connection cn = null;
        try {
            cn = DBUtil.getConn();
            return executeUpdate(cn, sql, params);
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on success and on failure alike, and is reached with cn still null if getConn
            // itself threw.
            DBUtil.close(cn);
        }
    }

    /**
     * Hands the next-key computation for column pk of tableName to DBUtil on the given connection.
     */
    public static long getNextId(Connection cn, String tableName, String pk) throws Exception {
        return DBUtil.getNextId(cn, tableName, pk);
    }
    public static long getNextId(String tableName, String pk) throws Exception {
        Connection cn = null;
        try {
            cn = DBUtil.getConn();
            return DBUtil.getNextId(cn, tableName, pk);
        } catch (Exception e) {
            throw e;
        } finally {
            DBUtil.close(cn);
        }
    }
    /**
     * Rows come back from DBUtil.query as a raw List, and DBUtil.query decides the element type.
     */
    public static List executeQuery(Connection cn, String sql, Object[] params) throws Exception {
        return DBUtil.query(cn, sql, params);
    }
    public static List executeQuery(String sql, Object[] params) throws Exception {
        Connection cn = null;
        try {
            cn = DBUtil.getConn();
            return DBUtil.query(cn, sql, params);
        } catch (Exception e) {
            throw e;
        } finally {
            DBUtil.close(cn);
        }
    }
    /**
     * Paged variant: max_rows, skip and page_size pass through to DBUtil.query unchanged, so their
     * meaning and any checks on them are decided there.
     */
    public static List executeQuery(Connection cn, String sql, Object[] params, int max_rows, int skip, int page_size) throws Exception {
        return DBUtil.query(cn, sql, params, max_rows, skip, page_size);
    }
    /**
     * Goes through the Connection overload above rather than calling DBUtil directly, but both
     * paths end in the same DBUtil.query call.
     */
    public static List executeQuery(String sql, Object[] params, int max_rows, int skip, int page_size) throws Exception {
        Connection cn = null;
        try {
            cn = DBUtil.getConn();
            return executeQuery(cn, sql, params, max_rows, skip, page_size);
        } catch (Exception e) {
            throw e;
        } finally {
            DBUtil.close(cn);
        }
    }
    /**
     * Single-row lookup that returns the Map produced by DBUtil.queryOne.
     */
    public static Map queryOne(Connection cn, String sql, Object[] params) throws Exception {
        return DBUtil.queryOne(cn, sql, params);
    }
    public static Map queryOne(String sql, Object[] params) throws Exception {
        Connection cn = null;
        try {
            cn = DBUtil.getConn();
            return DBUtil.queryOne(cn, sql, params);
        } catch (Exception e) {
            throw e;
        } finally {
            DBUtil.close(cn);
        }
    }
    /**
     * cols and autoIncrement are forwarded untouched, so DBUtil.insert decides how the entries of
     * data map to columns.
     */
    public static int insert(Connection cn, String table, String cols, int autoIncrement, Map data) throws Exception {
        return DBUtil.insert(cn, table, cols, autoIncrement, data);
    }
    public static int insert(String table, String cols, int autoIncrement, Map data) throws Exception {
        Connection cn = null;
        try {
            cn = DBUtil.getConn();
            return DBUtil.insert(cn, table, cols, autoIncrement, data);
        } catch (Exception e) {
            throw e;
        } finally {
            DBUtil.close(cn);
        }
    }

    /**
     * Calls DBUtil.updateRow, not DBUtil.update: here the statement is built from table, cols,
     * pkNum and data, while executeUpdate runs SQL the caller wrote.
     */
    public static int update(Connection cn, String table, String cols,
                             int pkNum, Map data) throws Exception {
        return DBUtil.updateRow(cn, table, cols, pkNum, data);

    }
    public static int update(String table, String cols,
                             int pkNum, Map data) throws Exception {
        Connection cn = null;
        try {
            cn = DBUtil.getConn();
            return DBUtil.updateRow(cn, table, cols, pkNum, data);
        } catch (Exception e) {
            throw e;
        } finally {
            DBUtil.close(cn);
        }

    }
    /**
     * The request-driven forms pass req to PagedUtil and return its Map; the queryString and
     * queryList overloads without a Connection also leave connection handling to PagedUtil instead
     * of opening one here.
     */
    public static Map queryString(Connection cn, String sql,
                                  int pkNum,
                                  String colSep,
                                  int check_box_flag,
                                  HttpServletRequest req) throws Exception {
        return PagedUtil.queryString(cn, sql, pkNum, colSep, check_box_flag, req);
    }
    public static Map queryString(Connection cn, String sql,
                                  int pkNum,
                                  int check_box_flag,
                                  HttpServletRequest req) throws Exception {
        return PagedUtil.queryString(cn, sql, pkNum, check_box_flag, req);
    }

    public static Map queryList(Connection cn,
                                String sql,
                                HttpServletRequest req) throws Exception {
        return PagedUtil.queryList(cn, sql, req);
    }
    public static Map queryString(String sql,
                                  int pkNum,
                                  String colSep,
                                  int check_box_flag,
                                  HttpServletRequest req) throws Exception {
        return PagedUtil.queryString(sql, pkNum, colSep, check_box_flag, req);
    }
    public static Map queryString(String sql,
                                  int pkNum,
                                  int check_box_flag,
                                  HttpServletRequest req) throws Exception {
        return PagedUtil.queryString(sql, pkNum, check_box_flag, req);
    }

    public static Map queryList(String sql,
                                HttpServletRequest req) throws Exception {
        return PagedUtil.queryList(sql, req);
    }
    public static Map queryStringWithUrl(Connection cn,
                                         String sql,
                                         int pkNum,
                                         String colSep,
                                         int url_flag,
                                         String jsfunc,
                                         HttpServletRequest req) throws Exception {
        return PagedUtil.queryStringWithUrl(cn, sql, pkNum, colSep, url_flag, jsfunc, req);
    }

    /**
     * Supplies ";" as the column separator.
     */
    public static Map queryStringWithUrl(Connection cn,
                                         String sql,
                                         int pkNum,
                                         int url_flag,
                                         String jsfunc,
                                         HttpServletRequest req) throws Exception {
        return PagedUtil.queryStringWithUrl(cn, sql, pkNum, ";", url_flag, jsfunc, req);
    }
    /**
     * Supplies both defaults, ";" as separator and "f_view_object" as jsfunc, the same values the
     * overload below uses.
     */
    public static Map queryStringWithUrl(Connection cn,
                                         String sql,
                                         int pkNum,
                                         int url_flag,
                                         HttpServletRequest req) throws Exception {
        return PagedUtil.queryStringWithUrl(cn, sql, pkNum, ";", url_flag, "f_view_object", req);
    }
    /**
     * The only queryStringWithUrl form that opens and closes its own connection; it passes the
     * same defaults as the Connection form just above.
     */
    public static Map queryStringWithUrl(String sql,
                                         int pkNum,
                                         int url_flag,
                                         HttpServletRequest req) throws Exception {
        Connection cn = null;
        try {
            cn = DBUtil.getConn();
            return PagedUtil.queryStringWithUrl(cn, sql, pkNum, ";", url_flag, "f_view_object", req);
        } catch (Exception e) {
            throw e;
        } finally {
            DBUtil.close(cn);
        }

    }
}
