/*
 * Pairs a parsed XmlNode with the body offset just past its end, so getElementNodeList can resume
 * searching there.
 */
package cn.com.lanbemex.foundation.xml;

class TempParseNode{
  private XmlNode xmlnode = null;
  private int bodyindex = 0;
  public TempParseNode(XmlNode xmlnode,int bodyindex){
    this.xmlnode = xmlnode;
    this.bodyindex = bodyindex;
  }
  public XmlNode getXmlNode(){
    return this.xmlnode;
  }
  public int getBodyIndex(){
    return this.bodyindex;
  }
}
