/*
 * Describes one service parameter or config entry, built from the attributes of a param element.
 * setType splits a type such as "list[String]" into a base name and a bracketed argument, and
 * flags whether the base is a simple scalar type. The derived fields change only through setType,
 * which the constructor also uses, so they are filled when parsing XML.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;

/**
 * <p>Title: 服务参数对象</p>
 *
 * <p>Description: 用来描述服务的输入参数、输出参数以及配置属性</p>
 *
 */
public class ServiceParam implements Serializable{
  private static final long serialVersionUID = 4259348315747088926L;  
  private String id;
  private String name;
  private String type;
  private boolean nullEnable; 
  private String defaultValue;
  private String description;
  private String value;

  private String maxLength;

  /**
   * Derived by setType; they keep these defaults while the type is null or empty.
   */
  private String typeName = "";
  private String typeParam = "";

  private boolean basicType = false;

  public ServiceParam() {

  }

  public ServiceParam(String xml) {
    // Reads only the attributes of the first param element. defaultValue and maxLength pass
    // through StringUtil.nvl, and the other attributes reach the setters as getAttribute returns
    // them.
    XmlNode paramNode = XmlUtil.getFirstElementNode(xml,"param");
    this.setId(paramNode.getAttribute("id"));
    this.setName(paramNode.getAttribute("name"));
    this.setDescription(paramNode.getAttribute("description"));
    this.setType(paramNode.getAttribute("type"));
    
    this.setNullEnable(SysUtil.getBoolean(paramNode.getAttribute("nullEnable")));
        
    this.setDefaultValue(StringUtil.nvl(paramNode.getAttribute("defaultValue")));
    this.setValue(paramNode.getAttribute("value"));

    this.setMaxLength(StringUtil.nvl(paramNode.getAttribute("maxLength")));
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The text between the first '[' and the last character becomes typeParam, and the part before
   * '[' becomes typeName. For example, "map[a,b]" gives typeName "map" and typeParam "a,b", while
   * "Integer" gives typeName "Integer" and typeParam "". A null or empty type returns early,
   * leaving the earlier derived values in place.
   */
  public void setType(String type) {
    this.type = type;
    if (StringUtil.isNullString(this.type)) {
      return;
    }
    String s = type;
    int j = this.type.indexOf("[");
    if (j == -1) {
      this.typeParam = "";
    } else {
      this.typeParam = this.type.substring(j + 1, this.type.length() - 1);
      s = this.type.substring(0, j);
    }
    this.typeName = s;
    s = s.toLowerCase();
    // True for string, int, integer, double, long, float or date in any letter case. Only the part
    // before '[' is checked, so "Date[x]" counts too.
    this.basicType = "string".equalsIgnoreCase(s) || "int".equalsIgnoreCase(s) ||
        "integer".equalsIgnoreCase(s) || "double".equalsIgnoreCase(s) ||
        "long".equalsIgnoreCase(s) || "float".equalsIgnoreCase(s) ||
        "date".equalsIgnoreCase(s);
  }

  public String getTypeName() {
    return typeName;
  }
  
  public void setNullEnable(boolean nullEnable) {
    this.nullEnable = nullEnable;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setMaxLength(String maxLength) {
    this.maxLength = maxLength;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }
  
  public boolean isNullEnable() {
    return nullEnable;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public String getDescription() {
    return description;
  }

  public String getValue() {
    return value;
  }

  public String getMaxLength() {
    return maxLength;
  }

  public String getTypeParam() {
    return typeParam;
  }

  public boolean isBasicType() {
    return basicType;
  }

}
