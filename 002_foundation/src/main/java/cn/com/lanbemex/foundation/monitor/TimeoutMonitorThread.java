/*
 * Watches registered work threads, interrupts any that has run past its timeout and then drops it
 * from the watch list. Threads are keyed by their name, so registering another thread with the
 * same name replaces the earlier entry. Each runWorking call makes one pass over the table and
 * then sleeps 10 ms.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * <p>
 * Title: TimeoutMonitorThread.java
 * </p>
 * 
 * <p>
 * Description: 工作线程超时监控线程
 * </p>
 */
public class TimeoutMonitorThread extends AbstractDeadCycleThread {

    private Hashtable workThreadTable = new Hashtable();


    public TimeoutMonitorThread() {
        // Marked as a daemon so it does not keep the JVM alive on its own.
        this.setDaemon(true);
    }


    public void addWorkThread(Thread thread, long timeout) {
        WorkThreadDomain wtd = new WorkThreadDomain(thread, timeout);
        workThreadTable.put(wtd.getName(), wtd);
    }


    public void removeWorkThread(String name) {
        workThreadTable.remove(name);
    }


    public void runBefore() {

        System.out.println("TimeoutMonitorThread running.....");
    }


    public void runAfter() {

    }


    public void runWorking() {
        ArrayList al = new ArrayList();
        synchronized (workThreadTable) {
        for (Iterator i = workThreadTable.keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();

            WorkThreadDomain wtd = (WorkThreadDomain) workThreadTable.get(name);
            if (wtd.isTimeout()) {
                System.out.println("Thread[" + wtd.getName() + "] is timeout ,will be interrupted!");
                wtd.getThread().interrupt();
                al.add(wtd.getName());
            }
        }
        }

        // Removal waits until after the loop because changing the Hashtable while iterating its
        // key set would throw ConcurrentModificationException.
        for (int i = 0; i < al.size(); i++) {
            this.removeWorkThread((String) al.get(i));
        }

        try {
            Thread.currentThread().sleep(10);
        } catch (InterruptedException ex) {}
    }

}
