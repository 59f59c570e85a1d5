/*
 * Runs a paged select for a servlet request. page counts the rows of the wrapped query, clamps the
 * requested page into range, and fetches only that page's rows through DBUtil.query with a skip
 * and a page size. getPageBar rebuilds the current URL from the request parameters to make first,
 * previous, next and last links. list2tr turns the row maps into HTML table rows, with an optional
 * checkbox or javascript link. The public overloads differ in whether they open and close their
 * own connection and in which rendering step they add to the result map.
 */
package com.britetor;

import java.net.URLEncoder;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 分页查询. 页码取自请求参数 page(从1开始), 每页记录数取自 page_size.
 * 返回的Map中有 row_num(总记录数), page, page_size, page_num(总页数), page_bar(分页的html),
 * list(本页的记录), queryString 和 queryStringWithUrl 另有 data(本页的表格行).
 */
public class PagedUtil {
    private PagedUtil() {
    }
    private static Map page(Connection cn, String sql, HttpServletRequest req) throws Exception {
        Map map = new HashMap();
        // A page_size below 1 falls back to the first entry of the configured option list, with 20
        // passed as the default to StringUtil.getInt.
        int page_size = JspUtil.getInt(req, "page_size", 0);
        if (page_size < 1) {
            String s = Config.get_page_size_option_values();
            page_size = StringUtil.getInt(s == null ? null : s.split(",")[0].trim(), 20);
        }
        // The caller's SQL is wrapped as derived table t, so it must be valid as a subquery. The
        // count is read from the single column, whatever its label is.
        Map one = DBUtil.queryOne(cn, "select count(*) from (" + sql + ") t", null);
        int row_num = Integer.parseInt(one.values().iterator().next() + "");
        // The total is capped at the configured maximum, so the page count matches what
        // DBUtil.query can return once setMaxRows applies.
        if (Config.get_db_query_max_rows() > 0) row_num = Math.min(row_num, Config.get_db_query_max_rows());
        // This is ceiling division: 5 rows with page_size 2 gives (5 + 1) / 2 = 3. Zero rows gives
        // 0, which is raised to 1 so that page 1 always exists.
        int page_num = (row_num + page_size - 1) / page_size;
        if (page_num < 1) page_num = 1;
        int page = JspUtil.getInt(req, "page", 1);
        // The upper clamp runs first, then the lower one. Page 9 with 3 pages becomes 3, and page
        // 0 or a negative page becomes 1.
        if (page > page_num) page = page_num;
        if (page < 1) page = 1;
        map.put("row_num", new Integer(row_num));
        map.put("page", new Integer(page));
        map.put("page_size", new Integer(page_size));
        map.put("page_num", new Integer(page_num));
        map.put("page_bar", getPageBar(req, page, page_num, row_num));
        // The skip is (page - 1) * page_size, so page 3 at size 2 skips 4 rows and returns the
        // 5th.
        map.put("list", DBUtil.query(cn, sql, null, Config.get_db_query_max_rows(), (page - 1) * page_size, page_size));
        return map;
    }
    private static String getPageBar(HttpServletRequest req, int page, int page_num, int row_num) throws Exception {
        String url = req.getContextPath() + req.getServletPath() + "?";
        Enumeration e = req.getParameterNames();
        String name = null;
        String[] values = null;
        while (e.hasMoreElements()) {
            name = (String) e.nextElement();
            // page is left out of the rebuilt URL because each link appends its own page number at
            // the end.
            if (name.equals("page")) continue;
            values = req.getParameterValues(name);
            for (int i = 0; i < values.length; i++) {
                url += URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(values[i], "UTF-8") + "&";
            }
        }
        // The whole URL is HTML-escaped, so "&" is written as "&amp;" inside href. Previous and
        // next are clamped to 1 and page_num, so on page 1 the previous link also points to page
        // 1.
        url = StringUtil.encodeHtml(url) + "page=";
        return "<a href=\"" + url + 1 + "\">首页</a> "
            + "<a href=\"" + url + Math.max(page - 1, 1) + "\">上一页</a> "
            + "<a href=\"" + url + Math.min(page + 1, page_num) + "\">下一页</a> "
            + "<a href=\"" + url + page_num + "\">末页</a> "
            + page + "/" + page_num + " 共" + row_num + "条";
    }
    /**
     * 把记录转为 JspUtil.list2tr 形式的表格行, 前 pkNum 个字段为主键, 用 colSep 连接
     */
    private static String list2tr(List list, int pkNum, String colSep, int check_box_flag, int url_flag, String jsfunc) {
        StringBuffer s = new StringBuffer();
        Object[] row = null;
        String key = null;
        String v = null;
        for (int i = 0; i < list.size(); i++) {
            row = ((Map) list.get(i)).values().toArray();
            key = "";
            for (int j = 0; j < pkNum && j < row.length; j++) {
                key += (j > 0 ? colSep : "") + row[j];
            }
            key = StringUtil.encodeHtml(key);
            // The row class alternates between tr0 and tr1 by row index.
            s.append("<tr class=tr").append(i % 2).append(">\n");
            if (check_box_flag > 0) {
                s.append("<td><input type=checkbox name=objectid value=\"").append(key).append("\"></td>");
            }
            for (int j = pkNum; j < row.length; j++) {
                v = StringUtil.encodeHtml(row[j] == null ? null : row[j] + "");
                // With url_flag > 0, each cell links to a call of jsfunc with the row key as its
                // one string argument.
                if (url_flag > 0) v = "<a href=\"javascript:" + jsfunc + "('" + key + "')\">" + v + "</a>";
                s.append("<td>").append(v).append("</td>\n");
            }
            s.append("</tr>\n");
        }
        return s.toString();
    }
    public static Map queryList(Connection cn, String sql, HttpServletRequest req) throws Exception {
        return page(cn, sql, req);
    }
    public static Map queryString(Connection cn, String sql, int pkNum, String colSep, int check_box_flag, HttpServletRequest req) throws Exception {
        Map map = page(cn, sql, req);
        map.put("data", list2tr((List) map.get("list"), pkNum, colSep, check_box_flag, 0, null));
        return map;
    }
    public static Map queryString(Connection cn, String sql, int pkNum, int check_box_flag, HttpServletRequest req) throws Exception {
        return queryString(cn, sql, pkNum, ";", check_box_flag, req);
    }
    public static Map queryStringWithUrl(Connection cn, String sql, int pkNum, String colSep, int url_flag, String jsfunc, HttpServletRequest req) throws Exception {
        Map map = page(cn, sql, req);
        map.put("data", list2tr((List) map.get("list"), pkNum, colSep, 0, url_flag, jsfunc));
        return map;
    }
    /**
     * 返回 {data, page_bar}
     */
    public static String[] query(Connection cn, String sql, HttpServletRequest req, int check_box_flag) throws Exception {
        // The key is fixed at one column with ";" as separator, and the array holds data first and
        // page_bar second.
        Map map = queryString(cn, sql, 1, ";", check_box_flag, req);
        return new String[]{(String) map.get("data"), (String) map.get("page_bar")};
    }
    public static Map queryList(String sql, HttpServletRequest req) throws Exception {
        Connection cn = null;
        try {
            // A connection is opened for this call only and closed in finally, even when the query
            // fails.
            cn = DBUtil.getConn(req);
            return queryList(cn, sql, req);
        } finally {
            DBUtil.close(cn);
        }
    }
    public static Map queryString(String sql, int pkNum, String colSep, int check_box_flag, HttpServletRequest req) throws Exception {
        Connection cn = null;
        try {
            cn = DBUtil.getConn(req);
            return queryString(cn, sql, pkNum, colSep, check_box_flag, req);
        } finally {
            DBUtil.close(cn);
        }
    }
    public static Map queryString(String sql, int pkNum, int check_box_flag, HttpServletRequest req) throws Exception {
        return queryString(sql, pkNum, ";", check_box_flag, req);
    }
}
