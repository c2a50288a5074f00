/*
 * Startup plug-in base class. It builds a DataSource from its parameter map through the subclass's
 * createDataSource, then registers it in AppDataSourceMgr under the map's dataSourceName entry.
 */
package cn.com.lanbemex.foundation.appsource;

import cn.com.lanbemex.foundation.startup.IAppPlugIn;

import java.util.HashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DataSourceLoader implements IAppPlugIn {

	private static final Logger LOG = LoggerFactory.getLogger(DataSourceLoader.class);

	public boolean load(HashMap paramMap) {
		String dataSourceName = (String) paramMap.get("dataSourceName");
		try {
			DataSource source = createDataSource(paramMap);
			if (source != null) {
				AppDataSourceMgr.delegate(dataSourceName, source);
			}
			else {
				LOG.error("DataSource for {} is null, cannot bind to Context", dataSourceName);
			}
		} catch (Exception e) {
			LOG.error("Create datasource failed: {}", paramMap.toString(), e);
		}

		// Returns true even when creation or registration failed, including a duplicate name, so
		// such failures show only in the log.
		return true;
	}

	protected abstract DataSource createDataSource(HashMap paramMap);

}
