/*
 * Holds process-wide application state in static fields: deployment paths, a debug flag, the
 * shared key/value map configMap, and the monitor registries. Several features keep their own maps
 * inside configMap under fixed keys, keyed by the current thread's name: the request-UID table
 * used for log correlation, forced per-thread debug logging, and the current service request path.
 * The running flag sits in a nested map under globalRunningStatusKey, and log4j levels can be
 * overridden globally and later restored from the first saved snapshot. getEnv renders the paths,
 * every configMap entry and chosen JVM system properties as one XML string.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.monitor.IMonitorable;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import cn.com.lanbemex.foundation.util.ThreadUtil;

/**
 * Every member is static, so all callers in the JVM share one set of state; serialization writes
 * no static fields, so a serialized instance carries none of it.
 */
public class AppEnv implements Serializable {
	private final static transient Log log = LogFactory.getLog(AppEnv.class.getName());
	private static final long	 serialVersionUID = 8569657209586504182L;
	private static String localConfigFilePath=null;//系统本地的参数路径，当通过定制包的环境变量直接启动框架程序时;默认配置文件路径,如APPFILEPATH/config/config.xml
	/**
	 * Read and written only through the synchronized isInitFinish/setInitFinish, which lock on the
	 * class.
	 */
	private static boolean isInitFinish=false;// 初始化是否完成
	/**
	 * Registered IMonitorable objects keyed by their geturl(); registerIMonitor rejects empty and
	 * duplicate urls.
	 */
	private static Map monitorContainer=new HashMap();
	/**
	 * Menu entries keyed by url path with the display name as value.
	 */
	private static Map moniManagerMenu=new HashMap();
	private static String configFilePath=null; //配置文件路径,如APPFILEPATH/myapp/config/config.xml
	private static String webRootPath=null; // web运行根路径,如$HOME/webapps/ROOT/
	/**
	 * Captured once, when the class is loaded.
	 */
	private static String startTime=SysUtil.getSysDate24(); 
	/**
	 * Besides string parameters it holds the helper maps stored under the key constants below, and
	 * getEnv prints every entry.
	 */
	private static HashMap configMap=new HashMap(); // 应用程序配置信息，存储所有的配置信息
	private static boolean debug; // 是否为调试模式
	private static String appFilePath; // 程序部署的根路径，必须包含config目录以存储系统配置文件。
	private static ArrayList appSourceConfigFilePathList=new ArrayList(); //定制的参数属性配置文件
	public static final String logCenterUIDTableKey="_soa_log_center_key_seq";	//日志中心用到的流水号key
	public static final String logCenterRequestRelationIDKey="_soa_log_center_key_relation_id";//日志中心用到的流水号key
	/**
	 * configMap key for the map of thread name to Boolean.TRUE maintained by setForceDebugLog and
	 * read by isForceDebugLog.
	 */
	private static final String SERVYOU_SINGLE_REQUEST_LOG_DEBUG ="_servyou_single_request_log_debug";
	public static final String globalRunningStatusKey="_app_is_running_key";//决定框架是否正常运行
	/**
	 * configMap key for the level snapshot taken by the latest setCurrentLogLevel;
	 * resetCurrentLogLevel sets it to null, and getResetLogLevel treats null as not modified.
	 */
	private static final String GLOBAL_SYSTEM_LOG_LEVEL="_global_system_log_lovel";
	/**
	 * configMap key for the snapshot from the first setCurrentLogLevel call only, which
	 * resetCurrentLogLevel restores.
	 */
	private static final String INITIAL_SYSTEM_LOG_LEVEL="_initial_global_system_log_lovel";
	/**
	 * configMap key for the map of thread name to the interface name set by setCurrentRequestPath.
	 */
	private static final String SERVICE_PROCESS_PATH="_services_process_path";
	/**
	 * Set once in the static block and used as the prefix of every generated request and relation
	 * UID.
	 */
	private static String localIP="";
	
	static {
		// The address is resolved before the UID table is created; if the host cannot be resolved
		// the literal "unknow" becomes the UID prefix.
		try{
			localIP=InetAddress.getLocalHost().getHostAddress();
		}catch(UnknownHostException exp){
			exp.printStackTrace();
			localIP="unknow";
		}
		// Creates the UID table at class load so getAndSetRequestUID normally finds it already in
		// configMap.
		initLogCenterUIDTable();
	}
	public static String generateRequestUID(){
		return localIP+SysUtil.getSysDate("yyyyMMddHHmmssSSS")+SysUtil.getRandomStr(6);
	}
	/**
	 * Same layout as generateRequestUID with "-" and the address placed between IP and timestamp;
	 * a null address is concatenated as the text "null".
	 */
	public static String generateRelationUID(String address){
		return localIP+"-"+address+SysUtil.getSysDate("yyyyMMddHHmmssSSS")+SysUtil.getRandomStr(6);
	}
	/**
	 * Synchronized on the class so two callers cannot both see null and install separate tables;
	 * calling it when the table exists changes nothing.
	 */
	public static synchronized void initLogCenterUIDTable() {
		HashMap log_center_uid_table=(HashMap)AppEnv.getObject(logCenterUIDTableKey);
		if (log_center_uid_table == null ) {
			log_center_uid_table=new HashMap();
			AppEnv.setObject(logCenterUIDTableKey, log_center_uid_table);
			log.debug("初始化日志中心流水号hashmap内存对象成功!");
		}
	}
	/**
	 * Returns {uid, flag}: flag "1" only when a new UID was generated for this thread, "0" when
	 * the caller passed a key or the thread already had one. A non-empty key always overwrites
	 * this thread's entry, binding that UID to the thread.
	 */
	public static String[] getAndSetRequestUID(String key) {
		String threadName = Thread.currentThread().getName();
		HashMap log_center_uid_table=(HashMap)AppEnv.getObject(logCenterUIDTableKey);
		// The entry can be missing, for example after deleteParameter on its key, so it is
		// re-created here.
		if (log_center_uid_table == null ) {
			initLogCenterUIDTable();
			log_center_uid_table=(HashMap)AppEnv.getObject(logCenterUIDTableKey);
		}
		if(!StringUtil.isNullString(key)){
			synchronized(log_center_uid_table){
				log_center_uid_table.put(threadName, key);
			}
			return new String[]{key,"0"};
		}
		// The lookup and the insert run under the same table lock.
		synchronized(log_center_uid_table){
			String uid=(String)log_center_uid_table.get(threadName);
			if(StringUtil.isNullString(uid)){
				uid=generateRequestUID();
				log_center_uid_table.put(threadName, uid);
				return new String[]{uid,"1"};
			}else{
				return new String[]{uid,"0"};
			}
		}
	}
	/**
	 * Removes this thread's UID so the next getAndSetRequestUID without a key generates a new one;
	 * entries are keyed by thread name, so a reused thread keeps its old UID until this is called.
	 */
	public static void removeRequestUID() {
		HashMap log_center_uid_table=(HashMap)getObject(logCenterUIDTableKey);
		String threadName = Thread.currentThread().getName();
		synchronized(log_center_uid_table){
			log_center_uid_table.remove(threadName);
		}
	}
	public static void setWebRootPath(String webRootPath) {
		AppEnv.webRootPath = webRootPath;
	}
	public static void setLocalConfigFilePath(String aLocalConfigFilePath) {
		AppEnv.localConfigFilePath= aLocalConfigFilePath;
	}
	public static void setConfigFilePath(String configFilePath) {
		AppEnv.configFilePath = configFilePath;
	}

	public static String getWebRootPath() {
		return webRootPath;
	}

	public static String getConfigFilePath() {
		return configFilePath;
	}
	public static String getLocalConfigFilePath() {
		return localConfigFilePath;
	}
	/**
	 * Accepts any key and value; getParameter casts to String, so reading a helper map through it
	 * throws ClassCastException.
	 */
	public static void setObject(Object key, Object value) {
		configMap.put(key, value);
	}
	
	public static Object getObject(Object key) {
		return configMap.get(key);
	}
	
	public static String getParameter(String key) {
		return (String) configMap.get(key);
	}
	/**
	 * Removes the entry whatever its type, including helper maps such as the UID table.
	 */
	public static void deleteParameter(String key) {
		configMap.remove(key);
	}
	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean isDebug) {
		AppEnv.debug = isDebug;
	}

	public static String getAppFilePath() {
		return appFilePath;
	}

	public static void setAppFilePath(String applicationPath) {
		AppEnv.appFilePath = applicationPath;
	}
	/**
	 * Emptying configMap also discards the running status, force-debug map, log-level snapshots
	 * and request paths; only the UID table is rebuilt here, and the monitor registries and static
	 * paths are kept.
	 */
	public static void clear() {
		configMap.clear();
		initLogCenterUIDTable();
		appSourceConfigFilePathList.clear();
	}
	/**
	 * The value is read with getParameter and interpreted by SysUtil.getBoolean.
	 */
	public static boolean isDynamicLoadConfig() {
		return SysUtil.getBoolean(getParameter("DynamicLoadConfig"));
	}
	public static void addAppSourceConfigFilePath(String filePath) {
		appSourceConfigFilePathList.add(filePath);
	}
	/**
	 * Returns the list itself, so changes made by the caller are seen by later readers.
	 */
	public static ArrayList getAppSourceConfigFilePathList() {
		return appSourceConfigFilePathList;
	}
	
	/**
	 * String entries in configMap are escaped with StringUtil.toEncodedXml, other objects are
	 * written through toString(), and null values as the text "null". Any exception during the
	 * build is logged and an empty string is returned.
	 */
	public static String getEnv() {
		try{
			StringBuffer sb=new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
			sb.append("<root>\r\n");
			sb.append("  <startTime>"+getStartTime()+"</startTime>\r\n");
			// Reads the AppMgr.isInited flag directly, not this class's isInitFinish.
			sb.append("  <success>"+ AppMgr.isInited+"</success>\r\n");
			sb.append("  <webRootPath>"+getWebRootPath()+"</webRootPath>\r\n");
			sb.append("  <appFilePath>"+ getAppFilePath()+"</appFilePath>\r\n");
			sb.append("  <configFilePath>"+ getConfigFilePath()+"</configFilePath>\r\n");
			sb.append("  <localConfigFilePath>"+ getLocalConfigFilePath()+"</localConfigFilePath>\r\n");
			sb.append("  <globalParam>\r\n");
			Iterator i=configMap.keySet().iterator();
			while (i.hasNext()) {
				// Keys are cast to String; a non-String key stored with setObject makes this
				// throw, and getEnv then returns "".
				String key=(String)i.next();
				if (configMap.get(key)!=null && configMap.get(key) instanceof String) {
					sb.append("    <"+key+">"+ StringUtil.toEncodedXml(configMap.get(key).toString())+"  </"+key+">\r\n");
				} else if (configMap.get(key)!=null ) { 
					sb.append("    <"+key+">"+ configMap.get(key).toString()+"  </"+key+">\r\n");
				} else {
					sb.append("    <"+key+">null </"+key+">\r\n");
				}
			}
			sb.append("  </globalParam>\r\n");
			sb.append("  <systemParam>\r\n");
			sb.append("    <java.version>"+ StringUtil.toEncodedXml(System.getProperty("java.version"))+"</java.version>\r\n");
			sb.append("    <java.vendor>"+ StringUtil.toEncodedXml(System.getProperty("java.vendor"))+"</java.vendor>\r\n");
			sb.append("    <java.vendor.url>"+ StringUtil.toEncodedXml(System.getProperty("java.vendor.url"))+"</java.vendor.url>\r\n");
			sb.append("    <java.home>"+ StringUtil.toEncodedXml(System.getProperty("java.home"))+"</java.home>\r\n");
			sb.append("    <java.vm.specification.version>"+ StringUtil.toEncodedXml(System.getProperty("java.vm.specification.version"))+"</java.vm.specification.version>\r\n");
			sb.append("    <java.vm.specification.vendor>"+ StringUtil.toEncodedXml(System.getProperty("java.vm.specification.vendor"))+"</java.vm.specification.vendor>\r\n");
			sb.append("    <java.vm.specification.name>"+ StringUtil.toEncodedXml(System.getProperty("java.vm.specification.name"))+"</java.vm.specification.name>\r\n");
			sb.append("    <java.vm.version>"+ StringUtil.toEncodedXml(System.getProperty("java.vm.version"))+"</java.vm.version>\r\n");
			sb.append("    <java.vm.vendor>"+ StringUtil.toEncodedXml(System.getProperty("java.vm.vendor"))+"</java.vm.vendor>\r\n");
			sb.append("    <java.vm.name>"+ StringUtil.toEncodedXml(System.getProperty("java.vm.name"))+"</java.vm.name>\r\n");
			sb.append("    <java.specification.version>"+ StringUtil.toEncodedXml(System.getProperty("java.specification.version"))+"</java.specification.version>\r\n");
			sb.append("    <java.specification.vendor>"+ StringUtil.toEncodedXml(System.getProperty("java.specification.vendor"))+"</java.specification.vendor>\r\n");
			sb.append("    <java.specification.name>"+ StringUtil.toEncodedXml(System.getProperty("java.specification.name"))+"</java.specification.name>\r\n");
			sb.append("    <java.class.version>"+ StringUtil.toEncodedXml(System.getProperty("java.class.version"))+"</java.class.version>\r\n");
			sb.append("    <java.class.path>"+ StringUtil.toEncodedXml(System.getProperty("java.class.path"))+"</java.class.path>\r\n");
			sb.append("    <java.library.path>"+ StringUtil.toEncodedXml(System.getProperty("java.library.path"))+"</java.library.path>\r\n");
			sb.append("    <java.io.tmpdir>"+ StringUtil.toEncodedXml(System.getProperty("java.io.tmpdir"))+"</java.io.tmpdir>\r\n");
			sb.append("    <java.compiler>"+ StringUtil.toEncodedXml(System.getProperty("java.compiler"))+"</java.compiler>\r\n");
			sb.append("    <java.ext.dirs>"+ StringUtil.toEncodedXml(System.getProperty("java.ext.dirs"))+"</java.ext.dirs>\r\n");
			sb.append("    <os.name>"+ StringUtil.toEncodedXml(System.getProperty("os.name"))+"</os.name>\r\n");
			sb.append("    <os.arch>"+ StringUtil.toEncodedXml(System.getProperty("os.arch"))+"</os.arch>\r\n");
			sb.append("    <os.version>"+ StringUtil.toEncodedXml(System.getProperty("os.version"))+"</os.version>\r\n");
			sb.append("    <file.separator>"+ StringUtil.toEncodedXml(System.getProperty("file.separator"))+"</file.separator>\r\n");
			sb.append("    <path.separator>"+ StringUtil.toEncodedXml(System.getProperty("path.separator"))+"</path.separator>\r\n");
			sb.append("    <line.separator>"+ StringUtil.toEncodedXml(System.getProperty("line.separator"))+"</line.separator>\r\n");
			sb.append("    <user.name>"+ StringUtil.toEncodedXml(System.getProperty("user.name"))+"</user.name>\r\n");
			sb.append("    <user.home>"+ StringUtil.toEncodedXml(System.getProperty("user.home"))+"</user.home>\r\n");
			sb.append("    <user.dir>"+ StringUtil.toEncodedXml(System.getProperty("user.dir"))+"</user.dir>\r\n");
			sb.append("  </systemParam>\r\n");
			sb.append("</root>\r\n");
			return sb.toString();
		}catch(Exception exp){
			log.error("系统错误",exp);
			return "";
		}
	}		
	/*
	 * 返回存取框架运行状态的hashmap对象
	 */
	public static synchronized HashMap getRunningStatusMap(){
		// Created lazily with the flag "true", so a new or cleared environment reports itself as
		// running.
		HashMap runningStatusHashMap =(HashMap)AppEnv.getObject(globalRunningStatusKey);
		if (runningStatusHashMap == null ) {
			runningStatusHashMap=new HashMap();
			runningStatusHashMap.put(globalRunningStatusKey, "true");
			AppEnv.setObject(globalRunningStatusKey, runningStatusHashMap);
			System.out.println("globalRunningStatusKey存放的内存对象被创建,值为true，代表运行中!");
		}
		return  runningStatusHashMap;
	}
	
	/*
	 * 设置当前框架的运行状态，为boolean类型,true代表运行中，false代表系统所有与之相关的线程会逐步退出，直到停止运行
	 */
	public static synchronized void setRunning(boolean isRunning){
		// The flag is stored as the string "true" or "false" in the nested map.
		HashMap runningStatusHashMap=AppEnv.getRunningStatusMap();
		if(isRunning==true){
			runningStatusHashMap.put(globalRunningStatusKey, "true");
			System.out.println("globalRunningStatusKey被设置为：true");
		}else{
			runningStatusHashMap.put(globalRunningStatusKey, "false");
			System.out.println("globalRunningStatusKey被设置为：false,系统相关的所有线程即将退出...");
		}
	}

	
	/*
	 * 获得当前框架的运行状态，为boolean类型
	 */
	public static synchronized boolean getRunning() {
		HashMap runningStatusHashMap=getRunningStatusMap();
		if(runningStatusHashMap==null){
			return false;
		}
		try{
			// Boolean.valueOf is case-insensitive and gives false for anything other than "true";
			// the catch covers a missing entry, where toString on null throws.
			return Boolean.valueOf(runningStatusHashMap.get(globalRunningStatusKey).toString());
		}catch(Exception e){
			return false;
		}
	}
	/*
	 * 注册监控对象
	 */
	public static boolean registerIMonitor(IMonitorable iMonitor){
		// url is the registry key; an empty or existing url returns false and leaves the
		// registered monitor in place.
		if(StringUtil.isNullString(iMonitor.geturl())){
			log.debug("监控对象的url为空，无法注册("+iMonitor.getAlias()+")，无法监控此指标。");
			return false;
		}
		if(monitorContainer.containsKey(iMonitor.geturl())){
			log.debug("系统中已经有同名的监控对象("+iMonitor.geturl()+"，注册失败，无法监控此指标");
			return false;
		}else{
			monitorContainer.put(iMonitor.geturl(), iMonitor);
			return true;
		}
		
	}
	
	/*
	 * 注册监控管理的导航菜单
	 */
	public static void registerManagerMenu(String homeName,String urlPath) {
		// A second registration with the same urlPath replaces the display name.
		moniManagerMenu.put(urlPath, homeName);
	}
	
	public static Map getMonitorManagerMenu(){
		return moniManagerMenu;
	}
	
	public static boolean existMonitor(String monitorurl){
		return monitorContainer.containsKey(monitorurl);
	}
	public static IMonitorable getMonitorable(String url){
		return (IMonitorable)monitorContainer.get(url);
	}
	
	
	//获得所有监控对象
	public static List getMonitorContainer(){
		// A new list is returned, so the caller cannot change the registry through it; the order
		// follows HashMap iteration.
		List result=new ArrayList();
		Iterator ite = monitorContainer.values().iterator();
		while(ite.hasNext()){
			result.add(ite.next());
		}
		return result;
	}
	/*
	 * 返回当前系统标识，未配置时使用本机IP
	 */
	public static String getCurrentSystemId(){
		// When current_system_id is empty, the host address is resolved again on every call
		// instead of using localIP.
		if(StringUtil.isNullString((String)AppEnv.getObject("current_system_id"))){
			try{
				return InetAddress.getLocalHost().getHostAddress();
			}catch(java.net.UnknownHostException exp){
				return "unknow";
			}
		}else{
			return (String)AppEnv.getObject("current_system_id");
		}
	}
	
	/*
	 * 设置单个请求调试日志,强制打开或关闭当前线程的日志调试状态
	 */
	
	public static void setForceDebugLog(boolean isForceDebugLog){
		// A new map is created only when none is stored; setObject at the end stores whichever map
		// was used.
		Map forceDebugRequestMap = new HashMap();
		if(AppEnv.getObject(SERVYOU_SINGLE_REQUEST_LOG_DEBUG)!=null){
			forceDebugRequestMap = (Map)AppEnv.getObject(SERVYOU_SINGLE_REQUEST_LOG_DEBUG);
		}
		String threadName = Thread.currentThread().getName();
		if(isForceDebugLog){
			forceDebugRequestMap.put(threadName, Boolean.TRUE);
			ThreadUtil.setLogDebug(true);
		}else{
			// Storing null keeps the thread's key in the map, but isForceDebugLog treats null as
			// off.
			forceDebugRequestMap.put(threadName, null);
			ThreadUtil.setLogDebug(false);
		}
			
		AppEnv.setObject(SERVYOU_SINGLE_REQUEST_LOG_DEBUG,forceDebugRequestMap);
		 		
	}
	/*
	 * 返回当前线程是否强制打开了日志调试状态
	 */
	
	public static boolean isForceDebugLog(){
		Map forceDebugRequestMap = (Map)AppEnv.getObject(SERVYOU_SINGLE_REQUEST_LOG_DEBUG);
		
		String threadName = Thread.currentThread().getName();
		// Only a non-null entry for the current thread counts as forced on.
		if(forceDebugRequestMap == null || forceDebugRequestMap.get(threadName)==null){
			return false;
		}else{
			return forceDebugRequestMap.get(threadName)!=null;
		}
		
	}
	
	/*
	 * 系统要求修改日志显示级别的接口。主要用于控制软件中的日志级别，帮助问题的快速定位
	 */
	public static void setCurrentLogLevel(org.apache.log4j.Level level){
		//首先存放系统当前的各个日志显示级别
		Map oldLogLevel=new HashMap();
		// Each current logger's level is saved before it is overwritten; a null saved level means
		// the logger inherited from its parent.
		for (Enumeration logger = LogManager.getCurrentLoggers() ;logger.hasMoreElements(); ){
			Logger l = (Logger)logger.nextElement();
	        oldLogLevel.put(l.getName(), l.getLevel());
	        l.setLevel(level);
		}
		oldLogLevel.put("root", LogManager.getRootLogger().getLevel());
		LogManager.getRootLogger().setLevel(level);
		// GLOBAL is overwritten on each call, but INITIAL is set only once: after setting DEBUG
		// and then ERROR, INITIAL still holds the levels from before DEBUG.
		AppEnv.setObject(GLOBAL_SYSTEM_LOG_LEVEL, oldLogLevel);
		if(AppEnv.getObject(INITIAL_SYSTEM_LOG_LEVEL)==null){
			AppEnv.setObject(INITIAL_SYSTEM_LOG_LEVEL, oldLogLevel);
		}
	}
	/*
	 * 系统要求重置修改日志显示级别的接口。主要用于控制软件中的日志级别，帮助问题的快速定位
	 */
	public static void resetCurrentLogLevel(){
		Map oldLogLevel=(Map)AppEnv.getObject(INITIAL_SYSTEM_LOG_LEVEL);
		if(oldLogLevel!=null){
			for(Iterator it=oldLogLevel.keySet().iterator();it.hasNext();){
				String loggerName=(String)it.next();
				// A saved null level makes the logger inherit from its parent again.
				Level ll=(Level)oldLogLevel.get(loggerName);
				Logger logger=LogManager.getLogger(loggerName);
				if(logger!=null){
					logger.setLevel(ll);
				}
			}
			Level ll=(Level)oldLogLevel.get("root");
			if(ll!=null){
				LogManager.getRootLogger().setLevel(ll);
			}
			
		}
		// Clearing GLOBAL makes getResetLogLevel return null; INITIAL is kept, so every later
		// reset returns to the same original levels.
		AppEnv.setObject(GLOBAL_SYSTEM_LOG_LEVEL, null);
	}
	/*
	 * 返回修改后的根日志显示级别，日志级别未被修改时返回null
	 */
	public static Level getResetLogLevel(){
		// The root level is returned only while an override from setCurrentLogLevel is active.
		if(AppEnv.getObject(GLOBAL_SYSTEM_LOG_LEVEL)==null){
			return null;
		}
		return LogManager.getRootLogger().getLevel();
	}
	/*
	 * 设置当前的服务请求调用路径
	 */
	public static void setCurrentRequestPath(String interFaceName){
		// A new map is created only on first use; the same map is then stored back in configMap.
		Map servicePath=new HashMap();
		if(AppEnv.getObject(SERVICE_PROCESS_PATH)!=null){
			servicePath=(Map)AppEnv.getObject(SERVICE_PROCESS_PATH);
		}
		String threadName = Thread.currentThread().getName();
		servicePath.put(threadName, interFaceName);
		AppEnv.setObject(SERVICE_PROCESS_PATH,servicePath);
	}
	/*
	 * 返回当前的服务请求调用路径
	 */
	public static String getCurrentRequestPath(){
		// Null when no path was ever set; otherwise the value last set by this thread, which may
		// be null.
		Map servicePath=(Map)AppEnv.getObject(SERVICE_PROCESS_PATH);
		if(servicePath==null){
			return null;
		}
		String threadName = Thread.currentThread().getName();
		return (String)servicePath.get(threadName);
	}
	/*
	 * 释放所有监控对象，初始化该容器
	 */
	public static void releaseAllMonitor(){
		// A new empty map replaces the registry; menu entries in moniManagerMenu are kept.
		monitorContainer=new HashMap();
	}
	public static String getStartTime() {
		return startTime;
	}
	public static String getLocalIP() {
		return localIP;
	}
	/**
	 * Synchronized with setInitFinish, so a value set in one thread is visible to readers in other
	 * threads.
	 */
	public static synchronized boolean isInitFinish() {
		return isInitFinish;
	}
	public static synchronized void setInitFinish(boolean isInitFinish) {
		AppEnv.isInitFinish = isInitFinish;
	}
  
}
