/*
 * Registers itself with DriverManager when loaded and opens jdbc:dbf:<folder> URLs as proxy
 * connections. A Statement's executeQuery accepts only "select * from <table>" and reads
 * <table>.dbf, whose name is matched ignoring case, in full with javadbf in GBK. The ResultSet it
 * returns supports next, getString by column name in any case, and close. On these proxies every
 * other method except getAutoCommit, the identifier quote and close throws
 * SQLFeatureNotSupportedException.
 */
package com.hxtt.sql.dbf;

import com.linuxense.javadbf.DBFReader;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the commercial DBF JDBC driver of the same name, which no registry serves.
 * It accepts jdbc:dbf:&lt;folder&gt; URLs, where each &lt;table&gt;.dbf file of the folder is a table,
 * and does only what UploadData and DBUtil call: "select * from &lt;table&gt;" (the name quoted or not),
 * next, getString by column name (any case), the identifier quote, and close. The files are read
 * with javadbf, in GBK.
 */
public class DBFDriver implements Driver {
    static final String PREFIX = "jdbc:dbf:";
    static final Pattern SELECT = Pattern.compile("(?i)\\s*select\\s+\\*\\s+from\\s+\"?([^\"\\s]+)\"?\\s*");

    static {
        try {
            DriverManager.registerDriver(new DBFDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        File dir = new File(url.substring(PREFIX.length()).replaceFirst("^/+", "/"));
        if (!dir.isDirectory()) throw new SQLException("no dbf folder " + dir);
        return (Connection) proxy(Connection.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getMetaData": return proxy(DatabaseMetaData.class, (p2, m2, a2) ->
                        m2.getName().equals("getIdentifierQuoteString") ? "\"" : closeOnly(m2));
                case "createStatement": return proxy(Statement.class, (p2, m2, a2) ->
                        m2.getName().equals("executeQuery") ? query(dir, (String) a2[0]) : closeOnly(m2));
                case "getAutoCommit": return true;
                default: return closeOnly(m);
            }
        });
    }

    static Object closeOnly(Method m) throws SQLException {
        if (m.getName().equals("close")) return null;
        throw new SQLFeatureNotSupportedException(m.getName());
    }

    static Object proxy(Class c, InvocationHandler h) {
        return Proxy.newProxyInstance(DBFDriver.class.getClassLoader(), new Class[]{c}, h);
    }

    static ResultSet query(File dir, String sql) throws Exception {
        Matcher m = SELECT.matcher(sql);
        if (!m.matches()) throw new SQLException("only select * from <table>: " + sql);
        File file = null;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().equalsIgnoreCase(m.group(1) + ".dbf")) file = files[i];
        }
        if (file == null) throw new SQLException("no table " + m.group(1));
        List names = new ArrayList();
        List rows = new ArrayList();
        try (DBFReader reader = new DBFReader(new FileInputStream(file), Charset.forName("GBK"))) {
            for (int i = 0; i < reader.getFieldCount(); i++) names.add(reader.getField(i).getName().toLowerCase());
            for (Object[] row = reader.nextRecord(); row != null; row = reader.nextRecord()) rows.add(row);
        }
        int[] at = {-1};
        return (ResultSet) proxy(ResultSet.class, (p, m2, a) -> {
            switch (m2.getName()) {
                case "next": return ++at[0] < rows.size();
                case "getString":
                    int col = names.indexOf(((String) a[0]).toLowerCase());
                    if (col < 0) throw new SQLException("no column " + a[0]);
                    Object v = ((Object[]) rows.get(at[0]))[col];
                    return v == null ? null : v.toString();
                default: return closeOnly(m2);
            }
        });
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
