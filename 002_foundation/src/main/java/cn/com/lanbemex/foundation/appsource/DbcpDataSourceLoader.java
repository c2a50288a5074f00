/*
 * Builds a DBCP pooled DataSource for DataSourceLoader. The propertiesFile parameter is appended
 * to AppEnv.getConfigFilePath(), that file is read into Properties, and BasicDataSourceFactory
 * turns the properties into the pool.
 */
package cn.com.lanbemex.foundation.appsource;

import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbcpDataSourceLoader extends DataSourceLoader {

	private static final Logger LOG = LoggerFactory.getLogger(DruidDataSourceLoader.class);

	protected DataSource createDataSource(HashMap paramMap) {
		String propertiesFile = (String) paramMap.get("propertiesFile");
		DataSource source = null;
		try {
			// This is plain concatenation, so the configured path needs its own trailing
			// separator: conf/ plus db.properties gives conf/db.properties.
			InputStream in = new FileInputStream(new File(AppEnv.getConfigFilePath() + propertiesFile));
			Properties p = new Properties();
			p.load(in);
			in.close();

			source = BasicDataSourceFactory.createDataSource(p);
		} catch (Exception e) {
			LOG.error("Create datasource failed: {}" + paramMap.toString(), e);
		}
		// Any failure leaves source null, which load then logs as a null data source.
		return source;
	}
}
