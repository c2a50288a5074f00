/*
 * Startup plug-in that joins the application config path with the configured relative path, builds
 * the Spring manager from it and stores that manager in the application environment under
 * "SpringManager", always reporting success.
 */
package cn.com.lanbemex.foundation.spring;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;

import java.util.HashMap;

public class SpringLoader implements IAppPlugIn
{
	public boolean load(HashMap configParams)
	{
		LogMgr.debug(this.getClass(), "系统正在初始化SpringLoader...");
		// The two parts are joined with no separator, and a missing "SpringConfigFilePath" key
		// appends the text "null".
		String springConfigFilePath = new StringBuffer().append(AppEnv.getConfigFilePath()).append(configParams.get("SpringConfigFilePath")).toString();
		LogMgr.debug(this.getClass(), new StringBuffer("SpringConfigFilePath::").append(springConfigFilePath).toString());

		//instantiate springManager and put it into AppEnv
		AppEnv.setObject("SpringManager", SpringManager.getInstance(springConfigFilePath));
		return true;
	}
}
