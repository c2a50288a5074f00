/*
 * Turns template text into output by expanding JDLS-PUT, JDLS-CASE and JDLS-FOR tags, then
 * substituting [%...%] variables and {!...!} expressions. translate is the entry point and runs
 * the tag passes in a fixed order. Each pass calls back into translateVarAndExpression, and
 * translateForSentenceNode calls translate again on its expansion so that nested tags are handled.
 * Variable values come from parseVar, which either reads the context map directly for the THIS
 * type or delegates to a parser object taken from PoolManager; expression values come from
 * ExpressionParser. Every pass shares the one context object. It must be a HashMap wherever PUT
 * tags or THIS variables occur, because PUT results are stored in it and THIS variables read them
 * back.
 */
package cn.com.lanbemex.foundation.compiler;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.objectpool.IObject;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ParserUtil
 * JDLS-COMPILER系统解析工具
 */
public class ParserUtil {

    protected static Log log = LogFactory.getLog(ParserUtil.class);

    public static final String VAR_START_MARK = "[%"; //系统变量开始标记
    public static final String VAR_END_MARK = "%]"; //系统变量结束标记
    public static final String VAR_TYPE_MARK = "::"; //系统变量类型脚本分隔标记
    public static final String VAR_COMPLEX_TYPE_MARK = "#"; //系统变量复合类型标记
    public static final String VAR_IDENTIFIER_MARK = "="; //系统变量别名标记
    /**
     * Appended to a variable's type to form the PoolManager key of its parser, e.g. type TEXT-VAR
     * gives TEXT-VAR_TYPE_VAR_PARSER.
     */
    public static final String VAR_PARSER_POSTFIX = "_TYPE_VAR_PARSER"; //系统变量解析器类型标记

    public static final String EXP_START_MARK = "{!"; //系统表达式开始标记
    public static final String EXP_END_MARK = "!}"; //系统表达式结束标记
    /**
     * parseNoVarExpression and the FOR condition split at the first occurrence, whereas CASE
     * conditions split at the last one.
     */
    public static final String EXP_TYPE_DIV_MARK = ","; //系统表达式类型标记


    private ParserUtil() {
    }

    /**
     * Returns true when total >= obj as integers, e.g. ("9","10") gives false; non-integer text
     * throws NumberFormatException, so callers pass values built with String.valueOf(int).
     */
    private static boolean isNotLessThan(String total,String obj)
    {
        if (Integer.parseInt(total)<Integer.parseInt(obj))return false;
        return true;
    }

    /**
     * JDLS-COMPILER系统工具:获取系统表达式串中的所有表达式式列表
     * 如:{!x1来自:String,x2!}{!x2结果为:NUMBER,(x3+5000)!}
     * 将返回{!x1来自:String,x2!}和{!x2结果为:NUMBER,(x3+5000)!}
     */
    public static ArrayList getExpressionList(String inputExpression) {
        ArrayList expressionList = new ArrayList();
        //(1)判断入参合法性
        if (inputExpression == null || inputExpression.trim().length() == 0)
            return expressionList;
        //(2)逐个在入参中找{!与!}配对,将每对中的内容压入表达式列表
        int left = inputExpression.indexOf(EXP_START_MARK);
        // Start and end are searched independently, so an end mark that comes before the next
        // start mark is discarded rather than paired.
        int right = inputExpression.indexOf(EXP_END_MARK);
        String tmp = inputExpression;
        String temp_exp = null;
        //(3)判断相互关系
        while ((left != -1) && (right != -1)) {
            // Example: "{!a,NUMBER!}x{!a,NUMBER!}" yields a single entry, because duplicates are
            // skipped.
            if (left <= right) {
                temp_exp = tmp.substring(left, right + EXP_END_MARK.length());
                if (!expressionList.contains(temp_exp))
                    expressionList.add(temp_exp);
            }
            // The rest of the text resumes after the consumed end mark, so marks pair left to
            // right and an inner end mark closes an outer start mark.
            tmp = tmp.substring(right + EXP_END_MARK.length(), tmp.length());
            left = tmp.indexOf(EXP_START_MARK);
            right = tmp.indexOf(EXP_END_MARK);
        }
        return expressionList;
    }

    /**
     * JDLS-COMPILER系统工具:获取入参串中处于某特定标记之间的字符串串列表
     * 如:String=[%String TEXT-VAR::KEY1%][%NUMBER TEXT-VAR::KEY2%]
     *    String=[%String TEXT-VAR::KEY3%]
     *    标记为:[% %]
     * 将返回[%String TEXT-VAR::KEY1%]和[%NUMBER TEXT-VAR::KEY2%]及[%String TEXT-VAR::KEY3%]
     */
    public static ArrayList getSubStringList(String inputString,
                                             String left_tag,
                                             String right_tag) {
        ArrayList subStringList = new ArrayList();
        //(1)判断入参合法性
        if (inputString == null || inputString.trim().length() == 0)
            return subStringList;
        //(2)逐个在入参中找leftMark与rightMark配对,将每对中的内容压入表达式列表
        String tmp = inputString;
        // The end tag is searched only after the start tag, so identical tags work: with tags |
        // and |, "a|x|b|y|" gives |x| and then |y| (left 1, right 3, then the same in "b|y|").
        int offset = left_tag.length();
        int left = tmp.indexOf(left_tag);
        int right = tmp.indexOf(right_tag, left + offset);
        String temp_str = null;
        //(3)判断相互关系
        while ((left != -1) && (right != -1)) {
            if (left <= right) {
                temp_str = tmp.substring(left, right + right_tag.length());
                if (!subStringList.contains(temp_str)) {
                    subStringList.add(temp_str);
                }
            }
            tmp = tmp.substring(right + right_tag.length(), tmp.length());
            left = tmp.indexOf(left_tag);
            right = tmp.indexOf(right_tag, left + offset);
        }
        return subStringList;
    }

    /**
     * JDLS-COMPILER系统工具:获取某个系统变量的别名
     * 如:[%x2=TEXT-VAR::ZXN011%]
     * 将返回x2,无别名时返回本变量全字串
     */
    public static String getVarIdentifier(String varStr) {
        if (varStr == null || varStr.trim().length() == 0)
            return "";
        // The first '=' anywhere is used. Example: "[%x2=TEXT-VAR::ZXN011%]" gives substring(2,4)
        // = x2.
        int varIndex = varStr.indexOf(VAR_IDENTIFIER_MARK);
        if (varIndex == -1)
            return varStr;
        // Assumes varStr begins with the two-character start mark; a blank alias, as in
        // "[%=TEXT-VAR::K%]", falls back to the whole variable text.
        String identifier = varStr.substring(VAR_START_MARK.length(), varIndex).trim();
        if (StringUtil.isNullString(identifier))
            return varStr;
        else
            return identifier;
    }

    /**
     * JDLS-COMPILER系统工具:获取系统变量串中的所有系统变量列表
     * 如:XX[%String TEXT-VAR::ZXN011%]XXX[%NUMBER TEXT-VAR::ZXN021%].XX
     *        将返回[%String TEXT-VAR::ZXN011%]和[%NUMBER TEXT-VAR::ZXN021%]
     */
    public static ArrayList getVarList(String inputVar) {
        // Same left-to-right pairing as getExpressionList but for [% %]; a repeated variable
        // appears once, so callers parse it once.
        ArrayList varList = new ArrayList();
        //(1)判断入参合法性
        if (inputVar == null || inputVar.trim().length() == 0)
            return varList;
        //(2)逐个在入参中找[%与%]配对,将每对中的内容压入变量列表
        int left = inputVar.indexOf(VAR_START_MARK);
        int right = inputVar.indexOf(VAR_END_MARK);
        String tmp = inputVar;
        String temp_var = null;
        //(3)判断相互关系
        while ((left != -1) && (right != -1)) {
            if (left <= right) {
                temp_var = tmp.substring(left, right + VAR_END_MARK.length());
                if (!varList.contains(temp_var))
                    varList.add(temp_var);
            }
            tmp = tmp.substring(right + VAR_END_MARK.length(), tmp.length());
            left = tmp.indexOf(VAR_START_MARK);
            right = tmp.indexOf(VAR_END_MARK);
        }
        return varList;
    }

    /**
     * Returns the trimmed text between the first :: and the last two characters, which are taken
     * to be the end mark; e.g. "[%String TEXT-VAR::ZXN011%]" gives ZXN011.
     */
    public static String getVarScript(String varStr) {
        if (varStr == null || varStr.trim().length() == 0)
            return "";
        int typeIndex = varStr.indexOf(VAR_TYPE_MARK);
        String script = varStr.substring(typeIndex + VAR_TYPE_MARK.length(),
                                         varStr.length() - VAR_END_MARK.length()).
                        trim();
        return script;
    }

    /**
     * Type text runs up to the first ::; e.g. "[%x2=TEXT-VAR::K%]" gives TEXT-VAR and "[%String
     * TEXT-VAR::K%]" gives String TEXT-VAR.
     */
    public static String getVarType(String varStr) {
        if (varStr == null || varStr.trim().length() == 0)
            return "";
        int typeIndex = varStr.indexOf(VAR_TYPE_MARK);
        int equalIndex = varStr.indexOf(VAR_IDENTIFIER_MARK);
        int begin;
        // An '=' counts as the alias mark only when it comes before ::, so an '=' inside the
        // script does not move the start.
        if (equalIndex == -1 || equalIndex > typeIndex)
            begin = VAR_START_MARK.length();
        else {
            begin = equalIndex + VAR_IDENTIFIER_MARK.length();
        }
        String type = varStr.substring(begin, typeIndex).trim();
        return type;
    }

    /**
     * Reports complex when '#' appears anywhere in the variable, alias and script included, which
     * makes parseVar call parseComplex instead of parseSingle.
     */
    public static boolean isComplex(String varStr) {
        if (varStr == null || varStr.trim().length() == 0)
            return false;
        int hashIndex = varStr.indexOf(VAR_COMPLEX_TYPE_MARK);
        if (hashIndex == -1)
            return false;
        else
            return true;
    }

    /**
     * Builds "{!170940+0+0,NUMBER!}" and prints its value; any exception is swallowed, so a failed
     * parse prints nothing.
     */
    public static void main(String[] args) {
        String min = "170940";
        String str_tec = "0";
        String str_com = "0";
        String inputExpression = new StringBuffer().append(EXP_START_MARK).
                                 append(min).append("+").append(str_tec).append(
                "+").append(str_com).
                                 append(EXP_TYPE_DIV_MARK).append("NUMBER").
                                 append(EXP_END_MARK).toString();
        try {
            String result = ParserUtil.parseNoVarExpression(inputExpression);
            System.out.println(result);
        } catch (Exception e) {
        }
    }

    /**
     * JDLS-COMPILER系统工具:按标准XML格式<JDLS-PUT>中的DAO标签执行查询,返回结果列表
     *
     */
    public static ArrayList parseJdlsPutSentence_dao(String inputPutDaoNode) throws Exception {
        // Only the first dao element is read; its task-name and database-name attributes select
        // the query.
        XmlNode daoNode = XmlUtil.getFirstElementNode(inputPutDaoNode, "dao");
        String taskName = daoNode.getAttribute("task-name");
        String databaseName = daoNode.getAttribute("database-name");
        ArrayList paramList = null;
        ArrayList sqlList = new ArrayList();
        // sqlList holds one list per sql element, in document order, containing that element's
        // param texts; the sql element's other text is not collected.
        XmlNode[] sqlNodeList = XmlUtil.getElementNodeList(daoNode.getValueStr(), "sql");
        if (sqlNodeList != null)
        {
            for (int i = 0; i < sqlNodeList.length; i++)
            {
                // SQL参数列表
                paramList = new ArrayList();
                // 解析SQL参数列表
                XmlNode[] paramNodeList = XmlUtil.getElementNodeList(sqlNodeList[i].getValueStr(), "param");
                if (paramNodeList != null)
                {
                    for (int j = 0; j < paramNodeList.length; j++)
                    {
                        String paramValue = paramNodeList[j].getValueStr();
                        paramList.add(paramValue);
                    }
                }
                // An sql element without params still adds an empty list, keeping list positions
                // aligned with the sql elements.
                sqlList.add(paramList);
            }
        }
        // The DAO is looked up by the key IDAO; a failed result becomes an Exception carrying its
        // error text, so callers get either the row list or an exception.
        IDAO dao = (IDAO)DAOFactory.getInstance().getDao("IDAO");
        DAOResult result = dao.selectByDatabase(databaseName,taskName,sqlList);
        if (result.isSuccess())
            return result.getResultList();
        else
            throw new Exception(result.getError());
    }

    /**
     * JDLS-COMPILER系统工具:解析不包含变量的系统表达式串中的某个系统表达式的值
     * 系统表达式的写法为:{!(('XXX'='AAA')or('XXXX'='BBB'))and(300>5),TRUTH!}
     * TRUTH类型的系统表达式的值为TRUE或FALSE
     */
    public static String parseNoVarExpression(String inputExpression) throws
            Exception {
        int left = inputExpression.indexOf(EXP_START_MARK);
        int right = inputExpression.indexOf(EXP_END_MARK);
        // Positions come from the whole input, using the first {!, !} and comma:
        // "{!170940+0+0,NUMBER!}" splits into 170940+0+0 and type NUMBER, and an expression
        // containing a comma is cut at that comma.
        int div = inputExpression.indexOf(EXP_TYPE_DIV_MARK);
        //(1)取出表达式
        String exp = inputExpression.substring(left + EXP_START_MARK.length(), div).trim();
        //(2)取出表达式类型
        String type = inputExpression.substring(div + EXP_TYPE_DIV_MARK.length(), right).
                      trim();
        //(3)解析表达式
        String result = null;
        ExpressionParser parser = new ExpressionParser();
        result = parser.parse(exp, type);
        return result;
    }

    /**
     * JDLS-COMPILER系统工具:解析不包含变量的系统表达式串中的某个系统表达式的值
     * 系统表达式的写法为:{!(('XXX'='AAA')or('XXXX'='BBB'))and(300>5),TRUTH!}
     * TRUTH类型的系统表达式的值为TRUE或FALSE
     */
    public static String parseNoVarExpression(String inputExpression, double precise) throws
            Exception {
        int left = inputExpression.indexOf(EXP_START_MARK);
        int right = inputExpression.indexOf(EXP_END_MARK);
        int div = inputExpression.indexOf(EXP_TYPE_DIV_MARK);
        //(1)取出表达式
        String exp = inputExpression.substring(left + EXP_START_MARK.length(), div).trim();
        //(2)取出表达式类型
        String type = inputExpression.substring(div + EXP_TYPE_DIV_MARK.length(), right).
                      trim();
        //(3)解析表达式
        String result = null;
        // Identical to the one-argument form except that precise is handed to the ExpressionParser
        // constructor.
        ExpressionParser parser = new ExpressionParser(precise);
        result = parser.parse(exp, type);
        return result;
    }

    /**
     * JDLS-COMPILER系统工具:解析单个系统变量的值
     * 系统变量的写法为:[%String TEXT-VAR::ZXN011%]
     */
    public static Object parseVar(Object context, String varStr) throws
            Exception {
        // A variable without :: is rejected here before getVarType and getVarScript, both of which
        // rely on finding it.
        int typeMarkIndex = varStr.indexOf(VAR_TYPE_MARK);
        if (typeMarkIndex == -1)
            throw new Exception("系统发现非法变元:" + varStr + "," + "拒绝解析!");

        //(1)取出类型
        String type = getVarType(varStr);

        //(2)取出脚本
        String script = getVarScript(varStr);
        if (StringUtil.isNullString(type) || StringUtil.isNullString(script))
            throw new Exception("系统发现非法变元:" + varStr + "," + "拒绝解析!");

        //(3)对不同的类型进行解析
        if (type.equalsIgnoreCase("THIS")) {
            String key = script;
            Object value = ( (HashMap) context).get(key);
            return value;
        }
        //(3.1)从对像池中取出解析器对像
        IObject parser = PoolManager.getPoolManagerInstance().getInstance(type +
                VAR_PARSER_POSTFIX);
        // A missing parser is reported on stdout and yields null instead of an exception.
        if (parser == null) {
            System.out.println("系统在ObjectPool中找不到当前变元[" + varStr + "]的解析器[" + type + VAR_PARSER_POSTFIX +
                               "],拒绝解析!!");
            return null;
        }
        //(3.2)调用解析器进行解析
        Object result = null; //解析结果
        // The pooled object must be an AbstractVarParser, or the cast throws ClassCastException.
        if (isComplex(varStr))
            result = ( (AbstractVarParser) parser).parseComplex(context, script);
        else
            result = ( (AbstractVarParser) parser).parseSingle(context, script);
        return result;
    }

    /**
     * JDLS-COMPILER系统工具:根据上下文将系统输入串转化为最终输出串
     *
     */
    public static String translate(Object context, String inputString) throws Exception {
        String tmpStr = inputString;
        XmlNode[] putList = null;
        //(1.1)去除XML注释
        tmpStr = XmlUtil.deleteXmlComment(tmpStr);
        //(1.2)处理PUT标签
        int put_index = tmpStr.indexOf("</JDLS-PUT>");
        // Each PUT is evaluated and stored in the context before its node text is removed, so
        // later PUTs, CASE conditions, FOR bodies and variables can read it through THIS
        // variables; PUT errors propagate to the caller.
        if (put_index >= 0) {//有JDLS-PUT标签,则应处理
            putList = XmlUtil.getElementNodeList(tmpStr, "JDLS-PUT");
            if (putList != null && putList.length != 0) {
                for (int i = 0; i < putList.length; i++) {
                    String putNode = putList[i].getNodeStr();
                    translatePutSentenceNode( (HashMap) context, putList[i]);
                    tmpStr = StringUtil.replaceStr(tmpStr, putNode, "");
                }
            }
        }
        //(1.3)处理CASE标签
        int case_index = tmpStr.indexOf("</JDLS-CASE>");
        // CASE tags are resolved before FOR loops are expanded; each FOR expansion is sent through
        // translate again, which handles any tags it still holds.
        if (case_index >= 0) {//有JDLS-CASE标签,则应处理
            tmpStr = translateJdlsCaseSentence(
                    context,
                    tmpStr);
        }

        //(1.4)处理FOR标签
        int for_index = tmpStr.indexOf("</JDLS-FOR>");
        // Each loop node is replaced in place by its expanded text.
        if (for_index >= 0) {//有for标签,则应处理
            XmlNode[] forList = null;
            forList = XmlUtil.getElementNodeList(tmpStr, "JDLS-FOR");
            if (forList != null) {
                for (int i = 0; i < forList.length; i++) {
                    String forValueString = translateForSentenceNode(context,forList[i]);
                    tmpStr = StringUtil.replaceStr(tmpStr, forList[i].getNodeStr(),forValueString);
                }
            }
        }
        //(1.5)处理变量与表达式
        String outputString = translateVarAndExpression(context, tmpStr);

        return outputString;
    }
    /**
     * <p>
     * 标准XML格式中的JDLS-FOR标签解析方法
     * 原理为：将JDLS-FOR标签体内的内容按照循环的层次逐项展开、替换然后进行累加。
     * </p>
     * <p>
     * XML标签语法为：
     * 	<JDLS-FOR param="A:0:9:1,B:0:9:1" condition="[!A!]>=[!B!],TRUTH">
     * 	    ......
     * 	</JDLS-FOR>
     * </p>
     * <p>
     * 其中param参数为循环参数(变量名:起始值:结束值:步长)，多参数使用","分割，condition为限制条件参数
     *
     * 补充：condition参数支持表达式
     * </p>
     */
    public static String translateForSentenceNode(Object context,XmlNode xmlNode) {
    	String forValueString = ""; //定义字符串累加器
    	String tmpStr = xmlNode.getValueStr(); //取到JDLS-FOR标签体内的累加表达式模板
    	//(1)获得标签参数
    	String paramString = xmlNode.getAttribute("param"); // 获取param参数
    	//(1.1)如果没有param参数，则直接转化标签体
    	if (StringUtil.isNullString(paramString)) {
    		// Without param, the body is translated once and no recursive translate is made.
    		forValueString = translateVarAndExpression(context, tmpStr);
    		return forValueString;
    	}
    	//(1.2)解析参数
    	paramString = translateVarAndExpression(context, paramString);
    	ArrayList forValueList = SysUtil.translateStringToArrayList(paramString, ","); //存放多参数的ArrayList
    	//(1.2.1)初始化变量列表和累加变量数组
    	ArrayList paramVars = (ArrayList) forValueList.clone(); //存放参数变量名
    	ExpressionParser expParser = new ExpressionParser();
    	for(int i = 0; i < forValueList.size(); i++)
    	{
    		String temp = (String)forValueList.get(i);
    		ArrayList temps = SysUtil.translateStringToArrayList(temp,":");
    		// Start, end and step may be NUMBER expressions; each is evaluated and truncated to an
    		// int, so a value of 2.7 becomes 2.
    		for (int j=1; j<temps.size(); j++)
    		{
    			String tempValue = null;
				try
				{
					// A SyntaxException turns that field into 0.
					tempValue = (String)expParser.parse((String)temps.get(j),"NUMBER");
				} catch (SyntaxException e)
				{
					e.printStackTrace();
					tempValue = "0";
				}
    			temps.set(j,String.valueOf((new Double(tempValue)).intValue()));
    		}
    		// Each entry becomes [name, start, end, step] as strings, e.g. A:0:9:1 gives [A, 0, 9,
    		// 1].
    		forValueList.set(i,temps);
    		paramVars.set(i,temps.get(0));
    	}

    	//(1.3)解析条件表达式
    	String cond = xmlNode.getAttribute("condition");
    	String cond1="";
    	String cond2="";
    	// The condition is translated once, before the loop, and split at its first comma into
    	// expression and type, so it must contain a comma.
    	if(!(StringUtil.isNullString(cond)))
    	{
    		cond = translateVarAndExpression(context, cond);
    		int commaIndex = cond.indexOf(",");
    		cond1 = cond.substring(0,commaIndex).trim();
    		cond2 = cond.substring(commaIndex+1,cond.length()).trim();
    	}

    	//(2)进行循环处理----------------------------------------------------
    	StringBuffer tmpStrBuf = new StringBuffer("");//临时字符串缓存器
    	// conditionMap lives across iterations, so aliases collected earlier stay visible to later
    	// conditions unless overwritten.
    	HashMap conditionMap = new HashMap();//条件变量缓存器
    	//(2.1)初始化循环变量缓存器
    	ArrayList paramValues = new ArrayList();
    	// Every counter starts at its start value.
    	for (int i=0; i<paramVars.size(); i++)
    	{
    		paramValues.add(((ArrayList)forValueList.get(i)).get(1));
    	}
    	// k never changes, so the loop ends only when the first, outermost parameter passes its
    	// end, which relies on that parameter's step being positive. Inner parameters are not
    	// checked before use, so each outer value emits at least one pass with the inner counters
    	// at their start.
    	int k = 0;
    	while (true)
    	{
    		//直接判断
    		if (!(isNotLessThan((String)((ArrayList)forValueList.get(k)).get(2),(String)paramValues.get(k)))) break;
    		String tempOutputString = tmpStr; //定义临时输出字符串
    		//(2.2)处理当前循环变量
    		for (int i=0; i<paramVars.size(); i++)
    		{
    			// Loop variables are written as [!name!] in the body and replaced by their current
    			// values.
    			tempOutputString = StringUtil.replaceStr(tempOutputString,"[!"+(String)paramVars.get(i)+"!]",(String)paramValues.get(i));
    		}

    		//(2.3)遍历当前层面
    		ArrayList varList = getVarList(tempOutputString);
    		for (int i = 0; i < varList.size(); i++) {
    			String var = (String) varList.get(i); //取出一个变量
    			String varName = var;
    			String tec_paraName = getVarIdentifier(var); //取出变量名
    			String terminalValue = "";//定义终端节点值
    			try {
    				// A parse error, or a result that is not a String, leaves the variable empty.
    				terminalValue = (String) parseVar(context, var); //取单变量的值
    			} catch (Exception e) {
    				System.out.println("变元:"+ var +",解析出错!" + e.getMessage());
    				terminalValue = "";
    			}

    			//(2.3.4)将所需内容放入缓存器
    			conditionMap.put(tec_paraName,terminalValue);
    			//替换没有别名的变量--------------------------------
    			tempOutputString = translateVar(tempOutputString,varName,terminalValue);
    			//替换别名----------------------------------
    			for (int j = i + 1; j < varList.size(); j++) {
    				String nextVar = (String) varList.get(j);
    				nextVar = StringUtil.replaceStr(nextVar, tec_paraName, terminalValue);
    				varList.set(j, nextVar);
    			}
    		}// for
    		//根据条件判断决定是否输出----------------------------------------
    		boolean isODLS = true;
    		// Each conditionMap key is replaced by its value in the condition expression, which is
    		// then evaluated with the type taken after the comma.
    		if (!(StringUtil.isNullString(cond1)))
    		{
    			String condStr = cond1;
		    	for (Iterator iter = conditionMap.keySet().iterator(); iter.hasNext();)
		    	{
		    		String resultKey = (String)iter.next();
		    		String resultValue = (String)conditionMap.get(resultKey);
		    		condStr = StringUtil.replaceStr(condStr,resultKey,resultValue);
		    	}
	    		try
	    		{
	    			// Any exception, or a result other than true, drops this iteration's output.
	    			isODLS = "true".equalsIgnoreCase((new ExpressionParser()).parse(condStr,cond2));
	    		}
	    		catch (Exception e)
	    		{
	    			e.printStackTrace();
	    			isODLS = false;
	    		}
    		}
    		if (isODLS)
    		{
    			tmpStrBuf.append(tempOutputString); //如果满足条件则输出
    		}

    		//(2.4)调整循环变量缓存器的值
    		int maxCir = paramValues.size()-1;
    		paramValues.set(maxCir,String.valueOf(
    				Integer.parseInt((String)paramValues.get(maxCir))+
    				Integer.parseInt((String)((ArrayList)forValueList.get(maxCir)).get(3))
    		));
    		//(2.5)判断是否进位
			boolean isCarry = (maxCir > 0 && ((new Double((String)paramValues.get(maxCir))).intValue()) > ((new Double((String)((ArrayList)forValueList.get(maxCir)).get(2))).intValue()))?true:false;
			while(isCarry)
			{
				paramValues.set(maxCir,(String)((ArrayList)forValueList.get(maxCir)).get(1));
				paramValues.set(maxCir-1,String.valueOf(
						Integer.parseInt((String)paramValues.get(maxCir-1))+
						Integer.parseInt((String)((ArrayList)forValueList.get(maxCir-1)).get(3))
				));
				maxCir--;
				isCarry = (maxCir > 0 && ((new Double((String)paramValues.get(maxCir))).intValue()) > ((new Double((String)((ArrayList)forValueList.get(maxCir)).get(2))).intValue()))?true:false;//进位

			}
    	}// while

		// 为了支持套嵌，在此处必须递归调用
		try {
			// The accumulated expansion is passed through translate so nested FOR, CASE and PUT
			// tags in it are expanded; if that fails, the error is logged and the expansion is
			// returned untranslated.
			return translate(context, tmpStrBuf.toString());
		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
			return tmpStrBuf.toString();
		}
    }

    /**
     * JDLS-COMPILER系统工具:解析入参串中所有包含JDLS-CASE标签的语句
     *
     */
    public static String translateJdlsCaseSentence(Object context, String inputString) {
        String tmpStr = inputString;
        XmlNode[] caseList = null;
        //(1.root)判断入参是否结束
        int case_index = inputString.indexOf("</JDLS-CASE>");
        if (case_index < 0) //无标签或无内容已到底,则直接返回
            return tmpStr;
        else //有标签,则进行处理
            caseList = XmlUtil.getElementNodeList(tmpStr, "JDLS-CASE");
        //(2)解析CASE标签
        if (caseList != null) {
            for (int i = 0; i < caseList.length; i++) {
                //(2.1)解析CODITION参数的值
            	String conditionString = caseList[i].getAttribute("condition");
                String cond1 = "";
                String cond2 = "";
                // A CASE without a condition is always kept.
                boolean isOCCUR = true;
                if (!StringUtil.isNullString(conditionString)) {
                    conditionString = translateVarAndExpression(context,
                            conditionString);
                    // The condition is split at its last comma, so the expression part may itself
                    // contain commas; e.g. "300>5,TRUTH" evaluates 300>5 as TRUTH.
                    int commaIndex = conditionString.lastIndexOf(",");
                    cond1 = conditionString.substring(0, commaIndex).trim();
                    cond2 = conditionString.substring(commaIndex + 1, conditionString.length()).trim();
                    try {
                        isOCCUR = "true".equalsIgnoreCase((new ExpressionParser()).parse(cond1, cond2));
                    } catch (SyntaxException e) {
                        // A syntax error counts as false, so the block is removed.
                        log.error(e);
                        e.printStackTrace();
                        isOCCUR = false;
                    }
                }
                //(2.2)判断是否清除该标签
                if (isOCCUR) {
                    // A true condition unwraps the block, keeping its body in place; otherwise the
                    // whole node is deleted.
                    tmpStr = StringUtil.replaceStr(tmpStr, caseList[i].getNodeStr(), caseList[i].getValueStr());
                } else {
                    tmpStr = StringUtil.replaceStr(tmpStr, caseList[i].getNodeStr(), "");
                }
            }
            //递归调用本身
            case_index = tmpStr.indexOf("</JDLS-CASE>");
            if (case_index >= 0) //有标签,则进行处理
                return translateJdlsCaseSentence(context, tmpStr);
            else
                return tmpStr; //到底了
        } else
            return tmpStr;
    }

    /**
     * JDLS-COMPILER系统工具:解析一个标准XML格式<JDLS-PUT>标签
     *
     */
    public static void translatePutSentenceNode(HashMap context, XmlNode elePut)
            throws Exception {
        //(1)单独处理每一个结点
        String name = elePut.getAttribute("name");
        // Both types translate the content first, so it may use variables, expressions and values
        // from earlier PUTs.
        String type = elePut.getAttribute("type");
        String content = elePut.getValueStr();
        // The result is stored in the context under the name attribute, replacing any earlier
        // value with that name.
        Object result = null;
        //(2.1)处理TEXT类型的字段
        if (type.equalsIgnoreCase("text")) {
            result = ParserUtil.translate(context, content);
        }
        //(2.2)处理DAO类型的字段
        else if (type.equalsIgnoreCase("dao")) {
            // For dao, the translated content must be XML containing a dao element, and the stored
            // value is the query's row list.
            String daoString = ParserUtil.translate(context, content);
            result = ParserUtil.parseJdlsPutSentence_dao(daoString);
        }
        //(2.3)拒绝解析其它类型
        else {
            // Any type other than text or dao, compared case-insensitively, is rejected.
            throw new Exception("未定义的类型<JDLS-PUT>语句类型[" + type + "]!系统拒绝解析!");
        }
        //(3)将结果加上它的标签名放入Map
        context.put(name, result);
    }

	/**
	 * JDLS-COMPILER系统工具:将一个串中的某特定系统变量按设定值转化
	 *
	 */
	public static String translateVar(String inputString, String var_paraName, String var_paraValue) {
		// Example: with "[%x2=TEXT-VAR::K%] is x2" and value 7, the variable is replaced first and
		// then the alias, giving "7 is 7". Without an alias, the identifier is the whole variable
		// text, already replaced.
		String outputString = inputString;
		String tempString = null;
		//(1)取得别名
		String tec_paraName = ParserUtil.getVarIdentifier(var_paraName);
		//(2)替换没有别名的变量
		outputString = StringUtil.replaceStr(outputString, var_paraName,
				var_paraValue);
		//(3)替换别名
		tempString = StringUtil.replaceStr(outputString, tec_paraName,
				var_paraValue);
		return tempString;
	}

    /**
     * JDLS-COMPILER系统工具:将一个串中的系统变量与系统表达式按照上下文环境转化
     *
     */
    public static String translateVarAndExpression(Object context, String inputString) {
        // Null or blank input gives an empty string.
        if (StringUtil.isNullString(inputString)) {
            return "";
        }
        String outputString = "";
        //(1)逐个变量转化
        ArrayList varList = getVarList(inputString);
        outputString = inputString;
        // Variables are handled in order of first appearance.
        if (varList != null && varList.size() != 0) {
            String var = null;
            String terminalValue = null;
            for (int i = 0; i < varList.size(); i++) {
                var = (String) varList.get(i); //取出一个变量
                try {
                    // A failing parse is logged and printed, and an empty string is substituted.
                    terminalValue = (String) parseVar(context, var); //取单变量的值
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("变元:" + var + ",解析出错!" + e.getMessage(),e);
                    System.out.println("变元:" + var + ",解析出错!" + e.getMessage());
                    terminalValue = "";
                }
                //(2)将一个变量转化串中的变量、别名和关键字
                outputString = translateVar(outputString,var,terminalValue);
                //替换后续变量中的别名
                String tec_paraName = getVarIdentifier(var);
                // Later variables get this alias replaced so their scripts can refer to earlier
                // aliases; e.g. [%a=TEXT-VAR::K%][%TEXT-VAR::a1%] with a resolved to 5 turns the
                // second into [%TEXT-VAR::51%], which matches outputString because translateVar
                // made the same replacement.
                for (int j = i + 1; j < varList.size(); j++) {
                    String nextVar = (String) varList.get(j);
                    nextVar = StringUtil.replaceStr(nextVar, tec_paraName, terminalValue);
                    varList.set(j, nextVar);
                }
            }
        }
        //2.计算表达式
        ArrayList expList = getExpressionList(outputString);
        // Expressions are evaluated only after all variables are substituted, because
        // parseNoVarExpression takes no variables; a failing expression is replaced with an empty
        // string.
        for (int i = 0; i < expList.size(); i++) {
            String expStr = (String) expList.get(i);
            String expValue = "";
            try {
                expValue = parseNoVarExpression(expStr);
            } catch (Exception e1) {
                System.out.println("表达式:" + expStr + ",解析出错!" + e1.getMessage());
                expValue = "";
            }
            outputString = StringUtil.replaceStr(outputString, expStr, expValue);
        }

        return outputString;
    }
}
