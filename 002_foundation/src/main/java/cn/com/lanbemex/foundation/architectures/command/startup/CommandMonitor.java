/*
 * Reports every action in the command configuration as a map of command, method, name, receiver
 * and last execution time. The list is ordered with the most recently executed action first. Times
 * are formatted to fixed-width strings, so the comparator can order them by plain string
 * comparison.
 */
package cn.com.lanbemex.foundation.architectures.command.startup;

import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction;
import cn.com.lanbemex.foundation.architectures.command.util.ConfigReader;
import cn.com.lanbemex.foundation.monitor.AbstractMonitor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommandMonitor extends AbstractMonitor {

    /**
     * The zero-padded, largest-unit-first pattern makes formatted strings compare in the same
     * order as the times they represent.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CommandMonitor() {
    }

    public Map getMonitorDatas(Map params) {
        Map datas = new HashMap();
        Map commandactions = ConfigReader.getCommandActions();
        List actions = new ArrayList();
        Iterator iterator = commandactions.values().iterator();
        while (iterator.hasNext()) {
            Map item = new HashMap();
            MappingAction action = (MappingAction) iterator.next();
            item.put("command", action.getCommand());
            item.put("method", action.getMethod());
            item.put("name", action.getName());
            item.put("receiver", action.getReceiver());
            // An action that has never run gets "". This is smaller than any formatted time, so
            // after the descending sort it lands at the end.
            String lt = action.getLastExecTime() == null ? "" : df.format(action.getLastExecTime());
            item.put("lastexectime", lt);
            actions.add(item);
        }
        Collections.sort(actions, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                Map iterm1 = (HashMap) arg0;
                Map iterm2 = (HashMap) arg1;
                // Negating the string comparison gives descending order, so later times come first
                // and empty ones come last.
                return -1 * ((String) iterm1.get("lastexectime")).compareTo((String) iterm2.get("lastexectime"));
            }
        });
        datas.put("actions", actions);
        return datas;
    }
}
