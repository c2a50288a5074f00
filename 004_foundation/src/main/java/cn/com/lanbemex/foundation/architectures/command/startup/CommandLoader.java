/*
 * Startup plug-in that loads the command configuration. Its load method joins the application
 * config directory with the CommandConfigFileName parameter and passes that path to ConfigReader.
 */
package cn.com.lanbemex.foundation.architectures.command.startup;

import cn.com.lanbemex.foundation.architectures.command.util.ConfigReader;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;

import java.util.HashMap;

public class CommandLoader implements IAppPlugIn{
	
	public boolean load(HashMap param){
		
		LogMgr.debug(this.getClass(),"系统正在初始化COMMAND...");
		//创建配置文件名称
		
		String temp=AppEnv.getConfigFilePath() + param.get("CommandConfigFileName");
		// The path is a plain string join, so the directory value must already end with its
		// separator.
		ConfigReader.initConfig(temp);
		return true;
	}

}
