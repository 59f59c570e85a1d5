/*
 * Page and chart helpers: HTML option lists for year, month and day pickers, a writer for rows in
 * t_log, and a path from query rows to a JFreeChart time series saved as a JPEG under the
 * application's system/temp/img folder. list2ds is called once per series to fill a
 * TimeSeriesCollection. createJpeg then draws that collection as a time series chart and writes
 * the image. Both chart methods rethrow failures as plain Exceptions with a short message.
 */
package com.britetor;

import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class AirUtil {
  

    /**
     * Options cover the years 2000 to 2020 inclusive; the one whose text equals yy is marked
     * selected, so "2005" selects one option and "05" selects none.
     */
    public static String getYearOption(String yy) throws Exception{
        String s="";
        int i=2000,num=2020;
        String flag=null;
        for(i=2000;i<=num;i++){
            if((i+"").equals(yy))
                flag=" selected";
            else
                flag="";
            s+="<option"+flag+">"+i+"</option>\n";
        }
        return s;
  }


    /**
     * Matching is by plain text, so "3" selects option 3 while "03" selects nothing.
     */
    public static String getMonOption(String mm) throws Exception{
        String s="";
        int i=1,num=12;
        String flag=null;
        for(i=1;i<=num;i++){
            if((i+"").equals(mm))
                flag=" selected";
            else
                flag="";
            s+="<option"+flag+">"+i+"</option>\n";
        }
        return s;
  }


    /**
     * Same pattern for days 1 to 31, with no check against the length of the month.
     */
    public static String getDayOption(String dd) throws Exception{
        String s="";
        int i=1,num=31;
        String flag=null;
        for(i=1;i<=num;i++){
            if((i+"").equals(dd))
                flag=" selected";
            else
                flag="";
            s+="<option"+flag+">"+i+"</option>\n";
        }
        return s;
  }

        /**
         * The id comes from DBUtil.getNextIntValue over max(log_id), then the row is inserted on
         * the caller's connection; any exception is swallowed, so a logging failure does not reach
         * the caller.
         */
        public static void log(Connection cn,String log_user,String log_info,String log_type){
            int log_id=0;
            String sql=null;
            try{
                sql="insert into t_log(log_id,log_user,log_info,log_type) values(?,?,?,?)";
                log_id=DBUtil.getNextIntValue(cn,"select max(log_id) from t_log");
                DBUtil.update(cn,sql,new Object[]{log_id+"",log_user,log_info,log_type});
            }catch(Exception e){}
     }
         

    /**
     * Each map needs data_time, parsed by StringUtil.getTimestamp, and data_value, parsed as a
     * Double; rows whose value does not parse are skipped, and the finished series, keyed by id,
     * is added to ds.
     */
    public static void list2ds(TimeSeriesCollection ds,List list,String id)  throws Exception{
                Timestamp ts=null;
                Date date0=null;
                Number number=null;
                Map map=null;
                boolean hasError=false;
                String strtime=null;
                String lastTime="";
                int i=0,num=0;
                num=list.size();
                try{
                        // Day periods bucket every point by calendar day.
                        TimeSeries s1 = new TimeSeries(id, Day.class);
                        for(i=0;i<num;i++){
                                hasError=false;
                                map=(Map)list.get(i);
                                strtime=map.get("data_time")+"";
                                ts=StringUtil.getTimestamp(strtime);
                                try{
                                  number=new Double(map.get("data_value")+"");
                                }catch(Exception e){
                                   hasError=true;
                                }
                                if((!hasError)){
                                    date0=new Date(ts.getTime());
                                    // Only a repeat of the previously added data_time string is
                                    // skipped. Of two different times on the same day, the later
                                    // row's value is kept.
                                    if(!strtime.equals(lastTime)){
                                        s1.addOrUpdate(new Day(date0),number);
                                        lastTime=strtime;
                                    }
                                }
                        }
                        ds.addSeries(s1);
                }catch(Exception e){
                        String msg=null;
                        msg="error where create dataset id=["+id+"]---"+e;
                        throw new Exception(msg);
                }
    }

    public static void createJpeg(
                                TimeSeriesCollection ds,
                                String title,
                                String x,
                                String y,
                                String file,
                                int w,
                                int h,
                               HttpServletRequest req
                               ) throws Exception{
            // The flags ask for a legend and tooltips but no URLs.
            JFreeChart chart = ChartFactory.createTimeSeriesChart
                                    (title,
                                    x,
                                    y,
                                    ds,
                                    true,
                                    true,
                                    false
                                    );
           String apppath=null;String f=null;
           try{
                apppath=JspUtil.getAppPath(req);
                f=apppath+"system/temp/img/"+file;
                // make sure the temp directories exist
                String img_dir=apppath+"system/temp/img"; 
                // Both the image and excel temp folders are created before anything is written.
                String excel_dir=apppath+"system/temp/excel"; 
                FileUtil.createDirs(img_dir);
                FileUtil.createDirs(excel_dir);
                // clean out old images
                long ms=10000;
                // Old files in the image folder are removed before the new chart is saved, with
                // 10000 passed to FileUtil.delOldFiles as the age limit.
                FileUtil.delOldFiles(img_dir,ms); 
                // A quality of 1.0 is the top JPEG quality setting.
                ChartUtilities.saveChartAsJPEG(new File(f),1.0f,chart,w,h);
            }catch(Exception e){
                throw new Exception("error  in createJpeg---"+e);
        }
  }

}
