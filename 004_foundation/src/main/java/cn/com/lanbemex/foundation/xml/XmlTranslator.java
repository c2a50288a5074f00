/*
 * Fills text templates from parsed XML results. The private constructor resolves a template file
 * or directory, and loadMod reads each template once, keeping the JDLS-XMLT-FOR loops, the
 * JDLS-FOR nodes and the variables found outside them. translate later substitutes values from a
 * map of XmlParseResult keyed by rule name. Templates live in a static map that is filled only
 * when getInstance first builds the singleton, so getInstance must run before translate or
 * existXmlTranslatorMod. translate expands loops, then replaces variables, then evaluates the
 * remaining expressions, collecting errors in the XmlTranslatorResult instead of throwing.
 */
package cn.com.lanbemex.foundation.xml;

import cn.com.lanbemex.foundation.compiler.ExpressionParser;
import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * xml模板翻译类
 * 
 * 
 */
public class XmlTranslator {
	/**
	 * 缺省的模板
	 */
	private static final String DEFAULT_MOD_FILE = "XmlTranslatorMod.xml";

	/**
	 * File or directory the templates are loaded from; set once by the private constructor and
	 * read by loadMods.
	 */
	private static String modPath = null;

	/**
	 * key:String name: 文件名 value: XmlTranslatorMod
	 */
	private static HashMap modMap = null;

	/**
	 * Singleton created by the first getInstance call; isInited reports whether it exists.
	 */
	private static XmlTranslator instance = null;

	/**
	 * Builds an instance without resolving a path or loading templates; translate on such an
	 * instance reads whatever static template map getInstance loaded.
	 */
	public XmlTranslator() {

	}

	/**
	 * 私有构造函数
	 * 
	 * @param path
	 */
	private XmlTranslator(String path) {
		// A null path falls back to the default template next to this class on the classpath. The
		// URI conversion decodes the URL into a file path, and if it throws (for example for a
		// resource inside a jar) the raw URL path is used instead.
		if (path == null) {
			try {
				modPath = new File(this.getClass().getResource(DEFAULT_MOD_FILE).toURI()).getPath();
			} catch (Exception e) {
				modPath = this.getClass().getResource(DEFAULT_MOD_FILE).getPath();
			}
		} else {
			modPath = path;
		}
		// 加载模板定义
		loadMods();
	}

	/**
	 * 加载模板文件中的模板
	 */
	private void loadMods() {
		// The map is replaced before the existence check, so a missing path leaves an empty map
		// and translate then reports every template as not found.
		modMap = new HashMap();
		File file = new File(modPath);
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) { // 目录，加载该目录下的多个模板文件

			String[] tmpList = file.list();

			for (int i = 0; i < tmpList.length; i++) {
				// Each entry is stored under its bare file name; loadMod skips entries that
				// FileUtil.isValidExtendName rejects for both "xml" and "txt".
				loadMod(FileUtil.formatFilePath(modPath) + tmpList[i], tmpList[i]);
			}
		} else { // 文件，直接加载文件
			loadMod(modPath, file.getName());
		}
	}

	/**
	 * 
	 * 构造for语句
	 * 
	 * @param node
	 * @return
	 */
	private XmlTranslatorForElement buildForElement(XmlNode node) {

		// The raw node text is kept so translate can find the node in the template, and the body
		// is kept so expandForElement can repeat it.
		XmlTranslatorForElement forEle = new XmlTranslatorForElement();
		forEle.setNodeStr(node.getNodeStr());
		forEle.setValueStr(node.getValueStr());

		String var_param = node.getAttribute("param");
		String condition = node.getAttribute("condition");

		// The condition attribute is split at its first comma: the part before it is the
		// expression, and the part after it is the result type passed to ExpressionParser.
		if (!StringUtil.isNullString(condition)) {
			int idx = condition.indexOf(",");
			forEle.setConditionExpression(condition.substring(0, idx).trim());
			forEle.setConditionExpressionType(condition.substring(idx + 1,
					condition.length()).trim());
		}
		String valueStr = node.getValueStr();

		// Without a param attribute, the element gets no index, rule or variable lists and is
		// returned with only its text and condition set.
		if (StringUtil.isNullString(var_param)) {
			return forEle;
		}

		ArrayList varList = ParserUtil.getVarList(valueStr);

		// param is a comma-separated list of colon-separated index specs. After the loop below,
		// each entry is a list of name, start, end and step, so "i:1:MAX:1" becomes [i, 1, MAX,
		// 1], and indexStrList holds just the names.
		ArrayList paramList = SysUtil
				.translateStringToArrayList(var_param, ",");

		// A shallow copy is enough because the loop replaces whole entries and never edits the
		// shared strings.
		ArrayList indexStrList = (ArrayList) paramList.clone();

		ArrayList tempList = null;

		for (int i = 0; i < paramList.size(); i++) {
			String str = (String) paramList.get(i);
			tempList = SysUtil.translateStringToArrayList(str, ":");
			paramList.set(i, tempList);
			indexStrList.set(i, tempList.get(0));
		}

		String tempRule = null;
		String tempIndex = null;

		String str = null;
		boolean can_break = true;
		// Picks the first body variable whose text contains "(name)" for every index name; that
		// variable supplies the rule and index used later to look up loop bounds. If none matches,
		// tempRule and tempIndex stay null.
		for (int i = 0; i < varList.size(); i++) {
			str = (String) varList.get(i);
			can_break = true;
			for (int j = 0; j < indexStrList.size(); j++) {
				can_break = can_break
						&& (str.indexOf("(" + indexStrList.get(j) + ")") != -1);
				if (!can_break) {
					break;
				}
			}
			if (!can_break) {
				continue;
			}

			// ${%ZZSSB::23%}
			int begin1 = str.indexOf("::");
			// The rule is the text between the first "::" and the first ".". The index is the text
			// after the first "(" up to "%]", minus its last character. For example,
			// "[%X::R.C(i)%]" yields rule "R" and index "i".
			int end1 = str.indexOf(".");
			tempRule = str.substring(begin1 + 2, end1).trim();

			int begin2 = str.indexOf("(");
			int end2 = str.indexOf("%]");
			tempIndex = str.substring(begin2 + 1, end2).trim();
			tempIndex = tempIndex.substring(0, tempIndex.length() - 1);
			break;
		}

		forEle.setTempRule(tempRule);
		forEle.setTempIndex(tempIndex);
		forEle.setVarList(varList);
		forEle.setParamList(paramList);
		forEle.setIndexStrList(indexStrList);

		return forEle;
	}

	/**
	 * 加载模板
	 * 
	 * @param name
	 */
	private void loadMod(String name, String filename) {
		// name is the path that is read and filename is the map key, so templates are looked up by
		// bare file name.
		if (!FileUtil.isValidExtendName(filename, "xml")
				&& !FileUtil.isValidExtendName(filename, "txt")) {
			return;
		}
		XmlNode[] tempList = null;
		XmlTranslatorMod mod = new XmlTranslatorMod();
		mod.setName(filename);
		String content = FileUtil.readFile(name);
		content = XmlUtil.deleteXmlComment(content);
		// The comment-stripped text is both stored and scanned, so translate searches for loop
		// nodes in the same text they were found in.
		mod.setContent(content);

		// 获取JDLS-XMLT-FOR
		tempList = XmlUtil.getElementNodeList(content, "JDLS-XMLT-FOR");
		// mContent is a working copy with every loop node cut out, so the final variable list
		// covers only variables outside loops; loop variables are resolved on each iteration
		// instead.
		String mContent = content;
		if (tempList != null) {
			ArrayList forElementList = new ArrayList();
			for (int i = 0; i < tempList.length; i++) {
				mContent = StringUtil.deleteStr(mContent, tempList[i]
						.getNodeStr());
				forElementList.add(buildForElement((tempList[i])));
			}
			mod.setForSentenceList(forElementList);
		}

		// 获取JDLS-FOR
		tempList = XmlUtil.getElementNodeList(content, "JDLS-FOR");
		// JDLS-FOR nodes are stored as raw nodes and expanded at translate time by
		// ParserUtil.translateForSentenceNode; a null list is stored as is and skipped there.
		mod.setJDLS_FOR_NODE_LIST(tempList);
		if (tempList != null) {
			for (int i = 0; i < tempList.length; i++) {
				mContent = StringUtil.deleteStr(mContent, tempList[i]
						.getNodeStr());
			}
		}

		ArrayList varList = ParserUtil.getVarList(mContent);
		mod.setVarList(varList);
		// A later template with the same file name replaces the earlier one.
		modMap.put(filename, mod);
	}

	/**
	 * 读取for配置节的内容，生成最终的内容
	 * 
	 * @param elementMap
	 * @param forElement
	 * @return
	 */
	private String expandForElement(HashMap elementMap,
			XmlTranslatorForElement forElement) {

		StringBuffer resultBuffer = new StringBuffer("");
		// The element's rule selects the parsed result that supplies loop bounds. When the map has
		// no entry for that rule, the body is emitted once, with each variable resolved directly
		// and any that fail replaced by an empty string.
		XmlParseResult xmlElement = (XmlParseResult) elementMap
				.get(forElement.getTempRule());
		if (xmlElement == null) {
			String contentStr = forElement.getValueStr();
			for (int k = 0; k < forElement.getVarList().size(); k++) {
				String var = (String) forElement.getVarList().get(k);
				String varResult = "";
				try {
					varResult = (String) ParserUtil.parseVar(elementMap, var);
				} catch (Exception e) {
					varResult = "";
				}
				contentStr = StringUtil.replaceStr(contentStr, (String) forElement
						.getVarList().get(k), varResult);
			}
			return contentStr;
		}else{
			// 记录最大值
			ArrayList m_maxValueList = new ArrayList();
			ArrayList indexFromList = new ArrayList();
			HashMap conditionMap = new HashMap();
	
			// The parameter lists are cloned on each call because MAX is substituted into them
			// below; editing the stored lists would fix the first call's bounds into the template
			// for all later translations.
			ArrayList tempParamList = new ArrayList();
			for (int kk = 0; kk < forElement.getParamList().size(); kk++) {
				ArrayList tempParam = (ArrayList) forElement.getParamList().get(kk);
				tempParamList.add(tempParam.clone());
			}
	
			// For each index, every MAX in its start, end or step is replaced by xmlElement.getMax
			// for the element's index and this index name, then evaluated as a NUMBER and
			// truncated. For example, "MAX-1" with a max of 5 becomes "4". If evaluation fails,
			// the substituted but unevaluated text is kept.
			for (int i = 0; i < forElement.getIndexStrList().size(); i++) {
				// 获得最大行次
				String maxValue = String.valueOf(xmlElement.getMax(forElement
						.getTempIndex(), (String) forElement.getIndexStrList().get(i)));
				m_maxValueList.add(maxValue);
	
				ArrayList paramList = (ArrayList) tempParamList.get(i);
	
				for (int j = 1; j < paramList.size(); j++) {
					String paramStr = (String) paramList.get(j);
					if (paramStr.indexOf("MAX") == -1) {
						continue;
					}
					paramStr = StringUtil.replaceStr(paramStr, "MAX", maxValue);
					try {
						ExpressionParser p = new ExpressionParser();
						String sss = p.parse(paramStr, "NUMBER");
	
						paramStr = String.valueOf(new Double(sss).longValue());
	
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					paramList.set(j, paramStr);
				}
				// indexFromList is the live counter set, one string per index in param order, and
				// each index starts at its own start value.
				indexFromList.add(paramList.get(1));
			}
			String valueStr = "";
			// 本次循环中各变元的取值，用于条件判断
			while (isIndexInRange((String) ((ArrayList) tempParamList.get(0)).get(2),
					(String) indexFromList.get(0))) {
				valueStr = forElement.getValueStr();
				for (int k = 0; k < forElement.getIndexStrList().size(); k++) {
					// Placeholders of the form "[!name!]" in the body are replaced by the current
					// index value before variables are resolved.
					valueStr = StringUtil.replaceStr(valueStr, "[!"
							+ (String) forElement.getIndexStrList().get(k) + "!]",
							(String) indexFromList.get(k));
				}
				for (int k = 0; k < forElement.getVarList().size(); k++) {
					String var = (String) forElement.getVarList().get(k);
					String oldVar = var;
					String varIdentifier = ParserUtil.getVarIdentifier(var);
					// Every occurrence of each index name in the variable text becomes "{value}",
					// not only the one in parentheses. With i at 3, "(i)" becomes "({3})".
					for (int j = 0; j < forElement.getIndexStrList().size(); j++) {
						var = StringUtil.replaceStr(var, (String) forElement
								.getIndexStrList().get(j), "{"
								+ Integer.parseInt((String) indexFromList.get(j)) + "}");
					}
	
					String varResult = "";
					try {
						// A failed lookup leaves the value empty; the empty value is still
						// recorded for the condition and written into the body.
						varResult = (String) ParserUtil.parseVar(elementMap, var);
					} catch (Exception e) {
						System.out.println("变元:" + var + ",解析出错!" + e.getMessage());
					}
	
					// Values are keyed by variable identifier so checkCondition can substitute
					// them into the condition expression.
					conditionMap.put(varIdentifier, varResult);
					valueStr = StringUtil.replaceStr(valueStr, oldVar, varResult);
	
				}
				// 处理判断逻辑
				if (checkCondition(conditionMap, forElement)) {
					resultBuffer.append(valueStr);
				}
				// 步进的最小处理
				for (int j = indexFromList.size() - 1; j >= 0; j--) {
					// Stepping works like an odometer. The last index advances by its step; if it
					// passes its end, it resets to its start and the carry moves to the previous
					// index. The first index is never reset, so the outer loop can end. With
					// i:1:2:1 and j:1:3:1, the body runs for (1,1), (1,2), (1,3), (2,1), (2,2) and
					// (2,3).
					indexFromList.set(j, String.valueOf(Integer.parseInt((String) indexFromList
							.get(j))
							+ Integer.parseInt((String) ((ArrayList) tempParamList.get(j))
									.get(3))));
					if (j == 0 || isIndexInRange((String) ((ArrayList) tempParamList.get(j)).get(2),
							(String) indexFromList.get(j))) {
						break;
					}
					indexFromList.set(j, ((ArrayList) tempParamList.get(j)).get(1));
				}
			}
		}
		return resultBuffer.toString();
	}

	/**
	 * 判断值是否在范围内
	 * 
	 * @param max
	 * @param indexValue
	 * @return 在范围内，返回true；否则，返回false
	 */
	private boolean isIndexInRange(String max, String indexValue) {
		// The end bound is inclusive and compared as int: with max "3", "3" is in range and "4" is
		// not. Both strings must parse as integers.
		int ix1 = Integer.parseInt(max);
		int ix2 = Integer.parseInt(indexValue);
		if (ix2 <= ix1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 条件格式的判断
	 */
	private boolean checkCondition(HashMap varValueMap,
			XmlTranslatorForElement forElement) {
		String expressionStr = forElement.getConditionExpression();
		// Without a condition, every iteration is kept.
		if (StringUtil.isNullString(expressionStr)) {
			return (true);
		}
		String varStr = null;
		String varValueStr = null;
		for (Iterator iter = varValueMap.keySet().iterator(); iter.hasNext();) {
			varStr = (String) iter.next();
			varValueStr = (String) varValueMap.get(varStr);
			// Each variable identifier in the expression is replaced by its value from the current
			// iteration, as plain text.
			expressionStr = StringUtil.replaceStr(expressionStr, varStr,
					varValueStr);

		}
		try {

			ExpressionParser cp = new ExpressionParser();
			String result = cp.parse(expressionStr, forElement
					.getConditionExpressionType());
			// Only a result equal to "true", ignoring case, keeps the iteration; a parse error is
			// printed and drops the iteration.
			if (result.equalsIgnoreCase("true")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 判断指定模板是否存在
	 * 
	 * @param modName
	 * @return
	 */
	public static boolean existXmlTranslatorMod(String modName) {
		// Returns false before getInstance has built the singleton and loaded templates.
		if (!isInited()) {
			return false;
		}
		if (modMap == null) {
			return false;
		} else {
			return modMap.containsKey(modName) ? true : false;
		}

	}

	public static XmlTranslator getInstance() {
		return getInstance(null);
	}

	/**
	 * The path matters only on the first call; later calls return the existing instance and its
	 * templates, whatever path they pass.
	 */
	public static XmlTranslator getInstance(String path) {
		if (instance == null) {
			instance = new XmlTranslator(path);
		}

		return instance;
	}

	public static boolean isInited() {
		return instance == null ? false : true;
	}

	/**
	 * Sample run: the rule parser is set up before the translator, a file is parsed under a rule,
	 * and the result map is keyed by that rule's name, which is the key that template variables
	 * and loop rules are looked up by.
	 */
	public static void main(String[] args) {
		SimpleXmlParser.getInstance("c:/temp/1/一般纳税人旧增值税申报_ZZSYBNSR_RULE.xml");

		XmlTranslator.getInstance("c:/temp/1/WBJK_ZZS.xml");

		XmlParseResult result = SimpleXmlParser.getInstance().parseRead(
				"c:/temp/1/SB_61_100000000000001.xml", "ZZSSB_OLD");
		HashMap hm = new HashMap();
		hm.put(result.getXmlFileRule().getRuleName(), result);

		XmlTranslatorResult xltResult = XmlTranslator.getInstance().translate(
				hm, "WBJK_ZZS.xml");

		System.out.println(xltResult.isSuccess());
		System.out.println(xltResult.getResultMsg());
		System.out.println(xltResult.getContent());

		FileUtil.writeFile("c:/temp/1/111.xml", xltResult.getContent());

	}

	/**
	 * 根据filePathList进行xml内容翻译
	 * 
	 * @param filePathList
	 *            xml文件的路径列表
	 * @param modName
	 *            模板名称
	 * @return
	 */
	public XmlTranslatorResult translate(ArrayList filePathList, String modName) {
		HashMap map = new HashMap();

		String sbFile = null;
		int m = filePathList.size();
		for (int i = 0; i < m; i++) {
			sbFile = (String) filePathList.get(i);
			// Each file is parsed by the SimpleXmlParser singleton and keyed by its rule name;
			// when two files share a rule, only the later one stays in the map.
			XmlParseResult result = SimpleXmlParser.getInstance().parseRead(
					sbFile);

			map.put(result.getXmlFileRule().getRuleName(), result);
		}
		return translate(map, modName);
	}

	/**
	 * 根据XmlParseResult进行xml内容翻译
	 * 
	 * @param sbMap
	 *            key: 规则名称 value: XmlParseResult
	 * @param modName
	 *            模板名称
	 * @return
	 */
	public XmlTranslatorResult translate(HashMap sbMap, String modName) {
		XmlTranslatorResult result = new XmlTranslatorResult();

		// success starts true and only errors set it false; a missing template returns at once
		// with a message and no content.
		result.setSuccess(true);
		XmlTranslatorMod mod = (XmlTranslatorMod) modMap.get(modName);
		if (mod == null) {
			result.setSuccess(false);
			result.appendMsg("没有找到模板[" + modName + "]!");
			return result;
		}
		String content = mod.getContent();

		// Case sentences are translated first, on the full template including the loop bodies.
		content = ParserUtil.translateJdlsCaseSentence(sbMap, content);

		if (mod.getForSentenceList() != null) {
			if (mod.getForSentenceList().size() > 0) {
				ArrayList forElementList = mod.getForSentenceList();

				for (int i = 0; i < forElementList.size(); i++) {
					XmlTranslatorForElement forntElement = (XmlTranslatorForElement) forElementList
							.get(i);
					// A loop node is replaced by its expansion only if its exact stored text is
					// still present, since the case translation may have changed it.
					if (content.indexOf(forntElement.getNodeStr()) != -1) {
						content = StringUtil.replaceStr(content, forntElement
								.getNodeStr(), expandForElement(sbMap,
								forntElement));
					}
				}
			}
		}

		if (mod.getJDLS_FOR_NODE_LIST() != null) {
			for (int i = 0; i < mod.getJDLS_FOR_NODE_LIST().length; i++) {
				// JDLS-FOR nodes are expanded after the JDLS-XMLT-FOR loops, on the content those
				// loops left.
				if (content.indexOf(mod.getJDLS_FOR_NODE_LIST()[i].getNodeStr()) != -1) {
					content = StringUtil.replaceStr(content, mod
							.getJDLS_FOR_NODE_LIST()[i].getNodeStr(),
							ParserUtil.translateForSentenceNode(sbMap, mod
									.getJDLS_FOR_NODE_LIST()[i]));
				}
			}
		}

		String varStr = null;
		String varValueStr = null;

		// Only variables found outside loops at load time are substituted here. A variable that
		// fails to resolve is replaced by an empty string and marks the result unsuccessful, and
		// the remaining variables are still processed.
		for (int i = 0; i < mod.getVarList().size(); i++) {
			varStr = (String) mod.getVarList().get(i);
			if (content.indexOf(varStr) != -1) {
				varValueStr = null;
				try {
					varValueStr = (String) ParserUtil.parseVar(sbMap, varStr);
				} catch (Exception e) {
					System.out.println("变元:" + varStr + ",解析出错!" + e.getMessage());
					result.setSuccess(false);
					result.appendMsg("变元:" + varStr + ",解析出错!" + e.getMessage());
					varValueStr = "";
				}
				content = StringUtil.replaceStr(content, varStr, varValueStr);
			}
		}

		String expression = null;
		varValueStr = null;
		// Expressions are collected after all substitutions, so they hold only literal values and
		// can go through parseNoVarExpression. A failing expression is replaced by an empty string
		// and marks the result unsuccessful.
		ArrayList expressionList = ParserUtil.getExpressionList(content);

		for (int i = 0; i < expressionList.size(); i++) {
			expression = (String) expressionList.get(i);
			varValueStr = null;
			try {

				varValueStr = ParserUtil.parseNoVarExpression(expression);

			} catch (Exception e) {
				System.out.println("表达式:" + expression + ",解析出错!"
						+ e.getMessage());
				result.setSuccess(false);
				result.appendMsg("表达式:" + expression + ",解析出错!" + e.getMessage());
				varValueStr = "";
			}
			content = StringUtil.replaceStr(content, expression, varValueStr);
		}

		// The result is named after the template's file name.
		result.setName(mod.getName());
		result.setContent(content);

		return result;
	}

}
