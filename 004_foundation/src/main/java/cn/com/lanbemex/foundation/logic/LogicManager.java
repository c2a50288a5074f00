/*
 * Reads handler and logic definitions from XML and routes a request value object to the handler
 * that a logic names. Construction clears the two static maps, resolves the config path, and
 * parses either one file or every file in a directory; a later entry with the same name overwrites
 * an earlier one. getInstance builds the shared instance on first use, while getInstance(path)
 * rebuilds it and the maps on every call. handle picks a handler by the WEBFASTER-ACTION key, by a
 * handler-type request parameter, or by the logic's configured handler, and reports failures
 * through an error response object rather than by throwing.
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

/**
 * LogicManager
 */
public class LogicManager {
	// 设置文件的名称
	private static final String CONFIG_FILE_NAME = "BusinessLogic.xml";
	
	/**
	 * Either a single XML file or a directory of them; set by the constructor and read by
	 * loadConfig.
	 */
	private static String configPath = null;
	
	/**
	 * Maps a handler name to its HandlerElement; when a name repeats, the last one read is kept.
	 */
	private static HashMap handlerMap = null;
	
	/**
	 * Maps a logic name to its LogicElement and is filled the same way as the handler map.
	 */
	private static HashMap logicMap = null;
	
	/**
	 * Set only by getInstance(String); isInited, existHandler and existLogic test it.
	 */
	private static LogicManager instance = null;
	
	public LogicManager(String loadPath) {
		super();
		
		// The maps are static, so each new instance discards all definitions loaded by any earlier
		// one.
		handlerMap = new HashMap();
		logicMap = new HashMap();
		if (loadPath == null) {
			// With no path, the config is located as a resource relative to this class, so the
			// file must be present on the classpath for this line to succeed.
			configPath = this.getClass().getResource(CONFIG_FILE_NAME).getPath();
		} else {
			configPath = loadPath;
		}
		this.loadConfig();
	}
	
	/**
	 * <p>方法描述: 加载配置文件, 若为目录则加载目录下的所有文件</p>
	 */
	private void loadConfig() {
		File file = new File(configPath);
		// A missing path leaves both maps empty without any error, so every later lookup misses.
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// Only names directly inside the directory are visited, and each is passed to
			// loadFile, which filters by extension.
			String fileNameList[] = file.list();
			for (int i=0; i<fileNameList.length; i++) {
				StringBuffer buffer = new StringBuffer();
				// The directory path is normalised by formatFilePath before each file name is
				// appended directly to it.
				buffer.append(FileUtil.formatFilePath(configPath));
				buffer.append(fileNameList[i]);
				this.loadFile(buffer.toString());
			}
		} else {
			this.loadFile(configPath);
		}
	}
	
	/**
	 * <p>方法描述: 读取单个XML文件中的handler和logic配置</p>
	 * @param xmlFilePath
	 */
	private void loadFile(String xmlFilePath) {
		// Non-xml files and files with empty content are skipped silently, so a config directory
		// may hold other files.
		if (!FileUtil.isValidExtendName(xmlFilePath, "xml")) {
			return;
		}
		String xmlContent = FileUtil.readFile(xmlFilePath);
		if (StringUtil.isNullString(xmlContent)) {
			return;
		}
		// Logics store only handler names, so a logic may reference a handler defined in another
		// file; names are resolved at handle time.
		XmlNode[] handlerNodeList = XmlUtil.getElementNodeList(xmlContent, "handler");
		if (handlerNodeList != null) {
			for (int i=0; i<handlerNodeList.length; i++) {
				HandlerElement element = new HandlerElement();
				element.setName(handlerNodeList[i].getAttribute("name"));
				element.setPoolName(handlerNodeList[i].getAttribute("pool-name"));
				element.setType(handlerNodeList[i].getAttribute("type"));
				
				// A duplicate is only logged at debug level; the put below replaces the earlier
				// element.
				if (handlerMap.containsKey(element.getName())) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("严重警告::系统发现HandlerName[");
					buffer.append(element.getName());
					buffer.append("]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
					LogMgr.debug(this.getClass(), buffer.toString());
				}
				handlerMap.put(element.getName(), element);
			}
		}
		XmlNode[] logicNodeList = XmlUtil.getElementNodeList(xmlContent, "logic");
		if (logicNodeList != null) {
			for (int i=0; i<logicNodeList.length; i++) {
				LogicElement element = new LogicElement();
				element.setName(logicNodeList[i].getAttribute("name"));
				element.setHandler(logicNodeList[i].getAttribute("handler"));
				// The element's text body becomes the config string later passed to the handler's
				// handle call.
				element.setConfigStr(logicNodeList[i].getValueStr());
				
				if (logicMap.containsKey(element.getName())) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("严重警告::系统发现LogicName[");
					buffer.append(element.getName());
					buffer.append("]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
					LogMgr.debug(this.getClass(), buffer.toString());
				}
				logicMap.put(element.getName(), element);
			}
		}
	}
	
	/**
	 * Returns false until an instance has been created, because the maps are null until then.
	 */
	public static boolean existHandler(String handlerName) {
		if (isInited()) {
			if (handlerMap != null
					&& handlerMap.containsKey(handlerName)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean existLogic(String logicName) {
		if (isInited()) {
			if (logicMap != null
					&& logicMap.containsKey(logicName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Looks up the handler without creating anything; an unknown name is logged and gives null.
	 */
	public HandlerElement getHandlerElement(String handlerName) {
		HandlerElement element = (HandlerElement)handlerMap.get(handlerName);
		if (element == null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("系统找不到HANDLER[");
			buffer.append(handlerName);
			buffer.append("]!");
			LogMgr.debug(this.getClass(), buffer.toString());
			return null;
		}
		return element;
	}
	
	/**
	 * Loads from the default resource only on the first call; later calls return the same object.
	 */
	public static synchronized LogicManager getInstance() {
		if (instance == null) {
			return getInstance(null);
		}
		return instance;
	}
	
	/**
	 * Always builds a new instance and reloads, replacing the shared instance and the static maps.
	 */
	public static synchronized LogicManager getInstance(String loadPath) {
		instance = new LogicManager(loadPath);
		return instance;
	}
	
	public LogicElement getLogicElement(String logicName) {
		LogicElement element = (LogicElement)logicMap.get(logicName);
		if (element == null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("系统找不到LOGIC[");
			buffer.append(logicName);
			buffer.append("]!");
			LogMgr.debug(this.getClass(), buffer.toString());
			return null;
		}
		return element;
	}
	
	/**
	 * With no pool name, a new instance of the type class is made on each call. With a pool name,
	 * the pool is asked first, and the class is instantiated only if the pool returns null. Every
	 * failure is logged and yields null.
	 */
	public ILogicHandler getLogicHandler(String handlerName) {
		HandlerElement element = (HandlerElement)handlerMap.get(handlerName);
		if (element == null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("系统找不到HANDLER[");
			buffer.append(handlerName);
			buffer.append("]!");
			LogMgr.debug(this.getClass(), buffer.toString());
			return null;
		}
		if (StringUtil.isNullString(element.getPoolName())) {
			try {
				return (ILogicHandler)Class.forName(element.getType()).newInstance();
			} catch (Exception e) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("系统动态创建HANDLER[name:");
				buffer.append(element.getName());
				buffer.append(",type:");
				buffer.append(element.getType());
				buffer.append("]实例时出现异常[");
				buffer.append(e.getMessage());
				buffer.append("]!");
				LogMgr.error(this.getClass(),buffer.toString());
				LogMgr.getLog(this.getClass()).error(e);
				e.printStackTrace();
				return null;
			}
		} else {
			// The pooled object is cast directly, so the named pool must hold ILogicHandler
			// objects.
			ILogicHandler handler = (ILogicHandler)PoolManager.getPoolManagerInstance().getInstance(element.getPoolName());
			if (handler == null) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("系统找不到ObjectPool[");
				buffer.append(element.getPoolName());
				buffer.append("],将动态创建HANDLER[name:");
				buffer.append(element.getName());
				buffer.append(",type:");
				buffer.append(element.getType());
				buffer.append("]的实例...");
				LogMgr.debug(this.getClass(), buffer.toString());
				try {
					return (ILogicHandler)Class.forName(element.getType()).newInstance();
				} catch (Exception e) {
					buffer = new StringBuffer();
					buffer.append("系统动态创建HANDLER[name:");
					buffer.append(element.getName());
					buffer.append(",type:");
					buffer.append(element.getType());
					buffer.append("]实例时出现异常[");
					buffer.append(e.getMessage());
					buffer.append("]!");
					LogMgr.error(this.getClass(),buffer.toString());
					LogMgr.getLog(this.getClass()).error(e);
					e.printStackTrace();
				}
			} else {
				return handler;
			}
		}
		// Reached only when the pool gave null and creating the fallback instance failed.
		return null;
	}

	/**
	 * The three routes are tried in order, and the first that applies returns. For example, a
	 * request carrying handler-type skips the logic map entirely even if logicName is configured.
	 */
	public void handle(String logicName, BaseVO vo) {
		// The WEBFASTER-ACTION key takes precedence over everything else, and that handler gets an
		// empty config string.
		if (vo.getRequestDataMap().containsKey("WEBFASTER-ACTION")) {
			new WebfasterActionLogicHandler().handle("", vo);
			return;
		}
		String handlerType = vo.getRequestParameter("handler-type");
		String logicConfig = vo.getRequestParameter("logic-config");
		// logicConfig may be null here; it is forwarded unchanged.
		if (!StringUtil.isNullString(handlerType)) {
			this.handle(handlerType, logicConfig, vo);
			return;
		}
		LogicElement element = (LogicElement)logicMap.get(logicName);
		if (element == null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("系统找不到LOGIC[");
			buffer.append(logicName);
			buffer.append("]!");
			LogMgr.debug(this.getClass(), buffer.toString());
			// Errors are returned in the value object under the error key instead of being thrown,
			// so callers must check that key.
			vo.setResponseObject("error", buffer.toString());
			return;
		}
		// The logic element stores only a handler name, which is resolved at this point through
		// getLogicHandler.
		ILogicHandler handler = this.getLogicHandler(element.getHandler());
		if (handler == null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("系统找不到LOGIC[");
			buffer.append(element.getName());
			buffer.append("]的HANDLER[");
			buffer.append(element.getHandler());
			buffer.append("]!");
			LogMgr.error(this.getClass(), buffer.toString());
			vo.setResponseObject("error", buffer.toString());
			return;
		}
		// The handler receives the logic's XML body as its configuration.
		handler.handle(element.getConfigStr(), vo);
		return;
	}
	
	/**
	 * The class is loaded without initialising it, and asSubclass rejects any type that does not
	 * implement ILogicHandler before an instance is made. The class needs an accessible
	 * no-argument constructor.
	 */
	public void handle(String handlerType, String logicConfig, BaseVO vo) {
		if (StringUtil.isNullString(handlerType)) {
			String errorMsg = "handlerClass不能为空!";
			LogMgr.error(this.getClass(),errorMsg);
			vo.setResponseObject("error", errorMsg);
			return;
		}
		ILogicHandler hander = null;
		try {
			// 只创建ILogicHandler的实现类,类型不符时不初始化也不实例化
			hander = Class.forName(handlerType, false, LogicManager.class.getClassLoader()).asSubclass(ILogicHandler.class).newInstance();
		} catch (Exception e) {
			// Any failure, including a missing class or a type mismatch from asSubclass, ends here
			// and is reported in the value object.
			StringBuffer buffer = new StringBuffer();
			buffer.append("系统动态创建HANDLER[");
			buffer.append(handlerType);
			buffer.append("]实例时出现异常[");
			buffer.append(e.getMessage());
			buffer.append("]!");
			LogMgr.error(this.getClass(),buffer.toString());
			LogMgr.getLog(this.getClass()).error(e);
			e.printStackTrace();
			vo.setResponseObject("error", buffer.toString());
			return;
		}
		// Each call gets a new handler instance; nothing is pooled on this path.
		hander.handle(logicConfig, vo);
		return;
	}
	
	/**
	 * <p>方法名称: isInited</p>
	 * <p>方法描述: 判断配置文件是否已经初始化</p>
	 * 
	 * @return 初始化成功, 则返回true, 否则返回false
	 */
	public static boolean isInited() {
		// Shows only whether an instance was created, not whether any config file was found or
		// parsed.
		if (instance == null) {
			return false;
		}
		return true;
	}
}
