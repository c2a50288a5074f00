/*
 * Monitor that reports SOA architecture counts: running and failed service instances from
 * SoaServiceManager and running tokens from TokenFactory. It picks the metric by a
 * case-insensitive match on the item id and reads one named argument for each metric.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.TokenFactory;

import java.util.HashMap;

/**
 * <p>
 * SOA架构监控
 * </p>
 * <p>
 * 可以获取当前运行中的token数量
 * </p>
 * <p>
 * 可以获取当前运行的以及出错的SOA服务实例数量
 * </p>
 * 
 */
public class MonitorSOAArchitecture implements IMonitor
{

    private static final long serialVersionUID = 7374043914583681234L;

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

        if ("Architecture_CurrentSOAServiceCount".equalsIgnoreCase(jkzb))
        {
            // Each metric reads its own argument key, so one item's parameters can configure all
            // three metrics at once.
            String serviceId = (String) args.get("RunningServiceId");
            return String.valueOf(SoaServiceManager.getInstance().getRunningServiceInstanceCount(serviceId));
        }
        else if ("Architecture_CurrentErrorSOAServiceCount".equalsIgnoreCase(jkzb))
        {
            String serviceId = (String) args.get("ErrorServiceId");
            return String.valueOf(SoaServiceManager.getInstance().getErrorServiceInstanceCount(serviceId));
        }
        else if ("Architecture_CurrentTokenCount".equalsIgnoreCase(jkzb))
        {
            String containerName = (String) args.get("containerName");
            return String.valueOf(TokenFactory.getInstance().getRunningTokenCount(containerName));
        }
        else
        {
            // Unknown metric names return "-1" here without any log entry.
            return "-1";
        }
    }
}
