/*
 * Lets the main flow-control server demote itself when it appears cut off from the network. Each
 * one-second pass counts consecutive checks in which both the backup server and every container
 * are unreachable. After 10 such checks the server sets itself as backup and restarts the count.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;

import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * <p>
 * Description: 完成监控流控服务器网络状况的具体功能
 * </p>
 * 
 */

public class CurrentServerNetworkMonitorThread extends AbstractDeadCycleThread {

    private static final transient Log log = LogFactory.getLog(CurrentServerNetworkMonitorThread.class.getName());
    /**
     * Counts consecutive failed checks. It is reset to 0 by any healthy check, by demotion, and
     * whenever this server is not main.
     */
    private int networkFailTimes = 0;

    /**
     * True when no container is valid, which includes an empty container map; the scan stops at
     * the first valid container.
     */
    private boolean allContainerIsInvalid() {
        boolean result = true;
        ContainerDomain cd;
        Hashtable table = UDDIManager.getInstance().getContainerMap();
        Iterator i = table.keySet().iterator();
        while (i.hasNext()) {
            String name = (String) i.next();
            cd = (ContainerDomain) table.get(name);
            if (cd.isValid() == true){
                return false;
            }            
        }
        return result;
    }
    
    /**
     * 重写父类在线程启动前的方法
     */
    public void runBefore() {
        LogMgr.debug(getClass(), "CurrentServerNetworkMonitorThread已经启动,开始监听...");
    }

    /**
     * 重写父类在线程结束之后的方法
     */
    public void runAfter() {
    }
    
    /**
     * 重写父类在线程正常运行的方法
     */
    public void runWorking() {
        try {
            if (UDDIManager.getInstance().isMainUDDIServer() == true) {
                boolean b = allContainerIsInvalid();
                if (!UDDIManager.getInstance().isBackupUDDIServerIsValid() &&
                        b == true) {
                    this.networkFailTimes++;
                    LogMgr.info(getClass(), "系统检测到备机和所有容器都已经连不上了[" + this.networkFailTimes + "]次!");
                    // At one check per second, this is about ten seconds of total isolation before
                    // demotion.
                    if (this.networkFailTimes >= 10) {
                        LogMgr.info(getClass(), "系统认为当前主机自己网络断开了,自动将自己设置成为备机!");
                        UDDIManager.getInstance().setMainUDDIServer(false);
                        this.networkFailTimes = 0;                     
                    }
                } else {
                    this.networkFailTimes = 0;
                }
            } else{
                this.networkFailTimes = 0;
            }
        } catch (Exception ex) {
            log.error("系统错误，错误信息", ex);
        }
        try {
            sleep(1000);
        } catch (InterruptedException ex1) {
        }
    }
}
