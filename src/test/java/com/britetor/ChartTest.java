/*
 * JUnit tests for the chart and air-data helpers, run against table t_chart. setUp rebuilds the
 * table before each test with four rows whose values include a decimal, a comma number, a
 * non-number and an HTML-like string. The tests render images under the Fake.app() directory and
 * check the file signatures, then check dataset item counts, the colour parser, the date option
 * lists, log rows and the HTML table from AirApp.query2html. All test methods share the one
 * connection that setUp opens and tearDown closes.
 */
package com.britetor;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.data.time.TimeSeriesCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Time-series charts, the air-data chart and options, the log and the HTML table. */
public class ChartTest {
    Connection cn = null;
    File app = null;

    @Before
    public void setUp() throws Exception {
        app = Fake.app();
        cn = DBUtil.getConn();
        // The table is dropped and created again so every test starts from the same four rows,
        // whatever earlier tests changed.
        DBUtil.update(cn, "drop table if exists t_chart", null);
        DBUtil.update(cn, "create table t_chart(data_time timestamp, data_value varchar(20))", null);
        DBUtil.update(cn, "insert into t_chart values('2006-01-01 10:00:00','1.5'),('2006-03-02 11:30:00','2,7'),"
            + "('2007-05-03 12:00:00','x'),('2008-05-04 13:15:00','<4>')", null);
    }

    @After
    public void tearDown() {
        DBUtil.close(cn);
    }

    /**
     * Reads the whole file and copies out its first n bytes. A file shorter than n makes arraycopy
     * throw.
     */
    static byte[] head(File f, int n) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        byte[] h = new byte[n];
        System.arraycopy(b, 0, h, 0, n);
        return h;
    }

    @Test
    public void pngForEachPeriod() throws Exception {
        String sql = "select data_time,data_value from t_chart order by data_time";
        for (String type : new String[]{"minute", "hour", "day", "month", "year"}) {
            // The returned image name is resolved under tmp/img, and the file must begin with the
            // PNG signature for every period type.
            String img = JFreeChartUtil.getChartImg(cn, sql, "v", "t", "x", "y", "yyyy-MM-dd", 300, 200, type, Fake.of().req());
            File f = new File(app, "tmp/img/" + img);
            assertArrayEquals(type, new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(f, 4));
        }
        assertEquals(2, JFreeChartUtil.getTimeSeriesDataset(cn, list(sql), "day").getSeries(0).getItemCount());
        assertEquals(2, JFreeChartUtil.getTimeSeriesDataset(cn, list(sql), "minute").getSeries(0).getItemCount());
        // An unsupported period name must fail with exactly this message.
        try {
            JFreeChartUtil.getTimeSeriesDataset(cn, list(sql), "week");
            fail();
        } catch (Exception e) {
            assertEquals("fault TimeSeries chart type", e.getMessage());
        }
    }

    /**
     * Builds a one-series list whose map gives the SQL and the series name.
     */
    static List list(String sql) {
        List list = new ArrayList();
        Map map = new HashMap();
        map.put("sql", sql);
        map.put("name", "v");
        list.add(map);
        return list;
    }

    @Test
    public void styledChart() throws Exception {
        Map style = new HashMap();
        style.put("BackgroundPaint", "white");
        // Colours are given either as a name or as an "r,g,b" triple.
        style.put("DomainGridlinePaint", "10,20,30");
        style.put("showLegend", "0");
        String img = JFreeChartUtil.getChartImg(cn, "select data_time,data_value from t_chart", "v", "t", "x", "y",
            "yyyy", 300, 200, "month", style, Fake.of().req());
        assertTrue(new File(app, "tmp/img/" + img).length() > 0);
        assertEquals(Color.red, JFreeChartUtil.getColor("red"));
        assertEquals(new Color(10, 20, 30), JFreeChartUtil.getColor("10,20,30"));
        // As asserted, "White" in capitals and null both fall back to gray.
        assertEquals(Color.gray, JFreeChartUtil.getColor("White"));
        assertEquals(Color.gray, JFreeChartUtil.getColor(null));
    }

    @Test
    public void airJpegFromRows() throws Exception {
        // A fifth row is added at 18:00 on 2006-01-01, and the "so2" series built from all rows is
        // expected to hold just this one value, 2.5.
        DBUtil.update(cn, "insert into t_chart values('2006-01-01 18:00:00','2.5')", null);
        TimeSeriesCollection ds = new TimeSeriesCollection();
        AirUtil.list2ds(ds, DBUtil.query(cn, "select * from t_chart order by data_time", null), "so2");
        assertEquals(1, ds.getSeries(0).getItemCount());
        assertEquals(2.5, ds.getSeries(0).getValue(0).doubleValue(), 0);
        AirUtil.createJpeg(ds, "air", "day", "api", "a.jpg", 300, 200, Fake.of().req());
        // The JPEG is written under system/temp/img, not tmp/img, and must start with the bytes FF
        // D8.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(new File(app, "system/temp/img/a.jpg"), 2));
    }

    @Test
    public void dateOptions() throws Exception {
        assertTrue(AirUtil.getYearOption("2005").contains("<option selected>2005</option>\n<option>2006</option>"));
        // "03" selects nothing because the month options are written without a leading zero.
        assertFalse(AirUtil.getMonOption("03").contains("selected"));
        assertTrue(AirUtil.getMonOption("3").contains("<option selected>3</option>"));
        assertTrue(AirUtil.getDayOption("31").endsWith("<option selected>31</option>\n"));
    }

    @Test
    public void logAndHtmlTable() throws Exception {
        // Clearing t_log first lets the two log calls be expected to get ids 1 and 2.
        DBUtil.update(cn, "delete from t_log", null);
        AirUtil.log(cn, "admin", "import", "dbf");
        AirUtil.log(cn, "admin", "again", "dbf");
        assertEquals("[{log_id=1, log_info=import}, {log_id=2, log_info=again}]",
            DBUtil.query(cn, "select log_id,log_info from t_log order by log_id", null).toString());
        String sql = "select data_value from t_chart where data_value like '<%' or data_value='x' order by 1";
        // With flag 1, a title row of column labels comes first. Values are HTML-escaped, and data
        // rows alternate between tr0 and tr1.
        assertEquals("<tr class=tabletitle>\n<td>DATA_VALUE</td>\n</tr>\n<tr class=tr0>\n<td>&lt;4&gt;</td>\n</tr>\n"
            + "<tr class=tr1>\n<td>x</td>\n</tr>\n", AirApp.query2html(cn, sql, 1));
        assertEquals("<tr class=tr0>\n<td>&lt;4&gt;</td>\n</tr>\n<tr class=tr1>\n<td>x</td>\n</tr>\n", AirApp.query2html(cn, sql, 0));
    }
}
