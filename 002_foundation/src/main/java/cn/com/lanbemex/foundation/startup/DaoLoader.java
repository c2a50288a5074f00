/*
 * Startup plugin for the DAO layer. load takes DaoConfigFilePath from paramMap and records it as
 * the plugin's config path. It then builds the DAOManager from AppEnv's config directory plus that
 * path and stores it in AppEnv. Next it initializes DAOFactory, registers a connection-pool
 * monitor, and configures a log4j rolling file for SQL statements. A changed file is passed to
 * DAOEnv to re-read its SQL definitions.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.dao.DAOEnv;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DataBaseMonitor;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.IMonitorable;

import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class DaoLoader extends AbstractAppPlugIn {
	@Override
	public boolean load(HashMap paramMap) {
		LogMgr.debug(getClass(), "系统正在初始化DAO...");
		String path = (String) paramMap.get("DaoConfigFilePath");
		super.setConfigFilePath(path);
		// Plain concatenation, so DaoConfigFilePath must be relative to the config directory, with
		// any separator the directory lacks.
		AppEnv.setObject("DAOManager", DAOManager.getInstance(AppEnv
				.getConfigFilePath()
				+ path));

		// Called only to create the singleton; the result is discarded.
		DAOFactory.getInstance();
		registerMonitor();
		initLog();
		return true;
	}

	private void initLog() {
		Properties properties = new Properties();
		// The SQL logger writes INFO and above to the rolling appender alone. Additivity false
		// keeps those lines out of parent loggers.
		properties.put("log4j.logger._dao_executor_log", "info,rolling");

		properties.put("log4j.additivity._dao_executor_log", "false");
		properties.put("log4j.appender.rolling",
				"org.apache.log4j.RollingFileAppender");

		properties.put("log4j.appender.rolling.File", AppEnv.getAppFilePath()
				+ "DAO_DEBUG_SQL_CLAUSE.TXT");
		// One 50MB file plus up to 5 backups caps the SQL log at about 300MB on disk.
		properties.put("log4j.appender.rolling.MaxFileSize", "50MB");
		properties.put("log4j.appender.rolling.MaxBackupIndex", "5");
		properties
				.put("log4j.appender.rolling.layout",
						"org.apache.log4j.PatternLayout");

		properties.put("log4j.appender.rolling.layout.ConversionPattern",
				"%d [%t] %-5p %m%n");
		PropertyConfigurator.configure(properties);
	}

	private void registerMonitor() {
		IMonitorable monitor = new DataBaseMonitor();
		monitor.setAlias("database monitor");
		monitor.setDescription("数据库连接池监控");
		monitor.setFtl("ftl/dbconnection.ftl");
		// The monitor's URL is set to the same value as its template path.
		monitor.seturl(monitor.getFtl());

		AppEnv.registerIMonitor(monitor);
	}

	@Override
	public void changeConfigFile(String configFileName) {
		// Receives the full path of the changed file.
		DAOEnv.getInstance().readSqlConfigFile(configFileName);
	}
}
