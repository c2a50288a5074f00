/*
 * Monitor that reports, for a named thread pool from PoolManager, the current concurrency and the
 * size of its waiting queue. getMonitorValue picks the metric with a case-insensitive match on the
 * item id and reads the pool name from an argument.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;

import java.util.HashMap;

/**
 * <p>
 * 线程池监控
 * </p>
 * <p>
 * 可以获取当前线程池状态
 * </p>
 * 
 */
public class MonitorThreadPool implements IMonitor
{

    private static final long serialVersionUID = -2806622730503272087L;

    /**
     * <p>
     * 方法功能描述：获取线程池当前并发数
     * </p>
     */
    public String getCurrentConnections(String poolName)
    {
        // The value comes from the pool's own concurrency counter, read at the moment of the call.
        return String.valueOf(PoolManager.getPoolManagerInstance().getThreadPool(poolName).getConcurrent());
    }

    /**
     * <p>
     * 方法功能描述：获取当前队列大小
     * </p>
     */
    public String getQueueSize(String poolName)
    {
        // Reports how many entries are waiting in the pool's queue at the moment of the call.
        return String.valueOf(PoolManager.getPoolManagerInstance().getThreadPool(poolName).getPoolPara().getPool_queue()
                .size());
    }

    /**
     * 方法功能描述: 通过参数的值，获取定制的其他业务的监控指标
     * 
     * @param jkzb : 实时指标
     * @param args : 任务的参数列表
     * @return String
     */
    @Override
    public String getMonitorValue(String jkzb, HashMap args)
    {
        if ("ThreadPool_Concurrent".equalsIgnoreCase(jkzb))
        {
            String poolName = (String) args.get("PoolName");
            return getCurrentConnections(poolName);
        }
        else if ("ThreadPool_Wait".equalsIgnoreCase(jkzb))
        {
            // The queue metric reads "PoolName1" rather than "PoolName", so both metrics can watch
            // different pools from one parameter map.
            String poolName = (String) args.get("PoolName1");
            return getQueueSize(poolName);
        }
        else
        {
            LogMgr.debug(getClass(), "未实现的监控指标[" + jkzb + "]!");
            return "-1";
        }
    }
}
