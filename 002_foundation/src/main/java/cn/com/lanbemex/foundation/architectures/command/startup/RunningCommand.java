/*
 * Lists the executions returned by MonitorCommandArchitecture.getRunningCommand as maps of names,
 * start and end strings and monitor id. An elapsed time in milliseconds is added when both dates
 * parse. Entries with an elapsed time sort first, longest first. Ties, and entries without one,
 * are ordered by start string descending. getexectime returns Long.MAX_VALUE to mean "no value",
 * and the map then has no "exectime" key.
 */
package cn.com.lanbemex.foundation.architectures.command.startup;

import cn.com.lanbemex.foundation.monitor.AbstractMonitor;
import cn.com.lanbemex.foundation.monitor.CommandMonitorInstance;
import cn.com.lanbemex.foundation.monitor.MonitorCommandArchitecture;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RunningCommand extends AbstractMonitor {

    /**
     * Includes milliseconds after a colon. Start and end strings must match this pattern for an
     * elapsed time to be computed.
     */
    private static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    public RunningCommand() {
    }

    public Map getMonitorDatas(Map params) {
        Map datas = new HashMap();
        LinkedList runingActions = MonitorCommandArchitecture.getRunningCommand();
        List actions = new ArrayList();
        Iterator iterator = runingActions.iterator();
        while (iterator.hasNext()) {
            Map item = new HashMap();
            CommandMonitorInstance action = (CommandMonitorInstance) iterator.next();
            item.put("command", action.getCommandName());
            item.put("method", action.getMethod());
            item.put("name", action.getActionName());
            item.put("receiver", action.getReceiver());
            item.put("logicname", action.getLogicName());
            item.put("lastexectime", action.getStartDate());
            item.put("endtime", action.getEndDate());
            item.put("endtime", action.getEndDate());
            item.put("monitorid", action.getMonitorId());
            // Long.MAX_VALUE means a missing or unparsable date, so the key is omitted and the
            // comparator reads it as -1.
            long exectime = this.getexectime(action);
            if (exectime != Long.MAX_VALUE) {
                item.put("exectime", new Long(exectime).toString());
            }
            actions.add(item);
        }
        Collections.sort(actions, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                Map iterm1 = (HashMap) arg0;
                Map iterm2 = (HashMap) arg1;
                long l1 = iterm1.get("exectime") != null ? Long.parseLong(iterm1.get("exectime").toString()) : -1;
                long l2 = iterm2.get("exectime") != null ? Long.parseLong(iterm2.get("exectime").toString()) : -1;
                // Example: l1 = -1 (no exectime) and l2 = 250 fall on different sides of zero, so
                // 1 is returned and the entry without a time sorts after.
                if ((l1 < 0) != (l2 < 0)) {
                    return l1 < 0 ? 1 : -1;
                }
                // Equal times, or both negative, fall back to start strings compared in reverse.
                // Otherwise the larger time goes first, so 900 sorts before 250.
                if ((l1 == l2) || (l1 < 0 || l2 < 0)) {
                    return -1 * ((String) iterm1.get("lastexectime")).compareTo((String) iterm2.get("lastexectime"));
                } else {
                    return l1 > l2 ? -1 : 1;
                }
            }
        });
        datas.put("actions", actions);
        return datas;
    }

    /**
     * Returns end minus start in milliseconds. A blank date or any parse failure yields
     * Long.MAX_VALUE. An end earlier than the start gives a negative value, which the comparator
     * groups with entries that have no time.
     */
    private long getexectime(CommandMonitorInstance action) {
        try {
            if (StringUtil.isNullString(action.getStartDate()) || StringUtil.isNullString(action.getEndDate())) {
                return Long.MAX_VALUE;
            }
            Date d1 = df.parse(action.getStartDate());
            Date d2 = df.parse(action.getEndDate());
            return d2.getTime() - d1.getTime();
        } catch (Exception exp) {
            return Long.MAX_VALUE;
        }
    }
}
