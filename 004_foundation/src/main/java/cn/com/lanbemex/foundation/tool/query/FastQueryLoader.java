/*
 * Plugin startup step: it builds the query manager from a config file, stores it in the
 * application environment as "QueryManager", and sets its debug flag.
 */
package cn.com.lanbemex.foundation.tool.query;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * 快速查询启动类
 */
public class FastQueryLoader implements IAppPlugIn
{
    /**
     * The file name under QueryConfigFilePath is joined to the config directory. A missing key
     * yields the text "null". The method returns true whenever no exception is thrown.
     */
    public boolean load(HashMap paramMap){
        LogMgr.debug(this.getClass(),"系统正在初始化FastQuery...");
        //初始化查询控制器
        AppEnv.setObject("QueryManager",QueryManager.getInstance(AppEnv.getConfigFilePath()+paramMap.get("QueryConfigFilePath")));
        // A debug entry that is not a String throws ClassCastException here.
        QueryManager.getInstance().setDebug(SysUtil.getBoolean((String)paramMap.get("debug")));
        return true;
    }
}
