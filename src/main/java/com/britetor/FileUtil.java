package com.britetor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件工具类
 *
 */
public class FileUtil {
	
	/**
	 * CRLF is used as the line separator no matter which platform the code runs on.
	 */
	private static String NEXTLINE = "\r\n";
	
    /** 返回固定的回车换行符 **/    
    public static String getNextLine(){
    	return(NEXTLINE);
    }
    
    
    /**
     * <p>Function:关闭文件Writer</p>
     * @param w the Writer that needed to close
     */
    public static void close(Writer w){
    	// Every error is ignored, including the NullPointerException raised when w is null.
    	try {
    		w.close();
    	} catch (Exception e) {
    		
    	}
    	
    }
    
    
    /** 将一个字符文件内容选择追加写到指定的文件中 **/
    public static void write(String file,String s,int appendFlag) throws Exception{
    	// The argument order is swapped here: write takes the file first, while write2File takes
    	// the content first.
    	FileUtil.write2File(s, file, appendFlag);
    }
    
    
    /** 从指定的文件中读取一个字符串 **/
    public static String read(String file) throws Exception{
    	return(FileUtil.readFromFile(file));
    }
    
    /**
     * <p>Function: 追加或覆盖写指定的字符串到指定的文件中</p>
     * @param s the string that want to save
     * @param file the target file
     * @param appendFlag append to the file if more than 0,else overwrite it
     * @throws Exception
     */
    public static void write2File(String s,String file,int appendFlag) throws Exception{
    	
    	BufferedWriter br = null;
    	
    	File f = null;
    	File f2 = null;
    	
    	try {
    		
    		// A value above zero appends. Zero or a negative value truncates the file before
    		// writing.
    		if(appendFlag>0){
    			br = new BufferedWriter(new FileWriter(file,true));
    		}else{
    			br = new BufferedWriter(new FileWriter(file,false));
    		}
    		   		
    		br.write(s);
    	
      } catch (Exception e) {
    	  throw e;
      }finally{
    	  try {
    	  // If the FileWriter could not be opened, br is still null. The resulting
    	  // NullPointerException is swallowed, so the original exception is the one that
    	  // propagates; an error of close itself, such as a failed flush, is thrown.
    	  br.close();
    	  } catch (Exception e) {
    		  if(br!=null) throw e;
    	  }
    	
      }
    	
    }//end write2File
    
    
    /**
     * <p>Function: 将指定的字符串写到指定的文件中</p>
     * @param s the string that want to save
     * @param file the target file
     * @throws Exception
     */
    public static void write2File(String s,String file) throws Exception{
    	
    	BufferedWriter br = null;
    	
    	File f = null;
    	File f2 = null;
    	
    	try {
    		
    		// Always overwrites the file, using the platform default charset.
    		br = new BufferedWriter(new FileWriter(file));
    		
    		br.write(s);
    	
      } catch (Exception e) {
    	  throw e;
      }finally{
    	  try {
    	  br.close();
    	  } catch (Exception e) {
    		  if(br!=null) throw e;
    	  }
    	
      }
    	
    }//end write2File
    
    
    /** 
     * <p>Function: 从指定的文件里面读取字符串</p>
     * @param f
     * @throws Exception
     */
    public static String readFromFile(String f)throws Exception{
       
    	String s = "";
    	char ch = ' ';
    	int i = 0;
    	
    	BufferedReader br = null;
    	
    	try {
    		
    		br = new BufferedReader(new FileReader(f));
    		
    		// Reads one character at a time until read returns -1, decoding with the platform
    		// default charset. An empty file yields "".
    		while((i=br.read())>=0){
    			ch = (char)i;
    			s = s+ch;
    		}
    		
    		br.close();
    		
    		return(s);
    		
    	} catch (Exception e) {
    		throw e;
    	}finally{
    		try {
    		   br.close();
    		} catch (Exception e2) {
    			
    		}
    		
    	}
    	
    }
    
    
    /**
     * <p>Function:创建指定的Java文件路径</p>
     * @param dir
     * @throws Exception
     */
    public static void createDirs(String dir) throws Exception{
    	
    	File f = null;
    	
		// mkdirs also creates missing parent directories. Its result is not checked.
		f = new File(dir);
		
		if(!f.exists()){
			f.mkdirs();
		}
    	
    }
    
    /**
     * <p>删除过期的文件</p>
     * @param dir 
     * @param time 单位毫秒
     * @throws Exception
     */
    public static void delOldFiles(String dir,long time) throws Exception{
    	
    	File f = null;
        File f2 = null;
        
        String name = null;
        
        long ms1 = System.currentTimeMillis();
		
		// Entries last modified before this cutoff are deleted. For example, time = 86400000
		// removes everything older than one day.
		long ms2 = ms1 - time;
		
		f = new File(dir);
		
		if(!f.exists()){
			throw(new Exception("指定的路径不存在 path["+dir+"] not exists"));
		}
		
		if(!f.isDirectory()){
			throw(new Exception("指定的路径不是目录 none dir["+dir+"]"));
		}
		
		// Only direct entries are examined. Subdirectories are included, and deleting a non-empty
		// one fails, with the result ignored.
		File[] ff = f.listFiles();
		
		int i = 0;
		int num = ff.length;
		
		for(i = 0;i<num;i++){
			f2 = ff[i];
			
			if(f2.lastModified()<ms2){
			    f2.delete();
			}
		}
		
    }
    
    /**
     * <p>Function:删除指定路径下的所有文件</p>
     * @param dir
     * @throws Exception
     */
    public static void delFiles(String dir) throws Exception{
    	
    	File f = null;
        File f2 = null;
        
        String name = null;
        
		f = new File(dir);
		
		if(!f.exists()){
			throw(new Exception("指定的路径不存在 path["+dir+"] not exists"));
		}
		
		if(!f.isDirectory()){
			throw(new Exception("指定的路径不是目录 none dir["+dir+"]"));
		}
		
		File[] ff = f.listFiles();
		
		int i = 0;
		int num = ff.length;
		
		for(i = 0;i<num;i++){
			f2 = ff[i];
			
			// The result of delete is ignored, so entries that cannot be removed stay in place
			// silently.
			f2.delete();
			
		}
		
    }
    
    
    public static void delFile(String file) throws Exception{
    	File f = null;
		
		f = new File(file);
		
		if(f.exists()){
			f.delete();
		}
    	
    }
    
    
    /**
     * <p> Function:create a text db file,system will treat the first line as db field name
     * </p>
     * @param cn db connection
     * @param sql query sql
     * @param cols the field name list
     * @param sep
     * @param file
     * @throws Exception
     */
    public static void createTextDBFile(Connection cn,String sql,
    		String cols,String sep,String file) throws Exception{
    	
    	// cols supplies only the header text and the column count. Values are read by position
    	// 1..num, so the query's first num columns must follow the same order.
    	String NEXTLINE = "\r\n";
    	
    	Statement stmt = null;
    	ResultSet rs = null;
    	String s = null;
    	
    	StringBuffer sb = new StringBuffer();
    	String v = null;
    	
    	String[] arrCol = cols.split(",");
    	
    	int i = 0;
    	int num = arrCol.length;
    	
    	try {
    		stmt = cn.createStatement();
    		
    		rs = stmt.executeQuery(sql);
    		
    		while(rs.next()){
    			
    			for(i = 1;i<=num;i++){
    				v = rs.getString(i);
    				
    				if(v==null){
    					v = " ";
    				}
    				
    				// A null or empty value is written as a single space, so every field keeps
    				// some content between separators.
    				if(v.length()<1){
    					v = " ";
    				}
    				
    				// The separator goes between fields, never after the last one.
    				if(i<num){
    				    sb.append(v).append(sep);
    				}else{
    					sb.append(v);
    				}
    				
    			}//end for----
    			
    			sb.append(NEXTLINE);
    		}
    		
    		sb.append(" "); //防止后面几条记录为空，文件行数减少
    		
    		s = cols+NEXTLINE+sb;
    		
    		write2File(s,file);
    		
    		
    	} catch (Exception e) {
    		throw e;
    	}finally{
    	   DBUtil.close(rs);
    	   DBUtil.close(stmt);
    	}
    }
    
    /**
     * <p> Function:create a text db file,system will treat the first line as db field name
     * </p>
     * @param cn db connection
     * @param sql query sql
     * @param cols the field name list
     * @param colSep the column separator
     * @param lineSep the line separator
     * @param file
     * @throws Exception
     */
    public static void createTextDBFile(Connection cn,String sql,
    		String cols,String colSep,String lineSep,String file) throws Exception{
    	
    	// Same as the five-argument form, except the caller chooses the line separator; the local
    	// NEXTLINE is not used.
    	String NEXTLINE = "\r\n";
    	
    	Statement stmt = null;
    	ResultSet rs = null;
    	String s = null;
    	
    	StringBuffer sb = new StringBuffer();
    	String v = null;
    	
    	String[] arrCol = cols.split(",");
    	
    	int i = 0;
    	int num = arrCol.length;
    	
    	try {
    		stmt = cn.createStatement();
    		
    		rs = stmt.executeQuery(sql);
    		
    		while(rs.next()){
    			
    			for(i = 1;i<=num;i++){
    				v = rs.getString(i);
    				
    				if(v==null){
    					v = " ";
    				}
    				
    				if(v.length()<1){
    					v = " ";
    				}
    				
    				if(i<num){
    				    sb.append(v).append(colSep);
    				}else{
    					sb.append(v);
    				}
    				
    			}//end for----
    			
    			sb.append(lineSep);
    		}
    		
    		sb.append(" "); //防止后面几条记录为空，文件行数减少
    		
    		s = cols+lineSep+sb;
    		
    		write2File(s,file);
    		
    		
    	} catch (Exception e) {
    		throw e;
    	}finally{
    	   DBUtil.close(rs);
    	   DBUtil.close(stmt);
    	}
    }
    
    /**
     * create text db file
     * @param cols A name list of cols seprated by ','(such as 'name,age,sex')
     * @param sep The column separator
     * @param list The list of row maps keyed by the col names
     * @param file The text db file
     * @throws Exception 
     */
    public static void createTextDBFile(String cols,String sep,List list,String file)
    throws Exception{
        	
    	String s = "";
    	String NEXTLINE = "\r\n";
    	
    	int i = 0;
    	int colNum = 0;
    	int j = 0;
    	int rowNum = 0;
    	
    	rowNum = list.size();
    	
    	String[] arrCol = cols.split(",");
    	colNum = arrCol.length;
        
    	Map map = null;
    	String v = null;
    	String colName = null;
    	
    	Object obj = null;
    	
    	// iflag is the index of the last column; the line break is written after it instead of
    	// sep.
    	int iflag = colNum-1;
    	
    	for(i = 0;i<rowNum;i++){
    		
    		map = (Map)list.get(i);
    		
    		for(j = 0;j<colNum;j++){
    			obj = map.get(arrCol[j]);
    			
    			// A missing key or a null value becomes an empty field, whereas the ResultSet
    			// variants write a space.
    			if(obj==null){
    				v = "";
    			}else{
    				v = obj+"";
    			}
    			
    			v = v.trim();
    			v = v.replaceAll("\r", "");
    			v = v.replaceAll("\n", "");
    			// sep is removed as literal text, as it is written between the fields.
    			v = v.replace(sep, "");
    			
    			
    			if(j!=iflag){
    			   s = s+v+sep;
    			}else{
    			   s = s+v+NEXTLINE;	
    			}
    		}
    		
    	}
    	
    	// With an empty list, the file contains only the header line and a CRLF.
    	s = cols+NEXTLINE+s;
    	
    	FileUtil.write2File(s,file);
    	
    	
    }//end createTextDBFile
   
    
    
    
    /**
     * read text db file
     * @param file The text db file
     * @param sep The separator of the text db file cols
     * @return list of result set
     * @throws Exception 
     */
    public static List readTextDBFile(String file,String sep)
    throws Exception{
        	
    	String NEXTLINE = "\r\n";
    	
    	String cols = null;
    	String line = null;
    	String s = null;
    	String v = null;
    	
    	Map map = null;
        
        String[] arrCol = null;
        String[] arrLine = null;
        String[] arrRow = null;
        
        int irow = 0;
        int icol = 0;
        
        int rowNum = 0;
        int colNum = 0;
        
        List list = null;
        
        list = new ArrayList();
        
        
    	s = FileUtil.readFromFile(file);
    	
    	// String.split drops trailing empty strings, so blank lines at the end of the file produce
    	// no rows.
    	arrLine = s.split(NEXTLINE);
    	
    	cols = arrLine[0];
    	
    	arrCol = cols.split(",");
    	colNum = arrCol.length;
    	
    	rowNum = arrLine.length-1;
    	// the line " " that createTextDBFile writes after the rows is not a row
    	if(rowNum>0 && arrLine[rowNum].equals(" ")) rowNum--;
    	
    	for(irow = 0;irow<rowNum;irow++){
    		
    		line = arrLine[irow+1];
    		// sep is a regular expression, and trailing empty fields are kept. A row with fewer
    		// fields than the header throws ArrayIndexOutOfBoundsException at the put below.
    		arrRow = line.split(sep, -1);
    		
    		map = new HashMap();
    		
    		for(icol = 0;icol<colNum;icol++){
    			map.put(arrCol[icol], arrRow[icol]);
    		}
    		
    		list.add(map);
    	}
    	
    	return(list);
    	
    }//end readTextDBFile(String file,String sep)
    
    
    public static void db2txt(Connection cn,String sql,
    		String cols,String sep,String file) throws Exception{
    	
    	FileUtil.createTextDBFile(cn, sql, cols, sep, file);    	
    }
    
    
    public static void db2txt(Connection cn,String sql,
    		String cols,String colSep,String lineSep,String file) throws Exception{
    	
    	FileUtil.createTextDBFile(cn, sql, cols, colSep, lineSep, file);    	
    }
    
    
    public static String getValueString(String value,String colSep,String lineSep){
    	
    	// A null value becomes the literal text "null". Both separators are stripped from other
    	// values as literal text.
    	if(value==null){
    		return("null");
    	}
    	value = value.replace(colSep, "");
    	value = value.replace(lineSep, "");
    	
    	return(value);
    }
    
    
	public static String row2string
	/**
	 * <p>Function:which can help transport a row in a ResultSet Object to a compressed string,the col
	 * num can be change</p>
	 * @param rs
	 * @param colSep the column separator
	 * @param lineSep the row separator
	 * @param colNum the col that need to be formart in the row 
	 * @return a row with specificial col num
	 * @throws Exception
	 */
	(ResultSet rs,String colSep,String lineSep, int colNum) throws Exception{
		// Reads columns 1..colNum of the current row without moving the cursor. A colNum of zero
		// or less returns "".
		StringBuffer s = new StringBuffer();
		
		int i = 0;
		
		if(colNum>0){
			for(i = 1;i<=colNum;i++){
				if(i>1){
					s.append(colSep).append(getValueString(rs.getString(i), colSep, lineSep));
				}else{
					s.append(getValueString(rs.getString(i), colSep, lineSep));
				}

			}
			
		}
		
		return(s.toString());
	}
	
	
	/**
	 * Output is the header line, then each row prefixed by lineSep, so no separator follows the
	 * last row. The result set is read to its end.
	 */
	public static String rs2string
	(ResultSet rs,String colSep,String lineSep)
	throws Exception{
		
	  if(colSep==null) throw(new Exception("colSep is null"));
	  if(lineSep==null) throw(new Exception("lineSep is null"));
		
	  String[] arr = null;
	  
	  int i = 0;
	  int num = 0;
	  
	  StringBuffer s = new StringBuffer();
	  
	  arr = DBUtil.getResultSetCols(rs);
	  num = arr.length;
	  
	  for(i = 0;i<num;i++){
		  if(i>0){
			  s.append(colSep).append(arr[i]);
		  }else{
			  s.append(arr[i]);
		  }
	  }
	  
	  while(rs.next()){
		  s.append(lineSep).append(FileUtil.row2string(rs, colSep, lineSep,num));
	  }
		
	  return(s.toString());
	}


	/**
	 * <p>Function:which can help transport some collumn from ResultSet Object to a compressed string</p>
	 * @param rs
	 * @param cols the expected columns that can be the raw system column name
	 * @param colSep the column separator
	 * @param lineSep the row separator
	 * @return
	 * @throws Exception
	 */
	public static String rs2string
	(ResultSet rs,String cols,String colSep,String lineSep)
	throws Exception{
		
	  if(colSep==null) throw(new Exception("colSep is null"));
	  if(lineSep==null) throw(new Exception("lineSep is null"));
	  
	  String[] arr = null;
	  
	  int i = 0;
	  int num = 0;
	  
	  // The names in cols replace the result set's own names in the header, so their count must
	  // equal the column count.
	  String[] arr2 = cols.split(",");
	  num = arr2.length;
	  
	  StringBuffer s = new StringBuffer();
	  
	  arr = DBUtil.getResultSetCols(rs);
	  
	  if(arr.length!=num){
		  throw(new Exception("result set col num != cols num"));
	  }
	  
	  for(i = 0;i<num;i++){
		  if(i>0){
			  s.append(colSep).append(arr2[i]);
		  }else{
			  s.append(arr2[i]);
		  }
	  }
	  
	  /*填充数据*/
	  while(rs.next()){
		  s.append(lineSep).append(FileUtil.row2string(rs, colSep, lineSep,num));
	  }
		
	  return(s.toString());
	}



	public static String query2string
	(Connection cn,String sql,String colSep,String lineSep)
	throws Exception{
	  Statement stmt = null;
	  ResultSet rs = null;
	  
	  try {
		
		stmt = cn.createStatement();
		
		rs = stmt.executeQuery(sql);
		
		// The string is fully built before finally runs, so the result set is consumed before it
		// is closed.
		return(FileUtil.rs2string(rs, colSep, lineSep));

      } catch (Exception e) {
    	 throw e;
      }finally{
    	 // Only rs and stmt are closed here; the caller's connection stays open.
    	 DBUtil.close(rs, stmt, null);
      }
    }
	


	public static String query2string
	(Connection cn,String sql,String cols,String colSep,String lineSep)
	throws Exception{
	  Statement stmt = null;
	  ResultSet rs = null;
	  
	  try {
		
		stmt = cn.createStatement();
		
		rs = stmt.executeQuery(sql);
		
		return(FileUtil.rs2string(rs, cols, colSep, lineSep));

      } catch (Exception e) {
    	 throw e;
      }finally{
    	 DBUtil.close(rs, stmt, null);
      }
    }




	public static String query2string
	(String sql,String colSep,String lineSep)
	throws Exception{
	  Connection cn = null;
	  Statement stmt = null;
	  ResultSet rs = null;
	  
	  try {
		
		cn = DBUtil.getConn();
		stmt = cn.createStatement();
		
		rs = stmt.executeQuery(sql);
		
		return(FileUtil.rs2string(rs, colSep, lineSep));

      } catch (Exception e) {
    	 throw e;
      }finally{
    	 // This variant obtained its own connection, so it closes it along with rs and stmt.
    	 DBUtil.close(rs, stmt, cn);
      }
    }


	public static String query2string
	(String sql,String cols,String colSep,String lineSep)
	throws Exception{
	  Connection cn = null;
	  Statement stmt = null;
	  ResultSet rs = null;
	  
	  try {
		
		cn = DBUtil.getConn();
		stmt = cn.createStatement();
		
		rs = stmt.executeQuery(sql);
		
		return(FileUtil.rs2string(rs, cols, colSep, lineSep));

      } catch (Exception e) {
    	 throw e;
      }finally{
    	 DBUtil.close(rs, stmt, cn);
      }
    }
    
	
}//end class
