/*
 * Tests ValidateUtil against rule files that setUp writes into the fake app's WEB-INF/validate
 * folder. values builds a Properties that passes every rule in user.txt, so each test overrides
 * only the fields it wants to fail. check runs the server-side validation and returns its message,
 * or null when all fields pass. The tests assert the message for each kind of rule, a malformed
 * rule, a missing file, and the text of the generated JavaScript checker.
 */
package com.britetor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/** Server-side checks and the JavaScript checker from a rule file under WEB-INF/validate. */
public class ValidateUtilTest {
    /**
     * cols sets which fields are checked and in what order, and each field's rules are keyed
     * "<col>.<rule>". Field b has no title, so its messages show empty brackets.
     */
    static final String RULES = "cols=a,b,c,d,e,f,g,h\n"
        + "a.title=name\na.regex=[a-z]+\na.msg=letters only\n"
        + "b.type=number\nc.type=date\nd.type=datetime\ne.type=timestamp\n"
        + "f.stringLen=2,4\ng.precision=3,2\nh.minAndMax=0,100\n";

    @Before
    public void setUp() throws Exception {
        File dir = new File(Fake.app(), "WEB-INF/validate");
        dir.mkdirs();
        // The rule text is plain ASCII, so ISO-8859-1 writes it byte for byte.
        Files.write(new File(dir, "user.txt").toPath(), RULES.getBytes("ISO-8859-1"));
        // The stringLen value "two" is not a numeric range; badRulesAndFiles expects a
        // configuration error for it, not a validation failure.
        Files.write(new File(dir, "bad.txt").toPath(), "cols=f\nf.stringLen=two\n".getBytes("ISO-8859-1"));
    }

    static Properties values(String... kv) {
        Properties p = new Properties();
        // Passing default for each field: f "abc" is 3 long, within 2,4; h "100" passes 0,100, so
        // the upper bound counts as inside.
        String[] ok = {"a", "abc", "b", "1.5", "c", "2006-6-6", "d", "2006-6-6 6:6:6", "e", "2006-6-6 6:6:6.666",
            "f", "abc", "g", "123.45", "h", "100"};
        for (int i = 0; i < ok.length; i += 2) p.setProperty(ok[i], ok[i + 1]);
        // Overrides are set after the defaults, so each given pair replaces one passing value.
        for (int i = 0; i < kv.length; i += 2) p.setProperty(kv[i], kv[i + 1]);
        return p;
    }

    static String check(String... kv) {
        return ValidateUtil.executeValidate(Fake.of().req(), values(kv), "user.txt");
    }

    @Test
    public void eachRuleFailsWithItsMessage() throws Exception {
        assertNull(check());
        // The message holds the field, its title in brackets and the regex, then two spaces, a
        // newline and the field's own msg.
        assertEquals("字段 a [name] 不符合正则表达式验证 [[a-z]+]  \nletters only", check("a", "ab1"));
        assertTrue(check("b", "x").startsWith("字段 b [] 必需为数字"));
        assertTrue(check("c", "2006/6/6").contains("必需为date"));
        assertTrue(check("d", "2006-6-6 6:6:6.1").contains("必需为datetime"));
        assertTrue(check("e", "6:6").contains("必需为timestamp"));
        assertTrue(check("f", "a").contains("不符合字符串长度限制 2,4"));
        assertTrue(check("g", "1234.5").contains("不符合数字精度限制 3,2"));
        assertTrue(check("g", "x").contains("必需为数字"));
        // With rule 3,0 the test expects 1 for 25 and 0 for 25.5; likewise 123.45 passes 3,2 while
        // 1234.5 fails it.
        assertEquals(1, ValidateUtil.checkPrecision(25, "3,0"));
        assertEquals(0, ValidateUtil.checkPrecision(25.5, "3,0"));
        assertTrue(check("h", "100.1").contains("不符合数字上下限 0,100"));
        // Both b and h fail here, but b's message is returned because b comes first in cols.
        assertTrue(check("h", "-1", "b", "y").startsWith("字段 b"));
    }

    @Test
    public void badRulesAndFiles() {
        assertEquals("字段 f [] 配置文件错误，字符串长度验证规则配置错误 two",
            ValidateUtil.executeValidate(Fake.of().req(), values(), "bad.txt"));
        String msg = ValidateUtil.executeValidate(Fake.of().req(), values(), "none.txt");
        // For a missing rule file the message ends with "---" and the full path under
        // JspUtil.appPath.
        assertTrue(msg, msg.endsWith("---" + JspUtil.appPath + "WEB-INF/validate/none.txt"));
    }

    @Test
    public void javascriptChecker() {
        // The script defines f_js_validate(obj) and reads each column from obj.<col>.value before
        // calling the matching f_ helper.
        String js = ValidateUtil.getJsValidateCode(Fake.of().req(), "user.txt");
        assertTrue(js.startsWith("<script>\nfunction f_js_validate(obj){\n"));
        assertTrue(js.contains("v=obj.a.value;\nflag=f_checkRegex('[a-z]+',v);\n"));
        assertTrue(js.contains("flag=f_isNumber(v);") && js.contains("flag=f_isDate(v);") && js.contains("flag=f_isTimestamp(v);"));
        assertTrue(js.contains("flag=f_checkStringLength('2,4',v);") && js.contains("flag=f_checkPrecision('3,2',v);"));
        assertTrue(js.endsWith("return true;\n}\n</script>"));
        // A missing rule file gives an empty string here, whereas executeValidate returns a
        // message.
        assertEquals("", ValidateUtil.getJsValidateCode(Fake.of().req(), "none.txt"));
    }
}
