package cn.com.lanbemex.foundation.dao;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;

/**
 * 简要描述：<br>
 * SQL格式化聚合类<br>
 * 功能描述： <br>
 * 主要功能为对有需要特别处理的SQL
 * 语句需要特别处理，例如遇到 '字符需要替换成两个单引号’，like 子句遇到 % ,_
 * 等字符要做相应处理，针对不同数据库字符集变换，大小写变换等。
 * 此种处理按照常规MessageFormat.format()用法直接handler.format（parameter
 * ）处理满足不了要求。
 * 本类在组装形式参数时，对于有需要进行特殊转义和处理的参数进行特殊处理。 转义字符左斜杠，'转为两个单引号，对
 * _和 % 在like 子句的前一个位置补上左斜杠转义字符，这样提高了上述处理代码的重用性。
 */

public class SqlFormat {
	MessageFormat fmt = new MessageFormat("");
	String sql;

	public static char DELIM_QUOTE = '\'';
	public static char DELIM_PERCENT = '%';
	public static char DELIM_UNDERBAR = '_';
	public static char DELIM_SEP = '\\';
	public static String REP_QUOTE = "''";
	public static String REP_PERCENT = "\\%";
	public static String REP_UNDERBAR = "\\_";
	public static String REP_SEP = "\\\\";

	public SqlFormat(String sql) {
		this.sql = sql;
	}

	/**
	 * 取指定字符在源字符数组中的索引<br>
	 * 取第一个符合的索引<br>
	 * 如未找到返回 -1
	 * 
	 * @param gch
	 *            规定字符
	 * @param chs
	 *            源字符数组
	 * @return int 索引，如未找到返回 -1
	 */

	private static int indexOfDelim(char gch, char[] chs) {
		for (int i = 0; i < chs.length; i++) {
			if (chs[i] == gch)
				return i;
		}

		return -1;

	}

	/**
	 * 替换String中的特定字符<br>
	 * 参见&nbsp;&nbsp;&nbsp;&nbsp;public static char DELIM_QUOTE = '\'';<br>
	 * public static char DELIM_PERCENT = '%';<br>
	 * public static char DELIM_UNDERBAR = '_';<br>
	 * public static char DELIM_SEP = '\\';<br>
	 * public static String REP_QUOTE = "''";<br>
	 * public static String REP_PERCENT = "\\%";<br>
	 * public static String REP_UNDERBAR = "\\_";<br>
	 * public static String REP_SEP = "\\\\";<br>
	 * 注意参数的一一对应<br>
	 * @param str
	 * @param delim
	 * @param rep
	 * @return
	 */

	private static String replaceChars(String str, char[] delim, String[] rep) {
		// Returns null when any argument is null or the two arrays differ in length. rep[i]
		// replaces every occurrence of delim[i].
		if (str == null || delim == null || rep == null
				|| delim.length != rep.length) {
			return null;
		}

		int i;
		char gch;
		int idx;
		int len = str.length();
		int m = 0;
		StringBuffer tmpbf = new StringBuffer();

		for (i = 0; i < len; i++, m++) {
			gch = str.charAt(i);
			// Each source character is replaced at most once, and replacement text is not
			// rescanned. For example, "it%'s" becomes "it\%''s".
			idx = indexOfDelim(gch, delim);

			if ((idx >= 0)) {
				tmpbf.append(rep[idx]);
			} else {
				tmpbf.append(gch);
			}
		}

		return new String(tmpbf);
	}

	/**
	 * 替换String中的Like子句中的转义字符<br>
	 * 功能同replaceChars<br>
	 * 注意 对于此功能的字符替换如果DB CHAR SET为GB2312需作相应设置<br>
	 * like '%aaa_/cc%' escape '/';
	 * 
	 * @param s
	 * @return
	 */

	public static String analyseLikeString(String s) {
		// The escapes use a backslash, so the LIKE clause must declare backslash as its escape
		// character for \% and \_ to match literally.
		return replaceChars(s, new char[] { DELIM_QUOTE, DELIM_PERCENT,
				DELIM_UNDERBAR, DELIM_SEP }, new String[] { REP_QUOTE,
				REP_PERCENT, REP_UNDERBAR, REP_SEP });
	}

	/**
	 * Only single quotes are doubled: "O'Hara" becomes "O''Hara".
	 */
	public static String analyseString(String s) {
		return replaceChars(s, new char[] { DELIM_QUOTE },
				new String[] { REP_QUOTE });
	}

	public static String chkSQLDate(String field, java.util.Date date) {
		// A null field name is written as the text "null" by String.valueOf.
		return new StringBuffer(String.valueOf(field)).append("=").append(
				chkSQLDate(date)).toString();
	}

	public static String chkSQLDate(java.util.Date date) {
		// A null date becomes the SQL literal null. Otherwise only the date part is kept,
		// formatted in the default time zone, and the time of day is dropped.
		if (date == null)
			return "null";

		return new StringBuffer("TO_DATE('").append(
				new SimpleDateFormat("yyyy-MM-dd").format(date)).append(
				"','YYYY-MM-DD')")
				.toString();
	}

	public static String chkSQLInt(int intValue) {
		String isql;

		if ((isql = String.valueOf(intValue)).equals("null"))
			return "null";
		else
			return isql;
	}

	public static String chkSQLInt(String field, int intValue) {
		return new StringBuffer(String.valueOf(field)).append("=").append(
				chkSQLInt(intValue)).toString();
	}

	public static String chkSQLLong(long intValue) {
		// -1 serves as the null marker, so chkSQLLong(-1) gives "null" and the value -1 itself
		// cannot be written.
		if (intValue == -1)
			return "null";
		else
			return String.valueOf(intValue);
	}

	public static String chkSQLLong(String field, long intValue) {
		return new StringBuffer(String.valueOf(field)).append("=").append(
				chkSQLLong(intValue)).toString();
	}

	public static String chkSQLString(String strValue) {
		// A null string becomes the empty literal '', not SQL null. Other values are quoted with
		// inner quotes doubled: "O'Hara" becomes 'O''Hara'.
		if (strValue == null) {
			return "''";
		} else {
			return new StringBuffer("'").append(analyseString(strValue)).append("'")
					.toString();
		}
	}

	/**
	 * 根据实体，生成指定字段的SQL语句，主要检查字符串型，日期型，整型，长整型
	 * 
	 * @param field
	 *            字段名
	 * @param strValue
	 *            语句的字符串值(按字段本来类型执行)
	 * @return
	 */

	public static String chkSQLString(String field, String strValue) {
		return new StringBuffer(String.valueOf(field)).append("=").append(
				chkSQLString(strValue)).toString();
	}

	/**
	 * 从待格式化SQL串中取得SQL串<br>
	 * SQL直接作为MessageFormat参数<br>
	 * 为了MessageFormat正常工作SQL串需做相应转换<br>
	 * 
	 * 对SQL语句字符串进行MessageFormat处理中如果参数本身含有"'"单引号，需要如下处理<br>
	 * MessageFormat用''标识一个字符串显示为'<br>
	 * 
	 * @param parameters：替换的外部形式参数
	 * @param messagePattern：待替换的sql
	 * 
	 */
	public static String format(String messagePattern, Object[] parameters,
			boolean sqlAnalyse) {
		// When parameters is null, tempParams stays null, and MessageFormat leaves placeholders
		// such as {0} unchanged.
		Object[] tempParams = null;
		// 形式参数的串
		if (messagePattern == null)
			return messagePattern;

		if (parameters != null) {
			tempParams = new Object[parameters.length];

			// 为了对特殊字符'作相应替换
			// parameters[i]中特殊字符'作相应替换
			for (int i = 0; i < parameters.length; i++) {
				// Every parameter is turned into a String first, so MessageFormat applies no
				// locale number formatting: 1234 stays "1234", not "1,234". A null parameter
				// becomes the text "null".
				if (sqlAnalyse) {
					tempParams[i] = SqlFormat.analyseString(String
							.valueOf(parameters[i]));
				} else {
					tempParams[i] = String.valueOf(parameters[i]);
				}
			}
		}
		

		// 对SQL语句字符串进行MessageFormat处理中如果参数本身含有"'"单引号，需要如下处理
		// MessageFormat用''标识一个字符串显示为'
		messagePattern = StringUtil.replaceStr(messagePattern, "'", "''");
	
		// After the pattern's quotes are doubled, placeholders inside SQL literals are still
		// filled. For example, "a='{0}'" with "x" gives "a='x'".
		return MessageFormat.format(messagePattern, tempParams);

	}

	/**
	 * 转换String数组为Object数组<br>
	 * SQL串作为SqlFormat对象自身的成员，所以此处不改变this.sql<br>
	 * 
	 * @param parameters :替换的外部形式参数
	 */

	public String format(String[] parameters, boolean sqlAnalyse) {
		// Uses the SQL given at construction and leaves this.sql unchanged.
		return format(sql, parameters, sqlAnalyse);
	}
}
