/*
 * Collects SQL clauses from named tasks and runs them as one JDBC batch on a single connection, so
 * they succeed or fail together. addTask looks up each task through the DAOManager singleton,
 * fills in its parameters, converts the text to the database charset and appends it to sqlList.
 * execute then gets a connection for the database name, batches every stored clause and reports
 * the outcome in a DAOResult instead of throwing. Call addTask at least once before execute.
 */
package cn.com.lanbemex.foundation.dao;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAO中 执行Transaction的执行器。<br>
 * 适合于执行将多条sql 作为一个事务执行时。<br>
 * 所有sql通过同一个Connection以批处理方式执行。
 */
public class DAOTransactionExecutor
{
	private DAOManager daoManager = DAOManager.getInstance();

	protected Log log = LogFactory.getLog(this.getClass());

	/**
	 * Set by setDatabaseName, by the first addTask while it is null or empty, and by every execute
	 * call; it selects both the charset conversion and the connection.
	 */
	private String databaseName;

	/**
	 * Holds every bound clause added since construction, as Strings in add order; execute reads
	 * the list but removes nothing.
	 */
	private ArrayList sqlList = new ArrayList();

	public DAOTransactionExecutor()
	{
	}

	/**
	 * 向执行器中添加需要执行Transaction 的task。
	 * 注意，若尚未指定数据库名称，则使用Task中指定的数据库名称，否则仍使用已指定的名称。
	 * 
	 * @param taskName Task的名称
	 * @param parametersTable Task 中的参数表
	 */
	public void addTask(String taskName, ArrayList parametersTable)
	{
		DAOManager daoManager = DAOManager.getInstance();
		TaskDomain task = daoManager.getTaskDomain(taskName);
		if (StringUtil.isNullString(this.databaseName))
			this.setDatabaseName(task.getDatabaseName());

		// parametersTable runs in step with this list: the clause at position i is bound with the
		// ArrayList at position i, so it needs at least as many entries as there are clauses.
		ArrayList currentSqls = daoManager.getCurrentSqlList(task.getSqlList(), parametersTable);

		for (int i = 0; i < currentSqls.size(); i++)
		{
			SqlDomain aSql = (SqlDomain) currentSqls.get(i);

			// Parameters are put into the clause before the text is converted to the charset of
			// this.databaseName, which is why the name is settled before this loop.
			String sqlClause = (String) daoManager.formatAppCharsetToDBCharset(this.databaseName, daoManager.replaceSqlParam(aSql.getClause(), (ArrayList) parametersTable.get(i), aSql.getParameterTypeList()));
			sqlList.add(sqlClause);

			log.debug(new StringBuffer()
					.append("Add Task[")
					.append(task.getName())
					.append("] sql clause to Transaction:")
					.append(sqlClause).toString());
		}
	}

	public DAOResult execute()
	{
		return execute(this.getDatabaseName());
	}

	public DAOResult execute(String databaseName)
	{
		// Overwrites the stored name, so later addTask calls keep this database even when their
		// tasks name another.
		this.setDatabaseName(databaseName);

		DAOResult result = new DAOResult();
		result.setSuccess(true);

		Statement stmt = null;
		Connection conn = null;

		// Gathers the batched text for logs and error messages; each clause gets a leading
		// separator, so clauses A and B give ";\r\nA;\r\nB".
		String taskSql = "";
		boolean autoCommit = true;

		try
		{
			conn = daoManager.getConnectionByDatabaseName(databaseName);
		}
		catch (SQLException ex1)
		{
			result.setSuccess(false);

			result.appendError(
				new StringBuffer()
					.append("无法拿到数据库[")
					.append(databaseName)
					.append("]的连接!错误信息[")
					.append(daoManager.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(ex1)))
					.append("]").toString());

			log.error(new StringBuffer()
						.append("无法拿到数据库[")
						.append(databaseName)
						.append("]的连接!错误信息[")
						.append(daoManager.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(ex1)))
						.append("]").toString());

			System.out.println("Exception at getConnectionByDatabaseName:" + ex1.getMessage());
			ex1.printStackTrace();

			return result;
		}

		try
		{
			// The auto-commit state on arrival decides who owns the transaction: this method
			// commits, rolls back and restores the setting only when it was true.
			autoCommit = conn.getAutoCommit();
			// 连接已在事务中时(AutoCommit为false),提交和回滚留给事务的所有者
			if (autoCommit)
				conn.setAutoCommit(false);
			stmt = conn.createStatement();

			for (int i = 0; i < sqlList.size(); i++)
			{
				stmt.addBatch((String) sqlList.get(i));
				taskSql += ";\r\n" + (String) sqlList.get(i);
			}

			log.debug(new StringBuffer().append("Execute Transaction sql clause:\r\n").append(taskSql).toString());

			// Sends all clauses in one round trip; if any fails, control goes to the catch below,
			// where the rollback undoes clauses already applied.
			stmt.executeBatch();
			if (autoCommit)
				conn.commit();
		}
		catch (SQLException ex)
		{
			result.setSuccess(false);
			result.appendError(
				new StringBuffer()
					.append("Transaction任务[")
					.append("sql:")
					.append(taskSql)
					.append("]执行失败!错误信息[")
					.append(daoManager.formatDBCharsetToAppCharset(databaseName,SysUtil.getStackTraceAsString(ex)))
					.append("]")
					.toString());
			log.error(
				new StringBuffer()
					.append("Transaction任务[")
					.append("sql:")
					.append(taskSql)
					.append("]执行失败!错误信息[")
					.append(daoManager.formatDBCharsetToAppCharset(databaseName,SysUtil.getStackTraceAsString(ex)))
					.append("]")
					.toString());
			System.out.println("Exception at executeBatch:" + ex);
			ex.printStackTrace();

			if (autoCommit) try
			{
				conn.rollback();
			}
			catch (SQLException ex2)
			{
				log.error("Transaction rollback failed", ex2);
			}

		}
		finally
		{
			// Cleanup runs after success and failure alike; a close failure sets success to false
			// even after a committed batch.
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception ex)
			{
				result.setSuccess(false);
				result.appendError(
					new StringBuffer()
						.append("Transaction任务[")
						.append("sql:")
						.append(taskSql)
						.append("]执行失败!错误信息[")
						.append(SysUtil.getStackTraceAsString(ex))
						.append("]").toString());

				log.error(
					new StringBuffer()
						.append("Transaction任务[")
						.append("sql:")
						.append(taskSql)
						.append("]执行失败!错误信息[")
						.append(SysUtil.getStackTraceAsString(ex))
						.append("]").toString());

				System.out.println("Exception at executeBatch close stmt:" + ex);
				ex.printStackTrace();
			}

			// Turns auto-commit back on before the connection is handed back, so its next user
			// finds the state it arrived with.
			if (autoCommit) try
			{
				conn.setAutoCommit(autoCommit);
			}
			catch (SQLException ex)
			{
				log.error("Restore auto-commit failed", ex);
			}

			try
			{
				daoManager.closeConnectionByDatabaseName(databaseName, conn);
			}
			catch (Exception ex)
			{
				result.setSuccess(false);
				result.appendError(
					new StringBuffer()
						.append("Transaction任务[")
						.append("sql:")
						.append(taskSql)
						.append("]执行失败!错误信息[")
						.append(SysUtil.getStackTraceAsString(ex))
						.append("]").toString());

				log.error(
					new StringBuffer()
						.append("Transaction任务[")
						.append("sql:")
						.append(taskSql)
						.append("]执行失败!错误信息[")
						.append(SysUtil.getStackTraceAsString(ex))
						.append("]").toString());

				System.out.println("Exception at executeBatch closeConnectionByDatabaseName:" + ex);
				ex.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Returns the databasename.
	 * @return String
	 */
	public String getDatabaseName()
	{
		return databaseName;
	}

	/**
	 * Sets the databasename.
	 * @param value The databasename to set
	 */
	public void setDatabaseName(String value)
	{
		this.databaseName = value;
	}

}
