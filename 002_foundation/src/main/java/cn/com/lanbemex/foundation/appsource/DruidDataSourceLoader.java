/*
 * Builds an Alibaba Druid pooled DataSource for DataSourceLoader. The propertiesFile parameter is
 * appended to AppEnv.getConfigFilePath(), that file is loaded into Properties, and
 * DruidDataSourceFactory creates the pool from them.
 */
package cn.com.lanbemex.foundation.appsource;

import cn.com.lanbemex.foundation.startup.AppEnv;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DruidDataSourceLoader extends DataSourceLoader {

	private static final Logger LOG = LoggerFactory.getLogger(DruidDataSourceLoader.class);

	protected DataSource createDataSource(HashMap paramMap) {

		String druidPorpertiesFile = (String) paramMap.get("propertiesFile");
		DruidDataSource source = null;
		try {
			InputStream in = new FileInputStream(new File(AppEnv.getConfigFilePath() + druidPorpertiesFile));
			Properties p = new Properties();
			p.load(in);
			in.close();

			// The factory's result is typed as DataSource, and the cast narrows it to
			// DruidDataSource.
			source = (DruidDataSource) DruidDataSourceFactory.createDataSource(p);
		} catch (Exception e) {
			LOG.error("Create datasource failed: {}" + paramMap.toString(), e);
		}
		// Any failure while reading the file or building the pool leaves source null, and load
		// logs that instead of registering it.
		return source;
	}
}
