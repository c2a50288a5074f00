/*
 * Carries a choreography error code and the id of the node where the error happened, on top of
 * ApplicationException with the fixed source name "ServiceChoreography".
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography;

import cn.com.lanbemex.foundation.exception.base.ApplicationException;

/**
 * 组合服务异常
 */
public class ServiceChoreographyException  extends ApplicationException {
	/**
	 * Codes the engine writes as message prefixes; for example 0006 marks a failing script method
	 * and 0404 a missing choreography.
	 */
	public static final String CONST_ERROR_CODE_NO_CONDITION_MATCH = "0001";
	public static final String CONST_ERROR_CODE_PARSE_ERROR = "0002";
	public static final String CONST_ERROR_CODE_HANDLE_ERROR = "0003";
	public static final String CONST_ERROR_CODE_CREATE_JAVA_ERROR = "0004";
	public static final String CONST_ERROR_CODE_JAVA_COMPILE_ERROR = "0005";
	public static final String CONST_ERROR_CODE_RUN_JAVA_ERROR = "0006";
	public static final String CONST_ERROR_CODE_CLASS_NOT_FOUND_ERROR = "0007";
	
	public static final String CONST_ERROR_SERVICE_NOT_FOUND = "0404";
	public static final String CONST_ERROR_CODE_OTHER = "9999";
	/**
	 * 当前出错的节点Id
	 */
	private String currentNodeId;

	/**
	 * 组合服务异常的构造函数。
	 * 
	 * @param serialNumber 错误码
	 * @param description 描述信息
	 * @param e 原始异常
	 * @param currentNodeId 当前出错的节点Id
	 */
	public ServiceChoreographyException(String serialNumber, String description, Exception e,
			String currentNodeId) {
		// Keeps the original exception as the cause, unlike the other constructors.
		super("ServiceChoreography", "", serialNumber, description, e);
		this.currentNodeId = currentNodeId;
	}

	/**
	 * 组合服务异常的构造函数。
	 * 
	 * @param serialNumber 错误码
	 * @param description 描述信息
	 */
	public ServiceChoreographyException(String serialNumber, String description) {
		// Delegates with an empty node id, so getCurrentNodeId returns "" rather than null for
		// errors not tied to a node.
		this(serialNumber, description, "");
	}

	/**
	 * 组合服务异常的构造函数。
	 * 
	 * @param serialNumber 错误码
	 * @param description 描述信息
	 * @param currentNodeId 当前出错的节点Id
	 */
	public ServiceChoreographyException(String serialNumber, String description,
			String currentNodeId) {
		// Used by processTransition with the failing target node's id when that node has no
		// on-error transition.
		super("ServiceChoreography", "", serialNumber, description);
		this.currentNodeId = currentNodeId;
	}

	/**
	 * @function 设置当前出错的节点Id
	 */
	public void setCurrentNodeId(String currentNodeId) {
		this.currentNodeId = currentNodeId;
	}

	/**
	 * @function 获得当前出错的节点Id
	 */
	public String getCurrentNodeId() {
		return currentNodeId;
	}
}
