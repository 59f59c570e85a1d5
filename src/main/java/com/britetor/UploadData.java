/*
 * Imports DBF data files into the system's tables and computes the derived air and water quality
 * values. getDataType classifies a file by the prefix of its lower-cased name: r for air daily
 * report, y for air forecast, w for water station data. hasInserted and insert_data_file read and
 * write the t_data_file registry of imported file names. air, yb and water copy DBF rows into a
 * target table through a single prepared insert built by getSqli. The air paths turn each SO2, NO2
 * and PM concentration into an API value, then derive the maximum, the main pollutant and the
 * level with its description.
 */
package com.britetor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadData {
	/**
	 * Looks the name up in t_data_file and returns 1 if any row matches, 0 otherwise. Single
	 * quotes are doubled so the name can sit inside the quoted SQL literal.
	 */
	public static int hasInserted(Connection cn,String t)
			throws Exception {
		int flag = 0;//返回0，代表没有导入过，1代表已导入过
		Map map = null;
		//文件名中的单引号需转义
		String name = t == null ? null : t.replace("'", "''");
		String sql = "select * from t_data_file where file_name='"+name+"'";
		map = DBUtil.queryOne(cn, sql, null);
		if(map==null){
			flag = 0;
		}
		else{
			flag = 1;
		}		
		return flag;
	}
	/**
	 * Returns the lower-cased part before the first dot, e.g. "RHZ0101.DBF" gives "rhz0101".
	 * Returns null when there is no dot or the dot is the first character.
	 */
	public static String getTabName(String dbf)throws Exception{
		String s = null;
		dbf = dbf.toLowerCase();
		int ipos = 0;
		ipos = dbf.indexOf(".");
		if(ipos>0){
			s = dbf.substring(0,ipos);
		}
		return s;
	}
	public static String getDataType(String dbf)throws Exception{
		String s = null;
		String t = getTabName(dbf);
		if(t==null) t = "";
		// This check comes first, so any name containing rhz anywhere is treated as daily data.
		if(t.indexOf("rhz")>=0) return "r";//代表日报数据
		if(t.indexOf("zkyhz")>=0) return "y";//代表预报数据
		//以下代表水质类数据
		s = "wjk,wjh,wjj,wwj,wyl,wfc,wjx,wfk";
		// For water data, the name's first three characters must occur in the list s. Names
		// shorter than three characters fall through to the exception.
		if(t.length()>=3){
			t = t.substring(0,3);
			if(s.indexOf(t) >= 0) return "w";
		}
		throw new Exception("DBF数据文件名不正确<br>"+
				"空气日报前缀为rhz<br>"+
				"空气预报前缀为zkyhz<br>"+
				"水质周报前缀为"+s+"中的一个，代表水站的编号");		
	}
	
	/**
	 * 给定SO2浓度，求取对应的API指数
	 * @param so2
	 * @return
	 */
	public static int get_so2_api(double so2)throws Exception{
		// Linear interpolation across eight concentration bands, each mapped to an API range. For
		// example, so2 = 0.1 falls in band 0.05–0.15 with slope 50/0.1 = 500, so api = 50 +
		// 500*0.05 = 75. The bands' ends meet, so the result is continuous, and 2.62 and above is
		// capped at 500.
		double api = 0d;
		//第一级		
		double d = 0d;
		//对0到50之间的API值对应的SO2浓度而计算 	
		if(so2<=0d) api = 0d;
		if(so2>0d && so2<=0.05d) {
			d = (50d-0d)/ (0.05d-0.d);
			api = 0d + d*(so2-0d);
		}
		//第二级	
		if(so2>0.05d && so2<=0.15d) {
			d = (100d-50d)/ (0.15d-0.05d);
			api = 50d + d*(so2-0.05d);
		}
		 //第三级		
		if(so2>0.15d && so2<=0.475d) {
			d = (150d-100d)/ (0.475d-0.15d);
			api = 100d + d*(so2-0.15d);
		}
		//第四级	
		if(so2>0.475d && so2<=0.8d) {
			d = (200d-150d)/ (0.8d-0.475d);
			api = 150d + d*(so2-0.475d);
		}
		//第五级	
		if(so2>0.8d && so2<=1.2d) {
			d = (250d-200d)/ (1.2d-0.8d);
			api = 200d + d*(so2-0.8d);
		}
		//第六级	
		if(so2>1.2d && so2<=1.6d) {
			d = (300d-250d)/ (1.6d-1.2d);
			api = 250d + d*(so2-1.2d);
		}
		//第七级	
		if(so2>1.6d && so2<=2.1d) {
			d = (400d-300d)/ (2.1d-1.6d);
			api = 300d + d*(so2-1.6d);
		}
		//第八级	
		if(so2>2.1d && so2<2.62d) {
			d = (500d-400d)/ (2.62d-2.1d);
			api = 400d + d*(so2-2.1d);
		}
		// The eighth band excludes 2.62, so this line is the only one that handles that value.
		if(so2>=2.62d) api = 500d;
		
		// The fractional API is rounded up to an integer by double2int.
		return double2int(api);
	}
	public static int get_no2_api(double no2)throws Exception{
		// Same banded interpolation as SO2, with NO2 breakpoints. For example, no2 = 0.1 lies in
		// 0.08–0.12 with slope 50/0.04 = 1250, so api = 50 + 1250*0.02 = 75. Values of 0.94 and
		// above give 500.
		double api = 0d;
		//第一级		
		double d = 0d;
		//对0到50之间的API值对应的NO2浓度而计算 	
		if(no2<=0d) api = 0d;
		if(no2>0d && no2<=0.08d) {
			d = (50d-0d)/ (0.08d-0.d);
			api = 0d + d*(no2-0d);
		}
		//第二级	
		if(no2>0.08d && no2<=0.12d) {
			d = (100d-50d)/ (0.12d-0.08d);
			api = 50d + d*(no2-0.08d);
		}
		 //第三级		
		if(no2>0.12d && no2<=0.2d) {
			d = (150d-100d)/ (0.2d-0.12d);
			api = 100d + d*(no2-0.12d);
		}
		//第四级	
		if(no2>0.2d && no2<=0.28d) {
			d = (200d-150d)/ (0.28d-0.2d);
			api = 150d + d*(no2-0.2d);
		}
		//第五级	
		if(no2>0.28d && no2<=0.4225d) {
			d = (250d-200d)/ (0.4225d-0.28d);
			api = 200d + d*(no2-0.28d);
		}
		//第六级	
		if(no2>0.4225d && no2<=0.565d) {
			d = (300d-250d)/ (0.565d-0.4225d);
			api = 250d + d*(no2-0.4225d);
		}
		//第七级	
		if(no2>0.565d && no2<=0.75d) {
			d = (400d-300d)/ (0.75d-0.565d);
			api = 300d + d*(no2-0.565d);
		}
		//第八级	
		if(no2>0.75d && no2<0.94d) {
			d = (500d-400d)/ (0.94d-0.75d);
			api = 400d + d*(no2-0.75d);
		}
		if(no2>=0.94d) api = 500d;
		
		return double2int(api);
	}
	public static int get_pm_api(double pm)throws Exception{
		// Same scheme with PM breakpoints. For example, pm = 0.36 lies in 0.35–0.385 with slope
		// 50/0.035 ≈ 1428.57, so api ≈ 200 + 14.29 = 214.29, which double2int raises to 215.
		double api = 0d;
		//第一级		
		double d = 0d;
		//对0到50之间的API值对应的PM浓度而计算 	
		if(pm<=0d) api = 0d;
		if(pm>0d && pm<=0.05d) {
			d = (50d-0d)/ (0.05d-0.d);
			api = 0d + d*(pm-0d);
		}
		//第二级	
		if(pm>0.05d && pm<=0.15d) {
			d = (100d-50d)/ (0.15d-0.05d);
			api = 50d + d*(pm-0.05d);
		}
		 //第三级		
		if(pm>0.15d && pm<=0.25d) {
			d = (150d-100d)/ (0.25d-0.15d);
			api = 100d + d*(pm-0.15d);
		}
		//第四级	
		if(pm>0.25d && pm<=0.35d) {
			d = (200d-150d)/ (0.35d-0.25d);
			api = 150d + d*(pm-0.25d);
		}
		//第五级	
		if(pm>0.35d && pm<=0.385d) {
			d = (250d-200d)/ (0.385d-0.35d);
			api = 200d + d*(pm-0.35d);
		}
		//第六级	
		if(pm>0.385d && pm<=0.42d) {
			d = (300d-250d)/ (0.42d-0.385d);
			api = 250d + d*(pm-0.385d);
		}
		//第七级	
		if(pm>0.42d && pm<=0.5d) {
			d = (400d-300d)/ (0.5d-0.42d);
			api = 300d + d*(pm-0.42d);
		}
		//第八级	
		if(pm>0.5d && pm<0.6d) {
			d = (500d-400d)/ (0.6d-0.5d);
			api = 400d + d*(pm-0.5d);
		}
		if(pm>=0.6d) api = 500d;
		
		return double2int(api);
	}

	/**
	 * double型转化为整型
	 * 3转化为3，4.2转化为5
	 * @param d
	 * @return
	 */
	public static int double2int(double d)throws Exception{
		int intValue = 0;
		// Rounding to six decimals first removes floating-point noise, so a computed 75.0000000001
		// becomes 75 and is not bumped up to 76.
		d = Math.round(d*1000000d)/1000000d;//先去掉浮点运算的尾差
		String s = d+"";
		int i = 0;
		i = s.indexOf(".");
		// Keeps the integer digits of the decimal text, e.g. "4.2" gives "4".
		if(i>=0) s = s.substring(0,i);
		intValue = Integer.parseInt(s);
		// Adds one when any fraction remains, so 4.2 becomes 5 while 3.0 stays 3.
		if(d>intValue) intValue++;
		
		return intValue;
	}
	/**
	 * 字符串转化成双精度
	 * @param s
	 * @return
	 * @throws Exception
	 */
	public static double getDouble(String s) throws Exception{
		double d = 0d;
		try{
			// A null or unparsable string falls into the catch and yields 0, which the API
			// functions map to 0.
			d = Double.parseDouble(s);
		}catch(Exception e){
			d = 0d;
		}
		return d;
	}
	public static int getMaxInt(int v1,int v2,int v3){
		int max = 0;
		if(v1>=v2) max = v1;
		else max = v2;
		if(max<v3) max = v3;
		return max;
	}
	//得到空气质量的主要污染物
	public static String getPolution(int api_so2,int api_no2,int api_pm)throws Exception{
		// The pollutant checks run in order, so on a tie the later match wins: PM over NO2, and
		// NO2 over SO2.
		int api_max = getMaxInt(api_so2,api_no2,api_pm);
		String s = null;
		if(api_max == api_so2) s = "二氧化硫";
		if(api_max == api_no2) s = "二氧化氮";
		if(api_max == api_pm) s = "可吸入颗粒物";
		return s;
	}
	//得到空气质量的级别对应描述，列表如下
	//level: Ⅰ，Ⅱ，Ⅲ1，Ⅲ2，Ⅳ1，Ⅳ2，Ⅴ
	//desc: 优，良，轻微污染，轻度污染，中度污染，中重度污染，重度污染
	public static String[] getLevelAndDesc(int api_max)throws Exception{
		String level = null;
		String description = null;
		// Element 0 is the level and element 1 the description, e.g. 120 gives Ⅲ1. A negative API
		// matches no band and leaves both elements null.
		String[] arr = new String[2];
		if(api_max>=0 && api_max<=50) {level = "Ⅰ";description="优";}
		if(api_max>50 && api_max<=100) {level = "Ⅱ";description="良";}
		if(api_max>100 && api_max<=150) {level = "Ⅲ1";description="轻微污染";}
		if(api_max>150 && api_max<=200) {level = "Ⅲ2";description="轻度污染";}
		if(api_max>200 && api_max<=250) {level = "Ⅳ1";description="中度污染";}
		if(api_max>250 && api_max<=300) {level = "Ⅳ2";description="中重度污染";}
		if(api_max>300) {level = "Ⅴ";description="重度污染";}
		arr[0] = level;arr[1] = description;
		return arr;
	}
	/**
	 * air:空气监测站记录数据
	 * yb:空气预报记录数据
	 * water:水质监测站记录数据
	 * 
	 * t 是要导入数据的本系统数据表的表名
	 * 
	 * @param cn
	 * @param t_dbf dbf数据表名
	 * @param t 表名
	 * @param req
	 * @throws Exception
	 */
	public static void air(Connection cn,String t_dbf,String t,HttpServletRequest req)throws Exception{
		//下面的id是表t的主关键ID号
		int id =0;
		Connection cn_dbf = null;//dbf数据库连接
		Statement stmt_dbf = null;
		ResultSet rs_dbf = null;
		
		PreparedStatement ps = null;
		String sql_dbf = null;
		String sql = null;//对本系统数据表t的插入语句
		String cols = null;//对本系统数据表t的插入语句的插入字段
		// The column order here fixes the parameter indexes 1–16 used below, so the two must be
		// changed together.
		cols = "air_id,stcode,stname,filltime,dwcode,dwname,so2,no2,pm,api_so2,api_no2,api_pm,api_max,polution,lvl,description";
		sql = getSqli(t,cols);
		
		//空气质量变量
		int api_max = 0;
		int api_so2 = 0;
		int api_no2 = 0;
		int api_pm = 0;
		String[] arr = null;		
		//dbf数据各字段
		String filltime = null;
		String so2 = null;
		String no2 = null;
		String pm = null;
		String polution = null;
		try{
			// The DBF connection is opened per call and closed in finally. The caller's connection
			// cn is not closed here.
			cn_dbf = AirApp.getDbfConn(req);//得到相应的dbf数据库的连接
			sql_dbf = "select * from "+quoteName(cn_dbf,t_dbf);
			stmt_dbf = cn_dbf.createStatement();
			rs_dbf = stmt_dbf.executeQuery(sql_dbf);
			//预备对本系统的目标表进行插入操作
			ps = cn.prepareStatement(sql);
			while(rs_dbf.next()){
				//以下开始对本系统的目标表的动态插入
				id = DBUtil.getNextIntValue(cn, "select max(air_id) from "+t);
				ps.setString(1,id+"");
				ps.setString(2,rs_dbf.getString("stcode"));
				ps.setString(3,rs_dbf.getString("stname"));
				// The date text is built as yy-mm-dd from three separate DBF columns.
				filltime = rs_dbf.getString("yy")+"-"+rs_dbf.getString("mm")+"-"+rs_dbf.getString("dd");
				ps.setString(4,filltime);
				ps.setString(5,rs_dbf.getString("dwcode"));
				ps.setString(6,rs_dbf.getString("dwname"));
				so2 = rs_dbf.getString("so2");
				ps.setString(7,so2);
				no2 = rs_dbf.getString("no2");
				ps.setString(8,no2);
				pm = rs_dbf.getString("pm");
				ps.setString(9,pm);				
				//空气质量计算开始
				api_so2 = get_so2_api(getDouble(so2));
				api_no2 = get_no2_api(getDouble(no2));
				api_pm = get_pm_api(getDouble(pm));
				// The largest of the three APIs drives the level lookup.
				api_max = getMaxInt(api_so2,api_no2,api_pm);
				//空气质量的级别描述
				arr = getLevelAndDesc(api_max);
				//得到空气主要污染物
				polution = getPolution(api_so2,api_no2,api_pm);
				ps.setString(10,api_so2+"");
				ps.setString(11,api_no2+"");
				ps.setString(12,api_pm+"");
				ps.setString(13,api_max+"");
				ps.setString(14,polution);
				ps.setString(15,arr[0]);
				ps.setString(16,arr[1]);
				//对本系统的目标表开始插入操作
				ps.executeUpdate();
			}
		}catch(Exception e){
			// Any failure, including SQL errors on the target, is rethrown as a new exception
			// whose message carries the original message after a fixed prefix.
			String msg = "数据入库时出错，请检查dbf数据格式是否正确---"+e.getMessage();
			throw new Exception(msg);
		}
		finally{
			DBUtil.close(ps);
			DBUtil.close(cn_dbf);
		}
	}
	//只导入dbf数据的第一条记录
	public static void yb(Connection cn,String t_dbf,String t,HttpServletRequest req)throws Exception{
		//下面的id是表t的主关键ID号
		int id =0;
		Connection cn_dbf = null;//dbf数据库连接
		Statement stmt_dbf = null;
		ResultSet rs_dbf = null;
		
		PreparedStatement ps = null;
		String sql_dbf = null;
		String sql = null;//对本系统数据表t的插入语句
		String cols = null;//对本系统数据表t的插入语句的插入字段
		cols = "air_id,stcode,stname,filltime,dwcode,dwname,so2,no2,pm,api_so2,api_no2,api_pm,api_max,polution,lvl,description";
		sql = getSqli(t,cols);
		
		//空气质量变量
		int api_max = 0;
		int api_so2 = 0;
		int api_no2 = 0;
		int api_pm = 0;
		String[] arr = null;		
		//dbf数据各字段
		String filltime = null;
		String so2 = null;
		String no2 = null;
		String pm = null;
		String polution = null;
		try{
			cn_dbf = AirApp.getDbfConn(req);//得到相应的dbf数据库的连接
			sql_dbf = "select * from "+quoteName(cn_dbf,t_dbf);
			stmt_dbf = cn_dbf.createStatement();
			rs_dbf = stmt_dbf.executeQuery(sql_dbf);
			//预备对本系统的目标表进行插入操作
			ps = cn.prepareStatement(sql);
			if(rs_dbf.next()){
				//以下开始对本系统的目标表的动态插入
				id = DBUtil.getNextIntValue(cn, "select max(air_id) from "+t);
				ps.setString(1,id+"");
				ps.setString(2,rs_dbf.getString("stcode"));
				ps.setString(3,rs_dbf.getString("stname"));
				filltime = rs_dbf.getString("yy")+"-"+rs_dbf.getString("mm")+"-"+rs_dbf.getString("dd");
				ps.setString(4,filltime);
				ps.setString(5,rs_dbf.getString("dwcode"));
				ps.setString(6,rs_dbf.getString("dwname"));
				so2 = rs_dbf.getString("so2");
				ps.setString(7,so2);
				no2 = rs_dbf.getString("no2");
				ps.setString(8,no2);
				pm = rs_dbf.getString("pm");
				ps.setString(9,pm);				
				//空气质量计算开始
				api_so2 = get_so2_api(getDouble(so2));
				api_no2 = get_no2_api(getDouble(no2));
				api_pm = get_pm_api(getDouble(pm));
				api_max = getMaxInt(api_so2,api_no2,api_pm);
				//空气质量的级别描述
				arr = getLevelAndDesc(api_max);
				//得到空气主要污染物
				polution = getPolution(api_so2,api_no2,api_pm);
				ps.setString(10,api_so2+"");
				ps.setString(11,api_no2+"");
				ps.setString(12,api_pm+"");
				ps.setString(13,api_max+"");
				ps.setString(14,polution);
				ps.setString(15,arr[0]);
				ps.setString(16,arr[1]);
				//对本系统的目标表开始插入操作
				ps.executeUpdate();
			}
		}catch(Exception e){
			String msg = "数据入库时出错，请检查dbf数据格式是否正确---"+e.getMessage();
			throw new Exception(msg);
		}
		finally{
			DBUtil.close(ps);
			DBUtil.close(cn_dbf);
		}
	}
	
	//water水质站信息
	public static void water(Connection cn,String t_dbf,String t,HttpServletRequest req)throws Exception{
		//下面的id是表t的主关键ID号
		int id =0;
		Connection cn_dbf = null;//dbf数据库连接
		Statement stmt_dbf = null;
		ResultSet rs_dbf = null;
		
		PreparedStatement ps = null;
		String sql_dbf = null;
		String sql = null;//对本系统数据表t的插入语句
		String cols = null;//对本系统数据表t的插入语句的插入字段
		// Eleven columns. Parameter indexes 1–11 below follow this order.
		cols = "id,dwcode,filltime,t,ph,do,ec,tb,imn,toc,nh3n";
		sql = getSqli(t,cols);
		
		String filltime = null;
		String dwcode = null;
		try{
			// The station code is the first three characters of the DBF table name, the same
			// prefix that getDataType checks for water files. A name shorter than three characters
			// throws here and is reported through the catch.
			dwcode = t_dbf.substring(0,3);
			cn_dbf = AirApp.getDbfConn(req);//得到相应的dbf数据库的连接
			sql_dbf = "select * from "+quoteName(cn_dbf,t_dbf);
			stmt_dbf = cn_dbf.createStatement();
			rs_dbf = stmt_dbf.executeQuery(sql_dbf);
			//预备对本系统的目标表进行插入操作
			ps = cn.prepareStatement(sql);
			while(rs_dbf.next()){
				//以下开始对本系统的目标表的动态插入
				id = DBUtil.getNextIntValue(cn, "select max(id) from "+t);
				ps.setString(1,id+"");
				ps.setString(2,dwcode);
				// Water files use a four-character yyyy year column, unlike the yy column in the
				// air files.
				filltime = rs_dbf.getString("yyyy")+"-"+rs_dbf.getString("mm")+"-"+rs_dbf.getString("dd");
				ps.setString(3,filltime);
				ps.setString(4,rs_dbf.getString("t"));
				ps.setString(5,rs_dbf.getString("ph"));
				ps.setString(6,rs_dbf.getString("do"));
				ps.setString(7,rs_dbf.getString("ec"));
				ps.setString(8,rs_dbf.getString("tb"));
				ps.setString(9,rs_dbf.getString("imn"));
				ps.setString(10,rs_dbf.getString("toc"));
				ps.setString(11,rs_dbf.getString("nh3n"));
				
				//对本系统的目标表开始插入操作
				ps.executeUpdate();
			}
		}catch(Exception e){
			String msg = "数据入库时出错，请检查dbf数据格式是否正确---"+e.getMessage();
			throw new Exception(msg);
		}
		finally{
			DBUtil.close(ps);
			DBUtil.close(cn_dbf);
		}
	}
	
	/**
	 * Issues an ALTER SESSION setting nls_date_format to f, with single quotes doubled. Any
	 * failure is ignored, and only the statement is closed.
	 */
	public static void setDateFormat(Connection cn,String f)throws Exception{
		Statement stmt = null;
		String sql = null;
		try{
			sql = "alter session set nls_date_format='"+(f == null ? null : f.replace("'", "''"))+"'";
			stmt = cn.createStatement();
			stmt.executeUpdate(sql);
		}catch(Exception e){
			return;
		}
		finally{
			DBUtil.close(stmt);
		}
	}
	
	//按数据库连接的标识符引号给表名加引号
	private static String quoteName(Connection cn,String name)throws Exception{
		// JDBC returns a space when the driver does not support identifier quoting. In that case
		// the name is used unquoted.
		String q = cn.getMetaData().getIdentifierQuoteString();
		if(q == null || q.trim().length() == 0) return name;
		// Embedded quote characters are doubled, e.g. with q = " the name a"b becomes "a""b".
		return q + name.replace(q, q + q) + q;
	}
	
	//得到数据表的插入字段串
	public static String getSqli(String t,String cols)throws Exception{
		// Builds one placeholder per column, e.g. t = x and cols = "a,b,c" give insert into
		// x(a,b,c) values(?,?,?).
		String sql = "";
		int i = 0;
		int num = 0;
		String[] arrCol = cols.split(",");
		num = arrCol.length;
		String s = "";
		for(i=0;i<num;i++){
			s = s+"?"+",";
		}
		int len = 0;
		len = s.length();
		// Removes the trailing comma left by the loop.
		if(len >0) s = s.substring(0,len-1);
		sql = "insert into "+t + "(" + cols + ") values(" + s+")";
		return sql;
	}
	/**
	 * Records t in t_data_file under the next file_id. This is the row hasInserted later finds for
	 * the same name.
	 */
	public static void insert_data_file(Connection cn,String t)throws Exception{
		try{
			int file_id = 0;
			file_id = DBUtil.getNextIntValue(cn, "select max(file_id) from t_data_file");
			String sql = "insert into t_data_file(file_id,file_name) values(?,?)";
			DBUtil.update(cn, sql, new Object[]{file_id+"",t});
		}catch(Exception e){
			throw e;
		}
	}
	
	/**
	 * 返回水质的级别
	 * 根据PH值判定
	 * 6<=ph<=9时为Ⅰ级
	 * @param ph
	 * @return
	 */
	public static int getWaterLevelByPH(double ph){
		// Zero or a negative reading returns 0 rather than a level. Any pH outside 6–9 jumps
		// straight to 6.
		if(ph<=0) return 0;
		if(ph<=9d && ph>=6d) return 1;
		else return 6;
	}
	/**
	 * 根据DDO判断水质
	 * @param ddo
	 * @return
	 */
	public static int getWaterLevelByDO(double ddo){
		// Higher dissolved oxygen means a better level. For example, 5.5 falls in 5.0–6.0 and
		// returns 3.
		if(ddo<=0d) return 0;
		if(ddo>=7.5d) return 1;
		else if(ddo<7.5 && ddo>=6.0) return 2;
		else if(ddo<6.0 && ddo>=5.0) return 3;
		else if(ddo<5.0 && ddo>=3.0) return 4;
		else if(ddo<3.0 && ddo>=2.0) return 5;
		else return 6;
	}
	/**
	 * 根据水中氨氮判断水质
	 * @param nh3n
	 */
	public static int getWaterLevelByNH3N(double nh3n){
		// Each band's upper bound is inclusive, e.g. 0.5 returns 2 and 0.51 returns 3. Anything
		// above 2.0 returns 6.
		if(nh3n<=0d) return 0;
		if(nh3n<=0.15d && nh3n>0d) return 1;
		if(nh3n<=0.5d && nh3n>0.15d) return 2;
		if(nh3n<=1.0d && nh3n>0.5d) return 3;
		if(nh3n<=1.5d && nh3n>1d) return 4;
		if(nh3n<=2.0d && nh3n>1.5d) return 5;
		return 6;
	}
	/**
	 * 由水中的IMN判断水质
	 */
	public static int getWaterLevelByIMN(double imn){
		// Bands end at 2, 4, 6, 10 and 15. Every value above 15 returns 6.
		if(imn<=0d) return 0;
		if(imn<=2d && imn>0d) return 1;
		if(imn<=4d && imn>2d) return 2;
		if(imn<=6d && imn>4d) return 3;
		if(imn<=10d && imn>6d) return 4;
		if(imn<=15d && imn>10d) return 5;
		if(imn>15d) return 6;
		return 6;
	}
	/**
	 * 按默认规则得到水的级别
	 * @param v1
	 * @param v2
	 * @param v3
	 * @param floor 水级别的下限值
	 * @return
	 */
	public static int getWaterLevel(int v1,int v2,int v3,int floor){
		// Returns the worst of the three levels, but never less than floor. For example, levels 1,
		// 2, 3 with floor 2 give 3, and levels 0, 1, 1 with floor 2 give 2.
		int max1 = 0;
		max1 = getMaxInt(v1,v2,v3);
		if(max1 >= floor) return max1;
		else return floor;
	}
	/**
	 * 返回水质级别的描述
	 */
	public static String getWaterLevelDesc(int lvl)	{
		// Maps levels 1–6 to Roman numerals, with 6 written as 劣Ⅴ. Any other value, including 0
		// for a missing reading, gives an empty string.
		if(lvl == 1) return "Ⅰ";
		else if(lvl == 2) return "Ⅱ";
		else if(lvl == 3) return "Ⅲ";
		else if(lvl == 4) return "Ⅳ";
		else if(lvl == 5) return "Ⅴ";
		else if(lvl == 6) return "劣Ⅴ";
		else return "";
	}
	
}
