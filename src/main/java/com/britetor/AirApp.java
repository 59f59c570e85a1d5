/*
 * Static helpers for the web layer: access and login messages, session and permission checks
 * against the t_user_op and t_op tables, a DBF JDBC connection under the application's WEB-INF/dbf
 * folder, rendering a query as HTML table rows, and setting the Oracle session date format.
 * hasPower opens and closes its own connection from DBUtil. isExist, query2html and
 * setOracleDateFormat work on a connection the caller owns and leave it open.
 */
package com.britetor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AirApp {
    public static String ctxPath=null;

    public static String getNoAccessMsg(HttpServletRequest req) throws Exception{
        String url=req.getServletPath();
        String msg=null;
        // The servlet path is the single argument filled into the "noaccess" message; the context
        // path plays the same role for "nologin".
        msg=ResUtil.getMsg(req,"noaccess",new String[]{url});
        return msg;
    }

    public static String getNoLoginMsg(HttpServletRequest req) throws Exception{
        String ctx=req.getContextPath();
        String msg=null;
        msg=ResUtil.getMsg(req,"nologin",new String[]{ctx});
        return msg;
    }

     /**
      * Returns 1 when DBUtil.queryOne finds a row for the SQL and parameters, otherwise 0.
      */
     public static int isExist(Connection cn,String sql,Object[] param) throws Exception{
          Map map=null;
          int flag=0;
          map=DBUtil.queryOne(cn,sql,param);
          if(map==null)
             flag=0;
          else
             flag=1;
         return flag;
    }
 
    public static int hasPower(HttpServletRequest req,HttpSession ss) throws Exception{
        Connection cn=null;
        String sql=null;
        int user_id=0;
        String user_name=ss.getAttribute("user_name")+"";
        if(user_name==null)return 0;
        // The user named admin gets 1 without any database check.
        if(user_name.equals("admin"))return 1;

        try{
            // A missing or non-numeric user_id yields 0 instead of an error; a null attribute
            // becomes the text "null", which fails to parse.
            user_id=Integer.parseInt(ss.getAttribute("user_id")+"");
        }catch(Exception e){return 0;}

        String url=req.getServletPath();

        try{
            cn=DBUtil.getConn(req);
            // Access is granted when a row links this user to an operation whose op_url equals the
            // current servlet path; both values are bound as parameters.
            sql="select t_user_op.user_id from t_user_op,t_op where "+
                " t_user_op.user_id=?  "+
                "  and t_op.op_url=? and t_user_op.op_id=t_op.op_id";
            return isExist(cn,sql,new Object[]{user_id+"",url});
        }catch(Exception e){
           throw e;
       }finally{
           DBUtil.close(cn);
       }
    }

    /**
     * Logged in means only that the session holds a user_id attribute.
     */
    public static int isLogin(HttpSession ss) throws Exception{
          int flag=0;
          if(ss.getAttribute("user_id")==null)
             flag=0;
          else
             flag=1;
         return flag;
    }


    public static Connection getDbfConn(HttpServletRequest req) throws Exception{
         String app=JspUtil.getAppPath(req);
         String driver="com.hxtt.sql.dbf.DBFDriver";
         String f=null;
         String url=null;
         String user="";
         String pwd="";
         if(app.indexOf("/")!=0)
           f="jdbc:dbf:/";
         else
           f="jdbc:dbf:///";
         url=f+app+"WEB-INF/dbf";
         Connection cn=null;
         cn=DBUtil.getConn(driver,url,user,pwd);
         return cn;
    }

    /**
     * Builds one tr per result row with every cell escaped; the header row of class tabletitle is
     * prepended only when print_colname_flag is above zero.
     */
    public static String  query2html(Connection cn,String sql,int print_colname_flag) throws Exception{
         Statement stmt=null;
         ResultSet rs=null;
         ResultSetMetaData rsmd=null;

         int i=0,num=0,ii=0;
         String s="";
         String s0="";
         try{
            stmt = cn.createStatement() ;
            rs = stmt.executeQuery(sql);
            rsmd = rs.getMetaData();
            num=rsmd.getColumnCount();
            for(i=1;i<=num;i++)
               s0+="<td>"+escapeHtml(rsmd.getColumnName(i))+"</td>\n";
            s0="<tr class="+"tabletitle"+">\n"+s0+"</tr>\n";

            while(rs.next()){
                // ii alternates 0,1,0,... so rows take classes tr0 and tr1 in turn.
                ii=ii%2;
                s+="<tr class="+"tr"+ii+">\n";
                for(i=1;i<=num;i++)
                    s+="<td>"+escapeHtml(rs.getString(i))+"</td>\n";
                s+="</tr>\n";
                ii++;
            }
            if(print_colname_flag>0)
                s=s0+s;
            return s;
        }catch(Exception e){
            throw e;
        }finally{
            // Only the result set and statement are closed; the connection stays with the caller.
            DBUtil.close(rs);
            DBUtil.close(stmt);
        }

  }

    private static String escapeHtml(String v){
        // String.valueOf turns a null cell into the text "null" before escaping.
        String t=String.valueOf(v);
        StringBuffer sb=new StringBuffer(t.length());
        for(int k=0;k<t.length();k++){
            char c=t.charAt(k);
            switch(c){
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void setOracleDateFormat(Connection cn,String format) throws Exception{
              Statement stmt = null;
              // The format is placed straight into the SQL text, and any failure is ignored,
              // leaving the session's date format as it was.
              try{        String sql="alter session set  nls_date_format='"+format+"'";
                          stmt = cn.createStatement();
                           stmt.executeUpdate(sql);
             }catch(Exception e){
              }finally{
               DBUtil.close(stmt);
             }

  }
}
