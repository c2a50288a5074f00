/*
 * Reads thread pool statistics from PoolManager for the monitor framework: the number of
 * concurrently running tasks and the length of the pool's wait queue. The reading is chosen by
 * item id and pool name and returned as a decimal string.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;

import java.util.HashMap;

/**
 * 线程池相关的监控
 */
public class MonitorThreadPool implements IMonitor {
    public String getCurrentConnections(String poolName) {
        return String.valueOf(PoolManager.getPoolManagerInstance().getThreadPool(poolName).getConcurrent());
    }

    /**
     * 根据itemId相应的监控
     * 线程池当前连接数 线程池等待队列长度
     */
    public String getMonitorValue(String itemId, HashMap parameterMap) {
        // PoolName comes from the map MonitorManager merged, so the item's common params override
        // a caller value.
        String poolName = (String) parameterMap.get("PoolName");

        if ("ThreadPool_Concurrent".equalsIgnoreCase(itemId)) {
            return getCurrentConnections(poolName);
        } else if ("ThreadPool_Wait".equalsIgnoreCase(itemId)) {
            return getQueueSize(poolName);
        } else {
            LogMgr.debug(this.getClass(), new StringBuffer("未实现的监控指标[").append(itemId).append("]!").toString());
        }

        // Unknown ids are logged and answered with "-1", the same value MonitorManager returns for
        // an unconfigured item.
        return "-1";
    }

    public String getQueueSize(String poolName) {
        return String.valueOf(PoolManager.getPoolManagerInstance().getThreadPool(poolName).getPoolPara().getPool_queue().size());
    }
}
