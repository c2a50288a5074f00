/*
 * One parsed XML node: its source text, its inner value text, its attributes, a sequence number
 * and an attached object.
 */
package cn.com.lanbemex.foundation.xml;

import java.io.Serializable;
import java.util.HashMap;

public class XmlNode implements Serializable {

	private Object valueObject; 
	
	/**
	 * The node's text as found in the source; XmlFileRuleGenerator deletes it from its remaining
	 * input to consume that node.
	 */
	private String nodeStr; 
	
	private String valueStr;

	private HashMap attributeMap;
	
	private int sequence; 

	public XmlNode() {

	}

	/**
	 * The attribute map is copied one level deep by HashMap.clone, and valueObject is shared; a
	 * null attributeMap throws NullPointerException.
	 */
	public Object clone() {
		XmlNode xmlNode = new XmlNode();
		xmlNode.setNodeStr(getNodeStr());
		xmlNode.setAttributeMap((HashMap) getAttributeMap().clone());
		xmlNode.setValueStr(getValueStr());
		xmlNode.setSequence(getSequence());
		xmlNode.setValueObject(getValueObject());
		return xmlNode;
	}

	/**
	 * Null when the attribute is absent; throws NullPointerException when no map is set.
	 */
	public String getAttribute(String attName) {
		String result = null;
		if (attributeMap.get(attName) != null) {
			result = (String) attributeMap.get(attName);
		}
		return result;
	}
	
	public HashMap getAttributeMap() {
		return attributeMap;
	}

	public String getNodeStr() {
		return nodeStr;
	}

	public int getSequence() {
		return sequence;
	}

	public Object getValueObject() {
		return valueObject;
	}

	public String getValueStr() {
		return valueStr;
	}

	public void setAttributeMap(HashMap attributeMap) {
		this.attributeMap = attributeMap;
	}

	public void setNodeStr(String nodeStr) {
		this.nodeStr = nodeStr;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setValueObject(Object valueObject) {
		this.valueObject = valueObject;
	}

	public void setValueStr(String valueStr) {
		this.valueStr = valueStr;
	}

	public String toString() {
		StringBuffer xmlNode = new StringBuffer();
		xmlNode.append("XmlNode[sequence:").append(sequence).append(",nodeStr:").append(nodeStr).append(",valueStr:").append(valueStr).append(",valueObject:").append(valueObject).append(",attributeMap:").append(attributeMap).append("]\r\n");
		return xmlNode.toString();
	}

}
