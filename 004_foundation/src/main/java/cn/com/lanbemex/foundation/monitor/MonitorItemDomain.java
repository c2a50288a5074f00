package cn.com.lanbemex.foundation.monitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Configuration for one monitor item. Static collection uses staticMonitorTimer, a count of
 * seconds kept as a string, together with the static parameter sets.
 */
public class MonitorItemDomain implements Serializable{
	private String id; // 指标ID
	private String name; // 指标名称
	private String description; // 指标描述
	private boolean realTimeEnabled; // 实时监控
	private boolean staticEnabled; // 静态监控
	private String staticMonitorType; // 静态监控的定时器模式
	/**
	 * The value is parsed with new Integer in MonitorListener, so it must be a decimal integer or
	 * checkTimers fails.
	 */
	private String staticMonitorTimer; // 静态监控的采样间隔(秒)
	private HashMap staticMonitorParamMap; // 静态监控的参数配置集
	private ArrayList paramList; // 参数列表
	private String graphType; // 图形类型
	private HashMap commonParam; // 公共参数
	/**
	 * commonParam and monitorObject are not printed by toString().
	 */
	private IMonitor monitorObject;	// 该监控指标的对应的监控调用对象
	
	/**
	 * 打印监控指标的内容
	 * @return String
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("MonitorItemDomain[").append("\r\n")
			.append("id:").append(id).append("\r\n")
			.append("name:").append(name).append("\r\n")
			.append("description:").append(description).append("\r\n")
			.append("realTimeEnabled:").append(realTimeEnabled).append("\r\n")
			.append("staticEnabled:").append(staticEnabled).append("\r\n")
			.append("staticMonitorType:").append(staticMonitorType).append("\r\n")
			.append("staticMonitorTimer:").append(staticMonitorTimer).append("\r\n")
			.append("staticMonitorParamMap:").append(staticMonitorParamMap).append("\r\n")
			.append("paramList:").append(paramList).append("\r\n")
			.append("graphType:").append(graphType).append("\r\n")
			.append("]");
		
		return sb.toString();
	}
	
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
	 * @return Returns the graphType.
	 */
	public String getGraphType() {
		return graphType;
	}
	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return id;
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
	 * @return Returns the paramList.
	 */
	public ArrayList getParamList() {
		return paramList;
	}
	/**
	 * @return Returns the staticMonitorParamMap.
	 */
	public HashMap getStaticMonitorParamMap() {
		return staticMonitorParamMap;
	}
	/**
	 * @return Returns the staticMonitorTimer.
	 */
	public String getStaticMonitorTimer() {
		return staticMonitorTimer;
	}
	/**
	 * @return Returns the staticMonitorType.
	 */
	public String getStaticMonitorType() {
		return staticMonitorType;
	}
	/**
	 * @return Returns the realTimeEnabled.
	 */
	public boolean isRealTimeEnabled() {
		return realTimeEnabled;
	}
	/**
	 * @return Returns the staticEnabled.
	 */
	public boolean isStaticEnabled() {
		return staticEnabled;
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
	 * @param graphType The graphType to set.
	 */
	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}
	/**
	 * @param id The id to set.
	 */
	public void setId(String id) {
		this.id = id;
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
	 * @param paramList The paramList to set.
	 */
	public void setParamList(ArrayList paramList) {
		this.paramList = paramList;
	}
	/**
	 * @param realTimeEnabled The realTimeEnabled to set.
	 */
	public void setRealTimeEnabled(boolean realTimeEnabled) {
		this.realTimeEnabled = realTimeEnabled;
	}
	/**
	 * @param staticEnabled The staticEnabled to set.
	 */
	public void setStaticEnabled(boolean staticEnabled) {
		this.staticEnabled = staticEnabled;
	}
	/**
	 * @param staticMonitorParamMap The staticMonitorParamMap to set.
	 */
	public void setStaticMonitorParamMap(HashMap staticMonitorParamMap) {
		this.staticMonitorParamMap = staticMonitorParamMap;
	}
	/**
	 * @param staticMonitorTimer The staticMonitorTimer to set.
	 */
	public void setStaticMonitorTimer(String staticMonitorTimer) {
		this.staticMonitorTimer = staticMonitorTimer;
	}
	/**
	 * @param staticMonitorType The staticMonitorType to set.
	 */
	public void setStaticMonitorType(String staticMonitorType) {
		this.staticMonitorType = staticMonitorType;
	}
}
