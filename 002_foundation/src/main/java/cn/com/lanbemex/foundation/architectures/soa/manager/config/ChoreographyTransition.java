/*
 * Describes one edge of a service choreography: source and target node ids, a condition script, an
 * optional before-script and a list of ChoreographyParam mappings. The XML constructor reads child
 * elements and XML-decodes both scripts; toString writes the same elements back with both scripts
 * encoded, so a transition survives a round trip through XML. The ChoreographyNode objects for
 * both ends are never read from XML and are only set through their setters. The javabuilder
 * classes turn the condition, before-script and parameters into generated code.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务编排中转信息
 */
public class ChoreographyTransition implements Serializable{
  
  /**
   * 序列化
   */
  private static final long serialVersionUID = -8091998569756421166L;

  //中转开始节点
  private String fromNode;
  
  //中转目的节点
  private String toNode;
  
  //中转条件脚本
  private String conditionScript;
  
  //前处理脚本
  private String beforeScript;
  
  //参数映射信息列表，中转
  private ArrayList paramMappings;
  
  //开始服务节点
  private ChoreographyNode fromChoreographyNode;
  
  //目标服务节点
  private ChoreographyNode toChoreographyNode;
  
  /**
   * 空构造函数
   */
  public ChoreographyTransition() {
    
  }
  
  /**
   * 构造函数
   * @param  xml 服务xml
   */
  public  ChoreographyTransition(String xml) {
    // Unlike beforeScript, fromNode, toNode and conditionScript get no null check, so the XML is
    // expected to contain all three.
    setFromNode(XmlUtil.getFirstElementNode(xml, "fromNode").getValueStr());
    setToNode(XmlUtil.getFirstElementNode(xml, "toNode").getValueStr());
    setConditionScript(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(xml, "conditionScript").getValueStr()));
    XmlNode node =  XmlUtil.getFirstElementNode(xml, "beforeScript");
    // A missing beforeScript becomes an empty string, never null, so TransitionPrepareBuilder and
    // toString always get a string.
    if(node == null) {
      setBeforeScript(""); 
    }else {
      setBeforeScript(StringUtil.toUnEncodedXml(node.getValueStr()));
    }
    // Collects param elements from anywhere in the XML, which includes those nested in
    // paramMappings. With none, the list is empty rather than null.
    XmlNode [] paramNodes = XmlUtil.getElementNodeList(xml, "param");
    ArrayList paramList = new ArrayList();
    if(paramNodes != null) {
      for(int i = 0;i < paramNodes.length;i++) {
        paramList.add(new ChoreographyParam(paramNodes[i].getNodeStr()));
      }
    }
    setParamMappings(paramList);
  }
  
  /**
   * 设置中转起始节点
   * @param fromNode 中转起始节点
   */
  public void setFromNode(String fromNode) {
    this.fromNode = fromNode;
  }
  
  /**
   * 设置中转目标节点
   * @param toNode 中转目标节点
   */
  public void setToNode(String toNode) {
    this.toNode = toNode;
  }
  
  /**
   * 设置中转条件脚本
   * @param conditionScript 中转条件脚本
   */
  public void setConditionScript(String conditionScript) {
    this.conditionScript = conditionScript;
  }
  
  
  
  /**
   * 设置参数映射信息列表
   * @param paramMappings 参数映射信息列表
   */
  public void setParamMappings(ArrayList paramMappings) {
    this.paramMappings = paramMappings;
  }
  
  /**
   * 设置中转起始节点
   * @param fromChoreographyNode 中转起始节点
   */
  public void setFromChoreographyNode(ChoreographyNode fromChoreographyNode) {
    this.fromChoreographyNode = fromChoreographyNode;
  }
  
  /**
   * 设置中转目标节点
   * @param toChoreographyNode 中转目标节点
   */
  public void setToChoreographyNode(ChoreographyNode toChoreographyNode) {
    this.toChoreographyNode = toChoreographyNode;
  }
  
  /**
   * 设置前处理脚本
   * @param beforeScript 前处理脚本
   */
  public void setBeforeScript(String beforeScript) {
    this.beforeScript = beforeScript;
  }
  
  /**
   * 获取中转起始节点
   * @return 中转起始节点
   */
  public String getFromNode() {
    return fromNode;
  }
  
  /**
   * 获取中转目标节点
   * @return 中转目标节点
   */
  public String getToNode() {
    return toNode;
  }
  
  /**
   * 获取中转条件脚本
   * @return 中转条件脚本
   */
  public String getConditionScript() {
    return conditionScript;
  }
  
  /**
   * 获取参数映射信息列表
   */
  public ArrayList getParamMappings() {
    return paramMappings;
  }
  
  /**
   * 获取开始服务节点
   * @return 开始服务节点
   */
  public ChoreographyNode getFromChoreographyNode() {
    return fromChoreographyNode;
  }
  
  /**
   * 获取目标服务节点
   * @return 目标服务节点
   */
  public ChoreographyNode getToChoreographyNode() {
    return toChoreographyNode;
  }
  
  /**
   * 获取前处理脚本
   * @return 前处理脚本
   */
  public String getBeforeScript() {
    return beforeScript;
  }
  
  /**
   * 是否是onError中转条件
   * @return boolean
   */
  public boolean isOnErrorTransition() {
    // Whole-string, case-insensitive match: "ONERROR" counts, "onError && x" does not, and a null
    // condition gives false.
    return "onError".equalsIgnoreCase(conditionScript);
  }
  
  /**
   * 将编排节点定义转化为xml
   * @return xml
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("    <transition>\r\n");
    sb.append("      <fromNode>").append(fromNode).append("</fromNode>\r\n");
    sb.append("      <toNode>").append(toNode).append("</toNode>\r\n");
    // Scripts are encoded here because the constructor decodes them on reading.
    sb.append("      <conditionScript>").append(StringUtil.toEncodedXml(conditionScript)).append("</conditionScript>\r\n");
    sb.append("      <beforeScript>").append(StringUtil.toEncodedXml(beforeScript)).append("</beforeScript>\r\n");
    sb.append("      <paramMappings>\r\n");
    // Each ChoreographyParam's toString supplies its own param element. paramMappings must already
    // be set; an instance from the empty constructor without setParamMappings throws here.
    for(int i = 0;i < getParamMappings().size();i++) {
      sb.append(getParamMappings().get(i));
    }
    sb.append("      </paramMappings>\r\n");
    sb.append("    </transition>\r\n");
    return sb.toString();
  }
}
