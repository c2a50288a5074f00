package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务代理机
 */
public class ServiceAgent implements Serializable{
  /*
   * serialVersionUID for Implements Serializable
   */
  private static final long serialVersionUID = 8239181381219899377L;
  
  //代理机名称
  private String name;
  //代理机IP
  private String ip;
  //代理机端口
  private int port;
  //代理机密码
  private String password;

  //服务列表
  private ArrayList serviceNodes = new ArrayList();
  
  //是否有效
  private boolean valid = false;
  
  public ServiceAgent() {
    
  }
  
  /**
   * 构造函数
   * @param xml 服务xml
   */
  public ServiceAgent(String xml) {
    XmlNode node = XmlUtil.getFirstElementNode(xml, "agent");
    setName(node.getAttribute("name"));
    setIp(node.getAttribute("ip"));
    // The port is parsed as a double and truncated, so "8080.0" is accepted as 8080; a missing or
    // non-numeric attribute throws.
    setPort(new Double(node.getAttribute("port")).intValue());
    setPassword(node.getAttribute("password"));
    XmlNode [] nodes = XmlUtil.getElementNodeList(xml, "service");
    if(nodes != null) {
      for(int i=0;i<nodes.length;i++) {
        serviceNodes.add(nodes[i].getAttribute("id"));
      }
    }
  }
  
  /**
   * 设置代理机名称
   * @param name 代理机名称
   */
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * 设置代理机IP
   * @param ip 代理机IP
   */
  public void setIp(String ip) {
    this.ip = ip;
  }
  
  /**
   * 设置代理机端口
   * @param port 代理机端口
   */
  public void setPort(int port) {
    this.port = port;
  }
  
  /**
   * 设置代理机密码
   * @param password 代理机密码
   */
  public void setPassword(String password) {
    this.password = password;
  }
  
  /**
   * 设置是否有效
   * @param valid 是否有效
   */
  public void setValid(boolean valid) {
    this.valid = valid;
  }
  
  /**
   * 获取代理机名称
   * @return 代理机名称
   */
    public String getName() {
    return name;
  }
    
  /**
   * 获取代理机IP
   * @return 代理机IP
   */
  public String getIp() {
    return ip;
  }
  
  /**
   * 获取代理机端口
   * @return 代理机端口
   */
  public int getPort() {
    return port;
  }
  
  /**
   * 获取代理机密码
   * @return 代理机密码
   */
  public String getPassword() {
    return password;
  }

  /**
   * 获取管理的服务节点id列表
   * @return 管理的服务节点id列表
   */
  public ArrayList getServiceNodes() {
    return serviceNodes;
  }
  
  /**
   * 是否有效
   * @return 是否有效
   */
  public boolean isValid() {
    return valid;
  }
  
  /**
   * 删除服务id
   * @param id 服务id
   */
  public void deleteServiceId(String id) {
    serviceNodes.remove(id);
  }
  
  /**
   * 增加列表id
   * @param id 服务id
   */
  public void addServiceId(String id) {
    if(serviceNodes.contains(id)) {
      return;
    }
    serviceNodes.add(id);
  }

  /**
   * 返回xml格式
   * @return xml格式
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // The password is written with XML special characters encoded; other attributes are not.
    sb.append("  <agent name=\"").append(this.name).append("\" ip=\"").append(ip)
    .append("\" port=\"").append(port)
    .append("\" password=\"").append(StringUtil.toEncodedXml(String.valueOf(password))).append("\">\r\n");
    if(serviceNodes != null) {
      for(int i=0;i<serviceNodes.size();i++) {
        String id = (String)serviceNodes.get(i);
        // An id that no longer resolves through SoaServiceManager is written with an empty name.
        ServiceDescription sd = SoaServiceManager.getInstance().getServiceDescription(id);
        String name = sd == null ? "" : sd.getName();
        sb.append("      <service id=\"" + id + "\" name=\"" + name + "\" />\r\n");
      }
    }
    sb.append("  </agent>");
    return sb.toString();
  }
}
