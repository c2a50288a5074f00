package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.MonitorManager;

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
		// Monitoring of static items starts only after the manager is built from its
		// configuration.
		MonitorManager.getInstance().startMonitorStaticItem();
		return true;
	}
}
