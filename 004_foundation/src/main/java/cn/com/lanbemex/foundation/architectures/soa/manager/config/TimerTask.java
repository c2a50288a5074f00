/*
 * Holds a scheduled task's name, script, cron expression, auto-start flag and description, read
 * from and written to a task XML fragment. The String constructor decodes each text element and
 * toString encodes it again, so the two forms round-trip. uniqueHandleID and status are only set
 * through their setters and are not part of the XML form, so a task rebuilt from its own toString
 * text has both null.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

/**
 * <p>
 * Description: 定时任务
 */
public class TimerTask {
  /**
   * 名称
   */
  private String name;

  /**
   * 执行语句
   */
  private String script;

  /**
   * 时间设置
   */
  private String cronExpression;

  /**
   * 是否自动启动
   */
  private boolean autoStart;

  /**
   * 唯一标识
   */
  private String uniqueHandleID;

  /**
   * 任务描述
   */
  private String description;

  /**
   * 状态
   */
  private String status;

  /**
   * 构造函数
   */
  public TimerTask() {
  }

  /**
   * 构造函数
   * @param xml String
   */
  public TimerTask(String xml) {
    // All five elements are read without null checks, so the XML must contain each of them. Text
    // values are unescaped before they are stored.
    setName(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(xml, "name").getValueStr()));
    setScript(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(xml, "script").getValueStr()));
    setCronExpression(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(xml, "cronExpression").getValueStr()));
    // autoStart is converted by SysUtil.getBoolean without XML decoding. This matches toString,
    // which writes it as plain true or false.
    setAutoStart(SysUtil.getBoolean(XmlUtil.getFirstElementNode(xml, "autoStart").getValueStr()));
    setDescription(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(xml, "description").getValueStr()));
  }

  /**
   * 设置名称
   * @param name String
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * 设置脚本
   * @param script String
   */
  public void setScript(String script) {
    this.script = script;
  }

  /**
   * 设置时间表达式
   * @param cronExpression String
   */
  public void setCronExpression(String cronExpression) {
    this.cronExpression = cronExpression;
  }

  /**
   * 设置是否自动启动
   * @param autoStart boolean
   */
  public void setAutoStart(boolean autoStart) {
    this.autoStart = autoStart;
  }

  /**
   * 设置唯一标识
   * @param uniqueHandleID String
   */
  public void setUniqueHandleID(String uniqueHandleID) {
    this.uniqueHandleID = uniqueHandleID;
  }

  /**
   * 设置描述
   * @param description String
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * 设置状态
   * @param status String
   */
  public void setStatus(String status) {
    this.status = status;
  }

  /**
   * 返回名称
   * @return String
   */
  public String getName() {
    return name;
  }

  /**
   * 返回脚本信息
   * @return String
   */
  public String getScript() {
    return script;
  }

  /**
   * 返回时间表达式
   * @return String
   */
  public String getCronExpression() {
    return cronExpression;
  }

  /**
   * 返回是否自动启动
   * @return boolean
   */
  public boolean isAutoStart() {
    return autoStart;
  }

  /**
   * 返回唯一标志
   * @return String
   */
  public String getUniqueHandleID() {
    return uniqueHandleID;
  }

  /**
   * 返回描述信息
   * @return String
   */
  public String getDescription() {
    return description;
  }

  /**
   * 返回状态信息
   * @return String
   */
  public String getStatus() {
    return this.status;
  }

  /**
   * 返回定时任务的字符串形式
   * @return String
   */
  public String toString() {
    // Produces a task block indented by two spaces with CRLF line ends. name, script,
    // cronExpression and description pass through StringUtil.toEncodedXml, so markup characters in
    // a script or cron expression do not break the surrounding XML.
    StringBuffer sb = new StringBuffer();
    sb.append("  <task>\r\n");
    sb.append("    <name>").append(StringUtil.toEncodedXml(this.name)).
        append("</name>\r\n");
    sb.append("    <script>").append(StringUtil.toEncodedXml(this.script)).
        append("</script>\r\n");
    sb.append("    <cronExpression>").append(StringUtil.toEncodedXml(this.
        cronExpression)).append("</cronExpression>\r\n");
    sb.append("    <autoStart>").append(this.autoStart).append("</autoStart>\r\n");
    sb.append("    <description>").append(StringUtil.toEncodedXml(this.
        description)).append("</description>\r\n");
    sb.append("  </task>\r\n");
    return sb.toString();
  }
}
