/*
 * Reports the current connection count of a named database as a monitoring value. getMonitorValue
 * recognises only "DAO_CurrentConnections", case-insensitively, and reads the database name from
 * commonParam under "DatabaseName". The result depends on the configured connect channel of the
 * DatabaseDomain.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.dao.DAOEnv;
import cn.com.lanbemex.foundation.dao.DatabaseDomain;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

/**
 * DAO模块的监控器
 */
public class MonitorDAO implements IMonitor{
    /**
     * 获取当前该数据库的连接数
     * @param databaseName String
     * @return String
     */
	public String getCurrentConnections(String databaseName){
		/* 数据库domain */
		DatabaseDomain domain = null;
        // An unknown database name is logged and reported as "-1".
        if ( (domain = ( (DatabaseDomain) DAOEnv.getInstance().
                        getDatabaseMap().get(databaseName))) == null) {

            LogMgr.debug(getClass(),
                         new StringBuffer().append("没有找到数据库[").append(
                        databaseName).append("]对应的配置,请检查配置文件,然后重新初始化!").
                         toString());
            return "-1";
        }

        // The channel is matched case-insensitively: "jdbc" reports "1", "appserver" reports "-1",
        // and any other value is read from the connection pool.
        if (domain.getConnectChannel().equalsIgnoreCase("jdbc")) {
        	//JDBC方式固定返回1个连接
        	return "1";
        }
        else if (domain.getConnectChannel().equalsIgnoreCase("appserver")) {
            LogMgr.debug(getClass(), "未实现");
            return "-1";
        }
        /* POOL的方式 */
        else {
        	// The pool's concurrent count is returned as a decimal string.
        	return String.valueOf(domain.getJdlsConnectionPool().getConcurrent());
        }
	}
	
	/**
	 * 获取监控数据
	 * @param itemId String
     * @param commonParam HashMap
	 * @return String
	 */
	public String getMonitorValue(String itemId, HashMap commonParam){
		/* 如果是当前数据库连接 */
		if("DAO_CurrentConnections".equalsIgnoreCase(itemId)){
			return getCurrentConnections((String)commonParam.get("DatabaseName"));
		}
		
        // Any other item id is logged and answered with "-1".
        LogMgr.debug(getClass(), 
        	new StringBuffer().append("未实现的监控指标[").append(itemId).append("]!").toString());
        
        return "-1";
	}	
}
