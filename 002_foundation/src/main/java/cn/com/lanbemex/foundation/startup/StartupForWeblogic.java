/*
 * Bootstraps the application from a WebLogic startup hook: startup reads the configFilePath and
 * localConfigFilePath parameters and passes them to AppMgr.initialization, doing nothing when
 * AppMgr.isInited is already set.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.Hashtable;

import weblogic.common.T3ServicesDef;
import weblogic.common.T3StartupDef;

/**
 * 描述：App架构初始化可以通过Weblogic的启动程序进行启动。
 */
public class StartupForWeblogic implements T3StartupDef {

    public StartupForWeblogic() {}

    public void setServices(T3ServicesDef service) {
    }

    public String startup(String args, Hashtable params) throws Exception {
        // A repeated startup call skips initialization but still returns "ok".
        if (!AppMgr.isInited) {
        	String path = (String)params.get("configFilePath");
			// An absent configFilePath returns "fail" with nothing initialized, while an absent
			// localConfigFilePath is passed on as null.
			if(StringUtil.isNullString(path)){
				System.out.println("StartupForWeblogic中,系统初始化文件路径configFilePath环境变量没有找到,系统不会在此处被初始化!");
				return "fail";
			}
			String localConfigFilePath = (String)params.get("localConfigFilePath");          
			System.out.println("StartupForWeblogic开始进行初始化系统from configFilePath["+path+"] localConfigFilePath["+localConfigFilePath+"] ... ");
            AppMgr.initialization(path,localConfigFilePath);
        }
        return "ok";
    }
}
