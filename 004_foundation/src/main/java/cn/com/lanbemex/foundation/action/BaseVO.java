package cn.com.lanbemex.foundation.action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

/**
 * 数据传输对象基类:请求数据、响应数据及附加对象(如messageHandler)各存一个HashMap,
 * 可序列化,经网闸/JMS整体传送。
 */
public class BaseVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Three separate maps: one name can hold different values in each. Setters replace a map, and
	 * passing null makes later lookups on it throw.
	 */
	private HashMap requestDataMap = new HashMap();

	private HashMap responseDataMap = new HashMap();

	private HashMap objectMap = new HashMap();

	public HashMap getRequestDataMap() {
		return requestDataMap;
	}

	public void setRequestDataMap(HashMap requestDataMap) {
		this.requestDataMap = requestDataMap;
	}

	public HashMap getResponseDataMap() {
		return responseDataMap;
	}

	public void setResponseDataMap(HashMap responseDataMap) {
		this.responseDataMap = responseDataMap;
	}

	public Object getRequestObject(String name) {
		return requestDataMap.get(name);
	}

	public void setRequestObject(String name, Object value) {
		requestDataMap.put(name, value);
	}

	public String getRequestParameter(String name) {
		// Returns null for a missing key or a null value, otherwise the value's toString.
		return Objects.toString(requestDataMap.get(name), null);
	}

	public Object getResponseObject(String name) {
		return responseDataMap.get(name);
	}

	public void setResponseObject(String name, Object value) {
		responseDataMap.put(name, value);
	}

	public String getResponseParameter(String name) {
		return Objects.toString(responseDataMap.get(name), null);
	}

	public Object getObject(String name) {
		return objectMap.get(name);
	}

	public void setObject(String name, Object value) {
		objectMap.put(name, value);
	}

	public String getParameter(String name) {
		return Objects.toString(objectMap.get(name), null);
	}
}
