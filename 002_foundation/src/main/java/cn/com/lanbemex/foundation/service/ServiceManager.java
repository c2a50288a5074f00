/*
 * Singleton that reads the service XML config and, for each socket-service entry, builds and
 * starts a listener with its thread pool, handle pool, serve table and backend host list. The
 * resulting ServicePara objects sit in a static map keyed by port text, and the ports are also
 * kept in config order in an array for the status and stop loops. Lookups by port and package head
 * hand out pooled serve objects. When monitoring is enabled, a monitor table and sequence are
 * created in the named database if missing.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.objectpool.ObjectPool;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.HashMap;

public class ServiceManager {
	private static final String SERVICE_CONFIG_FILE_NAME="ServiceConfig.xml";
	private static PoolManager poolManager=null;
	private static HashMap serviceMap;
	private static int[] ports=null;
	/**
	 * Set from enable_monitor in the config; when true, monitorDatabase names the database used
	 * for the XT_SERVICE table.
	 */
	private static boolean enableMonitor=false;
	private static String monitorDatabase;
	/**
	 * Assigned by the caller before construction; null means the default file under AppEnv's
	 * config path.
	 */
	private static String configFile;
	private ServiceManager() {
		if (configFile==null)
			configFile=AppEnv.getConfigFilePath()+"/"+SERVICE_CONFIG_FILE_NAME;
		LogMgr.debug(ServiceManager.class,"begin loading config file: " + configFile);
		LogMgr.debug(ServiceManager.class,"begin init services ...");
		initService();
		if(enableMonitor){
			IDAO dao = DAOFactory.getInstance().getDao();
			//查找表是否存在
			DAOResult drs=dao.executeSelectSqlClauseByDatabase(monitorDatabase,"","select count(1) from XT_SERVICE");
			if(!drs.isSuccess()){
				drs=dao.executeUpdateSqlClauseByDatabase(monitorDatabase,"","create table XT_SERVICE("
						+"ID NUMBER,"
						+"HEAD VARCHAR2(10),"
						+"CLIENT_IP VARCHAR2(40),"
						+"KSSJ DATE,"
						+"JSSJ DATE,"
						+"WASTE_TIME NUMBER,"
						+"SFCG CHAR(1),"
						+"EXCEPTION VARCHAR2(100),"
						+"constraint PK_XT_SERVICE_ID primary key (ID)"
						+")");
				if(!drs.isSuccess()){
					LogMgr.debug(getClass(),drs.getError());
					// Leaves the constructor early, so the success message is not logged; the
					// listeners started by initService keep running.
					return;
				}
				drs=dao.executeUpdateSqlClauseByDatabase(monitorDatabase,"","create sequence SEQ_XT_SERVICE_ID "
						+"minvalue 1 "
						+"maxvalue 999999999999999999999999999 "
						+"start with 1 "
						+"increment by 1 "
						+"cache 100");
			}			
		}
		LogMgr.debug(ServiceManager.class,"services are inited successfully!");
	}
	private static ServiceManager serviceManager=null;
	/**
	 * The overloads chain down to the two-argument form with nulls. Only the first call's
	 * arguments take effect; later calls return the existing instance whatever they pass.
	 */
	public static synchronized ServiceManager getServiceManagerInstance(){
		if (serviceManager == null){
			return getServiceManagerInstance(null);
		}
		else{
			return serviceManager;
		}
	}
	public static boolean isInited(){
		// True once an instance exists; stopAll makes this false again.
		return serviceManager!=null;
	}
	public static synchronized ServiceManager getServiceManagerInstance(String serviceManagerConfigFile){
		if (serviceManager == null){
			return getServiceManagerInstance(serviceManagerConfigFile,null);
		}
		else{
			return serviceManager;
		}
	}
	public static synchronized ServiceManager getServiceManagerInstance(String serviceManagerConfigFile,
			String poolManagerConfigFile){
		if (serviceManager == null){
			// Stored before the constructor runs because the constructor reads it. After stopAll,
			// a no-argument call passes null here and reloads from the default path.
			configFile=serviceManagerConfigFile;
			if(StringUtil.isNullString(poolManagerConfigFile)){
				poolManager=PoolManager.getPoolManagerInstance();
			}
			else{
				poolManager=PoolManager.getPoolManagerInstance(poolManagerConfigFile);
			}
			serviceManager=new ServiceManager();
		}
		return serviceManager;
	}
	/**
	 * 创建服务
	 *
	 */
	public void initService() {
		System.out.println("开始初始化 socket service...");
		// The whole file is read as text and each element is found by tag name within it; the
		// nested lookups below search inside each element's value text.
		String data=FileUtil.readFile2(configFile);
		XmlNode tempNode=XmlUtil.getFirstElementNode(data,"enable_monitor");
		if(tempNode!=null){
			enableMonitor=SysUtil.getBoolean(tempNode.getValueStr());
			if(enableMonitor){
				monitorDatabase=tempNode.getAttribute("database");
			}
		}
		// listener_pool must be present; its pool supplies one Listener object per socket service.
		tempNode=XmlUtil.getFirstElementNode(data,"listener_pool");
		String listener_pool_name=tempNode.getValueStr();
		ObjectPool listener_pool=poolManager.getObjectPool(listener_pool_name);
		XmlNode[] socket_services=XmlUtil.getElementNodeList(data,"socket-service");
		// Both are replaced on every call, dropping entries from any earlier load.
		ports=new int[socket_services.length];
		serviceMap=new HashMap(socket_services.length);
		XmlNode[] serves;
		String sss;
		String ttt;
		String www;
		XmlNode[] hosts;
		String serve_name;
		String type_value;
		String serve_pool;
		String serve_th_pool;
		XmlNode threadNode;
		
		String name;
		int port;
		int timeOut;
		String thread_pool;
		String socket_handle_pool;
		int type_length;
		String host_name;
		String host_ip;
		int host_port;
		int host_timeOut;
		String host_client_ip;
		ObjectPool temp_socket_handle_pool;
		ObjectPool temp_serve_pool;
		Listener listener;
		int portIndex=0;
		for(int i = 0;i < socket_services.length;i++){
			sss=socket_services[i].getValueStr();
			name=XmlUtil.getFirstElementNode(sss,"name").getValueStr();
			// Each socket-service needs name, port, time_out, thread_pool, socket_handle_pool and
			// type_length. Port, time_out and type_length must be integers, or parseInt throws and
			// the singleton is never assigned.
			port=Integer.parseInt(XmlUtil.getFirstElementNode(sss,"port").getValueStr());
			timeOut=Integer.parseInt(XmlUtil.getFirstElementNode(sss,"time_out").getValueStr());
			thread_pool=XmlUtil.getFirstElementNode(sss,"thread_pool").getValueStr();
			socket_handle_pool=XmlUtil.getFirstElementNode(sss,"socket_handle_pool").getValueStr();
			type_length=Integer.parseInt(XmlUtil.getFirstElementNode(sss,"type_length").getValueStr());
			serves=XmlUtil.getElementNodeList(sss,"serve");
			HashMap serveMap=new HashMap();
			if(serves!=null && serves.length>0){
				for(int j=0;j<serves.length;j++){
						ttt=serves[j].getValueStr();
						serve_name=XmlUtil.getFirstElementNode(ttt,"name").getValueStr();
						type_value=XmlUtil.getFirstElementNode(ttt,"type_value").getValueStr();
						serve_pool=XmlUtil.getFirstElementNode(ttt,"serve_pool").getValueStr();
						// serve_thread_pool is optional; without it the ServePara has no thread
						// pool.
						threadNode=XmlUtil.getFirstElementNode(ttt,"serve_thread_pool");
						temp_serve_pool=poolManager.getObjectPool(serve_pool);
						ServePara servePara=null;
						if(threadNode==null){
							servePara=new ServePara(serve_name,type_value,temp_serve_pool);
						}
						else{
							serve_th_pool=threadNode.getValueStr();
							ThreadPool threadPool=poolManager.getThreadPool(serve_th_pool);
							servePara=new ServePara(serve_name,type_value,temp_serve_pool,threadPool);
						}
						// Keyed by type_value, the package head later passed to getServePara; a
						// repeated type_value replaces the earlier serve.
						serveMap.put(type_value,servePara);
				}
			}
			hosts = XmlUtil.getElementNodeList(sss,"host");
			// Stays null when the service has no host entries, so getHostList then returns null.
			HostPara[] hostList=null;
			if(hosts!=null && hosts.length>0){
				hostList=new HostPara[hosts.length];
				HostPara hostPara;
				int num=0;
				for(int k=0;k<hosts.length;k++){
					www=hosts[k].getValueStr();
					host_name=XmlUtil.getFirstElementNode(www,"name").getValueStr();
					host_ip=XmlUtil.getFirstElementNode(www,"ip").getValueStr();
					host_port=Integer.parseInt(XmlUtil.getFirstElementNode(www,"port").getValueStr());
					host_timeOut=Integer.parseInt(XmlUtil.getFirstElementNode(www,"time_out").getValueStr());
					host_client_ip=XmlUtil.getFirstElementNode(www,"client_ip").getValueStr();
					hostPara=new HostPara(host_name,host_ip,host_port,host_timeOut,host_client_ip);
					hostList[num]=hostPara;
					num++;
				}
			}
			ThreadPool threadPool=poolManager.getThreadPool(thread_pool);
			temp_socket_handle_pool = poolManager.getObjectPool(socket_handle_pool);
			System.out.println("socket service[name:"+name+" port:"+port+"] is successfully inited!");
			System.out.println("is starting socket server [name:"+name+" port:"+port+"]...");
			// The listener is initialized and started before its ServicePara is registered, so it
			// can already be running before getServicePara finds this port.
			listener = (Listener)listener_pool.getInstance();
			listener.init(name,threadPool,temp_socket_handle_pool,port,timeOut);
			listener.start();
			System.out.println("socket server "+name+" is successfully started! running on port "+port+" ...");
			ServicePara servicePara=new ServicePara(name,port,timeOut,threadPool,temp_socket_handle_pool,
					type_length,serveMap,hostList,listener);
			// Keyed by the port as text. Two services on the same port leave only the later entry
			// in the map, while ports lists that port twice.
			serviceMap.put(Integer.toString(port),servicePara);
			ports[portIndex]=port;
			portIndex++;
		}
		socket_services = null;
	}
	public String getMonitorDatabase() {
		return monitorDatabase;
	}
	public boolean isEnableMonitor() {
		return enableMonitor;
	}
	/**
	 * Changes only the flag; the monitor table is created only in the constructor.
	 */
	public void setEnableMonitor(boolean enable) {
		enableMonitor=enable;
	}
	/**
	 * Returns null for a port that was not configured, or after clear. The getters below use the
	 * result directly, so they need a configured port.
	 */
	public ServicePara getServicePara(int port){
		Object obj=serviceMap.get(Integer.toString(port));
		if(obj!=null){
			return (ServicePara)obj;
		}
		return null;
	}
	public int getTypeLength(int port){
		return getServicePara(port).getTypeLength();
	}
	public Listener getListener(int port){
		return getServicePara(port).getListener();
	}
	public ThreadPool getThreadPool(int port){
		return getServicePara(port).getThreadPool();
	}
	public String status(int port){
		Listener listener=getListener(port);
		if(listener!=null){
			return listener.status();
		}
		return null;
	}
	/**
	 * One line per configured service, in configuration order.
	 */
	public String status(){
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<ports.length;i++){
			sb.append(status(ports[i])+"\n");
		}
		return sb.toString();
	}
	public void printStatus(int port){
		Listener listener=getListener(port);
		if(listener!=null){
			listener.printStatus();
		}
	}
	public void printStatus(){
		for(int i=0;i<ports.length;i++){
			printStatus(ports[i]);
		}
	}
	public boolean stopServer(int port){
		Listener listener=getListener(port);
		if(listener!=null){
			// Only requests the stop; returns true as soon as the request is made.
			listener.pleaseStop();
			return true;
		}
		return false;
	}
	public void stopAll(){
		for(int i=0;i<ports.length;i++){
			stopServer(ports[i]);
		}
		// 全部停止后丢弃实例,重新加载(ServiceLoader)时按配置重新创建并启动服务
		serviceManager=null;
	}
	public ServePara getServePara(int port,String package_head){
		// package_head is matched against the type_value keys of that port's serve map.
		Object obj=getServicePara(port).getServeMap().get(package_head);
		if(obj!=null){
			return (ServePara)obj;
		}
		return null;
	}
	public IServe getServeInstance(int port,String package_head){
		ServePara para=getServePara(port,package_head);
		if(para!=null){
			// Objects taken here go back through returnServeInstance with the same port and head,
			// which returns them to the same ServePara pool.
			return (IServe)para.getServeInstance();
		}
		return null;
	}
	public void returnServeInstance(int port,String package_head,IServe obj){
		ServePara para=getServePara(port,package_head);
		if(para!=null){
			para.returnServeInstance(obj);
		}
	}
	public HostPara[] getHostList(int port){
		return getServicePara(port).getHostList();
	}
	public void clear(){
		// Empties the port map only; ports keeps its entries, so later getServicePara lookups
		// return null.
		serviceMap.clear();
	}
	private boolean getBoolean(String str){
		// Case-insensitive: only false and 0 give false, and any other text gives true.
		if(str.equalsIgnoreCase("false") || str.equalsIgnoreCase("0")){
			return false;
		}
		return true;
	}
}
