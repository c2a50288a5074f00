/*
 * Service plugin. load builds the ServiceManager from the config directory plus
 * ServiceConfigFileName and stores it in AppEnv. A change stops all running services and rebuilds
 * the manager. unload stops the services held in AppEnv.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.ServiceManager;

import java.util.HashMap;

public class ServiceLoader extends AbstractAppPlugIn implements IUnloadPlugin {
	@Override
	public boolean load(HashMap paramMap) {
		LogMgr.debug(getClass(), "系统正在初始化SERVICE...");
		String path = (String) paramMap.get("ServiceConfigFileName");
		AppEnv.setObject("ServiceManager", ServiceManager
				.getServiceManagerInstance(AppEnv.getConfigFilePath() + path));

		super.setConfigFilePath(path);
		return true;
	}

	@Override
	public void changeConfigFile(String configFileName) {
		// Stops services first, then rebuilds from the path recorded at load time. The
		// configFileName argument is not used.
		unload();
		AppEnv.setObject("ServiceManager", ServiceManager
				.getServiceManagerInstance(AppEnv.getConfigFilePath()
						+ super.getConfigFilePath()));
	}

	@Override
	public void unload() {
		ServiceManager serviceManager = (ServiceManager) AppEnv
				.getObject("ServiceManager");
		// Null before load has stored a manager, in which case unload does nothing.
		if (serviceManager != null)
			serviceManager.stopAll();
	}
}
