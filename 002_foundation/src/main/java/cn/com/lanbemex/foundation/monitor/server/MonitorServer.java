/*
 * Starts the monitor HTTP server once per JVM on a Netty NIO bootstrap whose pipeline comes from
 * WebSocketServerPipelineFactory. It tries the configured port, moves to the next one while
 * binding fails with a BindException, and stores the port finally bound back into AppEnv under the
 * same key it read from.
 */
package cn.com.lanbemex.foundation.monitor.server;

import cn.com.lanbemex.foundation.startup.AppEnv;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelException;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * 监控服务器，绑定配置的端口；端口被占用时依次尝试下一个端口。
 */
public class MonitorServer {

    private static ServerBootstrap bootstrap = null;

    private static final Log log = LogFactory.getLog(MonitorServer.class);


    public static void start() throws InterruptedException {
        // 系统重新加载时监控服务器已在运行,不再重复绑定
        if (bootstrap != null) {
            return;
        }
        try {
            bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors
                    .newCachedThreadPool(), Executors.newCachedThreadPool()));
            bootstrap.setPipelineFactory(new WebSocketServerPipelineFactory());
            boolean bindfail = true;
            int port = getDefaultPort();
            while (bindfail) {
                try {
                    bootstrap.bind(new InetSocketAddress(port));
                    bindfail = false;
                } catch (ChannelException exp) {
                    // Only a BindException advances the port; for example with 10001 taken and
                    // 10002 free, the server ends on 10002 and that value is stored.
                    if (exp.getCause() instanceof BindException) {
                        port = getRandomPort(port);
                    }
                }
            }

            AppEnv.setObject("_system_monitor_port_", new Integer(port));
            System.out.println("监控服务成功绑定到：" + port + "端口");
            log.debug("监控服务成功绑定到：" + port + "端口");
        } catch (Exception exp) {
            log.error("启动监控服务器出现问题，问题原因为：", exp);
        }
    }


    private static int getDefaultPort() {
        try {
            
            // With no configured value, or one that is not an integer, the default is 10001.
            if (AppEnv.getObject("_system_monitor_port_") == null) {
                return 10001;
            }
            return Integer.parseInt(AppEnv.getObject("_system_monitor_port_").toString());
        } catch (Exception exp) {
            return 10001;

        }

    }


    private static int getRandomPort(int seed) {
        
        return seed + 1;

    }


    public static void releaseExternalResources() {
        if (bootstrap != null) bootstrap.releaseExternalResources();
    }


    /**
     * Manual run: starts the server, releases its resources after 20 seconds, then waits.
     */
    public static void main(String[] args) throws InterruptedException {
        start();
         Thread.sleep(20000);
         System.out.println("----释放资源-----");
         releaseExternalResources();
        Thread.sleep(2000000);
    }
}
