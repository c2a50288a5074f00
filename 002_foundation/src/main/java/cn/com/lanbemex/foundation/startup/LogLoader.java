/*
 * Initializes LogMgr from the config directory plus LogConfigFileName and returns LogMgr.init's
 * result as load's success. A changed file runs init again with the full path it is given.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

public class LogLoader extends AbstractAppPlugIn {
	@Override
	public boolean load(HashMap paramMap) {
		LogMgr.debug(getClass(), "系统正在初始化LogMgr...");
		String path = (String) paramMap.get("LogConfigFileName");
		super.setConfigFilePath(path);
		return LogMgr.init(AppEnv.getConfigFilePath() + path);
	}

	@Override
	public void changeConfigFile(String configFileName) {
		LogMgr.init(configFileName);
	}
}
