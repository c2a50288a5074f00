/*
 * Builds the JmsManager from the config directory plus the JmsConfigFilePath parameter and stores
 * it in AppEnv. It always reports success and has no hook for changed files.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.jms.JmsManager;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

public class JmsLoader implements IAppPlugIn {
	public JmsLoader() {
	}

	@Override
	public boolean load(HashMap paramMap) {
		LogMgr.debug(getClass(), "系统正在初始化JMS...");
		AppEnv.setObject("JmsManager", JmsManager.getInstance(AppEnv
				.getConfigFilePath()
				+ paramMap.get("JmsConfigFilePath")));
		return true;
	}
}
