/*
 * Holds one service's configuration, built from a service XML fragment and written back by
 * toString in the element layout the constructor reads. The XML constructor reads each setting
 * with XmlUtil.getFirstElementNode. It turns each param element under config, input and output
 * into a ServiceParam, and each log element under changeLog into a ServiceChangeLog. agentName and
 * agentVisitList are two views of the same comma-joined agent names; setAgentName, addAgentName
 * and deleteAgentName keep them in step. The predicates at the end read visibility and type
 * without regard to letter case.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public class ServiceDescription  implements Serializable {
  /**
   * Set explicitly so that serialized instances stay readable while the field layout stays
   * compatible; changing the number makes existing serialized forms fail to deserialize.
   */
  private static final long serialVersionUID = -4648471568074457608L;

  private String id;
  private String name;
  private String type;
  private String implementationClass;
  private String implementationWay;
  private String description;

  /**
   * Holds the file elements found under resource as raw nodes, and toString writes each node's
   * text back unchanged. It stays null when the fragment has no resource element.
   */
  private XmlNode[] resourceFileNodes;
  /**
   * Each list holds ServiceParam entries in document order. The XML constructor always sets them,
   * possibly empty, while the no-arg constructor leaves them null, and toString calls size() on
   * each.
   */
  private ArrayList configParamList;
  private ArrayList inputParamList;
  private ArrayList outputParamList;
  /**
   * Holds ServiceChangeLog objects, which toString appends through their own string form.
   */
  private ArrayList changeLogList;

  /**
   * These lists are split from onBeforeService and onAfterService on the ',' separator. The raw
   * strings are kept alongside because toString writes the strings, not the lists.
   */
  private ArrayList onBeforeServiceEventList;
  private ArrayList onAfterServiceEventList;
  private String onBeforeService;
  private String onAfterService;

  private String implementationMethod;
  private String VOClass;

  /**
   * Comma-joined form of agentVisitList; it starts empty, so the list starts empty too.
   */
  private String agentName = "";
  private LinkedList agentVisitList = new LinkedList();
  /**
   * Set only through setSystemLevel; toString writes it, but the XML constructor doesn't read it
   * back.
   */
  private boolean systemLevel;

  private String catalogId;
  /**
   * These defaults stay when the XML omits the matching elements: no retries, public visibility,
   * timeout 0.
   */
  private int failRetryTimes = 0;
  private String visibility = "public";
  private long timeout = 0;

  public ServiceDescription() {
  }

  /**
   * The elements id, name, type, implementationWay, description, config, input, output and
   * changeLog are read without a null check, so the fragment must contain them. VOClass,
   * implementationClass, implementationMethod, failRetryTimes, agentName, visibility, timeout,
   * resource and the two event elements are optional and leave the defaults when absent.
   */
  public ServiceDescription(String xml) {
    setId(XmlUtil.getFirstElementNode(xml, "id").getValueStr());
    setName(XmlUtil.getFirstElementNode(xml, "name").getValueStr());
    // Logs the whole fragment when catalogId is missing, to point at the service entry concerned.
    if (XmlUtil.getFirstElementNode(xml, "catalogId") == null) {
      LogMgr.error(ServiceDescription.class, "配置错误，服务节点" + xml + "配置的服务类型节点不存在");
    }
    setCatalogId(XmlUtil.getFirstElementNode(xml, "catalogId").getValueStr());
    setType(XmlUtil.getFirstElementNode(xml, "type").getValueStr());
    XmlNode tmpNode = XmlUtil.getFirstElementNode(xml, "VOClass");
    if (tmpNode != null) {
      setVOClass(tmpNode.getValueStr());
    }
    tmpNode = XmlUtil.getFirstElementNode(xml, "implementationClass");
    if (tmpNode != null) {
      setImplementationClass(tmpNode.getValueStr());
    }
    tmpNode = XmlUtil.getFirstElementNode(xml, "implementationMethod");
    if (tmpNode != null) {
      setImplementationMethod(tmpNode.getValueStr());
    }
    setImplementationWay(XmlUtil.getFirstElementNode(xml, "implementationWay").getValueStr());
    // The description is stored un-escaped, and toString escapes it again with toEncodedXml, so
    // reading and writing use matching forms.
    setDescription(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(xml, "description").getValueStr()));

    // A missing element or empty text gives 0. Any other text is parsed as a double and truncated,
    // e.g. "3" gives 3 and "2.9" gives 2, while non-numeric text throws NumberFormatException.
    XmlNode failRetryTimesNode = XmlUtil.getFirstElementNode(xml, "failRetryTimes");
    if(failRetryTimesNode==null){
      this.setFailRetryTimes(0);
    }else{
      String sss = failRetryTimesNode.getValueStr();
      if(StringUtil.isNullString(sss)){
        this.setFailRetryTimes(0);
      }else{
        this.setFailRetryTimes(new Double(sss).intValue());
      }
    }

    // Goes through setAgentName so that agentVisitList is rebuilt from the comma-separated value.
    tmpNode = XmlUtil.getFirstElementNode(xml, "agentName");
    if (tmpNode != null) {
      this.setAgentName(tmpNode.getValueStr());
    }

    tmpNode = XmlUtil.getFirstElementNode(xml, "visibility");
    if (tmpNode != null) {
      this.setVisibility(tmpNode.getValueStr());
    }

    // Long.parseLong throws NumberFormatException on decimals or blank text, so "5.0" is rejected
    // here even though failRetryTimes accepts it.
    tmpNode = XmlUtil.getFirstElementNode(xml, "timeout");
    if (tmpNode != null) {
      this.setTimeout(Long.parseLong(tmpNode.getValueStr()));
    }

    // The resource element's inner text is searched again for file elements, and the resulting
    // array is stored as it is.
    XmlNode resourceNode = XmlUtil.getFirstElementNode(xml, "resource");
    if (resourceNode != null) {
      String resourceNodeStr = resourceNode.getValueStr();
      setResourceFileNodes(XmlUtil.getElementNodeList(resourceNodeStr, "file"));
    }

    // Both forms are stored: "logA,logB" is kept verbatim and also as a list split on ','.
    XmlNode beforeEventNode = XmlUtil.getFirstElementNode(xml, "onBeforeService");
    if (beforeEventNode != null) {
      this.setOnBeforeService(beforeEventNode.getValueStr());
      setOnBeforeServiceEventList(SysUtil.translateStringToArrayList(beforeEventNode.getValueStr(), ","));
    }
    XmlNode afterEventNode = XmlUtil.getFirstElementNode(xml, "onAfterService");
    if (afterEventNode != null) {
      this.setOnAfterService(afterEventNode.getValueStr());
      setOnAfterServiceEventList(SysUtil.translateStringToArrayList(afterEventNode.getValueStr(), ","));
    }
    // getNodeStr passes each whole param element, attributes included, because ServiceParam reads
    // its values from attributes. A null node array leaves an empty list rather than null.
    String configNodeStr = XmlUtil.getFirstElementNode(xml, "config").getValueStr();
    XmlNode[] configNodes = XmlUtil.getElementNodeList(configNodeStr, "param");
    ArrayList configList = new ArrayList();
    if (configNodes != null) {
      for (int i = 0; i < configNodes.length; i++) {
        configList.add(new ServiceParam(configNodes[i].getNodeStr()));
      }
    }
    setConfigParamList(configList);

    String inputNodeStr = XmlUtil.getFirstElementNode(xml, "input").getValueStr();
    XmlNode[] inputNodes = XmlUtil.getElementNodeList(inputNodeStr, "param");
    ArrayList inputList = new ArrayList();
    if (inputNodes != null) {
      for (int i = 0; i < inputNodes.length; i++) {
        inputList.add(new ServiceParam(inputNodes[i].getNodeStr()));
      }
    }
    setInputParamList(inputList);

    String outputNodeStr = XmlUtil.getFirstElementNode(xml, "output").getValueStr();
    XmlNode[] outputNodes = XmlUtil.getElementNodeList(outputNodeStr, "param");
    ArrayList outputList = new ArrayList();
    if (outputNodes != null) {
      for (int i = 0; i < outputNodes.length; i++) {
        outputList.add(new ServiceParam(outputNodes[i].getNodeStr()));
      }
    }
    setOutputParamList(outputList);

    // Same pattern for log entries, each parsed by ServiceChangeLog from its full element text.
    String changeLogStr = XmlUtil.getFirstElementNode(xml, "changeLog").getValueStr();
    XmlNode[] changeLogNodes = XmlUtil.getElementNodeList(changeLogStr, "log");
    ArrayList changeLogList = new ArrayList();
    if (changeLogNodes != null) {
      for (int i = 0; i < changeLogNodes.length; i++) {
        changeLogList.add(new ServiceChangeLog(changeLogNodes[i].getNodeStr()));
      }
    }
    setChangeLogList(changeLogList);

  }

  public void setId(String id) {
    this.id = id;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setImplementationClass(String implementationClass) {
    this.implementationClass = implementationClass;
  }

  public void setImplementationWay(String implementationWay) {
    this.implementationWay = implementationWay;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setConfigParamList(ArrayList configParamList) {
    this.configParamList = configParamList;
  }

  public void setInputParamList(ArrayList inputParamList) {
    this.inputParamList = inputParamList;
  }

  public void setOutputParamList(ArrayList outputParamList) {
    this.outputParamList = outputParamList;
  }

  public void setChangeLogList(ArrayList changeLogList) {
    this.changeLogList = changeLogList;
  }

  public void setResourceFileNodes(XmlNode[] resourceFileNodes) {
    this.resourceFileNodes = resourceFileNodes;
  }

  public void setOnBeforeServiceEventList(ArrayList onBeforeServiceEventList) {
    this.onBeforeServiceEventList = onBeforeServiceEventList;
  }

  public void setOnAfterServiceEventList(ArrayList onAfterServiceEventList) {
    this.onAfterServiceEventList = onAfterServiceEventList;
  }

  public void setOnBeforeService(String onBeforeService) {
    this.onBeforeService = onBeforeService;
  }

  public void setOnAfterService(String onAfterService) {
    this.onAfterService = onAfterService;
  }

  public void setImplementationMethod(String implementationMethod) {
    this.implementationMethod = implementationMethod;
  }

  /**
   * Replacing the name string rebuilds agentVisitList so the two views agree.
   */
  public void setAgentName(String agentName) {
    this.agentName = agentName;
    this.maintainAgentVisitList();
  }

  /**
   * Clears the list first so entries from the previous name don't survive. A name that
   * StringUtil.isNullString reports as empty leaves the list empty.
   */
  private void maintainAgentVisitList() {
    this.agentVisitList.clear();
    if (!StringUtil.isNullString(this.agentName)) {
      ArrayList al = SysUtil.translateStringToArrayList(this.agentName, ",");
      this.agentVisitList.addAll(al);
    }
  }

  /**
   * 将每次对agentVisitList的操作反映到agentName字段中来;
   */
  private void transAgentVisitListToAgentName() {
    // Joins the entries with ',' and no trailing separator, e.g. [a, b, c] becomes "a,b,c"; an
    // empty list gives "".
    String s = "";
    for (int i = 0; i < this.agentVisitList.size(); i++) {
      if (i > 0) {
        s = s + ",";
      }
      s = s + this.agentVisitList.get(i);
    }
    this.agentName = s;
  }

  /**
   * Returns the live list, not a copy. Editing it directly leaves agentName stale until the next
   * addAgentName or deleteAgentName rebuilds the string.
   */
  public LinkedList getAgentVisitList() {
    return agentVisitList;
  }

  /**
   * 往该节点添加Agent访问信息;
   * @param agentName String
   */
  public void addAgentName(String agentName) {
    // Duplicates are ignored: with the list [a, b], adding "a" changes nothing, while adding "c"
    // gives agentName "a,b,c".
    if (this.agentVisitList.contains(agentName)) {
      return;
    }
    this.agentVisitList.add(agentName);
    this.transAgentVisitListToAgentName();
  }

  /**
   * 删除指定路径的Agent节点；
   * @param agentName String
   */
  public void deleteAgentName(String agentName) {
    // LinkedList.remove drops the first equal entry. An absent name leaves the list unchanged, but
    // the string is still rebuilt. From [a, b, c], deleting "b" gives "a,c".
    this.agentVisitList.remove(agentName);
    this.transAgentVisitListToAgentName();
  }

  public void setSystemLevel(boolean systemLevel) {
    this.systemLevel = systemLevel;
  }

  public void setCatalogId(String catalogId) {
    this.catalogId = catalogId;
  }

  public void setFailRetryTimes(int failRetryTimes) {
    this.failRetryTimes = failRetryTimes;
  }

  public void setVisibility(String visibility) {
    this.visibility = visibility;
  }

  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  public void setVOClass(String VOClass) {
    this.VOClass = VOClass;
  }

  public String getId() {
    return id;
  }

  public String getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public String getImplementationClass() {
    return implementationClass;
  }

  public String getImplementationWay() {
    return implementationWay;
  }

  public String getDescription() {
    return description;
  }

  public ArrayList getConfigParamList() {
    return configParamList;
  }

  public ArrayList getInputParamList() {
    return inputParamList;
  }

  public ArrayList getOutputParamList() {
    return outputParamList;
  }

  public ArrayList getChangeLogList() {
    return changeLogList;
  }

  public XmlNode[] getResourceFileNodes() {
    return resourceFileNodes;
  }

  public ArrayList getOnBeforeServiceEventList() {
    return onBeforeServiceEventList;
  }

  public ArrayList getOnAfterServiceEventList() {
    return onAfterServiceEventList;
  }

  public String getOnBeforeService() {
    return onBeforeService;
  }

  public String getOnAfterService() {
    return onAfterService;
  }

  public String getImplementationMethod() {
    return implementationMethod;
  }

  public String getAgentName() {
    return agentName;
  }



  public boolean isSystemLevel() {
    return systemLevel;
  }

  public String getCatalogId() {
    return catalogId;
  }

  public int getFailRetryTimes() {
    return failRetryTimes;
  }

  public String getVisibility() {
    return visibility;
  }

  public long getTimeout() {
    return timeout;
  }

  /**
   * A visibility that is neither "public" nor "private" in any letter case, including null, makes
   * both predicates false.
   */
  public boolean isPublic() {
    return "public".equalsIgnoreCase(this.visibility);
  }

  public boolean isPrivate() {
    return "private".equalsIgnoreCase(this.visibility);
  }

  public String getVOClass() {
    return VOClass;
  }

  /**
   * True for type "basic" in any letter case; a null type gives false.
   */
  public boolean isBasicService() {
    return "basic".equalsIgnoreCase(this.getType());
  }

  /**
   * Writes the service layout with CRLF line ends and space indentation. A null VOClass,
   * implementationClass or implementationMethod is written as its framework default via
   * StringUtil.nvl, so re-reading the output yields explicit values where the object had none.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("  <service>\r\n");
    sb.append("    <id>").append(this.id).append("</id>\r\n");
    sb.append("    <name>").append(this.name).append("</name>\r\n");
    sb.append("    <catalogId>").append(this.catalogId).append("</catalogId>\r\n");
    sb.append("    <type>").append(this.type).append("</type>\r\n");
    sb.append("    <VOClass>").append(StringUtil.nvl(this.VOClass, "cn.com.lanbemex.foundation.architectures.soa.BaseServiceVO")).append("</VOClass>\r\n");
    sb.append("    <implementationClass>").append(StringUtil.nvl(this.
        implementationClass,
        "cn.com.lanbemex.foundation.architectures.soa.choreography.ServiceChoreographyEngine")).append("</implementationClass>\r\n");
    sb.append("    <implementationMethod>").append(StringUtil.nvl(this.implementationMethod, "doService")).append(
        "</implementationMethod>\r\n");
    sb.append("    <implementationWay>").append(this.implementationWay).append("</implementationWay>\r\n");
    // Escaped here because the constructor un-escapes the description on read.
    sb.append("    <description>").append(StringUtil.toEncodedXml(this.description)).append("</description>\r\n");
    sb.append("    <failRetryTimes>").append(this.failRetryTimes).append("</failRetryTimes>\r\n");
    sb.append("    <systemLevel>").append(this.systemLevel).append("</systemLevel>\r\n");
    sb.append("    <agentName>").append(this.agentName).append("</agentName>\r\n");
    sb.append("    <visibility>").append(this.visibility).append("</visibility>\r\n");
    sb.append("    <timeout>").append(this.timeout).append("</timeout>\r\n");

    sb.append("    <resource>\r\n");
    if (resourceFileNodes != null) {
      for (int i = 0; i < resourceFileNodes.length; i++) {
        sb.append("      ").append(resourceFileNodes[i].getNodeStr()).append("\r\n");
      }
    }
    sb.append("    </resource>\r\n");

    // The two event strings go inside an event wrapper and are written from the raw strings rather
    // than the split lists.
    sb.append("    <event>\r\n");
    sb.append("      <onBeforeService>").append(StringUtil.nvl(this.onBeforeService)).append("</onBeforeService>\r\n");
    sb.append("      <onAfterService>").append(StringUtil.nvl(this.onAfterService)).append("</onAfterService>\r\n");
    sb.append("    </event>\r\n");

    // Config params carry value, input params carry type, nullEnable, maxLength and defaultValue,
    // and output params carry type and defaultValue. The free-text attributes pass through
    // StringUtil.toEncodedXml.
    sb.append("    <config>\r\n");
    for (int i = 0; i < this.configParamList.size(); i++) {
      ServiceParam param = (ServiceParam) configParamList.get(i);
      sb.append("      <param id=\"").append(param.getId()).append("\" name=\"").append(param.getName()).append(
          "\" value=\"").append(StringUtil.toEncodedXml(param.getValue())).append("\" description=\"").append(
          StringUtil.toEncodedXml(param.getDescription())).append("\" />\r\n");
    }
    sb.append("    </config>\r\n");
    sb.append("    <input>\r\n");
    for (int i = 0; i < this.inputParamList.size(); i++) {
      ServiceParam param = (ServiceParam) inputParamList.get(i);
      sb.append("      <param id=\"").append(param.getId()).append("\" name=\"").append(param.getName()).append(
          "\" type=\"").append(StringUtil.toEncodedXml(param.getType())).append("\" nullEnable=\"").append(param.
          isNullEnable()).append(
          "\" maxLength=\"" + param.getMaxLength() + "\" defaultValue=\"").append(StringUtil.toEncodedXml(param.
          getDefaultValue())).append(
          "\" description=\"").append(StringUtil.toEncodedXml(param.getDescription())).append("\" />\r\n");
    }

    sb.append("    </input>\r\n");
    sb.append("    <output>\r\n");
    for (int i = 0; i < this.outputParamList.size(); i++) {
      ServiceParam param = (ServiceParam) outputParamList.get(i);
      sb.append("      <param id=\"").append(param.getId()).append("\" name=\"").append(param.getName()).append(
          "\" type=\"").append(StringUtil.toEncodedXml(param.getType())).append("\" defaultValue=\"").append(
          StringUtil.toEncodedXml(param.getDefaultValue())).append("\" description=\"").append(StringUtil.
          toEncodedXml(param.getDescription())).append(
          "\" />\r\n");
    }
    sb.append("    </output>\r\n");
    sb.append("    <changeLog>\r\n");
    // Each entry goes through StringBuffer.append(Object), so its toString supplies the text,
    // including any indentation and line end.
    for (int i = 0; i < this.changeLogList.size(); i++) {
      sb.append(changeLogList.get(i));
    }
    sb.append("    </changeLog>\r\n");
    sb.append("  </service>\r\n");
    return sb.toString();
  }
}
