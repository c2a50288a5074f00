/*
 * Loads command configuration from XML into three static name-keyed maps and answers lookups
 * against them. initConfig replaces all three maps, then parses one file or every entry of a
 * directory. Each file can contribute target elements with tfield children, commandMapping
 * elements and mappingAction elements. A later entry with a name already present replaces the
 * earlier one after a logged warning, so parse order decides which duplicate wins. The getters and
 * exist checks read the maps, so initConfig must run first, and the getters log and return null
 * for unknown names.
 */
package cn.com.lanbemex.foundation.architectures.command.util;

import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.ITargetSelector;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.HashMap;

/**
 * 命令配置文件读取器
 * 通过调用initConfig(String configFileDir)方法可在使用前初始化加载所有CommandConfig
 */

public class ConfigReader {

  /**
   * Target的映射表(通过名称Name作为key)
   */
  private static HashMap   targetMap;

  /**
   * Command的映射表(通过名称Name作为key)
   */
  private static HashMap   commandMap;

  /**
   * Action的映射表（通过名称Name作为key）
   */
  private static HashMap   actionMap;

  /**
   * Holds this class's Class object once it has been loaded; it is passed to LogMgr as the logging
   * source.
   */
  static Class class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader;

  /**
   * 解析配置文件
   * @param configFilePath 配置文件的路径(全名,路径+文件名)
   */
  private static void parseConfigFile(String configFilePath){
    //非法文件不进行处理
    if(!FileUtil.isValidExtendName(configFilePath,"xml")) return;
    // Only files with an xml extension get this far; the whole file is read into one string, and
    // elements are then taken from it by tag name.
    String configContent = FileUtil.readFile(configFilePath);
    // An empty or unreadable file is skipped without touching any map.
    if(StringUtil.isNullString(configContent)) return;

    //转换成xml节点
    XmlNode[] targetNodes = XmlUtil.getElementNodeList(configContent,"target");
    // A null list means the file has no target elements.
    if(targetNodes!=null){
      //文件内存在target
      for(int i=0;i<targetNodes.length;i++){
        //逐个处理扫描到的target
        Target t = new Target();
        t.setName(targetNodes[i].getAttribute("name"));
        // tfield elements are searched only inside this target's own content, so each Tfield goes
        // to the target that encloses it.
        XmlNode[] tfieldNodes= XmlUtil.getElementNodeList(targetNodes[i].getValueStr(),"tfield");
        if(tfieldNodes!=null){
          //存在tfield标记
          for(int j=0;j<tfieldNodes.length;j++){
            Tfield tf = new Tfield();
            tf.setName(tfieldNodes[j].getAttribute("name"));
            tf.setContent(tfieldNodes[j].getValueStr());
            t.addTfield(tf);
          }
        }
        if(targetMap.containsKey(t.getName())){
          //如果有重复的配置项则打出警告信息
          LogMgr.debug(class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader == null ? class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader = class$("cn.com.lanbemex.foundation.architectures.command.util.ConfigReader") : class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader,"严重警告::系统发现Target["+t.getName()+"]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
        }
        // This put replaces any earlier target of the same name, including one from a file parsed
        // before, because the maps are cleared only in initConfig.
        targetMap.put(t.getName(),t);
      }
    }

    // commandMapping elements are taken from the whole file, independent of the targets above.
    XmlNode[] commandNodes = XmlUtil.getElementNodeList(configContent,"commandMapping");
    if(commandNodes!=null){
      for(int i=0;i<commandNodes.length;i++){
        CommandMapping cm = new CommandMapping();
        cm.setName(commandNodes[i].getAttribute("name"));
        cm.setType(commandNodes[i].getAttribute("type"));
        // The target attribute is stored as a name only and is not checked against targetMap here.
        cm.setTarget(commandNodes[i].getAttribute("target"));
        String targetSelectorClass = commandNodes[i].getAttribute("target-selector");
        // target-selector is optional; when given, the class is created by reflection and must
        // implement ITargetSelector and have a no-argument constructor.
        if(!StringUtil.isNullString(targetSelectorClass)){
          try{
            ITargetSelector targetSelector = (ITargetSelector)Class.forName(targetSelectorClass).newInstance();
            cm.setTargetSelector( targetSelector);
          }catch(Exception targetSelectorEx){
            // A bad selector class is only logged; the mapping is still registered below, without
            // a selector.
            LogMgr.debug(class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader == null ? class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader = class$("cn.com.lanbemex.foundation.architectures.command.util.ConfigReader") : class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader,"严重警告::系统发现CommandName["+cm.getName()+"]对应的target-selector["+targetSelectorClass+"]类型非法,正确应为[ITargetSelector]类型!请详细检查配置信息!");
            targetSelectorEx.printStackTrace();
          }
        }
        if(commandMap.containsKey(cm.getName())){
          //如果有重复的配置项则打出警告信息
          LogMgr.debug(class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader == null ? class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader = class$("cn.com.lanbemex.foundation.architectures.command.util.ConfigReader") : class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader,"严重警告::系统发现CommandName["+cm.getName()+"]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
        }
        commandMap.put(cm.getName(),cm);
      }
    }

    // Each mappingAction links an action name to a command name plus a receiver and a method,
    // which CommandFactory copies onto the command it builds.
    XmlNode[] actionNodes = XmlUtil.getElementNodeList(configContent,"mappingAction");
    if(actionNodes!=null){
      for(int i=0;i<actionNodes.length;i++){
        MappingAction ma = new MappingAction();
        ma.setName(actionNodes[i].getAttribute("name"));
        ma.setCommand(actionNodes[i].getAttribute("command"));
        ma.setReceiver(actionNodes[i].getAttribute("receiver"));
        ma.setMethod(actionNodes[i].getAttribute("method"));
        if(actionMap.containsKey(ma.getName())){
          //如果有重复的配置项则打出警告信息
          LogMgr.debug(class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader == null ? class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader = class$("cn.com.lanbemex.foundation.architectures.command.util.ConfigReader") : class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader,"严重警告::系统发现ActionName["+ma.getName()+"]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
        }
        // As with targets and commands, a duplicate action name replaces the earlier entry.
        actionMap.put(ma.getName(),ma);
      }
    }
  }//end of parseConfigFile

  /**
   * Loads a class by name and rethrows a missing class as NoClassDefFoundError; it fills the
   * cached Class field used for logging.
   */
  static Class class$(String x0) {
    try { return Class.forName(x0); }
    catch (ClassNotFoundException x1) { throw new NoClassDefFoundError(x1.getMessage()); }
  }

  /**
   * 某个Action是否存在
   * @param   actionName   Action的名称(key,要已在配置文件中定义过)
   * @return     存在返回true；否则false
   */
  public static boolean existAction(String actionName){
    // Unlike the getters, the exist checks are not synchronized and log nothing.
    return actionMap.containsKey(actionName);
  }

  /**
   * 某个Command是否存在
   * @param   commandName   Command的名称(key,要已在配置文件中定义过)
   * @return     存在返回true；否则false
   */
  public static boolean existCommand(String commandName){
      return commandMap.containsKey(commandName);
  }

  /**
   * 某个Target是否存在
   * @param   targetName   Target的名称(key,要已在配置文件中定义过)
   * @return     存在返回true；否则false
   */
  public static boolean existTarget(String targetName){
      return targetMap.containsKey(targetName);
  }

  /**
   * 根据名称获取对应Action的配置信息(MappingAction)
   * @param   actionName   Action的名称(key,要已在配置文件中定义过)
   * @return     actionName对应的Action的配置信息(MappingAction)实例;当没有对应的配置时返回null
   */
  public static synchronized MappingAction getActionSetting(String actionName){

    // A missing name is only logged; the get below then returns null, which callers must handle.
    if(!actionMap.containsKey(actionName)){
      LogMgr.debug(class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader == null ? class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader = class$("cn.com.lanbemex.foundation.architectures.command.util.ConfigReader") : class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader,"系统找不到action["+actionName+"]的配置!请详细检查配置信息!");
    }
    return (MappingAction)actionMap.get(actionName);
  }

  /**
   * 根据名称获取对应Command的配置信息(CommandMapping)
   * @param   commandName   Command的名称(key,要已在配置文件中定义过)
   * @return     commandName对应的Command的配置信息(CommandMapping)实例;当没有对应的配置时返回null
   */
  public static synchronized CommandMapping getCommandSetting(String commandName){

    // Same pattern as getActionSetting: the miss is logged and null is returned.
    if(!commandMap.containsKey(commandName)){
      LogMgr.debug(class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader == null ? class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader = class$("cn.com.lanbemex.foundation.architectures.command.util.ConfigReader") : class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader,"系统找不到command["+commandName+"]的配置!请详细检查配置信息!");
    }
    return (CommandMapping)commandMap.get(commandName);
  }

  /**
   * 根据名称获取对应Target的配置信息(Target)
   * @param   targetName   Target的名称(key,要已在配置文件中定义过)
   * @return     targetName对应的Target的配置信息(Target)实例;当没有对应的配置时返回null
   */
  public static synchronized Target getTargetSetting(String targetName){

    // Same pattern: the miss is logged and null is returned.
    if(!targetMap.containsKey(targetName)){
      LogMgr.debug(class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader == null ? class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader = class$("cn.com.lanbemex.foundation.architectures.command.util.ConfigReader") : class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader,"系统找不到target["+targetName+"]的配置!请详细检查配置信息!");
    }
    return (Target)targetMap.get(targetName);
  }

  /**
   * 读取指定路径下的所有Command的配置信息.
   * 如果configFileDir为一个file,则为读取指定文件名的配置信息
   * @param   configFileDir   配置文件所在的路径
   */
  public static synchronized void initConfig(String configFileDir){

    // New maps are made on every call, so calling again discards all earlier configuration, and
    // the maps are empty rather than null even when the path does not exist.
    targetMap = new HashMap();
    commandMap = new HashMap();
    actionMap = new HashMap();

    //分析所有*.xml文件
    File fileName = new File(configFileDir);
    // A path that does not exist leaves all three maps empty and skips the summary logging below.
    if(!fileName.exists()) return;
    if(fileName.isDirectory()){
       // Every directory entry is passed on; parseConfigFile drops names without an xml extension.
       String[] fileList = fileName.list();
       for(int i=0;i<fileList.length;i++){
         // list() returns bare names, so each one is appended to the directory string after that
         // string passes through FileUtil.formatFilePath.
         parseConfigFile(FileUtil.formatFilePath(configFileDir)+fileList[i]);
       }
    }else{
       parseConfigFile(configFileDir);
    }

    //调试用信息
    LogMgr.getLog(class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader == null ? class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader = class$("cn.com.lanbemex.foundation.architectures.command.util.ConfigReader") : class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader).debug("CommandConfig初始化结果如下:");
    // Dumps the content of each map at debug level once loading is done.
    LogMgr.getLog(class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader == null ? class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader = class$("cn.com.lanbemex.foundation.architectures.command.util.ConfigReader") : class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader).debug("targetMap:"+targetMap);
    LogMgr.getLog(class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader == null ? class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader = class$("cn.com.lanbemex.foundation.architectures.command.util.ConfigReader") : class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader).debug("commandMap:"+commandMap);
    LogMgr.getLog(class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader == null ? class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader = class$("cn.com.lanbemex.foundation.architectures.command.util.ConfigReader") : class$Icn$com$jdls$foundation$architectures$command$util$ConfigReader).debug("actionMap:"+actionMap);
  }//end of initConfig


  /**
   * 测试用的方法
   */
  public static void main(String args[]){
    // Manual check: loads a fixed directory and prints a few lookups, each of which depends on the
    // named entries being present there.
    try{
      initConfig("c:\\output");
    }catch(Exception e){
      e.printStackTrace();
    }

    System.out.println(getTargetSetting("JMSTarget").getName());
    System.out.println(getCommandSetting("ETAXCommand").getName());
    System.out.println(getActionSetting("4001").getReceiver());
    // The exist checks print true or false for each name, and each check looks only in its own
    // map.
    System.out.println(existAction("remoteETAX"));
    System.out.println(existAction("checkUserPassword"));

    System.out.println(existCommand("remoteETAX"));
    System.out.println(existCommand("JMSCommand"));

    System.out.println(existTarget("checkUserPassword"));
    System.out.println(existTarget("remoteETAX"));
  }

}//end of class ConfigReader
