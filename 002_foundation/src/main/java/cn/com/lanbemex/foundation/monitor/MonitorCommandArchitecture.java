/*
 * Tracks command executions on two levels. Every command started from a BaseCommand gets an entry
 * in a bounded history list with its start time, and ending it stamps the end time, whether or not
 * monitoring is switched on. When MonitorManager enables command monitoring and the logic and
 * action filters pass, a detailed CommandMonitorInstance is also opened for the calling thread,
 * keyed by thread name, so at most one is open per thread. Callers start, add points and end on
 * the same thread, passing the monitorId that start returned.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class MonitorCommandArchitecture implements IMonitor
{
    private static final long serialVersionUID = -1842246742096886116L;

    /**
     * Key under which the monitorId is put into the client command's input data map once a
     * detailed instance has started.
     */
    private final static String CONST_MONITOR_ID_KEY = "_monitorId";

    /**
     * Detailed instances started and not yet ended; changed only through the two synchronized
     * helpers below.
     */
    private static int currentCommandProcessCount = 0;

    /**
     * Thread name to its open CommandMonitorInstance; every access is wrapped in synchronized on
     * this map.
     */
    private static HashMap currentCommandProcessMap = new HashMap();

    /**
     * Both uses sit inside synchronized (execActions), so this shared formatter is never used by
     * two threads at once.
     */
    private final static SimpleDateFormat df = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss:SSS");

    /**
     * The oldest entry is removed before an add only when the size already exceeds this, so the
     * history settles at 201 entries: at 201 one is removed, then one is added.
     */
    private final static int MONITOR_COMMAND_SIZE = 200;

    private static LinkedList execActions = new LinkedList();

    private static synchronized void incCommandProcess()
    {
        currentCommandProcessCount++;

        return;
    }

    private static synchronized void decCommandProcess()
    {
        currentCommandProcessCount--;

        return;
    }

    /**
     * Builds the id as sysdate (yyyyMMddHHmmssSSS), "_", the given name, "_", then a 10-character
     * random string; callers pass thread name and action joined by "_".
     */
    private static String generateMonitorId(String name)
    {
        return SysUtil.getSysDate("yyyyMMddHHmmssSSS") + "_" + name + "_"
                + SysUtil.getRandomStr(10);
    }

    private static boolean isEmptyList(ArrayList al)
    {
        return al == null || al.size() == 0;
    }

    /**
     * Records every command, whatever the monitoring switch, and returns the new monitorId, which
     * the caller reuses for the detailed instance.
     */
    private static String addExecCommandAction(BaseCommand baseCommand)
    {
        String monitorId = "";

        synchronized (execActions)
        {
            if (execActions.size() > MONITOR_COMMAND_SIZE)
            {
                execActions.removeFirst();
            }

            String logicName = StringUtil
                    .nvl((String) baseCommand.getClientCommand()
                            .getInputObject("logic-name"));

            String name = Thread.currentThread().getName();

            monitorId = generateMonitorId(name + "_"
                    + baseCommand.getActionName());

            CommandMonitorInstance instance = new CommandMonitorInstance();

            instance.setMonitorId(monitorId);

            instance.setThreadName(name);

            instance.setLogicName(logicName);

            instance.setActionName(baseCommand.getActionName());

            instance.setCommandName(baseCommand.getName());

            instance.setReceiver(baseCommand.getReceiver());

            instance.setMethod(baseCommand.getMethod());

            instance.setTarget(baseCommand.getTarget());

            instance.setStartDate(df.format(new Date()));

            execActions.addLast(instance);
        }

        return monitorId;
    }

    /**
     * 开始监控command执行过程
     *
     * @param baseCommand
     */
    public static String startMonitorCommandExecuteProcess(
            BaseCommand baseCommand)
    {
        // The history entry is written before the switch check, so it exists even with monitoring
        // off; every path returns this same id.
        String monitorId = addExecCommandAction(baseCommand);

        if (!MonitorManager.isMonitorCommandArchitecture())
        {
            return monitorId;
        }

        String logicName = StringUtil
                .nvl((String) baseCommand.getClientCommand().getInputObject(
                        "logic-name"));

        if ("statistical".equals(logicName))
        {
            return monitorId;
        }

        // The logic filter applies only when both the logic name and the configured list are
        // non-empty; with list [A, B], logic C returns early, while an empty logic name skips this
        // filter.
        if (!StringUtil.isNullString(logicName))
        {
            if (!isEmptyList(MonitorManager.getMonitorCommand_LogicList())
                    && !MonitorManager.getMonitorCommand_LogicList().contains(
                            logicName))
            {
                return monitorId;
            }
        }

        // The action filter applies whenever its list is non-empty, also to commands without a
        // logic name.
        if (!isEmptyList(MonitorManager.getMonitorCommand_ActionList()))
        {
            if (!MonitorManager.getMonitorCommand_ActionList().contains(
                    baseCommand.getActionName()))
            {
                return monitorId;
            }
        }

        String startedId = startMonitorCommandExecuteProcess(logicName,
                baseCommand.getActionName(), baseCommand.getName(), baseCommand
                        .getReceiver(), baseCommand.getMethod(), baseCommand
                        .getTarget(), monitorId);

        // An empty result means monitoring is off or this thread already has an open instance, so
        // the command is left untagged.
        if (StringUtil.isNullString(startedId))
        {
            return monitorId;
        }

        baseCommand.setMonitorId(monitorId);

        baseCommand.getClientCommand().getInputDataMap().put(
                CONST_MONITOR_ID_KEY, monitorId);

        return monitorId;
    }

    /**
     * Opens a detailed instance without a history entry, using actionName as both logic and action
     * name, so ending it stamps no history end date.
     */
    public static String startMonitorCommandExecuteProcess(String actionName)
    {
        String name = Thread.currentThread().getName();

        String monitorId = generateMonitorId(name + "_" + actionName);

        return startMonitorCommandExecuteProcess(actionName, "", "", "", "",
                "", monitorId);
    }

    /**
     * Returns "" when monitoring is off or this thread already has an open instance, which is
     * kept; otherwise registers the new one under the thread name, starts it and counts it.
     */
    private static String startMonitorCommandExecuteProcess(String logicName,
            String actionName, String commandName, String receiver,
            String method, String target, String monitorId)
    {
        if (!MonitorManager.isMonitorCommandArchitecture())
        {
            return "";
        }

        String name = Thread.currentThread().getName();

        CommandMonitorInstance instance;
        synchronized (currentCommandProcessMap)
        {
        if (currentCommandProcessMap.containsKey(name))
        {
            LogMgr.debug(MonitorCommandArchitecture.class, "当前线程[" + name
                    + "]上的COMMAND执行过程监控已经启动!");

            return "";
        }

        instance = new CommandMonitorInstance();

        instance.setMonitorId(monitorId);

        instance.setThreadName(name);

        instance.setLogicName(logicName);

        instance.setActionName(actionName);

        instance.setCommandName(commandName);

        instance.setReceiver(receiver);

        instance.setMethod(method);

        instance.setTarget(target);

        currentCommandProcessMap.put(name, instance);
        }

        instance.start();

        incCommandProcess();

        return monitorId;
    }

    public static boolean hasStartCommandMonitorInstance()
    {
        if (!MonitorManager.isMonitorCommandArchitecture())
        {
            return false;
        }

        String name = Thread.currentThread().getName();

        synchronized (currentCommandProcessMap)
        {
            return currentCommandProcessMap.containsKey(name);
        }
    }

    public static void addMonitorPoint(String pointName)
    {
        if (!MonitorManager.isMonitorCommandArchitecture())
        {
            return;
        }

        String name = Thread.currentThread().getName();

        synchronized (currentCommandProcessMap)
        {
        if (currentCommandProcessMap.containsKey(name))
        {
            CommandMonitorInstance domain = (CommandMonitorInstance) currentCommandProcessMap
                    .get(name);

            domain.addPoint(pointName);
        }
        }
    }

    /**
     * Returns -1 when monitoring is off or no instance is open on this thread; otherwise the
     * instance measures the time between the two named points.
     */
    public static long getWasteTimeBetweenPoints(String pointName1,
            String pointName2)
    {
        if (!MonitorManager.isMonitorCommandArchitecture())
        {
            return -1;
        }

        String name = Thread.currentThread().getName();

        synchronized (currentCommandProcessMap)
        {
        if (currentCommandProcessMap.containsKey(name))
        {
            CommandMonitorInstance domain = (CommandMonitorInstance) currentCommandProcessMap
                    .get(name);

            return domain.getWasteTimeBetweenPoints(pointName1, pointName2);
        } else
        {
            return -1;
        }
        }
    }

    /**
     * Stamps the first history entry with this id; nothing changes when the entry was evicted by
     * about 200 later commands or was never recorded.
     */
    private static void setCommandEndFlag(String monitorId)
    {
        synchronized (execActions)
        {
            Iterator iterator = execActions.iterator();

            while (iterator.hasNext())
            {
                CommandMonitorInstance domain = (CommandMonitorInstance) iterator
                        .next();

                if (domain.getMonitorId().equals(monitorId))
                {
                    domain.setEndDate(df.format(new Date()));

                    break;
                }
            }
        }
    }

    public static void endMonitorCommandExecuteProcess(String error,
            String monitorId)
    {
        // Stamped before the switch check, mirroring the start, so history entries get end dates
        // even with monitoring off.
        setCommandEndFlag(monitorId);

        if (!MonitorManager.isMonitorCommandArchitecture())
        {
            return;
        }

        String name = Thread.currentThread().getName();

        // Ends the instance open on the current thread only when it carries this monitorId.
        CommandMonitorInstance domain;
        synchronized (currentCommandProcessMap)
        {
            domain = (CommandMonitorInstance) currentCommandProcessMap.get(name);

            if (domain == null || !domain.getMonitorId().equals(monitorId))
            {
                return;
            }

            currentCommandProcessMap.remove(name);
        }

        domain.end(error);

        // Reached only after an instance was removed, which keeps the counter in step with
        // incCommandProcess.
        decCommandProcess();
    }

    /**
     * Ignores jkzb and args and returns the count of open instances, or "-1" when command
     * monitoring is off.
     */
    public String getMonitorValue(String jkzb, HashMap args)
    {
        if (MonitorManager.isMonitorCommandArchitecture())
        {
            return String.valueOf(currentCommandProcessCount);
        } else
        {
            LogMgr.debug(this.getClass(), "系统不支持command过程监控");

            return "-1";
        }
    }

    /**
     * Shallow copy: the list is new but holds the same entry objects, so end dates set later show
     * up in it.
     */
    public static synchronized LinkedList getRunningCommand()
    {
        return (LinkedList) execActions.clone();
    }

    /**
     * Prints 100 sysdate values in yyyyMMddHHmmss form to standard output.
     */
    public static void main(String[] args)
    {
        for (int i = 0; i < 100; i++)
        {
            System.out.println(SysUtil.getSysDate("yyyyMMddHHmmss"));
        }
    }
}
