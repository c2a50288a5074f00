/*
 * Holds one choreography parameter: its id, name and value script. The XML constructor reads them
 * from the attributes of the first "param" element, and toString writes them back as a
 * self-closing param element. The javabuilder classes read the id and value script to generate
 * setGlobalParam code.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;

/**
 * 编排参数信息
 *
 */
public class ChoreographyParam implements Serializable{
  
  /**
   * 序列化
   */
  private static final long serialVersionUID = -2021465733223620530L;

  //参数id
  private String id;
  
  //参数名称
  private String name;
  
  //参数脚本
  private String valueScript;
  
  public ChoreographyParam() {
  }
  
  public ChoreographyParam(String xml) {
    // Only the first param element in the given XML is read; any others are ignored.
    XmlNode paramNode = XmlUtil.getFirstElementNode(xml, "param");
    setId(paramNode.getAttribute("id"));
    setName(paramNode.getAttribute("name"));
    setValueScript(paramNode.getAttribute("valueScript"));
  }
  
  /**
   * 参数id
   */
  public void setId(String id) {
    this.id = id;
  }
  
  /**
   * 参数名称
   */
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * 参数计算脚本
   */
  public void setValueScript(String valueScript) {
    this.valueScript = valueScript;
  }
  
  /**
   * 参数id
   */
  public String getId() {
    return id;
  }
  
  /**
   * 参数名称
   */
  public String getName() {
    return name;
  }
  
  /**
   * 参数计算脚本
   */
  public String getValueScript() {
    return valueScript;
  }
  
  /**
   * 返回xml格式
   */
  public String toString() {
    // toString returns the XML form used when saving, not a debug string. Only valueScript is
    // XML-encoded, so characters such as < or quotes in a script stay inside the attribute.
    StringBuffer sb = new StringBuffer();
    sb.append("          <param id=\"").append(id).append("\" name=\"").append(name)
      .append("\" valueScript=\"").append(StringUtil.toEncodedXml(valueScript)).append("\" />\r\n");
    return sb.toString();
  }
  
  
}
