/*
 * Keeps the in-memory registry of an SOA token broker: containers, clients, token selectors,
 * business and data rules, and which clients may use asynchronous mode per business type, all read
 * from an XML file and written back after each admin change. A single shared instance comes from
 * getInstance, and init must run first because it creates the maps. Containers are queried over
 * SctpClient for the service ids they expose, which fill serviceUDDIMap (service id to ServiceUDDI
 * listing the providing containers). requestToken checks the client, finds valid containers for
 * the service and asks that service's ITokenSelector for a Token, polling until a timeout. A
 * main/backup pair coordinates through doHeartBackupUDDIServer, checkCurrentServerValid and
 * updateBackupUddiConfig.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.aop.IAppInvocationHandler;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.BusinessRuleDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ClientDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.DataRuleDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.TokenRequestParamDomain;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.server.MonitorServerPersist;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.service.sctp.SctpClient;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SecurityUtil;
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
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The map and list fields stay null until init or a matching setter assigns them, so the shared
 * instance has to be initialised before containers, clients or services are used.
 */
public class UDDIManager {

	private static final transient Log log = LogFactory
	.getLog(UDDIManager.class.getName());
	
	/**
	 * Holds the shared instance. When monitoring is enabled it holds the object returned by the
	 * monitoring handler's bind call rather than the plain instance.
	 */
	private static UDDIManager uddi;
	/**
	 * Used as the file name when init gets an empty path or a directory path. It is also the name
	 * used in the local-config save path.
	 */
	public static String UDDI_FILE_NAME = "SoaUDDI.xml";
	
	/**
	 * Maps container name to ContainerDomain. Entries added through putContainerDomain keep
	 * containerNameList in step; setContainerMap replaces the map without touching that list.
	 */
	private Hashtable containerMap;
	/**
	 * Container names in insertion order with no duplicates from putContainerDomain;
	 * rollingContainerNameToLast reorders it and deleteContainer removes from it.
	 */
	private LinkedList containerNameList;
	// 隔离的容器。
	// 系统隔离：1
	// 手工隔离：-1
	// 不需要隔离：不在这个容器里面
	private Map   isolationContainerList = new HashMap();
	
	/**
	 * Maps service id to ITokenSelector. The key "all" is the catch-all in getTokenSelector. One
	 * selector instance is shared by every id named in the same selector element.
	 */
	private Hashtable selectorMap;
	/**
	 * Maps service id to ServiceUDDI. Code that iterates or changes it locks on the map itself.
	 */
	private Hashtable serviceUDDIMap;
	/**
	 * Maps client name to ClientDomain; requestToken looks clients up here by the name they send.
	 */
	private Hashtable clientMap;
	/**
	 * Maps a business type value to an ArrayList of client names allowed asynchronous mode; an
	 * "all" entry in the list admits any client.
	 */
	private Hashtable enableSupportAsynModeRequestMap;
	/**
	 * Selector returned when selectorMap is empty or has neither the requested service id nor
	 * "all".
	 */
	private ITokenSelector defaultTokenSelectorOfInTurnArithmetic = new TokenSelectorOfInTurnArithmetic();
	private String uddiServerIp;
	private int uddiServerPort;
	private String uddiServerPassword;
	/**
	 * Raw soa-selectors XML kept from the last load and written back verbatim on save, since
	 * selectors are held only as instances in selectorMap.
	 */
	private String selectorConfigStr;
	private BusinessRuleDomain businessRuleDomain;
	private DataRuleDomain dataRuleDomain;
	/**
	 * Sent to containers in load and heartbeat requests and reported in monitor data.
	 */
	private boolean asynMode = false;
	private TokenRequestParamDomain tokenRequestParamDomain;
	private String uddiServerIpBackup;
	private int uddiServerPortBackup;
	private String uddiServerPasswordBackup;
	
	/**
	 * Stays false until setMainUDDIServer(true). It decides whether loadServiceUDDIFromContainer
	 * sends the main-server fields and whether checkCurrentServerValid probes the peer.
	 */
	private boolean mainUDDIServer = false;
	private boolean backupUDDIServerIsValid = true;
	/**
	 * Milliseconds at which this server became main, or 0 when it is not main; getStartWasteTime
	 * derives the elapsed time from it.
	 */
	private long startTime = 0;
	private boolean debug = true;
	private int instanceCacheSize = 0;
	/**
	 * Resolved path of the file actually loaded, and the save target when no local config path is
	 * set. It stays empty if the configured file did not exist.
	 */
	private String uddiconfigfilePath="";
	
	/**
	 * Lazily creates the instance on the first call. When the enable_monitor_architectures
	 * parameter is true and the appMonitorHandlerForCommand interface is found, the stored
	 * instance is replaced by the object bind returns, so every later caller gets that object. A
	 * missing handler only logs a warning and keeps the plain instance.
	 */
	public static UDDIManager getInstance() {
		if ( uddi == null ) {
			//. 创建UDDIManager实例对象
			uddi = new UDDIManager();
			
			
			
			//. 判断是否需要绑定节点监控处理使用
			if ( SysUtil.getBoolean(AppEnv.getParameter("enable_monitor_architectures")) ) {
				LogMgr.debug(uddi.getClass(),"enable_monitor_architectures全局参数为true,当前模式支持运维监控组件监控流量控制器UDDIManager!");
			
				IAppInvocationHandler appInvocationHander = (IAppInvocationHandler)InterfaceFactory.getInstance().getInterface("appMonitorHandlerForCommand");
		        if(appInvocationHander == null) {
		            LogMgr.warn(uddi.getClass(),"没有发现appMonitorHandlerForCommand对应的接口实现类,可能原因:Interface框架没有加载成功!");
		        }else{
		        	// The cast needs bind to return something assignable to UDDIManager, otherwise
		        	// a ClassCastException leaves the field holding the unwrapped instance.
		        	uddi  = (UDDIManager)appInvocationHander.bind(uddi);
		        }//. if (appInvocationHander == null)
			}else{
				LogMgr.debug(uddi.getClass(),"enable_monitor_architectures全局参数为false,当前模式不支持运维监控组件监控流量控制器UDDIManager!");
			}//. if ( SysUtil.getBoolean(AppEnv.getParameter("enable_monitor_architectures")) ) 
			return uddi;
		} else {
			return uddi;
		}
    }
	
	// 还原系统中原有的配置
	public void init(String uddiConfigFilePath) throws Exception{
		// Recreating every map discards containers, clients, selectors, services and async entries
		// from any earlier load. loadSoaUDDIConfig on its own would merge instead.
		// isolationContainerList is not reset here.
		containerMap = new Hashtable();
		containerNameList = new LinkedList();
		selectorMap = new Hashtable();
		serviceUDDIMap = new Hashtable();
		clientMap = new Hashtable();
		enableSupportAsynModeRequestMap = new Hashtable();
		// An empty path falls back to the application config directory plus SoaUDDI.xml.
		if ( StringUtil.isNullString(uddiConfigFilePath) ) {
			uddiConfigFilePath = AppEnv.getConfigFilePath() + UDDI_FILE_NAME;
		}//. if ( StringUtil.isNullString(uddiConfigFilePath) )
		this.buildUDDIMap(uddiConfigFilePath);
		//. 令牌总参检查
		TokenRequestParamDomain param = this.getTokenRequestParamDomain();
		LogMgr.debug(this.getClass(),"TokenRequestParamDomain:" + param);
		// After loading, the configured total token count must not exceed the sum of all
		// containers' tokenNum. For example, containers with 10 and 20 tokens give 30, so a
		// totalTokenNum of 40 aborts init with an exception; 30 passes.
		int i = this.getAllContainTokenNum();
		int num = param.getTotalTokenNum();
		if ( num > i ) {
			String msg = "令牌总数不能超过所有容器令牌总合" + i + "!";
			LogMgr.debug(this.getClass(),msg);
			throw new Exception(msg);
		} 
	}
	
	/**
	 * A path that does not exist returns silently, leaving the maps empty and uddiconfigfilePath
	 * unchanged. A directory gets the separator and SoaUDDI.xml appended, so "/conf" becomes
	 * "/conf/SoaUDDI.xml" on a slash-separated system.
	 */
	private void buildUDDIMap(String uddiConfigFilePath) throws Exception {
		File f = new File(uddiConfigFilePath);
		if ( !f.exists() ) {
			return;
		} else if ( f.isDirectory() ) {
			uddiConfigFilePath += System.getProperty("file.separator") + UDDI_FILE_NAME;
		}//. if ( !f.exists() )
		this.uddiconfigfilePath = uddiConfigFilePath;
		this.loadSoaUDDIConfig(uddiConfigFilePath);
	}
	
	/**
	 * 按绝对路径重新加载SoaUDDI配置。
	 * 本方法不初始化containerMap，即以前配置过的containers仍然存在于containerMap中。
	 * @param uddiConfigFile
	 * @throws Exception
	 */
	public void loadSoaUDDIConfig(String uddiConfigFile) throws Exception {
		// Paths without an xml extension and files with empty content are ignored without error,
		// leaving current state as is.
		if ( !FileUtil.isValidExtendName(uddiConfigFile,"xml") ) {
			return;
		}//. if ( !FileUtil.isValidExtendName(uddiConfigFile,"xml") )
		String uddiStr = FileUtil.readFile2(uddiConfigFile);
		if ( StringUtil.isNullString(uddiStr) ) {
			return;
		}//. if ( StringUtil.isNullString(uddiStr) )
		// token-request-param replaces the current TokenRequestParamDomain only when the element
		// is present.
		XmlNode node = (XmlNode)XmlUtil.getFirstElementNode(uddiStr,"token-request-param");
		if ( node != null ) {
			tokenRequestParamDomain = new TokenRequestParamDomain(node.getNodeStr());
		}//. if ( node != null )
		XmlNode[] nodes = (XmlNode[])XmlUtil.getElementNodeList(uddiStr,"container");
		if ( nodes != null ) {
			for ( int i=0; i<nodes.length; i++ ) {
				ContainerDomain cd = new ContainerDomain();
				cd.setName(nodes[i].getAttribute("name"));
				cd.setIp(nodes[i].getAttribute("ip"));
				cd.setDescription(nodes[i].getAttribute("description"));
				// A missing or non-numeric port throws NumberFormatException out of the method.
				// Containers parsed before it stay registered, and the later sections are not
				// loaded.
				cd.setPort(Integer.parseInt(nodes[i].getAttribute("port")));
				//. 解析容器密码
				cd.setPassword(SecurityUtil.decryptPassword(nodes[i].getAttribute("password")));
				// First definition wins, both within one file and across reloads. A container
				// already in containerMap from an earlier load keeps its old settings.
				if ( this.containerMap.containsKey(cd.getName()) ) {
					LogMgr.debug(this.getClass(),"严重警告::系统发现container[" + cd.getName() + "]有重复的配置,系统将以第一个配置为准!请详细检查配置信息!");
					continue;
				} else {
					// A blank tokenNum attribute defaults to 9999 tokens for the container; a
					// non-numeric one throws.
					int tokenNum = 9999;
					if ( !StringUtil.isNullString(nodes[i].getAttribute("tokenNum")) ) {
						tokenNum = Integer.parseInt(nodes[i].getAttribute("tokenNum"));
					}//. if ( !StringUtil.isNullString(nodes[i].getAttribute("tokenNum")) )
					cd.setTokenNum(tokenNum);
					cd.setStoped(SysUtil.getBoolean(nodes[i].getAttribute("stoped")));
					//. 设置容器onlySynMode属性
					cd.setOnlySynMode(SysUtil.getBoolean(nodes[i].getAttribute("onlySynMode")));
					this.putContainerDomain(cd);
				}//. if ( containerMap.containsKey(cd.getName()) )
			}//. for i
		}//. if ( nodes != null )
		LogMgr.debug(this.getClass(),"containerNameList::" + containerNameList);
		// Unlike the other sections, this result is used without a null check, so the file is
		// expected to contain a soa-selectors element.
		selectorConfigStr = (XmlUtil.getFirstElementNode(uddiStr,"soa-selectors")).getNodeStr();
		nodes = (XmlNode[])XmlUtil.getElementNodeList(uddiStr,"selector");
		if ( nodes != null ) {
			for ( int i=0; i<nodes.length; i++ ) {
				String className = nodes[i].getAttribute("class");
				String serviceIds = nodes[i].getAttribute("service-id-list");
				try {
					// Each selector class is built with its no-argument constructor. A later
					// selector element naming the same service id overwrites the earlier mapping.
					// A failure to load or cast the class is logged and skips only that selector.
					ITokenSelector selector = (ITokenSelector)Class.forName(className).newInstance();
					
					//. 判断是否需要绑定节点监控处理使用
					if ( SysUtil.getBoolean(AppEnv.getParameter("enable_monitor_architectures")) ) {
						IAppInvocationHandler appInvocationHander = (IAppInvocationHandler)InterfaceFactory.getInstance().getInterface("appMonitorHandlerForCommand");
				        if(appInvocationHander == null) {
				            LogMgr.warn(uddi.getClass(),"没有发现appMonitorHandlerForCommand对应的接口实现类,可能原因:Interface框架没有加载成功!");
				        }else{
				        	selector  = (ITokenSelector)appInvocationHander.bind(selector);
				        }//. if (appInvocationHander == null)
					}//. if ( SysUtil.getBoolean(AppEnv.getParameter("enable_monitor_architectures")) ) 
					
					// service-id-list is comma separated and blank entries are skipped. An id of
					// "all" becomes the fallback selector in getTokenSelector.
					ArrayList ids = SysUtil.translateStringToArrayList(serviceIds,",");
					for ( int j=0; j<ids.size(); j++ ) {
						String id = (String)ids.get(j);
						if ( !StringUtil.isNullString(id) ) {
							selectorMap.put(id,selector);
						}//. if ( !StringUtil.isNullString(id) )
					}//. for j
				} catch ( Exception ex ) {
					ex.printStackTrace();
					LogMgr.error(this.getClass(),"类[" + className + "]非法" + ex.getMessage() ,ex);
				}//. try
			}//. for i
		}//. if ( nodes != null )
		nodes = (XmlNode[])XmlUtil.getElementNodeList(uddiStr,"client");
		if ( nodes != null ) {
			for ( int i=0; i<nodes.length; i++ ) {
				// ClientDomain parses its own element. As with containers, the first definition of
				// a name wins and later duplicates are only logged.
				ClientDomain client = new ClientDomain(nodes[i].getNodeStr());
				if ( this.clientMap.containsKey(client.getName()) ) {
					LogMgr.debug(this.getClass(),"严重警告::系统发现client[" + client.getName() + "]有重复的配置,系统将以第一个配置为准!请详细检查配置信息!");
					continue;
				} else {
					clientMap.put(client.getName(),client);
				}//. if ( this.clientMap.containsKey(client.getName()) )
			}//. for i
		}//. if ( nodes != null )
		// The business and data rule domains are replaced only when their elements exist.
		// deleteContainer, addRule and the monitor output use them directly.
		node = (XmlNode)XmlUtil.getFirstElementNode(uddiStr,"soa-business-rules");
		if ( node != null ) {
			businessRuleDomain = new BusinessRuleDomain(node.getNodeStr());
		}//. if ( node != null )
		node = (XmlNode)XmlUtil.getFirstElementNode(uddiStr,"soa-data-rules");
		if ( node != null ) {
			dataRuleDomain = new DataRuleDomain(node.getNodeStr());
		}//. if ( node != null )
		//. 解析asynRequestList
		XmlNode[] asynNodes = (XmlNode[])XmlUtil.getElementNodeList(uddiStr,"asyn-request");
		if ( asynNodes != null ) {
			for ( int i=0; i<asynNodes.length; i++ ) {
				String businessTypeValue = asynNodes[i].getAttribute("businessTypeValue");
				String clientList = asynNodes[i].getAttribute("clientList");
				ArrayList al = SysUtil.translateStringToArrayList(clientList, ",");
				if ( this.enableSupportAsynModeRequestMap.containsKey(businessTypeValue) ) {
					LogMgr.debug(this.getClass(),"严重警告::系统发现asyn-request[businessTypeValue:" + businessTypeValue + ",clientList:" + clientList  + "]有重复的配置,系统将以第一个配置为准!请详细检查配置信息!");
					continue;
				} else {
					enableSupportAsynModeRequestMap.put(businessTypeValue,al);
				}//. if ( this.enableSupportAsynModeRequestMap.containsKey(businessTypeValue) )
			}//. for i
		}//. if ( asynNodes != null )
	}//. loadSoaUDDIConfig()
	
	/**
	 * put overwrites any same-name domain, but the name is appended to containerNameList only
	 * once, so the list keeps first-insertion order.
	 */
	private void putContainerDomain(ContainerDomain cd) {
		containerMap.put(cd.getName(),cd);
		if ( !this.containerNameList.contains(cd.getName()) ) {
			containerNameList.add(cd.getName());
		}//. if ( !this.containerNameList.contains(cd.getName()) )
	}
	
	/**
	 * port and tokenNum are parsed before any change, so non-numeric text throws with nothing
	 * altered. The password is stored as given, unlike loading, which decrypts. A same-name
	 * container is replaced. The save happens before the service load, so a failed load still
	 * leaves the container saved.
	 */
	public void addContainer(String containerName,String description,String ip,String port,String password,String tokenNum,String onlySynMode,String stoped ) {
		ContainerDomain cd = new ContainerDomain();
		cd.setName(containerName);
		cd.setIp(ip);
		cd.setDescription(description);
		cd.setPort(Integer.parseInt(port));
		cd.setPassword(password);
		cd.setTokenNum(Integer.parseInt(tokenNum));
		cd.setStoped(SysUtil.getBoolean(stoped));
		//. 设置容器onlySynMode属性
		cd.setOnlySynMode(SysUtil.getBoolean(onlySynMode));
		this.putContainerDomain(cd);
		// Resets the total token count to the sum of all containers, replacing any smaller value
		// set through setTotalTokenNum. For example, containers of 10 and 20 with total 25 become
		// 35 after adding a container of 5.
		tokenRequestParamDomain.setTotalTokenNum(this.getTotalVaidToken());
		this.saveSoaUDDIConfigToConfig();
		if ( !cd.isStoped() ) {
			this.loadServiceUDDIFromContainer(containerName);
		}//. if ( !cd.isStoped() )
		LogMgr.debug(this.getClass(),"成功添加SOA容器[" + cd + "]!");
	}
	
	/**
	 * Only description, tokenNum, stoped and onlySynMode change; ip, port and password keep their
	 * values. Returns false without saving when the name is unknown. The total token count is
	 * reset to the container sum as in addContainer.
	 */
	public boolean modifyContainer(String containerName,String description,String tokenNum,String onlySynMode,String stoped) {
		ContainerDomain cd = getContainerDomain(containerName);
		if ( cd == null ) {
			LogMgr.debug(this.getClass(),"SOA容器[" + containerName + "]不存在!");
			return false;
		}//. if ( cd == null )
		cd.setName(containerName);
		cd.setDescription(description);
		cd.setTokenNum(Integer.parseInt(tokenNum));
		cd.setStoped(SysUtil.getBoolean(stoped));
		//. 设置容器onlySynMode属性
		cd.setOnlySynMode(SysUtil.getBoolean(onlySynMode));
		tokenRequestParamDomain.setTotalTokenNum(this.getTotalVaidToken());
		this.saveSoaUDDIConfigToConfig();
		if ( !cd.isStoped() ) {
			this.loadServiceUDDIFromContainer(containerName);
		}//. if ( !cd.isStoped() )
		LogMgr.debug(this.getClass(),"成功修改SOA容器[" + cd + "]!");
		return true;
	}
	
	/**
	 * Steps run in a fixed order: drop the container from every ServiceUDDI, purge its tokens,
	 * remove it from the map, then clean up client and rule references and save. An unknown name
	 * still goes through the first two steps, then returns without saving.
	 */
	public void deleteContainer(String containerName) {
		//. 从serviceUDDI里面删除
		synchronized( serviceUDDIMap ) {
			Iterator i = serviceUDDIMap.keySet().iterator();
			while ( i.hasNext() ) {
				ServiceUDDI uddi = (ServiceUDDI)serviceUDDIMap.get(i.next());
				uddi.deleteContainer(containerName);
			}//. while ( i.hasNext() ) 
		}//. synchronized( serviceUDDIMap )
		//. 从现有token中删除相应的容器令牌
		Hashtable table = TokenFactory.getInstance().getTokenMap();
		synchronized ( table ) {
			// Token numbers are collected first and removed after the loop, because removing while
			// iterating the Hashtable key set would make its iterator fail.
			ArrayList al = new ArrayList();
			Iterator i = table.keySet().iterator();
			while ( i.hasNext() ) {
				Token tmp = (Token)table.get(i.next());
				String s = tmp.getContainerName();
				// Tokens are matched to the container name ignoring case, while containerMap
				// lookups are case-sensitive.
				if ( containerName.equalsIgnoreCase(s) ) {
					al.add(tmp.getTokenNo());
				}//. if ( containerName.equalsIgnoreCase(s) )
			}//. while ( i.hasNext() )
			//. 删除令牌
			for ( int i1=0; i1<al.size(); i1++ ) {
				table.remove(al.get(i1));
			}//. for i1
		}//. synchronized ( table )
		//. 从containerMap里面删除
		ContainerDomain cd = (ContainerDomain)containerMap.remove(containerName);
		if ( cd == null ) {
			LogMgr.debug(this.getClass(),"SOA容器[" + containerName + "]不存在!");
			return;
		}//. if ( cd == null )
		//. 将容器名从containerNameList中移除
		if ( this.containerNameList.contains(containerName) ) {
			this.containerNameList.remove(containerName);
		}//. if ( this.containerNameList.contains(containerName) )
		//. 更新总令牌
		tokenRequestParamDomain.setTotalTokenNum(this.getTotalVaidToken());
		//. 更新其他相关信息
		//. 在ClientDomain中删除
		this.removeClientMapContainer(containerName);
		//. 在businessRuleDomain里面删除
		this.businessRuleDomain.removeContainer(containerName);
		//. 在dataRuleDomain里面删除
		this.dataRuleDomain.removeContainer(containerName);
		//. 保存配置信息
		this.saveSoaUDDIConfigToConfig();
		LogMgr.debug(this.getClass(),"成功删除SOA容器[" + cd + "]!");
	}
	
	/**
	 * Each client's container list drops the deleted name; a null clientMap is treated as having
	 * no clients.
	 */
	private void removeClientMapContainer(String containerName) {
		if ( this.clientMap == null ) return;
		Iterator iterator = clientMap.keySet().iterator();
		while ( iterator.hasNext() ) {
			String key = (String)iterator.next();
			ClientDomain domain = (ClientDomain)clientMap.get(key);
			domain.removeContainer(containerName);
		}//. while
	}//. removeClientMapContainer()
	
	
	
	/**
	 * A same-name client is replaced without a duplicate check, unlike loading, where the first
	 * definition wins. A negative maxWaitQueueLength leaves the ClientDomain's own default in
	 * place.
	 */
	public void addClient(
		String clientName,String description,String password,
		int priority,int minTokenNum,int tokenNum,String containerList,
		int maxWaitQueueLength,String stoped
	) throws Exception {
		ClientDomain client = new ClientDomain();
		client.setName(clientName);
		client.setPassword(password);
		client.setDescription(description);
		client.setTokenNum(tokenNum);
		client.setContainerList(SysUtil.translateStringToArrayList(containerList,","));
		client.setStoped(SysUtil.getBoolean(stoped));
		client.setPriority(priority);
		client.setMinTokenNum(minTokenNum);
		if ( maxWaitQueueLength >= 0 ) {
			client.setMaxWaitQueueLength(maxWaitQueueLength);
		}//. if ( maxWaitQueueLength >= 0 )
		clientMap.put(client.getName(),client);
		this.saveSoaUDDIConfigToConfig();
		LogMgr.debug(this.getClass(),"成功添加client[" + client + "]!");
	}
	
	/**
	 * The client name is the lookup key and is not changed. Returns false without saving when the
	 * client is unknown.
	 */
	public boolean modifyClient(
		String clientName,String description,String password,
		int priority,int minTokenNum,int tokenNum,String containerList,
		int maxWaitQueueLength,String stoped
	) throws Exception {
		ClientDomain client = getClientDomain(clientName);
		if ( client == null ) {
			LogMgr.debug(this.getClass(),"client[" + clientName + "]不存在!");
			return false;
		}//. if ( client == null )
		client.setDescription(description);
		client.setPassword(password);
		client.setTokenNum(tokenNum);
		client.setContainerList(SysUtil.translateStringToArrayList(containerList,","));
		client.setStoped(SysUtil.getBoolean(stoped));
		client.setPriority(priority);
		client.setMinTokenNum(minTokenNum);
		if ( maxWaitQueueLength >= 0 ) {
			client.setMaxWaitQueueLength(maxWaitQueueLength);
		}//. if ( maxWaitQueueLength >= 0 )
		this.saveSoaUDDIConfigToConfig();
		LogMgr.debug(this.getClass(),"成功修改client[" + client + "]!");
		return true;
	}
	
	/**
	 * Removing a client that does not exist only logs and skips the save.
	 */
	public void deleteClient(String clientName) {
		ClientDomain client = (ClientDomain)clientMap.remove(clientName);
		if ( client == null ) {
			LogMgr.debug(this.getClass(),"client[" + clientName + "]不存在!");
			return;
		}//. if ( client == null )
		this.saveSoaUDDIConfigToConfig();
		LogMgr.debug(this.getClass(),"成功删除client[" + client + "]!");
	}

	/**
	 * Sums the configured tokenNum of every container, stopped or not. Two containers without a
	 * tokenNum attribute give 2 × 9999 = 19998.
	 */
	public int getAllContainTokenNum() {
		int j = 0;
		Iterator i = containerMap.keySet().iterator();
		while ( i.hasNext() ) {
			ContainerDomain cd = (ContainerDomain)containerMap.get(i.next());
			j = j + cd.getTokenNum();
		}//. while 
		return	j;
	}
	
	/**
	 * Counts tokens in use, taken from each container's running token list, rather than configured
	 * capacity.
	 */
	public int getAllContainRunningTokenNum() {
		int j = 0;
		Iterator i = containerMap.keySet().iterator();
		while ( i.hasNext() ) {
			ContainerDomain cd = (ContainerDomain)containerMap.get(i.next());
			j = j + cd.getRunningTokenList().size();
		}//. while 
		return	j;
	}
	
	/**
	 * Rejects a total above the container sum and has no lower bound here. With containers of 10
	 * and 20, a value of 30 is accepted and saved, while 31 returns false and changes nothing.
	 */
	public boolean setTotalTokenNum(int num) {
		int i = this.getAllContainTokenNum();
		if ( num > i ) {
			LogMgr.debug(this.getClass(),"令牌总数不能超过所有容器令牌总合" + i + "!");
			return false;
		}//. if 
		this.getTokenRequestParamDomain().setTotalTokenNum(num);
		this.saveSoaUDDIConfigToConfig();
		LogMgr.debug(this.getClass(),"令牌总数成功设置为[" + num + "][所有容器令牌总合" + i + "]!");
		return true;
	}
	
	/**
	 * Any type other than "business" (ignoring case) is stored as a data rule.
	 */
	public void addRule(String type,String value,int priority,int minTokenNum,int tokenNum,String containerList,String stoped) throws Exception {
		if ( type.equalsIgnoreCase("business") ) {
			this.businessRuleDomain.setRule(value,priority,minTokenNum,tokenNum,containerList,stoped);
		} else {
			this.dataRuleDomain.setRule(value,priority,minTokenNum,tokenNum,containerList,stoped);
		}//. if ( type.equalsIgnoreCase("business") )
		this.saveSoaUDDIConfigToConfig();
		LogMgr.debug(this.getClass(),"成功添加rule!");
	}
	
	/**
	 * Only an existing rule is replaced; an unknown value returns false without saving.
	 */
	public boolean modifyRule(String type,String value,int priority,int minTokenNum,int tokenNum,String containerList,String stoped) throws Exception {
		if ( type.equalsIgnoreCase("business") ) {
			if ( this.businessRuleDomain.getRule(value) != null ) {
				this.businessRuleDomain.setRule(value,priority,minTokenNum,tokenNum,containerList,stoped);
			} else {
				LogMgr.debug(this.getClass(),"rule[" + value + "]不存在!");
				return false;
			}//. if
		} else {
			if ( this.dataRuleDomain.getRule(value) != null ) {
				this.dataRuleDomain.setRule(value,priority,minTokenNum,tokenNum,containerList,stoped);
			} else {
				LogMgr.debug(this.getClass(),"rule[" + value + "]不存在!");
				return false;
			}//. if 
		}//. if
		this.saveSoaUDDIConfigToConfig();
		LogMgr.debug(this.getClass(),"成功修改rule!");
		return true;
	}
	
	/**
	 * As in addRule, any type other than "business" targets the data rules.
	 */
	public void deleteRule(String type,String value) {
		if ( type.equalsIgnoreCase("business") ) {
			this.businessRuleDomain.deleteRule(value);
		} else {
			this.dataRuleDomain.deleteRule(value);
		}//. if 
		this.saveSoaUDDIConfigToConfig();
		LogMgr.debug(this.getClass(),"成功删除rule!");
	}
	
	/**
	 * The key must exist, because the looked-up domain or rule is used directly. Clearing stoped
	 * on a container here does not reload its services, unlike resumeContainer.
	 */
	public boolean setStoped(String type,String key,boolean stoped) {
		if ( "client".equalsIgnoreCase(type) ) {
			this.getInstance().getClientDomain(key).setStoped(stoped);
			this.getInstance().saveSoaUDDIConfigToConfig();
		} else if ( "container".equalsIgnoreCase(type) ) {
			this.getInstance().getContainerDomain(key).setStoped(stoped);
			this.getInstance().saveSoaUDDIConfigToConfig();
		} else if ( "business".equalsIgnoreCase(type) ) {
			this.getInstance().getBusinessRuleDomain().getRule(key).setStoped(stoped);
			this.getInstance().saveSoaUDDIConfigToConfig();
		} else if ( "data".equalsIgnoreCase(type) ) {
			this.getInstance().getDataRuleDomain().getRule(key).setStoped(stoped);
			this.getInstance().saveSoaUDDIConfigToConfig();
		} else {
			LogMgr.debug(this.getClass(),"非法类型:" + type);
			return false;
		}//. if 
		return true;
	}
	
	// 所有容器令牌数之和
	private int getTotalVaidToken() {
		int totalToken = 0;
		Iterator i = containerMap.keySet().iterator();
		while ( i.hasNext() ) {
			String name = (String)i.next();
			ContainerDomain domain = (ContainerDomain)containerMap.get(name);
			totalToken = totalToken + domain.getTokenNum();
		}//. while
		return totalToken;
	}
	
	//将当前内存中的UDDIServer的数据重新写入配置文件中
	public void saveSoaUDDIConfigToConfig(){
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n");
		sb.append("<root>\r\n");
		sb.append(tokenRequestParamDomain).append("\r\n");
		sb.append("  "+this.selectorConfigStr+"\r\n");
		sb.append("  <soa-containers>\r\n");
		Iterator i = containerMap.keySet().iterator();
		while ( i.hasNext() ) {
			String name = (String)i.next();
			sb.append(containerMap.get(name)).append("\r\n");
		}//. while i
		sb.append("  </soa-containers>\r\n");
		sb.append(this.businessRuleDomain).append("\r\n");
		sb.append(this.dataRuleDomain).append("\r\n");
		sb.append("  <soa-clients>\r\n");
		Iterator i2 = clientMap.keySet().iterator();
		while ( i2.hasNext() ) {
			String name = (String)i2.next();
			sb.append(clientMap.get(name)).append("\r\n");
		}//. while
		sb.append("  </soa-clients>\r\n");
		//. 输出对于提交业务支持的消息缓冲模式
		sb.append("  <support-asyn-requests>\r\n");
		Iterator i3 = enableSupportAsynModeRequestMap.keySet().iterator();
		while ( i3.hasNext() ) {
			String businessTypeValue = (String)i3.next();
			ArrayList al = (ArrayList)enableSupportAsynModeRequestMap.get(businessTypeValue);
			String clientList = SysUtil.translateArrayListToString(al,",");
			sb.append("  \t<asyn-request businessTypeValue=\"" + businessTypeValue + "\" clientList=\"" + clientList + "\" />\r\n");	
		}//. while
		sb.append("  </support-asyn-requests>\r\n");
		sb.append("</root>\r\n");
		String f =  null;
		String fileSeparator = System.getProperty("file.separator");
		// With a local config path of "/app", the target is
		// "/app/WEB-INF/SoaContainer/config/UDDIConfig/SoaUDDI.xml". The separator is added only
		// when the path does not already end with one. Without a local path, the loaded file's
		// path is used.
		if (!StringUtil.isNullString(AppEnv.getLocalConfigFilePath())){
			StringBuffer buffer = new StringBuffer();
			buffer.append(AppEnv.getLocalConfigFilePath());
			buffer.append((AppEnv.getLocalConfigFilePath().endsWith(fileSeparator)?"":fileSeparator));
			buffer.append("WEB-INF");
			buffer.append(fileSeparator);
			buffer.append("SoaContainer");
			buffer.append(fileSeparator);
			buffer.append("config");
			buffer.append(fileSeparator);
			buffer.append("UDDIConfig");
			buffer.append(fileSeparator);
			buffer.append("SoaUDDI.xml");
			f = buffer.toString();
		}else{
			f = this.uddiconfigfilePath;
		}
		
		log.debug("准备更新的配置文件路径为："+f);
		
		FileUtil.writeFile(f,sb.toString());
	}
	
	
	/**
	 * Each argument is optional and applied only when non-empty, integral and greater than zero. A
	 * rejected total returns a message before any other field is set. Only the total is saved to
	 * file, through setTotalTokenNum; the other fields change in memory only. Returns "" on
	 * success or the exception message.
	 */
	public String updateUddiTokenParam(String totalTokenNum, String tokenRequestTimeout, String tokenReturnTimeout, String maxHoldTokentime,String isolationMinToken,String releaseMaxToken){
	
		try {
			if ( !StringUtil.isNullString(totalTokenNum) ) {
				if ( StringUtil.isEntNum(totalTokenNum) ) {
					if ( Integer.parseInt(totalTokenNum) > 0 ) {
						if ( !this.setTotalTokenNum(Integer.parseInt(totalTokenNum)) ) {
							return "更新令牌总数失败";
						}//. if ( !this.setTotalTokenNum(Integer.parseInt(totalTokenNum)) )
					}//. if ( Integer.parseInt(totalTokenNum) > 0 )
				}//. if ( StringUtil.isEntNum(totalTokenNum) )
			}//. if ( !StringUtil.isNullString(totalTokenNum) )
			if ( !StringUtil.isNullString(tokenRequestTimeout) ) {
				if ( StringUtil.isEntNum(tokenRequestTimeout) ) {
					if ( Integer.parseInt(tokenRequestTimeout) > 0 ) {
						UDDIManager.getInstance().getTokenRequestParamDomain().setTokenRequestTimeout(Integer.parseInt(tokenRequestTimeout));
					}//. if ( Integer.parseInt(tokenRequestTimeout) > 0 )
				}//. if ( StringUtil.isEntNum(tokenRequestTimeout) )
			}//. if ( !StringUtil.isNullString(tokenRequestTimeout) )
			if ( !StringUtil.isNullString(tokenReturnTimeout) ) {
				if ( StringUtil.isEntNum(tokenReturnTimeout) ) {
					if ( Integer.parseInt(tokenReturnTimeout) > 0 ) {
						UDDIManager.getInstance().getTokenRequestParamDomain().setTokenReturnTimeout(Integer.parseInt(tokenReturnTimeout));
					}//. if ( Integer.parseInt(tokenReturnTimeout) > 0 )
				}//. if ( StringUtil.isEntNum(tokenReturnTimeout) )
			}//. if ( !StringUtil.isNullString(tokenReturnTimeout) )
			if ( !StringUtil.isNullString(maxHoldTokentime) ) {
				if ( StringUtil.isEntNum(maxHoldTokentime) ) {
					if ( Integer.parseInt(maxHoldTokentime) > 0 ) {
						// The value is multiplied by 1000 before storing, so an input of 30 is
						// stored as 30000.
						UDDIManager.getInstance().getTokenRequestParamDomain().setMaxHoldTokentime(Integer.parseInt(maxHoldTokentime)*1000);
					}//. if ( Integer.parseInt(maxHoldTokentime) > 0 )
				}//. if ( StringUtil.isEntNum(maxHoldTokentime) )
			}//. if ( !StringUtil.isNullString(maxHoldTokentime) )
			
			/** 隔离最小令牌基数*/
			if ( !StringUtil.isNullString(isolationMinToken) ) {
				if ( StringUtil.isEntNum(isolationMinToken) ) {
					if ( Integer.parseInt(isolationMinToken) > 0 ) {
						UDDIManager.getInstance().getTokenRequestParamDomain().setIsolationMinToken(Integer.parseInt(isolationMinToken));
					}//. if ( Integer.parseInt(isolationMinToken) > 0 )
				}//. if ( StringUtil.isEntNum(isolationMinToken) )
			}//. if ( !StringUtil.isNullString(isolationMinToken) )
			
			
			/** 释放最大令牌数*/
			if ( !StringUtil.isNullString(releaseMaxToken) ) {
				if ( StringUtil.isEntNum(releaseMaxToken) ) {
					if ( Integer.parseInt(releaseMaxToken) > 0 ) {
						UDDIManager.getInstance().getTokenRequestParamDomain().setReleaseMaxToken(Integer.parseInt(releaseMaxToken));
					}//. if ( Integer.parseInt(releaseMaxToken) > 0 )
				}//. if ( StringUtil.isEntNum(releaseMaxToken) )
			}//. if ( !StringUtil.isNullString(releaseMaxToken) )
		} catch ( Exception exp ) {
			log.error(exp);
			return exp.getMessage();
		}//. try
		return "";
	}//. updateUddiTokenParam()
	
	
	/**
	 * Builds an XML snapshot for monitoring: a system line with server addresses, main/backup
	 * flags, async mode, the live wait-queue sum and time as main, then each container, client,
	 * rule set and issued token.
	 */
	public String queryMonitorData() {
		StringBuffer sb = new StringBuffer("");
		sb.append("<?xml version=\"1.0\" encoding=\"GBK\"?>\r\n");
		sb.append("<root>\r\n");
		int size = this.getCurrentTokenRequestWaitQueueLength();
		sb.append("  <system uddiServerIp=\"" + uddiServerIp + "\" uddiServerPort=\"" + uddiServerPort + "\" uddiServerIpBackup=\"" + uddiServerIpBackup + "\" uddiServerPortBackup=\"" + uddiServerPortBackup + "\" isMainUDDIServer=\"" + this.isMainUDDIServer() + "\" backupUDDIServerIsValid=\"" + this.isBackupUDDIServerIsValid() + "\" asynMode=\"" + asynMode + "\" tokenRequestWaitQueueCurrentLength=\"" + size + "\" asMainServerWasteTime=\"" + this.getStartWasteTime() + "\" />\r\n");
		sb.append(this.getTokenRequestParamDomain()).append("\r\n");
		sb.append("  <soa-containers>\r\n");
		Iterator i = containerMap.keySet().iterator();
		while ( i.hasNext() ) {
			ContainerDomain tmp = (ContainerDomain)containerMap.get(i.next());
			sb.append(tmp.getMonitorData());
		}//. while
		sb.append("  </soa-containers>\r\n");
		sb.append("  <soa-clients>\r\n");
		Iterator i1 = clientMap.keySet().iterator();
		while ( i1.hasNext() ) {
			ClientDomain tmp = (ClientDomain)clientMap.get(i1.next());
			sb.append(tmp.getMonitorData());
		}//. while
		sb.append("  </soa-clients>\r\n");
		sb.append(this.businessRuleDomain.getMonitorData()).append("\r\n");
		sb.append(this.dataRuleDomain.getMonitorData()).append("\r\n");
		sb.append("  <soa-tokens>\r\n");
		Hashtable table = TokenFactory.getInstance().getTokenMap();
		Iterator i2 = table.keySet().iterator();
		while ( i2.hasNext() ) {
			Token tmp = (Token)table.get(i2.next());
			sb.append(tmp.toString());
		}//. while
		sb.append("  </soa-tokens>\r\n");
		sb.append("</root>\r\n");
		return sb.toString();
	}
	
	/**
	 * Uses the pool when one exists, pairing each LoadeServiceTask with the domain at the same
	 * index for executeFJTask. Otherwise it loads containers one after another in this thread.
	 */
	public void loadServiceUDDIFromAllContainer() {
		ThreadPool threadPool = (ThreadPool)PoolManager.getPoolManagerInstance().getThreadPool();
		if ( threadPool != null ) {
			LoadeServiceTask[] task = new LoadeServiceTask[containerMap.keySet().size()];
			ContainerDomain[] domains = new ContainerDomain[containerMap.keySet().size()];
			int i = 0;
			Iterator i2 = containerMap.keySet().iterator();
			while ( i2.hasNext() ) {
				String name = (String)i2.next();
				task[i] = new LoadeServiceTask();
				domains[i] = getContainerDomain(name);
				i++;
			}//. while
			PoolManager.getPoolManagerInstance().executeFJTask(task,domains);
		} else {
			Iterator i2 = containerMap.keySet().iterator();
			while ( i2.hasNext() ) {
				String name = (String)i2.next();
				this.loadServiceUDDIFromContainer(name);
				
			}//. while		
		}//. if ( threadPool != null )
	}//. loadServiceUDDIFromAllContainer()
	
	/**
	 * Returns "" on success or an error message otherwise. The name must be registered, because
	 * the domain is used without a null check. Only a main server adds the server-address and
	 * token fields to the request; any server sends the container name.
	 */
	public String loadServiceUDDIFromContainer(String name) {
		ContainerDomain cd = getContainerDomain(name);
		if ( cd.isStoped() ) {
			return "容器是禁用状态不能加载服务列表";
		}//. if ( cd.isStoped() )
		HashMap map = new HashMap();
		map.put("uddiRegistedContainerName",cd.getName());
		//. 只有UDDI的主机才发送以下信息
		if ( this.isMainUDDIServer() ) {
			map.put("mainUddiServerIP",this.getUddiServerIp());
			map.put("mainUddiServerPort",this.getUddiServerPort()+"");
			map.put("mainUddiServerPassword",this.getUddiServerPassword()+"");
			map.put("tokenNum",cd.getTokenNum()+"");
			map.put("currentTokenNum",cd.getRunningTokenCount()+"");
			map.put("asynMode",this.isAsynMode()+"");
			map.put("uddiServerIpBackup",this.getUddiServerIpBackup());
			map.put("uddiServerPortBackup",this.getUddiServerPortBackup()+"");
			map.put("uddiServerPasswordBackup",this.getUddiServerPasswordBackup());
			map.put("backupUDDIServerIsValid",this.isBackupUDDIServerIsValid()+"");
		}//. if ( this.isMainUDDIServer() )
		byte[] requestData = null;
		try {
			// A serialization failure is only printed, and the command is then sent with null
			// request data.
			requestData = SysUtil.objectToByte(map);
		} catch (Exception ex1){
			ex1.printStackTrace();
		}
		
		CommandHandleResult chr = SctpClient.execute(cd.getIp(),cd.getPort(),cd.getPassword(),"SoaServiceUDDILoad",requestData);
		if ( chr.isSuccess() ) {
			LogMgr.debug(this.getClass(),"从SOA容器[name:" + cd.getName() + ",ip:" + cd.getIp() + ",port:" + cd.getPort() + "]加载公开的服务ID列表成功!");
			try {
			 	// The response is expected to be a HashMap with soaContainerVersion, serviceIdList
			 	// and an optional _system_monitor_port_. Any cast or lookup failure marks the
			 	// container invalid.
			 	HashMap response = (HashMap)SysUtil.byteToObject(chr.getResult());
			 	String version = (String)response.get("soaContainerVersion");
			 	cd.setVersion(version);
			 	
			 	ArrayList al = (ArrayList) response.get("serviceIdList");
			 	// Registering first and then pruning leaves the container linked to exactly the
			 	// reported ids. If it previously served A and B and now reports B and C,
			 	// registration links C, the lookup returns A, B and C, and A is dropped.
			 	this.registerServiceIdList(cd.getName(),al);
			 	List serviceList = this.getAllServiceOfContainer(cd.getName());
			 	this.delValidateService(cd.getName(), al, serviceList);
			 	cd.setValid(true);
			 	if ( response.get("_system_monitor_port_") != null ) {
			 		MonitorServerPersist.updateMonitorServer(cd.getName(),"",cd.getIp()+":"+response.get("_system_monitor_port_").toString());
			 	}//. if
			 	return "";
			} catch ( Exception ex ) {
				cd.setValid(false);
			    ex.printStackTrace();
			    LogMgr.error(this.getClass(),"返回的数据格式不正确,错误为:" + ex.getMessage() ,ex);
			    return "加载服务列表错误，错误信息："+ex.getMessage();
			}//. try
		} else {
			cd.setValid(false);
			LogMgr.error(this.getClass(),"从SOA容器[name:" + cd.getName() + ",ip:" + cd.getIp() + ",port:" + cd.getPort() + "]加载公开的服务ID列表失败!错误为:" + chr.getError());
			return "加载服务列表错误，错误信息："+chr.getError();
		}//. if ( chr.isSuccess() )
	}//. loadServiceUDDIFromContainer()

	/** 删除注册服务表中非法服务*/
	public void delValidateService(String name, ArrayList al, List serviceList)
	{
		if(serviceList==null || serviceList.size()<=0)
			return;
		synchronized( serviceUDDIMap ) {
			for(int i=0; i<serviceList.size(); i++)
			{
				String serviceid=(String)serviceList.get(i);
				if(!al.contains(serviceid))
				{
					ServiceUDDI sd = (ServiceUDDI)serviceUDDIMap.get(serviceid);
					// 只有此容器提供该服务时，移除整个服务
					if(sd.getAllContainerNameList().size()==1)
						serviceUDDIMap.remove(serviceid);
					else
					{
						// 否则只从该服务中移除此容器
						sd.deleteContainer(name);
					}
				}
			}
		}
	}
	
	/**
	 * Unlike the load request, the heartbeat always sends the main-server fields. A successful
	 * reply can trigger a reload and updates the async queue length; a failed call goes through
	 * setContainerValid, which detaches the container from every service.
	 */
	public void doHeart(String name) {
		ContainerDomain cd = getContainerDomain(name);
		HashMap request = new HashMap();
		request.put("mainUddiServerIP",this.getUddiServerIp());
		request.put("mainUddiServerPort",this.getUddiServerPort()+"");
		request.put("mainUddiServerPassword",this.getUddiServerPassword()+"");
		request.put("tokenNum",cd.getTokenNum()+"");
		request.put("currentTokenNum",cd.getRunningTokenCount()+"");
		request.put("asynMode",this.isAsynMode()+"");
		request.put("uddiServerIpBackup",this.getUddiServerIpBackup());
		request.put("uddiServerPortBackup",this.getUddiServerPortBackup()+"");
		request.put("uddiServerPasswordBackup",this.getUddiServerPasswordBackup());
		request.put("backupUDDIServerIsValid",this.isBackupUDDIServerIsValid()+"");
		byte[] requestData = null;
		try {
			requestData = SysUtil.objectToByte(request);
		}catch (Exception ex){
			LogMgr.getLog(this.getClass()).error("系统错误，错误信息",ex);
		}
		CommandHandleResult chr = SctpClient.execute(cd.getIp(),cd.getPort(),cd.getPassword(),"SoaServiceUDDIHeart",requestData);
		if ( chr.isSuccess() ) {
			try {
			 	HashMap response = (HashMap)SysUtil.byteToObject(chr.getResult());
			 	// 对比版本，如果不一样，加载容器的服务列表
			 	String version = (String)response.get("soaContainerVersion");
			 	// A reported version that differs from the stored one, such as stored "1.0"
			 	// against reported "1.1", stores the new version and reloads the service list. An
			 	// empty reported version skips the check.
			 	if(!StringUtil.isNullString(version) && !cd.getVersion().equals(version))
			 	{
			 		cd.setVersion(version);
			 		this.loadServiceUDDIFromContainer(name);
			 	}
			 	String len  = (String)response.get("currentQueueLength");
			 	if(!StringUtil.isNullString(len))
			 		cd.setAsynQueueLength(Integer.parseInt(len));
			 	
			 	if ( isDebug() ) {
			 		LogMgr.debug(this.getClass(),"SOA容器[" + cd + "]正常!");
			 	}	
			 	cd.setValid(true);			 	
			} catch ( Exception ex ) {
				cd.setValid(false);
			    ex.printStackTrace();
			    LogMgr.error(this.getClass(),"返回的数据格式不正确,错误为:" + ex.getMessage() ,ex);
			}//. try
		} else{
			this.setContainerValid(name);
			LogMgr.debug(this.getClass(),"SOA容器[" + cd.status() + "]不通,请检查!");
		}//. if ( chr.isSuccess() )
	}//. doHeart()
	
	/**
	 * Only sets the flag: no save, and the container stays registered for its services.
	 */
	public void stopContainer(String name) {
		ContainerDomain cd = getContainerDomain(name);
		if ( cd == null ) {
			LogMgr.debug(this.getClass(),"SOA容器[" + name + "]不存在!");
			return;
		}//. if ( cd == null )
		cd.setStoped(true);
	}
	
	/**
	 * Clearing the flag before reloading matters, because loadServiceUDDIFromContainer refuses a
	 * stopped container.
	 */
	public void resumeContainer(String name) {
		ContainerDomain cd = getContainerDomain(name);
		if ( cd == null ) {
			LogMgr.debug(this.getClass(),"SOA容器[" + name + "]不存在!");
			return;
		}//. if ( cd == null )
		cd.setStoped(false);
		this.loadServiceUDDIFromContainer(name);
	}
	
	/**
	 * Takes a container out of service: it is detached from every ServiceUDDI and its valid flag
	 * cleared. An already-invalid container returns at once, so repeated heartbeat failures do the
	 * removal only once.
	 */
	public synchronized void setContainerValid(String containerName) {
		ContainerDomain cd = getContainerDomain(containerName);
		if ( !cd.isValid() ) return;
		synchronized( serviceUDDIMap ) {
			Iterator i = serviceUDDIMap.keySet().iterator();
			while ( i.hasNext() ) {
				ServiceUDDI uddi = (ServiceUDDI)serviceUDDIMap.get(i.next());
				uddi.deleteContainer(containerName);
			}//. while ( i.hasNext() ) 
		}//. synchronized( serviceUDDIMap )
		cd.setValid(false);
	}
	
	// 外部连接时调用，此时注册以运行的服务列表
	public void registerServiceIdList(String containerName,ArrayList al) {
		ContainerDomain cd = getContainerDomain(containerName);
		for ( int i=0; i<al.size(); i++ ) {
			String id = (String)al.get(i);
			this.registerService(cd,id);
		}//. for i 
	}
	
	/**
	 * A service id seen for the first time gets a new ServiceUDDI; a known id just gains this
	 * container name.
	 */
	public void registerService(ContainerDomain cd,String id) {
		synchronized( serviceUDDIMap ) {
			if ( serviceUDDIMap.containsKey(id) ) {
				ServiceUDDI sd = (ServiceUDDI)serviceUDDIMap.get(id);
				sd.addContainer(cd.getName());
			} else {
				ServiceUDDI sd = new ServiceUDDI();
				sd.setServiceId(id);
				sd.addContainer(cd.getName());
				serviceUDDIMap.put(id,sd); 				
			}//. if
		}//. synchronized
	}
	
	/**
	 * Collects, under the map lock, every service id whose container list includes the name;
	 * loadServiceUDDIFromContainer uses it to find stale entries.
	 */
	public List getAllServiceOfContainer(String containerName) {
		List serviceList=new ArrayList();
		synchronized( serviceUDDIMap ) {
			Iterator iterator = serviceUDDIMap.keySet().iterator();
			while(iterator.hasNext()) {
				String serviceId = (String)iterator.next();
				ServiceUDDI sd = (ServiceUDDI)serviceUDDIMap.get(serviceId);
				if ( sd.getAllContainerNameList().contains(containerName) ) 
					serviceList.add(serviceId);
			}//. while
		}//. synchronized
		return serviceList;
	}

	/**
	 * Hashtable.clone is shallow, so callers get their own key set to iterate, but the
	 * ContainerDomain objects are the live ones.
	 */
	public Hashtable getContainerMap() {
		synchronized (containerMap) {
			return (Hashtable) containerMap.clone();
		}
	}

	public String getUddiServerIp() {
		return uddiServerIp;
	}

	public int getUddiServerPort() {
		return uddiServerPort;
	}

	public String getUddiServerPassword() {
		return uddiServerPassword;
	}

	public BusinessRuleDomain getBusinessRuleDomain() {
		return businessRuleDomain;
	}

	public DataRuleDomain getDataRuleDomain() {
		return dataRuleDomain;
	}

	/**
	 * Sums each client's current wait-queue length. getClientMap returns the live map, not a copy.
	 */
	public int getCurrentTokenRequestWaitQueueLength() {
		int sum = 0;
		Hashtable map = getClientMap();
		Iterator i = map.keySet().iterator();
		while ( i.hasNext() ) {
			String name = (String)i.next();
			ClientDomain cd = (ClientDomain)map.get(name);
			sum = sum + cd.getCurrentWaitQueueLength();
		}//. while
		return sum;
	}
	
	// 是否存在优先级值更小且仍有请求在等待的客户端
	public boolean checkPriority(ClientDomain cd) {
		int priority = cd.getPriority();
		Hashtable map = getClientMap();
		Iterator i = map.keySet().iterator();
		while ( i.hasNext() ) {
			String name = (String)i.next();
			ClientDomain tmp = (ClientDomain)map.get(name);
			if ( tmp.getPriority() < priority && tmp.getCurrentWaitQueueLength() > 0 ) {
				return true;
			}//. if 
		}//. while
		return false;
	}
	
	/**
	 * Sums each client's configured maximum wait-queue length, not the current lengths.
	 */
	public int getTotalRequestWaitQueueLength() {
		int sum = 0;
		Hashtable map = getClientMap();
		Iterator i = map.keySet().iterator();
		while ( i.hasNext() ) {
			String name = (String)i.next();
			ClientDomain tmp = (ClientDomain)map.get(name);
			sum = sum + tmp.getMaxWaitQueueLength();
		}//. while
		return sum;
	}
	
	public boolean isAsynMode() {
		return asynMode;
	}

	public TokenRequestParamDomain getTokenRequestParamDomain() {
		return tokenRequestParamDomain;
	}

	public String getUddiServerIpBackup() {
		return uddiServerIpBackup;
	}

	public int getUddiServerPortBackup() {
		return uddiServerPortBackup;
	}

	public String getUddiServerPasswordBackup() {
		return uddiServerPasswordBackup;
	}
	
	public boolean isMainUDDIServer() {
		return mainUDDIServer;
	}
	public Hashtable getClientMap() {
		return clientMap;
	}

	public boolean isBackupUDDIServerIsValid() {
		return backupUDDIServerIsValid;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * True only when both the flag and the logger's debug level are on; doHeart uses it to limit
	 * its success log.
	 */
	public boolean isDebug() {
		return debug && log.isDebugEnabled();
	}
	
	public int getInstanceCacheSize() {
		return instanceCacheSize;
	}
	
	/**
	 * Milliseconds since this server became main; 0 while it is not main, because
	 * setMainUDDIServer(false) resets startTime.
	 */
	public long getStartWasteTime() {
		if ( startTime == 0 ) {
			return 0;
		} else {
			return System.currentTimeMillis() - startTime;
		}//. if ( startTime == 0 )
	}
	
	public ContainerDomain getContainerDomain(String name) {
		return (ContainerDomain)containerMap.get(name);
	}

	/**
	 * Lookup order: an empty map gives the default; then an exact service id; then "all"; then the
	 * default. With only "all" configured, every service gets that selector.
	 */
	public ITokenSelector getTokenSelector(String serviceId) {
		if ( this.selectorMap.isEmpty() ) {
			return defaultTokenSelectorOfInTurnArithmetic;
		} else if ( this.selectorMap.containsKey(serviceId) ) {
			try {
				return (ITokenSelector)selectorMap.get(serviceId);
			}catch(Exception e){
				System.out.println("&&&&&&&&&&&&&&&&&&&&&");
				e.printStackTrace();
				log.error("&&&&&",e);
				return null;
			}
		} else if ( this.selectorMap.containsKey("all") ) {
			return (ITokenSelector)selectorMap.get("all");
		} else {
			return defaultTokenSelectorOfInTurnArithmetic;
		}//. if
	}
	
	/**
	 * The first read takes no explicit map lock, since Hashtable.get is synchronized on its own. A
	 * miss is re-read under the lock, then logged with every registered id, each prefixed by ";".
	 * Returns null for an unregistered service.
	 */
	public ServiceUDDI getServiceUDDI(String serviceId) {
		ServiceUDDI serviceUDDI = (ServiceUDDI)this.serviceUDDIMap.get(serviceId);
		String allService ="";
		if(serviceUDDI!=null){
			return serviceUDDI;
		}
		else{
			synchronized( serviceUDDIMap ) {
				serviceUDDI = (ServiceUDDI)this.serviceUDDIMap.get(serviceId);
			}
			if(serviceUDDI==null){
				synchronized( serviceUDDIMap ) {
					Iterator iterator = serviceUDDIMap.keySet().iterator();
					while(iterator.hasNext()) {
						String serviceid = (String)iterator.next();
						if(serviceid==null){
							allService = allService +";"+"null";
						}
						else{
							allService = allService +";"+serviceid;
						}
						
					}//. while
					log.error("要获取的服务["+serviceId+"]没有注册,当前注册的服务列表为；"+allService);
				}//. synchronized
			}
		}
		return serviceUDDI;
	}
	
	public List getServicesOfContainer(String containerName) {
		List serviceIds = new ArrayList();
		synchronized( serviceUDDIMap ) {
			Iterator iterator = serviceUDDIMap.keySet().iterator();
			while(iterator.hasNext()) {
				String serviceId = (String)iterator.next();
				ServiceUDDI serviceUDDI=(ServiceUDDI)this.serviceUDDIMap.get(serviceId);
				if ( serviceUDDI.getAllContainerNameList().contains(containerName) ) {
					serviceIds.add(serviceId);
				}//. if
			}//. while
		}//. synchronized
		return serviceIds;
	}
	
	public ClientDomain getClientDomain(String clientName) {
		return (ClientDomain)clientMap.get(clientName);
	}
	
	// 查询备机的主状态
	public HashMap doHeartBackupUDDIServer() {
		HashMap result = new HashMap();
		String ip = this.getUddiServerIpBackup();
		int port = this.getUddiServerPortBackup();
		String password = this.getUddiServerPasswordBackup();
		HashMap request = new HashMap();
		request.put("action", "queryMainFlag");
		request.put("mainUDDIServer",""+UDDIManager.getInstance().isMainUDDIServer());
		request.put("startWasteTime",""+this.getStartWasteTime());
		byte[] requestData = null;
		try {
			requestData = SysUtil.objectToByte(request);
		} catch (Exception ex1){
			ex1.printStackTrace();
		}
		
		CommandHandleResult chr = SctpClient.execute(ip,port,password,"SoaServiceUDDIConfigSet",requestData);
		if ( chr.isSuccess() ) {
			result.put("success","true");
			result.put("backupServerMainFlag",new String(chr.getResult()));
			this.setBackupUDDIServerIsValid(true);
		} else {
			result.put("success","false");
			this.setBackupUDDIServerIsValid(false);
            LogMgr.error(this.getClass(),"备UDDIServer[ip:" + ip + ",port:" + port + "]:" + port + "]连不通,请检查!错误为:" + chr.getError());
        }//. if ()
		return result;
	}//. doHeartBackupUDDIServer()
	
	/**
	 * 检测备机是否连通，连通时返回备机的主机标识。
	 * @return
	 */
	public boolean backupUDDIServerIsValid() {
		if ( StringUtil.isNullString(this.getUddiServerIpBackup()) ) {
			return false;
		}//. if ( StringUtil.isNullString(this.getUddiServerIpBackup()) )
		LogMgr.info(this.getClass(),"检测备机是否连通...");
		HashMap map = doHeartBackupUDDIServer();
		LogMgr.info(this.getClass(),"检测结果为:" + map);
		String s = (String)map.get("success");
		if ( SysUtil.getBoolean(s) ) {
			String t = (String)map.get("backupServerMainFlag");
			return SysUtil.getBoolean(t);
		} else {
			return false;
		}//. if
	}//. backupUDDIServerIsValid()
	
	/**
	 * 检查当前服务器是否可作为主机。
	 * <p>
	 * 当前为备机时检测主机状态，主机不通则从各容器加载服务列表，并把当前设置为主机。
	 * </p>
	 * @return
	 */
	public synchronized boolean checkCurrentServerValid(){
		//. 如果自己认为是副机
		if ( !this.isMainUDDIServer() ) {
			LogMgr.info(this.getClass(),"当前是备机,有请求连接到了备机,系统检测主机状态...");
			//. 检测主机是否挂了
			if ( this.backupUDDIServerIsValid() ) {
				LogMgr.info(this.getClass(),"主机还是通的,通知请求主机!");
				return false;
			} else {
				LogMgr.info(this.getClass(),"主UDDIServer确实挂了,系统自动把当前设置为是主机!");
				Hashtable containers = this.getInstance().getContainerMap();
				Iterator i = containers.keySet().iterator();
				while ( i.hasNext() ) {
					String name = (String)i.next();
					ContainerDomain cd = (ContainerDomain)containers.get(name);
					this.getInstance().loadServiceUDDIFromContainer(cd.getName());
				}//. while
				this.setMainUDDIServer(true);
				return true;
			}//. if ( this.backupUDDIServerIsValid() )
		}//. if ( !this.isMainUDDIServer() )
		return true;
	}//. checkCurrentServerValid()
	
	/**
	 * 检查客户端是否支持提交业务以消息缓冲方式执行。
	 * <p>
	 *  <li>将对于提交业务支持的消息缓冲模式列表维护到UDDIManager中。
	 *  <li>enableSupportAsynModeRequestMap 包含一组 key->value 项：业务类型->真正启用支持此业务类型的客户端列表。
	 * </p>
	 * @param clientName 客户端名称
	 * @param businessTypeValue 哪一个业务类型
	 * @return 合法返回true，错误返回false
	 */
	public boolean isEnableSupportAsynMode(String clientName,String businessTypeValue) {
		if ( StringUtil.isNullString(businessTypeValue) ) {
			return false;
		} else {
			ArrayList al = (ArrayList)enableSupportAsynModeRequestMap.get(businessTypeValue);
		//. 再检查啟用支持的客戶端列表是否包含指定的客戶端，或是否支持所有客戶端。
			return al != null && ( al.contains(clientName) || al.contains("all") );
		}//. 
	}//. isEnableSupportAsynMode()
	
	/**
	 * An empty clientList removes the entry. A non-empty one replaces any existing list, unlike
	 * loading, where the first entry wins. Both cases save.
	 */
	public boolean setEnableSupportAsynBusiness(String businessTypeValue,String clientList) {
		if ( StringUtil.isNullString(businessTypeValue) ) {
			LogMgr.warn(this.getClass(),"businessTypeValue为空!");
			return false;
		} else {
			if ( StringUtil.isNullString(clientList) ) {
				this.enableSupportAsynModeRequestMap.remove(businessTypeValue);
			} else {
				ArrayList al = SysUtil.translateStringToArrayList(clientList,",");
				enableSupportAsynModeRequestMap.put(businessTypeValue,al);
			}//. if
			this.saveSoaUDDIConfigToConfig();
			return true;
		}//. if 
	}//. setEnableSupportAsynBusiness()
	
	/**
	 * An empty value is ignored without saving; otherwise the entry is removed and the file
	 * rewritten.
	 */
	public void deleteEnableSupportAsynBusiness(String businessTypeValue) {
		if ( StringUtil.isNullString(businessTypeValue) ) {
			return;
		} else {
			this.enableSupportAsynModeRequestMap.remove(businessTypeValue);
			this.saveSoaUDDIConfigToConfig();
		}//. if 
	}//. deleteEnableSupportAsynBusiness()
	
	// businessTypeValue 业务类型，dataSizeValue 数据大小
	public Token requestToken(String clientName, String password,String serviceId,String businessTypeValue,String dataSizeValue,String soaContainerVersion) 
	throws 
		ClientIllegalException,
		ServiceNotFoundException,
		TokenNotFoundException,
		ContainerNotFoundException
	{
		ClientDomain cd = this.getClientDomain(clientName);
		if ( cd == null ) {
			LogMgr.error(this.getClass(),"申请令牌的CLIENT[" + clientName + "]非法!");
			throw new ClientIllegalException();
		} else if ( !cd.getPassword().equalsIgnoreCase(password) ) {
			LogMgr.error(this.getClass(),"申请令牌的CLIENT[" + clientName + "]访问密码错误!");
			throw new ClientIllegalException();
		}//. if
		if ( StringUtil.isNullString(soaContainerVersion) )  {
			soaContainerVersion = "1.0";
		}//. if 
		ServiceUDDI sd = this.getServiceUDDI(serviceId);
		if ( sd == null ) {
			LogMgr.error(this.getClass(),"没有发现服务[" + serviceId + "]的注册信息!");
			throw new ServiceNotFoundException();
		}//. if 
		LinkedList ls = sd.getValidContainerNameListByVersion(soaContainerVersion);
        if(ls == null || ls.isEmpty()) {//  无效请求时,直接报错处理
        	LogMgr.error(this.getClass(),"没有发现服务[" + serviceId + "]对应的任何有效容器信息!");
			throw new ContainerNotFoundException();
        }//. if
        boolean enableSupportAsynMode = this.isEnableSupportAsynMode(clientName,businessTypeValue);
        ITokenSelector tokenSelector = this.getTokenSelector(serviceId);
        Token token = tokenSelector.select(serviceId,ls,cd,businessTypeValue,dataSizeValue,soaContainerVersion,enableSupportAsynMode);//. 重要的算法[令牌的选定]。
        if ( token == null ) {
        	// A timeout of zero or less fails at once, as does a client whose wait queue is full.
        	// Otherwise the client's wait count goes up and is decremented on every exit path
        	// below.
        	if ( tokenRequestParamDomain.getTokenRequestTimeout() > 0 ) {
        		if ( cd.isFullWaitQueue() ) {
        			LogMgr.error(this.getClass(),"令牌请求等待队列已满,没有可用令牌!");
					throw new TokenNotFoundException();
        		} else {
	        		LogMgr.error(this.getClass(),"没有可用令牌,加入请求等待队列等待超时!");
	        		cd.incCurrentWaitQueueLength();
	        		try {
	        			int ttt =  tokenRequestParamDomain.getTokenRequestTimeout() * 1000;
	        			// Polls every 100 ms until the timeout. With a timeout of 3 seconds, ttt
	        			// is 3000, and j runs 0..3000 step 100, giving 31 sleeps of about 3.1 s
	        			// total.
	        			for(int j=0;j<=ttt;j+=100){
	        				try{
		        				// An interrupt ends only the current sleep; the loop keeps polling
		        				// until a token or the timeout.
		        				Thread.currentThread().sleep(100);
		        			}catch(InterruptedException ex){
		        			}
		        			 // Selection is skipped in a round while a lower-priority-value client
		        			 // is waiting, so such clients are served first.
		        			 if ( !this.checkPriority(cd) ) {
		        		        token = tokenSelector.select(serviceId,ls,cd,businessTypeValue,dataSizeValue,soaContainerVersion,enableSupportAsynMode);
		        		        if(token!=null)
		        		        	break;
		        		     }
		        		     LogMgr.error(this.getClass(),"没有可用令牌,继续申请直到请求超时[" + tokenRequestParamDomain.getTokenRequestTimeout() + "秒]!");
	        			}
	        		} catch ( Throwable e ) {
	        			cd.decCurrentWaitQueueLength();
	        			if ( token == null ) {
	        				LogMgr.error(this.getClass(),"令牌申请超时,没有可用令牌!");
	        				throw new TokenNotFoundException();
	        			} else {
	        				return token;
	        			}//. if
	        		}//. try
	        		 cd.decCurrentWaitQueueLength();
	        		 if(token!=null){
	        			 return token;
	        		 }else{
	        			 LogMgr.error(this.getClass(),"令牌申请超时,没有可用令牌!");
	 	        		 throw new TokenNotFoundException();
	        		 }
        		}
        	} else {
        		LogMgr.error(this.getClass(),"没有可用令牌!");
        		throw new TokenNotFoundException();
        	}//. if ( tokenRequestParamDomain.getTokenRequestTimeout() > 0 )
        } 
        return token;
	}
	
	/**
	 * An unknown token number is logged and ignored. The token's container must still be
	 * registered, since its domain is used directly.
	 */
	public void returnToken(String no) {
		Token token = TokenFactory.getInstance().getToken(no);
		if ( token == null ) {
			LogMgr.debug(this.getClass(),"令牌[" + no + "]不存在!");
			return;
		}//. if ( token == null )
		ContainerDomain cd = this.getContainerDomain(token.getContainerName());
		cd.returnToken(no);
	}

	public void setUddiServerIp(String uddiServerIp) {
		this.uddiServerIp = uddiServerIp;
	}

	public void setUddiServerPort(int uddiServerPort) {
		this.uddiServerPort = uddiServerPort;
	}

	public void setUddiServerPassword(String uddiServerPassword) {
		this.uddiServerPassword = uddiServerPassword;
	}

	public void setBusinessRuleDomain(BusinessRuleDomain businessRuleDomain) {
		this.businessRuleDomain = businessRuleDomain;
	}

	public void setDataRuleDomain(DataRuleDomain dataRuleDomain) {
		this.dataRuleDomain = dataRuleDomain;
	}

	public void setAsynMode(boolean asynMode) {
		this.asynMode = asynMode;
	}

	public void setUddiServerIpBackup(String uddiServerIpBackup) {
		this.uddiServerIpBackup = uddiServerIpBackup;
	}

	public void setUddiServerPortBackup(int uddiServerPortBackup) {
		this.uddiServerPortBackup = uddiServerPortBackup;
	}

	public void setUddiServerPasswordBackup(String uddiServerPasswordBackup) {
		this.uddiServerPasswordBackup = uddiServerPasswordBackup;
	}
	
	/**
	 * Becoming main records the current time, and leaving main resets it to 0, which drives
	 * getStartWasteTime.
	 */
	public void setMainUDDIServer(boolean mainUDDIServer) {
		this.mainUDDIServer = mainUDDIServer;
		if ( mainUDDIServer ) {
			this.setStartTime(System.currentTimeMillis());
		} else {
			this.setStartTime(0);
		}//. if 
	}

	public void setClientMap(Hashtable clientMap) {
		this.clientMap = clientMap;
	}

	/**
	 * Replaces the map reference only; containerNameList is not rebuilt to match.
	 */
	public void setContainerMap(Hashtable containerMap) {
		this.containerMap = containerMap;
	}

	public void setBackupUDDIServerIsValid(boolean backupUDDIServerIsValid) {
		this.backupUDDIServerIsValid = backupUDDIServerIsValid;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	public void setInstanceCacheSize(int instanceCacheSize) {
		this.instanceCacheSize = instanceCacheSize;
	}

	/**
	 * @return Returns the containerNameList.
	 */
	public LinkedList getContainerNameList() {
		return containerNameList;
	}

	/**
	 * Moves the name to the end, or appends it if it was absent. Rolling "a" in [a,b,c] gives
	 * [b,c,a].
	 */
	public void rollingContainerNameToLast(String name) {
		synchronized( containerNameList ) {
			containerNameList.remove(name);
			containerNameList.addLast(name);
		}//. synchronized( containerNameList )
	}//. rollingContainerNameToLast()

	/**
	 * 将系统中隔离的容器进行放行。
	 * <p>
	 * 将系统中隔离的容器进行放行,已经恢复正常的容器，已经不需要隔离。
	 * </p>
	 * @param name 
	 */
	public void releaseContainer(String name){
		synchronized(this.isolationContainerList){
			if(this.isolationContainerList.containsKey(name) && new Integer(1).equals(this.isolationContainerList.get(name))){
				this.isolationContainerList.remove(name);
			}
		}
	}
	
	
	/**
	 * 将手工隔离的容器进行放行。
	 * <p>
	 * 将手工隔离的容器进行解锁,需要进行人为的解锁操作。
	 * </p>
	 * @param name 
	 */
	public void releaseContainerByManual(String name){
		synchronized(this.isolationContainerList){
			if(this.isolationContainerList.containsKey(name) && new Integer(-1).equals(this.isolationContainerList.get(name))){
				this.isolationContainerList.remove(name);
			}
		}
	}
	
	
	/**
	 * 系统进行有问题容器隔离。
	 * <p>
	 * 将系统中出现问题的容器标记为系统隔离。
	 * </p>
	 * @param name
	 */
	public void isolationContainer(String name){
		synchronized(this.isolationContainerList){
			if(!this.isolationContainerList.containsKey(name)){
				this.isolationContainerList.put(name, new Integer(1));
			}else if(!new Integer(1).equals(this.isolationContainerList.get(name))){
				this.isolationContainerList.put(name, new Integer(1));
			}
		}
	}
	
	/**
	 * 手工进行容器隔离。
	 * <p>
	 * 将需要隔离的容器，进行隔离操作,此操作为人工操作,需要进行人工解锁操作
	 * </p>
	 * @param name
	 */
	public int isolationContainerByManual(String name){
		synchronized(this.isolationContainerList){
			if(!this.isolationContainerList.containsKey(name)){
				this.isolationContainerList.put(name, new Integer(-1));
				return 0;
			}else{
				return -1;
			}
		}
	}
	
	/**
	 * 判断当前容器是否已经隔离
	 * @param containername
	 */
	public boolean isIsolationContainer(String containername){
		synchronized (this.isolationContainerList) {
			return this.isolationContainerList.containsKey(containername);
		}
	}
	
	
	/**
	 * 判断系统隔离容器是否存在。
	 * <p>
	 * 判断系统隔离容器是否存在。
	 * </p>
	 * @param containername
	 * @return
	 */
	public boolean isIsolationContainerBySys(String containername){
		synchronized (this.isolationContainerList) {
			return new Integer(1).equals(this.isolationContainerList.get(containername));
		}
	}
	/**
	 * 判断手工隔离容器是否存在。
	 * <p>
	 * 判断手工隔离容器是否存在。
	 * </p>
	 * @param containername
	 * @return
	 */
	public boolean isIsoLationContainerByManaul(String containername){
		synchronized (this.isolationContainerList) {
			return new Integer(-1).equals(this.isolationContainerList.get(containername));
		}
	}
	
	
	/**
	 * 该操作从主机向备机发送UDDI配置信息。
	 * @param request
	 * @return
	 */
	public CommandHandleResult updateBackupUddiConfig(HashMap request) {
		String ip = this.getInstance().getUddiServerIpBackup();
    		int port = this.getInstance().getUddiServerPortBackup();
		if (StringUtil.isNullString(ip) ) {
			return null;
		} else if (request.containsKey("isFromMainUDDIServer")) {
			return null;
		}
		String action = request.get("action")==null?"":(String) request.get("action");
		if(action.startsWith("query"))return null;
		
		request.put("isFromMainUDDIServer", "true");
		String password = this.getInstance().getUddiServerPasswordBackup();
		LogMgr.debug(this.getClass(),"开始修改UDDIServer[" + ip + ":" + port + "]配置信息,传入信息为:" + request + "...");
		byte[] requestData = null;
		try {
			requestData = SysUtil.objectToByte(request);
		} catch (Exception ex1){
			ex1.printStackTrace();
		}
		// Failure is only logged; the caller gets the CommandHandleResult either way to inspect
		// success and error.
		CommandHandleResult chr = SctpClient.execute(ip,port,password,"SoaServiceUDDIConfigSet",requestData);
        	if ( chr.isSuccess() ) {
            	LogMgr.debug(this.getClass(),"修改UDDIServer[" + ip + ":" + port + "]配置信息成功!");
        	} else {
            	LogMgr.debug(this.getClass(),"修改UDDIServer[" + ip + ":" + port + "]配置信息失败!错误为:" + chr.getError());
        	}//. if ( chr.isSuccess() )
        	return chr;
	}//. updateBackupUddiConfig()
	
	/**
	 * Returns the path recorded by buildUDDIMap, which is empty when the configured file did not
	 * exist.
	 */
	protected String getUddiconfigfilePath() {
		return uddiconfigfilePath;
	}
}
