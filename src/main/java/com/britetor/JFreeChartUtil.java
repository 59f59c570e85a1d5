/*
 * Builds time-series line charts from SQL query results and writes them as PNG files. Each query
 * sits in a list of maps with keys "sql" and "name", and each query becomes one series.
 * getTimeSeriesDataset picks a reader by granularity (minute, hour, day, month or year), and the
 * reader turns rows into periods and values. createTimeSeriesChart then styles the plot before
 * ChartUtilities saves it. The getChartImg overloads differ in three ways: the caller passes a
 * connection or the request supplies one, the file path is given or a random name is made under
 * the app's tmp/img folder and returned, and a style map is applied or not.
 */
package com.britetor;

import java.awt.Color;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Week;
import org.jfree.data.time.Year;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleInsets;

public class JFreeChartUtil {
	
	/**
	 * Internal granularity codes: getTimeSeriesDataset maps the type string to one of these and
	 * then dispatches on it, so each value must stay distinct.
	 */
	private static int MINUTE = 0;
	private static int HOUR   = 1;
	private static int DAY    = 2;
	private static int MONTH  = 3;
	private static int YEAR   = 4;
	
	/**
	 * Keeps the text before the first comma, so "12.5,7" gives "12.5", and text without a comma
	 * comes back as is; null gives "". A lone "," splits to an empty array, so arr[0] throws and
	 * the catch returns "". The readers cannot parse that and drop the row.
	 */
	public static String getValueStr(String value){
		if (value == null){
			return "";
		}
		if (value.indexOf(",") >= 0){
			try{
				String[] arr = value.split(",");
				return arr[0];
			}catch(Exception e){return "";}
		}
		else
			return value;
	}
	
	/**
	 * Writes an already built chart to the given path at w by h pixels.
	 */
	public static void getChartImg(String file,JFreeChart chart,int w, int h)
		throws Exception{
		ChartUtilities.saveChartAsPNG(new File(file), chart, w, h);
	}

	/**
	 * The caller owns both the connection and the file path. The dataset is built first, so an
	 * unknown type or a failing query throws before any file is written.
	 */
	public static void getChartImg(Connection cn,String file,List sqlList,String title,String x,String y,String dateFormat, int w, int h,String type)
			throws Exception{
		TimeSeriesCollection ds = null;
		JFreeChart chart = null;
		
		ds = getTimeSeriesDataset(cn,sqlList,type);
		chart = createTimeSeriesChart(title,x,y,ds,dateFormat);
		
		ChartUtilities.saveChartAsPNG(new File(file), chart, w, h);
	}
	
	
	/**
	 * Returns only the generated file name, not its path. The image sits in tmp/img under the path
	 * JspUtil gives for the request, so callers must prefix that folder to serve it. The
	 * connection is the caller's and stays open.
	 */
	public static String getChartImg(Connection cn,
			                         List sqlList,
			                         String title,
			                         String x,
			                         String y,
			                         String dateFormat,
			                         int w, 
			                         int h,
			                         String type,
			                         HttpServletRequest req)
			throws Exception{
		String file = null;
		String img = null;
		String imgdir = null;
		
		// A random UUID names the file, so charts made in the same millisecond do not share it.
		img = new StringBuffer()
					.append(UUID.randomUUID())
					.append(".png")
					.toString();
		// The folder string ends in a slash so the file name can be appended directly.
		imgdir = new StringBuffer()
							.append(JspUtil.getAppPath(req))
							.append("/tmp/img/")
							.toString();
		file = new StringBuffer()
					.append(imgdir)
					.append(img)
					.toString();		
		// createDirs runs before the save, which needs the folder to exist; delOldFiles receives
		// the folder and 30000 on every call, before the new image is added.
		FileUtil.createDirs(imgdir);
		FileUtil.delOldFiles(imgdir,30000);
		
		TimeSeriesCollection ds = null;
		JFreeChart chart = null;
		
		ds = getTimeSeriesDataset(cn,sqlList,type);
		chart = createTimeSeriesChart(title,x,y,ds,dateFormat);
		
		ChartUtilities.saveChartAsPNG(new File(file), chart, w, h);
		
		return img;
	}
	
	/**
	 * Opens its own connection from the request and closes it in finally whether or not drawing
	 * fails; the catch rethrows the same exception unchanged.
	 */
	public static void getChartImg(String file,
			                       List sqlList,
			                       String title,
			                       String x,
			                       String y,
			                       String dateFormat,
			                       int w, 
			                       int h,
			                       String type, 
			                       HttpServletRequest req)
			throws Exception {
		Connection cn = null;
		try{
			cn = DBUtil.getConn(req);
			TimeSeriesCollection ds = null;
			JFreeChart chart = null;
			ds = getTimeSeriesDataset(cn,sqlList,type);
			chart = createTimeSeriesChart(title,x,y,ds,dateFormat);
			ChartUtilities.saveChartAsPNG(new File(file), chart, w, h);
		}catch(Exception e){
			throw e;
		}finally{
			DBUtil.close(cn);
		}
	}
	
	/**
	 * Wraps one query as a single-element list with keys "sql" and "name", the shape every dataset
	 * builder reads, so the chart has exactly one series.
	 */
	public static void getChartImg(Connection cn,String file,String sql,String sqlName,String title,String x,String y,String dateFormat, int w, int h,String type)
			throws Exception{
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("sql",sql);
		map.put("name",sqlName);
		list.add(map);
		
		getChartImg(cn,file,list,title,x,y,dateFormat,w,h,type);
	}
	
	/**
	 * Single-query form of the request-based overload; it returns the generated file name for the
	 * caller to locate under tmp/img.
	 */
	public static String getChartImg(Connection cn,
                                     String sql,
                                     String sqlName,
                                     String title,
                                     String x,
                                     String y,
                                     String dateFormat,
                                     int w, 
                                     int h,
                                     String type,
                                     HttpServletRequest req)
		throws Exception{
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("sql",sql);
		map.put("name",sqlName);
		list.add(map);
		String file = null;
		String img = null;
		
		img = getChartImg(cn,
				          list,
				          title,
				          x,
				          y,
				          dateFormat,
				          w,
				          h,
				          type,
				          req);
		
		return img;
	}
	
	/**
	 * Gets and closes its own connection, then delegates to the single-query form that writes to
	 * the caller-given path.
	 */
	public static void getChartImg(String file,
			                         String sql,
			                         String sqlName,
			                         String title,
			                         String x,
			                         String y,
			                         String dateFormat,
			                         int w, 
			                         int h,
			                         String type, 
			                         HttpServletRequest req)
		throws Exception {
		Connection cn = null;
		try{
			cn = DBUtil.getConn(req);
			getChartImg(cn,file,sql,sqlName,title,x,y,dateFormat,w,h,type);
		}catch(Exception e){
			throw e;
		}finally{
			DBUtil.close(cn);
		}
	}
	
	// styled chart
	public static String getChartImg(Connection cn,
			                         List sqlList,
			                         String title,
			                         String x,
			                         String y,
			                         String dateFormat,
			                         int w, 
			                         int h,
			                         String type,
			                         Map chartStyleMap,
			                         HttpServletRequest req)
			throws Exception{
		// Same flow as the unstyled request overload, but the look comes from chartStyleMap. The
		// map must not be null, because the styled builder calls get on it directly.
		String file = null;
		String img = null;
		String imgdir = null;
		
		img = new StringBuffer()
					.append(UUID.randomUUID())
					.append(".png")
					.toString();
		imgdir = new StringBuffer()
							.append(JspUtil.getAppPath(req))
							.append("/tmp/img/")
							.toString();
		file = new StringBuffer()
					.append(imgdir)
					.append(img)
					.toString();		
		FileUtil.createDirs(imgdir);
		FileUtil.delOldFiles(imgdir,30000);
		
		TimeSeriesCollection ds = null;
		JFreeChart chart = null;
		
		ds = getTimeSeriesDataset(cn,sqlList,type);
		chart = createTimeSeriesChart(
				                      title,
				                      x,
				                      y,
				                      ds,
				                      dateFormat,
				                      chartStyleMap);
		
		ChartUtilities.saveChartAsPNG(new File(file), chart, w, h);
		
		return img;
	}
	
	/**
	 * Single-query form of the styled overload; it returns the generated file name.
	 */
	public static String getChartImg(Connection cn,
                                     String sql,
                                     String sqlName,
                                     String title,
                                     String x,
                                     String y,
                                     String dateFormat,
                                     int w, 
                                     int h,
                                     String type,
                                     Map chartStyleMap,
                                     HttpServletRequest req)
		throws Exception{
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("sql",sql);
		map.put("name",sqlName);
		list.add(map);
		String file = null;
		String img = null;
		
		img = getChartImg(cn,
				          list,
				          title,
				          x,
				          y,
				          dateFormat,
				          w,
				          h,
				          type,
				          chartStyleMap,
				          req);
		
		return img;
	}
	
	/**
	 * Column 1 of each row must be a timestamp and column 2 a number. A row whose value fails to
	 * parse is dropped without notice, and so is one with a null time. As in the other readers,
	 * the value is the text before the first comma, so "3,4" gives 3.
	 */
	public static TimeSeries getMinuteTimeSeries(Connection cn,String sql,String name)
	throws Exception{
		Statement stmt = null;
		ResultSet rs = null;
		TimeSeries ts = null;
		try{
			stmt = cn.createStatement();
			rs = stmt.executeQuery(sql);
		
			// Rows are keyed by minute, and addOrUpdate lets a later row replace an earlier one in
			// the same minute: 10:05:12 then 10:05:48 leaves only the second value.
			ts = new TimeSeries(name,Minute.class);
			
			Timestamp xtime = null;
			Double yvalue = null;
			while(rs.next()){
				// The per-row try keeps one bad row from aborting the whole series; only failures
				// from the query itself reach the outer catch.
				try{
					xtime = rs.getTimestamp(1);
					yvalue    = new Double(getValueStr(rs.getString(2)));
					ts.addOrUpdate(new Minute(xtime),yvalue);
				}catch(Exception e){}
			}
		}catch(Exception ee){
			// Query and statement failures are rethrown with the SQL text for diagnosis. Only the
			// cause's toString text survives, not its stack trace or exception type.
			throw new Exception(new StringBuffer()
			         .append("error in getMinuteTimeSeries \n")
			         .append(ee)
			         .append(" \nsql[")
			         .append(sql)
			         .append("]")
			         .toString());
		}
		finally{
			// Closes the result set before its statement; the connection belongs to the caller and
			// stays open.
			DBUtil.close(rs);
			DBUtil.close(stmt);
		}
		return ts;
	}
	
	public static TimeSeries getHourTimeSeries(Connection cn,String sql,String name)
	throws Exception{
		Statement stmt = null;
		ResultSet rs = null;
		TimeSeries ts = null;
		try{
		stmt = cn.createStatement();
		rs = stmt.executeQuery(sql);
		
		// Same row rules as the minute reader, bucketed by hour: rows at 10:05 and 10:50 fall into
		// one period, and the later row's value wins.
		ts = new TimeSeries(name,Hour.class);
				
		Timestamp xtime = null;
		Double yvalue = null;
		while(rs.next()){
			try{
				xtime = rs.getTimestamp(1);
				yvalue    = new Double(getValueStr(rs.getString(2)));
				ts.addOrUpdate(new Hour(xtime),yvalue);
			}catch(Exception e){}
		}
		}catch(Exception ee){
			throw new Exception(new StringBuffer()
	         .append("error in getHourTimeSeries \n")
	         .append(ee)
	         .append(" \nsql[")
	         .append(sql)
	         .append("]")
	         .toString());
		}
		finally{
			DBUtil.close(rs);
			DBUtil.close(stmt);
		}
		return ts;
	}
	
	public static TimeSeries getDayTimeSeries(Connection cn,String sql,String name)
		throws Exception{
		Statement stmt = null;
		ResultSet rs = null;
		TimeSeries ts = null;
		try{
		stmt = cn.createStatement();
		rs = stmt.executeQuery(sql);
		
		// Bucketed by calendar day, so several rows on one day collapse to the last one read.
		ts = new TimeSeries(name,Day.class);
		Timestamp xtime = null;
		Double yvalue = null;
		while(rs.next()){
			try{
				xtime = rs.getTimestamp(1);
				yvalue    = new Double(getValueStr(rs.getString(2)));
				ts.addOrUpdate(new Day(xtime),yvalue);
			}catch(Exception e){}
		}
		}catch(Exception ee){
			throw new Exception(new StringBuffer()
	         .append("error in getDayTimeSeries \n")
	         .append(ee)
	         .append(" \nsql[")
	         .append(sql)
	         .append("]")
	         .toString());
		}
		finally{
			DBUtil.close(rs);
			DBUtil.close(stmt);
		}
		return ts;
	}
	
	public static TimeSeries getWeekTimeSeries(Connection cn,String sql,String name)
	throws Exception{
	Statement stmt = null;
	ResultSet rs = null;
	TimeSeries ts = null;
	try{
	stmt = cn.createStatement();
	rs = stmt.executeQuery(sql);
	
	ts = new TimeSeries(name,Day.class);
	Timestamp xtime = null;
	Double yvalue = null;
	while(rs.next()){
		try{
			xtime = rs.getTimestamp(1);
			yvalue    = new Double(getValueStr(rs.getString(2)));
			// Each timestamp becomes a Week period; otherwise rows are handled as in the other
			// readers, and a later row in the same week replaces an earlier one.
			ts.addOrUpdate(new Week(xtime),yvalue);
		}catch(Exception e){}
	}
	}catch(Exception ee){
		throw new Exception(new StringBuffer()
         .append("error in getDayTimeSeries \n")
         .append(ee)
         .append(" \nsql[")
         .append(sql)
         .append("]")
         .toString());
	}
	finally{
		DBUtil.close(rs);
		DBUtil.close(stmt);
	}
	return ts;
	}
	
	public static TimeSeries getMonthTimeSeries(Connection cn,String sql,String name)
		throws Exception{
		Statement stmt = null;
		ResultSet rs = null;
		TimeSeries ts = null;
		try{
		stmt = cn.createStatement();
		rs = stmt.executeQuery(sql);
		
		// Bucketed by calendar month: rows on the 3rd and the 28th give one point holding the
		// value of whichever row came later.
		ts = new TimeSeries(name,Month.class);
		Timestamp xtime = null;
		Double yvalue = null;
		while(rs.next()){
			try{
				xtime = rs.getTimestamp(1);
				yvalue    = new Double(getValueStr(rs.getString(2)));
				ts.addOrUpdate(new Month(xtime),yvalue);
			}catch(Exception e){}
		}
		}catch(Exception ee){
			throw new Exception(new StringBuffer()
	         .append("error in getMonthTimeSeries \n")
	         .append(ee)
	         .append(" \nsql[")
	         .append(sql)
	         .append("]")
	         .toString());
		}
		finally{
			DBUtil.close(rs);
			DBUtil.close(stmt);
		}
		return ts;
	}
	
	public static TimeSeries getYearTimeSeries(Connection cn,String sql,String name)
		throws Exception{
		Statement stmt = null;
		ResultSet rs = null;
		TimeSeries ts = null;
		try{
		stmt = cn.createStatement();
		rs = stmt.executeQuery(sql);
		
		// Bucketed by year, so a whole year's rows reduce to the last value read.
		ts = new TimeSeries(name,Year.class);
		Timestamp xtime = null;
		Double yvalue = null;
		while(rs.next()){
			try{
				xtime = rs.getTimestamp(1);
				yvalue    = new Double(getValueStr(rs.getString(2)));
				ts.addOrUpdate(new Year(xtime),yvalue);
			}catch(Exception e){}
		}
		}catch(Exception ee){
			throw new Exception(new StringBuffer()
	         .append("error in getYearTimeSeries \n")
	         .append(ee)
	         .append(" \nsql[")
	         .append(sql)
	         .append("]")
	         .toString());
		}
		finally{
			DBUtil.close(rs);
			DBUtil.close(stmt);
		}
		return ts;
	}
	
	
	public static JFreeChart createTimeSeriesChart(String title,String x,String y,XYDataset dataset,String dateFormat)
		throws Exception{
		JFreeChart chart = null;
		
		// Legend and tooltips are on and URLs off. The plot is black with white grid lines, and
		// every data point is also drawn as a shape.
		chart = ChartFactory.createTimeSeriesChart(title,x,y,dataset,true,true,false);
		chart.setBackgroundPaint(Color.white);

		XYPlot xyplot = (XYPlot)chart.getPlot();
		xyplot.setBackgroundPaint(Color.black);
		xyplot.setDomainGridlinePaint(Color.white);
		xyplot.setRangeGridlinePaint(Color.white);
		xyplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		xyplot.setDomainCrosshairVisible(true);
		xyplot.setRangeCrosshairVisible(true);
		// The casts rely on ChartFactory.createTimeSeriesChart building an XY plot with a
		// line-and-shape renderer and a date domain axis.
		XYLineAndShapeRenderer xylineandshaperenderer = (XYLineAndShapeRenderer)xyplot.getRenderer();
		xylineandshaperenderer.setBaseShapesVisible(true);
		DateAxis dateaxis = (DateAxis)xyplot.getDomainAxis();
		// dateFormat is a SimpleDateFormat pattern for the x-axis labels, such as "HH:mm". An
		// invalid pattern throws IllegalArgumentException, and a null one also throws, after the
		// chart has been built.
		dateaxis.setDateFormatOverride(new SimpleDateFormat(dateFormat));
		
		dateaxis.setVerticalTickLabels(false);
		
		return chart;
	}
	
	// styled chart; a style value of "0" turns the option off
	public static JFreeChart createTimeSeriesChart(String title,
			                                       String x,
			                                       String y,
			                                       XYDataset dataset,
			                                       String dateFormat,
			                                       Map chartStyleMap)
		throws Exception{
		// Each style key is read as a string. For every key read here, a missing key gives the
		// same setting as the unstyled builder.
		JFreeChart chart = null;
		String style = null;
		
		boolean showLegend = true;
		boolean showTooltips = true;
		
		// Only the exact string "0" hides the legend. Null is turned into "" first, so any other
		// value, including a missing key, leaves the legend on.
		style = (String)chartStyleMap.get("showLegend");
		if (style == null){style = "";}
		if (style.equals("0"))
			showLegend = false;
		
		style = (String)chartStyleMap.get("showTooltips");
		if (style == null){style = "";}
		if (style.equals("0"))
			showTooltips = false;
		
		chart = ChartFactory.createTimeSeriesChart(title,
												   x,
												   y,
												   dataset,
												   showLegend,
												   showTooltips,
												   false);
		chart.setBackgroundPaint(Color.white);

		XYPlot xyplot = (XYPlot)chart.getPlot();
		
		// Paint keys take a colour name or an "r,g,b" triple through getColor; an unreadable value
		// gives gray instead of an error.
		style = (String)chartStyleMap.get("BackgroundPaint");
		if (style != null){
		    xyplot.setBackgroundPaint(getColor(style));
		}
		else{
		    xyplot.setBackgroundPaint(Color.black);
		}
		
		
		style = (String)chartStyleMap.get("DomainGridlinePaint");
		if (style != null){
			xyplot.setDomainGridlinePaint(getColor(style));
		}
		else{
			xyplot.setDomainGridlinePaint(Color.white);
		}
		
		
		style = (String)chartStyleMap.get("RangeGridlinePaint");
		if (style != null){
			xyplot.setRangeGridlinePaint(getColor(style));
		}
		else{
			xyplot.setRangeGridlinePaint(Color.white);
		}
		
		xyplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		
		// A value other than "0" sets nothing, leaving whatever the plot already has. Only a
		// missing key turns the crosshair on explicitly.
		style = (String)chartStyleMap.get("DomainCrosshairVisible");
		if (style != null){				
			if (style.equals("0"))
				xyplot.setDomainCrosshairVisible(false);
		}
		else{
			xyplot.setDomainCrosshairVisible(true);
		}
		
		style = (String)chartStyleMap.get("RangeCrosshairVisible");
		if (style != null){
			if (style.equals("0"))
				xyplot.setRangeCrosshairVisible(false);
		}
		else{
			xyplot.setRangeCrosshairVisible(true);
		}
		
		XYLineAndShapeRenderer xylineandshaperenderer = (XYLineAndShapeRenderer)xyplot.getRenderer();
		
		// Same rule as the crosshairs: "0" hides the point shapes, a missing key shows them, and
		// any other value leaves the renderer unchanged.
		style = (String)chartStyleMap.get("BaseShapesVisible");
		if (style != null){
			if (style.equals("0"))
				xylineandshaperenderer.setBaseShapesVisible(false);
		}
		else{
			xylineandshaperenderer.setBaseShapesVisible(true);
		}
		
		// The first series is painted white whenever the dataset has any series, whatever the
		// style map says; the other series keep the renderer's colours.
		int num = dataset.getSeriesCount();
		if (num > 0)
			xylineandshaperenderer.setSeriesPaint(0,Color.white);
		
		
		DateAxis dateaxis = (DateAxis)xyplot.getDomainAxis();
		// The date pattern is applied as in the unstyled builder.
		dateaxis.setDateFormatOverride(new SimpleDateFormat(dateFormat));
		return chart;
	}
	
	
	
	/**
	 * Minute-only version of getTimeSeriesDataset. Each map in chartSqlList gives one series,
	 * added in list order, and an empty list yields an empty collection.
	 */
	public static TimeSeriesCollection getMinuteTimeSeriesDataset(Connection cn,List chartSqlList)
	throws Exception{
		TimeSeriesCollection ds = new TimeSeriesCollection();
		Map map = null;
		String sql = null;
		String name = null;
		int i = 0;
		int num = 0;
		TimeSeries ts = null;
		num = chartSqlList.size();
		for (i=0;i<num;i++){
			map = (Map)chartSqlList.get(i);
			name = (String)map.get("name");
			sql = (String)map.get("sql");
			ts = JFreeChartUtil.getMinuteTimeSeries(cn,sql,name);
			ds.addSeries(ts);
		}
		return ds;
	}
	
	
	public static TimeSeriesCollection getTimeSeriesDataset(Connection cn,List chartSqlList,String type)
		throws Exception {
		
		String[] arr = new String[]{"minute","hour","day","month","year"};
		int flag = 0;
		// The type is checked with StringUtil.containsValue before any query runs, and a result
		// below 1 throws. The mapping below uses exact equals on the five strings.
		flag = StringUtil.containsValue(arr,type);
		if (flag < 1)
			throw new Exception("fault TimeSeries chart type");
		
		int itype = -1;
		if(type.equals("minute"))
			itype = MINUTE;
		if(type.equals("hour"))
			itype = HOUR;
		if(type.equals("day"))
			itype = DAY;
		if(type.equals("month"))
			itype = MONTH;
		if(type.equals("year"))
			itype = YEAR;
		
		TimeSeriesCollection ds = new TimeSeriesCollection();
		Map map = null;
		String sql = null;
		String name = null;
		int i = 0;
		int num = 0;
		TimeSeries ts = null;
		num = chartSqlList.size();
		for (i=0;i<num;i++){
			map = (Map)chartSqlList.get(i);
			name = (String)map.get("name");
			sql = (String)map.get("sql");
			
			// Each query goes through the reader for the chosen granularity. A failing query
			// throws and stops the whole dataset, while bad rows are only skipped.
			if (itype == MINUTE)
				ts = JFreeChartUtil.getMinuteTimeSeries(cn,sql,name);
			if (itype == HOUR)
				ts = JFreeChartUtil.getHourTimeSeries(cn, sql, name);
			if (itype == DAY)
				ts = JFreeChartUtil.getDayTimeSeries(cn, sql, name);
			if (itype == MONTH)
				ts = JFreeChartUtil.getMonthTimeSeries(cn, sql, name);
			if(itype == YEAR)
				ts = JFreeChartUtil.getYearTimeSeries(cn, sql, name);
			
			// Series are added in list order, which fixes their index: index 0 is the series the
			// styled builder paints white.
			ds.addSeries(ts);
		}
		return ds;
	}
	
	/**
	 * Maps nine lower-case names to AWT constants. Matching is exact, so "Red" falls through to
	 * the r,g,b parse and ends as gray. Null also gives gray.
	 */
	public static Color getColor(String colorName){
		Color color = null;
		if (colorName == null)
			return Color.gray;
		if (colorName.equals("white"))
			return Color.white;
		if (colorName.equals("black"))
			return Color.black;
		if (colorName.equals("blue"))
			return Color.blue;
		if (colorName.equals("green"))
			return Color.green;
		if (colorName.equals("red"))
			return Color.red;
		if (colorName.equals("gray"))
			return Color.gray;
		if (colorName.equals("pink"))
			return Color.pink;
		if (colorName.equals("yellow"))
			return Color.yellow;
		if (colorName.equals("orange"))
			return Color.orange;
		// otherwise expect "r,g,b"
		try{
			// "255,128,0" gives Color(255,128,0). "255,0" throws on arr[2], " 255,0,0" fails
			// parseInt on the space, and "300,0,0" is rejected by the Color constructor's 0 to 255
			// check, so all three end as gray.
			String[] arr = colorName.split(",");
			int r = 0;
			int g = 0;
			int b = 0;
			r = Integer.parseInt(arr[0]);
			g = Integer.parseInt(arr[1]);
			b = Integer.parseInt(arr[2]);
			color = new Color(r,g,b);
		}catch(Exception e){
			color = Color.gray;
		}
		return color;
	}
}
