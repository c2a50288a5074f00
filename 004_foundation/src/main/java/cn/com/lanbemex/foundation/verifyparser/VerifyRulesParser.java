/*
 * Loads verification rule definitions from XML into two static maps and runs named verifications
 * against caller data. getInstance builds the instance; its constructor resolves a file or
 * directory path and calls loadRules, which feeds each XML file through loadRuleFile. loadRuleFile
 * fills verifyElements (verify name to VerifyElement) and verifyVarMaps (verify name to the
 * variables its rules use). parse looks a verify name up in both maps and hands the element, a
 * copy of its variable map, the data and an optional list to a new Verify, returning that object's
 * execute result. Both maps are static and rebuilt on every construction, and existVerifyRule
 * answers false until some getInstance call has built an instance.
 */
package cn.com.lanbemex.foundation.verifyparser;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 管理所有定义的VERIFY规则,为一个全局的核心类
 *  
 */
public class VerifyRulesParser {

	/**
	 * Resource name looked up beside this class when no path is given.
	 */
	private static final String RULES_FILE_NAME = "VerifyRules.xml";

	/**
	 * Path the rules were last loaded from: either one rule file or a directory of rule files.
	 */
	private static String rulesPath = null;

	/**
	 * Maps each verify name to its VerifyElement; a later definition of the same name replaces an
	 * earlier one.
	 */
	private static HashMap verifyElements = null;

	/**
	 * Maps each verify name to a HashMap whose keys and values are the same variable objects,
	 * gathered from every RULE under that name.
	 */
	private static HashMap verifyVarMaps = null;

	/**
	 * The last instance built; isInited only checks it for null, since the rule data itself lives
	 * in the static fields.
	 */
	private static VerifyRulesParser instance = null;

	/**
	 * 构造函数,在获取此VerifyRulesParser实例时被调用.
	 *  
	 */
	private VerifyRulesParser(String rulesDirPath) {
		// A null path selects the default rules file, resolved through the class loader relative
		// to this class's package; getResource returns null when the resource is missing, so the
		// default file has to be on the classpath.
		if (rulesDirPath == null) {
			URL url = getClass().getResource(RULES_FILE_NAME);
			rulesPath = url.getPath();
		} else {
			rulesPath = rulesDirPath;
		}
		loadRules();
	}

	/**
	 * 加载全局所有的verify规则
	 * 
	 */
	private void loadRules() {
		// Both maps are recreated before anything is read, so a reload discards all earlier rules,
		// and a path that does not exist leaves them empty rather than stale.
		verifyElements = new HashMap();
		verifyVarMaps = new HashMap();
		File file = new File(rulesPath);
		if (!file.exists())
			return;
		String[] fileLists = null;
		// Only the directory's immediate entries are visited; each entry name is appended to the
		// path as formatted by FileUtil.formatFilePath, and loadRuleFile's extension check skips
		// names it rejects for xml.
		if (file.isDirectory()) {
			fileLists = file.list();
			for (int i = 0; i < fileLists.length; i++) {
				String f = new StringBuffer(String.valueOf(FileUtil
						.formatFilePath(rulesPath))).append(fileLists[i])
						.toString();
				loadRuleFile(f);
			}
		} else {
			loadRuleFile(rulesPath);
		}
	}

	/**
	 * 
	 * 加载指定的规则文件
	 * 
	 */
	private void loadRuleFile(String rulePath) {
		// Files that fail the xml extension check or that read as null or blank are skipped
		// without any message.
		if (!FileUtil.isValidExtendName(rulePath, "xml"))
			return;
		String rulesContext = FileUtil.readFile(rulePath);
		if (rulesContext == null || rulesContext.trim().length() == 0)
			return;
		// Each VERIFY_RULE becomes one VerifyElement holding its SEQUENCE list, and each SEQUENCE
		// holds its RULE list; onSuccess and onFail attributes are read at all three levels.
		XmlNode[] verifyRules = XmlUtil.getElementNodeList(rulesContext,
				"VERIFY_RULE");
		for (int i = 0; i < verifyRules.length; i++) {
			VerifyElement element = new VerifyElement();
			element.setOnSuccess(verifyRules[i].getAttribute("onSuccess"));
			element.setOnFail(verifyRules[i].getAttribute("onFail"));

			// The verify's NAME is taken as the first NAME found in its text, so it has to come
			// before the nested RULE elements, whose own NAME tags would otherwise be found first;
			// child text is passed through StringUtil.toUnEncodedXml before it is stored.
			String context = verifyRules[i].getValueStr();

			String name = (XmlUtil.getFirstElementNode(context, "NAME"))
					.getValueStr();
			name = StringUtil.toUnEncodedXml(name);
			element.setName(name);

			String description = (XmlUtil.getFirstElementNode(context,
					"VERIFY_DESCRIPTION")).getValueStr();
			description = StringUtil.toUnEncodedXml(description);
			element.setDescription(description);

			XmlNode[] sequenceArray = XmlUtil.getElementNodeList(context,
					"SEQUENCE");
			ArrayList sequenceList = new ArrayList();
			for (int j = 0; j < sequenceArray.length; j++) {
				VerifySequenceElement seqElement = new VerifySequenceElement();
				seqElement
						.setOnSuccess(sequenceArray[j].getAttribute("onSuccess"));
				seqElement.setOnFail(sequenceArray[j].getAttribute("onFail"));

				String sequenceStr = sequenceArray[j].getValueStr();
				XmlNode[] ruleArray = XmlUtil.getElementNodeList(sequenceStr,
						"RULE");
				ArrayList ruleList = new ArrayList();
				for (int k = 0; k < ruleArray.length; k++) {
					String rule = ruleArray[k].getValueStr();
					VerifyRuleElement ruleElement = new VerifyRuleElement();
					ruleElement.setOnSuccess(ruleArray[k]
							.getAttribute("onSuccess"));
					ruleElement.setOnFail(ruleArray[k].getAttribute("onFail"));

					String rule_name = (XmlUtil.getFirstElementNode(rule,
							"NAME")).getValueStr();
					rule_name = StringUtil.toUnEncodedXml(rule_name);
					ruleElement.setName(rule_name);

					String rule_expression = (XmlUtil.getFirstElementNode(
							rule, "EXPRESSION")).getValueStr();
					rule_expression = StringUtil.toUnEncodedXml(rule_expression);
					ruleElement.setExpression(rule_expression);

					String rule_type = (XmlUtil.getFirstElementNode(rule,
							"TYPE")).getValueStr();
					rule_type = StringUtil.toUnEncodedXml(rule_type);
					ruleElement.setType(rule_type);

					// offset is an attribute on TYPE; when present it is trimmed and parsed as a
					// double, so " 0.01 " gives 0.01, and a non-numeric value throws
					// NumberFormatException out of the load.
					String rule_offset = (XmlUtil.getFirstElementNode(rule,
							"TYPE")).getAttribute("offset");
					if (!StringUtil.isNullString(rule_offset))
						ruleElement.setOffset(Double.parseDouble(rule_offset
								.trim()));
					String rule_display_success_msg = (XmlUtil
							.getFirstElementNode(rule, "SUCCESS_MESSAGE"))
							.getAttribute("display");
					// Success messages stay hidden unless display is "true" in any case, while
					// failure messages are shown unless display is "false"; a missing attribute or
					// a value such as "yes" therefore gives success hidden and failure shown.
					if (StringUtil.isNullString(rule_display_success_msg))
						ruleElement.setDisplaySuccessMsg(false);
					else
						ruleElement
								.setDisplaySuccessMsg(rule_display_success_msg
										.equalsIgnoreCase("true"));
					String rule_display_failure_msg = (XmlUtil
							.getFirstElementNode(rule, "FAILURE_MESSAGE"))
							.getAttribute("display");
					if (StringUtil.isNullString(rule_display_failure_msg))
						ruleElement.setDisplayFailMsg(true);
					else
						ruleElement.setDisplayFailMsg(!rule_display_failure_msg
								.equalsIgnoreCase("false"));

					String rule_success_message = (XmlUtil
							.getFirstElementNode(rule, "SUCCESS_MESSAGE"))
							.getValueStr();
					rule_success_message = StringUtil
							.toUnEncodedXml(rule_success_message);
					ruleElement.setSuccessMsg(rule_success_message);
					String rule_failure_message = (XmlUtil
							.getFirstElementNode(rule, "FAILURE_MESSAGE"))
							.getValueStr();
					rule_failure_message = StringUtil
							.toUnEncodedXml(rule_failure_message);
					ruleElement.setFailureMsg(rule_failure_message);
					String rule_description = (XmlUtil.getFirstElementNode(
							rule, "DESCRIPTION")).getValueStr();
					rule_description = StringUtil.toUnEncodedXml(rule_description);
					ruleElement.setDescription(rule_description);
					ruleList.add(ruleElement);
					// Variables are grouped per verify name, not per rule or sequence, so the map
					// is the union over all its rules; keying each variable by itself collapses
					// duplicates.
					HashMap map = (HashMap) verifyVarMaps.get(name);
					if (map == null) {
						map = new HashMap();
						verifyVarMaps.put(name, map);
					}

					for (int v = 0; v < ruleElement.getVarList().size(); v++) {
						Object complexVar = ruleElement.getVarList().get(v);
						map.put(complexVar, complexVar);
					}
				}
				seqElement.setRuleList(ruleList);
				sequenceList.add(seqElement);
			}
			element.setSeqList(sequenceList);
			// A repeated verify name replaces the earlier element with only a debug-level message,
			// and its variables merge into the existing var map instead of replacing it.
			if (verifyElements.containsKey(name)) {
				String str = new StringBuffer(
						"严重警告::系统发现VerifyRuleName[").append(name).append(
						"]有重复的配置,系统自动覆盖前面的!").append("请详细检查配置信息!")
						.toString();
				LogMgr.debug(this.getClass(), str);
			}
			verifyElements.put(name, element);
		}
	}

	/**
	 * 判断verify规则是否存在
	 */
	public static boolean existVerifyRule(String verifyName) {
		// Returns false before any instance exists; it never triggers loading itself.
		if (!isInited())
			return false;
		if (verifyElements == null || !verifyElements.containsKey(verifyName))
			return false;
		return true;
	}

	/**
	 * 获取VerifyRuleParser的实例
	 */
	public static VerifyRulesParser getInstance() {
		// The no-argument form loads the default resource only on the first call; afterwards it
		// returns the existing instance untouched.
		if (instance == null) {
			return getInstance(null);
		}
		return instance;
	}

	/**
	 * 获取VerifyRuleParser的实例
	 */
	public static VerifyRulesParser getInstance(String rulesDirPath) {
		// Every call reloads from the given path, replacing the shared maps seen by all earlier
		// instances as well.
		instance = new VerifyRulesParser(rulesDirPath);
		return instance;
	}

	/**
	 * 是否已经被初始化
	 */
	public static boolean isInited() {
		if (instance == null)
			return false;
		return true;
	}

	/**
	 * Class resolved lazily by name in main and reused on later use.
	 */
	static Class cachedClass;

	/**
	 * Wraps the checked ClassNotFoundException as NoClassDefFoundError so callers need no catch
	 * block.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Loads rules from a fixed local directory, then prints where the default rules resource
	 * resolves for this class.
	 */
	public static void main(String[] args) {
		VerifyRulesParser.getInstance("E:/MyJavaProject/JdlsETax3.0/deploy/setup/Ejb/JdlsApp/config/VerifyRules");
        System.out.println(((cachedClass != null) ? cachedClass : (cachedClass = loadClass("cn.com.lanbemex.foundation.verifyparser.VerifyRulesParser")))
        .getResource(RULES_FILE_NAME)
        .getPath());
	}

	public VerifyParseResult parse(Object data, String verifyName) {
		return parse(data, verifyName, null);
	}

	public VerifyParseResult parse(Object data, String verifyName,
			ArrayList autoGenList) {
		// An unknown name or a verify with no sequences prints a message and returns null, so
		// callers must handle a null result.
		VerifyElement element = (VerifyElement) verifyElements.get(verifyName);
		if (element == null || element.getSeqList().isEmpty()) {
			StringBuffer msg = new StringBuffer("VERIFY规则[").append(verifyName)
					.append("]没有定义!\r\n");
			System.out.println(msg.toString());
			return null;
		}
		HashMap orgVerifyVarMap = (HashMap) verifyVarMaps.get(verifyName);
		// Each call works on its own copy of the variable map, so whatever Verify does with it
		// cannot alter the shared entry in verifyVarMaps; keys and values are both cast to String,
		// so the variables gathered at load time are expected to be strings.
		HashMap varMap = new HashMap();
		for (Iterator iterator = orgVerifyVarMap.keySet().iterator(); iterator
				.hasNext();) {
			String varName = (String) iterator.next();
			String varValue = (String) orgVerifyVarMap.get(varName);
			varMap.put(varName, varValue);
		}
		// autoGenList is passed through as given; the two-argument overload passes null.
		Verify verify = new Verify(element, varMap, data, autoGenList);
		return verify.execute();
	}
}
