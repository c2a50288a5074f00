/*
 * Holds one JDLS-XMLT-FOR node as built by XmlTranslator.buildForElement and read by
 * expandForElement on each translation. The instance is stored with its template and reused, so
 * expandForElement clones paramList before editing it.
 */
package cn.com.lanbemex.foundation.xml;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * JDLS-XMLT-FOR 节点的解析结果
 * 
 *  
 */
public class XmlTranslatorForElement implements Serializable {

	/**
	 * Variables found in the loop body; they are resolved again on each iteration.
	 */
	private ArrayList varList;

	/**
	 * One list per loop index, holding name, start, end and step strings; start, end and step may
	 * contain MAX.
	 */
	private ArrayList paramList;

	/**
	 * Index names only, in the same order as paramList.
	 */
	private ArrayList indexStrList;

	/**
	 * Full node text, which translate finds in the template and replaces.
	 */
	private String nodeStr;

	/**
	 * Index passed to getMax; null when no body variable mentions every index.
	 */
	private String tempIndex;

	/**
	 * Key into the translate map for the parsed result that bounds the loop.
	 */
	private String tempRule;

	private String valueStr;
	
	/**
	 * Evaluated after variable values are substituted; an empty value means no iteration is
	 * filtered out.
	 */
	private String conditionExpression;
	
	private String conditionExpressionType;

	/**
	 * @return Returns the conditionExpression.
	 */
	public String getConditionExpression() {
		return conditionExpression;
	}

	/**
	 * @return Returns the conditionExpressionType.
	 */
	public String getConditionExpressionType() {
		return conditionExpressionType;
	}

	public ArrayList getIndexStrList() {
		return indexStrList;
	}

	public String getNodeStr() {
		return nodeStr;
	}

	public ArrayList getParamList() {
		return paramList;
	}

	public String getTempIndex() {
		return tempIndex;
	}

	public String getTempRule() {
		return tempRule;
	}

	public String getValueStr() {
		return valueStr;
	}

	public ArrayList getVarList() {
		return varList;
	}

	public void setConditionExpression(String conditionExpression) {
		this.conditionExpression = conditionExpression;
	}

	public void setConditionExpressionType(String conditionExpressionType) {
		this.conditionExpressionType = conditionExpressionType;
	}

	public void setIndexStrList(ArrayList indexStrList) {
		this.indexStrList = indexStrList;
	}

	public void setNodeStr(String nodeStr) {
		this.nodeStr = nodeStr;
	}

	public void setParamList(ArrayList paramList) {
		this.paramList = paramList;
	}

	public void setTempIndex(String tempIndex) {
		this.tempIndex = tempIndex;
	}

	public void setTempRule(String tempRule) {
		this.tempRule = tempRule;
	}

	public void setValueStr(String valueStr) {
		this.valueStr = valueStr;
	}

	public void setVarList(ArrayList varList) {
		this.varList = varList;
	}

}
