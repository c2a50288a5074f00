/*
 * Contract for returning one named monitor value as text from a context map.
 */
package cn.com.lanbemex.foundation.monitor;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 监控接口
 */
public interface IMonitor extends Serializable {
	public String getMonitorValue(String name,HashMap context);
}
