/*
 * Background loop that periodically collects static monitor values and stores them as rows in
 * XT_JKSJ. The constructor reads MonitorManager's static item map once and keeps a tick counter
 * for each item whose type is "0". Each runWorking call sleeps a second and then advances every
 * counter. When a counter reaches the item's timer, handleItem asks the item's monitor object for
 * values and inserts them through the shared IDAO into MonitorManager's database, and the counter
 * restarts at zero.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;

import java.util.HashMap;
import java.util.Iterator;

public class MonitorListener extends AbstractDeadCycleThread
{
    /**
     * Obtained from DAOFactory under the name "IDAO" when the class loads, and shared by all
     * instances.
     */
    public static IDAO dao = (IDAO) DAOFactory.getInstance().getDao("IDAO");

    /**
     * Item id to ticks since its last collection; keys are fixed in the constructor, so items
     * added to MonitorManager later are not scheduled.
     */
    private HashMap timerMap = new HashMap();

    public MonitorListener()
    {
        Iterator i = MonitorManager.getInstance().getStaticMonitorItemMap()
                .keySet().iterator();

        while (i.hasNext())
        {
            String id = (String) i.next();

            if (MonitorManager.getInstance().getMonitorItemDomain(id)
                    .getStaticMonitorType().equals("0"))
            {
                timerMap.put(id, new Integer(0));
            }
        }
    }

    public void runBefore()
    {
    }

    public void runAfter()
    {
    }

    /**
     * One tick per call: a one-second sleep, then one pass over all counters; any exception from
     * either is caught and dropped.
     */
    public void runWorking()
    {
        try
        {
            sleep(1000);

            work();
        } catch (Exception ex)
        {
        }
    }

    private void work()
    {
        Iterator i = timerMap.keySet().iterator();

        while (i.hasNext())
        {
            String id = (String) i.next();

            // With timer "3", the first two ticks store 1 and 2; on the third the value 3 matches,
            // the item is collected and the counter is stored as 0.
            int interval = ((Integer) timerMap.get(id)).intValue() + 1;

            // A non-numeric timer or a failing item is logged and its counter reset; the remaining
            // items of this tick are still handled.
            try
            {
            if (new Integer(MonitorManager.getInstance().getMonitorItemDomain(
                    id).getStaticMonitorTimer()).intValue() == interval)
            {
                handleItem(MonitorManager.getInstance().getMonitorItemDomain(
                        id));

                timerMap.put(id, new Integer(0));
            } else
            {
                timerMap.put(id, new Integer(interval));
            }
            } catch (Exception ex)
            {
                LogMgr.debug(this.getClass(), "采集监控数据时出现错误![" + id + "][" + ex + "]");
                timerMap.put(id, new Integer(0));
            }
        }
    }

    /**
     * Escapes single quotes for use inside an SQL string literal.
     */
    private static String escapeSql(String s)
    {
        // Doubles each single quote, e.g. it's becomes it''s; null passes through and is then
        // concatenated as the text null inside the quoted literal.
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * An empty parameter map gives one row with an empty JKCS and the item's commonParam;
     * otherwise one row per parameter label, in the map's iteration order. SCSJ takes the
     * database's sysdate.
     */
    private void handleItem(MonitorItemDomain domain)
    {
        if (domain.getStaticMonitorParamMap().size() == 0)
        {
            HashMap map = domain.getCommonParam();

            String value = domain.getMonitorObject().getMonitorValue(
                    domain.getId(), map);

            DAOResult drs = dao
                    .executeUpdateSqlClauseByDatabase(MonitorManager
                            .getInstance().getDatabaseName(), "",
                            "insert into XT_JKSJ(JKZB,JKCS,SCSJ,JKSJ) values('"
                                    + escapeSql(domain.getId())
                                    + "','',sysdate,'" + escapeSql(value)
                                    + "')");

            // A failed insert is only logged; work still resets the counter, so the value is not
            // retried.
            if (!drs.isSuccess())
            {
                LogMgr.debug(this.getClass(), "插入监控数据时出现错误!["
                        + drs.getError() + "]");

            }
        } else
        {
            Iterator i = domain.getStaticMonitorParamMap().keySet().iterator();

            while (i.hasNext())
            {
                String paramStr = (String) i.next();

                HashMap map = (HashMap) domain.getStaticMonitorParamMap().get(
                        paramStr);

                String value = domain.getMonitorObject().getMonitorValue(
                        domain.getId(), map);

                DAOResult drs = dao.executeUpdateSqlClauseByDatabase(
                        MonitorManager.getInstance().getDatabaseName(), "",
                        "insert into XT_JKSJ(JKZB,JKCS,SCSJ,JKSJ) values('"
                                + escapeSql(domain.getId()) + "','"
                                + escapeSql(paramStr) + "',sysdate,'"
                                + escapeSql(value) + "')");

                if (!drs.isSuccess())
                {
                    LogMgr.debug(this.getClass(), "插入监控数据时出现错误!["
                            + drs.getError() + "]");

                }
            }
        }
    }
}
