/*
 * Startup plug-in that builds the CacheBridge singleton from the bridgeConfigPath parameter
 * together with the application file path, and returns whether the build succeeded.
 */
package cn.com.lanbemex.foundation.cache2.startup;

import cn.com.lanbemex.foundation.cache2.core.CacheBridge;
import cn.com.lanbemex.foundation.cache2.core.ConfigPathBean;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 缓存桥的加载器<br>
 * <ul>
 * <li>必须参数
 * <ul>
 * <li>[bridgeConfigPath] 缓存桥的配置文件路径</li>
 * </ul>
 * </li>
 * </ul>
 */
public class CacheBridgeLoader implements IAppPlugIn {

	/* (non-Javadoc)
	 * @see cn.com.lanbemex.foundation.startup.IAppPlugIn#load(java.util.HashMap)
	 */
	public boolean load(HashMap map) {
		if (!map.containsKey("bridgeConfigPath")) {
			Logger.getLogger(CacheBridgeLoader.class).debug("parament [bridgeConfigPath] expected");
			// Without the parameter nothing is built and loading reports failure.
			return false;
		}
		ConfigPathBean p = new ConfigPathBean();
		// Any value type is accepted through toString().
		p.setConfigPath(map.get("bridgeConfigPath").toString());
		p.setWebInfPath(AppEnv.getAppFilePath());
		return CacheBridge.getInstance().build(p);

	}
}
