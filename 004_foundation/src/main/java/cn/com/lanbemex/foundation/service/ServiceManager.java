/*
 * Starts and tracks several socket server instances described in one XML config file. The
 * three-argument getServiceManagerInstance sets the config path and the pool manager first; then
 * the constructor runs initService, which builds one ServicePara per socket-service entry, takes a
 * Listener from the listener pool and starts it. The services are kept in the static serviceMap,
 * keyed by port text, and the static ports array holds them in config order. The per-port methods
 * (status, stop, serve and host lookups) read from that map. When monitoring is enabled, the
 * constructor also makes sure the XT_SERVICE table exists in the monitor database.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.objectpool.ObjectPool;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.IOException;
import java.util.HashMap;

/**
 * 服务管理类。
 * 服务管理类。许多服务器端通讯程序可以控制在一台服务器上同时运行多个相同或不同的通讯程序实例，为了便于管理，
 * 写了此服务管理类，可以通过配置文件等，管理在同一服务器上运行的相关的多个通讯程序实例，并可以提供运行状态的监控功能。
 */
public class ServiceManager {

	private static final String SERVICE_CONFIG_FILE_NAME = "ServiceConfig.xml";

	// 池管理器，存放多个线程池和对象池。
	private static PoolManager poolManager = null;

	// 在同一服务器上运行的相关的多个通讯程序实例中，每个实例运行相关的参数的集合
	private static HashMap serviceMap ;

	/** 使用的端口号 */
	private static int[] ports = null;

	/** 启动、停止服务器时，是否记录相关操作记录到监测数据库中 */
	private static boolean enableMonitor = false;

	/** 监测数据库名字 */
	private static String monitorDatabase;

	/** 配置文件位置 */
	private static String configFile;

	// !!! singleton to have only one manager !!!
	private static ServiceManager serviceManager = null;

	/*************************************************************************************************
	 * 构造函数。
	 */
	private ServiceManager() {

		// A null path means no file was passed to getServiceManagerInstance, so the file is looked
		// up as a class resource next to this class.
		if(configFile==null){
			configFile = getClass().getResource(SERVICE_CONFIG_FILE_NAME).getFile();
		}

		// read thread, pool and socket service config file
		System.out.println("begin loading config file: " + configFile);

		System.out.println("begin init services ...");

		// initService must run before the monitor check, because it is initService that reads
		// enable_monitor and the database name from the file.
		initService();

		//if start monitor
		if(enableMonitor) {
			IDAO dao = DAOFactory.getInstance().getDao();
			// A failed count query is taken to mean the table is missing, and only then are the
			// table and sequence created.
			DAOResult drs = dao.executeSelectSqlClauseByDatabase(monitorDatabase, "","select count(1) from XT_SERVICE");
			if(!drs.isSuccess()){
				drs = dao.executeUpdateSqlClauseByDatabase(monitorDatabase, "","create table XT_SERVICE(ID NUMBER,HEAD VARCHAR2(10),CLIENT_IP VARCHAR2(40),KSSJ DATE,JSSJ DATE,WASTE_TIME NUMBER,SFCG CHAR(1),EXCEPTION VARCHAR2(100),constraint PK_XT_SERVICE_ID primary key (ID))");
				if(!drs.isSuccess()){
					LogMgr.debug(getClass(), drs.getError());
					// If the table cannot be created, the error is logged and the constructor
					// returns early, so the success message below is not printed.
					return;
				}
				drs = dao.executeUpdateSqlClauseByDatabase(monitorDatabase, "","create sequence SEQ_XT_SERVICE_ID minvalue 1 maxvalue 999999999999999999999999999 start with 1 increment by 1 cache 100");
			}
		}
		System.out.println("services are inited successfully!");
	}// end method

	/*************************************************************************************************
	 * 返回 ServiceManager 实例引用。
	 */
	public static ServiceManager getServiceManagerInstance() {
		// Reuses the existing instance; only the first call falls through and builds one with the
		// default config file and default pool manager.
		if(serviceManager==null){
			return ServiceManager.getServiceManagerInstance(null);
		}
		return serviceManager;
	}// end method

	public static ServiceManager getServiceManagerInstance(String serviceManagerConfigFile) {
		if (serviceManager == null) {
			return ServiceManager.getServiceManagerInstance(serviceManagerConfigFile, null);
		}
		return serviceManager;
	}

	/**
	 * Unlike the other overloads, this one always replaces the config path and pool manager and
	 * builds a new instance, even if one already exists.
	 */
	public static ServiceManager getServiceManagerInstance(String serviceManagerConfigFile, String poolManagerConfigFile) {
		configFile = serviceManagerConfigFile;
		if(StringUtil.isNullString(poolManagerConfigFile)){
			poolManager = PoolManager.getPoolManagerInstance();
		}else {
			poolManager = PoolManager.getPoolManagerInstance(poolManagerConfigFile);
		}

		// poolManager is assigned before this, because the constructor's initService call looks up
		// pools through it.
		serviceManager = new ServiceManager();
		return serviceManager;
	}

	/*************************************************************************************************
	 * 初始化。
	 */
	public void initService() {
		System.out.println("开始初始化 socket service...");

		String data = FileUtil.readFile(configFile);

		XmlNode tempNode = XmlUtil.getFirstElementNode(data,"enable_monitor");
		if(tempNode!=null){
			enableMonitor = SysUtil.getBoolean(tempNode.getValueStr());
			if(enableMonitor) {
				monitorDatabase = tempNode.getAttribute("database");
			}
		}
		// listener_pool is read without a null check, so the config must contain it.
		tempNode = XmlUtil.getFirstElementNode(data,"listener_pool");
		String listener_pool_name = tempNode.getValueStr();
		ObjectPool listener_pool = poolManager.getObjectPool(listener_pool_name);

		XmlNode[] socket_services = XmlUtil.getElementNodeList(data,"socket-service");

		ports = new int[socket_services.length];
		// Both containers are rebuilt on each call, so calling this again drops the earlier
		// entries.
		serviceMap = new HashMap(socket_services.length);

		int m = 0;
		for(int i=0;i<socket_services.length;i++) {
			String sss = socket_services[i].getValueStr();
			String name = XmlUtil.getFirstElementNode(sss,"name").getValueStr();
			int port = Integer.parseInt(XmlUtil.getFirstElementNode(sss,"port").getValueStr());
			int timeOut = Integer.parseInt(XmlUtil.getFirstElementNode(sss,"time_out").getValueStr());
			String thread_pool = XmlUtil.getFirstElementNode(sss,"thread_pool").getValueStr();
			String socket_handle_pool = XmlUtil.getFirstElementNode(sss,"socket_handle_pool").getValueStr();
			int type_length = Integer.parseInt(XmlUtil.getFirstElementNode(sss,"type_length").getValueStr());

			//处理其serve列表
			XmlNode[] serves = XmlUtil.getElementNodeList(sss,"serve");
			HashMap serveMap =  new HashMap();
			if(serves!=null&&serves.length>0){
				for(int j=0;j<serves.length;j++) {
					String ttt = serves[j].getValueStr();
					String serve_name = XmlUtil.getFirstElementNode(ttt,"name").getValueStr();
					String type_value = XmlUtil.getFirstElementNode(ttt,"type_value").getValueStr();
					String serve_pool = XmlUtil.getFirstElementNode(ttt,"serve_pool").getValueStr();
					ObjectPool temp_serve_pool = poolManager.getObjectPool(serve_pool);
					ServePara servePara = new ServePara(serve_name,type_value,temp_serve_pool);
					// Entries are keyed by type_value, which getServePara later matches against
					// the package head. A repeated type_value overwrites the earlier entry.
					serveMap.put(type_value,servePara);
				}
			}

			//处理其服务器列表
			XmlNode[] hosts = XmlUtil.getElementNodeList(sss,"host");
			// Stays null when the service lists no host, so getHostList can return null.
			HostPara[] hostList =  null;
			if(hosts!=null&&hosts.length>0){
				hostList = new HostPara[hosts.length];
				int num = 0;
				for(int k=0;k<hosts.length;k++) {
					String www = hosts[k].getValueStr();
					String host_name = XmlUtil.getFirstElementNode(www,"name").getValueStr();
					String host_ip = XmlUtil.getFirstElementNode(www,"ip").getValueStr();
					int host_port = Integer.parseInt(XmlUtil.getFirstElementNode(www,"port").getValueStr());
					int host_timeOut = Integer.parseInt(XmlUtil.getFirstElementNode(www,"time_out").getValueStr());
					String host_client_ip = XmlUtil.getFirstElementNode(www,"client_ip").getValueStr();
					HostPara hostPara = new HostPara(host_name,host_ip,host_port,host_timeOut,host_client_ip);
					hostList[num] = hostPara;
					num++;
				}
			}

			ThreadPool threadPool = poolManager.getThreadPool(thread_pool);
			ObjectPool temp_socket_handle_pool = poolManager.getObjectPool(socket_handle_pool);

			System.out.println("socket service[name:" + name + " port:" + port + "] is successfully inited!" );
			System.out.println("is starting socket server [name:" + name + " port:" + port +"]...");

			Listener listener = (Listener)listener_pool.getInstance();

			try{
				listener.init(name,threadPool,temp_socket_handle_pool,port,timeOut);
				// The listener is started only if init succeeded.
				listener.start();
				System.out.println("socket server " + name +     " is successfully started! running on port " + port + " ...");
			}catch(IOException ex){
				ex.printStackTrace();
				System.out.println("socket server " + name + " failed to start on port " + port + "!");
			}

			// The service is stored even when its listener failed to start, so status and stop
			// calls still reach that listener.
			ServicePara servicePara = new ServicePara(name,port,timeOut,threadPool,temp_socket_handle_pool,type_length,serveMap,hostList,listener);
			// For example, port 9001 is stored under the key "9001". A second service on the same
			// port replaces the first in the map, while ports lists that port twice.
			serviceMap.put(Integer.toString(port),servicePara);

			ports[m] = port;
			m++;
		}
		socket_services = null;
	}// end method

	public String getMonitorDatabase(){
		return monitorDatabase;
	}

	public boolean isEnableMonitor(){
		return enableMonitor;
	}

	public void setEnableMonitor(boolean b){
		enableMonitor = b;
	}

	public ServicePara getServicePara(int port){
		// Returns null for a port that initService did not configure.
		Object obj = serviceMap.get(Integer.toString(port));
		if(obj!=null){
			return (ServicePara)obj;
		}
		return null;
	}

	public int getTypeLength(int port){
		// Expects a configured port, since getServicePara's result is used without a check.
		return getServicePara(port).getTypeLength();
	}

	public Listener getListener(int port) {
		return getServicePara(port).getListener();
	}

	public ThreadPool getThreadPool(int port) {
		return getServicePara(port).getThreadPool();
	}

	public String status(int port){
		Listener listener = getListener(port);
		if(listener!=null) return listener.status();
		return null;
	}

	public String status() {
		StringBuffer sb = new StringBuffer();
		// Adds one line per entry in ports, in config order. A null status from status(port) is
		// appended as the text "null".
		for(int i=0;i<ports.length;i++){
			sb.append(status(ports[i]) + "\n");
		}
		return sb.toString();
	}

	public void printStatus(int port){
		Listener listener = getListener(port);
		if(listener!=null) listener.printStatus();
	}

	public void printStatus() {
		for(int i=0;i<ports.length;i++){
			printStatus(ports[i]);
		}
	}

	public boolean stopServer(int port){
		Listener listener = getListener(port);
		if(listener!=null){
			// pleaseStop only asks the listener to stop, so true means a listener was found, not
			// that it has already stopped.
			listener.pleaseStop();
			return true;
		}else {
			return false;
		}
	}

	public void stopAll(){
		for(int i=0;i<ports.length;i++){
			stopServer(ports[i]);
		}
	}

	public ServePara getServePara(int port,String package_head){
		// Looks up the serve map by package head, which is compared against each serve's
		// type_value.
		Object obj = getServicePara(port).getServeMap().get(package_head);
		if(obj!=null){
			return (ServePara)obj;
		}
		return null;
	}

	public IServe getServeInstance(int port,String package_head){
		ServePara para = getServePara(port,package_head);
		if(para!=null){
			return (IServe)para.getServeInstance();
		}
		return null;
	}

	public void returnServeInstance(int port,String package_head,IServe obj){
		ServePara para = getServePara(port,package_head);
		if(para!=null){
			// Gives the instance back to the pool of the serve that matches the same port and
			// head.
			para.returnServeInstance(obj);
		}
	}

	public HostPara[] getHostList(int port){
		return getServicePara(port).getHostList();
	}

	public void clear(){
		// Only the map is emptied. The ports array keeps its values.
		serviceMap.clear();
	}

	private boolean getBoolean(String str){
		return !(str.equalsIgnoreCase("false") || str.equalsIgnoreCase("0") );
	}
}
