/*
 * Base thread that calls runBefore once, then runWorking repeatedly with a 5 ms pause while
 * AppEnv's running-status map holds "true" under _app_is_running_key, and finally runAfter, which
 * runs even if an earlier hook throws.
 */
package cn.com.lanbemex.foundation.startup;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 死循环线程基类</p>
 *
 * <p>Description: </p>
 *
 */
public abstract class AbstractDeadCycleThread extends Thread {
    
    private static Log log = LogFactory.getLog(AbstractDeadCycleThread.class);
    
    /**
     * 初始化
     */
    public AbstractDeadCycleThread() {
    }
    
    /**
     * 启动之前调用的方法
     */
    public abstract void runBefore();
    
    /**
     * 循环中反复调用的工作方法
     */
    public abstract void runWorking();
    
    /**
     * 线程退出之前调用的方法
     */
    public abstract void runAfter();


    /**
     * 重写run()方法
     */
    public void run() {
        try {
            log.debug("~~~~~~~~~~~~~~~~~死循环线程[ThreadName:" + this.getName() + ",ThreadClass:" + this.getClass().getName() + "]已经启动，正在监听运行...");
            runBefore();
            HashMap map = AppEnv.getRunningStatusMap();
            // The map is fetched once but the key is re-read each pass, so any other value stops
            // the loop after the current runWorking; if it is not "true" at start, runWorking
            // never runs.
            while ("true".equals(map.get("_app_is_running_key"))) {
                runWorking();
                try {
                    Thread.currentThread().sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop continues; only the status key ends
                    // it.
                    log.error(e);
                }
            }
        }
        finally{
            runAfter();
            log.debug("~~~~~~~~~~~~~~~~~死循环线程[ThreadName:" + this.getName() + ",ThreadClass:" + this.getClass().getName() + "]已经退出！");
        }
    }
}
