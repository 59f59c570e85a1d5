/*
 * Writes small DBF files into WEB-INF/dbf of a new application folder and checks how UploadData
 * loads them into the air, forecast and water tables. It also checks UploadData's pollution index
 * steps, level rules and file-name rules. The write helper takes a column spec whose prefix picks
 * each field's type and decimals. setUp empties the four target tables, so the expected ids start
 * at 1 in every test.
 */
package com.britetor;

import static org.junit.Assert.*;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** DBF imports (file columns: $ text, # whole number, . number) through AirApp.getDbfConn and the stand-in driver in stubs/. */
public class UploadDataTest {
    Connection cn = null;
    File dbf = null;

    @Before
    public void setUp() throws Exception {
        dbf = new File(Fake.app(), "WEB-INF/dbf");
        dbf.mkdirs();
        cn = DBUtil.getConn();
        DBUtil.update(cn, "delete from t_air", null);
        DBUtil.update(cn, "delete from t_air_yb", null);
        DBUtil.update(cn, "delete from t_water", null);
        DBUtil.update(cn, "delete from t_data_file", null);
    }

    @After
    public void tearDown() {
        DBUtil.close(cn);
    }

    /**
     * '$' gives a 20-character text field, '#' a 10-digit number with no decimals, and any other
     * prefix 10 digits with 3 decimals. The first character is cut off to form the field name.
     */
    void write(String name, String cols, Object[][] rows) throws Exception {
        String[] arr = cols.split(",");
        DBFField[] fields = new DBFField[arr.length];
        for (int i = 0; i < arr.length; i++) {
            String col = arr[i].substring(1);
            fields[i] = arr[i].startsWith("$") ? new DBFField(col, DBFDataType.CHARACTER, 20)
                : new DBFField(col, DBFDataType.NUMERIC, 10, arr[i].startsWith("#") ? 0 : 3);
        }
        // Records are written in GBK, so Chinese station names survive the round trip.
        DBFWriter w = new DBFWriter(new FileOutputStream(new File(dbf, name)), Charset.forName("GBK"));
        w.setFields(fields);
        for (int i = 0; i < rows.length; i++) w.addRecord(rows[i]);
        w.close();
    }

    static final String AIR = "$stcode,$stname,#yy,#mm,#dd,$dwcode,$dwname,.so2,.no2,.pm";

    @Test
    public void airRowsWithTheirApi() throws Exception {
        write("rhz0601.dbf", AIR, new Object[][]{
            {"01", "市监测站", 2006, 6, 1, "d1", "单位", 0.05, 0.12, 0.3},
            {"02", "b", 2006, 6, 2, "d1", "x", 2.62, 0.5, 0.1}});
        // Row 1: so2 0.05 gives 50, no2 0.12 gives 100 and pm 0.3 gives 175, so pm sets the
        // maximum. Row 2: so2 2.62 reaches the 500 ceiling.
        UploadData.air(cn, "rhz0601", "t_air", Fake.of().req());
        assertEquals("[{air_id=1, stname=市监测站, filltime=2006-06-01, api_so2=50, api_no2=100, api_pm=175, api_max=175,"
            + " polution=可吸入颗粒物, lvl=Ⅲ2, description=轻度污染}, {air_id=2, stname=b, filltime=2006-06-02, api_so2=500,"
            + " api_no2=278, api_pm=75, api_max=500, polution=二氧化硫, lvl=Ⅴ, description=重度污染}]",
            DBUtil.query(cn, "select air_id,stname,filltime,api_so2,api_no2,api_pm,api_max,polution,lvl,description"
                + " from t_air order by air_id", null).toString());
    }

    @Test
    public void forecastStoresTheFirstRowOnly() throws Exception {
        write("ZKYHZ01.DBF", AIR, new Object[][]{
            {"01", "a", 2006, 6, 1, "d1", "x", 0.15, 0.08, 0.05},
            {"02", "b", 2006, 6, 2, "d1", "x", 0.1, 0.1, 0.1}});
        // Only the first row is stored. Its so2 of 0.15 gives 100, the largest of its three
        // values, so so2 is named as the pollutant.
        UploadData.yb(cn, "zkyhz01", "t_air_yb", Fake.of().req());
        assertEquals("[{stcode=01, api_max=100, polution=二氧化硫, lvl=Ⅱ, description=良}]",
            DBUtil.query(cn, "select stcode,api_max,polution,lvl,description from t_air_yb", null).toString());
        try {
            // No zkyhz02 file exists, so the load must fail with the loader's wrapped message.
            UploadData.yb(cn, "zkyhz02", "t_air_yb", Fake.of().req());
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("数据入库时出错"));
        }
    }

    @Test
    public void waterRows() throws Exception {
        write("wjk0601.dbf", "#yyyy,#mm,#dd,.t,.ph,.do,.ec,.tb,.imn,.toc,.nh3n", new Object[][]{
            {2006, 6, 5, 20.5, 7.2, 6.5, 300, 2, 3.5, 1, 0.4}});
        // dwcode comes from the file name: wjk0601 gives wjk.
        UploadData.water(cn, "wjk0601", "t_water", Fake.of().req());
        Map row = DBUtil.queryOne(cn, "select * from t_water", null);
        assertEquals("wjk", row.get("dwcode"));
        // Stored numbers come back with three decimals.
        assertEquals("7.200", row.get("ph") + "");
        assertEquals("0.400", row.get("nh3n") + "");
        // DO 6.5, IMN 3.5, NH3N 0.4 and pH 7.2 combine to level 2.
        int lvl = UploadData.getWaterLevel(UploadData.getWaterLevelByDO(6.5), UploadData.getWaterLevelByIMN(3.5),
            UploadData.getWaterLevelByNH3N(0.4), UploadData.getWaterLevelByPH(7.2));
        assertEquals("Ⅱ", UploadData.getWaterLevelDesc(lvl));
    }

    @Test
    public void dataTypeByFileName() throws Exception {
        // Case is ignored: rhz maps to r, zkyhz to y and wfk to w.
        assertEquals("r", UploadData.getDataType("RHZ0601.DBF"));
        assertEquals("y", UploadData.getDataType("zkyhz01.dbf"));
        assertEquals("w", UploadData.getDataType("wfk0601.dbf"));
        // An unknown prefix fails, and so does a name without digits or extension.
        for (String name : new String[]{"abc0601.dbf", "wjk"}) {
            try {
                UploadData.getDataType(name);
                fail(name);
            } catch (Exception e) {
                assertTrue(e.getMessage().startsWith("DBF数据文件名不正确"));
            }
        }
    }

    @Test
    public void apiStepsAndLevels() throws Exception {
        assertEquals(0, UploadData.get_so2_api(0));
        assertEquals(50, UploadData.get_so2_api(0.05));
        assertEquals(100, UploadData.get_so2_api(0.15));
        assertEquals(500, UploadData.get_so2_api(2.62));
        assertEquals(100, UploadData.get_no2_api(0.12));
        assertEquals(500, UploadData.get_no2_api(0.94));
        assertEquals(150, UploadData.get_pm_api(0.25));
        assertEquals(500, UploadData.get_pm_api(0.6));
        // A whole value is kept, and 4.2 is expected to become 5, so a fraction is not rounded
        // down.
        assertEquals(3, UploadData.double2int(3));
        assertEquals(5, UploadData.double2int(4.2));
        assertEquals(75, UploadData.get_no2_api(0.1));
        assertEquals(195, UploadData.get_pm_api(0.34));
        // At the boundaries, 50 is still level Ⅰ while 51 starts Ⅱ, and 300 is still Ⅳ2 while 301
        // is Ⅴ.
        assertArrayEquals(new String[]{"Ⅰ", "优"}, UploadData.getLevelAndDesc(50));
        assertArrayEquals(new String[]{"Ⅱ", "良"}, UploadData.getLevelAndDesc(51));
        assertArrayEquals(new String[]{"Ⅳ2", "中重度污染"}, UploadData.getLevelAndDesc(300));
        assertArrayEquals(new String[]{"Ⅴ", "重度污染"}, UploadData.getLevelAndDesc(301));
    }

    @Test
    public void waterLevelRules() {
        // pH 0 gives 0, pH 9 is still level 1, and 5.9 falls to level 6.
        assertEquals(0, UploadData.getWaterLevelByPH(0));
        assertEquals(1, UploadData.getWaterLevelByPH(9));
        assertEquals(6, UploadData.getWaterLevelByPH(5.9));
        assertEquals(1, UploadData.getWaterLevelByDO(7.5));
        assertEquals(5, UploadData.getWaterLevelByDO(2));
        assertEquals(6, UploadData.getWaterLevelByDO(1.9));
        assertEquals(1, UploadData.getWaterLevelByNH3N(0.15));
        assertEquals(6, UploadData.getWaterLevelByNH3N(2.1));
        assertEquals(4, UploadData.getWaterLevelByIMN(10));
        assertEquals(6, UploadData.getWaterLevelByIMN(15.1));
        // The combined level is the largest of the four: (1,2,1,3) gives 3 and (1,4,1,3) gives 4.
        assertEquals(3, UploadData.getWaterLevel(1, 2, 1, 3));
        assertEquals(4, UploadData.getWaterLevel(1, 4, 1, 3));
        assertEquals("劣Ⅴ", UploadData.getWaterLevelDesc(6));
        // Level 0 has no description.
        assertEquals("", UploadData.getWaterLevelDesc(0));
    }

    @Test
    public void dataFilesAreRemembered() throws Exception {
        // The quote in o'neil.dbf must work in both the lookup and the insert.
        assertEquals(0, UploadData.hasInserted(cn, "o'neil.dbf"));
        UploadData.insert_data_file(cn, "o'neil.dbf");
        UploadData.insert_data_file(cn, "b.dbf");
        assertEquals(1, UploadData.hasInserted(cn, "o'neil.dbf"));
        // Ids are assigned in insert order, starting at 1 after setUp's delete.
        assertEquals("[{file_id=1}, {file_id=2}]", DBUtil.query(cn, "select file_id from t_data_file order by 1", null).toString());
    }
}
