/*
 * Checks that StringUtil.padRightChar pads a short string on the right with the fill string up to
 * the given length, and cuts a longer string down to that length.
 */
package cn.com.lanbemex.foundation.test.testcase.example;

import cn.com.lanbemex.foundation.test.testcase.BaseTestCase;
import cn.com.lanbemex.foundation.util.StringUtil;

public class GeneralTestCase extends BaseTestCase
{
    public void testPadRightChar()
    {
        String s1 = "lhy";
        String s2 = "123456789";
        int len = 5;
        String str = "T";
        // 打印输出语句
        System.out.println(StringUtil.padRightChar("我爱你!", len, str));
        // 预期的返回结果
        boolean expectedReturn = true;
        // 实际的返回结果
        boolean actualReturn = false;
        // 被测试方法
        actualReturn = StringUtil.padRightChar(s1, len, str).equals("lhyTT")
                && StringUtil.padRightChar(s2, len, str).equals("12345");
        // 断言返回布尔值是否等于期望值
        assertEquals("return value", expectedReturn, actualReturn);
    }
}
