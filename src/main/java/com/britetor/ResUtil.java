package com.britetor;

import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ResUtil {
   private ResUtil() {
   }

   private static Properties prop = null;
   private static String RES_FILE = "/app.properties";
   private static String RES_NULL_MSG = "资源为空,请检查资源文件" + RES_FILE +
       "是否存在";

   /**
    * Returns RES_NULL_MSG while prop is null and "" for a missing key, so it never returns null.
    */
   public static String getMsg(String key) throws Exception {
       if (prop == null)
           return RES_NULL_MSG;
       String msg = null;
       msg = prop.getProperty(key);
       if (msg == null)
           msg = "";
       return msg;
   }
   /**
    * getMsg(key) with each {i} replaced by args[i].
    */
   public static String getMsg(HttpServletRequest req, String key, String[] args) throws Exception {
       String msg = getMsg(key);
       for (int i = 0; args != null && i < args.length; i++)
           msg = msg.replace("{" + i + "}", String.valueOf(args[i]));
       return msg;
   }
   // class used to load resources
   private static Class c = ResUtil.class;
   static {
       // Runs after c is set, because it depends on c. Load failures are printed and leave prop
       // null, and values pass through iso2gbk.
       InputStream is = null;
       try {
           is = c.getResourceAsStream(RES_FILE);
           prop = new Properties();
           prop.load(is);
           prop = PropUtil.iso2gbk(prop);
       } catch (Exception e) {
           System.out.println(e);
           prop = null;
       }
   }
}
