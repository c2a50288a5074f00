package cn.com.lanbemex.foundation.action;

import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ActionElement implements Serializable{

	private String name = null;
	
	/**
	 * VO的类名。
	 */
	private String vo = null;
	
	/**
	 * When true, the VO instance is taken from PoolManager by class name instead of being created
	 * by reflection.
	 */
	private boolean voUsePool = false;
	/**
	 * 本Action的属性集合。在分析配置文件时装入。
	 */
	private HashMap attributeMap = null;

	private String description = null;

	/**
	 * Parsed from BLOCK_RUN; true only for the text "true" in any case.
	 */
	private boolean blockRun = false;
	
	/**
	 * ActionElement中Executor的集合，在分析xml文件时装入。
	 */
	private HashMap executorMap = null;
	
	/**
	 * ActionElement启动的Executor集合。
	 */
	private ArrayList startExecutorList = null;
	
	/**
	 * 根据属性名称获得其值。如果没有找到该属性，则返回NULL。
	 * @param attributeName String
	 * @return String
	 */
	public String getAttribute(String attributeName) {
		
		// Throws NullPointerException if no attribute map has been set.
		return (String)attributeMap.get(attributeName);
	}
	
	public HashMap getAttributeMap() {
		return attributeMap;
	}
	
	/**
	 * 返回当前Action的简要说明。
	 * @return String
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * 返回当前Action的ActionExecutor集合。
	 * @return HashMap
	 */
	public HashMap getExecutorMap()
	{
		return executorMap;
	}
	
	/**
	 * 请返回ActionElement的Action名字。
	 * @return String
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 返回ActionElement启动的Executor集合。
	 * @return ArrayList
	 */
	public ArrayList getStartExecutorList() {
		return startExecutorList;
	}
	
	/**
	 * @return String
	 */
	public String getVo() {
		return vo;
	}
	
	/**
	 * 是否是同步执行。
	 * @return boolean
	 */
	public boolean isBlockRun() {
		return blockRun;
	}
	
	/**
	 * 当前Action配置是否允许监控。
	 * @return boolean
	 */
	public boolean isEnableMonitor() {
		
		// Monitoring is driven by the enable_monitor attribute on the ACTION element.
		return SysUtil.getBoolean(getAttribute("enable_monitor"));
	}
	
	/**
	 * @return boolean
	 */
	public boolean isVoUsePool() {
		return voUsePool;
	}
	
	/**
	 * 装入属性的集合。
	 * @param attributeMap HashMap
	 */
	public void setAttributeMap(HashMap attributeMap) {
		this.attributeMap = attributeMap;
	}
	
	/**
	 * @param blockRun boolean
	 */
	public void setBlockRun(boolean blockRun) {
		this.blockRun = blockRun;
	}
	
	/**
	 * @param description String
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * 设置Action的executor对象集合。
	 * @param executorMap HashMap
	 */
	public void setExecutorMap(HashMap executorMap) {
		this.executorMap = executorMap;
	}
	
	/**
	 * 设置Action的名字。
	 * @param name String
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 设置ActionElement启动的Executor集合。
	 * @param startExecutorList ArrayList
	 */
	public void setStartExecutorList(ArrayList startExecutorList) {
		this.startExecutorList = startExecutorList;
	}
	
	/**
	 * @param vo String
	 */
	public void setVo(String vo) {
		this.vo = vo;
	}
	
	/**
	 * @param voUsePool boolean
	 */
	public void setVoUsePool(boolean voUsePool) {
		this.voUsePool = voUsePool;
	}

}
