/*
 * Builds the MonitorManager from the config directory plus MonitorConfigFilePath, starts its
 * static items, registers the SOA invoker monitor and then starts the monitor server. load returns
 * false only when server start is interrupted. Unchecked exceptions pass to the caller.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvokerMonitor;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.MonitorManager;
import cn.com.lanbemex.foundation.monitor.server.MonitorServer;

import java.util.HashMap;

public class MonitorLoader implements IAppPlugIn {
	public MonitorLoader() {
	}

	@Override
	public boolean load(HashMap paramMap) {
		LogMgr.debug(getClass(), "系统正在初始化Monitor...");
		AppEnv.setObject("MonitorManager", MonitorManager
				.getInstance(AppEnv.getConfigFilePath()
						+ paramMap.get("MonitorConfigFilePath")));
		// Uses the no-argument getInstance after the path-based creation above.
		MonitorManager.getInstance().startMonitorStaticItem();
		// SOA调用监控页面，由监控服务器的/soainvoker显示
		SoaServiceInvokerMonitor soaInvokerMonitor = new SoaServiceInvokerMonitor();
		soaInvokerMonitor.setAlias("SOA服务调用");
		soaInvokerMonitor.setDescription("SOA服务调用的监控值");
		soaInvokerMonitor.setFtl("ftl/soainvoker.ftl");
		soaInvokerMonitor.seturl("/soainvoker");
		AppEnv.registerIMonitor(soaInvokerMonitor);
		// 启动监控服务器，端口取全局参数_system_monitor_port_
		try {
			MonitorServer.start();
		} catch (InterruptedException e) {
			// The monitors registered above stay registered even though load reports failure.
			return false;
		}
		return true;
	}
}
