package com.britetor;

import java.sql.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/** 数据校验工具类 */
public class ValidateUtil {
  /**
   * Only static members exist, so the class is never instantiated.
   */
  private ValidateUtil() {}

  /** 执行对象属性的数据合法性校验 */
  public static String executeValidate(HttpServletRequest req, Properties prop, String file) {
    // A null result means every listed field passed; any exception, such as an unreadable file, is
    // turned into its message plus "---" and the resolved path, so this overload never throws.
    String msg = null;
    String app = null;
    Properties validateProp = null;

    try {
      app = JspUtil.getAppPath(req);
      // The caller passes a name relative to the rule folder, e.g. "user.properties" becomes the
      // app path followed by "WEB-INF/validate/user.properties".
      file = app + "WEB-INF/validate/" + file;

      validateProp = PropUtil.getProp(file);
      validateProp = PropUtil.iso2gbk(validateProp);

      msg = executeValidate(prop, validateProp);
    } catch (Exception e) {
      msg = e.getMessage() + "---" + file;
    }

    return msg;
  }


  /** 执行对象属性的数据合法性校验 */
  public static String executeValidate(Properties valueProp, Properties validateProp)
      throws Exception {
    // Stays null when every column passes, so null is the success signal to callers.
    String msg = null;

    // 获取待校验的字段
    String cols = validateProp.getProperty("cols");
    // A missing or blank "cols" entry means there is nothing to check, which counts as success
    // rather than an error.
    if (cols == null) {
      return null;
    }

    // 判断是否存在需要校验的字段
    cols = cols.trim();
    if (cols.length() < 1) {
      return null;
    }

    try {
      // Names are used exactly as split, so "a, b" yields the column " b" and looks up keys such
      // as " b.type".
      String[] arrCol = cols.split(",");

      int i = 0;
      int colNum = arrCol.length;
      String colName = null;

      for (i = 0; i < colNum; i++) {
        colName = arrCol[i];
        // The value is read from valueProp under the same column name and is null if absent; the
        // order in "cols" decides which failure is reported.
        msg = executeValidate(colName, valueProp.getProperty(colName), getColProp(validateProp, colName));
        if (msg != null) {
          // 一旦验证失败，立即返回
          return msg;
        }
      }
    } catch (Exception e) {
      // Any exception escaping the per-field check is replaced by this generic configuration
      // message.
      String emsg = "执行数据校验时错误,请检查配置文件是否存在并且格式正确";
      throw new Exception(emsg);
    }

    return msg;
  }

  /** 执行数字校验 */
  public static int isNumber(String s) {
    // Accepts whatever Double.parseDouble accepts, including "1e3", "NaN" and values with
    // surrounding spaces.
    if (s == null) {
      return 0;
    }

    int flag = 0;

    try {
      Double.parseDouble(s);
      flag = 1;
    } catch (Exception e) {
      flag = 0;
    }

    return flag;
  }

  /** 执行日期校验 */
  public static int isDate(String s) {
    if (s == null) {
      return 0;
    }

    int flag = 0;

    try {
      // java.sql.Date.valueOf needs a year-month-day form with dashes, so "2006-6-6" passes and
      // "2006/06/06" throws and yields 0.
      Date.valueOf(s);
      flag = 1;
    } catch (Exception e) {
      flag = 0;
    }

    return flag;
  }

  /** 执行日期时间校验 */
  public static int isDatetime(String s) {
    if (s == null) {
      return 0;
    }

    // Any dot rejects the value, so "2006-6-6 6:6:6.666" fails here even if
    // StringUtil.getTimestamp could parse it; this is what separates datetime from timestamp.
    if (s.indexOf(".") >= 0) {
      return 0;
    }

    int flag = 0;

    try {
      StringUtil.getTimestamp(s);
      flag = 1;
    } catch (Exception e) {
      flag = 0;
    }

    return flag;
  }

  /** 执行时间戳校验 */
  public static int isTimestamp(String s) {
    if (s == null) {
      return 0;
    }

    // Unlike isDatetime, blank input is rejected after trimming and a fractional-seconds part is
    // allowed; success means StringUtil.getTimestamp did not throw.
    s = s.trim();

    if (s.length() < 1) {
      return 0;
    }

    int flag = 0;

    try {
      StringUtil.getTimestamp(s);
      flag = 1;
    } catch (Exception e) {
      flag = 0;
    }

    return flag;
  }

  /** 执行字符串长度检验， String str,String exp exp 为最小长度,最大长度 */
  public static int checkStringLength(String s, String exp) throws Exception {
    if (s == null) {
      // A missing value counts as length 0, so "0,10" accepts it while "1,10" rejects it.
      s = "";
    }

    int flag = 0;
    int min = 0;
    int max = 0;

    try {
      // exp is "min,max" with inclusive bounds: "2,5" accepts lengths 2 through 5; a missing part
      // or non-integer is reported as a configuration error naming exp.
      String[] arr = exp.split(",");
      min = Integer.parseInt(arr[0]);
      max = Integer.parseInt(arr[1]);

      // 执行判断

      if (s.length() >= min && s.length() <= max) {
        flag = 1;
      } else {
        flag = 0;
      }
      return flag;
    } catch (Exception e) {
      String msg = "配置文件错误，字符串长度验证规则配置错误 " + exp;
      throw new Exception(msg);
    }

  }

  /** 执行数字最大最小值检验， double v,String exp exp 为最小值,最大值 */
  public static int checkMinAndMax(double v, String exp) throws Exception {
    int flag = 0;
    double min = 0.00;
    double max = 0.00;

    try {
      // Inclusive bounds as doubles: "0,100" accepts both 0 and 100, while NaN fails both
      // comparisons and yields 0.
      String[] arr = exp.split(",");
      min = Double.parseDouble(arr[0]);
      max = Double.parseDouble(arr[1]);

      // 执行判断

      if (v >= min && v <= max) {
        flag = 1;
      } else {
        flag = 0;
      }
      return flag;
    } catch (Exception e) {
      String msg = "配置文件错误，数字最大最小值验证规则配置错误 " + exp;
      throw new Exception(msg);
    }
  }

  /** 执行数字精度检验， double v,String exp exp 为整数位,小数位 */
  public static int checkPrecision(double v, String exp) throws Exception {
    int flag = 0;
    int lp = 0;
    int rp = 0;
    int il = 0;
    int ir = 0;
    int len = 0;

    // Double.toString decides the digit counts: 123.45 gives "123.45", so il=3 integer places and
    // ir=2 decimals; a whole number such as 5 ("5.0") has ir=0. A minus sign counts as an integer place ("-12.5"
    // gives il=3), and scientific form counts its exponent as decimals (1.0E7 gives il=1, ir=3).
    String s = v + "";
    len = s.length();
    il = s.indexOf(".");
    ir = len - il - 1;
    if (s.endsWith(".0")) ir = 0;

    try {
      // exp is "integerPlaces,decimalPlaces": "3,2" accepts 123.45 but rejects 1234.5 (il=4) and
      // 1.234 (ir=3).
      String[] arr = exp.split(",");
      lp = Integer.parseInt(arr[0]);
      rp = Integer.parseInt(arr[1]);

      // 执行判断

      if (il <= lp && ir <= rp) {
        flag = 1;
      } else {
        flag = 0;
      }
      return flag;
    } catch (Exception e) {
      String msg = "配置文件错误，数字精度验证规则配置错误 " + exp;
      throw new Exception(msg);
    }
  }

  /** 执行正则表示式检验 */
  public static int checkRegex(String regex, String s) throws Exception {
    int flag = 0;
    try {
      // matches() requires the whole value to match, so "\d+" rejects "12a"; a bad pattern and a
      // null value both surface as this configuration message.
      Pattern p = Pattern.compile(regex); // 生成实例
      Matcher m = p.matcher(s); // 操作的字符串
      boolean b = m.matches();
      if (b) {
        flag = 1;
      } else {
        flag = 0;
      }
      return flag;
    } catch (Exception e) {
      String msg = "配置文件错误，执行正则表示式验证时出错,请检查正则表达式书写是否正确 " + regex;
      throw new Exception(msg);
    }
  }

  /** 执行单个字段合法性校验 */
  public static String executeValidate(String col, String v, Properties prop) throws Exception {
    // Stays null when every configured rule passes.
    String s = null;

    String msg = prop.getProperty("msg");
    String title = prop.getProperty("title");
    String regex = prop.getProperty("regex");
    String type = prop.getProperty("type");
    String stringLen = prop.getProperty("stringLen");
    String precision = prop.getProperty("precision");
    String minAndMax = prop.getProperty("minAndMax");

    // Prefix shared by every message, e.g. column "age" with title "年龄" gives "字段 age [年龄] ".
    String s2 = "字段 " + col + " [" + title + "] ";

    int flag = 0;

    if (msg == null) {
      msg = "";
    }

    // Rules run in a fixed order (regex, type, string length, precision, range) and the first
    // failure returns its message.
    try {
      // 执行正则表达式规则校验
      if (isNotEmpty(regex) > 0) {
        flag = checkRegex(regex, v);
        if (flag < 1) {
          s = s2 + "不符合正则表达式验证 [" + regex + "]  \n" + msg;
          return s;
        }
      }

      // 数字校验
      if (type.equals("number")) {
        flag = isNumber(v);
        if (flag < 1) {
          s = s2 + "必需为数字 \n" + msg;
          return s;
        }
      }

      // date校验
      if (type.equals("date")) {
        flag = isDate(v);
        if (flag < 1) {
          s = s2 + "必需为date,格式为yyyy-mm-dd,如2006-6-6 \n" + msg;
          return s;
        }
      }

      // datetime校验
      if (type.equals("datetime")) {
        flag = isDatetime(v);
        if (flag < 1) {
          s = s2 + "必需为datetime,格式为yyyy-mm-dd hh24:mi:ss,如2006-6-6 6:6:6 \n" + msg;
          return s;
        }
      }

      // timestamp校验
      if (type.equals("timestamp")) {
        flag = isTimestamp(v);
        if (flag < 1) {
          s = s2 + "必需为timestamp,格式为yyyy-mm-dd hh24:mi:ss.fff,如2006-6-6 6:6:6.666 \n" + msg;
          return s;
        }
      }

      // 字符串长度校验
      if (isNotEmpty(stringLen) > 0) {
        flag = checkStringLength(v, stringLen);
        if (flag < 1) {
          s = s2 + "不符合字符串长度限制 " + stringLen + "  \n" + msg;
          return s;
        }
      }

      // 数字精度校验
      if (isNotEmpty(precision) > 0) {
        flag = isNumber(v);
        if (flag < 1) {
          // The numeric prerequisite failures here and for the range rule leave out the configured
          // msg text.
          s = s2 + "必需为数字 ";
          return s;
        }

        // 执行数字精度判断
        double dbl = Double.parseDouble(v);
        flag = checkPrecision(dbl, precision);
        if (flag < 1) {
          s = s2 + "不符合数字精度限制 " + precision + "  \n" + msg;
          return s;
        }
      }

      // 数字最大最小值校验
      if (isNotEmpty(minAndMax) > 0) {
        // 检查数字是否合法
        flag = isNumber(v);
        if (flag < 1) {
          s = s2 + "必需为数字 ";
          return s;
        }

        // 执行数字最大最小值判断
        double dbl = Double.parseDouble(v);

        flag = checkMinAndMax(dbl, minAndMax);
        if (flag < 1) {
          s = s2 + "不符合数字上下限 " + minAndMax + "  \n" + msg;
          return s;
        }

      }

    } catch (Exception e) {
      // Exceptions from the helpers, such as the configuration error texts, become this field's
      // failure message, so this overload reports instead of throwing.
      s = s2 + e.getMessage();
      return s;
    }

    return s;
  }

  /** 提取某个字段的所有控制属性 */
  public static Properties getColProp(Properties validateProp, String col) throws Exception {
    // Maps keys such as "age.title" to short keys such as "title", replacing absent entries with
    // "" so callers can compare them without null checks.
    Properties prop = new Properties();

    String title = null;
    String regex = null;
    String type = null;
    String stringLen = null;
    String precision = null;
    String minAndMax = null;
    String msg = null;

    title = validateProp.getProperty(col + ".title");
    if (title == null) {
      title = "";
    }

    regex = validateProp.getProperty(col + ".regex");
    if (regex == null) {
      regex = "";
    }

    type = validateProp.getProperty(col + ".type");
    if (type == null) {
      type = "";
    }

    stringLen = validateProp.getProperty(col + ".stringLen");
    if (stringLen == null) {
      stringLen = "";
    }

    precision = validateProp.getProperty(col + ".precision");
    if (precision == null) {
      precision = "";
    }

    minAndMax = validateProp.getProperty(col + ".minAndMax");
    if (minAndMax == null) {
      minAndMax = "";
    }

    msg = validateProp.getProperty(col + ".msg");
    if (msg == null) {
      msg = "";
    }

    prop.setProperty("title", title);
    prop.setProperty("regex", regex);
    prop.setProperty("type", type);
    prop.setProperty("stringLen", stringLen);
    prop.setProperty("precision", precision);
    prop.setProperty("minAndMax", minAndMax);
    prop.setProperty("msg", msg);


    return prop;
  }

  /** 判断字符串是否非空 */
  public static int isNotEmpty(String s) {
    // Whitespace-only strings count as empty, so a rule configured as "  " is ignored.
    if (s == null) {
      return 0;
    }

    s = s.trim();

    if (s.length() < 1) {
      return 0;
    }

    return 1;
  }

  /** 获取Javascript数据校验代码 */
  public static String getJsValidateCode(ServletRequest req, String file) {
    // Any failure yields an empty string, so the page gets no script instead of an error.
    String js = "";
    Properties prop = null;

    try {
      prop = PropUtil.getProp(req, "validate/" + file);
      prop = PropUtil.iso2gbk(prop);
      js = getValidateJsCode(prop);
    } catch (Exception e) {
      js = "";
    }
    return js;
  }

  /** 获取单个字段校验的Javascript代码 */
  public static String getJsCode(String col, Properties prop) {
    String js = "";
    String msg = prop.getProperty("msg");
    String title = prop.getProperty("title");
    String regex = prop.getProperty("regex");
    String type = prop.getProperty("type");
    String stringLen = prop.getProperty("stringLen");
    String precision = prop.getProperty("precision");
    String minAndMax = prop.getProperty("minAndMax");

    String s2 = "字段 " + col + " [" + title + "] ";

    if (msg == null) {
      msg = "";
    }

    // 取对象值
    js = js + "v=obj." + col + ".value;\n";

    // 根据配置规则逐项判断
    if (isNotEmpty(regex) > 0) {
      js = js + "flag=f_checkRegex('" + regex + "',v);\n";
      js = js + "if(flag<1){alert('" + s2 + "不符合正则表达式规则  " + regex + "   " + msg + "');return false;}\n";

    }

    // The browser order differs from the server's: string length runs before the type check, and
    // range before precision.
    if (isNotEmpty(stringLen) > 0) {
      js = js + "flag=f_checkStringLength('" + stringLen + "',v);\n";
      js = js + "if(flag<1){alert('" + s2 + "不符合字符串长度限制  " + stringLen + "   " + msg + "');return false;}\n";

    }

    if (type.equals("number")) {
      js = js + "flag=f_isNumber(v);\n";
      js = js + "if(flag<1){alert('" + s2 + "必需为数字" + "  " + msg + "');return false;}\n";
    }

    if (type.equals("date")) {
      js = js + "flag=f_isDate(v);\n";
      js = js + "if(flag<1){alert('" + s2 + "不符合日期格式 yyyy-mm-dd" + "  " + msg + "');return false;}\n";
    }

    if (type.equals("datetime")) {
      js = js + "flag=f_isDatetime(v);\n";
      js = js + "if(flag<1){alert('" + s2 + "不符合日期格式 yyyy-mm-dd hh24:mi:ss" + "  " + msg + "');return false;}\n";
    }

    if (type.equals("timestamp")) {
      js = js + "flag=f_isTimestamp(v);\n";
      js = js + "if(flag<1){alert('" + s2 + "不符合日期格式 yyyy-mm-dd hh24:mi:ss.fff" + "  " + msg + "');return false;}\n";
    }

    // Each numeric rule first emits its own number check, whose alert omits msg.
    if (isNotEmpty(minAndMax) > 0) {
      js = js + "flag=f_isNumber(v);\n";
      js = js + "if(flag<1){alert('" + s2 + "必需为数字" + "');return false;}\n";
      js = js + "flag=f_checkMinAndMax('" + minAndMax + "',v);\n";
      js = js + "if(flag<1){alert('" + s2 + "不符合数字上下限  " + minAndMax + "  " + msg + "');return false;}\n";
    }

    if (isNotEmpty(precision) > 0) {
      js = js + "flag=f_isNumber(v);\n";
      js = js + "if(flag<1){alert('" + s2 + "必需为数字" + "');return false;}\n";
      js = js + "flag=f_checkPrecision('" + precision + "',v);\n";
      js = js + "if(flag<1){alert('" + s2 + "不符合数字精度  " + precision + "  " + msg + "');return false;}\n";
    }

    return js;
  }

  /** 获取整个模块校验的Javascript代码 */
  public static String getValidateJsCode(Properties prop) throws Exception {
    String js = "";

    // 获取待校验的字段
    String cols = prop.getProperty("cols");
    if (cols == null) {
      return "";
    }

    // 判断是否存在需要校验的字段
    cols = cols.trim();
    if (cols.length() < 1) {
      return "";
    }

    try {
      // Columns are split exactly as in the server-side overload, so both sides see the same
      // names.
      String[] arrCol = cols.split(",");

      int i = 0;
      int colNum = arrCol.length;
      String colName = null;

      // 逐字段生成校验代码
      for (i = 0; i < colNum; i++) {
        colName = arrCol[i];

        js = js + getJsCode(colName, getColProp(prop, colName)) + "\n";
      }
    } catch (Exception e) {
      String emsg = "执行数据校验时错误,请检查配置文件是否存在并且格式正确";
      throw new Exception(emsg);
    }

    String js2 = "";

    // 生成函数
    js2 = js2 + "<script>\n";
    js2 = js2 + "function f_js_validate(obj){\n";
    js2 = js2 + "var flag=0;\n";
    js2 = js2 + "var v='';\n\n";
    // The header is prepended only after all field code is built; the function alerts and returns
    // false at the first failing field and returns true when all pass.
    js = js2 + js + "\n";
    js = js + "return true;\n";
    js = js + "}\n";
    js = js + "</script>";

    return js;
  }

}
