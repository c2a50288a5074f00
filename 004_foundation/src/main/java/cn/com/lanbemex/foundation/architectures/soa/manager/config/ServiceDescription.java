/*
 * Holds one service's definition and converts between it and an XML service fragment. The String
 * constructor reads the scalar elements first, then parses the inner text of the resource, config,
 * input, output and changeLog elements again to build file nodes, ServiceParam objects and
 * ServiceChangeLog objects. toString writes the same structure back, encoding the description and
 * parameter values that the constructor decodes. Setters and getters store and return the fields
 * directly; lists and arrays are not copied. The no-arg constructor leaves the four parameter and
 * change-log lists null, so they must be set before toString is called.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>
 * Description: 服务描述对象
 */
public class ServiceDescription implements Serializable {
  /**
   * 服务ID
   */
  private String id;

  /**
   * 服务名称
   */
  private String name;

  /**
   * 服务类型
   */
  private String type;

  /**
   * 服务实现的类名
   */
  private String implementationClass;

  /**
   * 服务实现的方式
   */
  private String implementationWay;

  /**
   * 服务描述
   */
  private String description;

  /**
   * 资源管理，用于存储修改配置文件中的Resource部分。
   */
  private XmlNode[] resourceFileNodes;
  /**
   * 服务配置参数列表
   */
  private ArrayList configParamList;

  /**
   * 输入参数
   */
  private ArrayList inputParamList;

  /**
   * 输出参数
   */
  private ArrayList outputParamList;

  /**
   * 服务修订记录
   */
  private ArrayList changeLogList;

  /**
   * 服务执行前的事件
   */
  private ArrayList onBeforeServiceEventList;

  /**
   * 服务执行后的事件
   */
  private ArrayList onAfterServiceEventList;

  /**
   * 服务执行前后的事件，用字符串记录。
   */
  private String onBeforeService;
  /**
   * Raw text of the after-service element. The list built from it is kept in
   * onAfterServiceEventList, but toString writes back only this string.
   */
  private String onAfterService;

  /**
   * 该服务所采用的方法名称
   */
  private String implementationMethod;

  /**
   * 该监控管理所对应的代理名称。
   */
  private String agentName;

  /**
   * 是否是系统服务。true: 是系统服务，false: 非系统服务。
   */
  private boolean systemLevel;

  /**
   * 服务所属的目录ID
   */
  private String catalogId;

  /**
   * 服务调用失败后的重试次数
   */
  private int failRetryTimes = 0;

  /**
   * VOClass属性
   */
  private String VOClass;

  /**
   * 构造函数
   */
  public ServiceDescription() {

  }

  /**
   * 构造函数
   * @param xml String
   */
  public ServiceDescription(String xml) {
    // These four elements are used with no null check, unlike VOClass and the other optional
    // elements below, so the input XML is expected to contain each of them.
    setId(XmlUtil.getFirstElementNode(xml, "id").getValueStr());
    setName(XmlUtil.getFirstElementNode(xml, "name").getValueStr());
    setCatalogId(XmlUtil.getFirstElementNode(xml, "catalogId").getValueStr());
    setType(XmlUtil.getFirstElementNode(xml, "type").getValueStr());

    //VOClass属性
    XmlNode tmpNode = XmlUtil.getFirstElementNode(xml, "VOClass");
    // If VOClass, implementationClass or implementationMethod is absent, the field stays null, and
    // toString then writes its default class or method name in its place.
    if (tmpNode != null)
      setVOClass(tmpNode.getValueStr());

    //implementationClass属性
    tmpNode = XmlUtil.getFirstElementNode(xml, "implementationClass");
    if (tmpNode != null)
      setImplementationClass(tmpNode.getValueStr());

    //implementationMethod属性
    tmpNode = XmlUtil.getFirstElementNode(xml, "implementationMethod");
    if (tmpNode != null)
      setImplementationMethod(tmpNode.getValueStr());

    // implementationWay, description, config, input, output and changeLog are also used without a
    // null check, so they are required elements as well.
    setImplementationWay(XmlUtil.getFirstElementNode(xml, "implementationWay").getValueStr());
    // The stored description is the decoded text and toString encodes it again. After a round
    // trip, characters such as < and & stay escaped in the XML but are plain in memory.
    setDescription(
        StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(xml, "description").
                                  getValueStr()));

    XmlNode failRetryTimesNode = XmlUtil.getFirstElementNode(xml,
        "failRetryTimes");
    // A missing failRetryTimes element and a value that StringUtil.isNullString accepts both fall
    // back to 0.
    if (failRetryTimesNode == null) {
      this.setFailRetryTimes(0);
    }
    else {
      String failRetryTimesStr = failRetryTimesNode.getValueStr();
      if (StringUtil.isNullString(failRetryTimesStr)) {
        this.setFailRetryTimes(0);
      }
      else {
        // The value is parsed as a double and then truncated, so "3" gives 3 and "2.9" gives 2. A
        // non-numeric value throws NumberFormatException out of the constructor.
        this.setFailRetryTimes(new Double(failRetryTimesStr).intValue());
      }
    }

    //Resource部分
    XmlNode resourceNode = XmlUtil.getFirstElementNode(xml, "resource");
    // Without a resource element, resourceFileNodes stays null; toString handles this by writing
    // an empty resource block.
    if (resourceNode != null) {
      String resourceNodeStr = resourceNode.getValueStr();
      // The inner text of the resource element is parsed again to find its file children. Each
      // node is kept whole and written back as is by toString.
      setResourceFileNodes(XmlUtil.getElementNodeList(resourceNodeStr, "file"));
    }

    //Event部分
    XmlNode beforeEventNode = XmlUtil.getFirstElementNode(xml,
        "onBeforeService");
    // Both the raw event string and the list built from it with "," as separator are stored. If
    // the element is absent, both stay null.
    if (beforeEventNode != null) {
      setOnBeforeService(beforeEventNode.getValueStr());
      setOnBeforeServiceEventList(SysUtil.translateStringToArrayList(
          beforeEventNode.getValueStr(), ","));
    }
    XmlNode afterEventNode = XmlUtil.getFirstElementNode(xml,
        "onAfterService");
    if (afterEventNode != null) {
      setOnAfterService(afterEventNode.getValueStr());
      setOnAfterServiceEventList(SysUtil.translateStringToArrayList(
          afterEventNode.getValueStr(), ","));
    }

    //config部分
    String configNodeStr = XmlUtil.getFirstElementNode(xml, "config").
        getValueStr();
    // The inner text of config is parsed again for param children, and each whole param node
    // string is passed to ServiceParam to read its own attributes.
    XmlNode[] configNodes = XmlUtil.getElementNodeList(configNodeStr, "param");
    ArrayList configList = new ArrayList();
    // When no param nodes are found, the list is left empty instead of null, so toString can loop
    // over it without a null check.
    if (configNodes != null) {
      for (int i = 0; i < configNodes.length; i++)
        configList.add(new ServiceParam(configNodes[i].getNodeStr()));
    }
    setConfigParamList(configList);

    //input部分
    String inputNodeStr = XmlUtil.getFirstElementNode(xml, "input").
        getValueStr();
    // Input parameters are parsed the same way as config. toString later writes their type,
    // nullEnable and maxLength attributes, which config rows do not carry.
    XmlNode[] inputNodes = XmlUtil.getElementNodeList(inputNodeStr, "param");
    ArrayList inputList = new ArrayList();
    if (inputNodes != null) {
      for (int i = 0; i < inputNodes.length; i++)
        inputList.add(new ServiceParam(inputNodes[i].getNodeStr()));
    }
    setInputParamList(inputList);

    //output部分
    String outputNodeStr = XmlUtil.getFirstElementNode(xml, "output").
        getValueStr();
    // Output parameters follow the same pattern. Their rows are written with type and
    // defaultValue, but without nullEnable or maxLength.
    XmlNode[] outputNodes = XmlUtil.getElementNodeList(outputNodeStr, "param");
    ArrayList outputList = new ArrayList();
    if (outputNodes != null) {
      for (int i = 0; i < outputNodes.length; i++)
        outputList.add(new ServiceParam(outputNodes[i].getNodeStr()));
    }
    setOutputParamList(outputList);

    //changeLog部分
    String changeLogStr = XmlUtil.getFirstElementNode(xml, "changeLog").
        getValueStr();
    // Change-log entries are read from log children of changeLog. Each one becomes a
    // ServiceChangeLog built from its full node string, in document order.
    XmlNode[] changeLogNodes = XmlUtil.getElementNodeList(changeLogStr, "log");
    ArrayList changeLogList = new ArrayList();
    if (changeLogNodes != null) {
      for (int i = 0; i < changeLogNodes.length; i++) {
        changeLogList.add(new ServiceChangeLog(changeLogNodes[i].getNodeStr()));
      }
    }
    setChangeLogList(changeLogList);
  }

  /**
   * 设置服务的ID
   * @param id String
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * 设置类型
   * @param type String
   */
  public void setType(String type) {
    this.type = type;

  }

  /**
   * 设置名称
   * @param name String
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * 设置实现类
   * @param implementationClass String
   */
  public void setImplementationClass(String implementationClass) {
    this.implementationClass = implementationClass;
  }

  /**
   * 设置执行方式
   * @param implementationWay String
   */
  public void setImplementationWay(String implementationWay) {
    this.implementationWay = implementationWay;
  }

  /**
   * 设置描述
   * @param description String
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * 设置配置项列表
   * @param configParamList ArrayList
   */
  public void setConfigParamList(ArrayList configParamList) {
    this.configParamList = configParamList;
  }

  /**
   * 设置输入参数列表
   * @param inputParamList ArrayList
   */
  public void setInputParamList(ArrayList inputParamList) {
    this.inputParamList = inputParamList;
  }

  /**
   * 设置输出参数列表
   * @param outputParamList ArrayList
   */
  public void setOutputParamList(ArrayList outputParamList) {
    this.outputParamList = outputParamList;
  }

  /**
   * 设置变更记录
   * @param changeLogList ArrayList
   */
  public void setChangeLogList(ArrayList changeLogList) {
    this.changeLogList = changeLogList;
  }

  /**
   * 设置资源文件节点
   * @param resourceFileNodes XmlNode[]
   */
  public void setResourceFileNodes(XmlNode[] resourceFileNodes) {
    this.resourceFileNodes = resourceFileNodes;
  }

  /**
   * 设置在服务执行之前的事件列表
   * @param onBeforeServiceEventList ArrayList
   */
  public void setOnBeforeServiceEventList(ArrayList onBeforeServiceEventList) {
    this.onBeforeServiceEventList = onBeforeServiceEventList;
  }

  /**
   * 设置在服务执行之后的事件列表
   * @param onAfterServiceEventList ArrayList
   */
  public void setOnAfterServiceEventList(ArrayList onAfterServiceEventList) {
    this.onAfterServiceEventList = onAfterServiceEventList;
  }

  /**
   * 设置服务执行前的事件
   * @param onBeforeService String
   */
  public void setOnBeforeService(String onBeforeService) {
    this.onBeforeService = onBeforeService;
  }

  /**
   * 设置服务执行后的事件
   * @param onAfterService String
   */
  public void setOnAfterService(String onAfterService) {
    this.onAfterService = onAfterService;
  }

  /**
   * 设置该服务运行的方法名
   * @param implementationMethod String
   */
  public void setImplementationMethod(String implementationMethod) {
    this.implementationMethod = implementationMethod;
  }

  /**
   * 设置该监控管理的代理名称
   * @param agentName String
   */
  public void setAgentName(String agentName) {
    // agentName is set only through this setter; neither the XML constructor nor toString reads or
    // writes it.
    this.agentName = agentName;
  }

  /**
   * 设置是否是系统服务
   * @param systemLevel boolean
   */
  public void setSystemLevel(boolean systemLevel) {
    // systemLevel is set only through this setter. The XML constructor does not read it, although
    // toString writes it.
    this.systemLevel = systemLevel;
  }

  /**
   * 设置服务所属的目录ID
   * @param catalogId String
   */
  public void setCatalogId(String catalogId) {
    this.catalogId = catalogId;
  }

  /**
   * 设置服务调用失败后的重试次数
   * @param failRetryTimes int
   */
  public void setFailRetryTimes(int failRetryTimes) {
    this.failRetryTimes = failRetryTimes;
  }

  /**
   * 设置VOClass
   * @param VOClass String
   */
  public void setVOClass(String VOClass) {
    this.VOClass = VOClass;
  }

  /**
   * 获取服务Id
   * @return String
   */
  public String getId() {
    return id;
  }

  /**
   * 获取类型
   * @return String
   */
  public String getType() {
    return type;
  }

  /**
   * 获取名称
   * @return String
   */
  public String getName() {
    return name;
  }

  /**
   * 获取实现类名称
   * @return String
   */
  public String getImplementationClass() {
    return implementationClass;
  }

  /**
   * 获取执行方式
   * @return String
   */
  public String getImplementationWay() {
    return implementationWay;
  }

  /**
   * 获取描述信息
   * @return String
   */
  public String getDescription() {
    return description;
  }

  /**
   * 获取配置项列表
   * @return ArrayList
   */
  public ArrayList getConfigParamList() {
    return configParamList;
  }

  /**
   * 获取输入参数列表
   * @return ArrayList
   */
  public ArrayList getInputParamList() {
    return inputParamList;
  }

  /**
   * 获取输出参数列表
   * @return ArrayList
   */
  public ArrayList getOutputParamList() {
    return outputParamList;
  }

  /**
   * 获取变更记录
   * @return ArrayList
   */
  public ArrayList getChangeLogList() {
    return changeLogList;
  }

  /**
   * 获取资源文件节点
   * @return XmlNode[]
   */
  public XmlNode[] getResourceFileNodes() {
    return resourceFileNodes;
  }

  /**
   * 获取在服务执行之前的事件列表
   * @return ArrayList
   */
  public ArrayList getOnBeforeServiceEventList() {
    return this.onBeforeServiceEventList;
  }

  /**
   * 获取在服务执行之后的事件列表
   * @return ArrayList
   */
  public ArrayList getOnAfterServiceEventList() {
    return this.onAfterServiceEventList;
  }

  /**
   * 获取服务执行前的事件
   * @return String
   */
  public String getOnBeforeService() {
    return onBeforeService;
  }

  /**
   * 获取服务执行后的事件
   * @return String
   */
  public String getOnAfterService() {
    return onAfterService;
  }

  /**
   * 获取该服务所运行采用的方法名称
   * @return String
   */
  public String getImplementationMethod() {
    return implementationMethod;
  }

  /**
   * 获取该监控服务的代理名称
   * @return String
   */
  public String getAgentName() {
    return agentName;
  }

  /**
   * 获取是否是系统服务。true: 是系统服务，false: 非系统服务。
   * @return boolean
   */
  public boolean isSystemLevel() {
    return systemLevel;
  }

  /**
   * 获取服务所属的目录ID
   * @return String
   */
  public String getCatalogId() {
    return catalogId;
  }

  /**
   * 获取服务调用失败后的重试次数
   * @return int
   */
  public int getFailRetryTimes() {
    return failRetryTimes;
  }

  /**
   * 获取VOClass
   * @return String
   */
  public String getVOClass() {
    return VOClass;
  }

  /**
   * 返回当前服务配置是否是基础服务
   * @return boolean 是否为基础服务
   */
  public boolean isBasicService() {
    // The comparison ignores case, so a type of "Basic" or "BASIC" counts as basic. A null type
    // gives false, because the constant string is the receiver of the call.
    return "basic".equalsIgnoreCase(getType());
  }

  /**
   * 返回服务标准信息
   * @return String
   */
  public String toString() {
    // Builds the service fragment with CRLF line ends and fixed two-space indentation steps. It
    // reads configParamList, inputParamList, outputParamList and changeLogList without null
    // checks, so all four must have been set, as the XML constructor does.
    StringBuffer sb = new StringBuffer();
    sb.append("  <service>\r\n");
    sb.append("    <id>").append(this.id).append("</id>\r\n");
    sb.append("    <name>").append(this.name).append("</name>\r\n");
    sb.append("    <catalogId>").append(this.catalogId).append("</catalogId>\r\n");
    // id, name, catalogId, type and implementationWay are appended without encoding. A null one
    // shows up as the text "null", and markup characters in them go into the output unchanged.
    sb.append("    <type>").append(this.type).append("</type>\r\n");
    //VOClass属性
    sb.append("    <VOClass>").append(StringUtil.nvl(this.VOClass, "cn.com.lanbemex.foundation.architectures.soa.BaseServiceVO")).append("</VOClass>\r\n");
    //implementationClass属性
    sb.append("    <implementationClass>").append(StringUtil.nvl(this.implementationClass, "cn.com.lanbemex.foundation.architectures.soa.choreography.ServiceChoreographyEngine")).append("</implementationClass>\r\n");
    //implementationMethod属性
    sb.append("    <implementationMethod>").append(StringUtil.nvl(this.implementationMethod, "doService")).append("</implementationMethod>\r\n");
    sb.append("    <implementationWay>").append(this.implementationWay).
        append("</implementationWay>\r\n");
    sb.append("    <description>").append(StringUtil.toEncodedXml(this.description)).
        append("</description>\r\n");

    // failRetryTimes is written as its int value and systemLevel as "true" or "false".
    sb.append("    <failRetryTimes>").append(this.failRetryTimes).
        append("</failRetryTimes>\r\n");
    sb.append("    <systemLevel>").append(this.systemLevel).
        append("</systemLevel>\r\n");

    //Resource部分
    sb.append("    <resource>\r\n");
    // A null resourceFileNodes is skipped here, so the resource element is still emitted, just
    // empty. Each stored node is re-emitted through getNodeStr, six spaces in.
    if (this.resourceFileNodes != null) {
      for (int i = 0; i < this.resourceFileNodes.length; i++) {
        sb.append("      ").append(this.resourceFileNodes[i].getNodeStr()).
            append("\r\n");
      }
    }
    sb.append("    </resource>\r\n");

    //Event部分
    sb.append("    <event>\r\n");
    // Only the raw event strings are written, wrapped in an event element. The derived lists are
    // not serialized; the constructor rebuilds them from these strings on the next parse.
    sb.append("      <onBeforeService>").append(StringUtil.nvl(this.onBeforeService)).append(
        "</onBeforeService>\r\n");
    sb.append("      <onAfterService>").append(StringUtil.nvl(this.onAfterService)).append(
        "</onAfterService>\r\n");
    sb.append("    </event>\r\n");

    //config部分
    sb.append("    <config>\r\n");
    // Config rows are self-closing param elements with id, name, value and description attributes.
    // Value and description are encoded; id and name are written as they are.
    for (int i = 0; i < this.configParamList.size(); i++) {
      ServiceParam param = (ServiceParam) this.configParamList.get(i);
      sb.append("      <param").append(" id=\"").append(param.getId()).append(
          "\"").append(" name=\"").append(param.getName()).append("\"").append(
              " value=\"").append(StringUtil.toEncodedXml(param.getValue())).
          append("\"").append(" description=\"").append(
              StringUtil.toEncodedXml(param.getDescription())).append("\" />\r\n").
          toString();
    }
    sb.append("    </config>\r\n");

    //input部分
    sb.append("    <input>\r\n");
    // Input rows add type, nullEnable and maxLength to id and name. Only defaultValue and
    // description go through XML encoding.
    for (int i = 0; i < this.inputParamList.size(); i++) {
      ServiceParam param = (ServiceParam) this.inputParamList.get(i);
      sb.append("      <param").append(" id=\"").append(param.getId()).append(
          "\"").append(" name=\"").append(param.getName()).append("\"").append(
              " type=\"").append(param.getType()).append("\"").append(
              " nullEnable=\"").append(param.isNullEnable()).append("\"").append(
              " maxLength=\"").append(param.getMaxLength()).append("\"").append(
              " defaultValue=\"").append(StringUtil.toEncodedXml(param.getDefaultValue())).
          append("\"").append(" description=\"").append(
          StringUtil.toEncodedXml(param.getDescription())).append(
          "\" />\r\n").toString();
    }
    sb.append("    </input>\r\n");

    //output部分
    sb.append("    <output>\r\n");
    // Output rows carry id, name, type, defaultValue and description. defaultValue and description
    // are encoded.
    for (int i = 0; i < this.outputParamList.size(); i++) {
      ServiceParam param = (ServiceParam) this.outputParamList.get(i);
      sb.append("      <param").append(" id=\"").append(param.getId()).append(
          "\"").append(" name=\"").append(param.getName()).append("\"").append(
              " type=\"").append(param.getType()).append("\"").append(
              " defaultValue=\"").append(StringUtil.toEncodedXml(param.
          getDefaultValue())).append("\"").append(" description=\"").append(
          StringUtil.toEncodedXml(param.getDescription())).append(
          "\" />\r\n").toString();
    }
    sb.append("    </output>\r\n");

    //changeLog部分
    sb.append("    <changeLog>\r\n");
    // Each entry is appended through StringBuffer.append(Object), which uses the entry's own
    // toString. That text is inserted as is, with no indentation or line end added here.
    for (int i = 0; i < this.changeLogList.size(); i++) {
      sb.append(this.changeLogList.get(i));
    }
    sb.append("    </changeLog>\r\n");
    sb.append("  </service>\r\n");

    return sb.toString();
  }
}
