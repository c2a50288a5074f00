package cn.com.lanbemex.foundation.xml;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Xml文件翻译模板类
 * 
 *  
 */
public class XmlTranslatorMod implements Serializable {
	
	
	private String name;
	
	private String content;
	
	/**
	 * Variables of the content outside all loop nodes.
	 */
	private ArrayList varList;
	
	/**
	 * Built JDLS-XMLT-FOR elements; null when the template has none.
	 */
	private ArrayList forSentenceList;
	
	/**
	 * JDLS-FOR nodes, expanded by ParserUtil; null when the template has none.
	 */
	private XmlNode[] jdlsForNodeList;


	
	/**
	 * @return Returns the content.
	 */
	public String getContent() {
		return content;
	}



	/**
	 * @return Returns the forSentenceList.
	 */
	public ArrayList getForSentenceList() {
		return forSentenceList;
	}



	/**
	 * @return Returns the jDLS_FOR_NODE_LIST.
	 */
	public XmlNode[] getJDLS_FOR_NODE_LIST() {
		return jdlsForNodeList;
	}



	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}



	/**
	 * @return Returns the varList.
	 */
	public ArrayList getVarList() {
		return varList;
	}



	/**
	 * @param content The content to set.
	 */
	public void setContent(String content) {
		this.content = content;
	}



	/**
	 * @param forSentenceList The forSentenceList to set.
	 */
	public void setForSentenceList(ArrayList forSentenceList) {
		this.forSentenceList = forSentenceList;
	}



	/**
	 * @param node The jDLS_FOR_NODE_LIST to set.
	 */
	public void setJDLS_FOR_NODE_LIST(XmlNode[] node) {
		jdlsForNodeList = node;
	}



	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}



	/**
	 * @param varList The varList to set.
	 */
	public void setVarList(ArrayList varList) {
		this.varList = varList;
	}
	
	

	

	

}
