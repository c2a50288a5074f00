package cn.com.lanbemex.foundation.action;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionExecutorElement implements Serializable{
	
	private String name = null;
	
	/**
	 * Action Executor的类型。
	 */
	private String type = null;
	
	/**
	 * 命令执行失败时调用的Executor。
	 */
	private ArrayList failExecutorList = null;

	/**
	 * 简要说明。
	 */
	private String description = null;
	
	/**
	 * 预先判别条件的集合。
	 */
	private ArrayList preconditionList = null;
	
	/**
	 * 所对应的线程池名称。
	 */
	private String poolName = null;

	/**
	 * 命令执行成功时调用的Executor。
	 */
	private ArrayList successExecutorList = null;
	
	/**
	 * @return String
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * 返回命令执行失败时调用的Executor集合。
	 * @return ArrayList
	 */
	public ArrayList getFailExecutorList()
	{
		return failExecutorList;
	}
	
	/**
	 * @return String
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return String
	 */
	public String getPoolName() {
		return poolName;
	}
	
	/**
	 * @return ArrayList
	 */
	public ArrayList getPreconditionList() {
		return preconditionList;
	}
	
	/**
	 * 返回命令执行成功时调用的Executor集合。
	 * @return ArrayList
	 */
	public ArrayList getSuccessExecutorList()
	{
		return successExecutorList;
	}
	
	/**
	 * @return String
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param description String
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * 设置命令执行失败时调用的Executor集合。
	 * @param failExecutor ArrayList
	 */
	public void setFailExecutorList(ArrayList failExecutor) {
		this.failExecutorList = failExecutor;
	}
	/**
	 * 设置ActionExecutorElement的名字。
	 * @param name String
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param poolName String
	 */
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	/**
	 * @param preconditionList ArrayList
	 */
	public void setPreconditionList(ArrayList preconditionList) {
		this.preconditionList = preconditionList;
	}
	
	/**
	 * 设置命令执行成功时调用的Executor集合。
	 * @param successExecutor ArrayList
	 */
	public void setSuccessExecutorList(ArrayList successExecutor) {
		this.successExecutorList = successExecutor;
	}
	/**
	 * @param type String
	 */
	public void setType(String type) {
		this.type = type;
	}

}
