/*
 * Loads app server settings from the given map (name, url, user, password, local) into the
 * AppServerEnv singleton, then calls AppServerMgr.init once they are all set.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.appserver.AppServerEnv;
import cn.com.lanbemex.foundation.appserver.AppServerMgr;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * 功　　能：AppServer环境加载插件
 */
public class AppServerLoader implements IAppPlugIn {

	public boolean load(HashMap map) {
		// 日志中不输出密码
		HashMap logMap = new HashMap(map);
		logMap.remove("password");
		LogMgr.debug(this.getClass(), "系统正在初始化AppServer..." + logMap);
		AppServerEnv.getInstance().setAppserverName((String) map.get("name"));
		AppServerEnv.getInstance().setAppserverUrl((String) map.get("url"));
		AppServerEnv.getInstance().setAppserverUserName(
				(String) map.get("user"));
		AppServerEnv.getInstance().setAppserverPassword(
				(String) map.get("password"));
		System.out.println("------"+SysUtil.getBoolean((String) map.get("local")));
		AppServerEnv.getInstance().setLocal(
				SysUtil.getBoolean((String) map.get("local")));

		AppServerMgr.init();
		return true;
	}
}
