/*
 * Answers database metrics as strings. getMonitorValue chooses the metric by jkzb, ignoring case,
 * reads the database name from an args key specific to that metric and delegates to one of three
 * lookups: pooled connections in use, total pooled connections, or the first cell of a custom
 * select. Each reports failure as "-1" and logs why.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.dao.DAOEnv;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.DatabaseDomain;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

public class MonitorDAO implements IMonitor
{
    private static final long serialVersionUID = 1083875477820846926L;

    /**
     * Looks the database up by name in DAOEnv: a missing entry gives "-1", a "jdbc" channel always
     * reports "1", "appserver" gives "-1", and any other channel reports the pool's concurrent
     * count.
     */
    public String getCurrentConnections(String databaseName)
    {
        DatabaseDomain dbDomain = (DatabaseDomain) DAOEnv.getInstance()
                .getDatabaseMap().get(databaseName);

        if (dbDomain == null)
        {
            LogMgr.debug(this.getClass(), "没有找到数据库[" + databaseName
                    + "]对应的配置,请检查配置文件,然后重新初始化!");

            return "-1";
        } else
        {
            if (dbDomain.getConnectChannel().equalsIgnoreCase("jdbc"))
            {
                return "1";
            } else if (dbDomain.getConnectChannel()
                    .equalsIgnoreCase("appserver"))
            {
                LogMgr.debug(this.getClass(), "未实现");

                return "-1";
            } else
            {
                return String.valueOf(dbDomain.getJdlsConnectionPool()
                        .getConcurrent());
            }
        }
    }

    /**
     * Same channel rules as getCurrentConnections, but any other channel reports the pool's total
     * count.
     */
    public String getTotalConnections(String databaseName)
    {
        DatabaseDomain dbDomain = (DatabaseDomain) DAOEnv.getInstance()
                .getDatabaseMap().get(databaseName);

        if (dbDomain == null)
        {
            LogMgr.debug(this.getClass(), "没有找到数据库[" + databaseName
                    + "]对应的配置,请检查配置文件,然后重新初始化!");

            return "-1";
        } else
        {
            if (dbDomain.getConnectChannel().equalsIgnoreCase("jdbc"))
            {
                return "1";
            } else if (dbDomain.getConnectChannel()
                    .equalsIgnoreCase("appserver"))
            {
                LogMgr.debug(this.getClass(), "未实现");

                return "-1";
            } else
            {
                return String.valueOf(dbDomain.getJdlsConnectionPool()
                        .getTotal());
            }
        }
    }

    /**
     * Runs sql as a select against the named database and returns the first cell of the first
     * result; a failed query is logged as an error and yields "-1".
     */
    public String getSqlResult(String databaseName, String sql)
    {
        DAOResult drs = DAOManager.getInstance()
                .executeSelectSqlClauseByDatabase(databaseName, "", sql);

        if (drs.isSuccess())
        {
            return drs.getFirstSqlResultFirstCell();
        } else
        {
            LogMgr.error(this.getClass(), drs.getError());

            return "-1";
        }
    }

    /**
     * Each metric reads its database name from its own args key: DatabaseName, DatabaseName1 or
     * DatabaseName2, and the custom query also takes "sql". Unknown metrics are logged and return
     * "-1".
     */
    public String getMonitorValue(String jkzb, HashMap args)
    {
        if ("DAO_CurrentConnections".equalsIgnoreCase(jkzb))
        {
            String databaseName = (String) args.get("DatabaseName");

            return getCurrentConnections(databaseName);
        } else if ("DAO_TotalConnections".equalsIgnoreCase(jkzb))
        {
            String databaseName = (String) args.get("DatabaseName1");

            return getTotalConnections(databaseName);
        } else if ("DAO_UserDefine".equalsIgnoreCase(jkzb))
        {
            String databaseName = (String) args.get("DatabaseName2");
            String sql = (String) args.get("sql");

            return getSqlResult(databaseName, sql);
        } else
        {
            LogMgr.debug(this.getClass(), "未实现的监控指标[" + jkzb + "]!");

            return "-1";
        }
    }

}
