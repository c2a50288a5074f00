/*
 * Carries one service call's input, output and context. Request values come from the request map
 * or, failing that, from the shared service context. Outputs and the error code go into the
 * response map. A call counts as successful when its error is empty, "0" or "00000000", and the
 * broker checks this after each step.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.soa.manager.ServiceContext;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.util.StringUtil;

/**
 * 服务构件,数据传输对象
 */
public class BaseServiceVO extends BaseVO {

	private static final long serialVersionUID = -1602152120981244284L;

	/** serviceId */
	private String serviceId;

	/** serviceDescription */
	private ServiceDescription serviceDescription;

	/** serviceContext */
	private ServiceContext serviceContext;

	/**
	 * 设置服务ID
	 * 
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
		// Also writes the id into the request data under a fixed key, so the id travels with the
		// request map as well as in this field.
		super.setRequestObject("_jdlsSoaServiceId", this.serviceId);
	}

	/**
	 * 设置服务描述对象
	 * 
	 * @param serviceDescription
	 */
	public void setServiceDescription(ServiceDescription serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	/**
	 * 设置服务上下文对象
	 * 
	 * @param serviceContext
	 */
	public void setServiceContext(ServiceContext serviceContext) {
		this.serviceContext = serviceContext;
	}

	/**
	 * get服务ID
	 * 
	 */
	public String getServiceId() {
		return this.serviceId;
	}

	/**
	 * get服务描述对象
	 * 
	 * @return ServiceDescription
	 */
	public ServiceDescription getServiceDescription() {
		return this.serviceDescription;
	}

	/**
	 * get服务上下文对象
	 * 
	 * @return ServiceContext
	 */
	public ServiceContext getServiceContext() {
		return this.serviceContext;
	}

	/**
	 * 写错误信息
	 * 
	 * @param msg
	 */
	public void setError(String msg) {
		// The error is kept as an ordinary response entry named "error", so it reaches callers
		// inside the response map that the broker returns.
		this.setResponseObject("error", msg);
	}

	/**
	 * 获取错误信息
	 * 
	 */
	public String getError() {
		return (String) this.getResponseObject("error");
	}

	/**
	 * 判断错误信息是否表示成功
	 * 
	 */
	public static boolean isSuccess(String error) {
		// A value StringUtil treats as a null string, "0" and "00000000" all mean success. Any
		// other text, for example "E1", is a failure.
		return StringUtil.isNullString(error) || "0".equals(error) || "00000000".equals(error);
	}

	/**
	 * 判断当前是否成功
	 * 
	 */
	public boolean isSuccess() {
		String error = this.getError();
		return isSuccess(error);
	}

	/**
	 * 设置调用上下文中的参数
	 * 
	 */
	public void setToContext(String key, String value) {
		// Needs setServiceContext and setServiceId to have run first, because the value is stored
		// in the shared context under this service's id.
		this.serviceContext.setGlobalParam(this.serviceId, key, value);
	}

	/**
	 * 获取VO的输入参数
	 * 
	 */
	public Object getInput(String name) {
		// A key present in the request map wins even if its value is null. Only absent keys fall
		// back to the context's global params, which are looked up by name alone.
		if (super.getRequestDataMap() != null && super.getRequestDataMap().containsKey(name)) {
			return this.getRequestObject(name);
		} else {
			return this.serviceContext.getGlobalParam(name);
		}
	}

	/**
	 * 设置VO的输出
	 * 
	 */
	public void setOutput(String name, Object value) {
		this.setResponseObject(name, value);
	}
}
