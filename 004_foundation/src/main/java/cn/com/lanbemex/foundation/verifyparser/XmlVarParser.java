/*
 * Resolves verify-rule variables written as "ruleName.method(params)" against a HashMap that maps
 * rule names to XmlParseResult objects. parseSingle splits the expression at the first dot and
 * first parenthesis, then dispatches on the method name, ignoring case, to the matching
 * XmlParseResult query and returns its text. parseComplex expands a repeated form such as
 * "R.getValue(A/#)[0,MAX]" into one parseSingle call per index, replacing # with "{i}", and
 * collects the results in order. Both methods expect the data argument to be that HashMap.
 */
package cn.com.lanbemex.foundation.verifyparser;

import cn.com.lanbemex.foundation.compiler.AbstractVarParser;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.xml.XmlParseResult;

import java.util.ArrayList;
import java.util.HashMap;

public class XmlVarParser extends AbstractVarParser {

	/**
	 * A dot and an opening parenthesis are required; the comma is searched for only from the '['
	 * onward, so when a range is present, commas inside the parentheses are not taken as the range
	 * separator.
	 */
	public ArrayList parseComplex(Object data, String expression)
			throws Exception {
		HashMap xmlMap = (HashMap) data;
		int spotIndex = expression.indexOf(".");
		int leftParIndex = expression.indexOf("(");
		int leftBracketIndex = expression.indexOf("[");
		int commaIndex = expression.indexOf(",", leftBracketIndex);
		int rightBracketIndex = expression.indexOf("]");
		if (spotIndex == -1 || leftParIndex == -1) {
			throw new Exception(new StringBuffer("系统发现非法变元:")
					.append(expression).append(",拒绝解析!").toString());
		}
		// Without a range, the cut point becomes the end of the expression and the index range
		// falls back to 0 through the maximum index.
		if (leftBracketIndex == -1) {
			leftBracketIndex = expression.length();
		}
		String xmlRuleName = expression.substring(0, spotIndex).trim();
		String pLength = expression.substring(spotIndex + 1, leftParIndex)
				.trim();
		// The character just before '[' (or before the end) is assumed to be the closing
		// parenthesis and is dropped; for "R.getValue(A/#)[0,MAX]" the rule name is "R" and
		// tagName is "A/#", which is then used to ask the XmlParseResult for its highest index.
		String tagName = expression.substring(leftParIndex + 1,
				leftBracketIndex - 1).trim();

		XmlParseResult xmlResult = (XmlParseResult) xmlMap.get(xmlRuleName);
		int itemIndexBegin = 0;
		// The rule name has to be present in the map; its result object supplies the maximum index
		// that MAX and the default range refer to.
		int itemIndexEnd = xmlResult.getComplexVarMaxIndex(tagName);
		// Both bounds may be expressions: MAX is replaced by the maximum index as text before
		// evaluation, so with a maximum of 4 the range "[1,MAX-1]" is evaluated from "1" and "4-1"
		// as NUMBER expressions, and doubleToInt turns the results into ints.
		if (commaIndex != -1 && rightBracketIndex != -1) {
			String beginExpression = expression.substring(
					leftBracketIndex + 1, commaIndex).trim();
			String endExpression = expression.substring(commaIndex + 1,
					rightBracketIndex).trim();
			//替换MAX为最大下标
            beginExpression=StringUtil.replaceStr(beginExpression, "MAX",itemIndexEnd+"");
            endExpression=StringUtil.replaceStr(endExpression, "MAX",itemIndexEnd+"");

			itemIndexBegin = doubleToInt(getExpressionValue(
					beginExpression, "NUMBER"));
			itemIndexEnd = doubleToInt(getExpressionValue(
					endExpression, "NUMBER"));
		}
		ArrayList resultList = new ArrayList();
		// Both bounds are inclusive, so "[0,MAX]" with maximum 4 makes five calls, and a begin
		// above the end yields an empty list.
		for (int i = itemIndexBegin; i <= itemIndexEnd; i++) {
			//将#替换为{下标}
			String tagNameReplaced = StringUtil.replaceStr(expression
					.substring(0, leftBracketIndex).trim(), "#",
					new StringBuffer("{").append(i).append("}").toString());
			// Only the part before '[' is passed on, with # turned into a braced index, so index 2
			// turns "R.getValue(A/#)" into "R.getValue(A/{2})".
			String result=parseSingle(data, tagNameReplaced);
			resultList.add(result);
		}
		return resultList;
	}

	public String parseSingle(Object data, String expression) throws Exception {
		HashMap xmlMap = (HashMap) data;
		int spotIndex = expression.indexOf(".");
		int leftParIndex = expression.indexOf("(");
		// Everything between the first '(' and the last character is taken as the parameters, so
		// the expression must end with ')'; "R.getSum(amt, Item, #)" gives rule "R", method
		// "getSum" and parameters "amt, Item, #", and the rule and method names are not trimmed.
		int rightParIndex = expression.length() - 1;
		if (spotIndex == -1 || leftParIndex == -1 || rightParIndex == -1) {
			throw new Exception(new StringBuffer("系统发现非法变元:")
					.append(expression).append(",拒绝解析!").toString());
		}
		String xmlRuleName = expression.substring(0, spotIndex);
		String methodName = expression.substring(spotIndex + 1, leftParIndex);
		String methodParams = expression.substring(leftParIndex + 1,
				rightParIndex);
		// A missing rule name is only logged here; the branches below turn it into "false" for
		// existNode and "" for every other method.
		XmlParseResult result = (XmlParseResult) xmlMap.get(xmlRuleName);

		if (result == null) {
			LogMgr.getLog(getClass()).debug("errorbegin.....");
			LogMgr.getLog(getClass()).debug(
					"111111111111##########################################");
			LogMgr.getLog(getClass()).debug("\r\nXmlParseResult::is null!");
			LogMgr.getLog(getClass()).debug(
					"xmlRuleName::" + xmlRuleName);
			LogMgr.getLog(getClass()).debug("data::" + xmlMap);
			LogMgr.getLog(getClass()).debug(
					"111111111111##############################");
			result = (XmlParseResult) xmlMap.get(xmlRuleName);
			if (result == null) {
				LogMgr.getLog(getClass()).debug(
						"22222222222##########################################");
				LogMgr.getLog(getClass()).debug("\r\nXmlParseResult::is null!");
				LogMgr.getLog(getClass()).debug(
						"xmlRuleName::" + xmlRuleName);
				LogMgr.getLog(getClass()).debug("data::" + xmlMap);
				LogMgr.getLog(getClass()).debug(
						"22222222222###############################&&&&&end");
			}
			if (result == null) { // 补判断
				LogMgr.getLog(getClass()).debug(
						"22222222222##########################################");
				LogMgr.getLog(getClass()).debug("\r\nXmlParseResult::is null!");
				LogMgr.getLog(getClass()).debug(
						"xmlRuleName::" + xmlRuleName);
				LogMgr.getLog(getClass()).debug("data::" + xmlMap);
				LogMgr.getLog(getClass()).debug(
						"22222222222###############################&&&&&end");
			}

			LogMgr.getLog(getClass()).debug("errorend.....");
		}

		// existNode is tested before the null check so that a missing rule reads as "false" rather
		// than as an empty string.
		if (methodName.equalsIgnoreCase("existNode")) {
			if (result == null) {
				return "false";
			} else {
				if (result.existNode(methodParams))
					return "true";
				else
					return "false";
			}

		} else if (result == null) {
			System.out.println(new StringBuffer("xmlRuleName[")
					.append(xmlRuleName).append("]对应的XmlParseResult为空!")
					.toString());
			return "";
		}
		if (methodName.equalsIgnoreCase("getValue")) {
			return result.getValue(methodParams);
		}
		if (methodName.equalsIgnoreCase("getValue_attribute")) {
			return result.getValue_attribute(methodParams);
		}
		// Three-parameter methods split on the first two commas and trim each part; the last part
		// keeps any further commas, so "amt, Item, a,b" gives indexName "a,b". Fewer than two
		// commas make substring throw StringIndexOutOfBoundsException.
		if (methodName.equalsIgnoreCase("getSum")) {
			String str = methodParams;
			int firstCommaIndex = methodParams.indexOf(",");
			String attributeName = str.substring(0, firstCommaIndex).trim();

			str = str.substring(firstCommaIndex + 1, str.length());
			int secondCommaIndex = str.indexOf(",");
			String tagName = str.substring(0, secondCommaIndex).trim();

			String indexName = str.substring(secondCommaIndex + 1, str.length())
					.trim();
			return result.getSum(attributeName, tagName, indexName);
		} else if (methodName.equalsIgnoreCase("getSum_attribute")) {
			String str = methodParams;
			int firstCommaIndex = methodParams.indexOf(",");
			String valueNodeName = str.substring(0, firstCommaIndex).trim();

			str = str.substring(firstCommaIndex + 1, str.length());
			int secondCommaIndex = str.indexOf(",");
			String attributeName = str.substring(0, secondCommaIndex).trim();

			String tagName = str.substring(secondCommaIndex + 1, str.length())
					.trim();
			return result.getSum_attribute(valueNodeName, attributeName,
					tagName);
		} else if (methodName.equalsIgnoreCase("getSpecialValue")) {
			String str = methodParams;
			int firstCommaIndex = methodParams.indexOf(",");
			String attributeName = str.substring(0, firstCommaIndex).trim();

			str = str.substring(firstCommaIndex + 1, str.length());
			int secondCommaIndex = str.indexOf(",");
			String attributeValue = str.substring(0, secondCommaIndex).trim();

			String tagName = str.substring(secondCommaIndex + 1, str.length())
					.trim();
			return result.getSpecialValue(attributeName, attributeValue,
					tagName);
		} else if (methodName.equalsIgnoreCase("getSpecialValue_attribute")) {
			String str = methodParams;
			int firstCommaIndex = methodParams.indexOf(",");
			String attributeName = str.substring(0, firstCommaIndex).trim();

			str = str.substring(firstCommaIndex + 1, str.length());
			int secondCommaIndex = str.indexOf(",");
			String attributeValue = str.substring(0, secondCommaIndex).trim();

			String valueAttributeName = str
					.substring(secondCommaIndex + 1, str.length()).trim();
			return result.getSpecialValue_attribute(attributeName,
					attributeValue, valueAttributeName);
		} else if (methodName.equalsIgnoreCase("getSpecialSum")) {
			String str = methodParams;
			int firstCommaIndex = methodParams.indexOf(",");
			String controlAttributeName = str.substring(0, firstCommaIndex)
					.trim();

			str = str.substring(firstCommaIndex + 1, str.length());
			int secondCommaIndex = str.indexOf(",");
			String controlAttributeValue = str.substring(0, secondCommaIndex)
					.trim();

			str = str.substring(secondCommaIndex + 1, str.length());
			int thirdCommaIndex = str.indexOf(",");
			String attributeName = str.substring(0, thirdCommaIndex).trim();

			str = str.substring(thirdCommaIndex + 1, str.length());
			int fourthCommaIndex = str.indexOf(",");
			String startIndex = str.substring(0, fourthCommaIndex).trim();

			str = str.substring(fourthCommaIndex + 1, str.length());
			// 剩余部分若还有逗号,取其后的内容
			int endIndexBegin = str.indexOf(",") + 1;
			String endIndex = str.substring(endIndexBegin, str.length())
					.trim();
			return result.getSpecialSum(controlAttributeName,
					controlAttributeValue, attributeName, startIndex, endIndex);
		} else if (methodName.equalsIgnoreCase("getSpecialSum_attribute")) {
			String str = methodParams;
			int firstCommaIndex = methodParams.indexOf(",");
			String controlAttributeName = str.substring(0, firstCommaIndex)
					.trim();

			str = str.substring(firstCommaIndex + 1, str.length());
			int secondCommaIndex = str.indexOf(",");
			String controlAttributeValue = str.substring(0, secondCommaIndex)
					.trim();

			str = str.substring(secondCommaIndex + 1, str.length());
			int thirdCommaIndex = str.indexOf(",");
			String attributeName = str.substring(0, thirdCommaIndex).trim();

			str = str.substring(thirdCommaIndex + 1, str.length());
			int fourthCommaIndex = str.indexOf(",");
			String startIndex = str.substring(0, fourthCommaIndex).trim();

			str = str.substring(fourthCommaIndex + 1, str.length());
			// 剩余部分若还有逗号,取其后的内容
			int endIndexBegin = str.indexOf(",") + 1;
			String endIndex = str.substring(endIndexBegin, str.length())
					.trim();
			return result.getSpecialSum_attribute(controlAttributeName,
					controlAttributeValue, attributeName, startIndex, endIndex);
		} else if (methodName.equalsIgnoreCase("getMaxIndex")) {
			// The raw parameter text is passed on untrimmed.
			return result.getMaxIndex(methodParams);
		} else if (methodName.equalsIgnoreCase("getSpecialCount")) {
			String str = methodParams;
			int firstCommaIndex = methodParams.indexOf(",");
			String controlAttributeName = str.substring(0, firstCommaIndex)
					.trim();

			str = str.substring(firstCommaIndex + 1, str.length());
			int secondCommaIndex = str.indexOf(",");
			String controlAttributeValue = str.substring(0, secondCommaIndex)
					.trim();

			String attributeName = str
					.substring(secondCommaIndex + 1, str.length()).trim();
			return result.getSpecialCount(controlAttributeName,
					controlAttributeValue, attributeName);
		} else if (methodName.equalsIgnoreCase("getSpecialCount_attribute")) {
			String str = methodParams;
			int firstCommaIndex = methodParams.indexOf(",");
			String controlAttributeName = str.substring(0, firstCommaIndex)
					.trim();

			str = str.substring(firstCommaIndex + 1, str.length());
			int secondCommaIndex = str.indexOf(",");
			String controlAttributeValue = str.substring(0, secondCommaIndex)
					.trim();

			String attributeName = str
					.substring(secondCommaIndex + 1, str.length()).trim();
			return result.getSpecialCount_attribute(controlAttributeName,
					controlAttributeValue, attributeName);
		} else if (methodName.equalsIgnoreCase("getValueSubString")) {
			// 补充自定义方法getValueSubString
			String str = methodParams;
			int firstCommaIndex = methodParams.indexOf(",");
			String tagName = str.substring(0, firstCommaIndex).trim();

			str = str.substring(firstCommaIndex + 1, str.length());
			int secondCommaIndex = str.indexOf(",");
			String startIndexStr = str.substring(0, secondCommaIndex).trim();

			String endIndexStr = str.substring(secondCommaIndex + 1,
					str.length()).trim();

			String tagValue = result.getValue(tagName);

			// Bounds are parsed as doubles and truncated, so "2.0" gives 2; a start past the last
			// character returns "" (for an empty value, any non-negative start does), and an end
			// beyond the length is clamped, so value "ABCDE" with bounds 1 and 10 gives "BCDE". A
			// negative start or an end below the start still makes substring throw.
			int startIndex = new Double(startIndexStr).intValue();
			int endIndex = new Double(endIndexStr).intValue();
			int len = tagValue.length();

			if (startIndex > len - 1) {
				return "";
			} else {
				if (endIndex > len) {
					endIndex = len;
				}
			}

			tagValue = tagValue.substring(startIndex, endIndex);

			return tagValue;
		} else if (methodName.equalsIgnoreCase("getValueSubString_attribute")) {
			// 补充自定义方法getValueSubString_attribute
			String str = methodParams;
			int firstCommaIndex = methodParams.indexOf(",");
			String tagName = str.substring(0, firstCommaIndex).trim();

			str = str.substring(firstCommaIndex + 1, str.length());
			int secondCommaIndex = str.indexOf(",");
			String startIndexStr = str.substring(0, secondCommaIndex).trim();

			String endIndexStr = str.substring(secondCommaIndex + 1,
					str.length()).trim();

			// Same bounds handling as getValueSubString, applied to the value returned by
			// getValue_attribute.
			String tagValue = result.getValue_attribute(tagName);

			int startIndex = new Double(startIndexStr).intValue();
			int endIndex = new Double(endIndexStr).intValue();
			int len = tagValue.length();

			if (startIndex > len - 1) {
				return "";
			} else {
				if (endIndex > len) {
					endIndex = len;
				}
			}

			tagValue = tagValue.substring(startIndex, endIndex);

			return tagValue;
		} else {
			// An unrecognised method name is logged at debug level and returns null, unlike the
			// empty string returned when the rule itself is missing.
			LogMgr.debug(this.getClass(), new StringBuffer("未定义的方法[")
					.append(methodName).append("]!").toString());
			return null;
		}
	}

	/**
	 * This class declares no fields of its own, so there is nothing here to clear.
	 */
	public void reset() {
	}
}
