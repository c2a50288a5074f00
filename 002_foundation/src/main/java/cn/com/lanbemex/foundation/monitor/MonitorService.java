/*
 * Monitor that reports connection counts for a service listener and, for an SCTP server, its
 * running count and client count, all looked up by port. getMonitorValue chooses among them with a
 * case-insensitive match on the item id and reads the port from an argument.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.ServiceManager;
import cn.com.lanbemex.foundation.service.sctp.SctpServer;

import java.util.HashMap;

/**
 * <p>
 * 服务监控相关监控
 * </p>
 * <p>
 * 可以获取当前的连接数量
 * </p>
 * <p>
 * 可以获取SCTP服务的运行数量以及客户端数量
 * </p>
 * 
 */
public class MonitorService implements IMonitor
{

    private static final long serialVersionUID = -2665029350429722194L;

    /**
     * <p>
     * 方法功能描述：获取当前连接数量
     * </p>
     */
    public String getCurrentConnections(int port)
    {
        // The count comes from the listener registered for the given port in ServiceManager.
        return String.valueOf(ServiceManager.getServiceManagerInstance().getListener(port).getCurrentClientCount());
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

        if ("SERVICE_CurrentConnections".equalsIgnoreCase(jkzb))
        {
            String port = (String) args.get("port");
            // A missing or non-numeric port makes Integer.parseInt throw NumberFormatException.
            return getCurrentConnections(Integer.parseInt(port));
        }
        else if ("SCTP_CurrentConnections".equalsIgnoreCase(jkzb))
        {
            // Each metric reads a different key (port, port1, port2), so one parameter map can
            // point each metric at a different port.
            String port = (String) args.get("port1");
            return (SctpServer.getSctpServer(Integer.parseInt(port)).getRunningCount() + "");
        }
        else if ("SCTP_PoolSize".equalsIgnoreCase(jkzb))
        {
            String port = (String) args.get("port2");
            return (SctpServer.getSctpServer(Integer.parseInt(port)).getCurrentClientCount() + "");
        }
        else
        {
            LogMgr.debug(getClass(), "未实现的监控指标[" + jkzb + "]!");
            // The "-1" result matches what MonitorManager returns for an unknown item.
            return "-1";
        }
    }
}
