/*
 * Plugin startup for the SOA container. It loads the service database into the SoaServiceManager
 * singleton, then sets that manager's user, password, debug flag and cache size from paramMap.
 * Next it starts a server on the configured port that sends two commands to one handler. Finally
 * it points TimerTaskManager at soaTimerTask.xml under the database path and loads the tasks. Any
 * exception stops the remaining steps, prints a stack trace and returns false.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.sctp.SctpServer;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * 装载SOAManager<br>
 */
public class SoaManagerLoader implements IAppPlugIn {
    public boolean load(HashMap paramMap) {
        LogMgr.debug(getClass(), "\r\n===系统正在初始化SOA容器管理器...");
        try {
            SoaServiceManager.getInstance().loadServiceDatabase();
            SoaServiceManager.getInstance().setUser((String) paramMap.get("user"));
            SoaServiceManager.getInstance().setPassword((String) paramMap.get("password"));
            SoaServiceManager.getInstance().setDebug(SysUtil.getBoolean((String) paramMap.get("debug")));

            // A cacheSize value that StringUtil.isNullString reports as empty falls back to 100.
            if (StringUtil.isNullString((String) paramMap.get("cacheSize"))) {
                //默认缓存100
                SoaServiceManager.getInstance().setCacheSize(100);
            } else {
                // Parsed via Double and truncated by intValue, so "150.9" becomes 150; non-numeric
                // text throws NumberFormatException and load returns false.
                SoaServiceManager.getInstance().setCacheSize(new Double((String) paramMap.get("cacheSize")).intValue());
            }
            //打开SOA容器管理服务器
            SctpServer soaManagerServer = new SctpServer("星河Soa服务监听器", StringUtil.nvl((String) paramMap.get("password")), 
            		new Double((String) paramMap.get("port")).intValue());
            // One handler instance serves both SoaService and SoaServiceReload.
            SoaManagerServerHandler handler = new SoaManagerServerHandler();
            soaManagerServer.registerCommand("SoaService", handler);
            soaManagerServer.registerCommand("SoaServiceReload", handler);
            soaManagerServer.setDebug(true);
            soaManagerServer.start();

            //装载定时器
            String timerTaskFile = new StringBuffer().append(SoaServiceManager.getInstance().getDatabasePath()).append("soaTimerTask.xml").toString(); 
            // The file name is appended directly to getDatabasePath's result with no separator
            // inserted.
            TimerTaskManager.getInstance().setTimerTaskFile(timerTaskFile);
            TimerTaskManager.getInstance().loadTask();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
