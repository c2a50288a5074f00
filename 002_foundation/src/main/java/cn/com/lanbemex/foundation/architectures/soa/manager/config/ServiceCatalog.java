/*
 * A node in a tree of service catalogs. Each holds its id, name, description, parent id, a list of
 * ServiceDescription objects and a list of child catalog ids. The tree is linked by ids resolved
 * through SoaServiceManager: matainChildList registers this catalog with its parent, and
 * getFullXml walks up the parents to emit the catalog elements from the root down to this one. The
 * XML constructor reads only attributes and starts with empty service and child lists, which
 * addService and addChild fill later.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;
import java.util.ArrayList;

/** 
 * SERVCIE目录
 */
public class ServiceCatalog implements Serializable{
  /**
   * 序列化
   */
  private static final long serialVersionUID = 3789930502946257158L;

  /**
   * 目录ID
   */
  private String id;
  
  /**
   * 目录名称
   */
  private String name;
  
  
  /**
   * 父目录ID
   */
  private String fatherCatalogId;
  
  /**
   * 描述
   */
  private String description;
  
  /**
   * SERVCIE列表
   */
  private ArrayList serviceList;
  
  /**
   * 子目录ID
   */
  private ArrayList childCatalogIdList;
  
  /**
   * 构造函数
   */
  public ServiceCatalog() {
  }
  
  /**
   * 构造函数，根据xml设置参数
   * @param xml 目录xml
   */
  public ServiceCatalog(String xml) {
    XmlNode node = XmlUtil.getFirstElementNode(xml, "catalog");
    setId(node.getAttribute("id"));
    setName(node.getAttribute("name"));
    setDescription(node.getAttribute("description"));
    setFatherCatalogId(node.getAttribute("fatherCatalogId"));
    setServiceList(new ArrayList());
    // The child list is created only here; a catalog from the no-argument constructor has a null
    // list, so addChild and removeChild would throw on it.
    this.childCatalogIdList = new ArrayList();
  }
  
  /**
   * 设置目录ID
   * @param id 目录ID
   */
  public void setId(String id) {
    this.id = id;
  }
  
  /**
   * 设置目录名称
   * @param name 目录名称
   */
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * 增加子目录ID
   * @param id 子目录ID
   */
  public void addChild(String id) {
    // Duplicate ids are ignored, so the list holds each child once, in insertion order.
    if(this.childCatalogIdList.contains(id)) {
      return;
    } 
    this.childCatalogIdList.add(id);
  }
  
  /**
   * 删除子目录ID
   * @param id 子目录ID
   */
  public void removeChild(String id) {
    // ArrayList.remove(Object) removes the first equal entry; an absent id leaves the list
    // unchanged.
    this.childCatalogIdList.remove(id);
  }
  
  /**
   * 子目录ID列表
   * @return 子目录ID列表
   */
  public ArrayList getChildCatalogIdList() {
    return this.childCatalogIdList;
  }
  
  /**
   * 设置父目录ID
   * @param fatherCatalogId 父目录ID
   */
  public void setFatherCatalogId(String fatherCatalogId) {
    this.fatherCatalogId = fatherCatalogId;
  }
  
  /**
   * 维护子目录列表
   */
  public void matainChildList() {
    // The parent must already be registered in SoaServiceManager, because the returned catalog is
    // used without a null check. A root catalog, with no father id, is skipped.
    if(!StringUtil.isNullString(fatherCatalogId)) {
      SoaServiceManager.getInstance().getServiceCatalog(this.fatherCatalogId).addChild(this.id);    
    }
  }
  
  /**
   * 设置描述
   * @param description 描述
   */
  public void setDescription(String description) {
    this.description = description;
  }
  
  /**
   * 设置SERVCIE列表
   * @param serviceList SERVCIE列表
   */
  public void setServiceList(ArrayList serviceList) {
    this.serviceList = serviceList;
  }
  
  /**
   * 获取目录ID
   * @return 目录ID
   */
  public String getId() {
    return id;
  }
  
  /**
   * 获取目录名称
   * @return 目录名称
   */
  public String getName() {
    return name;
  }
  
  /**
   * 获取父目录ID
   * @return 父目录ID
   */
  public String getFatherCatalogId() {
    return fatherCatalogId;
  }
  
  /**
   * 获取描述
   * @return 描述
   */
  public String getDescription() {
    return description;
  }
  
  /**
   * 获取SERVCIE列表
   * @return SERVCIE列表
   */
  public ArrayList getServiceList() {
    return serviceList;
  }
  
  /**
   * 根目录
   * @return 是否根目录
   */
  public boolean isRootCatalog() {
    // Uses the same parent test as matainChildList and getFullXml, so all three agree on which
    // catalogs are roots.
    return StringUtil.isNullString(fatherCatalogId);
  }
  
  /**
   * 删除SERVCIE
   * @param serviceId SERVCIE ID
   */
  public void removeService(String serviceId) {
    // A null list, possible after setServiceList(null), is treated as holding nothing to remove.
    if(serviceList == null) {
      return;
    }
    for(int i = 0;i < this.serviceList.size();i++) {
      // Matches by id only, removes the first match and stops. Every element must be a
      // ServiceDescription or the cast fails.
      if(((ServiceDescription)this.serviceList.get(i)).getId().equals(serviceId)) {
        this.serviceList.remove(i);
        return;
      }
    }
  }
  
  /**
   * 增加SERVCIE
   * @param service SERVCIE
   */
  public void addService(ServiceDescription service) {
    if(this.serviceList == null) {
      // Created on demand so addService also works on an instance from the no-argument
      // constructor.
      this.serviceList = new ArrayList();
    }
    for(int i = 0;i < this.serviceList.size();i++) {
      // An entry with the same id is replaced in place, keeping its position. Example: [A(id 1),
      // B(id 2)] plus B2 with id 2 gives [A, B2]; a new id is appended at the end.
      if(((ServiceDescription)this.serviceList.get(i)).getId().equals(service.getId())) {
        this.serviceList.set(i, service);
        return;
      }
    }
    this.serviceList.add(service);
  }
  
  /**
   * 获取具体目录xml
   * @return 具体目录xml
   */
  public String getFullXml() {
    StringBuffer sb = new StringBuffer();
    if(!StringUtil.isNullString(this.fatherCatalogId)) {
      // Recurses before appending itself, so ancestors come first. For root R, child C and
      // grandchild G, G's output is R's line, then C's, then G's. A cycle in father ids would
      // recurse until a StackOverflowError.
      sb.append(SoaServiceManager.getInstance().getServiceCatalog(this.fatherCatalogId).getFullXml());
    }
    sb.append(toString());
    return sb.toString();
  }
  
  /**
   * 目录转化为xml
   * @return xml
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // Only description is XML-encoded. A null fatherCatalogId is appended by StringBuffer as the
    // text "null".
    sb.append("      <catalog id=\"").append(this.id).append("\" name=\"").append(this.name)
    .append("\" fatherCatalogId=\"").append(this.fatherCatalogId)
    .append("\" description=\"").append(StringUtil.toEncodedXml(this.description)).append("\" />\r\n");
    return sb.toString();
  }

}
