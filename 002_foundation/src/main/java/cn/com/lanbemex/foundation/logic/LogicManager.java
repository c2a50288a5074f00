/*
 * Loads handler and logic definitions from XML config files and dispatches named business logic to
 * handler instances. The constructor picks the config path, then buildLogicMap feeds each file to
 * readLogicConfigFile, which fills two static name-keyed maps. handle resolves a logic name to its
 * LogicElement, then its handler name to an ILogicHandler through getLogicHandler, and passes the
 * logic's config text to it. The maps and the singleton are static, so every instance reads and
 * resets the same state. Callers should go through getInstance, because isInited and the static
 * exist checks only report true once getInstance has stored an instance.
 */
package cn.com.lanbemex.foundation.logic;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.logic.handlers.WebfasterActionLogicHandler;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.HashMap;

public class LogicManager {

  private static final String     LOGIC_CONFIG_FILE_NAME = "BusinessLogic.xml";

  private static String           logicConfigFilePath    = null;

  /**
   * Handler name to HandlerElement; it is replaced with an empty map by every constructor call, so
   * building a second manager discards earlier definitions.
   */
  private static HashMap          handlerMap;

  /**
   * Logic name to LogicElement, rebuilt together with handlerMap.
   */
  private static HashMap          logicMap;

  private static LogicManager     logicManager           = null;


  public LogicManager(String logicConfigFilePath) {
    super();
    LogicManager.handlerMap = new HashMap();
    LogicManager.logicMap = new HashMap();
    if (logicConfigFilePath == null) {
      // A null path falls back to BusinessLogic.xml, looked up by Class.getResource relative to
      // this class's package.
      LogicManager.logicConfigFilePath = getClass().getResource(LogicManager.LOGIC_CONFIG_FILE_NAME).getPath();
    }
    else {
      LogicManager.logicConfigFilePath = logicConfigFilePath;
    }
    // Runs last, after both maps exist, because readLogicConfigFile puts into them directly.
    buildLogicMap();
  }

  public static boolean isInited() {
    return logicManager != null;
  }

  public static boolean existLogic(String logicName) {
    // Returns false before getInstance has run, even if a directly constructed manager has already
    // filled logicMap.
    if ( ( !isInited()) || (logicMap == null)) {
      return false;
    }
    else {
      return logicMap.containsKey(logicName);
    }
  }

  public static boolean existHandler(String handlerName) {
    if ( ( !isInited()) || (handlerMap == null)) {
      return false;
    }
    else {
      return handlerMap.containsKey(handlerName);
    }
  }

  public static synchronized LogicManager getInstance() {
    if (logicManager == null) {
      // Only the first call builds an instance; later calls return the stored one.
      return getInstance(null);
    }
    else {
      return logicManager;
    }
  }

  public static synchronized LogicManager getInstance(String logicConfigFilePath) {
    // Always builds a fresh manager and replaces the singleton, rereading every config file.
    logicManager = new LogicManager(logicConfigFilePath);
    return logicManager;
  }

  private void buildLogicMap() {
    File f = new File(logicConfigFilePath);
    // A missing path leaves both maps empty, and every later lookup then misses.
    if ( !f.exists()) {
      return;
    }
    if (f.isDirectory()) {
      // Entries are read in File.list order, which is unspecified, so it decides which duplicate
      // wins across files; non-xml entries are dropped by readLogicConfigFile.
      String[] ls = f.list();
      for (int i = 0; i < ls.length; i++) {
        readLogicConfigFile(FileUtil.formatFilePath(logicConfigFilePath) + ls[i]);
      }
    }
    else {
      readLogicConfigFile(logicConfigFilePath);
    }
  }

  public void readLogicConfigFile(String logicConfigFile) {
    // Anything without an xml extension is skipped silently.
    if ( !FileUtil.isValidExtendName(logicConfigFile, "xml")) {
      return;
    }
    String logicConfigFileString = FileUtil.readFile2(logicConfigFile);
    if (StringUtil.isNullString(logicConfigFileString)) {
      return;
    }
    // 解析XML文件
    XmlNode[] nodes = XmlUtil.getElementNodeList(logicConfigFileString, "handler");
    // Handlers are registered before logics, but logics store only a handler name, which is
    // resolved at call time, so order between files does not matter.
    if (nodes != null) {
      for (int i = 0; i < nodes.length; i++) {
        HandlerElement handlerElement = new HandlerElement();
        handlerElement.setName(nodes[i].getAttribute("name"));
        handlerElement.setPoolName(nodes[i].getAttribute("pool-name"));
        handlerElement.setType(nodes[i].getAttribute("type"));
        // A repeated name is logged and the later definition wins: if two files both define
        // handler h, the one read last stays in the map.
        if (handlerMap.containsKey(handlerElement.getName())) {
          LogMgr.debug(this.getClass(), "严重警告::系统发现HandlerName[" + handlerElement.getName() + "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
        }
        handlerMap.put(handlerElement.getName(), handlerElement);
      }
    }
    // LOGIC
    nodes = XmlUtil.getElementNodeList(logicConfigFileString, "logic");
    if (nodes != null) {
      for (int i = 0; i < nodes.length; i++) {
        LogicElement logicElement = new LogicElement();
        logicElement.setName(nodes[i].getAttribute("name"));
        logicElement.setHandler(nodes[i].getAttribute("handler"));
        // The element's text body is kept unparsed and handed to the handler as its config string.
        logicElement.setConfigStr(nodes[i].getValueStr());

        if (logicMap.containsKey(logicElement.getName())) {
          LogMgr.debug(this.getClass(), "严重警告::系统发现LogicName[" + logicElement.getName() + "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
        }
        logicMap.put(logicElement.getName(), logicElement);
      }
    }
  }

  public HandlerElement getHandlerElement(String name) {
    HandlerElement element = null;
    // Unlike existHandler, this does not check isInited and reads the map as last built.
    element = (HandlerElement) handlerMap.get(name);
    if (element == null) {
      LogMgr.debug(this.getClass(), "系统找不到HANDLER[" + name + "]!");
      return null;
    }
    else {
      return element;
    }
  }

  public LogicElement getLogicElement(String name) {
    LogicElement element = null;
    element = (LogicElement) logicMap.get(name);
    if (element == null) {
      LogMgr.debug(this.getClass(), "系统找不到LOGIC[" + name + "]!");
      return null;
    }
    else {
      return element;
    }
  }

  public ILogicHandler getLogicHandler(String name) {
    HandlerElement element = null;
    element = (HandlerElement) handlerMap.get(name);
    if (element == null) {
      LogMgr.debug(this.getClass(), "系统找不到HANDLER[" + name + "]!");
      return null;
    }
    // 未配置对象池时直接反射创建实例
    if (StringUtil.isNullString(element.getPoolName())) {
      try {
        return (ILogicHandler) Class.forName(element.getType()).newInstance();
      }
      catch (Exception ex) {
        LogMgr.error(this.getClass(), "系统动态创建HANDLER[name:" + element.getName() + ",type:" + element.getType() + "]实例时出现异常[" + ex.getMessage() + "]!");
        LogMgr.getLog(this.getClass()).error("系统错误，错误信息", ex);
        ex.printStackTrace();
        // A creation failure is logged and reported to the caller as null.
        return null;
      }
    }
    // With a pool name, the handler comes from the named object pool, so instances may be shared
    // between calls.
    ILogicHandler obj = (ILogicHandler) PoolManager.getPoolManagerInstance().getInstance(element.getPoolName());
    if (obj == null) {
      // A null from the pool falls back to reflective creation; if that also fails, obj stays
      // null.
      LogMgr.debug(this.getClass(), "系统找不到ObjectPool[" + element.getPoolName() + "],将动态创建HANDLER[name:" + element.getName() + ",type:" + element.getType() + "]的实例...");
      try {
        obj = (ILogicHandler) Class.forName(element.getType()).newInstance();
      }
      catch (Exception ex) {
        LogMgr.error(this.getClass(), "系统动态创建HANDLER[name:" + element.getName() + ",type:" + element.getType() + "]实例时出现异常[" + ex.getMessage() + "]!");
        LogMgr.getLog(this.getClass()).error("系统错误，错误信息", ex);
        ex.printStackTrace();
      }
    }
    return obj;
  }

  /**
   * 根据逻辑名称调用业务逻辑处理器执行相应的任务.
   * 
   * @param logicName Logic名称
   * @param vo 值信息对象
   */
  public void handle(String logicName, BaseVO vo) {
    ILogicHandler handler;
    // Routes are tried in a fixed order: the WEBFASTER-ACTION request key first, then the
    // handler-type request parameter, and logicName only when neither is present.
    if (vo.getRequestDataMap().containsKey("WEBFASTER-ACTION")) {
      handler = new WebfasterActionLogicHandler();
      // The logic config is passed as an empty string on this route, and logicName is not used.
      handler.handle("", vo);
      return;
    }
    String handlerClass = vo.getRequestParameter("handler-type");
    String logicConfig = vo.getRequestParameter("logic-config");
    if ( !StringUtil.isNullString(handlerClass)) {
      // The handler class and its config both come from the request here, so the configured maps
      // are bypassed.
      handle(handlerClass, logicConfig, vo);
      return;
    }

    LogicElement element = null;
    element = (LogicElement) logicMap.get(logicName);
    if (element == null) {
      LogMgr.debug(this.getClass(), "系统找不到LOGIC[" + logicName + "]!");
      // Failures are reported through the response object under key error instead of being thrown.
      vo.setResponseObject("error", "系统找不到LOGIC[" + logicName + "]!");
      return;
    }
    handler = getLogicHandler(element.getHandler());
    if (handler == null) {
      String errorMsg = "系统找不到LOGIC[" + element.getName() + "]的HANDLER[" + element.getHandler() + "]!";
      LogMgr.error(this.getClass(), errorMsg);
      vo.setResponseObject("error", errorMsg);
      return;
    }
    // Hands over the stored element body, not anything taken from the request.
    handler.handle(element.getConfigStr(), vo);
  }

  public void handle(String handlerClass, String logicConfig, BaseVO vo) {
    if (StringUtil.isNullString(handlerClass)) {
      String errorMsg = "handlerClass不能为空!";
      LogMgr.error(this.getClass(), errorMsg);
      vo.setResponseObject("error", errorMsg);
      return;
    }
    ILogicHandler handler = null;
    try {
      // 只创建ILogicHandler的实现类,类型不符时不初始化也不实例化
      handler = Class.forName(handlerClass, false, LogicManager.class.getClassLoader()).asSubclass(ILogicHandler.class).newInstance();
    }
    catch (Exception ex) {
      String errorMsg = "系统动态创建HANDLER[" + handlerClass + "]实例时出现异常[" + ex.getMessage() + "]!";
      LogMgr.error(this.getClass(), errorMsg);
      LogMgr.getLog(this.getClass()).error("系统错误，错误信息", ex);
      ex.printStackTrace();
      // Any failure, including a class that does not implement ILogicHandler or has no usable
      // no-arg constructor, ends with an error response and no call to a handler.
      vo.setResponseObject("error", errorMsg);
      return;
    }
    handler.handle(logicConfig, vo);
  }

}
