/*
 * Creates the SCTP connection pool and reads client settings from SCTPClient.xml in the config
 * directory. Any exception is logged and load returns false.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.sctp.SctpClientConfig;
import cn.com.lanbemex.foundation.service.sctp.SctpConnectionPool;

import java.util.HashMap;

public class SctpClientLoader extends AbstractAppPlugIn {
	@Override
	public boolean load(HashMap paramMap) {
		try {
			LogMgr.debug(getClass(), "系统正在初始化SctpClientLoader...");
			SctpConnectionPool.getInstance();
			// A "/" is inserted here, so the config directory need not end with a separator.
			String filepath = AppEnv.getConfigFilePath() + "/SCTPClient.xml";
			SctpClientConfig.initail(filepath);
			// Only the bare file name is recorded as this plugin's config path.
			super.setConfigFilePath("SCTPClient.xml");
			return true;
		} catch (Exception exp) {
			LogMgr.error(cn.com.lanbemex.foundation.startup.SctpClientLoader.class,
					"", exp);
		}
		return false;
	}

	@Override
	public void changeConfigFile(String configFileName) {
		// Re-reads settings from the full path given by the listener.
		SctpClientConfig.initail(configFileName);
	}
}
