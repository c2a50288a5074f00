/*
 * Plugin startup step: it builds the CRUD manager from a config file, stores it in the application
 * environment as "CRUDManager", and sets its debug flag.
 */
package cn.com.lanbemex.foundation.tool.crud;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * 快速CRUD启动类
 */
public class CRUDLoader implements IAppPlugIn
{
    /**
     * The config file name from CRUDConfigFilePath is appended to the config directory. If that
     * key is absent, the text "null" is appended instead.
     */
    public boolean load(HashMap paramMap){
        LogMgr.debug(this.getClass(),"系统正在初始化CRUD...");
        //初始化CRUD控制器
        AppEnv.setObject("CRUDManager",CRUDManager.getInstance(AppEnv.getConfigFilePath()+paramMap.get("CRUDConfigFilePath")));
        // The debug value is cast to String, so a non-string entry throws ClassCastException.
        CRUDManager.getInstance().setDebug(SysUtil.getBoolean((String)paramMap.get("debug")));
        return true;
    }
}
