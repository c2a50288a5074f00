/*
 * Copies the name, url, user, password and local parameters from its loader entry into the
 * AppServerEnv singleton, then calls AppServerMgr.init.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.appserver.AppServerEnv;
import cn.com.lanbemex.foundation.appserver.AppServerMgr;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

public class AppServerLoader implements IAppPlugIn{
    public AppServerLoader() {
    }

    public boolean load(HashMap params) {
        LogMgr.debug(this.getClass(), "系统正在初始化AppServer...");
        // 读取AppServer的名称
        AppServerEnv.getInstance().setAppserverName((String)params.get("name"));
        // 读取AppServer的URL
        AppServerEnv.getInstance().setAppserverUrl((String)params.get("url"));
        // 读取AppServer的用户名
        AppServerEnv.getInstance().setAppserverUserName((String)params.get("user"));
        // 读取AppServer的密码
        AppServerEnv.getInstance().setAppserverPassword((String)params.get("password"));
        // 读取AppServer是否是local的
        AppServerEnv.getInstance().setLocal(SysUtil.getBoolean((String)params.get("local")));

        // 初始化
        AppServerMgr.init();
        // Always reports success; a failure in AppServerMgr.init shows up only as an exception,
        // which AppMgr.initApp catches and turns into a failed start.
        return true;
    }
}
