package cn.com.lanbemex.foundation.monitor;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Configuration for one monitor domain: its common parameters, its item map and the IMonitor
 * object that supplies values.
 */
public class MonitorDomain implements Serializable{
	private String name;
	private String type;
	private String description;
	private HashMap commonParam;
	private HashMap itemMap;
	/**
	 * monitorObject is not printed by toString().
	 */
	private IMonitor monitorObject;	// 监控调用对象
	
	/**
	 * @return Returns the commonParam.
	 */
	public HashMap getCommonParam() {
		return commonParam;
	}
	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @return Returns the itemMap.
	 */
	public HashMap getItemMap() {
		return itemMap;
	}
	/**
	 * @return Returns the monitorObject.
	 */
	public IMonitor getMonitorObject() {
		return monitorObject;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param commonParam The commonParam to set.
	 */
	public void setCommonParam(HashMap commonParam) {
		this.commonParam = commonParam;
	}
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @param itemMap The itemMap to set.
	 */
	public void setItemMap(HashMap itemMap) {
		this.itemMap = itemMap;
	}
	/**
	 * @param monitorObject The monitorObject to set.
	 */
	public void setMonitorObject(IMonitor monitorObject) {
		this.monitorObject = monitorObject;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param type The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("MonitorDomain[").append("\r\n")
			.append("name:").append(name).append("\r\n")
			.append("type:").append(type).append("\r\n")
			.append("description:").append(description).append("\r\n")
			.append("commonParam:").append(commonParam).append("\r\n")
			.append("itemMap:").append(itemMap).append("\r\n")
			.append("]");
		
		return sb.toString();
	}
}
