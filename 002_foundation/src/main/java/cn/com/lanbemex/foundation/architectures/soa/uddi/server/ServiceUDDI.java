/*
 * Holds one service ID and the ordered names of the containers registered for it. addContainer
 * ignores duplicates, and getValidContainerNameListByVersion looks each name up in UDDIManager to
 * keep only those containers that can serve the service now.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;

import java.util.LinkedList;

// this class is represented a service id and contains a containernamelist to provide
public class ServiceUDDI {
	// one uddi service's id
	private String serviceId;
	// all service containers list of current service
	private LinkedList containerNameList = new LinkedList();

	public void setServiceId(String serviceId){
		this.serviceId=serviceId;
	}
	
	public String getServiceId(){
		return this.serviceId;
		}
	
	/**
	 * Returns the live list itself, so a caller's changes alter this object.
	 */
	public LinkedList getAllContainerNameList(){
		return containerNameList;
	}
	
	/**
	 * Keeps list order; e.g. containers A (valid, version "2"), B (version "1") and C (stopped),
	 * asked with "2", give [A]. Isolated containers are dropped too.
	 */
	public LinkedList getValidContainerNameListByVersion(String version){
		LinkedList result = new LinkedList();
		int size = containerNameList.size();
		for(int i=0;i<size;i++){
			String tempName = (String)containerNameList.get(i);
			ContainerDomain tempcd = UDDIManager.getInstance().getContainerDomain(tempName);
			if(!tempcd.isValid()) continue;
			else if(!tempcd.getVersion().equals(version)) continue;
			else if(tempcd.isStoped()) continue;//已经停机
			else if(UDDIManager.getInstance().isIsolationContainer(tempcd.getName())) continue;//登记隔离的容器,不再提供服务
			else result.add(tempName);
		}
		return result;
}

	public void addContainer(String name){
		// contains compares with equals, so the list works as a set kept in insertion order.
		if(!containerNameList.contains(name)){
			containerNameList.add(name);	
		}
	}

	public void deleteContainer(String name){
		// Removes the first matching name; an unknown name leaves the list unchanged.
		containerNameList.remove(name);
	}
}
