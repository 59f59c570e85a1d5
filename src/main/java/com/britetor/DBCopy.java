package com.britetor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * <p>
 * @Function:Copy the sql resultset to table 
 * </p>
 * 
 */
public class DBCopy {
	/**
	 * All members are static, so the class is never instantiated.
	 */
	private DBCopy() {
		
	}
	/**
	 * <p>Function:set oracle database session's date format </p>
	 * @param cn
	 * @param format
	 */
	public static void setDateFormat(Connection cn,String format){
		// The setting lasts for this connection's session only. Any failure, including one from
		// createStatement, is swallowed, so callers cannot tell whether the format took effect.
		Statement stmt = null;
		String sql = null;
		
		try {
			stmt = cn.createStatement();
			sql = "alter session set nls_date_format='"
			    + format
			    + "'";
			
			stmt.executeUpdate(sql);
		} catch (Exception e) {
			 return;
		}finally{
			DBUtil.close(stmt);
		}
	}
	
	/**
	 * <p>Function: set the database session date format to "yyyy-mm-dd hh24:mi:ss" </p>
	 * @param cn
	 */
	public static void setDateFormat(Connection cn){
		// Same as the two-argument form, with the format fixed to yyyy-mm-dd hh24:mi:ss.
		Statement stmt = null;
		String sql = null;
		String format = "yyyy-mm-dd hh24:mi:ss";
		
		try {
			stmt = cn.createStatement();
			sql = "alter session set nls_date_format='"
			    + format
			    + "'";
			
			stmt.executeUpdate(sql);
		} catch (Exception e) {
			 return;
		}finally{
			DBUtil.close(stmt);
		}
	}
	

	/**
	 * <p>Function: get the col data type </p>
	 * @param cn the database connection to read meta data
	 * @param t the table name or sql query write in from statements
	 * @param cols the col list that need to read meta data
	 * @return col type array ,0 represent string,1 represents date
	 * @throws Exception
	 */
	public static int[] getColType(Connection cn,String t,String cols) throws Exception{
		// The condition 1>2 is never true, so no rows come back and only the column metadata is
		// read, in the order given by cols.
		String sql = "select ";
		sql = sql + cols+" from "+t+" where 1>2";
		
		Statement stmt = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
		int i = 0;
		int num = 0;
		String className = null;
		
		try {
			stmt = cn.createStatement();
			rs = stmt.executeQuery(sql);
			
			rsmd = rs.getMetaData();
			
			num = rsmd.getColumnCount();
			//0 represent string,1 represent date
			int[] arrType = new int[num];
			
			for(i = 1;i<=num;i++){
				
				className = rsmd.getColumnClassName(i);
				
				// Only these two class names map to 1. Every other type, numbers included, maps to
				// 0 and is later bound as a string.
				if(className.equals("java.sql.Date")||
						className.equals("java.sql.Timestamp")){
					arrType[i-1] = 1;
				}else{
					arrType[i-1] = 0;
				}
				
			}
			
			return arrType;
		} catch (Exception e) {
			throw e;
		}finally{
			DBUtil.close(rs);
			DBUtil.close(stmt);
		}
		
	}
	
	
	/**
	 * <p>Function: empties the table, trying "truncate table" and then "delete from"; an error of delete is thrown</p>
	 */
	public static void truncate(Connection cn,String t)throws Exception{
		// Both statements always run, even when truncate succeeds. An error of truncate is dropped,
		// since delete follows; an error of delete means the table could not be emptied.
		String sql = "truncate table "+t;
		
			try {
				DBUtil.update(cn, sql, null);
			} catch (Exception e) {
				
			}
		
			sql = "delete from "+t;
			try {
				DBUtil.update(cn, sql, null);
			} catch (Exception e) {
				throw e;
			}
			
	}
	
	
	/**
	 * <p>Function:Copy the result,and no transaction is used</p> 
	 * 
	 * @param cn_src source data source connection
	 * @param cn_sink sink data source connection
	 * @param sqlq source data source sql that must write in select statements
	 * @param tab_sink target table name
	 * @param cols_sink columns that need to be inserted
	 * @return the copy rows count
	 * @throws Exception
	 */
	public static int copy(Connection cn_src,Connection cn_sink,String sqlq,String tab_sink,String cols_sink)
	    throws Exception
	{
		int num = 0;
		Timestamp ts = null;
		
		int i = 0;
		int colNum = 0;
		String[] arrCol = cols_sink.split(",");
		// Column types come from the sink table, not the source query. The sink therefore decides
		// which values are parsed as timestamps.
		int[] colType = getColType(cn_sink,tab_sink,cols_sink);
		String v = null;
		String sqli = null;
		
		colNum = colType.length;
		
		Statement stmt = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
		
		PreparedStatement ps = null;
		
		
		try {
			//the source date format is set to "yyyy-mm-dd hh24:mi:ss"
			setDateFormat(cn_src);
			
			// The source date format is set first so that date columns read through getString
			// arrive as yyyy-mm-dd hh24:mi:ss text. If setting the format fails, the session's
			// current format is used.
			stmt = cn_src.createStatement();
			
			rs = stmt.executeQuery(sqlq);
			rsmd = rs.getMetaData();
			
			// Columns are matched by position only; names are never compared.
			if(rsmd.getColumnCount()!=colNum){
			    throw(new Exception("字段数不匹配，请检查sql语句，"+
						"source and sink column num is not right,please check sql"));
			}
			
			sqli = "insert into "+tab_sink+"("+cols_sink+") values(";
			sqli = sqli+StringUtil.getSepStr("?", ",", colNum)+")";
			
			ps = cn_sink.prepareStatement(sqli);
			
			while(rs.next()){
				
				for(i = 1;i<=colNum;i++){
					// Every value is read as text, whatever its source type. A null is bound
					// through setString.
					v = rs.getString(i);
					
					if(v==null){
						
						ps.setString(i, null);
						
					}else{
					
						if(colType[i-1]<1){
							ps.setString(i, v);						
						}else{
							// Date and timestamp sink columns get the text parsed into a
							// Timestamp.
							ts = StringUtil.getTimestamp(v, null);
							ps.setObject(i, ts);
						}
					
					}//end if
					
				}//end for
				
				// Each row is a separate insert. This method never commits or rolls back, so
				// whether rows already inserted survive a later failure depends on the sink
				// connection's auto-commit setting.
				ps.executeUpdate();
				num++;
				
			}//end while
			
			return num;
		} catch (Exception e) {
			// The new exception carries the rows inserted so far. The original exception survives
			// only as text, not as the cause.
			throw(new Exception(e+","+"已复制记录数 "+num));
		}finally{
			DBUtil.close(rs);
			DBUtil.close(stmt);
			DBUtil.close(ps);
		}
	
	}
	
	
	/**
	 * <p>Function:Copy the result from source data source to target data source</p>
	 * @param cn_src source data source connection
	 * @param cn_sink sink data source connection
	 * @param sqlq source data source sql that must write in select statements
	 * @param tab_sink target table name
	 * @param cols_sink columns that need to be inserted
	 * @param del_flag the delete table switch,if the del_flag is more than 0,this method will 
	 * empty tab_sink before inserting,else this method will do nothing
	 * @return the copy rows count
	 * @throws Exception
	 */
	public static int copy(Connection cn_src,Connection cn_sink,String sqlq,String tab_sink,String cols_sink,int del_flag)
	    throws Exception
	{
		
		// Behaves like the five-argument copy, except that it can empty the sink table first.
		int num = 0;
		
		Timestamp ts = null;
		
		int i = 0;
		int colNum = 0;
		String[] arrCol = cols_sink.split(",");
		int[] colType = getColType(cn_sink,tab_sink,cols_sink);
		
		String v = null;
		String sqli = null;
		
		
		colNum = colType.length;
		
		Statement stmt = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
		
		PreparedStatement ps = null;
		
		
		try {
			setDateFormat(cn_src);
			
			stmt = cn_src.createStatement();
			
			rs = stmt.executeQuery(sqlq);
			
			rsmd = rs.getMetaData();
			
			if(rsmd.getColumnCount()!=colNum){
			    throw(new Exception("字段数不匹配，请检查sql语句，"+
						"source and sink column num is not right,please check sql"));
			}
			
			sqli = "insert into "+tab_sink+"("+cols_sink+") values(";
			sqli = sqli+StringUtil.getSepStr("?", ",", colNum)+")";
			
			ps = cn_sink.prepareStatement(sqli);
			
			// Emptying happens only after the column-count check and the prepare succeed, so a
			// mismatched query fails before the sink table is touched.
			if(del_flag>0){
			    truncate(cn_sink, tab_sink);
			}
			
			while(rs.next()){
				
				for(i = 1;i<=colNum;i++){
					v = rs.getString(i);
					
					if(v==null){
						
						ps.setString(i, null);
						
					}else{
					
						if(colType[i-1]<1){
							ps.setString(i, v);						
						}else{
							ts = StringUtil.getTimestamp(v, null);
							ps.setObject(i, ts);
						}
					
					}//end if
					
				}//end for
				
				ps.executeUpdate();
				num++;
				
			}//end while
			
			return num;
		} catch (Exception e) {
			throw(new Exception(e+","+"已复制记录数 "+num));
		}finally{
			DBUtil.close(rs);
			DBUtil.close(stmt);
			DBUtil.close(ps);
			
		}
	
	}
	

}
