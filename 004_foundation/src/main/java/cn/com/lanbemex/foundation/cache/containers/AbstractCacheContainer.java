/*
 * Common state for cache containers: a capacity, where a negative value means no limit, and a map
 * of named string settings that subclasses read through getParam, so setParamMap must be called
 * before any getParam.
 */
package cn.com.lanbemex.foundation.cache.containers;

import cn.com.lanbemex.foundation.cache.ICacheContainer;

import java.util.HashMap;

public abstract class AbstractCacheContainer implements ICacheContainer {

	protected long capacity = -1; //容量

	protected HashMap paramMap = null;

	/** 设置该缓存容器的缓存容量，注意：入口参数若为负数，则不对缓存容器做容量限制 */
	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}

	/** 设置参数 */
	public void setParamMap(HashMap paramMap) {
		this.paramMap = paramMap;
	}

	/** 获得参数 */
	public String getParam(String name) {
		return (String) paramMap.get(name);
	}

}
