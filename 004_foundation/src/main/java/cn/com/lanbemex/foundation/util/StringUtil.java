package cn.com.lanbemex.foundation.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串处理工具类
 * 长度按字节计算(系统缺省字符集),用于定长报文头等场合
 */
public class StringUtil {

	/**
	 * Static methods only.
	 */
	private StringUtil(){
	}

	/**
	 * 字符串为null或长度为0
	 */
	public static boolean isNullString(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * null转换为空串
	 */
	public static String nvl(String sIn) {
		return sIn == null ? "" : sIn;
	}

	/**
	 * null转换为缺省值
	 */
	public static String nvl(String sIn, String sDef) {
		return sIn == null ? sDef : sIn;
	}

	/**
	 * 替换全部子串(非正则)
	 */
	public static String replaceStr(String source, String oldString, String newString) {
		// A null newString counts as empty, so matches are deleted. A null or empty source or
		// oldString leaves source unchanged.
		return StringUtils.replace(source, oldString, nvl(newString));
	}

	/**
	 * 删除全部子串
	 */
	public static String deleteStr(String source, String rc) {
		return replaceStr(source, rc, "");
	}

	/**
	 * 删除回车、换行、制表符
	 */
	public static String deleteRNT(String clause) {
		if (clause == null) {
			return null;
		}
		return deleteStr(deleteStr(deleteStr(clause, "\r"), "\n"), "\t");
	}

	/**
	 * 回车、换行、制表符换成空格
	 */
	public static String chgCRLFTAB2SPC(String str) {
		if (str == null) {
			return null;
		}
		return str.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');
	}

	/**
	 * 编码XML特殊字符
	 */
	public static String toEncodedXml(String s_string) {
		// Returns "" for null, while toUnEncodedXml returns null.
		if (s_string == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s_string.length(); i++) {
			char c = s_string.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 还原XML特殊字符
	 */
	public static String toUnEncodedXml(String s) {
		if (s == null) {
			return null;
		}
		s = replaceStr(s, "&lt;", "<");
		s = replaceStr(s, "&gt;", ">");
		s = replaceStr(s, "&quot;", "\"");
		s = replaceStr(s, "&apos;", "'");
		// &amp; is decoded last, so "&amp;lt;" becomes "&lt;", not "<".
		return replaceStr(s, "&amp;", "&");
	}

	/**
	 * 过滤html特殊字符,用于页面输出
	 */
	public static String filterForHtml(String value) {
		if (value == null) {
			return "";
		}
		// &apos; becomes &#39; because HTML 4 does not define &apos;.
		return replaceStr(toEncodedXml(value), "&apos;", "&#39;");
	}

	/**
	 * 过滤javascript字符串中的特殊字符
	 */
	public static String filterForJS(String value) {
		if (value == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\r': sb.append("\\r"); break;
			case '\n': sb.append("\\n"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 文本转换为html输出:转义特殊字符,换行换成<br>
	 */
	public static String toHTMLOutStr(String sIn) {
		if (sIn == null) {
			return "";
		}
		// CRLF is first reduced to LF so one line break gives one <br>: "a\r\nb" becomes "a<br>b".
		// A lone CR stays.
		String s = replaceStr(filterForHtml(sIn), "\r\n", "\n");
		return replaceStr(s, "\n", "<br>");
	}

	/**
	 * html还原为文本(toHTMLOutStr的逆过程),再输出时不会重复转义
	 */
	public static String toHTMLRtnStr(String sIn) {
		if (sIn == null) {
			return "";
		}
		// These are undone before toUnEncodedXml, which decodes &amp; last.
		String s = replaceStr(sIn, "<br>", "\n");
		s = replaceStr(s, "&#39;", "'");
		s = replaceStr(s, "&nbsp;", " ");
		return toUnEncodedXml(s);
	}

	/**
	 * 插入数据库用:单引号双写,双引号换成全角
	 */
	public static String toDBInsStr(String sIn) {
		if (sIn == null) {
			return "";
		}
		return replaceStr(replaceStr(sIn, "'", "''"), "\"", "\u201c");
	}

	/**
	 * 截取到最大长度后转换
	 */
	public static String toDBInsStr(String sIn, int nMaxLen) {
		// Cuts before quotes are doubled, so the result may exceed nMaxLen bytes.
		return toDBInsStr(substring(sIn, nMaxLen));
	}

	/**
	 * like查询用(escape '~'):单引号双写,~ % _ 前加~
	 */
	public static String toDBSelStr(String sIn) {
		if (sIn == null) {
			return "";
		}
		String s = replaceStr(sIn, "'", "''");
		// ~ is doubled before the other escapes are added, or the added ~ would be doubled too.
		// "50%_a" gives "50~%~_a".
		s = replaceStr(s, "~", "~~");
		s = replaceStr(s, "%", "~%");
		return replaceStr(s, "_", "~_");
	}

	/**
	 * 字符集转换
	 */
	public static String convertString(String s, String fromCharset, String toCharset) {
		if (s == null) {
			return null;
		}
		try {
			// Re-reads the bytes of one charset as another. An unknown charset prints the stack
			// trace and returns the input.
			return new String(s.getBytes(fromCharset), toCharset);
		} catch (Exception e) {
			e.printStackTrace();
			return s;
		}
	}

	public static String ISO8859_1ToGB2312(String s) {
		return convertString(s, "ISO8859_1", "GB2312");
	}

	public static String GB2312ToISO8859_1(String s) {
		return convertString(s, "GB2312", "ISO8859_1");
	}

	/**
	 * 整数(可带负号)
	 */
	public static boolean isEntNum(String str) {
		if (isNullString(str)) {
			return false;
		}
		// "-" alone and "--1" are both false.
		return isNumber(str.startsWith("-") ? str.substring(1) : str);
	}

	/**
	 * 全部由数字组成
	 */
	public static boolean isNumber(String str) {
		// isNumeric accepts any Unicode digit. It rejects a sign and a decimal point.
		return !isNullString(str) && StringUtils.isNumeric(str);
	}

	/**
	 * 空白字符(含全角空格)
	 */
	public static boolean isSpace(char c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\u3000';
	}

	/**
	 * 全部由空白字符组成(空串也是),null不是
	 */
	public static boolean isSpace(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!isSpace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 去掉两端空白字符(含全角空格)
	 */
	public static String trim(String s) {
		if (s == null) {
			// null gives "", unlike String.trim.
			return "";
		}
		int b = 0, e = s.length();
		while (b < e && isSpace(s.charAt(b))) b++;
		while (e > b && isSpace(s.charAt(e - 1))) e--;
		return s.substring(b, e);
	}

	public static boolean isSubstring(String source, String sub) {
		return source != null && sub != null && source.indexOf(sub) != -1;
	}

	public static boolean chkMail(String mail) {
		return mail != null && mail.matches("[\\w.\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+");
	}

	/**
	 * 电话号码:数字、-、空格、括号、开头的+,数字7到15位
	 */
	public static boolean chkPhone(String phone) {
		if (phone == null || !phone.matches("\\+?[0-9\\- ()]+")) {
			return false;
		}
		// Only digits are counted: "(010) 123-4567" has 10.
		int n = phone.replaceAll("[^0-9]", "").length();
		return n >= 7 && n <= 15;
	}

	/**
	 * 字节长度(系统缺省字符集)
	 */
	private static int byteLen(String s) {
		// Depends on the platform charset: a Chinese character is 2 bytes in GBK and 3 in UTF-8.
		return s.getBytes().length;
	}

	/**
	 * 按字节截取,不截断汉字
	 */
	public static String substring(String s, int len) {
		if (s == null) {
			return "";
		}
		if (byteLen(s) <= len) {
			return s;
		}
		int n = 0, i = 0;
		for (; i < s.length(); i++) {
			// Stops before a character that would overflow. With GBK, len 3 and "a中b" give "a中".
			int cl = byteLen(s.substring(i, i + 1));
			if (n + cl > len) {
				break;
			}
			n += cl;
		}
		return s.substring(0, i);
	}

	public static String getCopy(String source, int times) {
		// A null source repeats a space. times of 0 or less gives "".
		return StringUtils.repeat(source == null ? " " : source, times);
	}

	public static String getSpaces(int len) {
		return getCopy(" ", len);
	}

	public static String getZeros(int len) {
		return getCopy("0", len);
	}

	/**
	 * 按字节补足到len,超长则截取
	 */
	private static String pad(String s, int len, String str, boolean left, boolean isCut) {
		s = nvl(s);
		// An empty filler would never advance the loop, so a space is used.
		if (isNullString(str)) {
			str = " ";
		}
		if (byteLen(s) >= len) {
			// With isCut false, an over-long string is returned unchanged.
			return isCut ? substring(s, len) : s;
		}
		StringBuffer fill = new StringBuffer();
		int n = byteLen(s);
		// Only whole copies are added, so a multi-byte filler may leave the result short. With
		// GBK, "ab", len 5 and "中" give 4 bytes.
		while (n + byteLen(str) <= len) {
			fill.append(str);
			n += byteLen(str);
		}
		return left ? fill + s : s + fill;
	}

	public static String padLeftChar(String s, int len, String str) {
		return pad(s, len, str, true, true);
	}

	public static String padRightChar(String s, int len, String str) {
		return pad(s, len, str, false, true);
	}

	public static String padLeftSpace(String s, int len) {
		return pad(s, len, " ", true, true);
	}

	/**
	 * @param isCut 超长时是否截取
	 */
	public static String padLeftSpace(String s, int len, boolean isCut) {
		return pad(s, len, " ", true, isCut);
	}

	public static String padRightSpace(String s, int len) {
		return pad(s, len, " ", false, true);
	}

	/**
	 * @param isCut 超长时是否截取
	 */
	public static String padRightSpace(String s, int len, boolean isCut) {
		return pad(s, len, " ", false, isCut);
	}

	/**
	 * 格式化为千分位两位小数
	 */
	public static String formatNum(BigDecimal src) {
		if (src == null) {
			return "";
		}
		// 1234567.8 gives "1,234,567.80". Rounding is half-even, so 1234.565 gives "1,234.56".
		return new DecimalFormat("#,##0.00").format(src);
	}

	public static String formatNum(String input) {
		if (isNullString(input)) {
			return "";
		}
		// Non-numeric input throws NumberFormatException.
		return formatNum(new BigDecimal(input.trim()));
	}

	/**
	 * 去掉千分位
	 */
	public static BigDecimal unFormatNum(String input) {
		// "1,234.50" gives 1234.50, and null gives 0.
		return toBigDecimal(deleteStr(input, ","));
	}

	public static BigDecimal toBigDecimal(String src) {
		// null or blank input, including full-width spaces, gives 0.
		if (isNullString(trim(src))) {
			return new BigDecimal(0);
		}
		return new BigDecimal(trim(src));
	}
}
