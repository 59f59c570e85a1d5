/*
 * Stores a form as one delimited string and reads it back into Properties. The string is a
 * comma-separated column list followed by the values, all separated by semicolons. The insert and
 * updateRow methods build parameterized SQL that writes this string to form_content, keyed by
 * form_id. When dbCols names columns, they also copy those properties into real columns. When
 * dbCols is null or empty, they delegate to their shorter overloads, which write only form_id and
 * form_content.
 */
package com.britetor;

import java.sql.Connection;
import java.util.Properties;

public class FormUtil 
{


    /**
     * Normalizes one value for the semicolon format: null becomes a single space, every semicolon
     * is removed, and a value left empty also becomes a space. The space matters because
     * String.split drops trailing empty strings, so an empty last value would make
     * getPropFromContent count one field too few.
     */
    public static String getFormValue(String v)
    {
        if (v == null)
        {
            v = " ";
        }
        v = v.replaceAll(";", "");
        if (v.length() < 1)
        {
           v = " ";
        }
        return v;
    } 
    //获取表单内容Properties转换为字符串形式
    public static String getFormContent(String cols,Properties prop) throws Exception
    {
        String s = "";
        int i = 0;
        int num = 0;
        String v = null;
        String colName = null;
        int iflag = 0;
        String[] arrCol = cols.split(",");
        num = arrCol.length;
        iflag = num - 1;
        for (i = 0; i < num; i ++ )
        {
            colName = arrCol[i];
            v = prop.getProperty(colName);
            v = getFormValue(v);
            // A semicolon follows every value except the last, so the values line up one-to-one
            // with the columns after the header.
            if (i != iflag)
            {
                s = s + v + ";";
            }
            else
            {
                s = s + v;
            }
        }


        // Example: cols "a,b" with a=1 and b unset gives "1; " from the loop and "a,b;1; " here.
        s = cols+ ";" + s;
        return s;
    }
    //表单内容转为properties
    public static Properties getPropFromContent(String content) throws Exception
    {
        Properties prop = new Properties();
        String[] arrContent = content.split(";");
        String cols = null;
        int i = 0;
        int num = 0;
        int colNum = 0;
        String[] arrCol = null;
        String colName = null;
        String v = null;
        num = arrContent.length;
        // The first segment is the column list, and the remaining segments are the values in the
        // same order.
        cols = arrContent[0];
        arrCol = cols.split(",");
        colNum = arrCol.length;

        // Example: "a,b;1; " splits into three parts, matching two columns. A count mismatch, or a
        // column name containing a semicolon, throws. A missing value comes back as the stored
        // space, not as null.
        if (colNum !=  num - 1)
        {
          throw new Exception("数据格式不正确,字段与值数量不匹配");
        }
        for (i = 0 ; i < colNum; i ++)
        {
            colName = arrCol[i];
            v = arrContent[i + 1];
            prop.setProperty(colName,v);
        }
        return prop;
    }
    //插入数据
    public static void insert(Connection cn,String t,String cols,String dbCols,Properties prop) throws Exception
    {

        if (dbCols == null)
        {
            dbCols = "";
        }

        if (dbCols.length() == 0)
        {
            insert(cn,t,cols,prop);
            return;
        }


        String sql = null;
        String s = "";

        int form_id = 0;
        String[] arrDbCol = dbCols.split(",");
        int i = 0;
        int dbColNum = 0;
        int num = 0;
        int len = 0;
        String form_content = null;

        dbColNum = arrDbCol.length;

        // Builds one placeholder per database column and trims the trailing comma. For dbCols
        // "x,y" the statement becomes insert into t(form_id,form_content,x,y) values(?,?,?,?).
        for (i = 0; i < dbColNum; i ++ )
        {
            s = s + "?" + ",";
        }
        len = s.length();
        if (len > 0 )
        {
            s = s.substring(0,len - 1);
        }


        sql = "insert into " + t + "(form_id,form_content,"+ dbCols
                +")"
                + " values(?,?,"+ s  + ")";

        num = dbColNum + 2;
        Object[] param = new Object[num];
        for (i = 0; i < dbColNum; i++)
        {
            // Column values start at index 2 and are read from prop as they are, so they skip
            // getFormValue and may be null.
            param[i+2] = prop.getProperty(arrDbCol[i]);
        }
        form_content = getFormContent(cols,prop);
        param[1] = form_content;

        // The form_id comes from DBUtil.getNextIntValue, given the table's max(form_id) query, and
        // is bound as a string.
        form_id = DBUtil.getNextIntValue(cn,"select max(form_id) from " + t);

        param[0] = form_id + "";
        DBUtil.update(cn,sql,param);



    }
    //插入数据
    public static void insert(Connection cn,String t,String cols,Properties prop) throws Exception
    {


        String sql = null;

        sql = "insert into " + t + "(form_id,form_content)"
                + " values(?,?)";

        int form_id = 0;

        form_id = DBUtil.getNextIntValue(cn,"select max(form_id) from " + t);

        String s = getFormContent(cols,prop);
        DBUtil.update(cn,sql,new Object[]{form_id + "",s});


    }
    //修改数据
    public static void updateRow(Connection cn,String t,String cols,String dbCols,Properties prop,String form_id) throws Exception
    {
        if (dbCols == null)
        {
            dbCols = "";
        }

        if (dbCols.length() == 0)
        {
            updateRow(cn,t,cols,prop,form_id);
            return;
        }

        String sql = null;
        String s = "";
        String[] arrDbCol = dbCols.split(",");
        int i = 0;
        int dbColNum = 0;
        int num = 0;
        int len = 0;
        String form_content = null;

        dbColNum = arrDbCol.length;

        // Builds "x=?,y=?" for the SET clause. Parameters must follow the same order: form_content
        // first, then the columns at indexes 1 to dbColNum, then form_id last for the WHERE
        // clause.
        for (i = 0; i < dbColNum; i ++ )
        {
            s = s + arrDbCol[i] + "=?" + ",";
        }
        len = s.length();
        if (len > 0 )
        {
            s = s.substring(0,len - 1);
        }


        sql = "update " + t + " set form_content=?,"+ s
                +" where form_id=?";

        num = dbColNum + 2;
        Object[] param = new Object[num];
        for (i = 0; i < dbColNum; i++)
        {
            param[i+1] = prop.getProperty(arrDbCol[i]);
        }
        form_content = getFormContent(cols,prop);
        param[0] = form_content;
        param[num - 1] = form_id;

        DBUtil.update(cn,sql,param);

    
    }
    //修改数据
    public static void updateRow(Connection cn,String t,String cols,Properties prop,String form_id) throws Exception
    {
        String sql = null;

        sql = "update " + t + " set form_content=?" 
                + " where form_id=?";

        String s = getFormContent(cols,prop);
        // Rewrites only form_content for the given form_id and leaves the row's other columns as
        // they are.
        DBUtil.update(cn,sql,new Object[]{s,form_id});
        
    }
	


    
}
