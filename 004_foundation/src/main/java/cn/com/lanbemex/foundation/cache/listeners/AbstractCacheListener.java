/*
 * Base for cache listeners that run as their own thread, holding the cache container a listener
 * acts on and a map of string settings. getParam reads that map, so setParamMap must be called
 * first.
 */
package cn.com.lanbemex.foundation.cache.listeners;

import cn.com.lanbemex.foundation.cache.ICacheContainer;
import cn.com.lanbemex.foundation.cache.ICacheListener;

import java.util.HashMap;

public abstract class AbstractCacheListener extends Thread implements
		ICacheListener {

	/** 该监听器所作用于的缓存容器对象(ICacheContainer) */
	protected ICacheContainer cacheContainer = null;

	protected HashMap paramMap = null;

	public void setCacheContainer(ICacheContainer cacheContainer) {
		this.cacheContainer = cacheContainer;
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
