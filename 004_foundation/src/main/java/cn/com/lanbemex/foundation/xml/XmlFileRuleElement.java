/*
 * Holds one rule element's settings and answers questions about its declared type string. The type
 * text decides branch or leaf, which primitive or wrapper name it matches and whether it counts as
 * native. Each type check throws NullPointerException while type is null. setAttributeMap also
 * creates an optional node filter from the "filter" attribute.
 */
package cn.com.lanbemex.foundation.xml;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;

public class XmlFileRuleElement implements Serializable {

	private String name;
	
	private String description;
	
	/**
	 * Position in the rule tree: the root is "0", each further character is one level deeper, and
	 * dropping the last character gives the parent index.
	 */
	private String treeIndex;
	
	/**
	 * Type name such as "String", "ArrayList", "int" or "Double"; only "ArrayList" makes a branch.
	 */
	private String type;

	private String defaultValue;

	private boolean required;

	private int maxLength;

	private String decimalPattern;

	private String datePattern;

	private String typeErrorMsg;

	private String requiredErrorMsg;

	private String maxLengthErrorMsg;
	
	private String function;
	
	private HashMap attributeMap = null;

	/**
	 * Set by setAttributeMap; stays null when no filter class is named or creating it fails.
	 */
	private IXmlNodeFilter xmlNodeFilter;

	/**
	 * Null when no attribute map is set or the name is absent.
	 */
	public String getAttribute(String attributeName) {
		if (attributeMap != null) {
			return (String) attributeMap.get(attributeName);
		} else {
			return null;
		}
	}

	public HashMap getAttributeMap() {
		return attributeMap;
	}

	public String getDatePattern() {
		return datePattern;
	}

	public String getDecimalPattern() {
		return decimalPattern;
	}

	public String getDefault_value() {
		return defaultValue;
	}

	public String getDescription() {
		return description;
	}
	
	public String getFunction() {		
		return function;
	}

	public int getMax_Length() {
		return maxLength;
	}

	public String getMax_LengthErrorMsg() {
		return maxLengthErrorMsg;
	}

	public String getName() {
		return name;
	}

	public String getRequiredErrorMsg() {
		return requiredErrorMsg;
	}

	public String getTree_index() {
		return treeIndex;
	}

	public String getType() {
		return type;
	}

	public String getTypeErrorMsg() {
		return typeErrorMsg;
	}

	public IXmlNodeFilter getXmlNodeFilter() {
		return this.xmlNodeFilter;
	}
	
	
	/**
	 * Compared ignoring case, so "arraylist" is a branch too; any other type, including "String",
	 * is a leaf.
	 */
	public boolean isBranch() {
		boolean result = false;
		if (type.equalsIgnoreCase("ArrayList")) {
			result = true;
		}
		return result;
	}

	/**
	 * The lowercase checks compare case-sensitively except int, which ignores case: "INT" is an
	 * int, while "Double" matches only isDoubleType.
	 */
	public boolean isdoubleType() {
		boolean result = false;
		if (type.equals("double")) {
			result = true;
		}
		return result;
	}

	public boolean isfloatType() {
		boolean result = false;
		if (type.equals("float")) {
			result = true;
		}
		return result;
	}

	public boolean islongType() {
		boolean result = false;
		if (type.equals("long")) {
			result = true;
		}
		return result;
	}

	public boolean isintType() {
		boolean result = false;
		if (type.equalsIgnoreCase("int")) {
			result = true;
		}
		return result;
	}

	public boolean isDoubleType() {
		boolean result = false;
		if (type.equals("Double")) {
			result = true;
		}
		return result;
	}

	public boolean isFloatType() {
		boolean result = false;
		if (type.equals("Float")) {
			result = true;
		}
		return result;
	}

	public boolean isLongType() {
		boolean result = false;
		if (type.equals("Long")) {
			result = true;
		}
		return result;
	}

	public boolean isIntegerType() {
		boolean result = false;
		if (type.equalsIgnoreCase("Integer")) {
			result = true;
		}
		return result;
	}

	public boolean isLeaf() {
		return !isBranch();
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isRoot() {
		return this.treeIndex.equals("0");
	}

	/**
	 * Only double, long, int (any case) and float count; wrapper names, String and ArrayList are
	 * object types.
	 */
	public boolean isNativeType() {
		boolean result = false;
		if (isdoubleType() || islongType() || isintType() || isfloatType()) {
			result = true;
		}
		return result;
	}

	public boolean isObjectType() {
		return !isNativeType();
	}

	public boolean isStringType() {
		boolean result = false;
		if (type.equalsIgnoreCase("String")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * The "filter" value must name a class with a public no-argument constructor that implements
	 * IXmlNodeFilter. A failure prints the stack trace and keeps the previous filter, and a map
	 * without "filter" does not clear an earlier one.
	 */
	public void setAttributeMap(HashMap attributeMap) {
		this.attributeMap = attributeMap;
		if (this.attributeMap != null) {
			String filterClassStr = (String) this.attributeMap.get("filter");
			if (!StringUtil.isNullString(filterClassStr)) {
				try {
					this.xmlNodeFilter = (IXmlNodeFilter) Class.forName(filterClassStr).newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public void setDecimalPattern(String decimalPattern) {
		this.decimalPattern = decimalPattern;
	}

	public void setDefault_value(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setFunction(String function){
		this.function = function;
	}

	public void setMax_Length(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setMax_LengthErrorMsg(String maxLengthErrorMsg) {
		this.maxLengthErrorMsg = maxLengthErrorMsg;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setRequiredErrorMsg(String requiredErrorMsg) {
		this.requiredErrorMsg = requiredErrorMsg;
	}

	public void setTree_index(String treeIndex) {
		this.treeIndex = treeIndex;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeErrorMsg(String typeErrorMsg) {
		this.typeErrorMsg = typeErrorMsg;
	}

}
