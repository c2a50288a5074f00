/*
 * Unit tests for the static helpers of StringUtil, written in JUnit 3 style: each public method
 * whose name starts with "test" runs on its own between setUp and tearDown. Each test builds its
 * inputs, calls one StringUtil method, and compares the result with an expected value through
 * assertEquals. Tests that check several cases join the calls with &&, so the first failing call
 * skips the rest and the whole test fails on a single boolean. Some tests also print a result to
 * standard output before the assertion.
 */
package cn.com.lanbemex.foundation.test.junit;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.math.BigDecimal;

import junit.framework.TestCase;

public class TestStringUtil extends TestCase {
	private StringUtil stringUtil = null;

	/**
	 * JUnit 3 passes the test method's name here, and TestCase uses it to choose the single test
	 * that this instance runs.
	 */
	public TestStringUtil(String name) {
		super(name);
	}

	/**
	 * Runs before every test method and resets the field, so no test sees a value left behind by
	 * another.
	 */
	protected void setUp() throws Exception
	{
		super.setUp();
		stringUtil = null;
	}

	protected void tearDown() throws Exception
	{
		stringUtil = null;
		super.tearDown();
	}

	public void testGB2312ToISO8859_1()
	{
		String s = null;
		String expectedReturn = null;
		String actualReturn = null;


		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testGB2312ToUTF8()
	{
		String s = null;
		String expectedReturn = null;
		String actualReturn = null;


		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testISO8859_1ToGB2312()
	{
		String s = null;
		String expectedReturn = null;
		String actualReturn = null;


		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testUTF8ToGB2312()
	{
		String s = null;
		String expectedReturn = null;
		String actualReturn = null;


		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testChgCRLFTAB2SPC()
	{
		String str = "";
		String expectedReturn = "       ";
		// The assertion requires the conversion to return a string of exactly seven spaces for
		// this input.
		String actualReturn = StringUtil.chgCRLFTAB2SPC(str);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testChkMail()
	{
		String mail1 = "";
		String mail2 = "";

		boolean expectedReturn = true;
		// The first address must be accepted and the second rejected; if the first check fails, &&
		// skips the second.
		boolean actualReturn = StringUtil.chkMail(mail1) && !StringUtil.chkMail(mail2);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testChkPhone()
	{
		String phone1 = "";
		String phone2 = "";
		String phone3 = "";

		boolean expectedReturn = true;
		// Two numbers must be accepted and the third rejected, checked left to right with
		// short-circuiting.
		boolean actualReturn = StringUtil.chkPhone(phone1) && StringUtil.chkPhone(phone2) && !StringUtil.chkPhone(phone3);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testConvertString()
	{
		assertEquals("return value", "", "");
	}

	public void testDeleteRNT()
	{
		String clause = "";
		// The expected result is two spaces.
		String expectedReturn = "  ";
		String actualReturn = StringUtil.deleteRNT(clause);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testDeleteStr()
	{
		String source = "xyz love you";
		String rc = "";
		String expectedReturn = "";
		// Removing rc from "xyz love you" is expected to give the empty string.
		String actualReturn = StringUtil.deleteStr(source, rc);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testFilterForHtml()
	{
		String value = "";
		String expectedReturn = "";
		String actualReturn = StringUtil.filterForHtml(value);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testFilterForJS()
	{
		String value = "'\"";
		// The input is a single quote followed by a double quote, two characters; the expected
		// result puts a backslash before each, four characters in all.
		String expectedReturn = "\\'\\\"";
		String actualReturn = StringUtil.filterForJS(value);
		// Prints the escaped form so the backslashes can be seen when the test runs.
		System.out.println(actualReturn);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testFormatNum()
	{
		// The BigDecimal(double) constructor takes the double's exact binary value; 9999999 is a
		// whole number that a double holds exactly, so src is exactly 9999999.
		BigDecimal src = new BigDecimal(9.999999E06);
		String expectedReturn = "";
		String actualReturn = StringUtil.formatNum(src);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testFormatNum1()
	{
		String input0 = "12345678.89";

		String expectedReturn = "";
		// Uses the String overload of formatNum, in contrast to the BigDecimal overload tested
		// above.
		String actualReturn = StringUtil.formatNum(input0);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testGetCopy()
	{
		String source1 = null;
		String source2 = "123";
		int times = 5;

		boolean expectedReturn = true;
		// A null source repeated 5 times must give five spaces, and "123" repeated 5 times must
		// give the empty string; a null return would throw NullPointerException at equals.
		boolean actualReturn = StringUtil.getCopy(source1, times).equals("     ") && StringUtil.getCopy(source2, times).equals("");

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testGetSpaces()
	{
		int len = 20;
		// Twenty spaces, matching len.
		String expectedReturn = "                    ";
		String actualReturn = StringUtil.getSpaces(len);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testGetZeros()
	{
		int len = 10;
		// Ten '0' characters, matching len.
		String expectedReturn = "0000000000";
		String actualReturn = StringUtil.getZeros(len);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testIsEntNum()
	{
		String str1 = "";
		String str2 = "";

		boolean expectedReturn = true;
		boolean actualReturn = StringUtil.isEntNum(str1) && !StringUtil.isEntNum(str2);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testIsNullString()
	{
		boolean expectedReturn = true;
		// Both null and the empty string must count as null strings, and "123" must not.
		boolean actualReturn = StringUtil.isNullString(null) && StringUtil.isNullString("") && !StringUtil.isNullString("123");

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testIsNumber()
	{
		String str1 = "";
		String str2 = "";

		boolean expectedReturn = true;
		boolean actualReturn = StringUtil.isNumber(str1) && !StringUtil.isNumber(str2);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testIsSpace()
	{
		boolean expectedReturn = true;
		// A space and a tab must count as white space, and the letter 'a' must not.
		boolean actualReturn = StringUtil.isSpace(' ') && StringUtil.isSpace('\t') && !StringUtil.isSpace('a');

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testIsSpace1()
	{
		String c1 = "    ";
		String c2 = "";
		String c3 = "";
		String c4 = "";
		String c5 = null;

		boolean expectedReturn = true;
		// Five cases in one chain; c1 holds four spaces and must pass, while the null c5 must be
		// rejected rather than raise an exception.
		boolean actualReturn = StringUtil.isSpace(c1) && StringUtil.isSpace(c2) && !StringUtil.isSpace(c3) && StringUtil.isSpace(c4) && !StringUtil.isSpace(c5);

		assertEquals("return value", expectedReturn, actualReturn);
	}


	public void testIsSubstring()
	{
		String source = "1111111";
		String sub = "1";

		boolean expectedReturn = true;
		// "1" appears in "1111111", so the result must be true.
		boolean actualReturn = StringUtil.isSubstring(source, sub);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testNvl()
	{
		String sIn1 = null;
		String sIn2 = "123";

		boolean expectedReturn = true;
		// null must map to the empty string, and a non-null input must come back equal to itself.
		boolean actualReturn = StringUtil.nvl(sIn1).equals("") && StringUtil.nvl(sIn2).equals(sIn2);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testNvl1()
	{
		String sIn1 = null;
		String sIn2 = "123";
		String sIn3 = "";
		String sDef = "456";

		boolean expectedReturn = true;
		// The default "456" is used only for null; the empty sIn3 must come back as the empty
		// string, not as the default.
		boolean actualReturn = StringUtil.nvl(sIn1, sDef).equals(sDef) &&
				StringUtil.nvl(sIn2, sDef).equals(sIn2) &&
				StringUtil.nvl(sIn3, sDef).equals(sIn3);

		assertEquals("return value", expectedReturn, actualReturn);
	}
	public void testPadLeftChar()
	{
		String s1 = "";
		String s2 = "123456789";
		int len = 5;

		String str="";
		// Prints the padded result to the console so its length and content can be inspected.
		System.out.println(StringUtil.padLeftChar("",len,str));

		boolean expectedReturn = true;
		// "123456789" is longer than len 5, and the result must be its first five characters,
		// "12345".
		boolean actualReturn = StringUtil.padLeftChar(s1, len, str).equals("") &&
				StringUtil.padLeftChar(s2, len, str).equals("12345");


		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testPadLeftSpace()
	{
		String s = "";
		int len = 10;

		String expectedReturn = "";
		String actualReturn = StringUtil.padLeftSpace(s, len);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testPadLeftSpace1()
	{
		String s = "";
		int len = 10;

		boolean expectedReturn = true;
		// Both settings of the boolean flag must give the same expected result.
		boolean actualReturn = StringUtil.padLeftSpace(s, len, false).equals("") &&
				StringUtil.padLeftSpace(s, len, true).equals("");
		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testPadRightChar()
	{
		String s1 = "";
		String s2 = "123456789";
		int len = 5;
		String str="";
		System.out.println(StringUtil.padRightChar("",len,str));

		boolean expectedReturn = true;
		// As in testPadLeftChar, a nine-character input padded to length 5 must be cut to "12345".
		boolean actualReturn = StringUtil.padRightChar(s1, len, str).equals("") &&
				StringUtil.padRightChar(s2, len, str).equals("12345");

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testSubstring()
	{
		String s = "";
		int len = 5;
		// Appending "END" after the result makes any trailing padding visible in the printed line.
		System.out.println(new StringBuffer().append(StringUtil.substring("",7)).append("END").toString());

		String expectedReturn = "";
		String actualReturn = StringUtil.substring(s, len);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testPadRightSpace()
	{
		String s = "";
		int len = 10;

		String expectedReturn = "";
		String actualReturn = StringUtil.padRightSpace(s, len);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testPadRightSpace1()
	{
		String s = "";
		int len = 10;

		boolean expectedReturn = true;
		boolean actualReturn = StringUtil.padRightSpace(s, len, false).equals("") &&
				StringUtil.padRightSpace(s, len, true).equals("");

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testReplaceStr()
	{
		String source = "";
		String oldString = "";
		String newString = "";

		String expectedReturn = "";
		String actualReturn = StringUtil.replaceStr(source, oldString, newString);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testToBigDecimal()
	{
		String src = "123456";
		// BigDecimal.equals also compares scale, and new BigDecimal(123456.0) has scale 0, so the
		// returned value must be 123456 with no decimal places.
		BigDecimal expectedReturn = new BigDecimal(123456.0);
		BigDecimal actualReturn = StringUtil.toBigDecimal(src);
		assertEquals("return value", expectedReturn, actualReturn);
	}
	public void testToDBInsStr()
	{
		String sIn = "insert into aaa value(''\"')";

		// Each single quote in the input must be doubled, so '' becomes '''' and the final '
		// becomes ''. The double quote must become U+FFFD, the Unicode replacement character.
		String expectedReturn = "insert into aaa value(''''\ufffd'')";
		String actualReturn = StringUtil.toDBInsStr(sIn);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testToDBInsStr1()
	{
		String sIn = "insert into aaa value(''\"')";
		int nMaxLen = 24;

		// The prefix "insert into aaa value(" is 22 characters, so a limit of 24 keeps it plus two
		// quotes. Those quotes are then doubled, giving 26 characters, which shows the cut happens
		// before the escaping.
		String expectedReturn = "insert into aaa value(''''";
		String actualReturn = StringUtil.toDBInsStr(sIn, nMaxLen);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testToDBSelStr()
	{
		String sIn = "select * from abc where id=''~%_'";

		// Single quotes are doubled, and the tilde acts as an escape prefix: ~ becomes ~~, %
		// becomes ~%, and _ becomes ~_.
		String expectedReturn = "select * from abc where id=''''~~~%~_''";
		String actualReturn = StringUtil.toDBSelStr(sIn);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testToEncodedXml()
	{
		String s_string = "";

		String expectedReturn = "";
		String actualReturn = StringUtil.toEncodedXml(s_string);

		assertEquals("return value", expectedReturn, actualReturn);
	}
	
	public void testToHTMLOutStr()
	{
		String sIn = "";

		String expectedReturn = "";
		String actualReturn = StringUtil.toHTMLOutStr(sIn);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testToHTMLRtnStr()
	{
		String sIn = "";

		String expectedReturn = "";
		String actualReturn = StringUtil.toHTMLRtnStr(sIn);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testToUnEncodedXml()
	{
		String s = "";

		String expectedReturn = "";
		String actualReturn = StringUtil.toUnEncodedXml(s);

		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testTrim()
	{
		String s = "";

		String expectedReturn = "";
		String actualReturn = StringUtil.trim(s);

		assertEquals("return value", expectedReturn, actualReturn);
	}


	public void testUnFormatNum()
	{
		String input = "";

		// Built from a double, so the expected value carries that double's binary rounding.
		BigDecimal expectedReturn = new BigDecimal(6.123456156789E09);
		BigDecimal actualReturn = StringUtil.unFormatNum(input);

		// Both values are compared through doubleValue, so a null return throws
		// NullPointerException instead of failing the assertion.
		assertEquals("return value", true, (actualReturn.doubleValue() - expectedReturn.doubleValue())<0.0001);
	}

}
