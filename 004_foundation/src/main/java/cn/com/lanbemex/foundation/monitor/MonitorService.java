/*
 * Supplies service readings to the monitor framework through IMonitor, currently the live client
 * count of the listener bound to a given port, returned as a decimal string.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.ServiceManager;

import java.util.HashMap;

/**
 * 服务相关的监控
 */
public class MonitorService implements IMonitor {
    public String getCurrentConnections(int port) {
        return String.valueOf(ServiceManager.getServiceManagerInstance().getListener(port).getCurrentClientCount());
    }

    /**
     * 根据itemId取相应服务的监控
     * 服务器当前连接数
     */
    public String getMonitorValue(String itemId, HashMap parameterMap) {
        if ("SERVICE_CurrentConnections".equalsIgnoreCase(itemId)) {
            // The port parameter must be a decimal string; the id is matched ignoring case, and
            // any other id is logged and answered with "-1".
            return getCurrentConnections(Integer.parseInt((String) parameterMap.get("port")));
        } else {
            LogMgr.debug(this.getClass(), new StringBuffer("未实现的监控指标[").append(itemId).append("]!").toString());
        }

        return "-1";
    }
}
