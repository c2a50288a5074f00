/*
 * Builds an indexed tree of XmlFileRuleElement objects from rule element nodes and renders an
 * indented XML template for every subtree. The constructor reads each node's NAME, DESCRIPTION,
 * TREE_INDEX, TYPE, REQUIRED, MAX_LENGTH and DEFAULT_VALUE children. It files each element by tree
 * index, adds it to its parent's child list, and tracks per-level counts and the longest index.
 * After all elements are in, it renders the templates from index "0", so an element with that
 * index must exist. The lookup and template getters only read the maps filled there.
 */
package cn.com.lanbemex.foundation.xml;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class XmlFileRule implements Serializable {

	/**
	 * Size of levelLengths; a tree index of 20 or more characters makes the constructor throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int MAX_LEVEL = 20;

	private String ruleName;

	private XmlNode[] elementNodes;

	private int[] levelLengths;

	private int deep;

	private HashMap elementMap;

	/**
	 * Parent tree index to the ArrayList of its child elements, in input order; a leaf has no
	 * entry.
	 */
	private HashMap elementTree;

	/**
	 * Tree index to the XML template text of that element's subtree, filled once by the
	 * constructor.
	 */
	private HashMap templateXmlStrMap;

	public XmlFileRule(String ruleName, XmlNode[] elementNodes) {

		this.ruleName = ruleName;
		this.elementNodes = elementNodes;

		elementMap = new HashMap();

		elementTree = new HashMap();

		this.levelLengths = new int[MAX_LEVEL];
		for (int i = 0; i < levelLengths.length; i++) {
			levelLengths[i] = 0;
		}
		deep = 0;

		for (int i = 0; i < elementNodes.length; i++) {
			String detail = elementNodes[i].getValueStr();
			XmlFileRuleElement element = new XmlFileRuleElement();
			element.setAttributeMap(elementNodes[i].getAttributeMap());
			// Each field comes from the first child of that name in the node's value text; text
			// values are XML-unescaped, and the TYPE attributes carry patterns, function and error
			// messages.
			element.setName(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(detail, "NAME").getValueStr()));
			element.setDescription(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(detail, "DESCRIPTION").getValueStr()));
			element.setTree_index(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(detail, "TREE_INDEX").getValueStr()));
			element.setDecimalPattern(XmlUtil.getFirstElementNode(detail, "TYPE").getAttribute("decimalPattern"));
			element.setDatePattern(XmlUtil.getFirstElementNode(detail, "TYPE").getAttribute("datePattern"));
			element.setFunction(XmlUtil.getFirstElementNode(detail, "TYPE").getAttribute("function"));
			element.setTypeErrorMsg(XmlUtil.getFirstElementNode(detail, "TYPE").getAttribute("errorMsg"));
			element.setType(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(detail, "TYPE").getValueStr()));
			// Boolean(String) yields true only for "true" in any letter case; any other text gives
			// false.
			element.setRequired(new Boolean(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(detail, "REQUIRED").getValueStr())).booleanValue());
			element.setRequiredErrorMsg(XmlUtil.getFirstElementNode(detail, "REQUIRED").getAttribute("errorMsg"));
			String max_Length = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(detail, "MAX_LENGTH").getValueStr());
			element.setMax_LengthErrorMsg(XmlUtil.getFirstElementNode(detail, "MAX_LENGTH").getAttribute("errorMsg"));
			// A blank MAX_LENGTH means 9999; other text must parse as an int, or
			// NumberFormatException escapes the constructor.
			if (StringUtil.isNullString(max_Length)) {
				element.setMax_Length(9999);
			} else {
				element.setMax_Length(Integer.parseInt(max_Length));
			}
			element.setDefault_value(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(detail, "DEFAULT_VALUE").getValueStr()));

			// A duplicate tree index replaces the earlier entry here, but both elements stay in
			// the parent's child list and in the level count.
			elementMap.put(element.getTree_index(), element);
			int level = element.getTree_index().length();
			// Running count of elements per level, kept in slot level.
			levelLengths[level] = levelLengths[level] + 1;
			if (level > deep) {
				deep = level;
			}

			if (!element.isRoot()) {
				// the parent index is the tree index without its last character
				String parent = element.getTree_index().substring(0, element.getTree_index().length() - 1);
				
				// Example: for "012" the parent key is "01"; the list is created on first use and
				// stored so later siblings append to it.
				ArrayList elementList = (ArrayList) elementTree.get(parent);
				if (elementList == null) {
					elementList = new ArrayList();
				}
				elementList.add(element);
				elementTree.put(parent, elementList);
	
				// A branch gets an empty list up front, so getChildren returns an empty list
				// rather than null when it has no children; the null check keeps a list already
				// filled by children listed before their parent.
				if (element.isBranch()) {
					ArrayList branch = (ArrayList) elementTree.get(element.getTree_index());
					if (branch == null) {
						elementTree.put(element.getTree_index(), new ArrayList());
					}
				}
			}
		}

		this.templateXmlStrMap = new HashMap();
		// Runs after the loop because rendering walks elementTree and needs every child already
		// filed.
		buildTemplateXml(templateXmlStrMap, "0");
	}

	/**
	 * For a leaf it appends an XmlNode with empty value; for a branch it appends a one-item list
	 * wrapping the list of its children's entries, recursing in child order.
	 */
	private void buildTemplateElementList(ArrayList templateElementList, String tree_index) {
		XmlFileRuleElement element = getElementByIndex(tree_index);
		if (element.isBranch()) {
			ArrayList node = new ArrayList();
			ArrayList children = getChildren(tree_index);
			for (int i = 0; i < children.size(); i++) {
				XmlFileRuleElement childElement = (XmlFileRuleElement) children.get(i);
				buildTemplateElementList(node, childElement.getTree_index());
			}
			ArrayList branch = new ArrayList();
			branch.add(node);
			templateElementList.add(branch);
		} else {
			if (element.isLeaf()) {
				XmlNode leaf = new XmlNode();
				leaf.setValueStr("");
				templateElementList.add(leaf);
			}
		}
	}

	private void buildTemplateXml(HashMap templateXmlStrMap, String tree_index) {
		StringBuffer treeNode = new StringBuffer();
		XmlFileRuleElement element = getElementByIndex(tree_index);
		// Two spaces per level below the root: "0" gets none, a three-character index gets four.
		String spaces = StringUtil.getSpaces((element.getTree_index().length() - 1) * 2);
		treeNode.append(spaces);
		treeNode.append("<").append(element.getName()).append(">");
		if (element.isBranch()) {
			treeNode.append("\r\n");
			ArrayList children = getChildren(tree_index);
			for (int i = 0; i < children.size(); i++) {
				XmlFileRuleElement childElement = (XmlFileRuleElement) children.get(i);
				// Each child is rendered first so its finished text can be read back from the map;
				// that text ends with CRLF, so the parent's indented closing tag starts a new
				// line.
				buildTemplateXml(templateXmlStrMap, childElement.getTree_index());
				treeNode.append(getTemplateXmlStrByIndex(childElement.getTree_index()));
			}
			treeNode.append(spaces);
		} else {
			if (element.isLeaf()) {
				treeNode.append(element.getDefault_value());
			}
		}
		treeNode.append("</").append(element.getName()).append(">\r\n");

		templateXmlStrMap.put(tree_index, treeNode.toString());
	}

	/**
	 * Strips the two wrapper levels and returns the root's child entries; the root must be a
	 * branch, or the cast of its XmlNode fails. Example: a root with one leaf and one branch
	 * holding a leaf yields [XmlNode, [[XmlNode]]].
	 */
	public ArrayList createTemplateXmlElementList() {
		ArrayList templateElementList = new ArrayList();
		buildTemplateElementList(templateElementList, "0");
		ArrayList rootElementList = (ArrayList) templateElementList.get(0);
		return (ArrayList) rootElementList.get(0);
	}

	/**
	 * Returns the stored list itself; null for a leaf or an unknown index.
	 */
	public ArrayList getChildren(String tree_index) {
		ArrayList children = (ArrayList) elementTree.get(tree_index);
		return children;
	}

	public int getDeep() {
		return deep;
	}

	public XmlFileRuleElement getElementByIndex(String tree_index) {
		XmlFileRuleElement element = (XmlFileRuleElement) elementMap.get(tree_index);
		return element;
	}
	
	/**
	 * Linear scan in HashMap order, so among duplicate names the match returned is unspecified;
	 * null when none matches.
	 */
	public XmlFileRuleElement getElementByName(String name) {
		XmlFileRuleElement element;
		Iterator elementMapIt = elementMap.keySet().iterator();
		while (elementMapIt.hasNext()) {
			String index = (String) elementMapIt.next();
			element = (XmlFileRuleElement) elementMap.get(index);
			if (element.getName().equals(name)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * An unknown index throws NullPointerException here, as in the other ByIndex getters.
	 */
	public String getElementDefaultValueByIndex(String tree_index) {
		XmlFileRuleElement element = (XmlFileRuleElement) elementMap.get(tree_index);
		return element.getDefault_value();
	}

	public HashMap getElementMap() {
		return elementMap;
	}

	public String getElementNameByIndex(String tree_index) {
		XmlFileRuleElement element = (XmlFileRuleElement) elementMap.get(tree_index);
		return element.getName();
	}

	public XmlNode[] getElementNodeList() {
		return elementNodes;
	}

	public HashMap getElementTree() {
		return elementTree;
	}

	public String getElementTypeByIndex(String tree_index) {
		XmlFileRuleElement element = (XmlFileRuleElement) elementMap.get(tree_index);
		return element.getType();
	}

	/**
	 * Number of elements whose tree index has this many characters; 20 or more throws.
	 */
	public int getLevelLength(int deep) {
		return levelLengths[deep];
	}

	public ArrayList getRootChildren() {
		return getChildren("0");
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getTemplateXmlStrByIndex(String tree_index) {
		return (String) templateXmlStrMap.get(tree_index);
	}

	public HashMap getTemplateXmlStrMap() {
		return templateXmlStrMap;
	}
}
