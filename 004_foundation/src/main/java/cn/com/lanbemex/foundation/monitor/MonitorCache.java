/*
 * Reports the current size of the cache named by the CacheName parameter when the metric type is
 * "CacheSize" in any letter case. Any other type is logged and answered with "-1".
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.cache.CacheManager;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

public class MonitorCache implements IMonitor {
	public String getMonitorValue(String type, HashMap paramMap) {
		String cacheName = (String) paramMap.get("CacheName");
		if ("CacheSize".equalsIgnoreCase(type)) {
			return String.valueOf(CacheManager.getInstance().getCacheElement(
					cacheName).getCacheContainer().getSize());
		} else {
			LogMgr.debug(getClass(), new StringBuffer("未实现的监控指标[")
					.append(type).append("]!").toString());
			return "-1";
		}
	}
}
