/*
 * Registers this process's monitor address with each configured flow-control server, main and
 * backup, after application startup finishes. run waits on AppEnv, flattens the UDDIServerDomain
 * map into Server entries, then retries in 20-second rounds until every ip:port key has either
 * registered or been abandoned. Each attempt sends a serialized name/address map through
 * SctpClient, using the host IP resolved once into ServerIP.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.client;

import cn.com.lanbemex.foundation.architectures.soa.Constants;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.service.sctp.SctpClient;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 本线程将向流控服务器注册自己的监控地址。
 * 
 */
public class MonitorRegistorThread extends Thread {
	private Map    allUDDIServers=null;
	
	private final static Log log = LogFactory.getLog(MonitorRegistorThread.class);	
	private static String ServerIP="un";
	static{
		// Resolved once at class load; if the local host cannot be resolved, registrations carry
		// "unknow" as their host part.
		try{
			ServerIP=InetAddress.getLocalHost().getHostAddress();
		}
		catch(UnknownHostException exp){
			ServerIP="unknow";
		}
	}
	
	public MonitorRegistorThread(Map uddiSers){
		this.allUDDIServers = uddiSers;
	}
	
	public void run(){
		// An interrupt here is only logged, and the wait continues.
		while (!AppEnv.isInitFinish()) {
			try {
				sleep(2000);
			}
			catch (InterruptedException e) {
				log.error(e.getMessage(),e);
			}
		}
		List servers = getAllUDDIServers();
		Map regiteredMap = new HashMap();
		Map failMap = new HashMap();
		// Abandoned keys are also put into regiteredMap, so the loop ends once each key has
		// succeeded or given up.
		while(regiteredMap.keySet().size() < servers.size()){
			for(int i=0;i < servers.size();i++){
				Server ss = (Server)servers.get(i);
				if(!regiteredMap.containsKey(ss.getIp() + ":" + ss.getPort())){
					if(registerMurl(ss.getIp(),ss.getPort(),ss.getPassword(),ss.clientName))
						regiteredMap.put(ss.getIp() + ":" + ss.getPort(),ss.getIp() + ":" + ss.getPort());
					else if(failMap.containsKey(ss.getIp() + ":" + ss.getPort())){
						// The count is stored as a string: the first failure stores "1", each
						// later one adds one, and a failure at count 5, the sixth overall,
						// abandons that server.
						int cc = Integer.parseInt(failMap.get(ss.getIp() + ":" + ss.getPort()).toString());
						if(cc < 5)
							failMap.put(ss.getIp() + ":" + ss.getPort(),(cc + 1) + "");
						else{
							log.warn("向流控服务器[" + ss.getIp() + ":" + ss.getPort() + "]注册自己的监控地址出错超过了5此，不在尝试注册");
							regiteredMap.put(ss.getIp() + ":" + ss.getPort(),ss.getIp() + ":" + ss.getPort());
						}
					}
					else
						failMap.put(ss.getIp() + ":" + ss.getPort(),"1");
				}
			}
			try {
				sleep(20000);
			}
			catch (InterruptedException e) {
				log.error(e.getMessage(),e);
			}
		}
	}
	
	/**
	 * Each domain yields up to two entries, main and backup, and each is skipped when its IP or
	 * port is empty.
	 */
	private List getAllUDDIServers(){
		List servers = new ArrayList();
		for(Iterator iterator = allUDDIServers.keySet().iterator();iterator.hasNext();){
			String key = (String)iterator.next();
			UDDIServerDomain sd = (UDDIServerDomain)allUDDIServers.get(key);
			if(!StringUtil.isNullString(sd.getUddiServerIp()) && !StringUtil.isNullString(sd.getUddiServerPort())){
				Server server = new Server(sd.getUddiServerIp(),sd.getUddiServerPort(),sd.getUddiServerPassword(),sd.getClientName());
				servers.add(server);
			}
			if(!StringUtil.isNullString(sd.getUddiServerIpBackup()) && !StringUtil.isNullString(sd.getUddiServerPortBackup())){
				Server server = new Server(sd.getUddiServerIpBackup(),sd.getUddiServerPortBackup(),sd.getUddiServerPasswordBackup(),sd.getClientName());
				servers.add(server);
			}
		}
		return servers;
	}
	
	class Server{
		String ip;
		String port;
		String password;
		String clientName;
		
		public Server(String ip,String port,String password,String clientName){
			this.ip = ip;
			this.port = port;
			this.password = password;
			this.clientName = clientName;
		}

		public String getIp() {
			return ip;
		}

		public String getPort() {
			return port;
		}

		public String getPassword() {
			return password;
		}

		public String getClientName() {
			return clientName;
		}
	}
	
	/**
	 * A reply error starting with Constants.JDLS_SOA_ERROR_SCTP_HANDLE is treated as an old server
	 * lacking this command and counts as done, so it is not retried; other errors and exceptions,
	 * such as a non-numeric port, return false.
	 */
	private boolean registerMurl(String ip,String port,String password,String clientName){
		try{
			Map  map = new HashMap();
			// Falls back to the current system ID when no client name is configured.
			if(StringUtil.isNullString(clientName))
				map.put("name",AppEnv.getCurrentSystemId());
			else
				map.put("name",clientName);
			map.put("address",ServerIP + ":" + AppEnv.getObject("_system_monitor_port_"));
			
			CommandHandleResult chr = SctpClient.execute(ip,Integer.valueOf(port).intValue(),password,"_client_register_to_uddi_server_",SysUtil.objectToByte(map));
			if(chr.isSuccess()){
				log.error("向流控服务器注册自己的监控地址成功");
				return true;
			}
			else{
				if(!StringUtil.isNullString(chr.getError()) && chr.getError().startsWith(Constants.JDLS_SOA_ERROR_SCTP_HANDLE)){
					log.error("流控服务器的版本太旧，无法支持监控地址注册！");
					return true;
				}
				log.error("向流控服务器注册自己的监控地址时出错，错误信息：" + chr.getError());
				return false;
			}
		}
		catch(Exception exp){
			log.error("向服务器[IP=" + ip + ";port=" + port + "]注册本地的监控地址时出错。",exp);
			return false;
		}
	}
}
