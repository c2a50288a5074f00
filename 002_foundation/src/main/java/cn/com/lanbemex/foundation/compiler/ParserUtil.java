/*
 * Expands text templates in which "[%TYPE::script%]" variables and "{!expression,TYPE!}"
 * expressions are replaced by computed values, with JDLS-PUT, JDLS-CASE and JDLS-FOR elements
 * adding assignment, conditional and loop blocks. translate drives the pipeline. It strips XML
 * comments, runs each PUT to store a value into the shared data map, resolves CASE blocks, expands
 * FOR blocks, then hands the rest to translateVarAndExpression. Variables resolve through
 * parseVar, which reads THIS entries straight from the map and sends other types to a parser
 * object fetched from PoolManager. FOR expansion and PUT bodies call translate again, so nested
 * blocks are handled by recursion.
 */
package cn.com.lanbemex.foundation.compiler;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParserUtil {

	protected static Log log = LogFactory.getLog(ParserUtil.class);

	/**
	 * Variable delimiters. The type sits before "::", an optional alias sits before "=", and a "#"
	 * anywhere in the variable marks it complex.
	 */
	public static final String VAR_START_MARK = "[%";
	public static final String VAR_END_MARK = "%]";
	public static final String VAR_TYPE_MARK = "::";
	public static final String VAR_COMPLEX_TYPE_MARK = "#";
	public static final String VAR_IDENTIFIER_MARK = "=";
	/**
	 * Appended to the variable type to form the PoolManager key of its parser, so type SYS gives
	 * key SYS_TYPE_VAR_PARSER.
	 */
	public static final String VAR_PARSER_POSTFIX = "_TYPE_VAR_PARSER";

	/**
	 * Expression delimiters. The text between them is split at a comma into the expression and its
	 * result type.
	 */
	public static final String EXP_START_MARK = "{!";
	public static final String EXP_END_MARK = "!}";
	public static final String EXP_TYPE_DIV_MARK = ",";

	private ParserUtil() {
	}

	/**
	 * Collects distinct "[%...%]" substrings in order of first appearance, and returns an empty
	 * list for null or blank input. When a stray end marker comes before the next start, that pair
	 * is dropped and scanning resumes after the end marker. For example, "%] [%A::B%]" first finds
	 * start 3 and end 0, skips them, then yields "[%A::B%]".
	 */
	public static ArrayList getVarList(String s) {
		ArrayList result = new ArrayList();
		if (s == null || s.trim().length() == 0)
			return result;

		String temp = s;
		int start = temp.indexOf(VAR_START_MARK);
		int end = temp.indexOf(VAR_END_MARK);
		String varStr = null;
		while (start != -1 && end != -1) {
			varStr = start <= end ? temp.substring(start, end + VAR_END_MARK.length()) : null;

			if (start <= end && !result.contains(varStr))
				result.add(varStr);

			// Scanning continues after the consumed end marker, so start markers do not nest:
			// "[%A[%B%]" yields the whole text up to the first "%]".
			temp = temp.substring(end + VAR_END_MARK.length(), temp.length());
			start = temp.indexOf(VAR_START_MARK);
			end = temp.indexOf(VAR_END_MARK);

		}

		return result;
	}

	/**
	 * Same scan as getVarList but with the "{!" and "!}" markers. Each entry keeps its delimiters,
	 * as parseNoVarExpression expects.
	 */
	public static ArrayList getExpressionList(String s) {
		ArrayList result = new ArrayList();
		if (s == null || s.trim().length() == 0)
			return result;

		String temp = s;
		int start = temp.indexOf(EXP_START_MARK);
		int end = temp.indexOf(EXP_END_MARK);
		String expStr = null;
		while (start != -1 && end != -1) {
			expStr = start <= end ? temp.substring(start, end + EXP_END_MARK.length()) : null;

			if (start <= end && !result.contains(expStr))
				result.add(expStr);

			temp = temp.substring(end + EXP_END_MARK.length(), temp.length());
			start = temp.indexOf(EXP_START_MARK);
			end = temp.indexOf(EXP_END_MARK);
		}

		return result;
	}

	/**
	 * Evaluates one delimited expression that has no variables left, splitting it at its first
	 * comma: "{!1+2,NUMBER!}" gives expression "1+2" and type "NUMBER". The expression itself must
	 * therefore hold no comma, and a missing comma makes substring throw.
	 */
	public static String parseNoVarExpression(String expression)
			throws Exception {
		int start = expression.indexOf(EXP_START_MARK);
		int end = expression.indexOf(EXP_END_MARK);
		int div = expression.indexOf(EXP_TYPE_DIV_MARK);
		String expStr = expression.substring(start + EXP_START_MARK.length(),
				div).trim();
		String expType = expression.substring(div + EXP_TYPE_DIV_MARK.length(),
				end).trim();

		ExpressionParser exp = new ExpressionParser();
		return exp.parse(expStr, expType);
	}

	/**
	 * Same split as the one-argument form, but the ExpressionParser is built with the given
	 * offset.
	 */
	public static String parseNoVarExpression(String expression,
			double offset) throws Exception {
		int start = expression.indexOf(EXP_START_MARK);
		int end = expression.indexOf(EXP_END_MARK);
		int div = expression.indexOf(EXP_TYPE_DIV_MARK);
		String expStr = expression.substring(start + EXP_START_MARK.length(),
				div).trim();
		String expType = expression.substring(div + EXP_TYPE_DIV_MARK.length(),
				end).trim();

		ExpressionParser exp = new ExpressionParser(offset);
		return exp.parse(expStr, expType);
	}

	/**
	 * Reads the text before "::", starting after "=" when an alias precedes it. "[%T=THIS::CODE%]"
	 * gives "THIS", and so does "[%THIS::CODE%]". An "=" that appears after "::" is ignored.
	 */
	public static String getVarType(String var) {
		if (var == null || var.trim().length() == 0)
			return "";
		int end = var.indexOf(VAR_TYPE_MARK);
		int start = var.indexOf(VAR_IDENTIFIER_MARK);

		if (start == -1 || start > end) {
			start = VAR_START_MARK.length();
		} else {
			start = start + VAR_IDENTIFIER_MARK.length();
		}

		String varType = var.substring(start, end).trim();

		return varType;
	}

	/**
	 * Returns the text between "[%" and the first "=", found anywhere in the string, so
	 * "[%T=THIS::CODE%]" gives "T". The whole variable is returned when there is no "=" or the
	 * alias is blank.
	 */
	public static String getVarIdentifier(String var) {
		if (var == null || var.trim().length() == 0)
			return "";
		int index = var.indexOf(VAR_IDENTIFIER_MARK);
		if (index == -1)
			return var;

		String temp = var.substring(VAR_START_MARK.length(), index).trim();

		if (StringUtil.isNullString(temp))
			return var;
		else
			return temp;

	}

	/**
	 * Takes everything after the first "::" up to the last two characters, so the input must still
	 * end with "%]": "[%THIS::CODE%]" gives "CODE".
	 */
	public static String getVarScript(String var) {
		if (var == null || var.trim().length() == 0)
			return "";

		int index = var.indexOf(VAR_TYPE_MARK);
		return var.substring(index + VAR_TYPE_MARK.length(),
				var.length() - VAR_END_MARK.length()).trim();
	}

	public static boolean isComplex(String var) {
		if (var == null || var.trim().length() == 0)
			return false;
		return var.indexOf(VAR_COMPLEX_TYPE_MARK) != -1;
	}

	/**
	 * Replaces the full variable text and then its alias, so for "[%N=THIS::IDX%]" both that text
	 * and a bare "N" become the value. Without "=", the alias is the whole variable, so the second
	 * pass repeats the first.
	 */
	public static String translateVar(String str, String var, String value) {
		String temp = str;
		// 完全匹配
		temp = StringUtil.replaceStr(temp, var, value);
		// 变量简化匹配
		temp = StringUtil.replaceStr(temp, getVarIdentifier(var), value);
		return temp;
	}

	/**
	 * Resolves JDLS-CASE blocks. A block whose condition evaluates to "true" is replaced by its
	 * inner text, any other block is removed, and a block with no condition keeps its inner text.
	 * The condition has its variables and expressions translated first and is then split at its
	 * last comma into expression and result type.
	 */
	public static String translateJdlsCaseSentence(Object data, String body) {
		String result = body;
		/**
		 *
		 * <JDLS-CASE condition="[%THIS::SXRQ_1%] >= [%THIS::SXRQ_1%]">
		 * [%THIS::REFRESH_INFO_UNIFIED%] </JDLS-CASE>
		 *
		 */
		int index = body.indexOf("</JDLS-CASE>");
		if (index >= 0) {
			XmlNode[] caseNodes = XmlUtil.getElementNodeList(body, "JDLS-CASE");
			if (caseNodes != null) {
				for (int i = 0; i < caseNodes.length; i++) {
					String condition = caseNodes[i].getAttribute("condition");
					String conditionExpression = "";
					String conditionExpressionType = "";
					boolean isValidNode = true;
					if (! StringUtil.isNullString(condition)) {
						condition = translateVarAndExpression(data, condition);
						// The translated condition must contain a comma; otherwise idx is -1 and
						// substring throws.
						int idx = condition.lastIndexOf(EXP_TYPE_DIV_MARK);
						conditionExpression = condition.substring(0, idx).trim();
						conditionExpressionType = condition.substring(
								idx + 1, condition.length()).trim();
						try {
							String tempString = (new ExpressionParser()).parse(
									conditionExpression,
									conditionExpressionType);
							isValidNode = "true"
									.equalsIgnoreCase(tempString);
						} catch (SyntaxException ex) {
							log.error("\u7cfb\u7edf\u9519\u8bef\uff0c\u9519\u8bef\u4fe1\u606f", ex);
							ex.printStackTrace();
							isValidNode = false;
						}
					}
					if (isValidNode) {
						result = StringUtil.replaceStr(result, caseNodes[i]
								.getNodeStr(), caseNodes[i].getValueStr());
					} else {
						result = StringUtil.replaceStr(result, caseNodes[i]
								.getNodeStr(), "");
					}
				}
				// 递归
				if (result.indexOf("</JDLS-CASE>") >= 0)
					result = translateJdlsCaseSentence(data, result);
			}
		}
		return result;
	}

	/**
	 * 模板解析器
	 *
	 * @param data
	 *            HashMap
	 * @param body
	 *            String
	 * @return String
	 */
	public static String translate(Object data, String body) throws Exception {
		/*
		 * 1.删除xml注释 2.解析<JDLS-PUT>语句 3.解析带<JDLS-CASE>语句
		 * 4.解析其余变量和表达式
		 */

		/* 1.删除xml注释 */
		String result = XmlUtil.deleteXmlComment(body);

		/* 2.解析<JDLS-PUT>语句 */
		int index = result.indexOf("</JDLS-PUT>");
		// PUT blocks run first, in document order, and each stores its value into data before its
		// text is removed. Later PUTs and the CASE, FOR and variable steps can therefore read the
		// new entries. data must be a HashMap here.
		if (index >= 0) {
			XmlNode[] putNodes = XmlUtil.getElementNodeList(result, "JDLS-PUT");
			if (putNodes != null) {
				for (int i = 0; i < putNodes.length; i++) {
					translatePutSentenceNode((HashMap) data, putNodes[i]);
					result = StringUtil.replaceStr(result, putNodes[i]
							.getNodeStr(), "");
				}
			}
		}

		/* 3.解析带<JDLS-CASE>语句 */
		result = translateJdlsCaseSentence(data, result);

		/* 3.解析带<JDLS-FOR>语句 */
		/*
		 * <JDLS-FOR param=
		 * "jdls_for_index[!0!]=0:[%SXSB_DETAIL#jdls_for_index[!0!]%]:1,jdls_for_index[!1!]=0:4:1"
		 * > </JDLS-FOR>
		 */
		index = result.indexOf("</JDLS-FOR>");
		// Each FOR block is replaced by its expanded output. CASE blocks inside a FOR body were
		// already evaluated by the previous step, before any loop index was substituted.
		if (index >= 0) {
			XmlNode[] forNodes = XmlUtil.getElementNodeList(result, "JDLS-FOR");
			if (forNodes != null) {
				for (int i = 0; i < forNodes.length; i++) {
					result = StringUtil.replaceStr(result, forNodes[i]
							.getNodeStr(), translateForSentenceNode(data,
							forNodes[i]));
				}
			}
		}

		/* 4.解析其余变量和表达式 */
		result = translateVarAndExpression(data, result);
		return result;
	}

	/**
	 * 变量解析器
	 *
	 * @param data
	 *            HashMap
	 * @param body
	 *            String
	 * @return String
	 */
	public static String translateVarAndExpression(Object data, String body) {
		// Returns "" for a null or blank body.
		if (StringUtil.isNullString(body))
			return "";

		ArrayList varList = ParserUtil.getVarList(body);
		String result = body;
		if (varList != null && varList.size() != 0) {
			String varStr = null;
			String varValue = null;
			for (int i = 0; i < varList.size(); i++) {
				varStr = (String) varList.get(i);
				// A failing lookup, or a non-String result whose cast fails here, leaves the
				// variable replaced by "".
				try {
					varValue = (String) parseVar(data, varStr);
				} catch (Exception ex) {
					ex.printStackTrace();
					log.error("\u53d8\u5143:" + varStr + ",\u89e3\u6790\u51fa\u9519!" + ex.getMessage(), ex);
					System.out.println("\u53d8\u5143:" + varStr + ",\u89e3\u6790\u51fa\u9519!"
							+ ex.getMessage());
					varValue = "";
				}
				// translateVar also replaces the alias throughout result, and the loop below does
				// the same in the pending list. So after "[%N=THIS::IDX%]" resolves to "3", a
				// later "[%THIS::ROW#N%]" becomes "[%THIS::ROW#3%]" in both places and still
				// matches.
				result = translateVar(result, varStr, varValue);
				// 替换后续变量中的别名
				for (int j = i + 1; j < varList.size(); j++)
					varList.set(j, StringUtil.replaceStr((String) varList.get(j),
							getVarIdentifier(varStr), varValue));
			}
		}

		String expStr = null;
		String expValue = null;
		// Expressions are collected only after variable substitution, so their text holds plain
		// values. A failed evaluation becomes "".
		ArrayList expList = ParserUtil.getExpressionList(result);
		for (int i = 0; i < expList.size(); i++) {
			expStr = (String) expList.get(i);
			try {
				expValue = ParserUtil.parseNoVarExpression(expStr);
			} catch (Exception ex) {
				System.out.println("\u8868\u8fbe\u5f0f:" + expStr + ",\u89e3\u6790\u51fa\u9519!" + ex.getMessage());
				expValue = "";
			}
			result = StringUtil.replaceStr(result, expStr, expValue);
		}
		return result;
	}

	/**
	 * 比较i，j的大小
	 *
	 * 如果 i>=j 则返回true 否则返回false
	 *
	 * @param i
	 *            String
	 * @param j
	 *            String
	 * @return boolean
	 */
	private static boolean iBigJ(String i, String j) {
		// Both arguments must be integer strings; a decimal such as "2.0" makes parseInt throw.
		int iValue = Integer.parseInt(i);
		int jValue = Integer.parseInt(j);
		return iValue >= jValue;
	}

	/**
	 * Expands one JDLS-FOR block. The param attribute is a comma-separated list of
	 * "name:start:end:step" counters, and each bound is evaluated as a NUMBER expression and
	 * truncated to int. The counters nest like an odometer, with the last one fastest and each end
	 * inclusive. For "i:0:1:1,j:0:2:1" the body is emitted six times, for (i,j) from (0,0) to
	 * (1,2), with "[!i!]" and "[!j!]" replaced. Without param, the body is translated once.
	 */
	public static String translateForSentenceNode(Object data,
			XmlNode forSentenceNode) {
		String valueStr = forSentenceNode.getValueStr();
		String param = forSentenceNode.getAttribute("param");
		if (StringUtil.isNullString(param)) {
			String result = translateVarAndExpression(data, valueStr);
			return result;
		}
		// Variables in param are resolved first, so bounds can come from data.
		param = translateVarAndExpression(data, param);
		ArrayList subParamList = SysUtil.translateStringToArrayList(param, ",");
		ArrayList subParamIndexStrList;
		// The clone only provides a list of the same length. Entry i is then overwritten with the
		// counter name, while subParamList entry i becomes the parsed part list.
		subParamIndexStrList = (ArrayList) subParamList.clone();
		ArrayList tempList = null;
		String s = null;
		ExpressionParser exp = new ExpressionParser();
		for (int i = 0; i < subParamList.size(); i++) {
			s = (String) subParamList.get(i);
			// Part 0 is the counter name and stays text. Every entry needs at least four parts,
			// because the loop reads indexes 1 to 3.
			tempList = SysUtil.translateStringToArrayList(s, ":");
			for (int j = 1; j < tempList.size(); j++) {
				String tempValue = null;
				try {
					// An unparsable part becomes "0", and values are truncated, so "2.7" gives
					// "2".
					tempValue = exp.parse((String) tempList.get(j), "NUMBER");
				} catch (SyntaxException ex1) {
					ex1.printStackTrace();
					tempValue = "0";
				}
				tempList.set(j, String
						.valueOf(new Double(tempValue).intValue()));
			}
			subParamList.set(i, tempList);
			subParamIndexStrList.set(i, tempList.get(0));
		}
		/* <JDLS-FOR>表达式解释 */
		String condition = forSentenceNode.getAttribute("condition");
		String conditionExpression = "";
		String conditionExpressionType = "";
		// The condition is translated once before the loop and split at its first comma.
		// Loop-dependent names in it are filled in each iteration from tempVarIdentityMap.
		if (! StringUtil.isNullString(condition)) {
			condition = translateVarAndExpression(data, condition);
			int index = condition.indexOf(EXP_TYPE_DIV_MARK);
			conditionExpression = condition.substring(0, index).trim();
			conditionExpressionType = condition.substring(index + 1,
					condition.length()).trim();

		}
		/* 解释<JDLS-FOR>表达式完毕 */

		StringBuffer result = new StringBuffer("");
		// 用于存放当前FOR语句中的各个变量的值(当FOR语句中的变量有类似[%THIS::CODE_DATA[!0!][1]%]这样复杂的引用时，该变量就起这作用)
		HashMap tempVarIdentityMap = new HashMap();

		// 存放每个FOR循环变量当前的值
		ArrayList currentIndexList = new ArrayList();

		// 初始化每个FOR循环变量 的值
		for (int i = 0; i < subParamIndexStrList.size(); i++) {
			// Every counter starts at its start value.
			ArrayList al = (ArrayList) subParamList.get(i);
			currentIndexList.add(al.get(1));
		}

		// Only the first counter ends the loop, once it passes its end. With a non-positive step
		// and a start not above the end, it never does.
		while (iBigJ( (String) ((ArrayList) subParamList.get(0)).get(2),
				(String) currentIndexList.get(0))) {
			// 存放变量替换后的字符串
			String tempBody = valueStr;
			// 替换循环变量
			for (int j = 0; j < subParamIndexStrList.size(); j++) {
				// Counters are written into the body before variables are scanned, so a variable
				// such as "[%THIS::ROW#[!i!]%]" resolves with the current index.
				tempBody = StringUtil.replaceStr(tempBody, "[!"
						+ (String) subParamIndexStrList.get(j) + "!]",
						(String) currentIndexList.get(j));
			}

			// 逐个替换本次循环的变量
			ArrayList valueStrVarList = getVarList(tempBody);
			for (int i = 0; i < valueStrVarList.size(); i++) {
				String tempVar = (String) valueStrVarList.get(i);
				String myVar = tempVar;
				String tempVarIdentity = getVarIdentifier(tempVar);
				String varValue = "";
				try {
					// 由于在解析同时，每个变量都在tempVarIdentityMap中，
					// 即使该行的变量在之前已经存在于tempVarIdentityMap中，
					// 也应该去使用最新的行循环值，同时这样做不会引起任何的问题。因此这里先解释，再缓存
					varValue = (String) parseVar(data, tempVar);
				} catch (Exception ex) {
					// On failure varValue stays "", and that empty value is still cached and
					// substituted.
					System.out.println("\u53d8\u5143:" + tempVar + ",\u89e3\u6790\u51fa\u9519!"
							+ ex.getMessage());
				}
				// The map is not cleared between iterations, so each identifier keeps the last
				// value resolved for it.
				tempVarIdentityMap.put(tempVarIdentity, varValue);
				tempBody = translateVar(tempBody, myVar, varValue);
				// 先把之前存进map中的同等对象，再替换一遍。用于解决复杂类型循环变量的引用时
				for (int k = i + 1; k < valueStrVarList.size(); k++) {
					valueStrVarList.set(k, StringUtil.replaceStr((String) valueStrVarList.get(k),
							tempVarIdentity, varValue));
				}
			}
			// 准备判断输入的表达式condition，如果表达式返回为真，则应该输出tempBody
			boolean isValidForNode = true;
			String tempExp = conditionExpression;
			if (! StringUtil.isNullString(tempExp)) {
				// Each cached identifier in the condition text is replaced by the value it
				// resolved to in this or an earlier iteration.
				for (Iterator i = tempVarIdentityMap.keySet().iterator(); i
						.hasNext();) {
					Object obj = i.next();
					tempExp = StringUtil.replaceStr(tempExp, (String) obj,
							(String) tempVarIdentityMap.get(obj));
				}
				try {
					String tempString = (new ExpressionParser()).parse(
							tempExp, conditionExpressionType);
					// Only a "true" result, in any letter case, emits this iteration; an exception
					// suppresses it.
					isValidForNode = "true".equalsIgnoreCase(tempString);
				} catch (Exception ex) {
					ex.printStackTrace();
					isValidForNode = false;
				}
			}
			if (isValidForNode)
				result.append(tempBody);

			// 这一段代码功能是多重FOR循环下的索引值生成器！
			// 他会根据每个循环变量的步长来调整各个循环变量的值的走势
			int temp_step_index = currentIndexList.size() - 1;
			// Advances the last counter by its step. When that counter passes its end and is not
			// the first, it resets to its start and adds one step to the counter before it,
			// repeating leftwards. The first counter is never reset, so its overflow is what the
			// outer while detects.
			currentIndexList.set(temp_step_index, String
					.valueOf(Integer
							.parseInt((String) currentIndexList
									.get(temp_step_index))
							+ Integer
									.parseInt((String) ((ArrayList) subParamList
											.get(temp_step_index))
											.get(3)))
					);
			boolean overflow = ((temp_step_index > 0)) &&
					(new Double((String) currentIndexList
					.get(temp_step_index)).intValue() >
					new Double(
					(String) ((ArrayList) subParamList
							.get(temp_step_index)).get(2))
							.intValue());
			while (overflow) {
				currentIndexList.set(temp_step_index, (String) ((ArrayList)
						subParamList
						.get(temp_step_index)).get(1)
								);
				currentIndexList
						.set(temp_step_index - 1, String
								.valueOf(Integer
										.parseInt((String) currentIndexList
												.get(temp_step_index - 1))
										+ Integer
												.parseInt((String) ((ArrayList) subParamList
														.get(temp_step_index -
														1)).get(3))));
				temp_step_index--;
				overflow = temp_step_index > 0 && new Double(
						(String) currentIndexList.get(
								temp_step_index)).intValue() >
								new Double( (String) ((ArrayList) subParamList
						.get(temp_step_index)).get(2)).
						intValue();
			}
		}

		try {
			// The expanded text goes through translate again, so PUT, CASE and FOR blocks produced
			// by the expansion, and any remaining variables, are processed. On failure the
			// unprocessed expanded text is returned.
			return ParserUtil.translate(data, result.toString());
		} catch (Exception ex2) {
			log.error("\u7cfb\u7edf\u9519\u8bef\uff0c\u9519\u8bef\u4fe1\u606f", ex2);
			ex2.printStackTrace();
			return result.toString();
		}

	}

	/**
	 * Manual check that evaluates "{!170940+0+0,NUMBER!}" and prints the result; exceptions are
	 * swallowed.
	 */
	public static void main(String[] args) {
		String FB1_JEHJ_LC01 ="170940";
		String FB1_JEHJ_LC08 = "0";
		String FB1_JEHJ_LC15 = "0";
		try {
			String result = ParserUtil.parseNoVarExpression(EXP_START_MARK +
					FB1_JEHJ_LC01 + "+" + FB1_JEHJ_LC08 + "+" +
					FB1_JEHJ_LC15 + EXP_TYPE_DIV_MARK + "NUMBER" +
					EXP_END_MARK);
			System.out.println(result);
		} catch (Exception ex) {
		}
	}

	/**
	 * Throws unless the variable has "::" and a non-blank type and script. Type THIS, in any case,
	 * returns data.get(script) directly, so data must be a HashMap and the value may be any object
	 * or null. Other types use the pooled parser: "[%SYS::readFile(a.txt)%]" looks up
	 * "SYS_TYPE_VAR_PARSER" with script "readFile(a.txt)". A "#" anywhere selects parseComplex,
	 * and a missing parser yields null rather than an exception.
	 */
	public static Object parseVar(Object data, String var) throws Exception {
		int index = var.indexOf(VAR_TYPE_MARK);
		if (index == -1)
			throw new Exception("\u7cfb\u7edf\u53d1\u73b0\u975e\u6cd5\u53d8\u5143:" + var + ",\u62d2\u7edd\u89e3\u6790!");
		String varType = getVarType(var);
		String varScript = getVarScript(var);
		if (StringUtil.isNullString(varType)
				|| StringUtil.isNullString(varScript))
			throw new Exception("\u7cfb\u7edf\u53d1\u73b0\u975e\u6cd5\u53d8\u5143:" + var + ",\u62d2\u7edd\u89e3\u6790!");
		// 若是THIS变元，则直接返回
		if (varType.equalsIgnoreCase("THIS")) {
			return ((HashMap) data).get(varScript);
		} else {
			Object obj = PoolManager.getPoolManagerInstance().getInstance(
					varType + VAR_PARSER_POSTFIX);
			if (obj == null) {
				System.out.println("\u7cfb\u7edf\u5728ObjectPool\u4e2d\u627e\u4e0d\u5230\u5f53\u524d\u53d8\u5143[" + var + "]\u7684\u89e3\u6790\u5668["
						+ varType + VAR_PARSER_POSTFIX + "],\u62d2\u7edd\u89e3\u6790!!");
				return null;
			}
			AbstractVarParser varParser = (AbstractVarParser) obj;
			if (isComplex(var)) {
				return varParser.parseComplex(data, varScript);
			} else {
				return varParser.parseSingle(data, varScript);
			}
		}
	}

	/**
	 * Evaluates one JDLS-PUT block and stores the result in data under its name attribute,
	 * replacing any earlier entry. Type "text" stores the translated body, while type "dao"
	 * translates the body and stores the rows from parseJdlsPutSentence_dao. The type attribute
	 * must be present, and any other value throws.
	 */
	public static void translatePutSentenceNode(HashMap data, XmlNode putSentenceNode) throws Exception {
		String name = (String) putSentenceNode.getAttribute("name");
		String type = (String) putSentenceNode.getAttribute("type");
		String valueStr = putSentenceNode.getValueStr();
		Object result = null;
		if (type.equalsIgnoreCase("text")) {
			result = translate(data, valueStr);
		} else if (type.equalsIgnoreCase("dao")) {
			String true_param = translate(data, valueStr);
			result = parseJdlsPutSentence_dao(true_param);
		} else {
			throw new Exception("\u672a\u5b9a\u4e49\u7684\u7c7b\u578b<JDLS-PUT>\u8bed\u53e5\u7c7b\u578b[" + type + "]!\u7cfb\u7edf\u62d2\u7edd\u89e3\u6790!");
		}
		data.put(name, result);
	}

	
	/**
	 * 解析数据库查询模板返回值
	 * @param param String
	 * @return ArrayList
	 */
	public static ArrayList parseJdlsPutSentence_dao(String param) throws
		Exception {
	    // Expects a dao element holding sql elements, each holding param elements. It builds one
	    // list of param strings per sql, in document order, and passes them to selectByDatabase
	    // along with the two attributes.
	    XmlNode node = XmlUtil.getFirstElementNode(param, "dao");
	    String task_name = (String) node.getAttribute("task-name");
	    String database_name = (String) node.getAttribute("database-name");
	    ArrayList main = new ArrayList();
	    XmlNode[] nodes = XmlUtil.getElementNodeList(node.getValueStr(), "sql");
	    if (nodes != null) {
	      for (int i = 0; i < nodes.length; i++) {
	        ArrayList sub = new ArrayList();
	        XmlNode[] paramnodes = XmlUtil.getElementNodeList(nodes[i].getValueStr(),
	            "param");
	        if (paramnodes != null) {
	          for (int j = 0; j < paramnodes.length; j++) {
	            sub.add( (String) paramnodes[j].getValueStr());
	          }
	        }
	        main.add(sub);
	      }
	    }

	    // A failed result throws with the DAO's error text instead of returning rows.
	    IDAO dao = (IDAO)DAOFactory.getInstance().getDao("IDAO");
	    DAOResult drs = dao.selectByDatabase(database_name, task_name, main);
	    if (drs.isSuccess()) {
	      return drs.getResultList();
	    }
	    else {
	        throw new Exception(drs.getError());
	    }
	  }

	
	/**
	 * Generic form of getVarList with caller-supplied markers. The end marker is searched only
	 * after the start marker, so with "<" and ">" the text "> <a><b><a>" yields "<a>" and "<b>".
	 */
	public static ArrayList getSubStringList(String s, String startStr,
			String endStr) {
		ArrayList result = new ArrayList();
		if (s == null || s.trim().length() == 0)
			return result;

		String temp = s;
		int startLen = startStr.length();
		int start = temp.indexOf(startStr);
		int end = temp.indexOf(endStr, start + startLen);
		String varStr = null;
		while (start != -1 && end != -1) {
			varStr = temp.substring(start, end + endStr.length());

			if (start <= end && !result.contains(varStr))
				result.add(varStr);

			temp = temp.substring(end + endStr.length(), temp.length());
			start = temp.indexOf(startStr);
			end = temp.indexOf(endStr, start + startLen);
		}

		return result;
	}

}
