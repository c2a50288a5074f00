/*
 * Loads and starts the UDDI flow-control server as an application plug-in. load reads the settings
 * in the parameter map, initializes the UDDIManager singleton from its configuration file, and
 * copies the network and backup settings into it. It then starts the background threads for backup
 * monitoring, memory copy, container status, token timeout, network and load checks, and loads
 * service IDs from the containers. Last, it starts an SctpServer that sends five commands to one
 * UDDIServerHandler and registers three monitors. unload stops that server.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.aop.IAppInvocationHandler;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor.ClientRequestTokenFailMonitorThread;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.IMonitorable;
import cn.com.lanbemex.foundation.service.sctp.SctpServer;
import cn.com.lanbemex.foundation.startup.AbstractAppPlugIn;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.IUnloadPlugin;
import cn.com.lanbemex.foundation.util.SecurityUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.dalderix.baseserver.service.common.InterfaceFactory;

import java.net.InetAddress;
import java.util.HashMap;

public class UDDIServerLoader extends AbstractAppPlugIn implements IUnloadPlugin {
    /**
     * Set only when load gets as far as creating the listener. unload checks it for null.
     */
    private SctpServer uddiServer;

    /**
     * Returns true only when the listener has started and has not stopped. Any exception is
     * printed and makes it return false.
     */
    public boolean load(HashMap paramMap) {
        LogMgr.debug(getClass(), "\r\n===系统正在初始化SOA UDDI服务 ...");

        try {
            // 读取分项配置文件
            String path = (String) paramMap.get("UDDIConfigFilePath");
            setConfigFilePath(path);
            // UDDIManager must be initialized first, because later steps read its token request
            // settings and container data.
            UDDIManager.getInstance().init(AppEnv.getConfigFilePath() + path);

            int port = 9999;
            if (!(StringUtil.isNullString((String) paramMap.get("port")))) {
                // The value is parsed through Double, so "8080" and "8080.0" both give 8080. When
                // the value is absent, the port stays 9999.
                port = (new Double((String) paramMap.get("port"))).intValue();
            }
            String password = StringUtil.nvl((String) paramMap.get("password"));
            // The configured password is decrypted before it is stored in UDDIManager and used for
            // the listener.
            password = SecurityUtil.decryptPassword(password);
            UDDIManager.getInstance().setUddiServerPort(port);

            String ip = (String) paramMap.get("ip");
            if (StringUtil.isNullString(ip)) {
                // When no IP is configured, the local host address is used, and that address is
                // also what the listener binds to.
                ip = InetAddress.getLocalHost().getHostAddress();
                LogMgr.warn(getClass(), "没有配置IP,系统获取任意一块网卡IP地址[" + ip + "]!");
                System.out.println("没有配置IP,系统获取任意一块网卡IP地址[" + ip + "]!");
            }
            UDDIManager.getInstance().setUddiServerIp(ip);

            UDDIManager.getInstance().setUddiServerPassword(password);

            // A backup server is used only when "uddiServerIpBackup" is non-empty. Its port is
            // then parsed with Integer.parseInt, so a missing or decimal port throws and load
            // returns false.
            boolean hasBackupServer = !(StringUtil.isNullString((String) paramMap.get("uddiServerIpBackup")));
            if (hasBackupServer) {
                UDDIManager.getInstance().setUddiServerPortBackup(Integer.parseInt((String) paramMap.get("uddiServerPortBackup")));

                UDDIManager.getInstance().setUddiServerIpBackup((String) paramMap.get("uddiServerIpBackup"));

                UDDIManager.getInstance().setUddiServerPasswordBackup(
                        SecurityUtil.decryptPassword((String) paramMap.get("uddiServerPasswordBackup")));

                // 启动监控备UDDIServer状态的线程
                (new UDDIServerMonitorThread()).start();

                // 启动定时同步内存的线程
                (new UDDIMemCopyThread()).start();
            } else {
                // With no backup configured, the backup is marked invalid, and neither the backup
                // monitor thread nor the memory copy thread is started.
                UDDIManager.getInstance().setBackupUDDIServerIsValid(false);
            }

            // 启动SOA容器状态监控线程
            LogMgr.debug(getClass(), "开始启动SOA容器状态后台监控...");
            new ContainerMonitorThread().start();

            // 加载服务信息表，检索所有SOA容器上的发布ID
            LogMgr.debug(getClass(), "开始从远程的SOA容器加载公开的服务ID列表...");
            // This runs after the container monitor thread has started and before the token
            // threads that depend on the loaded service data.
            UDDIManager.getInstance().loadServiceUDDIFromAllContainer();

            // 启动令牌超时监控线程
            int tokenReturnTimeout = 1000 * UDDIManager.getInstance().getTokenRequestParamDomain().getTokenReturnTimeout();// 毫秒
            // The configured timeout is in seconds and is scaled to milliseconds, so 30 becomes
            // 30000. A value of zero or less means no timeout thread is started.
            if (tokenReturnTimeout > 0) {
                LogMgr.debug(getClass(), "开始启动令牌超时后台监控...");
                (new TokenTimeoutMonitorThread(tokenReturnTimeout)).start();
            }

            LogMgr.debug(getClass(), "开始启动当前主机网络检测线程...");
            new CurrentServerNetworkMonitorThread().start();

            // 启动系统负荷检测线程
            LogMgr.debug(getClass(), "开始启动系统负荷检测线程...");
            BusyLevelListenThread thread = new BusyLevelListenThread();
            if (SysUtil.getBoolean(AppEnv.getParameter("enable_monitor_architectures"))) {
                LogMgr.debug(getClass(), "enable_monitor_architectures全局参数为true,当前模式支持运维监控组件监控流量控制器BusyLevelListenThread!");
                IAppInvocationHandler appInvocationHander = (IAppInvocationHandler) InterfaceFactory.getInstance().getInterface("appMonitorHandlerForCommand");
                if (appInvocationHander == null)
                    LogMgr.warn(getClass(), "没有发现appMonitorHandlerForCommand对应的接口实现类,可能原因:Interface框架没有加载成功!");
                else {
                    // When monitoring is enabled and a handler is found, the thread is replaced by
                    // the object that bind returns. The cast requires that object to be a
                    // BusyLevelListenThread.
                    thread = (BusyLevelListenThread) appInvocationHander.bind(thread);
                }
            } else {
                LogMgr.debug(getClass(), "enable_monitor_architectures全局参数为false,当前模式不支持运维监控组件监控流量控制器BusyLevelListenThread!");
            }
            // The timeout is set on whichever object is finally used, wrapped or not, before start
            // is called.
            thread.setTimeOut(UDDIManager.getInstance().getTokenRequestParamDomain().getBusyWarningTimer());
            thread.start();

            if (!(StringUtil.isNullString((String) paramMap.get("cacheSize")))) {
                int cacheSize = (new Double((String) paramMap.get("cacheSize"))).intValue();
                UDDIManager.getInstance().setInstanceCacheSize(cacheSize);

                // The cache size is stored even when it is zero or negative, but the failure
                // monitor thread starts only when it is positive. If "cacheSize" is absent,
                // neither happens.
                if (cacheSize > 0) {
                    Thread clientRequestTokenFailMonitorThread = new ClientRequestTokenFailMonitorThread();
                    if (SysUtil.getBoolean(AppEnv.getParameter("enable_monitor_architectures"))) {
                        IAppInvocationHandler appInvocationHander = (IAppInvocationHandler) InterfaceFactory.getInstance().getInterface(
                                "appMonitorHandlerForCommand");
                        // Unlike the busy-level thread above, a missing handler here is not
                        // logged, and the unwrapped thread is started.
                        if (appInvocationHander != null) {
                            clientRequestTokenFailMonitorThread = (ClientRequestTokenFailMonitorThread) appInvocationHander
                                    .bind(clientRequestTokenFailMonitorThread);
                        }
                    }
                    clientRequestTokenFailMonitorThread.start();
                }
            }

            LogMgr.debug(getClass(), "开始启动UDDIServer监听服务...");
            // The listener uses the decrypted password, the resolved IP and the port already given
            // to UDDIManager.
            this.uddiServer = new SctpServer("示例UDDI服务监听器", password, ip, port, -1, -1);

            // One handler instance serves all five commands, including the memory copy command
            // that UDDIMemCopyThread sends from a main server.
            UDDIServerHandler handler = new UDDIServerHandler();
            this.uddiServer.registerCommand("SoaServiceUDDITokenReturn", handler);
            this.uddiServer.registerCommand("SoaServiceUDDITokenGet", handler);
            this.uddiServer.registerCommand("SoaServiceUDDIConfigSet", handler);
            this.uddiServer.registerCommand("SoaServiceUDDIMemCopy", handler);
            this.uddiServer.registerCommand("_client_register_to_uddi_server_", handler);

            int timeout = 0;
            if (!(StringUtil.isNullString((String) paramMap.get("timeout")))) {
                // The timeout is configured in seconds and stored in milliseconds. When it is
                // absent, it stays 0.
                timeout = 1000 * Integer.parseInt((String) paramMap.get("timeout"));
            }
            this.uddiServer.setTimeOut(timeout);

            int maxConnCount = 9999;
            if (!(StringUtil.isNullString((String) paramMap.get("maxConnCount")))) {
                maxConnCount = Integer.parseInt((String) paramMap.get("maxConnCount"));
            }
            this.uddiServer.setMaxConnCount(maxConnCount);

            // Debug defaults to true when the parameter is absent.
            boolean debug = true;
            if (!(StringUtil.isNullString((String) paramMap.get("debug")))) {
                debug = SysUtil.getBoolean((String) paramMap.get("debug"));
            }
            this.uddiServer.setDebug(debug);

            this.uddiServer.start();
            // If the server has already stopped right after start, load reports failure and skips
            // the debug flag, the AppEnv entry and the monitor registration.
            if (this.uddiServer.hasStoped()) {
                return false;
            }
            UDDIManager.getInstance().setDebug(debug);

            // The running server is stored in AppEnv under "UDDIServer" for other code to look up.
            AppEnv.setObject("UDDIServer", this.uddiServer);

            registerMonitor(); // 注册运维监控功能
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Registers the token-usage monitor, the client-request monitor and the container-status
     * monitor. Each one uses its template path as its URL as well, and a manager menu entry is
     * added last.
     */
    private void registerMonitor() {
        IMonitorable monitor = new UDDIServerMonitor();
        monitor.setAlias("uddiServer");
        monitor.setDescription("流控令牌的使用情况");
        monitor.setFtl("ftl/uddiserver.ftl");
        monitor.seturl(monitor.getFtl());
        AppEnv.registerIMonitor(monitor);

        IMonitorable clientMonitor = new UDDIClientMonitor();
        clientMonitor.setAlias("UddiClientMonitor");
        clientMonitor.setDescription("申请令牌渠道的监控");
        clientMonitor.setFtl("ftl/uddiclientmonitor.ftl");
        clientMonitor.seturl(clientMonitor.getFtl());
        AppEnv.registerIMonitor(clientMonitor);

        // 添加SOA监控
        monitor = new UUDIMonitorSoaStaus();
        monitor.setAlias("soaservice");
        monitor.setDescription("soa容器的运行情况监控");
        monitor.setFtl("ftl/soastatus.ftl");
        monitor.seturl(monitor.getFtl());
        AppEnv.registerIMonitor(monitor);

        AppEnv.registerManagerMenu("流控", "/manager/uddiglobal");
    }

    public void changeConfigFile(String configFileName) {
    }

    /**
     * Stops only the listener. The background threads started in load are not touched here.
     */
    public void unload() {
        if (this.uddiServer != null)
            this.uddiServer.pleaseStop();
    }
}
