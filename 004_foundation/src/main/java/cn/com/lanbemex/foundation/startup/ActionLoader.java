/*
 * Startup plug-in that builds the ActionControler from the action config file and registers it in
 * AppEnv under "ActionControler"; load always returns true.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.action.ActionControler;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

public class ActionLoader implements IAppPlugIn {

	public ActionLoader() {
		super();
	}
	
	public boolean load(HashMap params) {
		LogMgr.debug(this.getClass(),"系统正在初始化Action...");
		// The path is the config directory plus the ActionConfigFilePath parameter with no
		// separator added, so "/conf/" and "action.xml" give "/conf/action.xml". An unset config
		// path yields the text "null".
		AppEnv.setObject("ActionControler",ActionControler.getInstance(new StringBuffer(String.valueOf(AppEnv.getConfigFilePath())).append(params.get("ActionConfigFilePath")).toString()));
		return true ;
	}

}
