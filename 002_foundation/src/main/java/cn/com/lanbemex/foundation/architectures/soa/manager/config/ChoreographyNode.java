package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;

/**
 * 服务编排节点:节点id及节点执行的服务id
 */
public class ChoreographyNode implements Serializable {

  private static final long serialVersionUID = 1L;

  //节点id
  private String id;

  //节点执行的服务id
  private String serviceId;

  /**
   * There is no null check here, so the xml must contain a node element.
   */
  public ChoreographyNode(String xml) {
    XmlNode node = XmlUtil.getFirstElementNode(xml, "node");
    id = node.getAttribute("id");
    serviceId = node.getAttribute("serviceId");
  }

  public String getId() {
    return id;
  }

  public String getServiceId() {
    return serviceId;
  }

  /**
   * 返回xml格式
   */
  public String toString() {
    // Ids are written without escaping, so they must not contain quotes, ampersands or angle
    // brackets.
    return "      <node id=\"" + id + "\" serviceId=\"" + serviceId + "\" />\r\n";
  }
}
