/*
 * Base class for DAOs that gets and releases JDBC connections through the DAOManager and DAOEnv
 * singletons. Connections are opened by database name or task name. They are released by the same
 * kind of name, so the release follows the database's configured connect channel. The static
 * helpers pass charset conversion, SQL selection and parameter substitution to DAOManager.
 * Instances are copied through clone, which DAOFactory uses to hand out a fresh copy of each
 * registered prototype.
 */
package cn.com.lanbemex.foundation.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseDao implements IBaseDAO, java.io.Serializable {
	/**
	 * getClass() gives the runtime subclass, so each subclass logs under its own category.
	 */
	protected Log log = LogFactory.getLog(getClass());

	public BaseDao() {
	}

	public Object clone() {
		Object o = null;
		try {
			// If Object.clone refuses (the class is not Cloneable), the exception is swallowed and
			// null is returned.
			o = super.clone();
		}
		catch (CloneNotSupportedException e) {
		}
		return o;
	}

	public void closeConnectionByDatabaseName(String databaseName,
			Connection connection) throws SQLException {
		// Looks up the database that was configured at load time; the instance already in DAOEnv
		// is reused when one exists.
		DatabaseDomain databaseDomain = DAOEnv.getInstance().
				getDatabaseDomain(databaseName);
		// Channel "jdls", in any letter case, means the connection belongs to a pool and goes back
		// to it; every other channel closes it directly.
		if (databaseDomain.getConnectChannel().equalsIgnoreCase("jdls")) {
			databaseDomain.getJdlsConnectionPool().returnConnection(connection);
		}
		else {
			connection.close();
		}
	}

	public void closeConnectionByTaskName(String daoTaskName,
			Connection connection) throws SQLException {
		// Resolves task, then its database, so the release path matches the task's configured
		// channel.
		TaskDomain taskDomain = getTaskDomain(daoTaskName);
		DatabaseDomain databaseDomain = taskDomain.getDatabaseDomain();
		if (databaseDomain.getConnectChannel().equalsIgnoreCase("jdls")) {
			databaseDomain.getJdlsConnectionPool().returnConnection(connection);
		}
		else {
			connection.close();
		}
	}

	public static Object formatAppCharsetToDBCharset(String databaseName,
			Object inObj) {
		return DAOManager.getInstance().formatAppCharsetToDBCharset(databaseName,
				inObj);
	}

	public static Object formatDBCharsetToAppCharset(String databaseName,
			Object inObj) {
		return DAOManager.getInstance().formatDBCharsetToAppCharset(databaseName,
				inObj);
	}

	public Connection getConnectionByDatabaseName(String databaseName) throws
			SQLException {
		return DAOManager.getInstance().getConnectionByDatabaseName(databaseName);
	}

	public Connection getConnectionByTaskName(String taskName) throws
			SQLException {
		return DAOManager.getInstance().getConnectionByTaskName(taskName);
	}

	public static ArrayList getCurrentSqlList(String daoTaskName,
											  ArrayList parameterList) {
		// The task's configured SQL entries are passed with the caller's parameters so DAOManager
		// can choose which statements apply.
		TaskDomain taskDomain = getTaskDomain(daoTaskName);
		ArrayList sqlList = taskDomain.getSqlList();
		return DAOManager.getInstance().getCurrentSqlList(sqlList, parameterList);
	}

	public static DatabaseDomain getDatabaseDomain(String databaseName) {
		return DAOEnv.getInstance().getDatabaseDomain(databaseName);
	}

	public static TaskDomain getTaskDomain(String daoTaskName) {
		return DAOEnv.getInstance().getTaskDomain(daoTaskName);
	}

	public static String replaceSqlParam(String oriSql, ArrayList typeList,
										 ArrayList paramList) {
		return DAOManager.getInstance().replaceSqlParam(oriSql, typeList,
				paramList);
	}
}
