/*
 * Keeps a shared registry of SOA service definitions and runs services against it.
 * loadServiceDatabase reads the catalog, description, choreography and agent XML files under
 * databasePath into static tables, in an order where descriptions attach to catalogs already
 * loaded and agents attach to descriptions already loaded; the save methods back up each file and
 * then write the in-memory state back out. doService validates input against a description and
 * then hands the work either to SoaServiceBroker in this process or, for basic services with
 * agents, to a remote agent over SctpClient, choosing agents round-robin. Runs can be recorded in
 * a bounded instance cache, which feeds the running and error counters, the monitoring queries and
 * killServiceInstance.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.architectures.aop.IAppInvocationHandler;
import cn.com.lanbemex.foundation.architectures.soa.Constants;
import cn.com.lanbemex.foundation.architectures.soa.agent.SoaServiceBroker;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.ScriptParser;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyTransition;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceAgent;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceCatalog;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceChoreography;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceParam;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ValidationNode;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.log.MemoryLogAppender;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.service.sctp.SctpClient;
import cn.com.lanbemex.foundation.service.sctp.SctpServer;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;
import cn.com.dalderix.baseserver.service.common.InterfaceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Normally reached through getInstance, but the registry maps, lists and counters are static
 * fields, so any second instance made with new shares them. The constructor, however, assigns a
 * fresh serviceInstanceCache, so building another manager drops every recorded instance.
 */
public class SoaServiceManager {
	/**
	 * Separate log channel for trace lines of the form uid$event#detail, written around each
	 * remote agent call in invokeServiceBroker.
	 */
	private static Log logcenter = LogFactory.getLog("log_center_uid");
	/**
	 * Soa容器构件管理器实例
	 */
	private static SoaServiceManager soaServiceManager = null;
	/**
	 * 日志对象
	 */
	private final static transient Log log = LogFactory
			.getLog(SoaServiceManager.class.getName());
	/**
	 * Gates only the debug helper method, so the long trace lines written from doService stay
	 * silent when this is false. Direct LogMgr.debug calls elsewhere in the class still run.
	 */
	private boolean debug;
	/**
	 * Soa容器全部的数据库文件存放路径
	 */
	private String databasePath;
	/**
	 * Soa容器内部全部的业务构件服务的id列表
	 */
	private static ArrayList appServiceIdList;
	/**
	 * 全部Service构件的描述列表,主键为service的id,值为ServiceDescription对象
	 */
	private static Hashtable serviceDescriptionMap;
	/**
	 * 全部Service构件的编排对象的缓存,主键为service的id,值为ServiceChoreography对象
	 */
	private static Hashtable serviceChoreographyMap;
	/**
	 * 全部Service构件的代理列表,主键为代理的name,值为ServiceAgent对象
	 */
	private static Hashtable serviceAgentMap;
	/**
	 * 全部Service构件的目录结构缓存,主键为目录的id,值为ServiceCatalog对象
	 */
	private static Hashtable serviceCatalogMap;
	/**
	 * 系统维护的顶层目录名列表,为String类型
	 */
	private static ArrayList rootCatalogList;
	/**
	 * Service构件执行过程中的上下文对象的缓存
	 */
	private static LinkedList serviceInstanceCache;
	/**
	 * 当前Soa容器运行Service实例数,包含所有的Service实例,包括Basic构件服务实例和Compound构件服务实例
	 */
	private static int runningServiceInstanceCount = 0;
	/**
	 * 当前Soa容器运行异常服务实例数
	 */
	private static int errorServiceInstanceCount = 0;
	/**
	 * Limit on numbered copies that backupFile keeps per file in each day's directory. With 10,
	 * copies run from 1_ to 10_, and once ten exist the oldest is dropped and the others shift
	 * down.
	 */
	private static int maxBackupFileCount = 10;
	/**
	 * 每个工作线程正在执行的脚本解释器的列表,主键为thread对象的name,值为ScriptParser对象
	 */
	private static Hashtable scriptParserMap = new Hashtable();
	/**********************************************************************************************************
	 * Soa容器系统级service描述文件名
	 *********************************************************************************************************/
	public final static String systemServiceDescriptionFileName = "soaServiceDescriptionSystem.xml";
	/**********************************************************************************************
	 * Soa容器系统级service编排文件名
	 *********************************************************************************************/
	public final static String systemServiceChoreographyFileName = "soaServiceChoreographySystem.xml";
	/**********************************************************************************************************
	 * Soa容器用户级service描述文件名
	 *********************************************************************************************************/
	public final static String appServiceDescriptionFileName = "soaServiceDescriptionApp.xml";
	/**********************************************************************************************
	 * Soa容器用户级service编排文件名
	 *********************************************************************************************/
	public final static String appServiceChoreographyFileName = "soaServiceChoreographyApp.xml";
	/**********************************************************************************************
	 * Soa容器的全局函数库文件名
	 **********************************************************************************************/
	public final static String soaFunctionFileName = "soaFunction.xml";
	/**********************************************************************************************
	 * Soa容器的参数类型自定义校验文件名
	 */
	public final static String soaValidationFileName = "soaValidation.xml";
	/**********************************************************************************************
	 * Soa容器版本号配置文件名
	 */
	public final static String soaVersionFileName = "soaVersion.txt";
	/**********************************************************************************************
	 * Soa容器service服务构件目录结构文件名
	 **********************************************************************************************/
	public final static String serviceCatalogFileName = "soaServiceCatalog.xml";
	/**********************************************************************************************
	 * Soa容器service服务构件的代理数组配置文件名
	 **********************************************************************************************/
	public final static String serviceAgentFileName = "soaServiceAgent.xml";
	/**********************************************************************************************
	 * Soa容器的服务策略配置文件名
	 **********************************************************************************************/
	public final static String servicePolicyFileName = "soaServicePolicy.xml";
	/**
	 * Soa容器的全局函数库脚本
	 */
	public static String soaFunctionScript = "";
	private String user;
	/**
	 * Password sent to agents by setAgentSctpMaxConnCount and getAgentSctpMonitorData;
	 * invokeServiceBroker sends the agent's own password instead of this one.
	 */
	private String password;
	/**
	 * Capacity of serviceInstanceCache. Zero or less turns off instance recording in doService, so
	 * the cache, the per-service counts and the monitoring lists stay empty.
	 */
	private int cacheSize;
	/**
	 * Named string validation types from soaValidation.xml, keyed by name. The map is created in
	 * loadServiceDatabase, so loadSoaValidation and getParamTypeDescription depend on that method
	 * having run first.
	 */
	private HashMap validationTypeMap = null;
	/**
	 * 是否把Service运行监控数据保存到数据库的开关
	 */
	private boolean saveMonitorDataToDatabase = false;
	/**
	 * Database name passed to each SaveMonitorDataTask when saveMonitorDataToDatabase is on.
	 */
	private String monitorDatabaseName;
	/**
	 * Attached from outside through setSoaManagerServer. isStarted tests it, and the Sctp getters
	 * and setters below dereference it, so they throw NullPointerException until it is set.
	 */
	private SctpServer soaManagerServer;
	private String uddiRegistedContainerName;
	private String mainUddiServerIP;
	private int mainUddiServerPort;
	private String mainUddiServerPassword;
	/**
	 * The token, queue, async and UDDI fields around here are only stored and returned by their
	 * setters and getters; no other logic in this class reads them.
	 */
	private int tokenNum = 0;
	private int currentTokenNum = 0;
	private int currentQueueLength = 0;
	private boolean asynMode;
	private boolean backupUDDIServerIsValid;
	private String uddiServerIpBackup;
	private String uddiServerPasswordBackup;
	private int uddiServerPortBackup;
	/**
	 * Defaults to 1.0. loadVersionConfig and setVersion both turn a bare 1 into 1.0, so the two
	 * spellings compare equal.
	 */
	private String version = "1.0";

	/**********************************************************************************************************
	 * SoaServiceManager类的构造函数,设置默认的databasePath.
	 *********************************************************************************************************/
	public SoaServiceManager() {
		// Every load, save and backup path is built by joining a file name onto this directory, so
		// a different path must be set before loadServiceDatabase runs for it to take effect.
		setDatabasePath(AppEnv.getAppFilePath() + "SoaContainer/database/");
		// Reassigns the shared static cache, which empties the instance history kept by any
		// earlier manager.
		serviceInstanceCache = new LinkedList();
	}

	/**********************************************************************************************
	 * 获得当前Service构件管理器的唯一实例对象
	 **********************************************************************************************/
	public static SoaServiceManager getInstance() {
		// The manager is built only on the first call; later calls return the stored object, which
		// may be the proxy returned by bind rather than the plain manager.
		if (soaServiceManager == null) {
			soaServiceManager = new SoaServiceManager();
			// When the monitoring parameter is true, the new manager is passed to the handler's
			// bind and the result replaces the stored instance, so calls can be intercepted. The
			// cast requires bind to return an object of this class.
			if (SysUtil.getBoolean(AppEnv
					.getParameter("enable_monitor_architectures"))) {
				LogMgr
						.debug(
								SoaServiceManager.class,
								"enable_monitor_architectures全局参数为true,当前模式支持运维监控组件监控架构!");
				IAppInvocationHandler appInvocationHander = (IAppInvocationHandler) InterfaceFactory
						.getInstance().getInterface("appMonitorHandlerForSOA");
				// Without a registered handler the plain manager is kept and only a debug line
				// records why.
				if (appInvocationHander == null)
					LogMgr
							.debug(
									SoaServiceManager.class,
									"没有发现appMonitorHandlerForSOA对应的接口实现类,可能原因:Interface框架没有加载成功!");
				else
					soaServiceManager = (SoaServiceManager) appInvocationHander
							.bind(soaServiceManager);
			} else
				LogMgr
						.debug(
								SoaServiceManager.class,
								"enable_monitor_architectures全局参数为false,当前模式不支持运维监控组件监控!");
		}
		return soaServiceManager;
	}

	/**
	 * Does not call getInstance, so it reports false before first use as well as before a server
	 * is attached.
	 */
	public static boolean isStarted() {
		return soaServiceManager != null
				&& soaServiceManager.getSoaManagerServer() != null;
	}

	public void setSoaManagerServer(SctpServer soaManagerServer) {
		this.soaManagerServer = soaManagerServer;
	}

	/**
	 * Like the getters and setter below, this delegates to soaManagerServer and so needs
	 * setSoaManagerServer to have run.
	 */
	public int getSctpCurrentClientCount() {
		return soaManagerServer.getCurrentClientCount();
	}

	public int getSctpMaxConnCount() {
		return soaManagerServer.getMaxConnCount();
	}

	public void setSctpMaxConnCount(int max) {
		LogMgr.debug(getClass(), "设置容器的最大连接数为:" + max);
		soaManagerServer.setMaxConnCount(max);
	}

	public SctpServer getSoaManagerServer() {
		return soaManagerServer;
	}

	public int getPort() {
		return soaManagerServer.getPort();
	}

	public String getIp() {
		return soaManagerServer.getIp();
	}

	/**
	 * Sends maxConnCount as text inside a one-entry map, serialised, to the named agent under
	 * command _setAgentMonitorData, using the manager's password. It returns true on success. An
	 * error starting with the connect-failure constant marks the agent invalid, which makes
	 * locateAgent skip it from then on. An unknown agent name yields null from getServiceAgent and
	 * a NullPointerException at the execute call.
	 */
	public boolean setAgentSctpMaxConnCount(String agentName, int max) {
		HashMap input = new HashMap();
		input.put("maxConnCount", "" + max);
		ServiceAgent agent = getServiceAgent(agentName);
		byte requestData[] = null;
		try {
			requestData = SysUtil.objectToByte(input);
		} catch (Exception ex) {
			// Serialisation failure ends the call with false before any network traffic.
			LogMgr.error(getClass(), "请求的数据格式不正确,错误为:" + ex.getMessage(), ex);
			ex.printStackTrace();
			return false;
		}
		CommandHandleResult chr = SctpClient.execute(agent.getIp(), agent
				.getPort(), password, "_setAgentMonitorData", requestData);
		if (chr.isSuccess())
			return true;
		// Only connection failures invalidate the agent; other errors are logged and returned as
		// false while the agent stays in rotation.
		if (chr.getError().startsWith(Constants.JDLS_SOA_ERROR_SCTP_CONNECT)) {
			LogMgr.debug(getClass(), "代理[name:" + agentName + ",ip:"
					+ agent.getIp() + ",port:" + agent.getPort() + "]连接异常!");
			agent.setValid(false);
		}
		LogMgr.debug(getClass(), chr.getError());
		return false;
	}

	/**
	 * Asks the named agent for its monitor data with an empty payload. On success the reply bytes
	 * are turned back into a HashMap; every failure instead returns a map holding only an error
	 * entry, so callers check for error rather than catching. A connect failure marks the agent
	 * invalid, as in setAgentSctpMaxConnCount.
	 */
	public HashMap getAgentSctpMonitorData(String agentName) {
		ServiceAgent agent = getServiceAgent(agentName);
		byte requestData[] = "".getBytes();
		CommandHandleResult chr = SctpClient.execute(agent.getIp(), agent
				.getPort(), password, "_getAgentMonitorData", requestData);
		if (chr.isSuccess())
			try {
				// The cast requires the agent to reply with a serialised HashMap; any other type
				// or corrupt bytes land in the catch below.
				return (HashMap) SysUtil.byteToObject(chr.getResult());
			} catch (Exception ex) {
				LogMgr.error(getClass(), ex.getMessage(), ex);
				ex.printStackTrace();
				HashMap result = new HashMap();
				result.put("error", "99999984返回的数据格式不正确,错误为:" + ex.getMessage());
				return result;
			}
		if (chr.getError().startsWith(Constants.JDLS_SOA_ERROR_SCTP_CONNECT)) {
			LogMgr.debug(getClass(), "代理[name:" + agentName + ",ip:"
					+ agent.getIp() + ",port:" + agent.getPort() + "]连接异常!");
			agent.setValid(false);
		}
		LogMgr.debug(getClass(), chr.getError());
		HashMap result = new HashMap();
		result.put("error", chr.getError());
		return result;
	}

	/**********************************************************************************************
	 * 加载Soa容器的全部业务构件配置数据
	 **********************************************************************************************/
	public void loadServiceDatabase() {
		// Every registry map and list is recreated here, so a reload drops runtime additions that
		// were never saved. The instance cache and the script parser map are left untouched.
		validationTypeMap = new HashMap();
		appServiceIdList = new ArrayList();
		serviceDescriptionMap = new Hashtable();
		serviceChoreographyMap = new Hashtable();
		serviceAgentMap = new Hashtable();
		serviceCatalogMap = new Hashtable();
		rootCatalogList = new ArrayList();
		LogMgr.debug(getClass(), "===正在加载SOA服务构件...");
		// 加载目录结构配置数据
		String tempFile = getDatabasePath() + serviceCatalogFileName;
		// Catalogs load first so that loadServiceDescriptionConfig can find each description's
		// catalog and register the service there. A missing or empty file is skipped without
		// error, as with each file below.
		if (FileUtil.exists(tempFile)) {
			LogMgr.debug(getClass(), "\r\n正在加载文件[" + tempFile + "]...");
			String data = FileUtil.readFile2(tempFile);
			if (!StringUtil.isNullString(data))
				loadServiceCatalogConfig(data);
		}
		// 加载系统级构件描述数据
		tempFile = getDatabasePath() + systemServiceDescriptionFileName;
		// System descriptions load before app ones. If the app file repeats a system id, the app
		// entry replaces it and, since it is not system-level, it joins appServiceIdList and is
		// written to the app file on the next save.
		if (FileUtil.exists(tempFile)) {
			LogMgr.debug(getClass(), "\r\n正在加载文件[" + tempFile + "]...");
			String data = FileUtil.readFile2(tempFile);
			if (!StringUtil.isNullString(data))
				loadServiceDescriptionConfig(data, true);
		}
		// 加载用户级构件描述数据
		tempFile = getDatabasePath() + appServiceDescriptionFileName;
		if (FileUtil.exists(tempFile)) {
			LogMgr.debug(getClass(), "\r\n正在加载文件[" + tempFile + "]...");
			String data = FileUtil.readFile2(tempFile);
			if (!StringUtil.isNullString(data))
				loadServiceDescriptionConfig(data, false);
		}
		// 加载系统级构件编排数据
		tempFile = getDatabasePath() + systemServiceChoreographyFileName;
		// Choreography loading never consults descriptions. Its place in the sequence only decides
		// which file wins on a duplicate service id: app entries overwrite system ones.
		if (FileUtil.exists(tempFile)) {
			LogMgr.debug(getClass(), "\r\n正在加载文件[" + tempFile + "]...");
			String data = FileUtil.readFile2(tempFile);
			if (!StringUtil.isNullString(data))
				loadServiceChoreographyConfig(data, true);
		}
		// 加载用户级构件编排数据
		tempFile = getDatabasePath() + appServiceChoreographyFileName;
		if (FileUtil.exists(tempFile)) {
			LogMgr.debug(getClass(), "\r\n正在加载文件[" + tempFile + "]...");
			String data = FileUtil.readFile2(tempFile);
			if (!StringUtil.isNullString(data))
				loadServiceChoreographyConfig(data, false);
		}
		// 加载构件代理配置数据
		tempFile = getDatabasePath() + serviceAgentFileName;
		// Agents load after all descriptions because loadServiceAgentConfig adds each agent's name
		// to the descriptions it lists. An id with no description at that point gets no agent
		// name.
		if (FileUtil.exists(tempFile)) {
			LogMgr.debug(getClass(), "\r\n正在加载文件[" + tempFile + "]...");
			String data = FileUtil.readFile2(tempFile);
			if (!StringUtil.isNullString(data))
				loadServiceAgentConfig(data);
		}
		// 加载脚本函数库
		loadSoaFunctionScript();
		// Writes into validationTypeMap, which is only non-null once the reset at the top of this
		// method has run.
		loadSoaValidation();
		// 加载Soa容器当前的版本信息
		loadVersionConfig();
		// 在构件描述库中上没有发现回显服务时，自动向描述库中添加
		if (!existsEchoService()) {
			// Fallback description for the echo test service, registered only when the loaded
			// files lack that id, so every loaded container has at least this service. Being
			// registered as system-level, it stays out of appServiceIdList and is never written by
			// saveAppServiceDescriptionConfig.
			String echoServiceXml = "<service>"
					+ "<id>servyou.soa.logic.echoService</id>"
					+ "<name>EchoService测试服务</name>"
					+ "<catalogId>system.logic</catalogId>"
					+ "<type>basic</type>"
					+ "<VOClass>cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO</VOClass>"
					+ "<implementationClass>cn.com.lanbemex.foundation.architectures.soa.agent.service.EchoService</implementationClass>"
					+ "<implementationMethod>doEcho</implementationMethod>"
					+ "<implementationWay></implementationWay>"
					+ "<description></description>"
					+ "<failRetryTimes>0</failRetryTimes>"
					+ "<systemLevel>false</systemLevel>"
					+ "<agentName></agentName>"
					+ "<visibility>public</visibility>"
					+ "<timeout>0</timeout>"
					+ "<resource></resource>" + "<event>"
					+ "  <onBeforeService></onBeforeService>"
					+ "  <onAfterService></onAfterService>" + "</event>"
					+ "<config></config>" + "<input></input>"
					+ "<output></output>" + "<changeLog></changeLog>"
					+ "</service>";
			// Its catalogId must exist among the loaded catalogs, or the service is registered but
			// only a warning is logged and no catalog lists it.
			this.loadServiceDescriptionConfig(echoServiceXml, true);
		}
	}

	/**
	 * 判断在构件描述器库中，是否存在回显服务
	 * 
	 * @return boolean 回显服务是否存在
	 */
	public boolean existsEchoService() {
		// Goes through getServiceDescription, so a missing echo service also writes a not-found
		// debug line.
		ServiceDescription sd = this
				.getServiceDescription("servyou.soa.logic.echoService");
		return sd != null;
	}

	/**
	 * Reads the version file when present, trims it and maps 1 to 1.0. A missing or blank file
	 * keeps the current value, which is 1.0 unless setVersion changed it. Unlike setVersion, this
	 * never writes the file.
	 */
	public void loadVersionConfig() {
		String tempFile = getDatabasePath() + soaVersionFileName;
		if (FileUtil.exists(tempFile)) {
			LogMgr.debug(getClass(), "\r\n正在加载SOA容器版本信息[" + tempFile + "]...");
			String v = FileUtil.readFile2(tempFile).trim();
			if (!StringUtil.isNullString(v)) {
				if (v.equals("1"))
					v = "1.0";
				version = v;
			}
		}
		LogMgr.debug(getClass(), "当前Soa容器的版本信息为[" + version + "]!");
	}

	/**
	 * Each type element supplies name, regular and description attributes; a later element with
	 * the same name replaces an earlier one. getStringTypeRegex and getParamTypeDescription read
	 * these entries when checking string parameters.
	 */
	public void loadSoaValidation() {
		String tempFile = getDatabasePath() + soaValidationFileName;
		if (FileUtil.exists(tempFile)) {
			LogMgr.debug(getClass(), "\r\n正在加载校验类型信息[" + tempFile + "]...");
			String xml = FileUtil.readFile2(tempFile);
			XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "type");
			if (nodes != null)
				for (int i = 0; i < nodes.length; i++) {
					ValidationNode vn = new ValidationNode();
					vn.setName(nodes[i].getAttribute("name"));
					vn.setRegular(nodes[i].getAttribute("regular"));
					vn.setDescription(nodes[i].getAttribute("description"));
					validationTypeMap.put(vn.getName(), vn);
				}
		}
	}

	/**********************************************************************************************
	 * 加载Soa容器的全部全局函数库数据
	 **********************************************************************************************/
	public void loadSoaFunctionScript() {
		StringBuffer sb = new StringBuffer();
		String tempFile = getDatabasePath() + soaFunctionFileName;
		if (FileUtil.exists(tempFile)) {
			LogMgr.debug(getClass(), "\r\n正在加载文件[" + tempFile + "]...");
			String xml = FileUtil.readFile2(tempFile);
			XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "soaFunction");
			if (nodes != null)
				for (int i = 0; i < nodes.length; i++) {
					// Each soaFunction element must hold its script inside a CDATA section. idx1 +
					// 10 skips the nine-character marker plus the character right after it, so for
					// <![CDATA[ followed by a line break and then x() and ]]>, the text copied is
					// x(). Scripts are joined with CRLF between them.
					String tmp = nodes[i].getValueStr();
					int idx1 = tmp.indexOf("<![CDATA[");
					int idx2 = tmp.indexOf("]]>");
					sb.append(tmp.substring(idx1 + 10, idx2)).append("\r\n");
				}
		}
		// The shared script is replaced even when the file is missing, which leaves it empty.
		soaFunctionScript = sb.toString();
	}

	/**********************************************************************************************
	 * 加载Soa容器的Service构件描述配置数据
	 **********************************************************************************************/
	public void loadServiceDescriptionConfig(String xml, boolean isSystem) {
		// Parses every service element into a description, marks it system or app, and registers
		// it by id. An id already present is first removed through
		// removeAppServiceDescriptionConfig with choreography kept, which also detaches it from
		// its old catalog. Only app-level ids are tracked in appServiceIdList, and that list is
		// what saveAppServiceDescriptionConfig writes.
		LogMgr.debug(getClass(), "\r\n  loading serviceDescription....");
		XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "service");
		if (nodes != null)
			for (int i = 0; i < nodes.length; i++) {
				ServiceDescription serviceDescription = new ServiceDescription(
						nodes[i].getNodeStr());
				serviceDescription.setSystemLevel(isSystem);
				LogMgr.debug(getClass(), "  loading service[id:"
						+ serviceDescription.getId() + ",name:"
						+ serviceDescription.getName() + ",type:"
						+ serviceDescription.getType() + ",class:"
						+ serviceDescription.getImplementationClass() + "]...");
				if (serviceDescriptionMap.containsKey(serviceDescription
						.getId())) {
					LogMgr.debug(getClass(), "严重警告::系统发现service["
							+ serviceDescription.getId()
							+ "]有重复的配置,系统自动覆盖前面的,"
							+ "但是不删除编排!请详细检查配置信息!");
					// The removal reads the old entry's catalog id and calls removeService on that
					// catalog, so the earlier entry's catalog must be registered.
					removeAppServiceDescriptionConfig(serviceDescription
							.getId(), false);
				}
				// The contains check keeps appServiceIdList free of duplicates, so each app
				// service is written once on save even if the file repeated it.
				if (!isSystem
						&& !appServiceIdList.contains(serviceDescription
								.getId()))
					appServiceIdList.add(serviceDescription.getId());
				serviceDescriptionMap.put(serviceDescription.getId(),
						serviceDescription);
				// The description stays registered even when its catalog is missing; it just does
				// not appear under any catalog.
				ServiceCatalog serviceCatalog = getServiceCatalog(serviceDescription
						.getCatalogId());
				if (serviceCatalog == null) {
					LogMgr
							.debug(getClass(), "没有找到服务构件["
									+ serviceDescription.getId()
									+ "]所在的服务目录["
									+ serviceDescription.getCatalogId()
									+ "],请检查!");
				} else
					serviceCatalog.addService(serviceDescription);
			}
	}

	/**********************************************************************************************
	 * 加载Soa容器的Service构件编排配置数据
	 **********************************************************************************************/
	public void loadServiceChoreographyConfig(String xml, boolean isSystem) {
		// Parses choreography elements and stores each by its service id. Duplicates log a warning
		// and the last one wins. Nothing checks that a description with that id exists.
		LogMgr.debug(getClass(), "\r\n  loading serviceChoreography....");
		XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "choreography");
		if (nodes != null)
			for (int i = 0; i < nodes.length; i++) {
				ServiceChoreography serviceChoreography = new ServiceChoreography(
						nodes[i].getNodeStr());
				serviceChoreography.setSystemLevel(isSystem);
				LogMgr.debug(getClass(), "  loading service choreography[id:"
						+ serviceChoreography.getServiceId() + "]...");
				if (serviceChoreographyMap.containsKey(serviceChoreography
						.getServiceId()))
					LogMgr.debug(getClass(), "严重警告::系统发现serviceChoreography["
							+ serviceChoreography.getServiceId()
							+ "]有重复的配置,"
							+ "系统自动覆盖前面的!请详细检查配置信息!");
				serviceChoreographyMap.put(serviceChoreography.getServiceId(),
						serviceChoreography);
			}
	}

	/**********************************************************************************************
	 * 加载Soa容器的Service构件代理数组配置数据
	 **********************************************************************************************/
	public void loadServiceAgentConfig(String xml) {
		// Each agent element lists the service ids it hosts; each of those descriptions receives
		// the agent name through addAgentName, which is what getAgentVisitList and locateAgent
		// later read. A duplicate agent name replaces the map entry, but the names added from the
		// earlier element remain on their services.
		LogMgr.debug(getClass(), "\r\n  loading serviceAgent....");
		XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "agent");
		if (nodes != null)
			for (int i = 0; i < nodes.length; i++) {
				ServiceAgent serviceAgent = new ServiceAgent(nodes[i]
						.getNodeStr());
				if (serviceAgent.getServiceNodes() != null)
					for (int j = 0; j < serviceAgent.getServiceNodes().size(); j++) {
						String id = (String) serviceAgent.getServiceNodes()
								.get(j);
						ServiceDescription sd = getServiceDescription(id);
						if (sd != null)
							sd.addAgentName(serviceAgent.getName());
					}
				LogMgr.debug(getClass(), "  loading service agent[name:"
						+ serviceAgent.getName() + ",ip:"
						+ serviceAgent.getIp() + ",port:"
						+ serviceAgent.getPort() + "]...");
				if (serviceAgentMap.containsKey(serviceAgent.getName()))
					LogMgr.debug(getClass(), "严重警告::系统发现serviceAgent["
							+ serviceAgent.getName() + "]有重复的配置,"
							+ "系统自动覆盖前面的!请详细检查配置信息!");
				serviceAgentMap.put(serviceAgent.getName(), serviceAgent);
			}
	}

	/**********************************************************************************************
	 * 加载Soa容器的Service目录配置数据
	 **********************************************************************************************/
	public void loadServiceCatalogConfig(String xml) {
		// Builds the catalog tree from catalog elements. A new id is stored and, if it is a root,
		// added once to rootCatalogList. A repeated id updates the existing object's name,
		// description and parent in place instead of replacing it, so services already attached to
		// that object are kept.
		LogMgr.debug(getClass(), "\r\n  loading serviceCatalog....");
		XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "catalog");
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				ServiceCatalog serviceCatalog = new ServiceCatalog(nodes[i]
						.getNodeStr());
				LogMgr.debug(getClass(), "  loading service catalog[id:"
						+ serviceCatalog.getId() + ",name:"
						+ serviceCatalog.getName() + "]...");
				if (serviceCatalogMap.containsKey(serviceCatalog.getId())) {
					LogMgr.debug(getClass(), "严重警告::系统发现service catalog["
							+ serviceCatalog.getId() + "]有重复的配置,"
							+ "系统自动覆盖前面的!请详细检查配置信息!");
					ServiceCatalog tmpsc = getServiceCatalog(serviceCatalog
							.getId());
					tmpsc.setName(serviceCatalog.getName());
					tmpsc.setDescription(serviceCatalog.getDescription());
					// When the parent changes, a catalog that is not a root is first removed from
					// its old parent's child list, then given the new parent id; one that becomes
					// a root is appended to rootCatalogList.
					if (!tmpsc.getFatherCatalogId().equals(
							serviceCatalog.getFatherCatalogId())) {
						if (tmpsc.isRootCatalog() == false) {
							ServiceCatalog parent = getServiceCatalog(tmpsc
									.getFatherCatalogId());
							parent.removeChild(tmpsc.getId());
						}
						tmpsc.setFatherCatalogId(serviceCatalog
								.getFatherCatalogId());
						if (tmpsc.isRootCatalog())
							rootCatalogList.add(serviceCatalog.getId());
					}
				} else {
					serviceCatalogMap.put(serviceCatalog.getId(),
							serviceCatalog);
					if (serviceCatalog.isRootCatalog() == true
							&& rootCatalogList
									.contains(serviceCatalog.getId()) == false)
						rootCatalogList.add(serviceCatalog.getId());
				}
			}
			// After all elements are read, matainChildList runs on every catalog in the map, so it
			// sees the complete set of catalogs. This pass is skipped when the XML has no catalog
			// elements.
			for (Iterator i = serviceCatalogMap.keySet().iterator(); i.hasNext();) {
				Object obj = i.next();
				ServiceCatalog serviceCatalog = (ServiceCatalog) serviceCatalogMap
						.get(obj);
				serviceCatalog.matainChildList();
			}
		}
	}

	/**********************************************************************************************
	 * 把原始配置文件备份到按日期划分的备份目录中,每种文件最多保留maxBackupFileCount份
	 **********************************************************************************************/
	private void backupFile(String fileName) {
		// The name must contain a dot, since the per-file directory uses the part before the first
		// one, e.g. soaServiceAgent for soaServiceAgent.xml. Copies go under backup/ then the
		// current date in yyyyMMdd form and then that directory.
		String ttt = fileName.substring(0, fileName.indexOf("."));
		// Nothing to copy when the live file does not exist yet, such as before the first save.
		if (FileUtil.exists(getDatabasePath() + fileName) == false)
			return;
		String backupPath = FileUtil.formatFilePath(getDatabasePath()
				+ "backup/" + SysUtil.getSysDateYYYYMMDD() + "/" + ttt + "/");
		File f = new File(backupPath);
		// list returns null when the day's directory does not exist yet; that counts as zero
		// existing copies.
		String[] ss = f.list();
		if (ss == null)
			ss = new String[0];
		int nowNum = maxBackupFileCount;
		String backupFileName = "";
		// Below the limit the new copy's number is the count of directory entries plus one: with
		// three copies present the new one is 4_. At the limit, 1_ is deleted and every other i_
		// is renamed to (i-1)_, so with limit 10 the new copy always lands in 10_.
		if (ss.length < maxBackupFileCount) {
			nowNum = ss.length + 1;
		} else {
			// The loop bound is the entry count, which equals the limit once the directory is
			// full, so each numbered copy is visited exactly once in ascending order.
			for (int i = 1; i <= ss.length; i++) {
				File tempFile = new File(backupPath + i + "_" + fileName);
				if (tempFile.exists() == true) {
					if (i == 1)
						tempFile.delete();
					else
						tempFile.renameTo(new File(backupPath + (i - 1) + "_"
								+ fileName));
				}
			}
		}
		backupFileName = backupPath + nowNum + "_" + fileName;
		FileUtil.copyFileToFile(getDatabasePath() + fileName, backupFileName);
	}

	/**********************************************************************************************
	 * 保存用户自定义服务构件的描述信息到配置文件中
	 **********************************************************************************************/
	public void saveAppServiceDescriptionConfig() {
		// Backs up the current file before overwriting it. The file gets only app-level ids, in
		// appServiceIdList order, each written through the description's toString, under a gb2312
		// XML header.
		backupFile(appServiceDescriptionFileName);
		// 构建构件描述xml文件内容
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
		sb.append("<soaServiceDescription>\r\n");
		for (int i = 0; i < appServiceIdList.size(); i++) {
			ServiceDescription serviceDescription = getServiceDescription((String) appServiceIdList
					.get(i));
			sb.append(serviceDescription).append("\r\n");
		}
		sb.append("</soaServiceDescription>\r\n");
		FileUtil.writeFile(getDatabasePath() + appServiceDescriptionFileName,
				sb.toString());
	}

	/**********************************************************************************************
	 * 保存用户自定义服务构件的编排信息到配置文件中
	 **********************************************************************************************/
	public void saveAppServiceChoreographyConfig() {
		// Same layout as the description save, but ids that have no choreography are skipped, so
		// the file holds only services that have one.
		backupFile(appServiceChoreographyFileName);
		// 构建构件编排xml文件内容
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
		sb.append("<soaServiceChoreography>\r\n");
		for (int i = 0; i < appServiceIdList.size(); i++) {
			ServiceChoreography serviceChoreography = getServiceChoreography((String) appServiceIdList
					.get(i));
			if (serviceChoreography != null)
				sb.append(serviceChoreography).append("\r\n");
		}
		sb.append("</soaServiceChoreography>\r\n");
		FileUtil.writeFile(getDatabasePath()
				+ appServiceChoreographyFileName, sb.toString());
	}

	/**********************************************************************************************
	 * 维护业务构件和代理结点信息
	 **********************************************************************************************/
	public void maintainAgent(String serviceId, String agentNameList) {
		// 得到当前需要对应的代理构件数组
		ArrayList al = SysUtil.translateStringToArrayList(agentNameList, ",");
		if (serviceDescriptionMap.containsKey(serviceId) == false) {
			if (al.isEmpty() == false)
				for (int i = 0; i < al.size(); i++) {
					String agentName = (String) al.get(i);
					if (StringUtil.isNullString(agentName))
						continue;
					ServiceAgent sa = getServiceAgent(agentName);
					if (sa != null)
						sa.addServiceId(serviceId);
					else
						LogMgr.error(getClass(), "系统找不到agent[" + agentName + "]!");
				}
		} else {
			// 修改代理的服务数组信息
			ServiceDescription sd = getServiceDescription(serviceId);
			// 系统先从以前的代理中删除该服务
			LinkedList old = sd.getAgentVisitList();
			// Removal from the old agents comes first, so an agent that appears in both the old
			// and the new list ends up holding the id exactly once more, as a fresh add.
			for (int i = 0; i < old.size(); i++) {
				String agentName = (String) old.get(i);
				ServiceAgent sa = getServiceAgent(agentName);
				if (sa != null)
					sa.deleteServiceId(serviceId);
				else
					LogMgr.error(getClass(), "系统找不到agent[" + agentName + "]!");
			}
			if (al.isEmpty() == false) {
				// 重新给代理赋值服务
				for (int i = 0; i < al.size(); i++) {
					String agentName = (String) al.get(i);
					if (StringUtil.isNullString(agentName))
						continue;
					ServiceAgent sa = getServiceAgent(agentName);
					if (sa != null)
						sa.addServiceId(serviceId);
					else
						LogMgr.error(getClass(), "系统找不到agent[" + agentName + "]!");
				}
			}
		}
	}

	/**********************************************************************************************
	 * 保存服务构件代理数组的描述信息到配置文件中
	 **********************************************************************************************/
	public void saveAgentConfig() {
		// Writes every agent in the map, system and app alike, in Hashtable iteration order, so
		// entry order in the file can differ between saves.
		backupFile(serviceAgentFileName);
		// 构建服务代理配置文件内容
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
		sb.append("<soaServiceAgent>\r\n");
		for (Iterator i = serviceAgentMap.keySet().iterator(); i.hasNext();) {
			ServiceAgent serviceAgent = (ServiceAgent) serviceAgentMap.get(i
					.next());
			sb.append(serviceAgent).append("\r\n");
		}
		sb.append("</soaServiceAgent>\r\n");
		FileUtil
				.writeFile(getDatabasePath() + serviceAgentFileName, sb
						.toString());
	}

	/**********************************************************************************************
	 * 根据目录id递归遍历目录,生成目录文件内容
	 **********************************************************************************************/
	private String loadCatalogXml(String id) {
		// Depth first: the catalog's own XML, followed by each child subtree in child-list order,
		// all concatenated flat rather than nested. Every child id must be present in
		// serviceCatalogMap.
		StringBuffer sb = new StringBuffer();
		ServiceCatalog serviceCatalog = (ServiceCatalog) serviceCatalogMap
				.get(id);
		sb.append(serviceCatalog);
		for (int i = 0; i < serviceCatalog.getChildCatalogIdList().size(); i++) {
			String tmpid = (String) serviceCatalog.getChildCatalogIdList()
					.get(i);
			sb.append(loadCatalogXml(tmpid));
		}
		return sb.toString();
	}

	/**********************************************************************************************
	 * 保存服务构件目录的描述信息到配置文件中
	 **********************************************************************************************/
	public void saveCatalogConfig() {
		// Only catalogs reachable from rootCatalogList are written, each parent ahead of its
		// children; a catalog whose parent chain does not reach a listed root is left out of the
		// file.
		backupFile(serviceCatalogFileName);
		// 构建服务目录配置文件内容
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
		sb.append("<soaServiceCatalog>\r\n");
		for (int i = 0; i < rootCatalogList.size(); i++) {
			String id = (String) rootCatalogList.get(i);
			sb.append(loadCatalogXml(id));
		}
		sb.append("</soaServiceCatalog>\r\n");
		FileUtil.writeFile(getDatabasePath() + serviceCatalogFileName, sb
				.toString());
	}

	/**********************************************************************************************
	 * 删除一个用户自定义服务构件的描述信息
	 **********************************************************************************************/
	public void removeAppServiceDescriptionConfig(String serviceId,
			boolean deleteChoreography) {
		// 从容器的服务构件目录中删除掉该构件
		String catalogId = getServiceDescription(serviceId).getCatalogId();
		// The catalog id was read from the description before the description leaves the map. Both
		// the description and its catalog must exist, or a NullPointerException follows. Removing
		// the id from appServiceIdList means the next save drops it from the app file.
		getServiceCatalog(catalogId).removeService(serviceId);
		serviceDescriptionMap.remove(serviceId);
		appServiceIdList.remove(serviceId);
		// 从编排数组中删除该服务构件
		if (deleteChoreography)
			removeAppServiceChoreographyConfig(serviceId);
	}

	/**********************************************************************************************
	 * 删除一个用户自定义服务构件的编排信息和画布图片信息
	 **********************************************************************************************/
	public void removeAppServiceChoreographyConfig(String serviceId) {
		// 删除编排图片数据
		String imageFile = FileUtil.formatFilePath(new File(AppEnv
				.getAppFilePath()).getParent()
				+ "/ServiceChoreographyImages/" + serviceId + ".bmp");
		// The choreography image lives in ServiceChoreographyImages/<id>.bmp under the parent of
		// the application file path; after deleting it, the in-memory choreography is dropped.
		// Nothing is saved to disk here.
		if (FileUtil.exists(imageFile))
			FileUtil.deleteFile(imageFile);
		// 把数组中的编排配置信息删除
		serviceChoreographyMap.remove(serviceId);
	}

	/**********************************************************************************************
	 * 删除一个用户自定义服务构件的代理
	 **********************************************************************************************/
	public void removeServiceAgent(String agentName) {
		// Detaches the agent name from every service it hosts, removes the agent, then saves both
		// the description and the agent files at once, unlike addServiceAgent, which only changes
		// memory. An unknown name yields null and a NullPointerException.
		ServiceAgent sa = getServiceAgent(agentName);
		for (int i = 0; i < sa.getServiceNodes().size(); i++) {
			String id = (String) sa.getServiceNodes().get(i);
			ServiceDescription sd = getServiceDescription(id);
			if (sd != null)
				sd.deleteAgentName(agentName);
		}
		serviceAgentMap.remove(agentName);
		saveAppServiceDescriptionConfig();
		saveAgentConfig();
	}

	/**********************************************************************************************
	 * 增加一个用户自定义服务构件的代理
	 **********************************************************************************************/
	public void addServiceAgent(ServiceAgent agent) {
		// Overwrites any agent with the same name. Hosted services are not linked to it and
		// nothing is saved.
		serviceAgentMap.put(agent.getName(), agent);
	}

	/**
	 * Walks every description id, system and app, and keeps those whose description reports
	 * isPublic; order follows the Hashtable.
	 */
	public ArrayList getAllPublicServiceIdList() {
		ArrayList al = new ArrayList();
		Set set = serviceDescriptionMap.keySet();
		for (Iterator i = set.iterator(); i.hasNext();) {
			String id = (String) i.next();
			ServiceDescription sd = getServiceDescription(id);
			if (sd.isPublic())
				al.add(id);
		}
		return al;
	}

	public void removeServiceCatalog(String id) {
		// Removes only this catalog: its child catalogs and any services it held stay in the other
		// maps. A missing id throws NullPointerException.
		ServiceCatalog tmpsc = (ServiceCatalog) serviceCatalogMap.remove(id);
		if (tmpsc.isRootCatalog())
			rootCatalogList.remove(id);
		else {
			ServiceCatalog parent = getServiceCatalog(tmpsc
					.getFatherCatalogId());
			parent.removeChild(id);
		}
	}

	/**
	 * All trace output from doService goes through here, so setDebug(false) silences it in one
	 * place.
	 */
	public void debug(String msg) {
		if (isDebug())
			LogMgr.debug(getClass(), msg);
	}

	/**********************************************************************************************
	 * 判断是否存在指定id的构件
	 **********************************************************************************************/
	public static boolean existService(String serviceId) {
		// Static, so it can be asked before getInstance; a null map means no database has been
		// loaded yet, reported as not existing.
		if (serviceDescriptionMap == null
				|| !serviceDescriptionMap.containsKey(serviceId))
			return false;
		return true;
	}

	public Hashtable getServiceDescriptionMap() {
		return serviceDescriptionMap;
	}

	public boolean isDebug() {
		return debug;
	}

	public String getDatabasePath() {
		return databasePath;
	}

	public ArrayList getAppServiceIdList() {
		return appServiceIdList;
	}

	public Hashtable getServiceAgentMap() {
		return serviceAgentMap;
	}

	public Hashtable getServiceChoreographyMap() {
		return serviceChoreographyMap;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public Hashtable getServiceCatalogMap() {
		return serviceCatalogMap;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	/**********************************************************************************************
	 * 判断是否是Soa容器的预留字("requestURL","_targetName","logic-name","mapping-action-name",
	 * "_jdlsSoaServiceId")
	 **********************************************************************************************/
	private boolean isReservedWord(String name) {
		// Exact, case-sensitive matches; keys spelled any other way are written into the XML like
		// ordinary parameters.
		if (name.equals("requestURL") || name.equals("_targetName")
				|| name.equals("logic-name") || name.equals("mapping-action-name")
				|| name.equals("_jdlsSoaServiceId"))
			return true;
		return false;
	}

	/**********************************************************************************************
	 * 把请求参数的HashMap对象转化为xml格式的String,预留字段不写入xml
	 **********************************************************************************************/
	public String transRequestMapToXml(String _jdlsSoaServiceId, HashMap request) {
		// Uses request as the root element name.
		return transMapToXml("request", _jdlsSoaServiceId, request);
	}

	/**
	 * Writes one child element per non-reserved key, with name and value XML-encoded and null
	 * values written as empty text; element order follows HashMap iteration and keys must be
	 * Strings. The service id goes unencoded into a jdlsSoaServiceId attribute on the root.
	 * Example: {a=1, requestURL=x} under root request yields a single child element a with text 1.
	 */
	public String transMapToXml(String root, String _jdlsSoaServiceId,
			HashMap request) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
		sb.append("<" + root + " jdlsSoaServiceId=\"" + _jdlsSoaServiceId
				+ "\">\r\n");
		for (Iterator i = request.keySet().iterator(); i.hasNext();) {
			String name = (String) i.next();
			if (!isReservedWord(name)) {
				Object obj = request.get(name);
				String value = "";
				if (obj != null)
					value = String.valueOf(obj);
				name = StringUtil.toEncodedXml(name);
				sb.append("  <" + name + ">" + StringUtil.toEncodedXml(value)
						+ "</" + name + ">\r\n");
			}
		}
		sb.append("</" + root + ">");
		return sb.toString();
	}

	/**********************************************************************************************
	 * 把请求响应的xml格式的String转化为HashMap对象
	 **********************************************************************************************/
	public void transResponseXmlToHashMap(String result, HashMap response) {
		// Reads each direct child name of the root and stores its decoded text under that name,
		// overwriting keys already in response; every value put is a String. A name repeated in
		// the XML gives the value of the first element that getFirstElementNode finds.
		ArrayList al = XmlUtil.getRootChildNodeNameList(result);
		if (al != null)
			for (int i = 0; i < al.size(); i++) {
				String name = (String) al.get(i);
				String value = StringUtil.toUnEncodedXml(XmlUtil
						.getFirstElementNode(result, name).getValueStr());
				response.put(name, value);
			}
	}

	/**********************************************************************************************
	 * 根据服务id=a.b.c得到某个服务构件的服务结点信息
	 **********************************************************************************************/
	public ServiceDescription getServiceDescription(String serviceId) {
		// Returns null for an unknown id after a debug line; callers that do not test for null
		// rely on the id being registered. The same applies to the three lookups below.
		ServiceDescription serviceDescription = (ServiceDescription) serviceDescriptionMap
				.get(serviceId);
		if (serviceDescription == null) {
			LogMgr.debug(getClass(), "系统找不到service[" + serviceId + "]!");
			return null;
		}
		return serviceDescription;
	}

	/**********************************************************************************************
	 * 根据服务id=a.b.c得到某个服务构件的编排信息
	 **********************************************************************************************/
	public ServiceChoreography getServiceChoreography(String serviceId) {
		// Null here is normal for services without a choreography, so the debug line also appears
		// during saveAppServiceChoreographyConfig.
		ServiceChoreography serviceChoreography = (ServiceChoreography) serviceChoreographyMap
				.get(serviceId);
		if (serviceChoreography == null) {
			LogMgr.debug(getClass(), "系统找不到service[" + serviceId
					+ "]对应的编排!");
			return null;
		}
		return serviceChoreography;
	}

	/**********************************************************************************************
	 * 根据服务代理名称得到某个服务代理的信息
	 **********************************************************************************************/
	public ServiceAgent getServiceAgent(String name) {
		ServiceAgent serviceAgent = (ServiceAgent) serviceAgentMap.get(name);
		if (serviceAgent == null) {
			LogMgr.debug(getClass(), "系统找不到serviceAgent[" + name + "]!");
			return null;
		}
		return serviceAgent;
	}

	/**********************************************************************************************
	 * 根据目录id=a.b.c得到某个目录的结构信息
	 **********************************************************************************************/
	public ServiceCatalog getServiceCatalog(String id) {
		ServiceCatalog serviceCatalog = (ServiceCatalog) serviceCatalogMap
				.get(id);
		if (serviceCatalog == null) {
			LogMgr.debug(getClass(), "系统找不到serviceCatalog[" + id + "]!");
			return null;
		}
		return serviceCatalog;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setDatabasePath(String databasePath) {
		this.databasePath = databasePath;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	public void setSaveMonitorDataToDatabase(boolean saveMonitorDataToDatabase) {
		this.saveMonitorDataToDatabase = saveMonitorDataToDatabase;
	}

	public void setMonitorDatabaseName(String monitorDatabaseName) {
		this.monitorDatabaseName = monitorDatabaseName;
	}

	public void setUddiRegistedContainerName(String uddiRegistedContainerName) {
		this.uddiRegistedContainerName = uddiRegistedContainerName;
	}

	public void setMainUddiServerIP(String mainUddiServerIP) {
		this.mainUddiServerIP = mainUddiServerIP;
	}

	public void setMainUddiServerPort(int mainUddiServerPort) {
		this.mainUddiServerPort = mainUddiServerPort;
	}

	public void setMainUddiServerPassword(String mainUddiServerPassword) {
		this.mainUddiServerPassword = mainUddiServerPassword;
	}

	public void setTokenNum(int tokenNum) {
		this.tokenNum = tokenNum;
	}

	public void setCurrentTokenNum(int currentTokenNum) {
		this.currentTokenNum = currentTokenNum;
	}

	public void setCurrentQueueLength(int currentQueueLength) {
		this.currentQueueLength = currentQueueLength;
	}

	public void setAsynMode(boolean asynMode) {
		this.asynMode = asynMode;
	}

	public void setBackupUDDIServerIsValid(boolean backupUDDIServerIsValid) {
		this.backupUDDIServerIsValid = backupUDDIServerIsValid;
	}

	public void setUddiServerIpBackup(String uddiServerIpBackup) {
		this.uddiServerIpBackup = uddiServerIpBackup;
	}

	public void setUddiServerPasswordBackup(String uddiServerPasswordBackup) {
		this.uddiServerPasswordBackup = uddiServerPasswordBackup;
	}

	public void setUddiServerPortBackup(int uddiServerPortBackup) {
		this.uddiServerPortBackup = uddiServerPortBackup;
	}

	/**
	 * Blank input is ignored, 1 becomes 1.0, and an unchanged value returns early without touching
	 * disk. Any real change is written to soaVersion.txt immediately, so loadVersionConfig reads
	 * it back after a restart.
	 */
	public void setVersion(String version) {
		if (StringUtil.isNullString(version))
			return;
		if (version.equals("1"))
			version = "1.0";
		if (this.version.equals(version))
			return;
		this.version = version;
		String tempFile = getDatabasePath() + soaVersionFileName;
		FileUtil.writeFile(tempFile, this.version);
		LogMgr.debug(getClass(), "当前Soa容器的版本信息设置为[" + version + "]!");
	}

	/**
	 * Builds serviceId, a 17-digit millisecond timestamp and six random characters joined by
	 * underscores; two calls in the same millisecond differ only through the random part.
	 * doService uses this as the key for instance lookups.
	 */
	public String getUniqueHandleID(String serviceId) {
		String id = serviceId + "_" + SysUtil.getSysDate("yyyyMMddHHmmssSSS")
				+ "_" + SysUtil.getRandomStr(6);
		return id;
	}

	/**********************************************************************************************
	 * 判断指定用户对指定服务是否有权限
	 **********************************************************************************************/
	private boolean checkVisitAccess(String serviceId, String userId,
			String password) {
		// 当前始终允许访问
		return true;
	}

	/**********************************************************************************************
	 * 判断value是否符合参数param定义的类型
	 **********************************************************************************************/
	private boolean checkType(ServiceParam param, String value) {
		// Type names match without regard to case. Blank values always pass, since emptiness is
		// handled in doValidateInput. Numeric types pass when the matching parse succeeds, so 12
		// passes int while 1.5 fails it. string checks the value against typeParam, date checks it
		// against typeParam as a format, and any other type passes.
		String type = param.getTypeName().toLowerCase();
		if (StringUtil.isNullString(value))
			return true;
		if ("int".equalsIgnoreCase(type) || "integer".equalsIgnoreCase(type)) {
			try {
				Integer.parseInt(value);
			} catch (Exception ex) {
				return false;
			}
		} else if ("double".equalsIgnoreCase(type)) {
			try {
				Double.parseDouble(value);
			} catch (Exception ex) {
				return false;
			}
		} else if ("long".equalsIgnoreCase(type)) {
			try {
				Long.parseLong(value);
			} catch (Exception ex) {
				return false;
			}
		} else if ("float".equalsIgnoreCase(type)) {
			try {
				Float.parseFloat(value);
			} catch (Exception ex) {
				return false;
			}
		} else if ("float".equalsIgnoreCase(type)) {
			try {
				Float.parseFloat(value);
			} catch (Exception ex) {
				return false;
			}
		} else if ("String".equalsIgnoreCase(type)) {
			// typeParam is resolved through getStringTypeRegex, so it may name a registered
			// validation type or be a raw pattern itself; any exception while matching counts as a
			// failed check.
			try {
				if (StringUtil.isNullString(param.getTypeParam()))
					return true;
				String regexStr = getStringTypeRegex(param.getTypeParam());
				return SysUtil.match(regexStr, value);
			} catch (Exception ex) {
				return false;
			}
		} else if ("date".equalsIgnoreCase(type)) {
			try {
				// Without a format in typeParam, any date value passes.
				if (StringUtil.isNullString(param.getTypeParam()))
					return true;
				return SysUtil.checkDate(param.getTypeParam(), value);
			} catch (Exception ex) {
				return false;
			}
		}
		// Types not named above, such as boolean or an unrecognised name, are accepted as they
		// are.
		return true;
	}

	/**
	 * Returns the registered pattern when t names a validation type; otherwise t itself is used as
	 * the pattern. So a parameter whose typeParam is mail, with no type called mail registered, is
	 * matched against the regex mail.
	 */
	public String getStringTypeRegex(String t) {
		if (validationTypeMap != null && !validationTypeMap.isEmpty()) {
			if (validationTypeMap.containsKey(t)) {
				ValidationNode vn = (ValidationNode) validationTypeMap.get(t);
				return vn.getRegular();
			}
		}
		return t;
	}

	/**********************************************************************************************
	 * 判断参数名为name的值长度不能超过maxLength
	 **********************************************************************************************/
	private boolean checkMaxLength(String maxLength, String value) {
		// Length is counted in bytes of the platform default charset, not characters, so under a
		// charset that encodes a CJK character as two bytes, two such characters count as 4.
		// maxLength is parsed as a double and truncated, so 10.9 permits 10 bytes.
		if (StringUtil.isNullString(maxLength) || StringUtil.isNullString(value))
			return true;
		return (value.getBytes().length <= new Double(maxLength).intValue());
	}

	/**********************************************************************************************
	 * 校验输入参数的非空、类型和最大长度,返回错误信息
	 **********************************************************************************************/
	private String doValidateInput(ServiceDescription serviceDescription,
			HashMap input) {
		// Collects one CRLF-terminated message per failing check into a single string; an empty
		// result means valid. Non-basic parameters are only checked for presence. Basic ones are
		// read as text, a blank value is replaced by the default, and then type and byte length
		// are checked. Defaults are written back into the caller's input map.
		StringBuffer error = new StringBuffer();
		for (int i = 0; i < serviceDescription.getInputParamList().size(); i++) {
			ServiceParam param = (ServiceParam) serviceDescription
					.getInputParamList().get(i);
			if (!param.isBasicType()) {
				if (!param.isNullEnable()) {
					if (input.get(param.getId()) == null)
						error.append("参数[id:" + param.getId() + ",name:"
								+ param.getName() + "]的值不能为空!\r\n");
				}
			} else {
				String value = "";
				if (input.get(param.getId()) != null)
					value = String.valueOf(input.get(param.getId()));
				// A required parameter that is blank and has no default records an error and skips
				// its type and length checks; with a default, the default takes over both in value
				// and in input.
				if (!param.isNullEnable()) {
					if (StringUtil.isNullString(value)) {
						if (StringUtil.isNullString(param.getDefaultValue())) {
							error.append("参数[id:" + param.getId() + ",name:"
									+ param.getName() + "]的值不能为空!\r\n");
							continue;
						}
						value = param.getDefaultValue();
						input.put(param.getId(), param.getDefaultValue());
					}
				}
				// Optional parameters also receive their default when blank, so a default applies
				// whether or not the parameter is required.
				if (StringUtil.isNullString(value)
						&& !StringUtil.isNullString(param.getDefaultValue())) {
					value = param.getDefaultValue();
					input.put(param.getId(), param.getDefaultValue());
				}
				// 第一步:根据参数的类型验证
				if (!checkType(param, value)) {
					// Type and length are checked independently, so one parameter can produce two
					// messages.
					error.append("参数[name:" + param.getName() + ",value:"
							+ value + "]的类型不是["
							+ getParamTypeDescription(param) + "]型!\r\n");
				}
				// 第二步:判断是否超过了最大长度
				if (!checkMaxLength(param.getMaxLength(), value))
					error.append("参数[" + param.getName()
							+ "]的的最大长度超过[" + param.getMaxLength() + "]!\r\n");

			}
		}
		return error.toString();
	}

	/**
	 * For string parameters that name a registered validation type, the error text shows that
	 * type's description; otherwise it shows param.getType. validationTypeMap must already exist,
	 * which loadServiceDatabase ensures.
	 */
	private String getParamTypeDescription(ServiceParam param) {
		if ("string".equalsIgnoreCase(param.getTypeName())) {
			if (!StringUtil.isNullString(param.getTypeParam())) {
				ValidationNode vn = (ValidationNode) validationTypeMap
						.get(param.getTypeParam());
				if (vn != null) {
					return vn.getDescription();
				}
			}
		}
		return param.getType();
	}

	/**
	 * Appends the instance and, once the size exceeds cacheSize, evicts the oldest. Evicting a
	 * failed instance lowers errorServiceInstanceCount, so that counter covers only failures still
	 * cached. Example: with cacheSize 2 holding [A failed, B], adding C evicts A and the error
	 * count drops by one. The running counter rises on every add.
	 */
	private synchronized void addInstanceToCache(ServiceInstance instance) {
		synchronized (serviceInstanceCache) {
			serviceInstanceCache.addLast(instance);
			if (serviceInstanceCache.size() > cacheSize) {
				ServiceInstance obj = (ServiceInstance) serviceInstanceCache
						.removeFirst();
				if (obj.isSuccess() == false)
					errorServiceInstanceCount--;
				obj = null;
			}
		}
		runningServiceInstanceCount++;
	}

	/**
	 * Returns the live list, not a copy; code iterating it should lock on it as the methods in
	 * this class do.
	 */
	public LinkedList getAllServiceInstanceCache() {
		return serviceInstanceCache;
	}

	/**
	 * Undoes the running increment from addInstanceToCache and counts a failure. When monitor
	 * persistence is on, the instance is handed to the pool as a SaveMonitorDataTask, except for
	 * ids starting with jdls.soa.developtool.soaconfig.
	 */
	private synchronized void doneInstance(ServiceInstance instance) {
		runningServiceInstanceCount--;
		if (instance.isSuccess() == false)
			errorServiceInstanceCount++;
		if (isSaveMonitorDataToDatabase() == false)
			return;
		if (instance.getServiceId().startsWith("jdls.soa.developtool.soaconfig."))
			return;
		SaveMonitorDataTask task = new SaveMonitorDataTask(
				getMonitorDatabaseName(), instance);
		PoolManager.getPoolManagerInstance().executeTask(task);
	}

	public HashMap doService(String serviceId, HashMap input, String userId,
			String password) {
		// Shortcut with no global transaction and clientIp localhost, which counts as an internal
		// call and may therefore reach private services.
		return doService(serviceId, input, userId, password, false, "localhost");
	}

	/**********************************************************************************************
	 * 记录当前线程的脚本解释器
	 **********************************************************************************************/
	public void setCurrentScriptParser(ScriptParser sp) {
		// Keyed by thread name, so threads that share a name share one slot, and a later set on
		// the same thread replaces the earlier parser.
		synchronized (scriptParserMap) {
			scriptParserMap.put(Thread.currentThread().getName(), sp);
		}
	}

	/**********************************************************************************************
	 * 删除当前线程的脚本解释器
	 **********************************************************************************************/
	public void removeCurrentScriptParser() {
		// Removes this thread's parser and calls freeEval on it; doService calls this after every
		// non-basic service on the calling thread.
		synchronized (scriptParserMap) {
			ScriptParser sp = (ScriptParser) scriptParserMap.remove(Thread
					.currentThread().getName());
			if (sp != null)
				sp.freeEval();
		}
	}

	/**********************************************************************************************
	 * 获得当前线程的脚本解释器
	 **********************************************************************************************/
	public ScriptParser getCurrentScriptParser() {
		// A plain read; Hashtable methods lock by themselves, so no extra block is needed for a
		// single get.
		return (ScriptParser) scriptParserMap.get(Thread.currentThread()
				.getName());
	}

	/**********************************************************************************************
	 * 执行指定的Service构件,记录实例信息并返回输出参数
	 **********************************************************************************************/
	public HashMap doService(String serviceId, HashMap input, String userId,
			String password, boolean globalTransaction, String clientIp) {
		// Memory logging starts only when the appender is initialised, and endLog sits in finally
		// so it closes on every exit, early returns included.
		if (MemoryLogAppender.isInited()) {
			MemoryLogAppender.startLog();
		}
		try {
			// An unknown id returns an error map before any context or cache entry is created, so
			// such calls never touch the counters.
			ServiceDescription sd = getServiceDescription(serviceId);
			if (sd == null) {
				HashMap output = new HashMap();
				output.put("error", "99999989服务[" + serviceId + "]不存在！");
				return output;
			}
			// A blank client IP becomes a placeholder text that is not localhost, so such callers
			// count as remote for the private-service check below.
			if (StringUtil.isNullString(clientIp))
				clientIp = "未知";
			long start = System.currentTimeMillis();
			ServiceContext serviceContext = new ServiceContext();
			String uniqueHandleID = getUniqueHandleID(serviceId);
			serviceContext.setUniqueHandleID(uniqueHandleID);
			serviceContext.setServiceId(serviceId);
			serviceContext.setUserId(userId);
			serviceContext.setPassword(password);
			serviceContext.setGlobalTransaction(globalTransaction);
			serviceContext.setClientIp(clientIp);
			debug("开始创建Service[" + serviceId + "]的上下文环境,uniqueHandleID为:"
					+ uniqueHandleID + "");

			// Instances are recorded only when cacheSize is positive and the id does not start
			// with jdls.soa.developtool., so tool calls never affect counters, monitors or
			// persistence.
			boolean needCache = !serviceId
					.startsWith("jdls.soa.developtool.")
					&& cacheSize > 0;
			ServiceInstance instance = null;
			if (needCache) {
				ServiceDescription serviceDescription = getServiceDescription(serviceId);
				instance = new ServiceInstance();
				instance.setServiceId(serviceId);
				instance.setServiceContext(serviceContext);
				instance.setServiceDescription(serviceDescription);
				instance.setRunning(true);
				addInstanceToCache(instance);
			}
			HashMap output = null;
			// Private services accept only clientIp exactly equal to localhost. A refusal still
			// goes through the timing and instance bookkeeping below, so it shows up in the cache
			// like any other result.
			if (!clientIp.equals("localhost") && sd.isPrivate()) {
				// 远程调用容器私有服务
				output = new HashMap();
				output.put("error", "99999988服务[" + serviceId
						+ "]属于私有服务，系统拒绝外部用户远程调用！");
			} else {
				// 内部调用,或远程调用公共服务
				output = doService(serviceId, input, serviceContext);
			}
			// Elapsed time covers validation and execution. The handle and time are added to the
			// output map so the caller can later find the cached instance with them.
			long wasteTime = System.currentTimeMillis() - start;
			debug("服务[" + serviceId + "]执行总共耗费时间:" + wasteTime + "毫秒!\r\n");
			output.put("uniqueHandleID", uniqueHandleID);
			output.put("soaExecuteTotalWasteTime", wasteTime + "");
			// The total time is also stored as a global parameter in the context under this
			// service id.
			serviceContext.setGlobalParam(serviceId, "总共耗费时间", wasteTime + "");
			// The instance receives its output and is marked stopped before doneInstance reads
			// isSuccess, so success is judged on the final output.
			if (needCache) {
				instance.setOutput(output);
				instance.setRunning(false);
				instance.setWasteTime(wasteTime);
				instance.setJssj(SysUtil.getSysDate24());
				doneInstance(instance);
			}
			// Only compound services clear the thread's script parser; basic services leave the
			// map as they found it.
			if (sd.isBasicService() == false)
				removeCurrentScriptParser();
			// Completed instances are also passed to LongTimeSoaServiceMonitor, after the counters
			// have been updated.
			if (needCache)
				LongTimeSoaServiceMonitor.addServiceInstance(instance);
			return output;
		} finally {
			if (MemoryLogAppender.isInited()) {
				MemoryLogAppender.endLog("执行SOA服务[" + serviceId + "]");
			}
		}
	}

	public int getRunningServiceInstanceCount() {
		return runningServiceInstanceCount;
	}

	public boolean isSaveMonitorDataToDatabase() {
		return saveMonitorDataToDatabase;
	}

	public String getMonitorDatabaseName() {
		return monitorDatabaseName;
	}

	/**********************************************************************************************
	 * 返回编排中引用了服务id=a.b.c的所有服务的描述列表
	 **********************************************************************************************/
	public ArrayList getAssociationServiceList(String id) {
		// Scans every choreography and collects the descriptions of those that reference id; a
		// choreography whose service has no description adds null to the list.
		ArrayList al = new ArrayList();
		for (Iterator i = serviceChoreographyMap.keySet().iterator(); i
				.hasNext();) {
			String tempId = (String) i.next();
			ServiceChoreography sc = (ServiceChoreography) serviceChoreographyMap
					.get(tempId);
			if (sc.existsService(id))
				al.add(getServiceDescription(tempId));
		}
		return al;
	}

	/**
	 * Linear search of the cache under its lock; returns the instance's XML after a GBK header, or
	 * an empty string when the handle was evicted or never cached.
	 */
	public String getCachedServiceInstance(String uniqueHandleID) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GBK\"?>\r\n");
		synchronized (serviceInstanceCache) {
			for (int i = 0; i < serviceInstanceCache.size(); i++) {
				ServiceInstance serviceInstance = (ServiceInstance) serviceInstanceCache
						.get(i);
				if (serviceInstance.getServiceContext().getUniqueHandleID().equals(
						uniqueHandleID)) {
					sb.append(serviceInstance);
					return sb.toString();
				}
			}
		}
		return "";
	}

	/**
	 * Returns null when the handle was evicted or never cached, which is every handle when
	 * cacheSize is 0.
	 */
	public ServiceInstance getServiceInstance(String uniqueHandleID) {
		synchronized (serviceInstanceCache) {
			for (int i = 0; i < serviceInstanceCache.size(); i++) {
				ServiceInstance serviceInstance = (ServiceInstance) serviceInstanceCache
						.get(i);
				if (serviceInstance.getServiceContext().getUniqueHandleID().equals(
						uniqueHandleID))
					return serviceInstance;
			}
		}
		return null;
	}

	/**
	 * Only a cached instance that is still running is affected: it is marked stopped and its
	 * output gets an error entry before its thread is interrupted and stopped, so readers of the
	 * instance see the reason. Exceptions raised while stopping are logged, not thrown.
	 */
	public void killServiceInstance(String uniqueHandleID) {
		if (!StringUtil.isNullString(uniqueHandleID)) {
			ServiceInstance instance = getServiceInstance(uniqueHandleID);
			if (instance != null && instance.isRunning()) {
				Thread thread = instance.getThread();
				instance.setRunning(false);
				if (instance.getOutput() == null)
					instance.setOutput(new HashMap());
				instance.getOutput().put("error", "服务实例被系统强行杀死!");
				try {
					thread.interrupt();
					thread.stop();
				} catch (Exception ex) {
					log.error("系统错误，错误信息", ex);
					ex.printStackTrace();
				}
			} else
				LogMgr.debug(getClass(), "uniqueHandleID[" + uniqueHandleID
						+ "]对应的ServiceInstance已经处于停止状态!");
		} else {
			LogMgr.debug(getClass(), "uniqueHandleID参数不能为空!");
		}
	}

	/**
	 * A blank id returns the global running counter. Otherwise it counts cached instances of that
	 * id still running, so with caching off a known id gives 0.
	 */
	public int getRunningServiceInstanceCount(String serviceId) {
		if (StringUtil.isNullString(serviceId))
			return runningServiceInstanceCount;
		if (!existService(serviceId)) {
			LogMgr.error(getClass(), "服务[" + serviceId + "]不存在！");
			return 0;
		}
		synchronized (serviceInstanceCache) {
			int i = 0;
			for (int i1 = 0; i1 < serviceInstanceCache.size(); i1++) {
				ServiceInstance serviceInstance = (ServiceInstance) serviceInstanceCache
						.get(i1);
				if (serviceInstance.getServiceId().equals(serviceId)
						&& serviceInstance.isRunning())
					i++;
			}
			return i;
		}
	}

	public int getErrorServiceInstanceCount() {
		return errorServiceInstanceCount;
	}

	public String getUddiRegistedContainerName() {
		return uddiRegistedContainerName;
	}

	public String getMainUddiServerIP() {
		return mainUddiServerIP;
	}

	public int getMainUddiServerPort() {
		return mainUddiServerPort;
	}

	public String getMainUddiServerPassword() {
		return mainUddiServerPassword;
	}

	public int getTokenNum() {
		return tokenNum;
	}

	public int getCurrentTokenNum() {
		return currentTokenNum;
	}

	public int getCurrentQueueLength() {
		return currentQueueLength;
	}

	public boolean isAsynMode() {
		return asynMode;
	}

	public boolean isBackupUDDIServerIsValid() {
		return backupUDDIServerIsValid;
	}

	public String getUddiServerIpBackup() {
		return uddiServerIpBackup;
	}

	public String getUddiServerPasswordBackup() {
		return uddiServerPasswordBackup;
	}

	public int getUddiServerPortBackup() {
		return uddiServerPortBackup;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Same pattern as the running count: blank id gives the global error counter, otherwise cached
	 * failures of that id are counted.
	 */
	public int getErrorServiceInstanceCount(String serviceId) {
		if (StringUtil.isNullString(serviceId))
			return errorServiceInstanceCount;
		if (!existService(serviceId)) {
			LogMgr.error(getClass(), "服务[" + serviceId + "]不存在！");
			return 0;
		}
		synchronized (serviceInstanceCache) {
			int i = 0;
			for (int i1 = 0; i1 < serviceInstanceCache.size(); i1++) {
				ServiceInstance serviceInstance = (ServiceInstance) serviceInstanceCache
						.get(i1);
				if (serviceInstance.getServiceId().equals(serviceId)
						&& serviceInstance.isSuccess() == false)
					i++;
			}
			return i;
		}
	}

	/**
	 * Builds one XML snapshot under the cache lock. The root attributes carry the whole cache size
	 * and the global running counter, unfiltered by serviceId; matching instances follow, split
	 * into running and finished sections in cache order. A blank serviceId matches every instance.
	 */
	public String getAllCachedServiceInstance(String serviceId) {
		StringBuffer sb = new StringBuffer();
		synchronized (serviceInstanceCache) {
			sb.append("<?xml version=\"1.0\" encoding=\"GBK\"?>\r\n<soaServiceInstance totalCount=\""
					+ serviceInstanceCache.size()
					+ "\" runningCount=\""
					+ runningServiceInstanceCount + "\">\r\n");
			StringBuffer sbRunning = new StringBuffer();
			StringBuffer sbFinished = new StringBuffer();
			boolean needCheckServiceId = !StringUtil.isNullString(serviceId);
			for (int i = 0; i < serviceInstanceCache.size(); i++) {
				ServiceInstance serviceInstance = (ServiceInstance) serviceInstanceCache
						.get(i);
				// The condition reduces to: a service id was given and this instance's id differs
				// from it.
				if (needCheckServiceId
						&& !(needCheckServiceId && serviceInstance
								.getServiceId().equals(serviceId)))
					continue;
				if (serviceInstance.isRunning())
					sbRunning.append(serviceInstance);
				else
					sbFinished.append(serviceInstance);
			}
			sb.append("  <running>\r\n").append(sbRunning.toString()).append(
					"  </running>\r\n");
			sb.append("  <finished>\r\n").append(sbFinished.toString()).append(
					"  </finished>\r\n");
			sb.append("</soaServiceInstance>\r\n");
		}
		return sb.toString();
	}

	/**********************************************************************************************
	 * 内部调用时的主函数
	 **********************************************************************************************/
	public HashMap doService(String serviceId, HashMap input,
			ServiceContext serviceContext) {
		// Order of steps: description lookup, access check, config parameters merged into input,
		// input validation, then execution. Each early failure returns a map holding only an error
		// entry, and any exception becomes an error map with the stack trace instead of
		// propagating.
		debug("\r\n\r\nbegin########################################################");
		debug("进入Service[" + serviceId + "],开始进行访问权限及输入数据验证...");
		try {
			ServiceDescription serviceDescription = getServiceDescription(serviceId);
			if (serviceDescription == null) {
				HashMap result = new HashMap();
				result.put("error", "99999989找不到服务构件[" + serviceId + "]的描述信息!");
				debug("Service[" + serviceId + "]执行失败,错误为:\r\n"
						+ result.get("error"));
				debug("end########################################################\r\n");
				return result;
			}
			// 第二步,调用checkVisitAccess函数判断Service的输入权限
			if (!checkVisitAccess(serviceId, serviceContext.getUserId(),
					serviceContext.getPassword())) {
				String error = "当前用户[" + serviceContext.getUserId()
						+ "]未通过服务构件[" + serviceId + "]的访问权限验证,系统拒绝服务!";
				HashMap result = new HashMap();
				result.put("error", Constants.JDLS_SOA_ERROR_HANDLE_ACCESS + error);
				debug("Service[" + serviceId + "]执行失败,错误为:\r\n"
						+ result.get("error"));
				debug("end########################################################\r\n");
				return result;
			}
			// Config parameters are copied into the caller's input before validation, replacing
			// any caller value with the same id, so both the checks and the service see the
			// configured values.
			for (int i = 0; i < serviceDescription.getConfigParamList().size(); i++) {
				ServiceParam param = (ServiceParam) serviceDescription
						.getConfigParamList().get(i);
				input.put(param.getId(), param.getValue());
			}
			// 第三步,判断输入参数的有效性
			String error = doValidateInput(serviceDescription, input);
			if (!StringUtil.isNullString(error)) {
				HashMap result = new HashMap();
				result.put("error", Constants.JDLS_SOA_ERROR_HANDLE_VALIDATE + "服务构件[" + "ID:"
						+ serviceDescription.getId() + ",名称:"
						+ serviceDescription.getName() + "]输入数据有效性验证失败,错误为:\r\n"
						+ error);
				debug("Service[" + serviceId + "]执行失败,错误为:\r\n"
						+ result.get("error"));
				debug("end########################################################\r\n");
				return result;
			}
			debug("验证通过,开始调用ServiceBroker执行Service[" + serviceId
					+ "],传入的参数为:\r\n" + input + "\r\n");
			HashMap result = null;
			// 非基础服务直接交给ServiceBroker执行
			if (!serviceDescription.isBasicService())
				result = SoaServiceBroker.getInstance().doService(
						serviceContext, serviceDescription, input);
			else
				// 基础服务可能需要经代理执行
				result = invokeServiceBroker(serviceContext, serviceDescription,
						input);
			debug("\r\nService[" + serviceId + "]执行完毕!返回的参数为:\r\n" + result);
			// For compound services with recorded transitions, the trace lists each from and to
			// node pair in execution order.
			if (!serviceDescription.isBasicService()
					&& !serviceContext.isEmptyTransitionTrack()) {
				debug("组合服务的执行轨迹为:");
				ArrayList al = serviceContext.getTransitions(serviceId);
				for (int i = 0; i < al.size(); i++) {
					ChoreographyTransition transition = (ChoreographyTransition) al
							.get(i);
					debug("    迁移" + (i + 1) + ":" + transition.getFromNode()
							+ "  ====>  " + transition.getToNode());
				}
			}
			debug("end########################################################\r\n");
			return result;
		} catch (Exception ex) {
			// The error text embeds the full stack trace, so callers receive the whole failure
			// detail in the map.
			HashMap output = new HashMap();
			output.put("error", "99999984" + "服务构件[" + serviceId
					+ "]执行出现异常,详细错误为:\r\n"
					+ SysUtil.getStackTraceAsString(ex));
			log.error("服务执行错误，错误信息为：", ex);
			return output;
		}
	}

	/**********************************************************************************************
	 * 从当前Service对应的agent代理数组中,选择出第一个有效代理
	 **********************************************************************************************/
	public String locateAgent(ServiceDescription serviceDescription) {
		// Round-robin selection: under the visit list's lock it finds the first agent whose
		// isValid is true, moves it to the end and returns its name; it returns an empty string
		// when none is valid. Example: [A invalid, B, C] returns B and leaves [A, C, B]. Every
		// listed name must be a registered agent.
		String s = "";
		LinkedList agentVisitList = serviceDescription.getAgentVisitList();
		synchronized (agentVisitList) {
			int fd = -1;
			for (int i = 0; i < agentVisitList.size(); i++) {
				String agent = (String) agentVisitList.get(i);
				ServiceAgent sa = getServiceAgent(agent);
				if (sa.isValid()) {
					fd = i;
					break;
				}
			}
			if (fd != -1) {
				// 把当前有效代理从访问队列中删除,然后放到队列的最后面,轮询选择不同的代理服务
				s = (String) agentVisitList.remove(fd);
				agentVisitList.addLast(s);
			}
			return s;
		}
	}

	/**********************************************************************************************
	 * 根据当前服务构件的描述对象选择执行方式,返回执行结果:配置了代理时通过有效代理远程执行,否则由本地ServiceBroker执行
	 **********************************************************************************************/
	public HashMap invokeServiceBroker(ServiceContext serviceContext,
			ServiceDescription serviceDescription, HashMap input) {
		HashMap result = null;
		// An empty agent name means local execution through the else branch at the end.
		if (!StringUtil.isNullString(serviceDescription.getAgentName())) {
			LogMgr
					.debug(getClass(), "发现服务["
							+ serviceDescription.getId() + "]存在代理[name:"
							+ serviceDescription.getAgentName()
							+ "]上,正在寻找有效代理执行服务...");
			// A failed search returns an error map without contacting any agent.
			String agentName = locateAgent(serviceDescription);
			if (StringUtil.isNullString(agentName)) {
				LogMgr.debug(getClass(), "没有找到任何有效的代理!");
				result = new HashMap();
				result.put("error", "99999984没有找到任何有效的代理!");
				return result;
			}
			serviceContext.setAgentName(agentName);
			String ip = "";
			int port = 1024;
			String password = "";
			ServiceAgent agent = getServiceAgent(agentName);
			ip = agent.getIp();
			port = agent.getPort();
			password = agent.getPassword();
			LogMgr.debug(getClass(), "找到有效代理[name:" + agentName + ",ip:" + ip
					+ ",port:" + port + "],正在连接代理执行服务...");
			byte requestData[] = null;
			// The context and description travel inside the serialised input, so the agent
			// receives them along with the parameters; these entries stay in the caller's map
			// afterwards.
			input.put("_soa_serviceContext", serviceContext);
			input.put("_soa_serviceDescription", serviceDescription);
			// getAndSetRequestUID returns a uid and a flag. When the flag is 1, this call writes
			// the begin line now and the end line plus removeRequestUID in finally. The uid and a
			// relation id built from ip:port are put into input so the agent side can continue the
			// log chain.
			String[] uids = AppEnv.getAndSetRequestUID((String) input.get("_soa_log_center_key_seq"));
			String uid = uids[0];
			input.put("_soa_log_center_key_seq", uid);
			String relationId = AppEnv.generateRelationUID(ip + ":"+port);
			input.put("_soa_log_center_key_relation_id", relationId);
			if("1".equals(uids[1])){
				logcenter.debug(uid + "$begin#0");
			}
			logcenter.debug(uid + "$from#" + relationId);
			long logcenterStart = System.currentTimeMillis();
			try{
				try {
					// Serialising under the lock that locateAgent uses keeps it from running
					// alongside a concurrent agent selection for this description.
					synchronized (serviceDescription.getAgentVisitList()) {
						requestData = SysUtil.objectToByte(input);
					}
				} catch (Exception ex) {
					log.error("系统错误，错误信息", ex);
					ex.printStackTrace();
					result = new HashMap();
					result.put("error", "99999984请求的数据格式不正确,错误为:"
							+ SysUtil.getStackTraceAsString(ex));
					return result;
				}
				// Runs the SoaService command on the chosen agent with that agent's own password.
				CommandHandleResult chr = SctpClient.execute(ip, port, password, "SoaService",
						requestData);
				if (chr.isSuccess()) {
					try {
						result = (HashMap) SysUtil.byteToObject(chr.getResult());
						return result;
					} catch (Exception ex) {
						LogMgr.error(getClass(), ex.getMessage(), ex);
						ex.printStackTrace();
						result = new HashMap();
						result.put("error", "99999984返回的数据格式不正确,错误为:" + ex.getMessage());
						return result;
					}
				}
				// Only connection failures mark the agent invalid; other errors are returned as
				// they are and the agent stays in rotation.
				if (chr.getError().startsWith(Constants.JDLS_SOA_ERROR_SCTP_CONNECT)) {
					LogMgr.debug(getClass(), "代理[name:" + agentName + ",ip:" + ip
							+ ",port:" + port + "]连接异常!");
					agent.setValid(false);
				}
				LogMgr.debug(getClass(), chr.getError());
				result = new HashMap();
				result.put("error", chr.getError());
				return result;
			} finally {
				String logcenterError = "";
				// 服务线程被超时监控强行停止时result还没有赋值
				String error = result == null ? null : (String)result.get("error");  
				// A blank error, 0 or 00000000 is logged with time only; any other error value
				// adds the input and output maps to the log line after a question mark.
				if(StringUtil.isNullString(error) == false && "0".equals(error) == false && "00000000".equals(error) == false){
					logcenterError = "?\r\n输入参数："+input+"\r\n输出参数:" + result;
				}
				// One line per agent call, with main and agent service ids, agent name and
				// address, and elapsed milliseconds.
				logcenter.debug(uid + "$soa_agent_client[mainServiceId:"+serviceContext.getServiceId()+",agentServiceId:"+serviceDescription.getId()+",agentName:"+agentName+",ip:"+ip+",port:"+port+"]#" +(System.currentTimeMillis() - logcenterStart)+logcenterError);
				if("1".equals(uids[1])){
					logcenter.debug(uid + "$end#0");
					AppEnv.removeRequestUID();
				}
			}
		} else {
			// No agent configured, so the local broker runs the basic service in this process.
			result = SoaServiceBroker.getInstance().doService(serviceContext,
					serviceDescription, input);
			return result;
		}
	}
}
