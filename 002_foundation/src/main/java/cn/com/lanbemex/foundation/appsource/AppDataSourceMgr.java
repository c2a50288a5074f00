/*
 * Keeps a process-wide registry of named DataSource objects. Loaders register each one through
 * delegate, and other code then looks it up by name with getDataSource. Registration is
 * synchronized and rejects a second entry under a name already present. Lookups are not
 * synchronized.
 */
package cn.com.lanbemex.foundation.appsource;

import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 应用数据源管理器
 *
 */
public class AppDataSourceMgr {

	private static Map appDataSources = new HashMap();

	/**
	 * 根据数据源名称获得数据源
	 * 
	 * @param dataSourceName 数据源名称
	 * @return 数据源
	 */
	public static DataSource getDataSource(String dataSourceName) {
		// A missing name is logged and null is returned rather than thrown, so callers must check
		// the result.
		DataSource ds = (DataSource) appDataSources.get(dataSourceName);
		if (ds == null) {
			LogMgr.error(AppDataSourceMgr.class, "获取数据源失败，不存在名称为" + dataSourceName + "的数据源！");
		}
		return ds;
	}

	/**
	 * 注册数据源
	 * 
	 * @param dataSourceName 数据源名称
	 * @param dataSource 数据源
	 * @throws DuplicatedDataSourceException 同名数据源异常
	 */
	public static synchronized void delegate(String dataSourceName, DataSource dataSource)
			throws DuplicatedDataSourceException {
		if (appDataSources.containsKey(dataSourceName)) {
			throw new DuplicatedDataSourceException("Duplicated datasource name: " + dataSourceName);
		}
		appDataSources.put(dataSourceName, dataSource);
	}

	public final static class DuplicatedDataSourceException extends Exception {
		public DuplicatedDataSourceException(String msg) {
			super(msg);
		}
	}
}
