/*
 * Servlet filter that guards operation URLs listed in table t_op. On first use it loads every
 * op_url into the static opUrl as a semicolon-terminated list. Each request URL is then compared
 * against that list: a listed URL for which AirApp.hasPower returns below 1 is forwarded to
 * /noaccess.jsp with the URL in attribute msg, and any other request continues down the chain.
 */
package com.britetor;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PowerCheckFilter implements Filter {
    public PowerCheckFilter() {
    }
    public void doFilter(ServletRequest request,
                         ServletResponse response,
                         FilterChain chain) throws
        ServletException, IOException {
         HttpServletRequest req = null;
         HttpSession httpSession = null;
         HttpServletResponse res = null;
         req = (HttpServletRequest) request;
         res = (HttpServletResponse) response;
         httpSession = req.getSession();
         try {
             // opUrl is filled once and kept in a static field, so rows added to t_op later are
             // not picked up while it holds a value.
             if (opUrl == null)
                 opUrl = getOpUrl(req);
             // Example: with rows /a.jsp and /b.jsp, opUrl is "/a.jsp;/b.jsp;"; a request for
             // /b.jsp gets the power check, and /c.jsp passes straight through.
             String url = JspUtil.getUrl(req);

             // Matched as a whole entry of the joined list, so "/a.jsp" does not match "/x/a.jsp".
             if (((";"+opUrl).indexOf(";"+url+";")>=0) && AirApp.hasPower(req,httpSession) < 1) {
                 request.setAttribute("msg", url);
                 JspUtil.forward(req, res, "/noaccess.jsp");
                 return;
             }
             chain.doFilter(request, response);
     } catch (Exception e) {
         try {
            JspUtil.forward(req, res, "/error/error.jsp", e);
     } catch (Exception ee) {
         // If forwarding to the error page also fails, the original exception, not the forwarding
         // one, is wrapped and rethrown.
         throw new ServletException(e);
     }
    }
   }
   public void init(FilterConfig filterconfig) throws ServletException {}
   public void destroy() {}
   public static String getOpUrl(HttpServletRequest req) throws Exception {
      String s = "";
      Connection cn = null;
      String sql = null;
      Statement stmt = null;
      ResultSet rs = null;
      sql = "select op_url from t_op";
      try {
          cn = DBUtil.getConn(req);
          stmt = cn.createStatement();
          rs = stmt.executeQuery(sql);
          while (rs.next()) {
              s += rs.getString(1) + ";";
          }
          return s;
       } catch (Exception e) {
            throw e;
       } finally {
           DBUtil.close(cn);
       }
    } // getOpUrl
   public static String opUrl = null;
} // class
