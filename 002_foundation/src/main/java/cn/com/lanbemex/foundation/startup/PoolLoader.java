/*
 * Pool manager plugin. load builds the manager from the config directory plus PoolConfigFileName.
 * A changed file re-initializes the pools from that file, and unload releases them.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;

import java.util.HashMap;

public class PoolLoader extends AbstractAppPlugIn implements IUnloadPlugin {
	@Override
	public boolean load(HashMap paramMap) {
		LogMgr.debug(getClass(), "系统正在初始化POOL...");
		String path = (String) paramMap.get("PoolConfigFileName");
		AppEnv.setObject("PoolManager", PoolManager
				.getPoolManagerInstance(AppEnv.getConfigFilePath() + path));
		// The path is recorded only after the manager is created, so if creation throws, no path
		// is stored.
		super.setConfigFilePath(path);
		return true;
	}

	@Override
	public void changeConfigFile(String configFileName) {
		// configFileName is the full path supplied by the listener.
		PoolManager.getPoolManagerInstance().initPool(configFileName);
	}

	@Override
	public void unload() {
		PoolManager.getPoolManagerInstance().releasePool();
	}
}
