package cn.com.lanbemex.foundation.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void escapesForXmlHtmlJsAndSql() {
		String s = "<a href=\"x\">R&D's</a>";
		// XML encoding writes an apostrophe as &apos;, while filterForHtml below writes &#39;.
		assertEquals("&lt;a href=&quot;x&quot;&gt;R&amp;D&apos;s&lt;/a&gt;", StringUtil.toEncodedXml(s));
		assertEquals(s, StringUtil.toUnEncodedXml(StringUtil.toEncodedXml(s)));
		assertEquals("&lt;b&gt;&amp;&#39;", StringUtil.filterForHtml("<b>&'"));
		assertEquals("\\'\\\"", StringUtil.filterForJS("'\""));
		assertEquals("a<br>&lt;b&gt;", StringUtil.toHTMLOutStr("a\r\n<b>"));
		// 已编码的内容再编码不会重复转义
		assertEquals("a<br>&lt;b&gt;", StringUtil.toHTMLOutStr(StringUtil.toHTMLRtnStr("a<br>&lt;b&gt;")));
		// Each ' becomes '', and ~, % and _ each get a ~ in front: ''~%_' becomes ''''~~~%~_''.
		assertEquals("select * from abc where id=''''~~~%~_''", StringUtil.toDBSelStr("select * from abc where id=''~%_'"));
		// The input is cut to 24 characters first, ending at the two quotes after "value(". Those
		// are then doubled, and the double quote falls outside the cut.
		assertEquals("insert into aaa value(''''", StringUtil.toDBInsStr("insert into aaa value(''\"')", 24));
	}

	@Test
	public void padsAndCutsByBytes() {
		// Padding also cuts: a longer value keeps only its first 5 characters, on either side.
		assertEquals("lhyTT", StringUtil.padRightChar("lhy", 5, "T"));
		assertEquals("12345", StringUtil.padRightChar("123456789", 5, "T"));
		assertEquals("12345", StringUtil.padLeftChar("123456789", 5, "0"));
		assertEquals("       42", StringUtil.padLeftSpace("42", 9));
		assertEquals("unknown ", StringUtil.padRightSpace("unknown", 8));
		// With false, a value longer than the width is kept whole.
		assertEquals("toolong", StringUtil.padRightSpace("toolong", 3, false));
		// 报文头定长:按字节计,汉字不被截断
		String head = StringUtil.padRightSpace("\u6211\u7231abc", 22);
		assertEquals(22, head.getBytes().length);
		// The cut counts bytes and never ends in the middle of a character.
		assertEquals(StringUtil.substring("\u6211\u7231", 5).getBytes().length <= 5, true);
		assertEquals("     ", StringUtil.getCopy(null, 5));
		assertEquals("0000000000", StringUtil.getZeros(10));
	}

	@Test
	public void checksAndConversions() {
		assertTrue(StringUtil.isNullString(null) && StringUtil.isNullString(""));
		assertFalse(StringUtil.isNullString(" "));
		assertEquals("", StringUtil.nvl(null));
		assertEquals("456", StringUtil.nvl(null, "456"));
		// Only null is replaced by the default; an empty string is returned as it is.
		assertEquals("", StringUtil.nvl("", "456"));
		assertTrue(StringUtil.isNumber("17900"));
		// isNumber rejects a sign; isEntNum accepts one but rejects a decimal point.
		assertFalse(StringUtil.isNumber("-1"));
		assertTrue(StringUtil.isEntNum("-1"));
		assertFalse(StringUtil.isEntNum("1.5"));
		// The full-width space U+3000 counts as space; null is not space.
		assertTrue(StringUtil.isSpace(" \t\u3000") && !StringUtil.isSpace((String) null));
		assertEquals("a-b-c", StringUtil.replaceStr("a.b.c", ".", "-"));
		assertEquals("/page.do", StringUtil.deleteStr("/ctx/page.do", "/ctx"));
		assertEquals("ab", StringUtil.deleteRNT("a\r\n\tb"));
		// The \r and the \n each become one space, so the result has two.
		assertEquals("a  b", StringUtil.chgCRLFTAB2SPC("a\r\nb"));
		assertEquals("12,345,678.89", StringUtil.formatNum("12345678.89"));
		assertEquals(new BigDecimal("6123456156.789"), StringUtil.unFormatNum("6,123,456,156.789"));
		assertTrue(StringUtil.chkMail("a.b@example.com") && !StringUtil.chkMail("a.b@"));
		assertTrue(StringUtil.chkPhone("021-12345678") && !StringUtil.chkPhone("12ab"));
		assertEquals("\u4e2d", StringUtil.ISO8859_1ToGB2312(StringUtil.GB2312ToISO8859_1("\u4e2d")));
	}
}
