/*
 * Holds one scheduled task: name, script, cron expression, auto-start flag and description. It is
 * read from a task fragment, and toString writes it back in the same layout. Text values are
 * un-escaped on read and escaped on write with the StringUtil XML helpers. uniqueHandleID and
 * status are not part of the XML; they are set and read only through their accessors.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

/**
 * <p>Title: 定时任务对象</p>
 *
 * <p>Description: 用来描述定时任务的基本信息和执行动作</p>
 *
 */
public class TimerTask  {
  private String name;
  private String script;
  private String cronExpression;
  private boolean autoStart;
  private String description;

  /**
   * 任务的唯一处置ID
   */
  private String uniqueHandleID;

  /**
   * 任务的状态
   */
  private String status;

  public TimerTask() {

  }

  /**
   * 从如下格式的Xml文本构造定时任务：
   * <task>
   * <name>...</name>
   * <script>...</script>
   * <cronExpression>...</cronExpression>
   * <autoStart>...</autoStart>
   * <description>...</description>
   * </task>
   * @param xml String
   */
  public TimerTask(String xml) {
    // All five elements are read without a null check, so the fragment must contain each of them.
    this.setName(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(xml,"name").getValueStr()));
    this.setScript(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(xml,"script").getValueStr()));
    this.setCronExpression(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(xml,"cronExpression").getValueStr()));
    // autoStart is converted with SysUtil.getBoolean and is the only value that isn't un-escaped.
    this.setAutoStart(SysUtil.getBoolean(XmlUtil.getFirstElementNode(xml,"autoStart").getValueStr()));
    this.setDescription(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(xml,"description").getValueStr()));
  }

  public void setName(String name) {
    this.name=name;
  }
  public void setScript(String script){
    this.script=script;
  }
  public void setCronExpression(String cronExpression){
    this.cronExpression=cronExpression;
  }
  public void setAutoStart(boolean autoStart){
    this.autoStart=autoStart;
  }
  public void setUniqueHandleID(String uniqueHandleID){
    this.uniqueHandleID=uniqueHandleID;
  }
  public void setDescription(String description){
    this.description=description;
  }
  public void setStatus(String status){
    this.status=status;
  }

  public String getName() {
    return this.name;
  }
  public String getScript(){
    return this.script;
  }
  public String getCronExpression(){
    return this.cronExpression;
  }
  public boolean isAutoStart(){
    return this.autoStart;
  }
  public String getUniqueHandleID(){
    return this.uniqueHandleID;
  }
  public String getDescription(){
    return this.description;
  }
  public String getStatus(){
    return this.status;
  }
  /**
   * The text fields are escaped to mirror the un-escaping in the constructor. The flag is appended
   * through StringBuffer.append(boolean), and uniqueHandleID and status are left out.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("  <task>\r\n");
    sb.append("    <name>").append(StringUtil.toEncodedXml(name)).append("</name>\r\n");
    sb.append("    <script>").append(StringUtil.toEncodedXml(script)).append("</script>\r\n");
    sb.append("    <cronExpression>").append(StringUtil.toEncodedXml(cronExpression)).append("</cronExpression>\r\n");
    sb.append("    <autoStart>").append(this.autoStart).append("</autoStart>\r\n");
    sb.append("    <description>").append(StringUtil.toEncodedXml(description)).append("</description>\r\n");
    sb.append("  </task>\r\n");
    return sb.toString();

  }
}
