/*
 * Loads named XML layout rules from a rule file, or from a directory of rule files, into a shared
 * static map. A chosen rule is then used either to read XML content into nested lists of nodes or
 * to write nested lists back out as indented XML. The constructor sets the static rule path, fills
 * the map through loadRules and loadRulesFromFile, and fetches a rule-to-file mapper from the
 * object pool; every parse method reads that static state, so getInstance must run first. Reading
 * starts at the rule's root element "0" and recurses through parseRuleChildren, which validates,
 * converts and collects each leaf while recording errors and attributes in an XmlParseResult.
 * Writing runs buildXmlString recursively and gathers its errors in a WriteResult.
 */
package cn.com.lanbemex.foundation.xml;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.verifyparser.VerifyParseResult;
import cn.com.lanbemex.foundation.verifyparser.VerifyRulesParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
* <p>Title: SimpleXmlParser</p>
* <p>Description: XML 分析处理类</p>
*/

public class SimpleXmlParser {

    /**
	 * 规则配置文件默认名称
	 */
    private static final String DEFAULT_RULES_FILE_NAME = "XmlFileRules.xml";

    /**
	 * 规则层与具体文件对应关系处理类在对象池中的名称
	 */
    private static final String RULE2FILE_POOL_KEY = "Rule2File";
    /**
	 * 规则层与具体文件对应关系的处理MAP
	 */
    private static IRule2File ruleToFileMapper = null;

    /**
	 * XML 规则文件配置路径
	 */
    private static String rulesFilePath = null;
    /**
	 * XML 解析规则处理HashMap,缓冲所有的解析规则
	 */
    private static HashMap xmlFileRules = null;

    /**
	 * 当前实例
	 */
    private static SimpleXmlParser instance = null;

    /**
	 * SimpleXmlParser
	 * 
	 * @param path
	 *            解析规则配置文件路径,为空时使用当前类路径下的默认规则文件
	 */
    private SimpleXmlParser(String path) {
        // Each construction replaces the shared static rule map, so rules loaded by an earlier
        // instance are dropped before this path is read.
        xmlFileRules = new HashMap();

        // A null path falls back to the default rule file, found as a class resource next to this
        // class; getPath on that URL gives the path that loadRules opens.
        if (path == null)
            rulesFilePath = this.getClass().getResource(DEFAULT_RULES_FILE_NAME).getPath();
        else
            rulesFilePath = path;

        // A missing rule path does not throw here; it only leaves the rule map empty, which the
        // parse methods report later.
        loadRules();
        // The mapper comes from the object pool under RULE2FILE_POOL_KEY and is consulted only by
        // parseRead when no rule key is given; if the pool yields null, that call reports an error
        // instead of choosing a rule.
        ruleToFileMapper = (IRule2File) PoolManager.getPoolManagerInstance()
                .getInstance(RULE2FILE_POOL_KEY);
    }

    /**
	 * 装载解析规则文件的内容
	 */
    private void loadRules() {
        File file;
        // A path that does not exist returns silently with an empty map; parseRead and
        // parseReadXmlFileStr then fail with the rules-empty message.
        if (!(file = new File(rulesFilePath)).exists()) {
            return;
        }

        // For a directory, each listed entry name is appended to the formatted directory path and
        // handed to loadRulesFromFile, which ignores entries without an xml extension. File.list
        // gives no order guarantee, so when two files define the same rule name, which one is kept
        // depends on the listing order.
        if (file.isDirectory()) {
            String[] files = file.list();
            for (int i = 0; i < files.length; i++) {
                loadRulesFromFile(new StringBuffer(String.valueOf(FileUtil.formatFilePath(
                        rulesFilePath))).append(files[i]).toString());
            }
        } else {
            // A single file is loaded directly, but its extension must still be xml or nothing is
            // loaded.
            loadRulesFromFile(rulesFilePath);
        }
    }

    /**
	 * 装载单个解析规则文件的内容
	 * 
	 * @param ruleFilePath
	 *            规则文件路径
	 */
    private void loadRulesFromFile(String ruleFilePath) {
        String fileContent = "";
        // Non-xml paths are skipped before any read, so a rule directory may also hold other
        // files.
        if (!FileUtil.isValidExtendName(ruleFilePath, "xml")) {
            return;
        }

        // A file that cannot be read (null) or that holds only whitespace contributes no rules.
        if ((fileContent = FileUtil.readFile(ruleFilePath)) == null
                || fileContent.trim().length() == 0) {
            return;
        }

        // Each XML_FILE_RULE element becomes one XmlFileRule, keyed by its decoded NAME text and
        // built from its ELEMENT children.
        XmlNode[] fileRules = XmlUtil.getElementNodeList(fileContent,
                "XML_FILE_RULE");
        XmlNode fileRuleName = null;
        String xmlFileRuleName = "";
        String ruleStr = "";

        //处理所有的规则
        for (int i = 0; i < fileRules.length; i++) {
            // NAME and ELEMENT are searched only inside this rule's own text, so elements
            // belonging to neighbouring rules are not mixed in.
            ruleStr = fileRules[i].getValueStr();
            fileRuleName = XmlUtil.getFirstElementNode(ruleStr, "NAME");

            // The NAME text is XML-decoded before it becomes the map key that getXmlFileRuleByName
            // looks up.
            xmlFileRuleName = StringUtil.toUnEncodedXml(fileRuleName
                    .getValueStr());

            XmlNode[] ruleElements = XmlUtil.getElementNodeList(ruleStr,
                    "ELEMENT");

            //处理元素
            if (xmlFileRules.containsKey(xmlFileRuleName)) {
                // A repeated name is only logged at debug level; the put below replaces the
                // earlier rule, so the last one loaded is used.
                LogMgr
                        .debug(
                                this.getClass(),
                                "严重警告::系统发现XmlFileRuleName["
                                        + xmlFileRuleName
                                        + "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
            }
            xmlFileRules.put(xmlFileRuleName, new XmlFileRule(xmlFileRuleName,
                    ruleElements));
        }
    }

    /**
	 * 根据规则处理数据串
	 * 
	 * @param xmlContent
	 *            XML内容
	 * @param xmlRule
	 *            规则文件
	 * @param parentRuleElementIndex
	 *            规则元素索引
	 * @param resultHandler
	 *            结果集
	 * @param _attributeKey
	 *            属性集合的键前缀
	 * @return ArrayList
	 */
    private ArrayList parseRuleChildren(String xmlContent, XmlFileRule xmlRule,
            String parentRuleElementIndex, XmlParseResult resultHandler,
            String _attributeKey) {
        //获取子同级元素列表
        ArrayList childrenRuleElements = xmlRule
                .getChildren(parentRuleElementIndex);
        // The returned list is indexed by each child rule's position, not by document order; a
        // rule element with no children yields an empty list.
        ArrayList result = new ArrayList();
        if (childrenRuleElements == null)
            return result;

        //在同一级遍历
        for (int i = 0; i < childrenRuleElements.size(); i++) {
            // The add(index, ...) calls below need each child's index to equal the list's current
            // size, so getChildren must return children in ascending position with no gaps. Every
            // path through this loop adds exactly one slot, which keeps that invariant.
            XmlFileRuleElement currentRuleElement = (XmlFileRuleElement) childrenRuleElements
                    .get(i);
            String tree_index = currentRuleElement.getTree_index();

            // Only the last character of the tree index gives the position, which XmlUtil.getIndex
            // turns into an int; getIndexChar maps it back when the attribute key is built.
            int index = XmlUtil.getIndex(tree_index.substring(
                    tree_index.length() - 1, tree_index.length()));
            // Attribute keys extend the parent's key by one position character per level, giving
            // every node a path-like key in the result's attribute map.
            String childrenAttributeIndex = new StringBuffer(
                    String.valueOf(_attributeKey)).append(XmlUtil
                    .getIndexChar(index)).toString();
            //判断是否是叶子结点
            if (currentRuleElement.isLeaf()) //叶子结点
            {
                //查找结点
                XmlNode leafNode;
                // The leaf is searched by name within xmlContent, which at this depth is the text
                // of the enclosing element only.
                if ((leafNode = XmlUtil.getFirstElementNode(xmlContent,
                        currentRuleElement.getName())) == null
                        && currentRuleElement.isRequired()) //结点必须存在
                {
                    // A missing required leaf takes the rule's own message, or a generated one
                    // when that is empty. It marks the whole result failed but still fills the
                    // slot with null, so later positions stay aligned.
                    String importantErrorMsg = currentRuleElement
                            .getRequiredErrorMsg();
                    if (StringUtil.isNullString(importantErrorMsg)) {
                        importantErrorMsg = "XML文件格式非法或无元素["
                                + currentRuleElement.getName() + "]!";
                    }
                    resultHandler.setSuccess(false);
                    resultHandler.appendErrorMsg(importantErrorMsg);
                    result.add(index, null);
                    continue;
                }

                // A missing optional leaf is not an error; its slot is simply null.
                if (leafNode == null) //结点合法为空或不存在,则允许不存在
                {
                    result.add(index, null);
                    continue;
                }

                //检验结点
                String filterMsg;
                // When the filter rejects a leaf, its slot is filled with null, so later siblings
                // keep their tree index positions.
                if (currentRuleElement.getXmlNodeFilter() != null
                        && !StringUtil
                                .isNullString((filterMsg = currentRuleElement
                                        .getXmlNodeFilter().doFilter(
                                                xmlRule.getRuleName(), leafNode,
                                                1)))) {
                    resultHandler.setSuccess(false);
                    resultHandler.appendErrorMsg(filterMsg);
                    result.add(index, null);
                    continue;
                }

                //判断值为空时是否有DEFAULT_VALUE存在
                if (StringUtil.isNullString(leafNode.getValueStr()))
                    leafNode.setValueStr(currentRuleElement.getDefault_value());

                //decode
                leafNode.setValueStr(StringUtil.toUnEncodedXml(leafNode
                        .getValueStr()));

                //处理插件函数
                String afterParsedValue = "";
                // The default value is applied before decoding, and decoding happens before the
                // plugin runs, so the function sees the decoded value. The function text has @THIS
                // replaced by that value; a null return from the plugin parser keeps the value
                // unchanged, while any non-null return, even an empty one, replaces it.
                if (!StringUtil.isNullString(currentRuleElement.getFunction())
                        && (afterParsedValue = PlugInFunctionParser
                                .getInstance().parse(
                                        StringUtil.replaceStr(
                                                currentRuleElement
                                                        .getFunction(),
                                                "@THIS",
                                                leafNode.getValueStr()))) != null) {
                    leafNode.setValueStr(afterParsedValue);
                }

                //检验长度
                if (leafNode.getValueStr().length() > currentRuleElement
                        .getMax_Length()) {
                    // Length is checked on the value after default, decoding and plugin. An
                    // overlong value is reported but is still converted and stored below. Example:
                    // a maximum of 10 and a 12-character value give an error quoting 12 and 10.
                    String lengthErrorMsg = currentRuleElement
                            .getMax_LengthErrorMsg();
                    if (StringUtil.isNullString(lengthErrorMsg)) {
                        lengthErrorMsg = "XML元素[" + currentRuleElement.getName()
                                + "]太长[line:" + leafNode.getSequence()
                                + ",value:" + leafNode.getValueStr().length()
                                + "],不能超过[" + currentRuleElement.getMax_Length()
                                + "]!";
                    }

                    resultHandler.setSuccess(false);
                    resultHandler.appendErrorMsg(lengthErrorMsg);
                }

                //类型转换
                Object objActualValue = null;
                // A decimal pattern takes precedence over a date pattern. The value is first
                // normalised with that pattern by SysUtil and then converted to the rule's type.
                // Any exception during these steps is printed and treated as a failed conversion.
                try {
                    if (!StringUtil.isNullString(currentRuleElement
                            .getDecimalPattern())) {
                        objActualValue = XmlUtil.getNodeValueObject(SysUtil
                                .formatDouble(leafNode.getValueStr(),
                                        currentRuleElement.getDecimalPattern()),
                                currentRuleElement.getType());
                    } else if (!StringUtil.isNullString(currentRuleElement
                            .getDatePattern())) {
                        objActualValue = XmlUtil.getNodeValueObject(SysUtil
                                .formatDate(leafNode.getValueStr(),
                                        currentRuleElement.getDatePattern()),
                                currentRuleElement.getType());
                    } else {
                        objActualValue = XmlUtil.getNodeValueObject(leafNode
                                .getValueStr(), currentRuleElement.getType());
                    }
                } catch (Exception pe) {
                    pe.printStackTrace();
                    objActualValue = null;
                }

                // A null object, whether from an exception or from getNodeValueObject itself, is
                // reported as a type error, yet the leaf is still stored below.
                if (objActualValue == null) {
                    String typeErrorMsg = currentRuleElement.getTypeErrorMsg();
                    if (StringUtil.isNullString(typeErrorMsg))
                        typeErrorMsg = "结点[name="
                                + currentRuleElement.getName() + ",description="
                                + currentRuleElement.getDescription()
                                + "]数据非法: [line:" + leafNode.getSequence()
                                + ",value:" + leafNode.getValueStr() + "] --> [type:"
                                + currentRuleElement.getType() + "]类型转换失败!";

                    resultHandler.setSuccess(false);
                    resultHandler.appendErrorMsg(typeErrorMsg);
                }

                // The node keeps the converted object, and its string is rebuilt from that object
                // so later readers see the normalised text; Double values go through formatDoubleE
                // instead.
                leafNode.setValueObject(objActualValue);

                //格式化doubleE型数据
                if (objActualValue instanceof Double)
                    leafNode.setValueStr(SysUtil.formatDoubleE(StringUtil
                            .nvl(String.valueOf(objActualValue))));
                else
                    leafNode.setValueStr(StringUtil.nvl(String
                            .valueOf(objActualValue)));

                result.add(index, leafNode);

                // Leaf attribute maps are stored as they are, without a copy, and only when
                // non-empty; branch and root maps are cloned.
                if (!isEmptyMap(leafNode.getAttributeMap())) {
                    resultHandler.getAttributeMap().put(
                            childrenAttributeIndex,
                            leafNode.getAttributeMap());
                }

                continue;
            } else //分支结点
            {
                //找出所有的分枝
                XmlNode[] branches = XmlUtil.getElementNodeList(xmlContent,
                        currentRuleElement.getName());

                //判断规则,防止必须的分枝不存在
                if (branches == null && currentRuleElement.isRequired()) {
                    // When getElementNodeList returns null for a required branch, the failure is
                    // reported like a missing leaf and the slot is set to null.
                    String importantErrorMsg = currentRuleElement
                            .getRequiredErrorMsg();
                    if (StringUtil.isNullString(importantErrorMsg))
                        importantErrorMsg = "XML文件元素["
                                + currentRuleElement.getName() + "]无孩子们!";

                    resultHandler.setSuccess(false);
                    resultHandler.appendErrorMsg(importantErrorMsg);
                    result.add(index, null);
                    continue;
                }

                // Each matching element is one repeat of the branch; the slot holds a list with
                // one child list per accepted repeat.
                if (branches != null) {
                    ArrayList items = new ArrayList();
                    for (int j = 0; j < branches.length; j++) {
                        //如果不合法分枝则忽略,继续取下一个
                        String filterBranchMsg;
                        // A repeat rejected by the filter marks the result failed and adds nothing
                        // to items; the filter receives the 1-based repeat number j + 1.
                        if (currentRuleElement.getXmlNodeFilter() != null
                                && !StringUtil
                                        .isNullString((filterBranchMsg = currentRuleElement
                                                .getXmlNodeFilter()
                                                .doFilter(
                                                        xmlRule.getRuleName(),
                                                        branches[j],
                                                        j + 1)))) {
                            resultHandler.setSuccess(false);
                            resultHandler.appendErrorMsg(filterBranchMsg);
                            continue;
                        }
                        // Item keys append the 0-based repeat number in ({j}) form; for example,
                        // with childrenAttributeIndex K and j = 2, the key is K({2}).
                        String itemAttributeIndex = new StringBuffer(
                                String.valueOf(childrenAttributeIndex))
                                .append("({").append(j).append("})")
                                .toString();

                        if (!isEmptyMap(branches[j].getAttributeMap())) {
                            resultHandler.getAttributeMap().put(
                                    itemAttributeIndex,
                                    branches[j].getAttributeMap().clone());
                        }

                        // The recursion uses this repeat's text as the content and this branch's
                        // tree index as the parent, so nested rules are matched only inside one
                        // repeat. Every level shares the same resultHandler, so a failure at any
                        // depth fails the whole parse.
                        items
                                .add(parseRuleChildren(branches[j]
                                        .getValueStr(), xmlRule,
                                        currentRuleElement.getTree_index(),
                                        resultHandler, itemAttributeIndex));
                    }
                    result.add(index, items);
                } else {
                    // No matches for an optional branch leave a null slot rather than an empty
                    // list.
                    result.add(index, null);
                }
            }
        }
        return result;
    }

    /** 检验数据是否合法 */
    private boolean isValidValue(String value, String type) {
        // Null or empty values always pass, so an empty leaf never blocks writing.
        if (StringUtil.isNullString(value))
            return true;

        boolean valide = true;

        try {
            // Type names are compared ignoring case, and numbers are checked by trying the
            // matching valueOf; for example "12.5" passes as Double but fails as Integer.
            if (type.equalsIgnoreCase("Double")) {
                Double.valueOf(value);
            } else if (type.equalsIgnoreCase("Integer")) {
                Integer.valueOf(value);
            } else if (type.equalsIgnoreCase("Float")) {
                Float.valueOf(value);
            } else if (type.equalsIgnoreCase("Long")) {
                Long.valueOf(value);
            } else if (type.equalsIgnoreCase("String")
                    || type.equalsIgnoreCase("Date")) {
                // String and Date accept any text without checking it; any other type name fails.
                String.valueOf(value);
            } else {
                valide = false;
            }
        } catch (Exception e) {
            valide = false;
        }

        return valide;
    }

    /**
	 * 生成XML字符串
	 * 
	 * @param elementArray
	 * @return String
	 */
    private String buildXmlString(ArrayList elementArray, XmlFileRule fileRule,
            String parentRuleElementIndex, WriteResult writeResult) {
        // Builds one level of XML from a list whose positions match the rule's children of
        // parentRuleElementIndex.
        StringBuffer buffer = new StringBuffer();
        //同级遍历
        for (int j = 0; j < elementArray.size(); j++) {
            // The rule element for position j is found by appending getIndexChar(j) to the parent
            // index, so elementArray must list values in rule order with no gaps.
            String ruleElementIndex = new StringBuffer(String
                    .valueOf(parentRuleElementIndex)).append(
                    XmlUtil.getIndexChar(j)).toString();

            XmlFileRuleElement currentRuleElement = fileRule
                    .getElementByIndex(ruleElementIndex);

            // Indent is two spaces per level below the root; a tree index of length 3 gives (3 -
            // 1) * 2 = 4 spaces.
            String blanks = StringUtil.getSpaces((currentRuleElement
                    .getTree_index().length() - 1) * 2);

            // A branch entry must be a list of repeats, each of which is itself a list for one
            // recursive call; a null or empty list writes the rule's template text for this index
            // instead.
            if (currentRuleElement.isBranch()) //分枝节点
            {
                ArrayList branches;
                if ((branches = (ArrayList) elementArray.get(j)) == null
                        || branches.size() == 0) //分枝无数据
                {
                    buffer.append(fileRule
                            .getTemplateXmlStrByIndex(ruleElementIndex));

                    continue;
                }

                //分枝循环
                for (int i = 0; i < branches.size(); i++) {
                    buffer.append(blanks);
                    buffer.append("<").append(currentRuleElement.getName())
                            .append(">");
                    buffer.append("\r\n");
                    //循环递归遍历各分枝子节点
                    buffer.append(buildXmlString((ArrayList) branches.get(i),
                            fileRule, ruleElementIndex, writeResult));
                    buffer.append(blanks);
                    buffer.append("</").append(currentRuleElement.getName())
                            .append(">\r\n");
                }
            } else //叶子节点
            {
                // A leaf entry must be an XmlNode, and its string value is checked against the
                // rule type before it is written.
                buffer.append(blanks);
                buffer.append("<").append(currentRuleElement.getName()).append(
                        ">");
                //数据检验
                if (!isValidValue(((XmlNode) elementArray.get(j)).getValueStr(),
                        currentRuleElement.getType())) {
                    // An invalid value leaves the element empty in the output and records an
                    // error; parseWrite then writes no file and returns no result string.
                    writeResult.setSuccess(false);
                    writeResult
                            .appendErrorMsg("XML元素结点["
                                    + currentRuleElement.getName() + "]"
                                    + "输入的值["
                                    + ((XmlNode) elementArray.get(j))
                                            .getValueStr() + "]与类型["
                                    + currentRuleElement.getType() + "]不符!");
                } else {
                    // Only values that pass the type check go through StringUtil.toEncodedXml and
                    // are written between the tags.
                    buffer.append(StringUtil.toEncodedXml(((XmlNode) elementArray
                            .get(j)).getValueStr()));
                }
                buffer.append("</").append(currentRuleElement.getName())
                        .append(">\r\n");
            }
        }
        return buffer.toString();
    }

    /**
	 * 属性是否为空
	 * 
	 * @param map
	 * @return
	 */
    private boolean isEmptyMap(HashMap map) {
        // Null and empty maps are treated alike, so nothing is stored for elements without
        // attributes.
        return map == null || map.size() == 0;
    }

    /**
	 * 检验文件格式
	 * 
	 * @param args
	 *            参数列表
	 */
    private static void checkFiles(String[] args) {

        // Needs at least five arguments, in this order: XML rule file, verification rule file,
        // data file, XML rule key and verification rule key.
        if (args.length > 4) {
            String xmlRulesFile = (String) args[0];
            String verifyRulesFile = (String) args[1];
            String xmlFile = (String) args[2];
            String xmlrulekey = (String) args[3];
            String verifyrulekey = (String) args[4];
            // Each outcome is printed and also written to this fixed log file.
            String logFile = "c:\\temp\\error.txt";

            // Creating an instance here replaces the shared rules with the given rule file before
            // the data file is parsed.
            XmlParseResult results = SimpleXmlParser.getInstance(xmlRulesFile)
                    .parseRead(xmlFile, xmlrulekey);

            if (results.isSuccess()) {
                System.out.println("XML数据文件通过校验!");

                // Business verification runs only after the structural parse succeeds; the parse
                // result is passed in a map keyed by its rule name.
                HashMap xmlRuleResults = new HashMap();
                xmlRuleResults
                        .put(results.getXmlFileRule().getRuleName(), results);
                VerifyParseResult verifyResults = VerifyRulesParser
                        .getInstance(verifyRulesFile).parse(xmlRuleResults,
                                verifyrulekey);

                if (verifyResults.isSuccess()) {
                    System.out.println("恭喜你!业务逻辑校验通过,校验结果为["
                            + verifyResults.getResultMsg() + "]");
                    FileUtil.writeFile(logFile, "恭喜你!业务逻辑校验通过,校验结果为["
                            + verifyResults.getResultMsg() + "]", false);
                } else {
                    System.out.println("业务逻辑校验未通过,校验结果为["
                            + verifyResults.getResultMsg() + "]");
                    FileUtil.writeFile(logFile, "业务逻辑校验未通过,校验结果为["
                            + verifyResults.getResultMsg() + "]", false);
                }
            } else {
                System.out.println("XML数据文件校验未通过,错误为[" + results.getErrorMsg()
                        + "]");
                FileUtil.writeFile(logFile, "XML数据文件校验未通过,错误为["
                        + results.getErrorMsg() + "]", false);
            }
        } else {
            System.out.println("传入的参数不足!");
        }
    }

    /**
     * XML解析规则是否存在
     * @param ruleName
     * @return
     */
    public static boolean existXmlRule(String ruleName){
    	// Returns false before any instance exists, because no rules have been loaded yet.
    	if((!isInited()) || (xmlFileRules==null)) return false;
    	if(xmlFileRules.containsKey(ruleName)) return true;
    	
    	return false;
    }
    
    /**
	 * 初始化并获得实例
	 * 
	 * @return
	 */
    public static SimpleXmlParser getInstance() {
        // Creates the instance with the default rule file only on first use; later calls return
        // the same one.
        if (instance == null)
            return getInstance(null);

        return instance;
    }

    /**
	 * getInstance
	 * 
	 * @param path
	 *            解析规则配置文件路径
	 * @return
	 */
    public static SimpleXmlParser getInstance(String path) {
        // Every call builds a new parser and reloads the rules, replacing the shared instance, the
        // static rule map and the mapper for all callers.
        instance = new SimpleXmlParser(path);
        return instance;
    }
    

    /**
	 * getXmlFileRuleByName
	 * 
	 * @param ruleName
	 *            解析规则名称
	 * @return XmlFileRule
	 */
    public XmlFileRule getXmlFileRuleByName(String ruleName) {
        // Empty names return null without a lookup; otherwise null means that no rule of that name
        // was loaded.
        if (StringUtil.isNullString(ruleName))
            return null;

        return (XmlFileRule) xmlFileRules.get(ruleName);
    }

    /**
	 * 获取XML规则文件配置路径
	 * 
	 * @return
	 */
    public String getXmlRulesFilePath() {
        return rulesFilePath;
    }

    /**
	 * 是否初始化完毕
	 * 
	 * @return boolean
	 */
    public static boolean isInited() {
        // Becomes true once any getInstance call has run, even if the rule path held no rules.
        if (instance == null) {
            return false;
        }
        return true;
    }

    /**
	 * main
	 * 
	 * @param args
	 *            参数列表
	 */
    public static void main(String[] args) {
        new HashMap();

        checkFiles(args);
    }

    /**
	 * 解析XML数据文件<br>
	 * 
	 * @param xmlFilePath
	 *            XML数据文件路径
	 * @return XmlParseResult
	 */
    public XmlParseResult parseRead(String xmlFilePath) {
        // Passing null makes parseRead choose the rule through the rule-to-file mapper.
        return parseRead(xmlFilePath, null);
    }

    /**
	 * 解析XML数据文件<br>
	 * 0-->ret[0] 第一层数据结果 <br>
	 * 1-->ret[1]
	 * [BRANCH,ListItem,Items,2]第二层数据结果 <br>
	 * 1-1-->ret[1]([0]) 第三层第一组数据结果
	 * <br>
	 * 1-1-1-->ret[1]([0])([0]) 第四层第一组数据结果 <br>
	 * 1-1-2-->ret[1]([0]{1})
	 * 第四层第一组数据结果 <br>
	 * 1-2-->ret[1]([1]) 第三层第二组数据结果 * <br>
	 * 1-2-1-->ret[1]([1])
	 * ([0])第四层第一组数据结果 <br>
	 * 1-2-2-->ret[1]([1]([1]){7})第四层第一组数据结果
	 * <br>
	 * 
	 * @param xmlFilePath
	 *            XML数据文件路径
	 * @param parseRuleKey
	 *            解析XML文件结果集中的key
	 * @return XmlParseResult
	 */
    public XmlParseResult parseRead(String xmlFilePath, String parseRuleKey) {
        XmlParseResult resultHandler = new XmlParseResult();
        // The result starts as a success; each check below, and each child error, can only turn it
        // into a failure.
        resultHandler.setSuccess(true);

        // An empty rule map, as left by a missing or empty rule path, fails at once.
        if (xmlFileRules.isEmpty()) {
            resultHandler.setSuccess(false);
            resultHandler.appendErrorMsg("XML规则文件[" + rulesFilePath + "]内容为空!");
            return resultHandler;
        }

        if (StringUtil.isNullString(parseRuleKey)) {
            // Without an explicit key, the rule name comes from the mapper by file path; the
            // mapper is null if the pool held none.
            if (ruleToFileMapper == null) {
                resultHandler.setSuccess(false);
                resultHandler
                        .appendErrorMsg("XML规则与XML文件对照映射MAP类["
                                + RULE2FILE_POOL_KEY + "]为NULL!");
                return resultHandler;
            }

            parseRuleKey = ruleToFileMapper.getRuleName(xmlFilePath);
        }

        XmlFileRule xmlFileRule;
        // An unknown key, including one the mapper could not resolve, ends the parse here.
        if ((xmlFileRule = getXmlFileRuleByName(parseRuleKey)) == null) {
            resultHandler.setSuccess(false);
            resultHandler.appendErrorMsg("找不到XML文件["+ xmlFilePath + "]对应的解析规则!");
            return resultHandler;
        }

        resultHandler.setXmlFileRule(xmlFileRule);

        // The content is read whole; the root and all children are then located by name within
        // this text.
        String xmlContent = FileUtil.readFile(xmlFilePath);

        XmlNode rootNode = null;

        // The root element is found by the name of rule element "0"; if it is absent from the
        // content, the parse fails.
        rootNode = XmlUtil.getFirstElementNode(xmlContent, xmlFileRule
                .getElementByIndex("0").getName());
        if (rootNode == null) {
            resultHandler.setSuccess(false);
            resultHandler.appendErrorMsg("XML文件[" + xmlFilePath + "]解析失败!");
            return resultHandler;
        }
        HashMap rootAttributeMap;
        // Root attributes are cloned under key "0", the same prefix passed to parseRuleChildren,
        // so every child key starts with "0".
        if ((rootAttributeMap = rootNode.getAttributeMap()) != null) {
            resultHandler.getAttributeMap().put("0",
                    rootAttributeMap.clone());
        }

        // Children of root rule "0" are collected into the list that becomes the element list. It
        // is attached only when no error was recorded, so a failed result has no element list but
        // keeps every message.
        ArrayList parseRuleResults = parseRuleChildren(xmlContent, xmlFileRule,
                "0", resultHandler, "0");
        //设置数据结果集
        if (resultHandler.isSuccess()){
            // The success message goes into the same buffer as the errors.
            resultHandler.appendErrorMsg("XML文件[" + xmlFilePath + "]解析成功!");
            resultHandler.setElementList(parseRuleResults);
        }
        else
            resultHandler.appendErrorMsg("XML文件[" + xmlFilePath + "]解析失败!");

        return resultHandler;
    }

    /**
	 * 解析XMLFileStr <br>
	 * 
	 * @param xmlFileStr
	 *            XML数据内容
	 * @param parseRuleKey
	 *            解析XML文件结果集中的key
	 * @return XmlParseResult
	 */
    public XmlParseResult parseReadXmlFileStr(String xmlFileStr,
            String parseRuleKey) {
        // Follows the same steps as parseRead, but on a given string; the rule key is required
        // because there is no file path to give the mapper.
        XmlParseResult resultHandler = new XmlParseResult();
        resultHandler.setSuccess(true);

        if (xmlFileRules.isEmpty()) {
            resultHandler.setSuccess(false);
            resultHandler.appendErrorMsg("XML规则文件[" + rulesFilePath + "]内容为空!");
            return resultHandler;
        }

        // An empty key fails here rather than being resolved.
        if (StringUtil.isNullString(parseRuleKey)) {
            resultHandler.setSuccess(false);
            resultHandler.appendErrorMsg("XML规则与XML文件对照映射MAP类["
                    + RULE2FILE_POOL_KEY + "]为NULL!");
            return resultHandler;
        }

        XmlFileRule xmlFileRule;
        if ((xmlFileRule = getXmlFileRuleByName(parseRuleKey)) == null) {
            resultHandler.setSuccess(false);
            resultHandler.appendErrorMsg("找不到XMLFileStr对应的解析规则!");
            return resultHandler;
        }

        resultHandler.setXmlFileRule(xmlFileRule);

        String xmlContent = xmlFileStr;

        XmlNode rootNode = null;

        rootNode = XmlUtil.getFirstElementNode(xmlContent, xmlFileRule
                .getElementByIndex("0").getName());
        if (rootNode == null) {
            resultHandler.setSuccess(false);
            resultHandler.appendErrorMsg("XMLFileStr解析失败!");
            return resultHandler;
        }
        HashMap rootAttributeMap;
        if ((rootAttributeMap = rootNode.getAttributeMap()) != null) {
            resultHandler.getAttributeMap().put("0",
                    rootAttributeMap.clone());
        }

        ArrayList parseRuleResults = parseRuleChildren(xmlContent, xmlFileRule,
                "0", resultHandler, "0");
        //设置数据结果集
        if (resultHandler.isSuccess()){
            resultHandler.appendErrorMsg("XMLFileStr解析成功!");
            resultHandler.setElementList(parseRuleResults);
        }
        else
            resultHandler.appendErrorMsg("XMLFileStr解析失败!");

        return resultHandler;
    }

    /**
	 * 根据规则将数据写到文件中<br>
	 * 
	 * @param dataArray
	 *            数据数组
	 * @param parseRuleKey
	 *            XML解析规则名称
	 * @return result 写文件结构
	 */
    public WriteResult parseWrite(ArrayList dataArray, String parseRuleKey) {
        // Defaults to no output file and to GBK as the encoding named in the XML declaration.
        return parseWrite(dataArray, parseRuleKey, null, "GBK");
    }

    /**
	 * 根据规则将数据写到文件中<br>
	 * 
	 * @param dataArray
	 *            数据数组
	 * @param parseRuleKey
	 *            XML解析规则名称
	 * @param filePath
	 *            输出文件路径
	 * @return result 写文件结构
	 */
    public WriteResult parseWrite(ArrayList dataArray, String parseRuleKey,
            String filePath) {
        // GBK is used only as the name written in the declaration; the file is written only when
        // filePath is non-empty.
        return parseWrite(dataArray, parseRuleKey, filePath, "GBK");
    }

    /**
	 * 根据规则将数据写到文件中<br>
	 * 
	 * @param dataArray
	 *            数据数组
	 * @param parseRuleKey
	 *            XML解析规则名称
	 * @param filePath
	 *            输出文件路径
	 * @param xmlEncoding
	 *            XML编码
	 * @return result 写文件结构
	 */
    public WriteResult parseWrite(ArrayList dataArray, String parseRuleKey,
            String filePath, String xmlEncoding) {
        WriteResult writeResult = new WriteResult();
        writeResult.setSuccess(true);

        XmlFileRule xmlFileRule;
        // An unknown rule name stops the call before any XML is built.
        if ((xmlFileRule = getXmlFileRuleByName(parseRuleKey)) == null) {
            writeResult.setSuccess(false);
            writeResult.appendErrorMsg("找不到解析规则[" + parseRuleKey + "]!");
            return writeResult;
        }

        // The declaration always comes first, followed by a blank line.
        StringBuffer strBuffer = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"").append(xmlEncoding).append(
                "\"?>\r\n\r\n");

        try {
            // With no data, the rule's template text for root "0" is emitted in place of data.
            if (dataArray == null || dataArray.size() == 0) //无数据,生成模版 XML文件
            {
                strBuffer
                        .append(xmlFileRule.getTemplateXmlStrByIndex("0"));
            } else {
                //关于「配置解析规则TREE_INDEX与DOM树的对应」两者有如下对应:
                //1.[0]-TREE_INDEX(根节点,0和"0"均属于该结点);
                //2.[0]-DOM树(第一层为0的节点集)<或者说很少使用>
                //千万要注意呀!
                strBuffer
                        .append("<").append(
                                xmlFileRule.getElementByIndex("0").getName())
                        .append(">\r\n");

                // The root element wraps the output of buildXmlString, which starts from parent
                // index "0" and fills in the rule's children.
                strBuffer.append(buildXmlString(dataArray, xmlFileRule, "0",
                        writeResult));

                strBuffer.append("</").append(
                        xmlFileRule.getElementByIndex("0").getName()).append(
                        ">");
            }
        } catch (Exception e) {
            // Any exception while building, such as a ClassCastException from a data entry of the
            // wrong kind, becomes a failure carrying the stack trace as its message.
            writeResult.setSuccess(false);
            writeResult.appendErrorMsg(SysUtil.getStackTraceAsString(e));

            e.printStackTrace();
        }

        // The file is written and the XML string returned only on success; on failure getResult
        // stays null and nothing is written.
        if (writeResult.isSuccess()) {
            if (!StringUtil.isNullString(filePath)) //写文件
            {
                FileUtil.writeFile(filePath, strBuffer.toString(), false);
            }

            writeResult.setResult(strBuffer.toString());
            writeResult.appendErrorMsg("解析成功!");
        } else
            writeResult.appendErrorMsg("解析失败!");

        return writeResult;
    }
}
