/*
 * Plugin that starts, on load, an SCTP server on the configured ip and port and registers a
 * MonitorServerHandler for the command "MonitorService". On unload it asks that server to stop.
 * The server reference is the only state, and load and unload share it.
 */
package cn.com.lanbemex.foundation.monitor.server.loader;

import cn.com.lanbemex.foundation.service.sctp.SctpServer;
import cn.com.lanbemex.foundation.startup.AbstractAppPlugIn;
import cn.com.lanbemex.foundation.startup.IUnloadPlugin;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MonitorServerLoader extends AbstractAppPlugIn implements
        IUnloadPlugin {
    private static final Log log = LogFactory
            .getLog(MonitorServerLoader.class);

    private SctpServer soaManagerServer = null;

    @Override
    public void changeConfigFile(String configFileName) {
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean load(HashMap paramMap) {
        log.debug("系统正在初始化MonitorServerLoader...");
        // When this check rejects the port setting, load returns false and no server is created.
        if (StringUtil.isNullString((String) paramMap.get("port"))
                && !StringUtil.isNumber((String) paramMap.get("port"))) {
            // 服务定义错误
            log.debug("没有为监控平台配置端口，系统拒绝启动....");
            return false;
        }
        String ip = (String) paramMap.get("ip");
        // The parse is not wrapped in a try, so a non-numeric port makes load throw
        // NumberFormatException.
        int port = new Integer((String) paramMap.get("port")).intValue();

        soaManagerServer = new SctpServer("监控平台注册服务", "", ip, port, -1,
                -1);

        MonitorServerHandler h = new MonitorServerHandler();
        try {
            soaManagerServer.registerCommand("MonitorService", h);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // The server is started only after registration succeeds. If registration throws, load
        // returns false and the server is left created but not started.
        soaManagerServer.start();// 启动soaManagerServer

        return true;
    }

    @Override
    public void unload() {
        // Before a successful load the field is still null, so unload then does nothing.
        if (soaManagerServer != null)
            soaManagerServer.pleaseStop();
    }

}
