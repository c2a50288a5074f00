/*
 * Keeps a process-wide list of command executions whose elapsed time exceeded a threshold and
 * exposes them as string maps for a monitor page. putCommandExcutor records an execution only if
 * its timeSpan is strictly greater than runtime. After each add it re-sorts the list longest-first
 * and trims it to instanceSize entries. getMonitorDatas walks that shared list in its current
 * order. The threshold defaults to 10000 and can be replaced at class load by the
 * soa_log_waste_time_limit parameter.
 */
package cn.com.lanbemex.foundation.architectures.command.startup;

import cn.com.lanbemex.foundation.monitor.AbstractMonitor;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommandExecutorMonitor extends AbstractMonitor {

    /**
     * Shared by every instance and holds only ExecutorInstance objects, kept sorted by descending
     * timeSpan and never left above instanceSize after an add.
     */
    private static List container = new ArrayList();

    /**
     * Compared with timeSpan using a strict greater-than, so a span exactly equal to this value is
     * not recorded.
     */
    private static long runtime = 10 * 1000;

    private final static int instanceSize = 300;

    static {
        // Runs once, at class load. A non-empty value that is not a number makes Long.parseLong
        // throw, which fails class initialization.
        String soa_log_waste_time_limit = AppEnv.getParameter("soa_log_waste_time_limit");
        if (!StringUtil.isNullString(soa_log_waste_time_limit)) {
            runtime = Long.parseLong(soa_log_waste_time_limit);
        }
    }

    /**
     * Produces one map per recorded execution, longest first, under the single key "actions".
     * timeSpan and the success flag become strings and a null inParam becomes "". The params
     * argument is not read.
     */
    public Map getMonitorDatas(Map params) {
        HashMap result = new HashMap();
        Iterator iterator = container.iterator();
        List list = new ArrayList();
        while (iterator.hasNext()) {
            Map item = new HashMap();
            ExecutorInstance instance = (ExecutorInstance) iterator.next();
            item.put("logicName", instance.getLogicName());
            item.put("actionName", instance.getActionName());
            item.put("receiver", instance.getReceiver());
            item.put("method", instance.getMethod());
            item.put("timeSpan", instance.getTimeSpan() + "");
            item.put("isSuncess", new Boolean(instance.isSuncess()).toString());
            item.put("inParam", instance.getInParam() == null ? "" : instance.getInParam().toString());
            list.add(item);
        }
        result.put("actions", list);
        return result;
    }

    /**
     * Synchronized and static so that concurrent add, sort and trim steps on the shared list do
     * not interleave.
     */
    public synchronized static void putCommandExcutor(String logicName, String actionName, String receiver, String method, long timeSpan, boolean isSuncess, HashMap inParam) {
        if (timeSpan > runtime) {
            ExecutorInstance instance = new ExecutorInstance(logicName, actionName, receiver, method, timeSpan, isSuncess, inParam);
            container.add(instance);
            Collections.sort(container, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    ExecutorInstance instance1 = (ExecutorInstance) arg0;
                    ExecutorInstance instance2 = (ExecutorInstance) arg1;
                    // longest first
                    return Long.compare(instance2.getTimeSpan(), instance1.getTimeSpan());
                }
            });
            // Example: with 300 entries kept, a new qualifying entry makes the size 301, so ii is
            // 1 and the shortest entry is removed. That is the new one itself if it is shorter
            // than all the others. When the size is 300 or less, ii is at most 0 and nothing is
            // removed.
            int ii = container.size() - instanceSize;
            for (int i = 0; i < ii; i++) {
                container.remove(container.size() - 1);
            }
        }
    }
}
