/*
 * Builds the LogicManager from the config directory plus LogicConfigFilePath and stores it in
 * AppEnv. When the file changes, LogicManager re-reads it through its no-argument getInstance.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.logic.LogicManager;

import java.util.HashMap;

public class LogicLoader extends AbstractAppPlugIn {
	@Override
	public boolean load(HashMap paramMap) {
		LogMgr.debug(getClass(), "系统正在初始化Logic...");
		String path = (String) paramMap.get("LogicConfigFilePath");
		super.setConfigFilePath(path);
		AppEnv.setObject("LogicManager", LogicManager.getInstance(AppEnv
				.getConfigFilePath()
				+ path));
		return true;
	}

	@Override
	public void changeConfigFile(String configFileName) {
		LogicManager.getInstance().readLogicConfigFile(configFileName);
	}
}
