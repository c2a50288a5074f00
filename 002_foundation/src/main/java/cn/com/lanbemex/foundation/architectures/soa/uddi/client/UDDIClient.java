/*
 * Client facade that gets and returns tokens and sends management commands to one or more
 * configured token servers, each with an optional backup address. Servers are held in a map of
 * UDDIServerDomain entries, keyed by server id, and filled by init or initFromConfigFile. One of
 * these must run before the other public methods, because they check the static isinited flag
 * first. A domain marked local is served in-process through UDDIManager; any other domain is
 * reached by SCTP commands carrying serialized HashMaps. Each domain's flag, 0 for the main server
 * and 1 for the backup, is read and flipped by the token and management paths, so connection
 * failures steer where later requests go.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.client;

import cn.com.lanbemex.foundation.architectures.soa.Constants;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.ClientIllegalException;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.ContainerNotFoundException;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.ServiceNotFoundException;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.Token;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.TokenNotFoundException;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.service.sctp.SctpClient;
import cn.com.lanbemex.foundation.service.sctp.SctpConnectionPool;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SecurityUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class UDDIClient {
	/**
	 * Used only to check whether debug is enabled and to log query conversion errors; the other
	 * logging goes through LogMgr.
	 */
	private Logger log=Logger.getLogger(UDDIClient.class);
	/**
	 * Lazily created singleton; getInstance does no locking.
	 */
	private static UDDIClient client;
	/**
	 * Static, so it is shared by every caller. It turns true once any server entry has been added
	 * by init, and clear resets it.
	 */
	private static boolean isinited=false;
	/**
	 * Maps a serverId string to its UDDIServerDomain. A second init with the same serverId
	 * replaces the earlier entry.
	 */
	private HashMap uddiServerMap=new HashMap();
	/**
	 * Used when a caller passes no serverId. It can be set by the config file, by
	 * setDefaultServer, or chosen on first lookup in getUDDIServerDomain.
	 */
	private String defaultServer;
	private boolean enableManage=false;//是否允许访问管理接口
	/**
	 * Reads the bundled uddi_licence.txt resource and Base64-decodes it. Management access is
	 * enabled only when the decoded text equals the literal below. A missing resource or a decode
	 * failure is swallowed and leaves enableManage false.
	 */
	private UDDIClient(){
		try{
			String licence=FileUtil.readFile(UDDIClient.class.getResourceAsStream("uddi_licence.txt"));
			String s=new String(Base64.decode(licence));
			enableManage=("UDDIClient.getInstance().setUDDIConfig").equals(s);
		}catch(Exception ex){
		}
	}
	
	/**
	 * Returns the one shared instance, creating it on the first call, which also runs the licence
	 * check in the constructor.
	 */
	public static UDDIClient getInstance(){
		if(client==null){
			client=new UDDIClient();
		}
		return client;
	}
	
	/**
	 * 释放资源
	 */
	public void clear(){
		// Empties the server map and the default server and marks the client uninitialised, so
		// later calls get the init error until init runs again.
		LogMgr.debug(getClass(), "开始释放uddiServerMap...");
		this.uddiServerMap.clear();
		this.defaultServer="";
		isinited=false;
	}
	
	/**
	 * 根据配置文件初始化UDDIClient,并启动向UDDIServer注册监控的线程
	 * @param uddiClientXmlFile
	 */
	public void initFromConfigFile(String uddiClientXmlFile){
		// Clearing first drops servers from an earlier configuration, so a reload holds only what
		// this file lists.
		this.clear();
		LogMgr.debug(getClass(), "开始从配置文件["+uddiClientXmlFile+"]初始化UDDIClient...");
		// If the file is missing, no server is added and isinited stays false. The monitor thread
		// is still started below.
		if(FileUtil.exists(uddiClientXmlFile)){
			String s=FileUtil.readFile2(uddiClientXmlFile);
			XmlNode[] nodes=XmlUtil.getElementNodeList(s, "UDDIServer");
			if(nodes != null){
				for(int i=0;i<nodes.length;i++){
					// Initial connection count per server defaults to 10. It is replaced only by a
					// positive initConnectionNum attribute, so 0 or -5 keeps 10 and 4 gives 4.
					int size=10;
					String initConnectionNum=nodes[i].getAttribute("initConnectionNum");
					if(!StringUtil.isNullString(initConnectionNum)){
						// A non-numeric attribute makes parseInt throw NumberFormatException,
						// which ends the whole load at that node.
						int tmpint=Integer.parseInt(initConnectionNum);
						if(tmpint>0){
							size=tmpint;
						}
					}
					// All three password attributes are decrypted with SecurityUtil before being
					// stored, so the config file holds them encrypted.
					init(nodes[i].getAttribute("serverId"),
						nodes[i].getAttribute("clientName"),
						SecurityUtil.decryptPassword(nodes[i].getAttribute("tokenRequestPassword")),
						nodes[i].getAttribute("uddiServerIp"),
						nodes[i].getAttribute("uddiServerPort"),
						SecurityUtil.decryptPassword(nodes[i].getAttribute("uddiServerPassword")),
						nodes[i].getAttribute("uddiServerIpBackup"),
						nodes[i].getAttribute("uddiServerPortBackup"),
						SecurityUtil.decryptPassword(nodes[i].getAttribute("uddiServerPasswordBackup")),
						size
					);
				}
				// The default server comes from the defaultServer attribute of the root element
				// and is set only when at least one UDDIServer node was found.
				setDefaultServer(XmlUtil.getFirstElementNode(s, "root").getAttribute("defaultServer"));
			}
		}
		// Started even when no server was configured.
		this.registerMonitorToUDDI();
	}

	private void registerMonitorToUDDI(){
		// The thread receives the live map, not a copy.
		MonitorRegistorThread rt=new MonitorRegistorThread(this.uddiServerMap);
		rt.start();
	}

	/**
	 * 初始化一个UDDIServer配置,初始连接数为0
	 * @param serverId
	 * @param clientName
	 * @param tokenRequestPassword
	 * @param uddiServerIp
	 * @param uddiServerPort
	 * @param uddiServerPassword
	 * @param uddiServerIpBackup
	 * @param uddiServerPortBackup
	 * @param uddiServerPasswordBackup
	 */
	public void init(String serverId,String clientName,String tokenRequestPassword,
			String uddiServerIp,String uddiServerPort,String uddiServerPassword,
			String uddiServerIpBackup,String uddiServerPortBackup,String uddiServerPasswordBackup){
		// Passing 0 as the connection count means the top-up checks in the full init never open
		// new SCTP sessions, because the pool size is never below 0.
		this.init(serverId, clientName, tokenRequestPassword, uddiServerIp, uddiServerPort, uddiServerPassword, uddiServerIpBackup, uddiServerPortBackup, uddiServerPasswordBackup,0);
	}
	
	/**
	 * 初始化一个UDDIServer配置,并为主控和备控建立初始连接
	 * @param serverId
	 * @param clientName
	 * @param tokenRequestPassword
	 * @param uddiServerIp
	 * @param uddiServerPort
	 * @param uddiServerPassword
	 * @param uddiServerIpBackup
	 * @param uddiServerPortBackup
	 * @param uddiServerPasswordBackup
	 * @param initConnectionNum 初始连接数,小于0时为10
	 */
	public void init(String serverId,String clientName,String tokenRequestPassword,
			String uddiServerIp,String uddiServerPort,String uddiServerPassword,
			String uddiServerIpBackup,String uddiServerPortBackup,String uddiServerPasswordBackup,int initConnectionNum){
		UDDIServerDomain domain=new UDDIServerDomain();
		domain.setServerId(serverId);
		domain.setClientName(clientName);
		domain.setTokenRequestPassword(tokenRequestPassword);
		domain.setUddiServerIp(uddiServerIp);
		domain.setUddiServerPort(uddiServerPort);
		domain.setUddiServerPassword(uddiServerPassword);
		domain.setUddiServerIpBackup(uddiServerIpBackup);
		domain.setUddiServerPortBackup(uddiServerPortBackup);
		domain.setUddiServerPasswordBackup(uddiServerPasswordBackup);
		// Only negative counts become 10; zero is kept and opens no connections.
		if(initConnectionNum<0){
			initConnectionNum=10;
		}
		domain.setInitConnectionNum(initConnectionNum);
		domain.printStatus();
		// Every new entry starts on the main server.
		domain.setFlag(0);
		// The entry is stored before the connections are opened, so if a port fails to parse
		// below, the entry stays in the map but isinited is not set by this call.
		this.uddiServerMap.put(domain.getServerId(), domain);
		
		// Tops the pool for this address up to the requested count. For example, 3 open sessions
		// with initConnectionNum 10 creates 7 more, while 12 open creates none.
		int size=SctpConnectionPool.getInstance().getConnectionSize(uddiServerIp,Integer.parseInt(uddiServerPort));
		if(size<initConnectionNum){
			SctpConnectionPool.getInstance().createConnectSession(uddiServerIp,Integer.parseInt(uddiServerPort),initConnectionNum-size);	
		}
		// The backup pool is topped up only when a backup IP is given; its port must then parse as
		// an integer.
		if (!StringUtil.isNullString(uddiServerIpBackup)) {
			size = SctpConnectionPool.getInstance().getConnectionSize(uddiServerIpBackup, Integer.parseInt(uddiServerPortBackup));
			if(size<initConnectionNum){
				SctpConnectionPool.getInstance().createConnectSession(uddiServerIpBackup,Integer.parseInt(uddiServerPortBackup),initConnectionNum-size);	
			}
		}
		// Set last, after both pools were prepared.
		isinited=true;
	}
	
	/**
	 * Static check used at the top of every public operation.
	 */
	public static boolean isInited(){
		return isinited;
	}
	
	/**
	 * 申请令牌,使用默认版本号1.0
	 * @param serviceId
	 * @param businessTypeValue
	 * @param dataSizeValue
	 * @return
	 */
	public HashMap requestToken(String serviceId,String businessTypeValue,String dataSizeValue){
		// Uses container version "1.0" and falls through to the default server.
		return requestToken(serviceId,businessTypeValue,dataSizeValue,"1.0");
	}
	
	/**
	 * 从默认的UDDIServer申请令牌
	 * @param serviceId
	 * @param businessTypeValue
	 * @param dataSizeValue
	 * @param soaContainerVersion
	 * @return
	 */
	public HashMap requestToken(String serviceId,String businessTypeValue,String dataSizeValue,String soaContainerVersion){
		// Passes the defaultServer field as the serverId; getUDDIServerDomain then resolves a
		// blank id.
		return this.requestToken(defaultServer, serviceId, businessTypeValue, dataSizeValue, soaContainerVersion);
	}
	
	/**
	 * 申请令牌
	 * @param serverId 
	 * 说明：这是系统uddiClient.xml配置文件中的uddiServer的一个id，用于标志申请令牌的uddiServer端。如果这个参数为空，则采用配置文件中指定的默认产品uddiServer端
	 * @param serviceId
	 * @param businessTypeValue
	 * @param dataSizeValue
	 * HashMap
	 * key:error  value:异常信息码
	 * key:_soa_tokenNo  value:令牌号
	 * key:_soa_containerServerIp  value:容器所在的IP
	 * key:_soa_containerServerPort  value:容器所在的端口号
	 * key:_soa_containerServerPassword
	 * key:_soa_uddiClientName
	 */
	public HashMap requestToken(String serverId,String serviceId,String businessTypeValue,String dataSizeValue,String soaContainerVersion){
		HashMap result=new HashMap();
		// Returns a map whose only entry is an "error" key with the init-error code prefix, and
		// makes no server call.
		if(!UDDIClient.isInited()){
			result.put("error", Constants.JDLS_SOA_ERROR_HANDLE_INIT_ERROR+"请先调用init方法初始化UDDIClient");
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return result;
		}
		// A blank serverId resolves to the default server. The result is null when no entry
		// matches.
		UDDIServerDomain domain=this.getUDDIServerDomain(serverId);
		return this.requestToken(serviceId, businessTypeValue, dataSizeValue, soaContainerVersion, result, domain);
	}

	/**
	 * 申请令牌
	 * @param serverId 
	 * 说明：这是系统uddiClient.xml配置文件中的uddiServer的一个id，用于标志申请令牌的uddiServer端。如果这个参数为空，则采用配置文件中指定的默认产品uddiServer端
	 * @param serviceId
	 * @param businessTypeValue
	 * @param dataSizeValue
	 * @param soaContainerVersion
	 * @param clientName 不为空时替换配置中的客户端名称
	 * HashMap
	 * key:error  value:异常信息码
	 * key:_soa_tokenNo  value:令牌号
	 * key:_soa_containerServerIp  value:容器所在的IP
	 * key:_soa_containerServerPort  value:容器所在的端口号
	 * key:_soa_containerServerPassword
	 * key:_soa_uddiClientName
	 */
	public HashMap requestToken(String serverId,String serviceId,String businessTypeValue,
			String dataSizeValue,String soaContainerVersion,String clientName){
		HashMap result=new HashMap();
		if(!UDDIClient.isInited()){
			result.put("error", Constants.JDLS_SOA_ERROR_HANDLE_INIT_ERROR+"请先调用init方法初始化UDDIClient");
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return result;
		}
		UDDIServerDomain domain=this.getUDDIServerDomain(serverId);
		// The configured name is saved so the override below lasts only for this one request.
		String configClientName=domain.getClientName();
		if(!StringUtil.isNullString(clientName)){
			domain.setClientName(clientName);
		}
		try{
			return this.requestToken(serviceId, businessTypeValue, dataSizeValue, soaContainerVersion, result, domain);
		}finally{
			// Restores the configured client name even if the request throws, so later requests on
			// this domain use the name from the configuration again.
			domain.setClientName(configClientName);
		}
	}

	private HashMap requestToken(String serviceId,String businessTypeValue,String dataSizeValue,String soaContainerVersion,HashMap result,UDDIServerDomain domain){
		// A local domain calls UDDIManager directly. Each server exception is mapped to an "error"
		// entry with its own constant prefix, and nothing is thrown to the caller.
		if(domain.isServerIsLocal()){//如果UDDIClient和UDDIServer在同一个服务器上，则获取到的是本机接口，不再去调用接口协议
			try{
				LogMgr.debug(getClass(), "开始向本地UDDIServer申请令牌...");
				Token token=UDDIManager.getInstance().requestToken(domain.getClientName(),
						domain.getTokenRequestPassword(),serviceId,businessTypeValue,dataSizeValue,soaContainerVersion);
				result.put("_soa_tokenNo", token.getTokenNo());
				// The container named by the token gives the IP, port and password returned to the
				// caller. The port is turned into a String so every value in the map is a String.
				ContainerDomain cd=UDDIManager.getInstance().getContainerDomain(token.getContainerName());
				result.put("_soa_containerServerIp", cd.getIp());
				result.put("_soa_containerServerPort", ""+cd.getPort());
				result.put("_soa_containerServerPassword", cd.getPassword());
				result.put("_soa_uddiClientName", domain.getClientName());
				LogMgr.debug(getClass(), "客户端[clientName:"+domain.getClientName()+",serviceId:"+serviceId+",businessTypeValue:"+businessTypeValue+",dataSizeValue:"+dataSizeValue+"]申请令牌成功,结果为:"+maskSecrets(result));
			}catch(ClientIllegalException ex){
				result.put("error", Constants.JDLS_SOA_ERROR_HANDLE_CLIENT_ILIEGAL+"非法令牌申请客户端");
				LogMgr.debug(getClass(), "客户端[clientName:"+domain.getClientName()+",serviceId:"+serviceId+",businessTypeValue:"+businessTypeValue+",dataSizeValue:"+dataSizeValue+"]申请令牌失败失败!错误为:非法令牌申请客户端");
			}catch(TokenNotFoundException ex){
				result.put("error", Constants.JDLS_SOA_ERROR_HANDLE_TOKEN_NOT_FOUND+"无可用令牌");
				LogMgr.debug(getClass(), "客户端[clientName:"+domain.getClientName()+",serviceId:"+serviceId+",businessTypeValue:"+businessTypeValue+",dataSizeValue:"+dataSizeValue+"]申请令牌失败失败!错误为:无可用令牌");
			}catch(ServiceNotFoundException ex){
				result.put("error", Constants.JDLS_SOA_ERROR_HANDLE_SERVICE_NOT_FOUND+"服务["+serviceId+"]不存在");
				LogMgr.debug(getClass(), "客户端[clientName:"+domain.getClientName()+",serviceId:"+serviceId+",businessTypeValue:"+businessTypeValue+",dataSizeValue:"+dataSizeValue+"]申请令牌失败失败!错误为:服务["+serviceId+"]不存在");
			}catch(ContainerNotFoundException ex){
				result.put("error", Constants.JDLS_SOA_ERROR_HANDLE_CONTAINER_NOT_FOUND+"没有发现服务["+serviceId+"]对应的有效容器");
				LogMgr.debug(getClass(), "客户端[clientName:"+domain.getClientName()+",serviceId:"+serviceId+",businessTypeValue:"+businessTypeValue+",dataSizeValue:"+dataSizeValue+"]申请令牌失败失败!错误为:没有发现服务["+serviceId+"]对应的有效容器");
			}
		}else{
			// The first attempt goes to whichever server the flag points at. For example, flag 1
			// sends it to the backup.
			boolean isAgain=false;
			boolean connectMainServer=domain.getFlag()==0;
			result=requestToken(domain,serviceId, businessTypeValue, dataSizeValue, soaContainerVersion,connectMainServer);
			String error=(String)result.get("error");
			// Retries on the other server only for connection-type errors (see isConnectError) and
			// only when a backup IP is configured. Business errors such as a missing service are
			// returned without a retry.
			if(isConnectError(error) && !StringUtil.isNullString(domain.getUddiServerIpBackup())){
				LogMgr.debug(UDDIClient.class, "第一请求令牌时从"+(domain.getFlag()==0?"主控":"备控")+"申请令牌，但是没有成功，从另一流控服务器中申请令牌");
				result=requestToken(domain,serviceId, businessTypeValue, dataSizeValue, soaContainerVersion,!connectMainServer);
				isAgain=true;
			}
			// Runs after at most two attempts, so the flag still shows the server of the first
			// attempt when setMainFlag decides whether to flip it.
			setMainFlag(result, isAgain, domain);
		}
		return result;
	}
	
	/**
	 * 把从另一个流控服务器拿的令牌且主主流控服务器申请出问题的情况标志上,下次从另一台流控服务器上申请. 同时也把正常的情况再标志上,这样就会从当前的流控服务器上申请令牌
	 * @param tokenMap
	 * @param isAgain
	 * @param domain
	 */
	private void setMainFlag(HashMap tokenMap,boolean isAgain,UDDIServerDomain domain)
	{
		// When the final result still has a connection error, the flag is left unchanged.
		String error=(String)tokenMap.get("error");
		if (!isConnectError(error)) 
		{
			// The opposite of the current flag: 0 becomes 1 and 1 becomes 0.
			int value = domain.getFlag() == 0 ? 1 : 0;
			// Trace: flag 0, main gives a connection error, backup succeeds with no partner
			// marker; isAgain is true, so the flag becomes 1 and later requests start at the
			// backup. Without a retry, a reply carrying the
			// "__soa_request_token_from_parter_uddi_server___" key also flips the flag.
			if (isAgain && tokenMap.get("__soa_request_token_from_parter_uddi_server___") == null)
			{
				LogMgr.debug(UDDIClient.class, "申请令牌进行了重试，下次要从另一台流控服务器申请令牌");
				domain.setFlag(value);
			} else if (!isAgain && tokenMap.get("__soa_request_token_from_parter_uddi_server___") != null) 
			{
				LogMgr.debug(UDDIClient.class, "得到的令牌是流控服务器从另一台流控服务器获取的令牌，下次要改变流控服务器");
				domain.setFlag(value);
			}
		}
	}
	
	private boolean isConnectError(String error)
	{
		// True for the two connect prefixes and also for the SCTP-handle prefix, so an unreadable
		// reply body is treated like a lost connection and can trigger failover.
		return !StringUtil.isNullString(error) && (error.startsWith(Constants.JDLS_SOA_ERROR_SCTP_CONNECT) || error.startsWith(Constants.JDLS_SOA_ERROR_HANDLE_CONNECT_ERROR) || error.startsWith(Constants.JDLS_SOA_ERROR_SCTP_HANDLE));
	}
	
	/**
	 * 复制一份用于日志输出的Map,隐藏其中的密码
	 * @param map
	 * @return
	 */
	private HashMap maskSecrets(HashMap map){
		if(map==null){
			return null;
		}
		// Shallow copy, so the map the caller gets keeps the real passwords; only the logged copy
		// shows asterisks.
		HashMap copy=new HashMap(map);
		if(copy.containsKey("password")){
			copy.put("password", "******");
		}
		if(copy.containsKey("_soa_containerServerPassword")){
			copy.put("_soa_containerServerPassword", "******");
		}
		return copy;
	}
	
	/**
	 * 向远程UDDIServer申请令牌
	 * @param domain
	 * @param serviceId
	 * @param businessTypeValue
	 * @param dataSizeValue
	 * @param soaContainerVersion
	 * @param connectMainServer 是否连接主服务
	 * @return
	 */
	private HashMap requestToken(UDDIServerDomain domain,String serviceId,String businessTypeValue,
			String dataSizeValue,String soaContainerVersion,boolean connectMainServer){
		HashMap result=new HashMap();
		String ip=domain.getUddiServerIp();
		int port=Integer.parseInt(domain.getUddiServerPort());
		String password=domain.getUddiServerPassword();
		// Picks the backup address and password when connectMainServer is false. The backup port
		// must then parse, or NumberFormatException is thrown.
		if(!connectMainServer){
			ip=domain.getUddiServerIpBackup();
			port=Integer.parseInt(domain.getUddiServerPortBackup());
			password=domain.getUddiServerPasswordBackup();
		}
		LogMgr.debug(getClass(), "开始向远程UDDIServer[ip:"+ip+",port:"+port+"]申请令牌...");
		// The request carries the client name and token password from the domain, which may be the
		// temporary override set by the caller.
		HashMap map=new HashMap();
		map.put("clientName", domain.getClientName());
		map.put("password", domain.getTokenRequestPassword());
		map.put("serviceId", serviceId);
		map.put("businessTypeValue", businessTypeValue);
		map.put("dataSizeValue", dataSizeValue);
		map.put("soaContainerVersion", soaContainerVersion);
		byte[] requestData=null;
		try {
			// If serialization throws, the trace is printed and requestData stays null, and that
			// null is still sent.
			requestData=SysUtil.objectToByte(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns a CommandHandleResult whose result bytes and success flag are checked separately
		// below.
		CommandHandleResult chr=SctpClient.execute(ip,port,password,"SoaServiceUDDITokenGet",requestData);
		// A reply body is read even when the command failed, so server-side details can reach the
		// caller along with the error.
		if(chr.getResult() != null){			
			try{
				// The deserialized map replaces the empty one, and the client name used is added
				// for the caller.
				result=(HashMap)SysUtil.byteToObject(chr.getResult());
				result.put("_soa_uddiClientName", domain.getClientName());
			}catch(Exception ex){
				LogMgr.error(getClass(), ex.getMessage(),ex);
				ex.printStackTrace();
				// The SCTP-handle prefix makes isConnectError treat this as a connection error, so
				// the caller may retry on the other server.
				result.put("error", Constants.JDLS_SOA_ERROR_SCTP_HANDLE+"返回的数据格式不正确,错误为:"+ex.getMessage());
				return result;
			}
		}
		// On success with no reply body the result is an empty map with no error and no token
		// number.
		if(chr.isSuccess()){
			if(log.isDebugEnabled()){
				LogMgr.debug(getClass(), "客户端[clientName:"+domain.getClientName()+",serviceId:"+serviceId+",businessTypeValue:"+businessTypeValue+", dataSizeValue:"+dataSizeValue+",soaContainerVersion:"+soaContainerVersion+"]申请令牌成功,结果为:"+maskSecrets(result));
			}
		}else{
			// The transport error string overwrites any "error" key already in the deserialized
			// reply.
			String error=chr.getError();
			result.put("error", error);
			if(log.isDebugEnabled()){
				LogMgr.debug(getClass(), "客户端[clientName:"+domain.getClientName()+",serviceId:"+serviceId+",businessTypeValue:"+businessTypeValue+", dataSizeValue:"+dataSizeValue+",soaContainerVersion:"+soaContainerVersion+"]申请令牌失败失败!错误为:"+error);
			}
		}	
		return result;
	}

	/**
	 * 向默认的UDDIServer归还令牌
	 * @param tokenNo
	 */
	public void returnToken(String tokenNo){
		// Uses defaultServer. A token taken from a non-default server must be returned with the
		// two-argument form, as the Javadoc below says.
		this.returnToken(defaultServer, tokenNo);
	}
	
	/**
	 * 归还令牌
	 * 注意：如果主控连通了，此时有一批客户是从备控中返回的令牌，则要继续从备控中返回，否则返回不了
	 * @param serverId 
	 * 说明：由于可能还令牌号时，默认所用的服务端不再使用同一个，所以需要指定这个参数
	 * @param tokenNo
	 */
	public void returnToken(String serverId,String tokenNo){
		// Without init, the token is not returned and only a debug line is logged.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return ;
		}
		// A null domain from an unknown serverId is dereferenced on the next line.
		UDDIServerDomain domain=this.getUDDIServerDomain(serverId);
		if(domain.isServerIsLocal()){
			LogMgr.debug(getClass(), "开始向本地UDDIServer归还令牌...");
			UDDIManager.getInstance().returnToken(tokenNo);
			LogMgr.debug(getClass(), "归还令牌["+tokenNo+"]给UDDIServer["+domain.getUddiServerIp() +":"+domain.getUddiServerPort()+"]成功!");
		}else{
			// Starts at the server the flag points at and switches the flag before trying the
			// other one.
			if(domain.getFlag()==0){
				//先向主控归还，如果主控连接不上，则系统自动连接备控
				HashMap result=returnToken(domain,tokenNo,true);
				String error=(String)result.get("error");
				// Unlike isConnectError, this check leaves out the SCTP-handle prefix, so an
				// unreadable reply does not cause a switch. It switches to the backup only when a
				// backup IP exists.
				if(!StringUtil.isNullString(error) && (error.startsWith(Constants.JDLS_SOA_ERROR_SCTP_CONNECT) || error.startsWith(Constants.JDLS_SOA_ERROR_HANDLE_CONNECT_ERROR)) && !StringUtil.isNullString(domain.getUddiServerIpBackup())){
					domain.setFlag(1);
					LogMgr.debug(getClass(), "主UDDIServer连接不上,系统自动连接备UDDIServer...");
					result=returnToken(domain,tokenNo,false);
				}
			}else{
				// Flag 1 means a backup exists, so on a connection error it falls back to the main
				// server and sets the flag back to 0 without a further check.
				HashMap result=returnToken(domain,tokenNo,false);
				String error=(String)result.get("error");
				if(!StringUtil.isNullString(error) && (error.startsWith(Constants.JDLS_SOA_ERROR_SCTP_CONNECT) || error.startsWith(Constants.JDLS_SOA_ERROR_HANDLE_CONNECT_ERROR))){
					domain.setFlag(0);
					LogMgr.debug(getClass(), "备UDDIServer连接不上,系统自动连接主UDDIServer...");
					returnToken(domain,tokenNo,true);
				}
			}
		}
	}
	
	private HashMap returnToken(UDDIServerDomain domain,String tokenNo,boolean connectMainServer){
		HashMap result=new HashMap();
		String ip=domain.getUddiServerIp();
		int port=Integer.parseInt(domain.getUddiServerPort());
		String password=domain.getUddiServerPassword();
		// Same address choice as the remote token request: the backup IP, port and password when
		// connectMainServer is false.
		if(!connectMainServer){
			ip=domain.getUddiServerIpBackup();
			port=Integer.parseInt(domain.getUddiServerPortBackup());
			password=domain.getUddiServerPasswordBackup();
		}
		LogMgr.debug(getClass(), "开始向远程UDDIServer["+ip +":"+port+"]归还令牌...");
		
		HashMap map=new HashMap();
		map.put("tokenNo", tokenNo);
		byte[] requestData=null;
		try {
			requestData=SysUtil.objectToByte(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The only payload is the token number, serialized as a one-entry HashMap.
		CommandHandleResult chr=SctpClient.execute(ip,port,password,"SoaServiceUDDITokenReturn",requestData);
		if(chr.getResult() != null){			
			try{
				// The reply map replaces the empty result. On failure the result gets an
				// SCTP-handle error and is returned early.
				result=(HashMap)SysUtil.byteToObject(chr.getResult());
			}catch(Exception ex){
				LogMgr.error(getClass(), ex.getMessage(),ex);
				ex.printStackTrace();
				// The callers do not fail over on this error prefix.
				result.put("error", Constants.JDLS_SOA_ERROR_SCTP_HANDLE+"返回的数据格式不正确,错误为:"+ex.getMessage());
				return result;
			}
		}
		if(chr.isSuccess()){
			LogMgr.debug(getClass(), "归还令牌["+tokenNo+"]给UDDIServer["+ip +":"+port+"]成功!");
		}else{
			String error=chr.getError();
			result.put("error", error);
			LogMgr.debug(getClass(), "归还令牌["+tokenNo+"]给UDDIServer["+ip +":"+port+"]失败!错误为:"+chr.getError());
		}	
		return result;
	}
	
	/**
	 * 向UDDIServer发送管理请求,查询请求连接失败时切换主备控重试
	 * @param serverId
	 * @param request
	 * @return
	 */
	private CommandHandleResult setUDDIConfig(String serverId,HashMap request){
		CommandHandleResult handleResult=null;
		// Without the licence text, every management call gets a failed result and nothing is sent
		// over the network.
		if(!enableManage){
			handleResult=new CommandHandleResult();
			LogMgr.error(getClass(), "你没有访问管理接口的权限!");
			handleResult.setError("你没有访问管理接口的权限!");
			handleResult.setSuccess(false);
			return handleResult;
		}
		// A blank serverId resolves to the default server. The domain's flag is read and changed
		// in the loop.
		UDDIServerDomain uddiServerDomain=this.getUDDIServerDomain(serverId);
		
		// At most two sends. The address is picked again from the flag on each pass, so a flag
		// change in the first pass sends the second attempt to the other server.
		for (int i = 0; i < 2; i++) 
		{
			String ip, port, password;
			if (uddiServerDomain.getFlag() == 0) {
				ip = uddiServerDomain.getUddiServerIp();
				port = uddiServerDomain.getUddiServerPort();
				password = uddiServerDomain.getUddiServerPassword();
			} else 
			{
				ip = uddiServerDomain.getUddiServerIpBackup();
				port = uddiServerDomain.getUddiServerPortBackup();
				password = uddiServerDomain.getUddiServerPasswordBackup();
			}
			// Returns null if serialization or sending threw.
			handleResult = setUDDIConfig(request, ip, port, password);
			// Only actions starting with "query" change the flag after a failure. For any other
			// action the flag stays, so the second pass sends to the same server again.
			String action = (String) request.get("action");
			if (handleResult != null && handleResult.isSuccess()) 
			{
				break;
			} else if (action.startsWith("query"))
			{
				// A null result, meaning an exception, counts like a connection error for
				// switching.
				String error = handleResult == null ? null : handleResult.getError();
				if (error == null || (!StringUtil.isNullString(error) && (error.startsWith(Constants.JDLS_SOA_ERROR_SCTP_CONNECT) || error.startsWith(Constants.JDLS_SOA_ERROR_HANDLE_CONNECT_ERROR)))) 
				{
					// Trace: flag 1 with the backup failing sets the flag to 0, and the second
					// pass tries the main server. Flag 0 with no backup configured stops after one
					// try.
					if (uddiServerDomain.getFlag() == 1) 
					{
						uddiServerDomain.setFlag(0);
					} else 
					{
						if (StringUtil.isNullString(uddiServerDomain.getUddiServerIpBackup()))
						{
							break;
						}
						uddiServerDomain.setFlag(1);
					}
				}
			}
		}
		// Gives callers a non-null result even when both passes threw.
		if (handleResult == null) 
		{
			handleResult = new CommandHandleResult();
			handleResult.setError("修改流控的配置信息出现错误!");
		}
		return handleResult;
	}
	
	private CommandHandleResult setUDDIConfig(HashMap request,String ip,String port,String password)
	{
		// Passwords in the request are masked in the log line.
		LogMgr.debug(getClass(), "开始修改UDDIServer["+ip +":"+port+"]配置信息,传入信息为:"+maskSecrets(request)+"...");
		byte[] requestData=null;
		CommandHandleResult chr=null;
		try{
			requestData=SysUtil.objectToByte(request);
			// Any exception here, including a bad port number, is logged and leaves chr null.
			chr = SctpClient.execute(ip, Integer.parseInt(port), password, "SoaServiceUDDIConfigSet", requestData);
			if(chr.isSuccess())
			{
				LogMgr.debug(getClass(), "修改UDDIServer["+ip +":"+port+"]配置信息成功!");
			}else{
				LogMgr.debug(getClass(), "修改UDDIServer["+ip +":"+port+"]配置信息失败!错误为:"+chr.getError());
			}
		}catch(Exception exp)
		{
			LogMgr.error(UDDIClient.class, "修改UDDIServicer出现异常，异常信息", exp);
		}
		return chr;
	}
	
	/**
	 * 增加容器
	 * @param containerName 容器标志，注意这里不能重复
	 * @param description 描述信息，建议大家用此功能记下容器的功能
	 * @param ip 容器IP
	 * @param port 容器端口
	 * @param password 容器访问密码
	 * @param tokenNum 容器的令牌数
	 * @param stoped 是否停止运行，false为不停止运行，true为停止运行,如果停止运行则不再分配接该容器的令牌
	 * @return
	 */
	public boolean addContainer(String serverId,String containerName,String description,String ip,String port,String password,String tokenNum,String onlySynMode,String stoped){
		// The request is a HashMap whose "action" names the operation for the server. Success is
		// reported only as the result's success flag.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "addContainer");
		request.put("containerName", containerName);
		request.put("description", description);
		request.put("ip", ip);
		request.put("port", port);
		request.put("password", password);
		request.put("tokenNum", tokenNum);
		request.put("stoped", stoped);
		request.put("onlySynMode",onlySynMode);
		// Returns whatever setUDDIConfig produced. With management disabled this is the failed
		// result it builds.
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}
	
	/**
	 * 修改容器
	 * @param containerName 容器标志，注意这里不能重复
	 * @param description 描述信息，建议大家用此功能记下容器的功能
	 * @param tokenNum 容器的令牌数
	 * @param stoped 是否停止运行，false为不停止运行，true为停止运行,如果停止运行则不再分配接该容器的令牌
	 * @return
	 */
	public boolean modifyContainer(String serverId,String containerName,String description,String tokenNum,String onlySynMode,String stoped){
		// Same request shape as addContainer, without the ip, port and password fields.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "modifyContainer");
		request.put("containerName", containerName);
		request.put("description", description);
		request.put("tokenNum", tokenNum);
		request.put("stoped", stoped);
		request.put("onlySynMode", onlySynMode);
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}
	
	/**
	 * 删除容器
	 * @param containerName 容器标志
	 * @return
	 */
	public boolean deleteContainer(String serverId,String containerName){
		// Sends only the action and the container name.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "deleteContainer");
		request.put("containerName", containerName);
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}
	
	/**
	 * 查询容器
	 * @param containerName 容器标志
	 * @return
	 */
	public String queryContainer(String serverId,String containerName){
		// A "query" action, so connection failures may switch the domain between main and backup.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return "";
		}
		HashMap request=new HashMap();
		request.put("action", "queryContainer");
		request.put("containerName", containerName);
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		if(chr.getResult()==null){
			return "";
		}
		// Turns the raw reply bytes into a String with the platform charset. The other query
		// methods instead deserialize the bytes through convertQueryResult.
		return new String(chr.getResult());
	}
	
	/**
	 * 增加客户端,最大等待排队队列长度为10
	 * @param clientName 客户端标志，注意这里不能与已存在的重复
	 * @param description 描述信息，建议大家用此功能记下客户端的功能
	 * @param password 客户的访问密码
	 * @param priority 客户端包含业务的优先级
	 * @param minTokenNum 客户端最少令牌数
	 * @param tokenNum 客户端最大令牌数
	 * @param containerList 客户端可用容器列表
	 * @param stoped 是否停止运行，false为不停止运行，true为停止运行,如果停止运行则该客户申请令牌时则抛出异常
	 * @return
	 */
	public boolean addClient(String serverId,String clientName,String description,String password,int priority,int minTokenNum,int tokenNum,String containerList,String stoped){
		// Fills in a maximum wait queue length of 10.
		return this.addClient(serverId, clientName, description, password, priority, minTokenNum, tokenNum, containerList,10, stoped);
	}
	
	/**
	 * 增加客户端
	 * @param clientName 客户端标志，注意这里不能与已存在的重复
	 * @param description 描述信息，建议大家用此功能记下客户端的功能
	 * @param password 客户的访问密码
	 * @param priority 客户端包含业务的优先级
	 * @param minTokenNum 客户端最少令牌数
	 * @param tokenNum 客户端最大令牌数
	 * @param containerList 客户端可用容器列表
	 * @param maxWaitQueueLength 客户端最大允许的等待排队队列长度
	 * @param stoped 是否停止运行，false为不停止运行，true为停止运行,如果停止运行则该客户申请令牌时则抛出异常
	 * @return
	 */
	public boolean addClient(String serverId,String clientName,String description,String password,int priority,int minTokenNum,int tokenNum,String containerList,int maxWaitQueueLength,String stoped){
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "addClient");
		request.put("clientName", clientName);
		request.put("description", description);
		request.put("password", password);
		// Numeric fields are sent as decimal Strings, so every value in the request is a String.
		request.put("tokenNum", tokenNum+"");
		request.put("containerList", containerList);
		request.put("stoped", stoped);
		request.put("priority", priority+"");
		request.put("minTokenNum", minTokenNum+"");
		request.put("maxWaitQueueLength", maxWaitQueueLength+"");
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}
	
	/**
	 * 修改客户端,最大等待排队队列长度为10
	 * @param clientName 客户端标志，注意这里不能与已存在的重复
	 * @param description 描述信息，建议大家用此功能记下客户端的功能
	 * @param password 客户的访问密码
	 * @param priority 客户端包含业务的优先级
	 * @param minTokenNum 客户端最少令牌数
	 * @param tokenNum 客户端最大令牌数
	 * @param containerList 客户端可用容器列表
	 * @param stoped 是否停止运行，false为不停止运行，true为停止运行,如果停止运行则该客户申请令牌时则抛出异常
	 * @return
	 */
	public boolean modifyClient(String serverId,String clientName,String description,String password,int priority,int minTokenNum,int tokenNum,String containerList,String stoped){
		// Fills in a maximum wait queue length of 10, as addClient does.
		return this.modifyClient(serverId, clientName, description, password, priority, minTokenNum, tokenNum, containerList, 10, stoped);
	}
	
	/**
	 * 修改客户端
	 * @param clientName 客户端标志，注意这里不能与已存在的重复
	 * @param description 描述信息，建议大家用此功能记下客户端的功能
	 * @param password 客户的访问密码
	 * @param priority 客户端包含业务的优先级
	 * @param minTokenNum 客户端最少令牌数
	 * @param tokenNum 客户端最大令牌数
	 * @param containerList 客户端可用容器列表
	 * @param maxWaitQueueLength 客户端最大允许的等待排队队列长度
	 * @param stoped 是否停止运行，false为不停止运行，true为停止运行,如果停止运行则该客户申请令牌时则抛出异常
	 * @return
	 */
	public boolean modifyClient(String serverId,String clientName,String description,String password,int priority,int minTokenNum,int tokenNum,String containerList,int maxWaitQueueLength,String stoped){
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		// The field set matches addClient; only the action differs.
		HashMap request=new HashMap();
		request.put("action", "modifyClient");
		request.put("clientName", clientName);
		request.put("description", description);
		request.put("password", password);
		request.put("tokenNum", tokenNum+"");
		request.put("containerList", containerList);
		request.put("stoped", stoped);
		request.put("priority", priority+"");
		request.put("minTokenNum", minTokenNum+"");
		request.put("maxWaitQueueLength", maxWaitQueueLength+"");
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}
	
	/**
	 * 删除客户端
	 * @param clientName 客户端标志
	 * @return
	 */
	public boolean deleteClient(String serverId,String clientName){
		// Sends only the action and the client name.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "deleteClient");
		request.put("clientName", clientName);
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}
	
	/**
	 * 查询客户端
	 * @param clientName 客户端标志
	 * @return
	 */
	public String queryClient(String serverId,String clientName){
		// With no reply body the result is an empty string. If deserialization fails, the result
		// is null, because of convertQueryResult.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return "";
		}
		HashMap request=new HashMap();
		request.put("action", "queryClient");
		request.put("clientName", clientName);
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		if(chr.getResult()==null){
			return "";
		}
		return this.convertQueryResult(chr.getResult());
	}
	
	/**
	 * 增加规则
	 * @param type 类型,1为servce标志,2为serviceCategory标志
	 * @param value 键值，如果type是1，则为serviceId，如果type是2，则为serviceTypeValue
	 * @param priority 包含业务的优先级
	 * @param minTokenNum 最小令牌数
	 * @param tokenNum 最大令牌数
	 * @param containerList 客户端可用容器列表
	 * @param stoped 是否停止运行，false为不停止运行，true为停止运行,如果停止运行则该规则失效
	 * @return
	 */
	public boolean addRule(String serverId,String type,String value,int priority,int minTokenNum,int tokenNum,String containerList,String stoped){
		// Numeric values are turned into Strings before being sent, as in addClient, but no wait
		// queue length is sent.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "addRule");
		request.put("type", type);
		request.put("value", value);
		request.put("tokenNum", tokenNum+"");
		request.put("containerList", containerList);
		request.put("stoped", stoped);
		request.put("priority", priority+"");
		request.put("minTokenNum", minTokenNum+"");
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}
	
	/**
	 * 修改规则
	 * @param type 类型,1为servce标志,2为serviceCategory标志
	 * @param value 键值，如果type是1，则为serviceId，如果type是2，则为serviceTypeValue
	 * @param priority 包含业务的优先级
	 * @param minTokenNum 最小令牌数
	 * @param tokenNum 最大令牌数
	 * @param containerList 客户端可用容器列表
	 * @param stoped 是否停止运行，false为不停止运行，true为停止运行,如果停止运行则该规则失效
	 * @return
	 */
	public boolean modifyRule(String serverId,String type,String value,int priority,int minTokenNum,int tokenNum,String containerList,String stoped){
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "modifyRule");
		request.put("type", type);
		request.put("value", value);
		request.put("tokenNum", tokenNum+"");
		request.put("containerList", containerList);
		request.put("stoped", stoped);
		request.put("priority", priority+"");
		request.put("minTokenNum", minTokenNum+"");
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}
	
	/**
	 * 删除规则
	 * @param type 类型,1为servce标志,2为serviceCategory标志
	 * @param value 键值，如果type是1，则为serviceId，如果type是2，则为serviceTypeValue
	 * @return
	 */
	public boolean deleteRule(String serverId,String type,String value){
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "deleteRule");
		request.put("type", type);
		request.put("value", value);
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}
	
	/**
	 * 设置总令牌数
	 * @param totalTokenNum
	 * @return
	 */
	public boolean setTotalTokenNum(String serverId,int totalTokenNum){
		// The count is sent as its decimal String, so 50 is sent as "50".
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "setTotalTokenNum");
		request.put("totalTokenNum", totalTokenNum+"");
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}

	/**
	 * 设置异步模式
	 * @param asynMode
	 * @return
	 */
	public boolean setAsynMode(String serverId,boolean asynMode){
		// The boolean is sent as "true" or "false".
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "setAsynMode");
		request.put("asynMode", asynMode+"");
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}
	
	/**
	 * 查询规则
	 * @param type 类型,1为servce标志,2为serviceCategory标志
	 * @return
	 */
	public String queryRule(String serverId,String type){
		// Sends only the type. No value key is sent, unlike the other rule requests.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return "";
		}
		HashMap request=new HashMap();
		request.put("action", "queryRule");
		request.put("type", type);
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		if(chr.getResult()==null){
			return "";
		}
		return this.convertQueryResult(chr.getResult());
	}
	
	/**
	 * 查询参数
	 * @param serverId
	 * @return
	 */
	public String queryParam(String serverId){
		// The request holds only the action.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return "";
		}
		HashMap request=new HashMap();
		request.put("action", "queryParam");
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		if(chr.getResult()==null){
			return "";
		}
		return this.convertQueryResult(chr.getResult());
	}
	
	/**
	 * 设置是否停止运行
	 * @param type 类型
	 * @param key 对应类型的键值
	 * @param stoped 
	 * @return
	 */
	public boolean setStoped(String serverId,String type,String key,boolean stoped){
		// The boolean is sent as "true" or "false", next to the type and key, for the server to
		// interpret.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "setStoped");
		request.put("type", type);
		request.put("key", key);
		request.put("stoped", stoped+"");
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}
	
	/**
	 * Resolves a serverId to its domain. A blank id falls back to defaultServer.
	 */
	public UDDIServerDomain getUDDIServerDomain(String serverId){
		String s=serverId;
		if(StringUtil.isNullString(serverId)){
			// If no default was set, the first key in the HashMap's iteration order is used and
			// kept as the default from then on. With several servers, which one is picked is not
			// defined by HashMap.
			if(StringUtil.isNullString(defaultServer) && uddiServerMap.size()>0 ){
				String name=(String)uddiServerMap.keySet().iterator().next();
				defaultServer=name;
			}
			s=defaultServer;
		}
		// The result is null when no entry matches. This method only logs that case and does not
		// throw.
		UDDIServerDomain domain=(UDDIServerDomain)this.uddiServerMap.get(s);
		if(domain==null){
			LogMgr.debug(getClass(), "没有发现serverId:"+serverId);
		}
		return domain;
	}
	
	/**
	 * Returns the live map, so changes made through it affect this client.
	 */
	public HashMap getUddiServerMap() {
		return uddiServerMap;
	}

	/**
	 * A blank value lets getUDDIServerDomain pick a server from the map at the next lookup.
	 */
	public void setDefaultServer(String defaultServer) {
		this.defaultServer = defaultServer;
	}

	public String getDefaultServer() {
		return defaultServer;
	}
	
	/**
	 * 查询UDDIServer配置
	 * @return
	 */
	public String queryUDDIConfig(String serverId){
		// Like the other queries, this goes through the management gate and may switch between
		// main and backup on connection errors.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return "";
		}
		HashMap request=new HashMap();
		request.put("action", "queryUDDIConfig");
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		if(chr.getResult()==null){
			return "";
		}
		return convertQueryResult(chr.getResult());
	}
	
	/**
	 * 查询监控的数据信息
	 * @param serverId
	 * @return
	 */
	public String queryMonitorData(String serverId){
		// Same flow as queryUDDIConfig, using the "queryMonitorData" action.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return "";
		}
		HashMap request=new HashMap();
		request.put("action", "queryMonitorData");
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		if(chr.getResult()==null){
			return "";
		}
		return convertQueryResult(chr.getResult());
	}
	
	/**
	 * Expects the reply bytes to be a serialized String. Any failure, including a cast to String,
	 * is logged and gives null instead of an empty string.
	 */
	private String convertQueryResult(byte[] result){
		try{
			return (String)SysUtil.byteToObject(result);
		}catch(Exception exp){
			log.error("数据转换的时候出现错误", exp);
			return null;
		}
	}

	/**
	 * 设置业务是否支持异步
	 * @param businessTypeValue
	 * @param clientList
	 * @return
	 */
	public boolean setEnableSupportAsynBusiness(String serverId,String businessTypeValue, String clientList){
		// Sends the business type and the client list as given; neither is checked here.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "setEnableSupportAsynBusiness");
		request.put("businessTypeValue", businessTypeValue);
		request.put("clientList", clientList);
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}
	
	/**
	 * 删除业务是否支持异步
	 * @param businessTypeValue
	 * @return
	 */
	public boolean deleteEnableSupportAsynBusiness(String serverId,String businessTypeValue){
		// Sends only the business type to remove.
		if(!UDDIClient.isInited()){
			LogMgr.debug(getClass(), "请先调用init方法初始化UDDIClient!");
			return false;
		}
		HashMap request=new HashMap();
		request.put("action", "deleteEnableSupportAsynBusiness");
		request.put("businessTypeValue", businessTypeValue);
		CommandHandleResult chr=this.setUDDIConfig(serverId,request);
		return chr.isSuccess();
	}	
}
