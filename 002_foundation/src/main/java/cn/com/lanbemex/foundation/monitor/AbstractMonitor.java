/*
 * Abstract base for monitors that keeps the alias, description, URL and template path behind the
 * IMonitorable accessors and leaves only getMonitorDatas to subclasses.
 */
package cn.com.lanbemex.foundation.monitor;

import java.util.Map;

public abstract class AbstractMonitor implements IMonitorable {
	
	
	private String monitorAlias;
	
	private String monitorDes;
	
	private String monitorUrl;
	
	/**
	 * Template file path, written by setFtl and read by getFtl.
	 */
	private String monitorFtl;
	

	
	public String getAlias() {
		
		return monitorAlias;
	}

	public String getDescription() {
		
		return monitorDes;
	}


	public String getFtl(){
		return monitorFtl;
	}

	/**
	 * Subclasses build their monitor data map from the caller's context map.
	 */
	public abstract Map getMonitorDatas(Map context) ;

	
	/**
	 * 得到监考器的Url
	 * 
	 * @return Url
	 */
	public String geturl(){
		return monitorUrl;
	}
	
	
	/**
	 * 设置别名
	 * 
	 * @param alias
	 *            别名
	 */
	public void setAlias(String alias){
		this.monitorAlias = alias;
	}
	
	
	/**
	 * 设置描述信息
	 * 
	 * @param information
	 *            用于显示的描述信息
	 */
	public void setDescription(String information){
		
		this.monitorDes = information ;
	}
	
	
	public void setFtl(String filePath){
		
		this.monitorFtl = filePath;
	}
	
	
	/**
	 * 设置Url
	 * 
	 * @param url
	 *            URL
	 */
	public void seturl(String url){
		this.monitorUrl = url;
	}
	
	
}
