/*
 * Runs named SQL statements stored in "sqlmap.txt", which PropUtil loads through the request. Each
 * ${name} placeholder becomes a JDBC "?", and values are bound by name from a bean or a Properties
 * object. Updates go through getSqlByKey, then getSql and getParamNames, then a PreparedStatement.
 * Queries instead pass through getQuerySql, which drops conditions whose value is empty before
 * StringUtil.setParam, and then go to PagedUtil. Overloads given a Connection leave it open, while
 * those without one open it through DBUtil.getConn and close it in finally.
 */
package com.britetor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;

public class SqlMap {

	private SqlMap() {

	}

	/**
	 * Fails when the key is absent or the trimmed text is shorter than six characters, so "select"
	 * passes and "sel x" is rejected; the text is then passed through StringUtil.iso2gbk.
	 */
	public static String getSqlByKey(String sqlKey, HttpServletRequest req) throws Exception {

		Properties prop = null;
		String sql = null;
		prop = PropUtil.getProp(req, "sqlmap.txt");
		sql = prop.getProperty(sqlKey);
		if (sql == null) {
			throw new Exception("sql names " + sqlKey + " is empty");
		}
		sql = sql.trim();
		if (sql.length() < 6) {
			throw new Exception("sql names " + sqlKey + " is not valid sql");
		}
		sql = StringUtil.iso2gbk(sql);

		return sql;

	}

	public static List getParamNames(String s) throws Exception {
		List list = new ArrayList();
		// Names are up to 50 letters, digits, dots, underscores or hyphens, returned in order with
		// duplicates kept, so "a=${x} or b=${x}" yields [x, x].
		Pattern p = Pattern.compile("\\$\\{([0-9A-Za-z._-]{0,50})\\}");
		Matcher m = p.matcher(s);
		String paramName = null;

		while (m.find()) {
			paramName = m.group(1);
			list.add(paramName);
		}

		return list;
	}

	public static String getSql(String s) {
		// Uses the same pattern as getParamNames, so the "?" markers line up one-to-one with that
		// list; "a=${x} and b=${y}" becomes "a=? and b=?".
		Pattern p = Pattern.compile("\\$\\{([0-9A-Za-z._-]{0,50})\\}");
		Matcher m = p.matcher(s);
		StringBuffer sb = new StringBuffer();

		while (m.find()) {
			m.appendReplacement(sb, "?");
		}

		m.appendTail(sb);
		return sb.toString();

	}

	/**
	 * Reads each named property as a string through BeanUtils and binds it at position i + 1,
	 * because JDBC parameter indexes start at 1. Only the statement is closed here.
	 */
	public static void executeUpdate(Connection cn, String sql, Object bean)
			throws Exception {
		List paramList = null;
		String psSql = null;
		PreparedStatement ps = null;
		String paramName = null;
		int i = 0;
		int num = 0;
		String v = null;

		try {

			psSql = getSql(sql);
			paramList = getParamNames(sql);
			num = paramList.size();
			ps = cn.prepareStatement(psSql);

			for (i = 0; i < num; i++) {
				paramName = (String) paramList.get(i);
				v = BeanUtils.getProperty(bean, paramName);
				ps.setString(i + 1, v);
			}
			
			ps.executeUpdate();
		}

		catch (Exception e) {
			throw e;
		}

		finally {
			DBUtil.close(ps);
		}
		
	}

	/**
	 * A null bean is rejected before the SQL is looked up.
	 */
	public static void executeUpdate(Connection cn, String sqlMapKey,
			Object bean, HttpServletRequest req) throws Exception {

		if (bean == null) {
			throw new Exception("input param bean is null");
		}
		String sql = null;
		sql = getSqlByKey(sqlMapKey, req);
		executeUpdate(cn, sql, bean);

	}

	/**
	 * Owns its connection, which is closed in finally even when the update throws.
	 */
	public static void executeUpdate(String sqlMapKey, Object bean,
			HttpServletRequest req) throws Exception {
		Connection cn = null;
		try {
			cn = DBUtil.getConn(req);
			executeUpdate(cn, sqlMapKey, bean, req);
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(cn);
		}
	}

	/**
	 * A name missing from the Properties gives null, which is bound through setString like any
	 * other value.
	 */
	public static void executeUpdate(Connection cn, String sql, Properties bean)
			throws Exception {

		List paramList = null;
		String psSql = null;
		PreparedStatement ps = null;
		String paramName = null;
		int i = 0;
		int num = 0;
		String v = null;

		try {
			psSql = getSql(sql);
			paramList = getParamNames(sql);
			num = paramList.size();
			ps = cn.prepareStatement(psSql);
			for (i = 0; i < num; i++) {
				paramName = (String) paramList.get(i);
				v = bean.getProperty(paramName);
				ps.setString(i + 1, v);
			}

			ps.executeUpdate();
		}

		catch (Exception e) {
			throw e;
		}

		finally {
			DBUtil.close(ps);
		}

	}

	/**
	 * A null Properties is rejected before the SQL is looked up.
	 */
	public static void executeUpdate(Connection cn, String sqlMapKey,
			Properties bean, HttpServletRequest req) throws Exception {

		if (bean == null) {
			throw new Exception("input param bean is null");
		}
		String sql = null;
		sql = getSqlByKey(sqlMapKey, req);
		executeUpdate(cn, sql, bean);

	}

	public static void executeUpdate(String sqlMapKey, Properties bean,
			HttpServletRequest req) throws Exception {

		Connection cn = null;
		try {
			cn = DBUtil.getConn(req);
			executeUpdate(cn, sqlMapKey, bean, req);
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(cn);
		}

	}

	// replaces every condition on the given parameter with the always-true " 2>1 "
	public static String replaceEmptyCondition(String sql, String name) {
		String sql2 = sql;
		String regex = "";
		// Matches a column, a comparison of one to three characters from = > < !, and an
		// optionally quoted placeholder, so " age >= '${age}'" becomes " 2>1 ".
		regex = "\\s{1,100}[0-9A-Za-z._-]{1,50}\\s{0,100}[=><!]{1,3}\\s{0,100}[']{0,1}\\$\\{"
				+ name + "\\}[']{0,1}";
		// Each pattern needs whitespace before the column, so "(a=${x})" is padded to "( a=${x} )"
		// to make it match.
		sql2 = sql2.replaceAll("\\(", "( ");
		sql2 = sql2.replaceAll("\\)", " )");
		sql2 = sql2.replaceAll(regex, " 2>1 ");
		// Must run before the plain like pattern, which would otherwise take "not" as the column
		// and leave " col 2>1 ".
		regex = "\\s{1,100}[0-9A-Za-z._-]{1,50}\\s{1,100}not\\s{1,100}like\\s{1,100}'[%]{0,1}\\$\\{"
				+ name + "\\}[%]{0,1}'";
		sql2 = sql2.replaceAll(regex, " 2>1 ");
		regex = "\\s{1,100}[0-9A-Za-z._-]{1,50}\\s{1,100}like\\s{1,100}'[%]{0,1}\\$\\{"
				+ name + "\\}[%]{0,1}'";

		sql2 = sql2.replaceAll(regex, " 2>1 ");
		return sql2;
	}

	/**
	 * A null prop returns the SQL untouched; otherwise each name with an empty value has its
	 * conditions removed before values are set.
	 */
	public static String getQuerySql(String sql, Properties prop)
			throws Exception {

		if (prop == null) {
			return sql;
		}

		List list = null;
		list = SqlMap.getParamNames(sql);

		int i = 0;
		int num = 0;
		String paramName = null;
		String v = null;

		num = list.size();
		int flag = 0;
		for (i = 0; i < num; i++) {
			paramName = (String) list.get(i);
			v = prop.getProperty(paramName);
			// A positive result from StringUtil.isEmpty is treated as empty.
			flag = StringUtil.isEmpty(v);
			if (flag > 0) {
				sql = SqlMap.replaceEmptyCondition(sql, paramName);
			}
		}

		sql = StringUtil.setParam(sql, prop);

		return sql;

	}

	/**
	 * Runs the mapped SQL through DBUtil.batchDelById on the caller's connection.
	 */
	public static void batchDelById(Connection cn, String sqlKey,
			HttpServletRequest req) throws Exception {
		String sql = null;
		sql = SqlMap.getSqlByKey(sqlKey, req);
		DBUtil.batchDelById(cn, sql, req);
	}

	public static void batchDelById(String sqlKey, HttpServletRequest req)
			throws Exception {

		String sql = null;
		Connection cn = null;
		try {
			sql = SqlMap.getSqlByKey(sqlKey, req);
			cn = DBUtil.getConn(req);
			DBUtil.batchDelById(cn, sql, req);
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(cn);
		}

	}

	/**
	 * Filters empty conditions with getQuerySql, then pages through PagedUtil; check_box_flag is
	 * passed on unchanged.
	 */
	public static String[] query(Connection cn, String sqlKey, Properties prop,
			HttpServletRequest req, int check_box_flag) throws Exception {

		String sql = null;
		String[] arr = null;
		sql = getSqlByKey(sqlKey, req);
		sql = getQuerySql(sql, prop);
		arr = PagedUtil.query(cn, sql, req, check_box_flag);
		return arr;
	}

	public static String[] query(String sqlKey, Properties prop,
			HttpServletRequest req, int check_box_flag) throws Exception {

		String sql = null;
		String[] arr = null;
		Connection cn = null;
		try {
			sql = getSqlByKey(sqlKey, req);
			sql = getQuerySql(sql, prop);
			cn = DBUtil.getConn(req);
			arr = PagedUtil.query(cn, sql, req, check_box_flag);
			return arr;
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(cn);
		}
	}

	/**
	 * Without Properties the stored SQL reaches PagedUtil with its placeholders as written.
	 */
	public static String[] query(Connection cn, String sqlKey,
			HttpServletRequest req, int check_box_flag) throws Exception {

		String sql = null;
		String[] arr = null;
		sql = getSqlByKey(sqlKey, req);
		arr = PagedUtil.query(cn, sql, req, check_box_flag);
		return arr;
	}

	public static String[] query(String sqlKey, HttpServletRequest req,
			int check_box_flag) throws Exception {

		String sql = null;
		String[] arr = null;
		Connection cn = null;
		try {
			sql = getSqlByKey(sqlKey, req);
			cn = DBUtil.getConn(req);
			arr = PagedUtil.query(cn, sql, req, check_box_flag);
			return arr;
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(cn);
		}

	}

}
