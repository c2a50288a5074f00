package cn.com.lanbemex.foundation.xml;

/**
 * Pairs a node with an int position, which defaults to 0 and is fixed at construction.
 */
class XmlNodeWithIndex{
	private XmlNode xmlNode = null;
	private int bodyIndex = 0;
	public XmlNodeWithIndex(XmlNode xmlNode, int index){
		this.xmlNode = xmlNode;
		this.bodyIndex = index;
	}
	/**
	 * @return Returns the bodyIndex.
	 */
	public int getBodyIndex() {
		return bodyIndex;
	}
	/**
	 * @return Returns the xmlNode.
	 */
	public XmlNode getXmlNode() {
		return xmlNode;
	}
}
