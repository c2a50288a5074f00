/*
 * Process-wide registry mapping each client name to its ClientMonitor, created lazily under the
 * class lock in getInstance. addInstance looks up or creates the monitor while holding the map's
 * lock, then appends the record outside that lock, relying on ClientMonitor's own synchronized
 * addInstance so that recording for different clients does not block each other.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor;

import java.util.HashMap;

public class ClientMonitorManager {

	
	private HashMap clientInstanceMap;
	
	private static ClientMonitorManager monitor;
	
	
	private ClientMonitorManager()
	{
		this.clientInstanceMap=new HashMap();
	}
	
	public synchronized static ClientMonitorManager getInstance()
	{
		if(monitor==null)
			monitor=new ClientMonitorManager();
		
		return monitor;
	}
	
	
	
	/**
	 * @return Returns the clientInstanceMap.
	 */
	public HashMap getClientInstanceMap() {
		return clientInstanceMap;
	}
	
	/**
	 * 添加实例信息
	 * @param instance
	 */
	public void addInstance(ClientRequestInstance instance)
	{
		String clientName=instance.getClientName();
		
		ClientMonitor cm;
		synchronized(this.clientInstanceMap)
		{
			cm=(ClientMonitor)this.clientInstanceMap.get(clientName);
			if(cm==null)
			{
				cm=new ClientMonitor(clientName);
				this.clientInstanceMap.put(clientName, cm);
			}
		}
		
		cm.addInstance(instance);		
	}
	
	/**
	 * 得到客户端Monitor
	 * @param clientName
	 * @return
	 */
	public ClientMonitor getClientMonitor(String clientName)
	{
		synchronized(this.clientInstanceMap)
		{
			return (ClientMonitor)this.clientInstanceMap.get(clientName);
		}
	}
}
