/*
 * Runs named SQL tasks, read from a DAOEnv configuration, against configured databases and gathers
 * rows, counts and errors into a DAOResult; the runners record failures there instead of throwing
 * them. A static singleton built by getInstance loads the configuration and prepares each
 * database's connection channel (JDBC driver, application-server data source or a named pool), and
 * the other methods assume that has happened. executeTask is the hub: the public select, insert,
 * update and delete methods feed it, it expands repeatable SQL, then routes each statement to the
 * query, update-with-LOB, procedure or batch runner, which either splice parameters in as literals
 * or bind them in a PreparedStatement. Paging turns a query into a count query plus a
 * driver-specific page query. beginTransaction and endTransaction park one connection per thread
 * name and database in a static map, and every runner gets and releases connections through
 * methods that reuse that parked connection instead of closing it.
 */
package cn.com.lanbemex.foundation.dao;

import cn.com.lanbemex.foundation.appserver.AppServerMgr;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.NamingException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import weblogic.jdbc.common.OracleBlob;
import weblogic.jdbc.common.OracleClob;

/**
 * Implements IDAO itself, and executeTask hands a whole task to a configured executor object when
 * the task names one, calling that object's IDAO or ISelect/IInsert/IUpdate/IDelete methods
 * instead of the built-in runners.
 */
public class DAOManager implements IDAO {
   /**
    * Number of connections currently handed out per database name, as Integer.
    * getTrueConnectionByDatabaseName adds one and closeTrueConnectionByDatabaseName subtracts one,
    * both while holding this map's lock; within this class the value is read for the debug log
    * lines and by getCurrentConnectionCount.
    */
   private static HashMap connectionCounts = new HashMap();
   /**
    * Open transaction connections: database name maps to an inner HashMap from thread name to the
    * Connection that beginTransaction switched to manual commit. The outer map is locked for
    * lookups and inserts of inner maps, each inner map for its own entries; inner maps are never
    * removed from the outer map, only emptied by endTransaction.
    */
   private static HashMap transactionConnections = new HashMap();
   /**
    * Configuration loaded by getInstance(String); it stays null until then, and executeTask, the
    * charset converters, existDatabase and existTask all depend on that call having happened. Some
    * other methods ask DAOEnv.getInstance() directly instead.
    */
   private static DAOEnv daoEnv = null;
   private static final transient Log log;
   /**
    * Singleton returned by getInstance(); every getInstance(String) call replaces it, and isInited
    * tests it.
    */
   private static DAOManager instance;
   /**
    * Cache for this class's Class object, filled by the static initializer through load$ and used
    * only to name the logger.
    */
   static Class daoManagerClass;

   static {
      Class loggerClass;
      // The field has no initializer and nothing sets it before this block, so it is null here and
      // load$ resolves the class by name.
      if (daoManagerClass != null) {
         loggerClass = daoManagerClass;
      } else {
         daoManagerClass = loggerClass = load$("cn.com.lanbemex.foundation.dao.DAOManager");
      }

      log = LogFactory.getLog(loggerClass.getName());
      instance = null;
   }

   /**
    * Instances come only from getInstance, which also loads the configuration and initializes the
    * databases before returning.
    */
   private DAOManager() {
   }

   /**
    * Prepares every database listed in the configuration, in list order, by passing each entry to
    * initDatabase; runs once per getInstance(String).
    */
   private void initDatabases() {
      ArrayList databaseList = daoEnv.getDatabaseList();

      for(int i = 0; i < databaseList.size(); ++i) {
         this.initDatabase((DatabaseDomain)databaseList.get(i));
      }

   }

   /**
    * Prepares one database according to its connect channel, compared case-insensitively: jdbc
    * loads the driver class, appserver looks up the data source, and any other value binds the
    * named pool from PoolManager when it exists. If that pool is missing only a warning is logged.
    * Domains already marked inited are skipped; only the jdbc and appserver branches mark a domain
    * inited.
    */
   private void initDatabase(DatabaseDomain domain) {
      if (!domain.isInited()) {
         if (domain.getConnectChannel().equalsIgnoreCase("jdbc")) {
            this.initDriver(domain);
         } else if (domain.getConnectChannel().equalsIgnoreCase("appserver")) {
            this.loadDataSource(domain);
         } else if (PoolManager.existConnectionPool(domain.getJdlsConnectionPoolName())) {
            domain.setJdlsConnectionPool(PoolManager.getPoolManagerInstance().getConnectionPool(domain.getJdlsConnectionPoolName()));
         } else {
            LogMgr.debug(this.getClass(), (new StringBuffer("严重警告::在初始化Database[")).append(domain.getName()).append("]的连接方式时,系统发现JdlsConnectionPoolName[").append(domain.getJdlsConnectionPoolName()).append("]在PoolConfig中不存在或PoolManager没有被实例化!请详细检查配置信息!").toString());
         }
      }
   }

   /**
    * Infers a type name for a parameter that has no declared type, for replaceSqlParam. Only
    * String, Integer, Double, Float, Long and java.sql.Date are recognised; anything else, null
    * included, yields unknown, which formatSqlValue renders as a quoted string, or as the null
    * keyword for a null value.
    */
   private String getValueTypeName(Object value) {
      if (value instanceof String) {
         return "String";
      } else if (value instanceof Integer) {
         return "Integer";
      } else if (value instanceof Double) {
         return "Double";
      } else if (value instanceof Float) {
         return "Float";
      } else if (value instanceof Long) {
         return "Long";
      } else {
         return value instanceof Date ? "Date" : "unknown";
      }
   }

   /**
    * Turns one parameter into the literal text that replaceSqlParam splices into the SQL, choosing
    * by the type name case-insensitively. A null value becomes the null keyword whatever the type.
    * Clob and Blob ignore the value and emit empty-LOB constructors, because
    * executeUpdateWithLobsInternal writes the real content afterwards through the selected LOB
    * columns. Integer, Long, Float and Double are emitted unquoted; every other type, Date and
    * unknown included, is quoted.
    */
   private String formatSqlValue(Object value, String type) {
      if (value == null) {
         return "null";
      } else if (type.equalsIgnoreCase("Clob")) {
         return "EMPTY_CLOB()";
      } else if (type.equalsIgnoreCase("Blob")) {
         return "EMPTY_BLOB()";
      } else if (type.equalsIgnoreCase("Integer")) {
         // Parses through Double and truncates toward zero, so "12.9" becomes 12 and "-3.7"
         // becomes -3; text that is not numeric throws NumberFormatException to the caller.
         return String.valueOf((new Double(value.toString())).intValue());
      } else if (type.equalsIgnoreCase("Long")) {
         return this.formatNumericValue(value);
      } else if (type.equalsIgnoreCase("Float")) {
         return this.formatNumericValue(value);
      } else if (type.equalsIgnoreCase("Double")) {
         return this.formatNumericValue(value);
      } else {
         // A value whose text is null in any letter case is treated like a real null and left
         // unquoted; all other text goes through SqlFormat.analyseString before being wrapped in
         // single quotes.
         return String.valueOf(value).equalsIgnoreCase("null") ? "null" : (new StringBuffer("'")).append(SqlFormat.analyseString(String.valueOf(value))).append("'").toString();
      }
   }

   /**
    * Normalises a number through BigDecimal so the literal never uses exponent notation: "1.5E3"
    * becomes 1500 and " 42 " becomes 42 after the trim. Non-numeric text throws
    * NumberFormatException.
    */
   private String formatNumericValue(Object value) {
      return (new BigDecimal(String.valueOf(value).trim())).toPlainString();
   }

   /**
    * Adds one to the per-database count, treating a missing entry as zero, so the first connection
    * for a database records 1.
    */
   private void increaseConnectionCount(String databaseName) {
      synchronized(connectionCounts) {
         int count = 0;
         if (connectionCounts.containsKey(databaseName)) {
            count = (Integer)connectionCounts.get(databaseName);
         }

         connectionCounts.put(databaseName, new Integer(count + 1));
      }
   }

   /**
    * Runs one update-type SQL statement, deciding between a bound PreparedStatement and literal
    * substitution. The global usePreparedStatement parameter sets the default and a non-empty
    * setting on the SQL overrides it. Parameters whose declared type is clob or blob are collected
    * in declaration order into lobList as [kind, content] pairs; if any exist the literal path is
    * forced, because their content is written after the update rather than bound. An empty
    * databaseName falls back to the task's database.
    */
   private void executeUpdateWithLobs(String databaseName, TaskDomain taskDomain, SqlDomain sqlDomain, ArrayList params, DAOResult result) {
      if (StringUtil.isNullString(databaseName)) {
         databaseName = taskDomain.getDatabaseName();
      }

      boolean usePrepared = SysUtil.getBoolean(AppEnv.getParameter("usePreparedStatement"));
      if (!StringUtil.isNullString(sqlDomain.getUsePreparedStatement())) {
         usePrepared = SysUtil.getBoolean(sqlDomain.getUsePreparedStatement());
      }

      boolean hasLob = false;
      ArrayList lobList = new ArrayList();
      if (sqlDomain.getParameterTypeList() != null) {
         // Types are matched to params by index, so params must have at least as many entries as
         // the type list whenever a type list is present.
         for(int i = 0; i < sqlDomain.getParameterTypeList().size(); ++i) {
            String paramType = (String)sqlDomain.getParameterTypeList().get(i);
            ArrayList lobEntry;
            if ("clob".equalsIgnoreCase(paramType)) {
               lobEntry = new ArrayList();
               lobEntry.add("clob");
               // A null CLOB is replaced by an empty string in params itself, so formatSqlValue
               // later emits EMPTY_CLOB() instead of the null keyword and the column holds a LOB
               // that the later write can fill.
               if (params.get(i) == null) {
                  LogMgr.debug(this.getClass(), "系统发现有传入的CLOB内容为NULL的情况,系统将自动置为空!");
                  params.set(i, "");
               }

               // CLOB text is converted to the database charset before it is stored; BLOB bytes
               // are kept exactly as given.
               lobEntry.add(this.formatAppCharsetToDBCharset(databaseName, params.get(i)));
               lobList.add(lobEntry);
               hasLob = true;
            } else if ("blob".equalsIgnoreCase(paramType)) {
               lobEntry = new ArrayList();
               lobEntry.add("blob");
               // Same as the CLOB case: an empty byte array keeps formatSqlValue emitting
               // EMPTY_BLOB() instead of null.
               if (params.get(i) == null) {
                  LogMgr.debug(this.getClass(), "系统发现有传入的BLOB内容为NULL的情况,系统将自动置为空!");
                  params.set(i, "".getBytes());
               }

               lobEntry.add(params.get(i));
               lobList.add(lobEntry);
               hasLob = true;
            }
         }
      }

      // The PreparedStatement path binds each value directly and has no step that writes LOB
      // content, so any LOB forces literal execution.
      if (hasLob) {
         usePrepared = false;
      }

      if (usePrepared) {
         this.executePreparedUpdate(databaseName, taskDomain, sqlDomain, params, result);
      } else {
         this.executeUpdateWithLobsInternal(databaseName, taskDomain, sqlDomain, params, result, hasLob, lobList);
      }

   }

   /**
    * Executes one update statement by literal substitution, optionally followed by LOB writes.
    * Without LOBs it runs the substituted SQL and appends the update count to the result value
    * list. With LOBs the substituted clause must be XML with UPDATE_CLAUSE and SELECT_CLAUSE
    * elements: the update runs first, then in each row returned by the select the columns are
    * overwritten in lobList order, column 1 taking the first LOB parameter. Failures are recorded
    * in result, and the connection is released through closeConnectionByDatabaseName in every
    * case.
    */
   private void executeUpdateWithLobsInternal(String databaseName, TaskDomain taskDomain, SqlDomain sqlDomain, ArrayList params, DAOResult result, boolean hasLob, ArrayList lobList) {
      Statement statement = null;
      String sqlClause = "";
      boolean autoCommitChanged = false;

      Connection connection;
      try {
         // Returns this thread's parked transaction connection for the database if
         // beginTransaction opened one, otherwise a fresh connection.
         connection = this.getConnectionByDatabaseName(databaseName);
      } catch (SQLException e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at getConnectionByDatabaseName:")).append(e.getMessage()).toString());
         e.printStackTrace();
         // Nothing was opened, so returning here needs no cleanup; result already carries the
         // failure.
         return;
      }

      try {
         // Manual commit keeps the update, the select and the LOB writes in one unit. If the
         // connection is already in manual commit, for example a thread transaction from
         // beginTransaction, autocommit is left alone and committing is left to that owner.
         if (hasLob && connection.getAutoCommit()) {
            connection.setAutoCommit(false);
            autoCommitChanged = true;
         }

         statement = connection.createStatement();
         // Parameters are substituted into the whole clause, XML wrapper included, and the full
         // text is converted to the database charset in one pass; LOB parameters contribute only
         // their empty-LOB constructors here.
         sqlClause = (String)this.formatAppCharsetToDBCharset(databaseName, this.replaceSqlParam(sqlDomain.getClause(), params, sqlDomain.getParameterTypeList()));
         if (hasLob) {
            // a LOB clause carries an UPDATE_CLAUSE that writes empty LOBs and a SELECT_CLAUSE that locks them for writing
            String updateClause = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(sqlClause, "UPDATE_CLAUSE").getValueStr());
            String selectClause = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(sqlClause, "SELECT_CLAUSE").getValueStr());
            // From here sqlClause names the statement actually running, so error messages show the
            // update and later the select rather than the XML wrapper.
            sqlClause = updateClause;
            log.debug((new StringBuffer("Execute task[")).append(taskDomain.getName()).append("] sql clause:").append(sqlClause).toString());
            int updateCount = statement.executeUpdate(sqlClause);
            // The result value list collects one entry per executed update or query statement, in
            // task order: an update count here, a total or row count for queries, so callers can
            // index it by statement position.
            if (result.getResultValue() == null) {
               result.setResultValue(new ArrayList());
            }

            ((ArrayList)result.getResultValue()).add(new Integer(updateCount));
            sqlClause = selectClause;
            log.debug((new StringBuffer("Execute task[")).append(taskDomain.getName()).append("] sql clause:").append(sqlClause).toString());
            // This result set is not closed explicitly; closing the statement in finally releases
            // it, as JDBC closes a statement's open result set with it.
            ResultSet resultSet = statement.executeQuery(sqlClause);

            // Every returned row gets the same content, so a select matching several rows writes
            // the LOB values into each of them.
            while(resultSet.next()) {
               for(int i = 0; i < lobList.size(); ++i) {
                  ArrayList lobEntry = (ArrayList)lobList.get(i);
                  CLOB clob;
                  BufferedWriter writer;
                  OracleClob oracleClob;
                  if ("clob".equalsIgnoreCase((String)lobEntry.get(0))) {
                     // The column is handled as the application-server wrapper when it is one, and
                     // otherwise cast to the driver's CLOB class; any other type raises
                     // ClassCastException, which the catch below turns into a failed result.
                     // Closing the writer flushes the buffered text into the LOB.
                     if (resultSet.getClob(i + 1) instanceof OracleClob) {
                        oracleClob = (OracleClob)resultSet.getClob(i + 1);
                        writer = new BufferedWriter(oracleClob.getCharacterOutputStream());
                        writer.write((String)lobEntry.get(1));
                        writer.close();
                     } else {
                        clob = (CLOB)resultSet.getClob(i + 1);
                        writer = new BufferedWriter(clob.getCharacterOutputStream());
                        writer.write((String)lobEntry.get(1));
                        writer.close();
                     }
                  } else if ("blob".equalsIgnoreCase((String)lobEntry.get(0))) {
                     OracleBlob oracleBlob;
                     FilterOutputStream stream;
                     BLOB blob;
                     // Same split as for CLOBs; SysUtil.readWriteData copies the stored bytes into
                     // the binary stream, and close flushes the buffer.
                     if (resultSet.getBlob(i + 1) instanceof OracleBlob) {
                        oracleBlob = (OracleBlob)resultSet.getBlob(i + 1);
                        stream = new BufferedOutputStream(oracleBlob.getBinaryOutputStream());
                        SysUtil.readWriteData(new ByteArrayInputStream((byte[])lobEntry.get(1)), stream);
                        stream.close();
                     } else {
                        blob = (BLOB)resultSet.getBlob(i + 1);
                        stream = new BufferedOutputStream(blob.getBinaryOutputStream());
                        SysUtil.readWriteData(new ByteArrayInputStream((byte[])lobEntry.get(1)), stream);
                        stream.close();
                     }
                  }
               }
            }
         } else {
            log.debug((new StringBuffer("Execute task[")).append(taskDomain.getName()).append("] sql clause:").append(sqlClause).toString());
            int updateCount = statement.executeUpdate(sqlClause);
            if (result.getResultValue() == null) {
               result.setResultValue(new ArrayList());
            }

            ((ArrayList)result.getResultValue()).add(new Integer(updateCount));
         }

         // Commits only what this method opened; inside a caller's transaction the writes wait for
         // endTransaction.
         if (autoCommitChanged) {
            connection.commit();
         }
      } catch (Exception e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at executeUpdate:")).append(e.getMessage()).toString());
         e.printStackTrace();
         // Rollback is likewise limited to the case where this method switched autocommit off; a
         // rollback failure is added to result as a second error.
         if (autoCommitChanged) {
            try {
               connection.rollback();
            } catch (Exception rollbackError) {
               result.setSuccess(false);
               result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(rollbackError)).append("]").toString());
               log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(rollbackError)).append("]").toString());
               System.out.println((new StringBuffer("Exception at rollback:")).append(rollbackError.getMessage()).toString());
               rollbackError.printStackTrace();
            }
         }
      } finally {
         // Autocommit is restored before the connection is released, so a pooled or reused
         // connection goes back in its original mode; a failure in this cleanup also marks the
         // result failed even when the SQL succeeded.
         try {
            if (statement != null) {
               statement.close();
            }

            if (autoCommitChanged && connection != null && !connection.isClosed()) {
               connection.setAutoCommit(true);
            }
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at executeUpdate close stmt:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

         try {
            // Closes or returns the connection unless it belongs to this thread's open
            // transaction, in which case it stays open for later statements.
            this.closeConnectionByDatabaseName(databaseName, connection);
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at executeUpdate closeConnectionByDatabaseName:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

      }

   }

   /**
    * Runs one query, choosing between executePreparedQuery and the literal executeQuery by the
    * same global and per-SQL usePreparedStatement rule as updates. Paging always forces the
    * literal path, because paging rewrites the SQL text into a count query and a page query.
    */
   private void executeQueryTask(String databaseName, TaskDomain taskDomain, SqlDomain sqlDomain, ArrayList params, boolean paged, int pageSize, int currentPage, DAOResult result) {
      if (StringUtil.isNullString(databaseName)) {
         databaseName = taskDomain.getDatabaseName();
      }

      boolean usePrepared = SysUtil.getBoolean(AppEnv.getParameter("usePreparedStatement"));
      if (!StringUtil.isNullString(sqlDomain.getUsePreparedStatement())) {
         usePrepared = SysUtil.getBoolean(sqlDomain.getUsePreparedStatement());
      }

      if (paged) {
         usePrepared = false;
      }

      if (usePrepared) {
         this.executePreparedQuery(databaseName, taskDomain, sqlDomain, params, result);
      } else {
         this.executeQuery(databaseName, taskDomain, sqlDomain, params, paged, pageSize, currentPage, result);
      }

   }

   /**
    * Runs all SQL of a batch task through one Statement with addBatch and a single executeBatch.
    * params holds one entry per SQL, each a list of values for that SQL; getCurrentSqlList first
    * expands repeatable SQL so positions match. The batch gets its own transaction only when the
    * task asks for one and the connection is in autocommit; a connection already in manual commit,
    * such as a thread transaction, is left for its owner to commit. Only SQLException is caught,
    * and batch tasks leave the result value unset.
    */
   private void executeBatchTask(String databaseName, TaskDomain taskDomain, ArrayList params, DAOResult result) {
      Statement statement = null;
      String batchSql = "";
      if (StringUtil.isNullString(databaseName)) {
         databaseName = taskDomain.getDatabaseName();
      }

      Connection connection;
      try {
         connection = this.getConnectionByDatabaseName(databaseName);
      } catch (SQLException e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at getConnectionByDatabaseName:")).append(e.getMessage()).toString());
         e.printStackTrace();
         return;
      }

      // Original autocommit mode, restored in finally.
      boolean autoCommit = false;
      boolean transaction = taskDomain.isTransaction();

      try {
         // a connection already inside a transaction is left to its owner
         if (!(autoCommit = connection.getAutoCommit())) {
            transaction = false;
         }

         if (transaction) {
            // Always sets false, since this line runs only when transaction is true.
            connection.setAutoCommit(!transaction);
         }

         statement = connection.createStatement();
         // Also rewrites params in place, so index i below refers to the expanded list.
         ArrayList sqlList = this.getCurrentSqlList(taskDomain.getSqlList(), params);

         for(int i = 0; i < sqlList.size(); ++i) {
            SqlDomain sqlDomain = (SqlDomain)sqlList.get(i);
            // A statement with placeholders whose parameter list is null or empty is left out of
            // the batch instead of running with unreplaced '?'; for example "delete from t where
            // id=?" with an empty list is skipped while the others still run. Statements without
            // '?' run even with no parameters.
            boolean missingParams = sqlDomain.getClause().indexOf("?") != -1 && (params.get(i) == null || ((ArrayList)params.get(i)).size() == 0);
            if (missingParams) {
               LogMgr.debug(this.getClass(), (new StringBuffer("系统发现没有传递批处理SQL语句[")).append(sqlDomain.getClause()).append("]的参数信息,系统将自动过滤,不再执行该SQL语句!").toString());
            } else {
               String sqlClause = (String)this.formatAppCharsetToDBCharset(databaseName, this.replaceSqlParam(sqlDomain.getClause(), (ArrayList)params.get(i), sqlDomain.getParameterTypeList()));
               log.debug((new StringBuffer("Add batch sql clause to task[")).append(taskDomain.getName()).append("]:").append(sqlClause).toString());
               statement.addBatch(sqlClause);
               // batchSql serves only logs and error text; it begins with a separator and then
               // lists every added statement.
               batchSql = (new StringBuffer(String.valueOf(batchSql))).append(";\r\n").append(sqlClause).toString();
            }
         }

         log.debug((new StringBuffer("Execute task[")).append(taskDomain.getName()).append("] sql clause:").append(batchSql).toString());
         // The per-statement counts returned here are not stored; a failure during the batch
         // arrives as SQLException, which rolls back the whole batch when this method owns the
         // transaction.
         statement.executeBatch();
         if (transaction) {
            connection.commit();
         }
      } catch (SQLException e) {
         // Rollback only when this method switched autocommit off; otherwise the outer transaction
         // owner decides.
         if (transaction) {
            LogMgr.debug(this.getClass(), "正在回滚...");

            try {
               connection.rollback();
            } catch (Exception rollbackError) {
               LogMgr.debug(this.getClass(), "回滚失败");
               rollbackError.printStackTrace();
            }

            LogMgr.debug(this.getClass(), "回滚成功!");
         }

         result.setSuccess(false);
         result.appendError((new StringBuffer("批处理任务[name:")).append(taskDomain.getName()).append(",sql:").append(batchSql).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("批处理任务[name:")).append(taskDomain.getName()).append(",sql:").append(batchSql).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at executeBatch:")).append(e).toString());
         e.printStackTrace();
      } finally {
         try {
            if (statement != null) {
               statement.close();
            }

            // Resets the mode saved before the batch, turning autocommit back on after an owned
            // transaction.
            connection.setAutoCommit(autoCommit);
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("批处理任务[name:")).append(taskDomain.getName()).append(",sql:").append(batchSql).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("批处理任务[name:")).append(taskDomain.getName()).append(",sql:").append(batchSql).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at executeBatch close stmt:")).append(e).toString());
            e.printStackTrace();
         }

         try {
            this.closeConnectionByDatabaseName(databaseName, connection);
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("批处理任务[name:")).append(taskDomain.getName()).append(",sql:").append(batchSql).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("批处理任务[name:")).append(taskDomain.getName()).append(",sql:").append(batchSql).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at executeBatch closeConnectionByDatabaseName:")).append(e).toString());
            e.printStackTrace();
         }

      }

   }

   /**
    * Converts one fetched column value into the form stored in result rows: null becomes an empty
    * string, a driver BLOB becomes its bytes, and everything else becomes text (CLOB content read
    * in full) converted from the database charset to the application charset. Row cells are
    * therefore strings or byte arrays, or null when reading a BLOB fails.
    */
   private Object formatResultValue(String databaseName, Object value) {
      if (value == null) {
         return "";
      } else {
         return value instanceof BLOB ? this.blobToBytes((BLOB)value) : this.formatDBCharsetToAppCharset(databaseName, this.valueToString(value));
      }
   }

   /**
    * Counts non-overlapping occurrences of token by cutting the text after each match: "a=? and
    * b=?" with "?" gives 2. The prepared-statement runners use this as the number of values to
    * bind, so every '?' in the clause text is counted.
    */
   private int countOccurrences(String text, String token) {
      int count = 0;

      for(int index = text.indexOf(token); index != -1; index = text.indexOf(token)) {
         ++count;
         text = text.substring(index + token.length());
      }

      return count;
   }

   /**
    * Central dispatcher behind select, insert, update and delete. It copies the caller's outer
    * parameter and page lists, looks up the task, and either hands the whole task to a configured
    * executor object or runs the task's SQL itself. The built-in path expands repeatable SQL and
    * runs each statement in order by its SQL type, all writing into one DAOResult; batch tasks go
    * to executeBatchTask instead. An unknown task or an unsupported task type returns a failed
    * result without touching a database.
    */
   private DAOResult executeTask(String databaseName, String taskName, ArrayList params, ArrayList pageParams) {
      ArrayList paramList = null;
      if (params != null) {
         // A shallow copy: getCurrentSqlList may rewrite this outer list, but the per-SQL lists
         // inside are still the caller's own objects.
         paramList = (ArrayList)params.clone();
      } else {
         paramList = new ArrayList();
      }

      ArrayList pageList = null;
      if (pageParams != null) {
         pageList = (ArrayList)pageParams.clone();
      }

      DAOResult result = new DAOResult();
      TaskDomain taskDomain = daoEnv.getTaskDomain(taskName);
      if (taskDomain == null) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("找不到任务[")).append(taskName).append("],系统拒绝执行!").toString());
         return result;
      } else {
         if (taskDomain.getExecutor() != null) {
            // An executor implementing IDAO handles every task type through the same interface;
            // the task type, not the public method the caller used, picks which method is invoked.
            if (taskDomain.getExecutor() instanceof IDAO) {
               if (taskDomain.getType().equalsIgnoreCase("select")) {
                  if (StringUtil.isNullString(databaseName)) {
                     if (pageList == null) {
                        return ((IDAO)taskDomain.getExecutor()).select(taskName, paramList);
                     }

                     return ((IDAO)taskDomain.getExecutor()).select(taskName, paramList, pageList);
                  }

                  if (pageList == null) {
                     return ((IDAO)taskDomain.getExecutor()).selectByDatabase(databaseName, taskName, paramList);
                  }

                  return ((IDAO)taskDomain.getExecutor()).selectByDatabase(databaseName, taskName, paramList, pageList);
               }

               if (taskDomain.getType().equalsIgnoreCase("insert")) {
                  if (StringUtil.isNullString(databaseName)) {
                     return ((IDAO)taskDomain.getExecutor()).insert(taskName, paramList);
                  }

                  return ((IDAO)taskDomain.getExecutor()).insertByDatabase(databaseName, taskName, paramList);
               }

               if (taskDomain.getType().equalsIgnoreCase("update")) {
                  if (StringUtil.isNullString(databaseName)) {
                     return ((IDAO)taskDomain.getExecutor()).update(taskName, paramList);
                  }

                  return ((IDAO)taskDomain.getExecutor()).updateByDatabase(databaseName, taskName, paramList);
               }

               if (taskDomain.getType().equalsIgnoreCase("delete")) {
                  if (StringUtil.isNullString(databaseName)) {
                     return ((IDAO)taskDomain.getExecutor()).delete(taskName, paramList);
                  }

                  return ((IDAO)taskDomain.getExecutor()).deleteByDatabase(databaseName, taskName, paramList);
               }

               result.setSuccess(false);
               result.appendError((new StringBuffer("任务[")).append(taskName).append("]的类型[").append(taskDomain.getType()).append("]非法,系统拒绝执行!").toString());
               return result;
            }

            // Otherwise the executor is cast to the single interface for the task type, so an
            // executor on a select task must implement ISelect, and so on; a mismatch throws
            // ClassCastException.
            if (taskDomain.getType().equalsIgnoreCase("select")) {
               if (StringUtil.isNullString(databaseName)) {
                  if (pageList == null) {
                     return ((ISelect)taskDomain.getExecutor()).select(taskName, paramList);
                  }

                  return ((ISelect)taskDomain.getExecutor()).select(taskName, paramList, pageList);
               }

               if (pageList == null) {
                  return ((ISelect)taskDomain.getExecutor()).selectByDatabase(databaseName, taskName, paramList);
               }

               return ((ISelect)taskDomain.getExecutor()).selectByDatabase(databaseName, taskName, paramList, pageList);
            }

            if (taskDomain.getType().equalsIgnoreCase("insert")) {
               if (StringUtil.isNullString(databaseName)) {
                  return ((IInsert)taskDomain.getExecutor()).insert(taskName, paramList);
               }

               return ((IInsert)taskDomain.getExecutor()).insertByDatabase(databaseName, taskName, paramList);
            }

            if (taskDomain.getType().equalsIgnoreCase("update")) {
               if (StringUtil.isNullString(databaseName)) {
                  return ((IUpdate)taskDomain.getExecutor()).update(taskName, paramList);
               }

               return ((IUpdate)taskDomain.getExecutor()).updateByDatabase(databaseName, taskName, paramList);
            }

            if (taskDomain.getType().equalsIgnoreCase("delete")) {
               if (StringUtil.isNullString(databaseName)) {
                  return ((IDelete)taskDomain.getExecutor()).delete(taskName, paramList);
               }

               return ((IDelete)taskDomain.getExecutor()).deleteByDatabase(databaseName, taskName, paramList);
            }

            result.setSuccess(false);
            result.appendError((new StringBuffer("任务[")).append(taskName).append("]的类型[").append(taskDomain.getType()).append("]非法,系统拒绝执行!").toString());
            return result;
         }

         // Built-in execution. Each statement of a non-batch task gets and releases its own
         // connection, unless a thread transaction supplies the same parked one to all of them.
         if (!taskDomain.isBatch()) {
            // Defaults for unpaged queries; a paged query overwrites them from the page list.
            int pageSize = 0;
            int currentPage = 1;
            ArrayList sqlList = this.getCurrentSqlList(taskDomain.getSqlList(), paramList);
            ArrayList sqlParams;
            // Paging applies only to select tasks given a page list; any other combination runs
            // every statement unpaged.
            if (taskDomain.getType().equalsIgnoreCase("select") && pageList != null) {
               int pageListSize = 0;
               if (pageList != null) {
                  pageListSize = pageList.size();
               }

               result.setResultValue(new ArrayList());

               for(int i = 0; i < sqlList.size(); ++i) {
                  SqlDomain sqlDomain = (SqlDomain)sqlList.get(i);
                  // Parameters are matched by position after expansion; a statement beyond the end
                  // of the list runs with null parameters.
                  if (paramList != null && paramList.size() >= i + 1) {
                     sqlParams = (ArrayList)paramList.get(i);
                  } else {
                     sqlParams = null;
                  }

                  // In this branch a statement of unrecognised SQL type is skipped without a
                  // message, while the unpaged branch below prints one.
                  if (sqlDomain.getType().equalsIgnoreCase("procedure")) {
                     this.executeProcedure(databaseName, taskDomain, sqlDomain, sqlParams, result);
                  } else if (sqlDomain.getType().equalsIgnoreCase("update")) {
                     this.executeUpdateWithLobs(databaseName, taskDomain, sqlDomain, sqlParams, result);
                  } else if (sqlDomain.getType().equalsIgnoreCase("query")) {
                     // page parameters come in pairs (page size, current page) per SQL statement
                     boolean paged;
                     // For example, with pageList [10, 3, null, null] the first query pages with
                     // size 10 at page 3, and the second query, finding a null size, runs unpaged.
                     // Entries must be Integer objects; a non-positive page is raised to 1 here,
                     // and executeQuery later clamps it to the last page.
                     if (pageListSize >= (i + 1) * 2 && pageList.get((i + 1) * 2 - 2) != null) {
                        paged = true;
                        pageSize = (Integer)pageList.get((i + 1) * 2 - 2);
                        currentPage = (Integer)pageList.get((i + 1) * 2 - 1);
                        if (currentPage <= 0) {
                           currentPage = 1;
                        }
                     } else {
                        paged = false;
                     }

                     this.executeQueryTask(databaseName, taskDomain, sqlDomain, sqlParams, paged, pageSize, currentPage, result);
                  }
               }
            } else {
               for(int i = 0; i < sqlList.size(); ++i) {
                  SqlDomain sqlDomain = (SqlDomain)sqlList.get(i);
                  if (paramList != null && paramList.size() >= i + 1) {
                     sqlParams = (ArrayList)paramList.get(i);
                  } else {
                     sqlParams = null;
                  }

                  if (sqlDomain.getType().equalsIgnoreCase("procedure")) {
                     this.executeProcedure(databaseName, taskDomain, sqlDomain, sqlParams, result);
                  } else if (sqlDomain.getType().equalsIgnoreCase("update")) {
                     this.executeUpdateWithLobs(databaseName, taskDomain, sqlDomain, sqlParams, result);
                  } else if (sqlDomain.getType().equalsIgnoreCase("query")) {
                     this.executeQueryTask(databaseName, taskDomain, sqlDomain, sqlParams, false, pageSize, currentPage, result);
                  } else {
                     // An unknown type is reported on standard output and skipped; the remaining
                     // statements still run and the result is not marked failed.
                     System.out.println((new StringBuffer("非法SQL 类型[task:")).append(taskDomain.getName()).append(",SQL-TYPE:").append(sqlDomain.getType()).append("],应为[query,update,procedure]中之一,系统退出不进行处理!").toString());
                  }
               }
            }

            return result;
         } else {
            // Batch tasks ignore the page list.
            this.executeBatchTask(databaseName, taskDomain, paramList, result);
            return result;
         }
      }
   }

   /**
    * Binds the first paramCount values to a PreparedStatement by declared type, positions starting
    * at 1. Values must already be the matching Java type (Integer, Long, java.sql.Date, Float,
    * Double) or the cast throws ClassCastException, and a null numeric value fails when unboxed.
    * String values are converted to the database charset. When the type list is shorter than
    * paramCount, a missing type reuses the previous non-string type: with types [Integer] and
    * three placeholders, all three are bound with setInt.
    */
   private void setPreparedParams(String databaseName, PreparedStatement statement, ArrayList params, ArrayList paramTypes, int paramCount) throws SQLException {
      String paramType = "String";
      if (params != null) {
         for(int i = 0; i < paramCount; ++i) {
            if (paramTypes != null && paramTypes.size() >= i + 1) {
               paramType = (String)paramTypes.get(i);
            }

            if (paramType.equalsIgnoreCase("Integer")) {
               statement.setInt(i + 1, (Integer)params.get(i));
            } else if (paramType.equalsIgnoreCase("Long")) {
               statement.setLong(i + 1, (Long)params.get(i));
            } else if (paramType.equalsIgnoreCase("Date")) {
               statement.setDate(i + 1, (Date)params.get(i));
            } else if (paramType.equalsIgnoreCase("Float")) {
               statement.setFloat(i + 1, (Float)params.get(i));
            } else if (paramType.equalsIgnoreCase("Double")) {
               statement.setDouble(i + 1, (Double)params.get(i));
            } else {
               statement.setString(i + 1, (String)this.formatAppCharsetToDBCharset(databaseName, (String)params.get(i)));
               paramType = "String";
            }
         }

      }
   }

   /**
    * Registers an OUT parameter position with the JDBC type code matching the type name, trimmed
    * and upper-cased; the integer codes are the java.sql.Types constants of the same names. Any
    * other name, DATE_YYYYMMDD included, is registered with the VARCHAR code.
    */
   private void registerOutParameter(CallableStatement statement, int index, String type) throws SQLException {
      String upperType = type.trim().toUpperCase();
      if ("VARCHAR".equals(upperType)) {
         statement.registerOutParameter(index, 12);
      } else if ("CHAR".equals(upperType)) {
         statement.registerOutParameter(index, 1);
      } else if ("NUMERIC".equals(upperType)) {
         statement.registerOutParameter(index, 2);
      } else if ("DOUBLE".equals(upperType)) {
         statement.registerOutParameter(index, 8);
      } else if ("FLOAT".equals(upperType)) {
         statement.registerOutParameter(index, 6);
      } else if ("INTEGER".equals(upperType)) {
         statement.registerOutParameter(index, 4);
      } else if ("DATE".equals(upperType)) {
         statement.registerOutParameter(index, 91);
      } else {
         statement.registerOutParameter(index, 12);
      }

   }

   /**
    * Binds an IN value after converting it through its text form, so "7" and the Integer 7 bind
    * alike under INTEGER, while "7.5" under INTEGER throws NumberFormatException. NUMERIC and
    * DOUBLE bind as double, DATE requires a java.sql.Date object, DATE_YYYYMMDD parses the text
    * with SysUtil.getSqlDate, and any other name, CHAR included, binds as a string. A null value
    * under VARCHAR binds the four-letter text null rather than SQL NULL.
    */
   private void setCallableParam(CallableStatement statement, int index, String type, Object value) throws SQLException {
      String upperType = type.trim().toUpperCase();
      if ("VARCHAR".equals(upperType)) {
         statement.setString(index, String.valueOf(value));
      } else if ("NUMERIC".equals(upperType)) {
         statement.setDouble(index, (new Double(String.valueOf(value))).doubleValue());
      } else if ("DOUBLE".equals(upperType)) {
         statement.setDouble(index, (new Double(String.valueOf(value))).doubleValue());
      } else if ("FLOAT".equals(upperType)) {
         statement.setFloat(index, (new Float(String.valueOf(value))).floatValue());
      } else if ("INTEGER".equals(upperType)) {
         statement.setInt(index, (new Integer(String.valueOf(value))).intValue());
      } else if ("DATE".equals(upperType)) {
         statement.setDate(index, (Date)value);
      } else if ("DATE_YYYYMMDD".equals(upperType)) {
         statement.setDate(index, SysUtil.getSqlDate(String.valueOf(value)));
      } else {
         statement.setString(index, String.valueOf(value));
      }

   }

   /**
    * Reads a BLOB fully into an array sized from its length; the loop is needed because one read
    * may return fewer bytes than asked. It also stops at end of stream, so a shorter stream leaves
    * trailing zero bytes. Errors are logged and yield null, which then becomes the cell value.
    */
   private byte[] blobToBytes(BLOB blob) {
      try {
         InputStream stream = blob.getBinaryStream();
         byte[] bytes = new byte[(int)blob.length()];
         int offset = 0;
         int read;
         while(offset < bytes.length && (read = stream.read(bytes, offset, bytes.length - offset)) != -1) {
            offset += read;
         }
         stream.close();
         return bytes;
      } catch (SQLException e) {
         e.printStackTrace();
         log.error(e.getMessage(), e);
         return null;
      } catch (IOException e) {
         e.printStackTrace();
         log.error(e.getMessage(), e);
         return null;
      }
   }

   /**
    * Reads the CLOB text in pieces of the CLOB's chunk size until end of stream; an I/O or SQL
    * error is logged and yields an empty string, so in the result a read failure looks the same as
    * empty content.
    */
   private String clobToString(CLOB clob) {
      StringBuffer buffer;
      try {
         char[] chunk = new char[clob.getChunkSize()];
         Reader reader = clob.characterStreamValue();
         buffer = new StringBuffer();
         int read;
         while((read = reader.read(chunk)) != -1) {
            buffer.append(new String(chunk, 0, read));
         }

         reader.close();
      } catch (IOException e) {
         e.printStackTrace();
         log.error(e.getMessage(), e);
         return "";
      } catch (SQLException e) {
         e.printStackTrace();
         log.error(e.getMessage(), e);
         return "";
      }

      return buffer.toString();
   }

   /**
    * Loads the driver class and creates one instance; by JDBC convention loading the class lets
    * DriverManager find the driver later in createConnectionByDriver. The domain is marked inited
    * only on success; each failure is logged and leaves it uninitialised.
    */
   private void initDriver(DatabaseDomain domain) {
      log.debug((new StringBuffer("initing... Driver:")).append(domain.getDriver()).toString());

      try {
         Class driverClass = Class.forName(domain.getDriver());
         driverClass.newInstance();
         log.debug("success inited Driver !!!");
         domain.setInited(true);
      } catch (InstantiationException e) {
         log.error((new StringBuffer("cannot register driver:")).append(domain.getDriver()).append("  InstantiationException:").append(e.getMessage()).toString());
         e.printStackTrace();
      } catch (ClassNotFoundException e) {
         log.error((new StringBuffer("cannot register driver:")).append(domain.getDriver()).append("  ClassNotFoundException:").append(e.getMessage()).toString());
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         log.error((new StringBuffer("cannot register driver:")).append(domain.getDriver()).append("  IllegalAccessException:").append(e.getMessage()).toString());
         e.printStackTrace();
      }

   }

   /**
    * Text form of a fetched value: null becomes an empty string, a driver CLOB is read in full,
    * and anything else goes through String.valueOf.
    */
   private String valueToString(Object value) {
      if (value == null) {
         return "";
      } else {
         return value instanceof CLOB ? this.clobToString((CLOB)value) : String.valueOf(value);
      }
   }

   /**
    * Subtracts one from the per-database count, treating a missing entry as zero.
    */
   private void decreaseConnectionCount(String databaseName) {
      synchronized(connectionCounts) {
         int count = 0;
         if (connectionCounts.containsKey(databaseName)) {
            count = (Integer)connectionCounts.get(databaseName);
         }

         connectionCounts.put(databaseName, new Integer(count - 1));
      }
   }

   /**
    * Runs one update through a PreparedStatement: the clause is prepared as written, without
    * charset conversion, and only string parameters are converted while binding. The number of '?'
    * in the clause decides how many values setPreparedParams binds. The update count is appended
    * to the result value list, and failures are recorded in result rather than thrown.
    */
   private void executePreparedUpdate(String databaseName, TaskDomain taskDomain, SqlDomain sqlDomain, ArrayList params, DAOResult result) {
      PreparedStatement statement = null;
      String sqlClause = "";
      boolean autoCommitChanged = false;

      Connection connection;
      try {
         connection = this.getConnectionByDatabaseName(databaseName);
      } catch (SQLException e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at getConnectionByDatabaseName:")).append(e.getMessage()).toString());
         e.printStackTrace();
         return;
      }

      try {
         sqlClause = sqlDomain.getClause();
         statement = connection.prepareStatement(sqlDomain.getClause());
         int paramCount = this.countOccurrences(sqlDomain.getClause(), "?");
         this.setPreparedParams(databaseName, statement, params, sqlDomain.getParameterTypeList(), paramCount);
         log.debug((new StringBuffer("Use PreparedStatement Execute task[")).append(taskDomain.getName()).append("] sql clause:").append(sqlClause).append(",param:").append(params).toString());
         int updateCount = statement.executeUpdate();
         if (result.getResultValue() == null) {
            result.setResultValue(new ArrayList());
         }

         ((ArrayList)result.getResultValue()).add(new Integer(updateCount));
      } catch (Exception e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at executeUpdate:")).append(e.getMessage()).toString());
         e.printStackTrace();
         if (autoCommitChanged) {
            try {
               connection.rollback();
            } catch (Exception rollbackError) {
               result.setSuccess(false);
               result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(rollbackError)).append("]").toString());
               log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(rollbackError)).append("]").toString());
               System.out.println((new StringBuffer("Exception at rollback:")).append(rollbackError.getMessage()).toString());
               rollbackError.printStackTrace();
            }
         }
      } finally {
         try {
            if (statement != null) {
               statement.close();
            }
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at executeUpdate close stmt:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

         try {
            this.closeConnectionByDatabaseName(databaseName, connection);
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at executeUpdate closeConnectionByDatabaseName:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

      }

   }

   /**
    * Runs one query by literal substitution and appends its rows, as one list of row lists, to
    * result. Paged: a count query runs first and its total is added to the result value list, the
    * page is clamped to the last page, then the driver-specific page SQL runs. Unpaged: the
    * substituted SQL runs and the number of rows read is added instead. Rows are appended in
    * finally, so a failed query still contributes an entry, empty or partial, and later statements
    * keep their positions in the result.
    */
   private void executeQuery(String databaseName, TaskDomain taskDomain, SqlDomain sqlDomain, ArrayList params, boolean paged, int pageSize, int currentPage, DAOResult result) {
      Statement statement = null;
      ResultSet resultSet = null;
      ArrayList rows = new ArrayList();
      String sqlClause = "";

      Connection connection;
      try {
         connection = this.getConnectionByDatabaseName(databaseName);
      } catch (SQLException e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at getConnectionByDatabaseName:")).append(e.getMessage()).toString());
         e.printStackTrace();
         return;
      }

      try {
         statement = connection.createStatement();
         // Substitution happens once; the same text feeds both the count query and the page query.
         String paramSql = this.replaceSqlParam(sqlDomain.getClause(), params, sqlDomain.getParameterTypeList());
         if (result.getResultValue() == null) {
            result.setResultValue(new ArrayList());
         }

         ArrayList resultValue = (ArrayList)result.getResultValue();
         if (paged) {
            // Count SQL is derived from the substituted text and only then converted to the
            // database charset, the same order as for the page SQL below.
            sqlClause = (String)this.formatAppCharsetToDBCharset(databaseName, this.transToCountSql(paramSql, databaseName, ""));
            log.debug((new StringBuffer("Execute task[")).append(taskDomain.getName()).append("] sql clause:").append(sqlClause).toString());
            resultSet = statement.executeQuery(sqlClause);
            int totalCount = 0;
            if (resultSet.next()) {
               totalCount = resultSet.getInt(1);
            }

            resultValue.add(new Integer(totalCount));
            resultSet.close();
            // clamp the requested page to the last existing page
            int pageCount = totalCount / pageSize;
            // Example: 25 rows at page size 10 gives 25/10 = 2 with remainder 5, so 3 pages, and a
            // request for page 5 becomes page 3. Fewer rows than one page, or none, gives 0 full
            // pages and forces page 1.
            if (pageCount == 0) {
               currentPage = 1;
            } else {
               if (totalCount % pageSize != 0) {
                  ++pageCount;
               }

               if (currentPage >= pageCount) {
                  currentPage = pageCount;
               }
            }

            sqlClause = (String)this.formatAppCharsetToDBCharset(databaseName, this.transToDivPageSql(paramSql, pageSize, currentPage, databaseName));
            log.debug((new StringBuffer("Execute task[")).append(taskDomain.getName()).append("] sql clause:").append(sqlClause).toString());
            resultSet = statement.executeQuery(sqlClause);
         } else {
            sqlClause = (String)this.formatAppCharsetToDBCharset(databaseName, paramSql);
            log.debug((new StringBuffer("Execute task[")).append(taskDomain.getName()).append("] sql clause:").append(sqlClause).toString());
            resultSet = statement.executeQuery(sqlClause);
         }

         ResultSetMetaData metaData = resultSet.getMetaData();
         result.appendDAOResultMetaData(this.transDBResultSetMetaDataToDAOResultMetaData(metaData));
         int columnCount = metaData.getColumnCount();
         // For drivers whose name contains SYBASE the page SQL is the query unchanged, so the rows
         // of the page are picked out here while reading.
         boolean sybaseDb = this.isSybaseDb(databaseName);
         if (sybaseDb && paged) {
            // Sybase SQL is not rewritten for paging, so skip to the page while reading
            int rowNo = 1;
            // Example: page size 10 and page 3 keep rows 21 to 30 and stop reading after row 30.
            int firstRow = pageSize * (currentPage - 1) + 1;
            int lastRow = pageSize * currentPage;

            while(resultSet.next()) {
               if (rowNo >= firstRow && rowNo <= lastRow) {
                  ArrayList row = new ArrayList();

                  for(int i = 0; i < columnCount; ++i) {
                     row.add(this.formatResultValue(databaseName, resultSet.getObject(i + 1)));
                  }

                  rows.add(row);
               }

               ++rowNo;
               if (rowNo > lastRow) {
                  break;
               }
            }
         } else {
            while(resultSet.next()) {
               ArrayList row = new ArrayList();

               for(int i = 0; i < columnCount; ++i) {
                  row.add(this.formatResultValue(databaseName, resultSet.getObject(i + 1)));
               }

               rows.add(row);
            }
         }

         // Paged queries already added the count query's total, so each successful query adds
         // exactly one number.
         if (!paged) {
            resultValue.add(new Integer(rows.size()));
         }
      } catch (SQLException e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at query:")).append(e.getMessage()).toString());
         e.printStackTrace();
      } finally {
         // Appended even after an exception so that result row lists stay aligned with statement
         // order.
         result.appendResult(rows);

         try {
            if (resultSet != null) {
               resultSet.close();
            }

            if (statement != null) {
               statement.close();
            }
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at query close rs and stmt:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

         try {
            this.closeConnectionByDatabaseName(databaseName, connection);
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at query closeConnectionByDatabaseName:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

      }

   }

   /**
    * Reads one OUT value after execution. Numeric types come back as the text of the Java number,
    * so NUMERIC 5 reads as "5.0" and INTEGER 5 as "5"; DATE returns the java.sql.Date object, and
    * any other name is read as a string.
    */
   private Object getOutParameterValue(CallableStatement statement, int index, String type) throws SQLException {
      String upperType = type.trim().toUpperCase();
      if ("VARCHAR".equals(upperType)) {
         return statement.getString(index);
      } else if ("CHAR".equals(upperType)) {
         return statement.getString(index);
      } else if ("NUMERIC".equals(upperType)) {
         return String.valueOf(statement.getDouble(index));
      } else if ("DOUBLE".equals(upperType)) {
         return String.valueOf(statement.getDouble(index));
      } else if ("FLOAT".equals(upperType)) {
         return String.valueOf(statement.getFloat(index));
      } else if ("INTEGER".equals(upperType)) {
         return String.valueOf(statement.getInt(index));
      } else {
         return "DATE".equals(upperType) ? statement.getDate(index) : statement.getString(index);
      }
   }

   /**
    * Looks up the application-server data source by its configured name; the domain is marked
    * inited only when the lookup succeeds, and a NamingException is only logged.
    */
   private void loadDataSource(DatabaseDomain domain) {
      log.debug((new StringBuffer("loading... DataSource:")).append(domain.getDataSource()).toString());

      try {
         domain.setDataSource(AppServerMgr.getDataSource(domain.getDataSourceName()));
         log.debug("success loaded DataSource !!!");
         domain.setInited(true);
      } catch (NamingException e) {
         log.error((new StringBuffer("cannot get connection from datasource:")).append(e).toString());
         e.printStackTrace();
      }

   }

   /**
    * Appends text to the SQL debug file in the configuration directory. Before writing it checks
    * the file size; past the limit the old backup is deleted and the current file renamed to the
    * backup name, so at most one backup exists. Synchronized on the instance so two writers do not
    * rotate or append at the same moment.
    */
   private synchronized void writeDebugSql(String text) {
      String fileName = (new StringBuffer(String.valueOf(AppEnv.getConfigFilePath()))).append("/DAO_DEBUG_SQL_CLAUSE.TXT").toString();
      String backupName = (new StringBuffer(String.valueOf(fileName))).append("_bak").toString();
      File file = new File(fileName);
      File backupFile = new File(backupName);
      long size = FileUtil.getSize(fileName);
      // rotate the debug file once it grows beyond 20 MB
      if (size > 20971520L) {
         FileUtil.deleteFile(backupName);
         file.renameTo(backupFile);
      }

      FileUtil.writeFile(fileName, text, true);
   }

   /**
    * Runs one query through a PreparedStatement with values bound by setPreparedParams, then
    * appends the fetched row count to the result value list and the rows to result. It never
    * pages, since executeQueryTask sends paged queries to executeQuery.
    */
   private void executePreparedQuery(String databaseName, TaskDomain taskDomain, SqlDomain sqlDomain, ArrayList params, DAOResult result) {
      PreparedStatement statement = null;
      ResultSet resultSet = null;
      ArrayList rows = new ArrayList();
      String sqlClause = "";

      Connection connection;
      try {
         connection = this.getConnectionByDatabaseName(databaseName);
      } catch (SQLException e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at getConnectionByDatabaseName:")).append(e.getMessage()).toString());
         e.printStackTrace();
         return;
      }

      try {
         sqlClause = sqlDomain.getClause();
         statement = connection.prepareStatement(sqlDomain.getClause());
         int paramCount = this.countOccurrences(sqlDomain.getClause(), "?");
         this.setPreparedParams(databaseName, statement, params, sqlDomain.getParameterTypeList(), paramCount);
         if (result.getResultValue() == null) {
            result.setResultValue(new ArrayList());
         }

         ArrayList resultValue = (ArrayList)result.getResultValue();
         log.debug((new StringBuffer("Use PreparedStatement Execute task[")).append(taskDomain.getName()).append("] sql clause:").append(sqlClause).append(",param:").append(params).toString());
         resultSet = statement.executeQuery();
         ResultSetMetaData metaData = resultSet.getMetaData();
         result.appendDAOResultMetaData(this.transDBResultSetMetaDataToDAOResultMetaData(metaData));
         int columnCount = metaData.getColumnCount();

         while(resultSet.next()) {
            ArrayList row = new ArrayList();

            for(int i = 0; i < columnCount; ++i) {
               row.add(this.formatResultValue(databaseName, resultSet.getObject(i + 1)));
            }

            rows.add(row);
         }

         resultValue.add(new Integer(rows.size()));
      } catch (SQLException e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at query:")).append(e.getMessage()).toString());
         e.printStackTrace();
      } finally {
         result.appendResult(rows);

         try {
            if (resultSet != null) {
               resultSet.close();
            }

            if (statement != null) {
               statement.close();
            }
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at query close rs and stmt:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

         try {
            this.closeConnectionByDatabaseName(databaseName, connection);
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at query closeConnectionByDatabaseName:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

      }

   }

   /**
    * Opens a new physical connection with the domain's URL and credentials, through the driver
    * that initDriver loaded.
    */
   private Connection createConnectionByDriver(DatabaseDomain domain) throws SQLException {
      Connection connection = DriverManager.getConnection(domain.getUrl(), domain.getUser(), domain.getPassword());
      log.debug((new StringBuffer("get connection from Driver:")).append(connection).toString());
      return connection;
   }

   /**
    * Calls a stored procedure; the trimmed clause goes to prepareCall with no parameter
    * substitution or charset conversion. Each parameter type entry has the form direction.type,
    * and its list position gives the JDBC position. After execution one entry is added to result
    * holding, in order: the list of OUT values if any, then a one-element list with the text of
    * each update count, and a row list for each result set. Result set metadata is appended per
    * result set.
    */
   private void executeProcedure(String databaseName, TaskDomain taskDomain, SqlDomain sqlDomain, ArrayList params, DAOResult result) {
      CallableStatement statement = null;
      ArrayList results = new ArrayList();
      String sqlClause = "";
      if (StringUtil.isNullString(databaseName)) {
         databaseName = taskDomain.getDatabaseName();
      }

      Connection connection;
      try {
         connection = this.getConnectionByDatabaseName(databaseName);
      } catch (SQLException e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at getConnectionByDatabaseName:")).append(e.getMessage()).toString());
         e.printStackTrace();
         return;
      }

      try {
         sqlClause = sqlDomain.getClause().trim();
         statement = connection.prepareCall(sqlClause);
         ArrayList outParams = new ArrayList();
         // IN values are taken from params in order, counted apart from the JDBC position.
         // Example: types [IN.VARCHAR, OUT.INTEGER, INOUT.NUMERIC] with params ["abc", 2] binds
         // "abc" at position 1, registers position 2, and binds 2 at position 3 while also
         // registering it for output.
         int inIndex = 0;

         // each parameter type is written as "<direction>.<type>", e.g. "IN.VARCHAR"
         for(int i = 0; i < sqlDomain.getParameterTypeList().size(); ++i) {
            String paramDef = ((String)sqlDomain.getParameterTypeList().get(i)).trim();
            // Every entry must contain a dot; without one substring throws
            // StringIndexOutOfBoundsException, which is not a SQLException and so leaves the
            // method after the finally block runs.
            int dotIndex = paramDef.indexOf(".");
            String direction = paramDef.substring(0, dotIndex).trim();
            String paramType = paramDef.substring(dotIndex + 1).trim();
            if ("IN".equalsIgnoreCase(direction) || "INOUT".equalsIgnoreCase(direction)) {
               this.setCallableParam(statement, i + 1, paramType, params.get(inIndex));
               ++inIndex;
            }

            if ("OUT".equalsIgnoreCase(direction) || "INOUT".equalsIgnoreCase(direction)) {
               this.registerOutParameter(statement, i + 1, paramType);
               ArrayList outParam = new ArrayList();
               // The position is stored as text and parsed back to an int when the value is read.
               outParam.add(String.valueOf(i + 1));
               outParam.add(paramType);
               outParams.add(outParam);
            }
         }

         statement.execute();
         if (outParams.size() > 0) {
            ArrayList outValues = new ArrayList();

            for(int i = 0; i < outParams.size(); ++i) {
               ArrayList outParam = (ArrayList)outParams.get(i);
               // OUT values are read right after execute, before any result sets are walked, and
               // string values are converted from the database charset.
               outValues.add(this.formatDBCharsetToAppCharset(databaseName, this.getOutParameterValue(statement, (new Integer((String)outParam.get(0))).intValue(), (String)outParam.get(1))));
            }

            results.add(outValues);
         }

         // Walks every result the call produced using the JDBC rule that results are exhausted
         // only when getMoreResults is false and the update count is -1. A non-negative update
         // count is recorded and moved past; otherwise the current result set, if any, is read in
         // full.
         while(true) {
            int updateCount;
            if ((updateCount = statement.getUpdateCount()) > 0) {
               ArrayList countRow = new ArrayList();
               countRow.add(String.valueOf(updateCount));
               results.add(countRow);
               statement.getMoreResults();
               continue;
            }

            if (updateCount == 0) {
               ArrayList countRow = new ArrayList();
               countRow.add(String.valueOf(updateCount));
               results.add(countRow);
               statement.getMoreResults();
               continue;
            }

            ResultSet resultSet = statement.getResultSet();
            if (resultSet != null) {
               ResultSetMetaData metaData = resultSet.getMetaData();
               result.appendDAOResultMetaData(this.transDBResultSetMetaDataToDAOResultMetaData(metaData));
               int columnCount = metaData.getColumnCount();
               ArrayList rows = new ArrayList();

               while(resultSet.next()) {
                  ArrayList row = new ArrayList();

                  for(int i = 0; i < columnCount; ++i) {
                     row.add(this.formatResultValue(databaseName, resultSet.getObject(i + 1)));
                  }

                  rows.add(row);
               }

               results.add(rows);
            }

            // The return inside try still runs finally, which appends the collected results and
            // releases the statement and connection.
            if (!statement.getMoreResults() && statement.getUpdateCount() == -1) {
               return;
            }
         }
      } catch (SQLException e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at query:")).append(e.getMessage()).toString());
         e.printStackTrace();
      } finally {
         result.appendResult(results);

         try {
            if (statement != null) {
               statement.close();
            }
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at query close cStmt:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

         try {
            this.closeConnectionByDatabaseName(databaseName, connection);
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at query closeConnectionByDatabaseName:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

      }

   }

   /**
    * Borrows a connection from the data source that loadDataSource stored on the domain.
    */
   private Connection createConnectionByDataSource(DatabaseDomain domain) throws SQLException {
      Connection connection = null;
      connection = domain.getDataSource().getConnection();
      log.debug((new StringBuffer("get connection from datasource:")).append(connection).toString());
      return connection;
   }

   /**
    * Borrows from the domain's pool; a null or already closed connection is handed back to the
    * pool and reported as SQLException, so only an open connection is returned.
    */
   private Connection createConnectionByPool(DatabaseDomain domain) throws SQLException {
      Connection connection = null;
      if ((connection = domain.getJdlsConnectionPool().getConnection()) != null && !connection.isClosed()) {
         log.debug((new StringBuffer("get connection from JdlsConnectionPool:")).append(connection).toString());
         return connection;
      } else {
         domain.getJdlsConnectionPool().returnConnection(connection);
         throw new SQLException((new StringBuffer("数据库[")).append(domain.getName()).append("]连接不上!").toString());
      }
   }

   /**
    * Starts a transaction with the default timeout value -1.
    */
   public void beginTransaction(String databaseName) throws Exception {
      this.beginTransaction(databaseName, -1);
   }

   /**
    * Starts a manual-commit transaction for the current thread on one database. The per-thread map
    * is created on first use under the outer lock. A second call from the same thread name only
    * logs a warning, so transactions do not nest. Otherwise a real connection is taken, bypassing
    * any parked one; it must be open and in autocommit, and a connection already in manual commit
    * is released and rejected. The connection is then switched to manual commit and parked under
    * the thread name, where getConnectionByDatabaseName finds it and closeConnectionByDatabaseName
    * leaves it open until endTransaction.
    */
   public void beginTransaction(String databaseName, int timeout) throws Exception {
      HashMap threadConnections = null;
      synchronized(transactionConnections) {
         if (!transactionConnections.containsKey(databaseName)) {
            threadConnections = new HashMap();
            transactionConnections.put(databaseName, threadConnections);
         } else {
            threadConnections = (HashMap)transactionConnections.get(databaseName);
         }
      }

      String threadName = Thread.currentThread().getName();
      if (threadConnections.containsKey(threadName)) {
         LogMgr.warn(this.getClass(), (new StringBuffer("当前线程[")).append(threadName).append("]已经启动了数据库[").append(databaseName).append("]上的事务,不能重复启动!").toString());
      } else {
         Connection connection;
         if ((connection = this.getTrueConnectionByDatabaseName(databaseName)) != null && !connection.isClosed()) {
            boolean autoCommit;
            try {
               autoCommit = connection.getAutoCommit();
            } catch (SQLException e) {
               // Each failure path here releases the connection before throwing, so the connection
               // count stays balanced.
               this.closeTrueConnectionByDatabaseName(databaseName, connection);
               log.error((new StringBuffer("数据库[")).append(databaseName).append("]上的连接获取出现异常,无法启动事务!错误为:[").append(e.getMessage()).append("]").toString(), e);
               throw new Exception((new StringBuffer("数据库[")).append(databaseName).append("]上的连接获取出现异常,无法启动事务!错误为:[").append(e.getMessage()).append("]").toString());
            }

            // Manual commit already on means another party controls the connection, for instance a
            // container-managed transaction, so a second transaction is refused.
            if (!autoCommit) {
               this.closeTrueConnectionByDatabaseName(databaseName, connection);
               throw new Exception((new StringBuffer("当前获取的数据库[")).append(databaseName).append("]上的连接已经是事务连接[可能是容器管理事务],你不能再启动事务!").toString());
            }

            try {
               connection.setAutoCommit(false);
            } catch (SQLException e) {
               this.closeTrueConnectionByDatabaseName(databaseName, connection);
               log.error((new StringBuffer("数据库[")).append(databaseName).append("]上的连接获取出现异常,无法启动事务!错误为:[").append(e.getMessage()).append("]").toString(), e);
               throw new Exception((new StringBuffer("数据库[")).append(databaseName).append("]上的连接获取出现异常,无法启动事务!错误为:[").append(e.getMessage()).append("]").toString());
            }

            synchronized(threadConnections) {
               threadConnections.put(threadName, connection);
            }

            LogMgr.debug(this.getClass(), (new StringBuffer("当前线程[")).append(threadName).append("]上启动了一个数据库[").append(databaseName).append("]上的DAO事务...").toString());
            LogMgr.debug(this.getClass(), (new StringBuffer("当前系统所有的事务情况为[")).append(transactionConnections).append("]!").toString());
         } else {
            this.closeTrueConnectionByDatabaseName(databaseName, connection);
            throw new Exception((new StringBuffer("数据库[")).append(databaseName).append("]上的连接获取出现异常,无法启动事务!").toString());
         }
      }
   }

   /**
    * Resolves a class by name and turns a missing class into NoClassDefFoundError, which
    * propagates out of the static initializer.
    */
   static Class load$(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Returns the field-by-field copy from Object.clone, or null when Object.clone throws
    * CloneNotSupportedException, which it does unless the class is Cloneable.
    */
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   /**
    * Releases a connection unless the current thread has an open transaction on this database; in
    * that case the call does nothing, which lets every runner release connections unconditionally.
    * The passed connection is not compared with the parked one.
    */
   public void closeConnectionByDatabaseName(String databaseName, Connection connection) throws SQLException {
      if (!this.existCurrentTransactionConnection(databaseName)) {
         this.closeTrueConnectionByDatabaseName(databaseName, connection);
      }
   }

   /**
    * Releases using the database configured on the named task.
    */
   public void closeConnectionByTaskName(String taskName, Connection connection) throws SQLException {
      this.closeConnectionByDatabaseName(this.getTaskDomain(taskName).getDatabaseName(), connection);
   }

   /**
    * Really releases a connection, whatever transactions exist. Only the jdls channel returns it
    * to the domain's pool; every other channel closes it. The count is then decremented, and the
    * autocommit mode read beforehand serves only the log line.
    */
   public void closeTrueConnectionByDatabaseName(String databaseName, Connection connection) throws SQLException {
      DatabaseDomain domain = DAOEnv.getInstance().getDatabaseDomain(databaseName);
      boolean autoCommit = true;
      if (connection != null && !connection.isClosed()) {
         autoCommit = connection.getAutoCommit();
      }

      if (domain.getConnectChannel().equalsIgnoreCase("jdls")) {
         domain.getJdlsConnectionPool().returnConnection(connection);
      } else {
         connection.close();
      }

      this.decreaseConnectionCount(databaseName);
      log.debug((new StringBuffer("close connection[autoCommit is ")).append(autoCommit).append("] from database[").append(databaseName).append("],current connections is ").append(this.getCurrentConnectionCount(databaseName)).append(";\r\n").toString());
   }

   /**
    * Like insert, update and select, delete only forwards to executeTask; the configured task
    * type, not this method's name, decides which statements run.
    */
   public DAOResult delete(String taskName, ArrayList params) {
      return this.executeTask((String)null, taskName, params, (ArrayList)null);
   }

   public DAOResult deleteByDatabase(String databaseName, String taskName, ArrayList params) {
      return this.executeTask(databaseName, taskName, params, (ArrayList)null);
   }

   /**
    * Removes the last ORDER BY so a count query does not sort. The cut is made at the last " ORDER
    * BY", but the text is returned untouched when a "WHERE " or a ")" appears at or after that
    * point. Example: "select a from t order by a" becomes "select a from t", while "select * from
    * (select a from t order by a) x" comes back unchanged because the ")" follows the ORDER BY.
    */
   public String deleteOrderBySql(String sql) {
      String upperSql = sql.toUpperCase();
      int orderByIndex = upperSql.lastIndexOf(" ORDER BY");
      int whereIndex = upperSql.lastIndexOf("WHERE ");
      int bracketIndex = upperSql.lastIndexOf(")");
      if (orderByIndex != -1) {
         if (whereIndex != -1 && whereIndex >= orderByIndex) {
            return sql;
         } else {
            return bracketIndex != -1 && bracketIndex >= orderByIndex ? sql : sql.substring(0, orderByIndex);
         }
      } else {
         return sql;
      }
   }

   /**
    * Returns the part of a query after the FROM that closes its outermost select list, for
    * building a count query. The upper-cased copy has tabs, line breaks and parentheses replaced
    * by spaces one for one, so its offsets still index the original text. Example: "SELECT a,
    * (SELECT max(b) FROM u) FROM t WHERE c=1" returns " t WHERE c=1", because the nested SELECT
    * raises the depth and its FROM lowers it again before the outer FROM is reached.
    */
   public String deleteSqlSelectFieldList(String sql) {
      String upperSql = sql.toUpperCase();
      upperSql = StringUtil.replaceStr(upperSql, "\t", " ");
      upperSql = StringUtil.replaceStr(upperSql, "\r", " ");
      upperSql = StringUtil.replaceStr(upperSql, "\n", " ");
      upperSql = StringUtil.replaceStr(upperSql, "(", " ");
      upperSql = StringUtil.replaceStr(upperSql, ")", " ");
      // With UNION, GROUP or DISTINCT the row count of the query differs from that of its FROM
      // part, so the whole query is wrapped in parentheses and counted as a subquery instead.
      if (upperSql.indexOf(" UNION ") == -1 && upperSql.indexOf(" GROUP ") == -1 && upperSql.indexOf(" DISTINCT ") == -1) {
         // find the FROM that closes the outermost SELECT, skipping nested sub-selects
         int offset = 0;
         int selectIndex = upperSql.indexOf("SELECT ");
         // Cutting at selectIndex + 6 keeps the space after SELECT, so a nested " SELECT " at the
         // very start of the list is still found; offset records how far the copy has been cut.
         upperSql = upperSql.substring(selectIndex + 6);
         offset += selectIndex + 6;
         int depth = 1;

         while(depth != 0) {
            int nestedSelectIndex = upperSql.indexOf(" SELECT ");
            int fromIndex = upperSql.indexOf(" FROM ");
            // A nested SELECT before the next FROM opens another level; otherwise that FROM closes
            // the innermost open level. Each step skips 7 or 5 characters, leaving the following
            // space in place for the next search.
            if (nestedSelectIndex != -1 && nestedSelectIndex < fromIndex) {
               ++depth;
               offset = offset + nestedSelectIndex + 7;
               upperSql = upperSql.substring(nestedSelectIndex + 7);
            } else {
               --depth;
               offset = offset + fromIndex + 5;
               upperSql = upperSql.substring(fromIndex + 5);
            }
         }

         return sql.substring(offset);
      } else {
         return (new StringBuffer(" (")).append(sql).append(")").toString();
      }
   }

   /**
    * Ends the current thread's transaction on one database: commits or rolls back and restores
    * autocommit, then releases the connection and removes the thread's entry even when commit or
    * rollback fails; that failure is logged and rethrown. Called with no open transaction it only
    * logs an error and returns.
    */
   public void endTransaction(String databaseName, boolean commit) throws Exception {
      String threadName = Thread.currentThread().getName();
      HashMap threadConnections = null;
      synchronized(transactionConnections) {
         if (!transactionConnections.containsKey(databaseName)) {
            LogMgr.error(this.getClass(), (new StringBuffer("无效的endTransaction操作,没有发现当前线程[")).append(threadName).append("]数据库[").append(databaseName).append("]上的任何事务连接!").toString());
            return;
         }

         threadConnections = (HashMap)transactionConnections.get(databaseName);
      }

      if (threadConnections.containsKey(threadName)) {
         Connection connection = (Connection)threadConnections.get(threadName);

         try {
            if (connection != null && !connection.isClosed()) {
               if (commit) {
                  connection.commit();
                  LogMgr.debug(this.getClass(), (new StringBuffer("当前线程[")).append(threadName).append("]上执行的数据库[").append(databaseName).append("]上的DAO事务退出,提交成功!").toString());
               } else {
                  connection.rollback();
                  LogMgr.debug(this.getClass(), (new StringBuffer("当前线程[")).append(threadName).append("]上执行的数据库[").append(databaseName).append("]上的DAO事务退出,回滚成功!").toString());
               }

               connection.setAutoCommit(true);
            }
         } catch (Exception e) {
            String action;
            if (commit) {
               action = "提交";
            } else {
               action = "回滚";
            }

            String message = (new StringBuffer("当前线程[")).append(threadName).append("]上执行的数据库[").append(databaseName).append("]上的DAO事务退出,").append(action).append("失败!错误为[").append(e.getMessage()).append("]!").toString();
            LogMgr.error(this.getClass(), message);
            log.error(message, e);
            throw e;
         } finally {
            try {
               this.closeTrueConnectionByDatabaseName(databaseName, connection);
            } finally {
               synchronized(threadConnections) {
                  threadConnections.remove(threadName);
               }
            }

            LogMgr.debug(this.getClass(), (new StringBuffer("当前系统所有的事务情况为[")).append(transactionConnections).append("]!").toString());
         }

         return;
      }

      LogMgr.error(this.getClass(), (new StringBuffer("无效的endTransaction操作,没有发现当前线程[")).append(threadName).append("]数据库[").append(databaseName).append("]上的任何事务连接!").toString());
   }

   /**
    * Defaults used by the overloads: page size -1 means no paging, total row count -1 means count
    * first, and empty stat columns select nothing besides the count.
    */
   public DAOResult executeSelectSqlClause(String taskName, String sql) {
      return this.executeSelectSqlClause(taskName, sql, -1, 0);
   }

   public DAOResult executeSelectSqlClause(String taskName, String sql, int pageSize, int currentPage) {
      return this.executeSelectSqlClauseByDatabase((String)null, taskName, sql, pageSize, currentPage);
   }

   public DAOResult executeSelectSqlClauseByDatabase(String databaseName, String taskName, String sql) {
      return this.executeSelectSqlClauseByDatabase(databaseName, taskName, sql, -1, 0);
   }

   public DAOResult executeSelectSqlClauseByDatabase(String databaseName, String taskName, String sql, int pageSize, int currentPage) {
      return this.executeSelectSqlClauseByDatabase(databaseName, taskName, sql, pageSize, currentPage, -1);
   }

   public DAOResult executeSelectSqlClauseByDatabase(String databaseName, String taskName, String sql, int pageSize, int currentPage, int totalRowCount) {
      return this.executeSelectSqlClauseByDatabase(databaseName, taskName, sql, pageSize, currentPage, totalRowCount, "");
   }

   /**
    * Runs an ad-hoc select text, with no parameter substitution, on the named database, or the
    * task's database when the name is empty. With a positive page size the result value list holds
    * the total followed by one Double per stat column, and the rows are one page; otherwise it
    * holds the number of rows read. Unlike the task runners, the result is marked successful up
    * front, so failures only flip it to false.
    */
   public DAOResult executeSelectSqlClauseByDatabase(String databaseName, String taskName, String sql, int pageSize, int currentPage, int totalRowCount, String statColumns) {
      if (AppEnv.isDebug()) {
         this.writeDebugSql((new StringBuffer(String.valueOf(sql))).append(";\r\n").toString());
      }

      DAOResult result = new DAOResult();
      result.setSuccess(true);
      Statement statement = null;
      ResultSet resultSet = null;
      ArrayList rows = new ArrayList();
      if (StringUtil.isNullString(databaseName)) {
         databaseName = daoEnv.getTaskDomain(taskName).getDatabaseName();
      }

      Connection connection;
      try {
         connection = this.getConnectionByDatabaseName(databaseName);
      } catch (SQLException e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at getConnectionByDatabaseName:")).append(e.getMessage()).toString());
         e.printStackTrace();
         return result;
      }

      try {
         statement = connection.createStatement();
         result.setResultValue(new ArrayList());
         String sqlClause;
         if (pageSize > 0) {
            int totalCount = 0;
            // a total row count of -1 means it has to be counted first
            if (totalRowCount == -1) {
               // Stat columns are selected next to the count; for statColumns "sum(a),sum(b)" the
               // count query returns the count and both sums, read back as doubles from columns 2
               // and 3.
               String countSql = (String)this.formatAppCharsetToDBCharset(databaseName, this.transToCountSql(sql, databaseName, statColumns));
               log.debug((new StringBuffer("Execute task[")).append(taskName).append("] sql clause:").append(countSql).toString());
               if ((resultSet = statement.executeQuery(countSql)).next()) {
                  ArrayList resultValue = (ArrayList)result.getResultValue();
                  totalCount = resultSet.getInt(1);
                  resultValue.add(new Integer(totalCount));
                  if (!StringUtil.isNullString(statColumns)) {
                     ArrayList statColumnList = SysUtil.translateStringToArrayList(statColumns, ",");

                     for(int i = 0; i < statColumnList.size(); ++i) {
                        double statValue = resultSet.getDouble(i + 2);
                        resultValue.add(new Double(statValue));
                     }
                  }
               }

               // If the count query returns no row, totalCount stays 0 and nothing is added to the
               // result value list.
               resultSet.close();
            } else {
               // A caller-supplied total skips the count query; it is added as the first result
               // value just as a counted total would be.
               totalCount = totalRowCount;
               ((ArrayList)result.getResultValue()).add(new Integer(totalCount));
            }

            // A negative total other than -1 skips the clamp, and the requested page is then used
            // as given; otherwise the clamp works as in executeQuery.
            if (totalCount >= 0) {
               int pageCount = totalCount / pageSize;
               if (pageCount == 0) {
                  currentPage = 1;
               } else {
                  if (totalCount % pageSize != 0) {
                     ++pageCount;
                  }

                  if (currentPage >= pageCount) {
                     currentPage = pageCount;
                  }
               }
            }

            sqlClause = (String)this.formatAppCharsetToDBCharset(databaseName, this.transToDivPageSql(sql, pageSize, currentPage, databaseName));
         } else {
            sqlClause = (String)this.formatAppCharsetToDBCharset(databaseName, sql);
         }

         log.debug((new StringBuffer("Execute task[")).append(taskName).append("] sql clause:").append(sqlClause).toString());
         resultSet = statement.executeQuery(sqlClause);
         ResultSetMetaData metaData = resultSet.getMetaData();
         result.appendDAOResultMetaData(this.transDBResultSetMetaDataToDAOResultMetaData(metaData));
         int columnCount = metaData.getColumnCount();
         // Same in-loop paging as in executeQuery, for drivers whose page SQL is the unchanged
         // query.
         if (this.isSybaseDb(databaseName) && pageSize > 0) {
            int rowNo = 1;
            int firstRow = pageSize * (currentPage - 1) + 1;
            int lastRow = pageSize * currentPage;

            while(resultSet.next()) {
               if (rowNo >= firstRow && rowNo <= lastRow) {
                  ArrayList row = new ArrayList();

                  for(int i = 0; i < columnCount; ++i) {
                     row.add(this.formatResultValue(databaseName, resultSet.getObject(i + 1)));
                  }

                  rows.add(row);
               }

               ++rowNo;
               if (rowNo > lastRow) {
                  break;
               }
            }
         } else {
            while(resultSet.next()) {
               ArrayList row = new ArrayList();

               for(int i = 0; i < columnCount; ++i) {
                  row.add(this.formatResultValue(databaseName, resultSet.getObject(i + 1)));
               }

               rows.add(row);
            }
         }

         // Unpaged runs report the number of rows read where a paged run reports the total.
         if (pageSize <= 0) {
            ((ArrayList)result.getResultValue()).add(new Integer(rows.size()));
         }
      } catch (SQLException e) {
         result.setSuccess(false);
         // Error text shows the caller's SQL as given, not the count or page SQL derived from it.
         result.appendError((new StringBuffer("SQL语句[")).append(sql).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("SQL语句[")).append(sql).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at query:")).append(e.getMessage()).toString());
         e.printStackTrace();
      } finally {
         result.appendResult(rows);

         try {
            if (resultSet != null) {
               resultSet.close();
            }

            if (statement != null) {
               statement.close();
            }
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sql).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sql).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at query close rs and stmt:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

         try {
            this.closeConnectionByDatabaseName(databaseName, connection);
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sql).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sql).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at query closeConnectionByDatabaseName:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

      }

      return result;
   }

   public DAOResult executeUpdateSqlClause(String taskName, String sql) {
      return this.executeUpdateSqlClauseByDatabase((String)null, taskName, sql);
   }

   /**
    * Runs an ad-hoc update text with no parameter substitution, only charset conversion, and
    * returns a result whose value list holds the update count. It goes through
    * getConnectionByDatabaseName, so inside a thread transaction the change is committed by
    * endTransaction.
    */
   public DAOResult executeUpdateSqlClauseByDatabase(String databaseName, String taskName, String sql) {
      if (AppEnv.isDebug()) {
         this.writeDebugSql((new StringBuffer(String.valueOf(sql))).append(";\r\n").toString());
      }

      DAOResult result = new DAOResult();
      result.setSuccess(true);
      Statement statement = null;
      String sqlClause = "";
      if (StringUtil.isNullString(databaseName)) {
         databaseName = daoEnv.getTaskDomain(taskName).getDatabaseName();
      }

      Connection connection;
      try {
         connection = this.getConnectionByDatabaseName(databaseName);
      } catch (SQLException e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("无法拿到数据库[")).append(databaseName).append("]的连接!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at getConnectionByDatabaseName:")).append(e.getMessage()).toString());
         e.printStackTrace();
         return result;
      }

      try {
         statement = connection.createStatement();
         sqlClause = (String)this.formatAppCharsetToDBCharset(databaseName, sql);
         log.debug((new StringBuffer("Execute task[")).append(taskName).append("] sql clause:").append(sqlClause).toString());
         int updateCount = statement.executeUpdate(sqlClause);
         if (result.getResultValue() == null) {
            result.setResultValue(new ArrayList());
         }

         ((ArrayList)result.getResultValue()).add(new Integer(updateCount));
      } catch (SQLException e) {
         result.setSuccess(false);
         result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(this.formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(e))).append("]").toString());
         System.out.println((new StringBuffer("Exception at executeUpdate:")).append(e.getMessage()).toString());
         e.printStackTrace();
      } finally {
         try {
            if (statement != null) {
               statement.close();
            }
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at executeUpdate close stmt:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

         try {
            this.closeConnectionByDatabaseName(databaseName, connection);
         } catch (Exception e) {
            result.setSuccess(false);
            result.appendError((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            log.error((new StringBuffer("SQL语句[")).append(sqlClause).append("]执行失败!错误信息[").append(SysUtil.getStackTraceAsString(e)).append("]").toString());
            System.out.println((new StringBuffer("Exception at executeUpdate closeConnectionByDatabaseName:")).append(e.getMessage()).toString());
            e.printStackTrace();
         }

      }

      return result;
   }

   /**
    * Tells whether the current thread name has a parked connection for the database, taking the
    * outer lock to find the inner map and then the inner lock to check it.
    */
   public boolean existCurrentTransactionConnection(String databaseName) {
      HashMap threadConnections = null;
      synchronized(transactionConnections) {
         if (!transactionConnections.containsKey(databaseName)) {
            return false;
         }
         threadConnections = (HashMap)transactionConnections.get(databaseName);
      }
      synchronized(threadConnections) {
         return threadConnections.containsKey(Thread.currentThread().getName());
      }
   }

   /**
    * False before getInstance has run, as well as for names missing from the configuration.
    */
   public static boolean existDatabase(String databaseName) {
      if (isInited() && daoEnv.getDatabaseDomain(databaseName) != null) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean existTask(String taskName) {
      if (isInited() && daoEnv.getTaskDomain(taskName) != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Converts from the application charset to the database charset when the two configured names
    * differ ignoring case. Strings are converted; an ArrayList is converted element by element in
    * place, recursing into nested lists, so the caller's list is changed; other objects come back
    * as they are.
    */
   public Object formatAppCharsetToDBCharset(String databaseName, Object value) {
      DatabaseDomain domain = daoEnv.getDatabaseDomain(databaseName);
      if (domain.getApp_charset().equalsIgnoreCase(domain.getDb_charset())) {
         return value;
      } else {
         if (value instanceof String) {
            value = StringUtil.convertString((String)value, domain.getApp_charset(), domain.getDb_charset());
         } else if (value instanceof ArrayList) {
            for(int i = 0; i < ((ArrayList)value).size(); ++i) {
               Object item = ((ArrayList)value).get(i);
               item = this.formatAppCharsetToDBCharset(databaseName, item);
               ((ArrayList)value).set(i, item);
            }
         }

         return value;
      }
   }

   /**
    * Reverse direction of formatAppCharsetToDBCharset, used for fetched values, OUT values and
    * error text; lists are likewise converted in place.
    */
   public Object formatDBCharsetToAppCharset(String databaseName, Object value) {
      DatabaseDomain domain = daoEnv.getDatabaseDomain(databaseName);
      if (domain.getApp_charset().equalsIgnoreCase(domain.getDb_charset())) {
         return value;
      } else {
         if (value instanceof String) {
            value = StringUtil.convertString((String)value, domain.getDb_charset(), domain.getApp_charset());
         } else if (value instanceof ArrayList) {
            for(int i = 0; i < ((ArrayList)value).size(); ++i) {
               Object item = ((ArrayList)value).get(i);
               item = this.formatDBCharsetToAppCharset(databaseName, item);
               ((ArrayList)value).set(i, item);
            }
         }

         return value;
      }
   }

   /**
    * Connection source for every runner: this thread's parked transaction connection for the
    * database when one exists, otherwise a new one from getTrueConnectionByDatabaseName. Pair it
    * with closeConnectionByDatabaseName so a parked connection stays open.
    */
   public Connection getConnectionByDatabaseName(String databaseName) throws SQLException {
      Connection connection = null;
      if (this.existCurrentTransactionConnection(databaseName)) {
         connection = this.getCurrentTransactionConnection(databaseName);
      } else {
         connection = this.getTrueConnectionByDatabaseName(databaseName);
      }

      return connection;
   }

   public Connection getConnectionByTaskName(String taskName) throws SQLException {
      TaskDomain taskDomain = this.getTaskDomain(taskName);
      return this.getConnectionByDatabaseName(taskDomain.getDatabaseName());
   }

   /**
    * Read without taking the map's lock; within this class it feeds the debug log lines.
    */
   public int getCurrentConnectionCount(String databaseName) {
      if (connectionCounts.containsKey(databaseName)) {
         return (Integer)connectionCounts.get(databaseName);
      } else {
         return 0;
      }
   }

   /**
    * Expands repeatable SQL and rewrites params in place to match. A repeatable statement is
    * listed once per element of its parameter list, each element becoming that copy's parameters.
    * Example: SQL [A repeatable, B] with params [[p1, p2], q] returns [A, A, B] and leaves params
    * as [p1, p2, q]. A repeatable statement with a null entry appears once with null parameters,
    * and when params is null or empty each statement appears once.
    */
   public ArrayList getCurrentSqlList(ArrayList sqlList, ArrayList params) {
      ArrayList currentSqlList = new ArrayList();
      ArrayList currentParams = new ArrayList();
      boolean noParams = params == null || params.size() == 0;

      // repeatable SQL statements are expanded once per parameter set; params is rewritten to match
      for(int i = 0; i < sqlList.size(); ++i) {
         SqlDomain sqlDomain = (SqlDomain)sqlList.get(i);
         if (sqlDomain.isRepeat()) {
            if (noParams) {
               currentSqlList.add(sqlDomain);
            } else {
               ArrayList repeatParams = (ArrayList)params.get(i);
               if (repeatParams != null) {
                  for(int j = 0; j < repeatParams.size(); ++j) {
                     currentSqlList.add(sqlDomain);
                     currentParams.add(repeatParams.get(j));
                  }
               } else {
                  currentSqlList.add(sqlDomain);
                  currentParams.add((Object)null);
               }
            }
         } else {
            currentSqlList.add(sqlDomain);
            if (noParams) {
               currentParams.add((Object)null);
            } else {
               currentParams.add(params.get(i));
            }
         }
      }

      // A null params stays null; an empty list is refilled with one null for each non-repeatable
      // statement.
      if (params != null) {
         params.clear();
         params.addAll(currentParams);
      }

      return currentSqlList;
   }

   /**
    * Returns the parked connection of the current thread, or throws SQLException when none is open
    * on the database.
    */
   public Connection getCurrentTransactionConnection(String databaseName) throws SQLException {
      String threadName = Thread.currentThread().getName();
      HashMap threadConnections = null;
      synchronized(transactionConnections) {
         threadConnections = (HashMap)transactionConnections.get(databaseName);
      }
      if (threadConnections == null) {
         throw new SQLException((new StringBuffer("当前线程[")).append(threadName).append("]上没有发现数据库[").append(databaseName).append("]上的事务连接").toString());
      } else {
         synchronized(threadConnections) {
            if (threadConnections.containsKey(threadName)) {
               return (Connection)threadConnections.get(threadName);
            }
         }
         throw new SQLException((new StringBuffer("当前线程[")).append(threadName).append("]上没有发现数据库[").append(databaseName).append("]上的事务连接").toString());
      }
   }

   public DAOParamGenerator getDAOParamGenerator() {
      return new DAOParamGenerator();
   }

   public DAOTransactionExecutor getDAOTransactionExecutor() {
      return new DAOTransactionExecutor();
   }

   /**
    * Builds the singleton from the default configuration on first call; later calls return the
    * existing one.
    */
   public static DAOManager getInstance() {
      return instance == null ? getInstance((String)null) : instance;
   }

   /**
    * Always builds a new manager, reloads the configuration for the given name and initializes its
    * databases, replacing the shared singleton and configuration for every caller.
    */
   public static DAOManager getInstance(String configName) {
      instance = new DAOManager();
      daoEnv = DAOEnv.getInstance(configName);
      instance.initDatabases();
      return instance;
   }

   /**
    * Looks the task up through DAOEnv.getInstance() rather than the daoEnv field.
    */
   public TaskDomain getTaskDomain(String taskName) {
      return DAOEnv.getInstance().getTaskDomain(taskName);
   }

   /**
    * Counts the rows of an ad-hoc query by running its count SQL; the first cell is parsed through
    * Double, so "42" or "42.0" gives 42. A failed query logs the error and returns -1.
    */
   public int getTotalRowCount(String databaseName, String taskName, String sql) {
      String countSql = this.getTotalRowCountSql(databaseName, taskName, sql);
      DAOResult result;
      if ((result = this.executeSelectSqlClauseByDatabase(databaseName, taskName, countSql)).isSuccess()) {
         String firstCell = result.getFirstSqlResultFirstCell();
         return (new Double(firstCell)).intValue();
      } else {
         log.error(result.getError());
         return -1;
      }
   }

   public String getTotalRowCountSql(String databaseName, String taskName, String sql) {
      return this.getTotalRowCountSql(databaseName, taskName, sql, "");
   }

   /**
    * Builds the count SQL for the database, defaulting to the task's database when the name is
    * empty; stat columns, if given, are selected next to the count.
    */
   public String getTotalRowCountSql(String databaseName, String taskName, String sql, String statColumns) {
      if (StringUtil.isNullString(databaseName)) {
         databaseName = daoEnv.getTaskDomain(taskName).getDatabaseName();
      }

      String countSql = "";
      countSql = this.transToCountSql(sql, databaseName, statColumns);
      return countSql;
   }

   /**
    * Opens or borrows a connection for the database, ignoring any thread transaction. The channel
    * is compared case-insensitively: jdbc opens through DriverManager, appserver borrows from the
    * data source, and any other value borrows from the pool. An unknown database throws
    * SQLException; each success increments the count that closeTrueConnectionByDatabaseName
    * decrements.
    */
   public Connection getTrueConnectionByDatabaseName(String databaseName) throws SQLException {
      DatabaseDomain domain = null;
      if ((domain = (DatabaseDomain)DAOEnv.getInstance().getDatabaseMap().get(databaseName)) == null) {
         LogMgr.debug(this.getClass(), (new StringBuffer("没有找到数据库[")).append(databaseName).append("]对应的配置,请检查配置文件,然后重新初始化!").toString());
         throw new SQLException((new StringBuffer("没有找到数据库[")).append(databaseName).append("]对应的配置,请检查配置文件,然后重新初始化!").toString());
      } else {
         Connection connection = null;
         if (domain.getConnectChannel().equalsIgnoreCase("jdbc")) {
            connection = this.createConnectionByDriver(domain);
         } else if (domain.getConnectChannel().equalsIgnoreCase("appserver")) {
            connection = this.createConnectionByDataSource(domain);
         } else {
            connection = this.createConnectionByPool(domain);
         }

         this.increaseConnectionCount(databaseName);
         log.debug((new StringBuffer("get connection[autoCommit is ")).append(connection.getAutoCommit()).append("] from database[").append(databaseName).append("],current connections is ").append(this.getCurrentConnectionCount(databaseName)).append(";\r\n").toString());
         return connection;
      }
   }

   public DAOResult insert(String taskName, ArrayList params) {
      return this.executeTask((String)null, taskName, params, (ArrayList)null);
   }

   public DAOResult insertByDatabase(String databaseName, String taskName, ArrayList params) {
      return this.executeTask(databaseName, taskName, params, (ArrayList)null);
   }

   /**
    * True once either form of getInstance has run.
    */
   public static boolean isInited() {
      return instance == null ? false : true;
   }

   /**
    * True when the configured driver class name contains SYBASE in any letter case.
    */
   public boolean isSybaseDb(String databaseName) {
      DatabaseDomain domain = DAOEnv.getInstance().getDatabaseDomain(databaseName);
      String driver = domain.getDriver().toUpperCase();
      return driver.indexOf("SYBASE") == -1 ? false : true;
   }

   /**
    * Prints the page SQL built for one sample statement with page size 9999 and page 1; getting
    * the instance first loads the default configuration.
    */
   public static void main(String[] args) {
      System.out.println(getInstance().transToDivPageSql_sqldb("select distinct userid,username from usertable where (1=1) order by lhy) ttt", 9999, 1));
   }

   /**
    * Replaces each '?' from left to right with the literal of the matching parameter, taking the
    * type from the declared list by position, else inferring it from the value. Scanning continues
    * only in the unconsumed remainder, so a '?' inside a substituted value is not replaced again.
    * Substitution stops when parameters run out, leaving later '?' in place, and extra parameters
    * are ignored. Example: "a=? and b=?" with ["x", 5] and no types yields a= followed by the
    * quoted analyseString form of x, and b=5.
    */
   public String replaceSqlParam(String sql, ArrayList params, ArrayList paramTypes) {
      StringBuffer buffer = new StringBuffer();
      String rest = sql;
      int index = sql.indexOf("?");
      int paramIndex = 0;

      while(index != -1 && params != null && params.size() >= paramIndex + 1) {
         buffer.append(rest.substring(0, index));
         String paramType = "";
         if (paramTypes != null && paramTypes.size() >= paramIndex + 1) {
            paramType = (String)paramTypes.get(paramIndex);
         } else {
            paramType = this.getValueTypeName(params.get(paramIndex));
         }

         buffer.append(this.formatSqlValue(params.get(paramIndex), paramType));
         rest = rest.substring(index + 1, rest.length());
         index = rest.indexOf("?");
         ++paramIndex;
      }

      buffer.append(rest);
      if (AppEnv.isDebug()) {
         this.writeDebugSql((new StringBuffer(String.valueOf(buffer.toString()))).append(";\r\n").toString());
      }

      return buffer.toString();
   }

   public DAOResult select(String taskName, ArrayList params) {
      return this.executeTask((String)null, taskName, params, (ArrayList)null);
   }

   /**
    * Each query of the task reads its page size and page from consecutive pairs in pageParams, as
    * executeTask describes.
    */
   public DAOResult select(String taskName, ArrayList params, ArrayList pageParams) {
      return this.executeTask((String)null, taskName, params, pageParams);
   }

   public DAOResult selectByDatabase(String databaseName, String taskName, ArrayList params) {
      return this.executeTask(databaseName, taskName, params, (ArrayList)null);
   }

   public DAOResult selectByDatabase(String databaseName, String taskName, ArrayList params, ArrayList pageParams) {
      return this.executeTask(databaseName, taskName, params, pageParams);
   }

   /**
    * Copies JDBC result-set metadata into a DAOResultMetaData, column i+1 going to array slot i.
    * Any exception is logged and null is returned, and the runners then append that null.
    */
   public DAOResultMetaData transDBResultSetMetaDataToDAOResultMetaData(ResultSetMetaData metaData) {
      try {
         DAOResultMetaData resultMetaData = new DAOResultMetaData();
         resultMetaData.setColumnCount(metaData.getColumnCount());
         ColumnMetaData[] columns = new ColumnMetaData[resultMetaData.getColumnCount()];

         for(int i = 0; i < columns.length; ++i) {
            int column = i + 1;
            ColumnMetaData columnMetaData = new ColumnMetaData();
            columnMetaData.setAutoIncrement(metaData.isAutoIncrement(column));
            columnMetaData.setCaseSensitive(metaData.isCaseSensitive(column));
            columnMetaData.setCatalogName(metaData.getCatalogName(column));
            columnMetaData.setClassName(metaData.getColumnClassName(column));
            columnMetaData.setCurrency(metaData.isCurrency(column));
            columnMetaData.setDefinitelyWritable(metaData.isDefinitelyWritable(column));
            columnMetaData.setDisplaySize(metaData.getColumnDisplaySize(column));
            columnMetaData.setLabel(metaData.getColumnLabel(column));
            columnMetaData.setName(metaData.getColumnName(column));
            columnMetaData.setNullable(metaData.isNullable(column));
            columnMetaData.setReadOnly(metaData.isReadOnly(column));
            columnMetaData.setSchemaName(metaData.getSchemaName(column));
            columnMetaData.setSearchable(metaData.isSearchable(column));
            columnMetaData.setSigned(metaData.isSigned(column));
            columnMetaData.setTableName(metaData.getTableName(column));
            columnMetaData.setType(metaData.getColumnType(column));
            columnMetaData.setTypeName(metaData.getColumnTypeName(column));
            columnMetaData.setWritable(metaData.isWritable(column));
            columns[i] = columnMetaData;
         }

         resultMetaData.setColumnMetaDataArray(columns);
         return resultMetaData;
      } catch (Exception e) {
         log.error(e);
         return null;
      }
   }

   /**
    * Chooses the count SQL builder by driver class name (ORACLE, SYBASE, MYSQL, else generic); all
    * four builders delegate to transToCountSql_oracledb, so each driver gets the same count SQL.
    */
   public String transToCountSql(String sql, String databaseName, String statColumns) {
      DatabaseDomain domain = DAOEnv.getInstance().getDatabaseDomain(databaseName);
      String driver = domain.getDriver().toUpperCase();
      if (driver.indexOf("ORACLE") != -1) {
         return this.transToCountSql_oracledb(sql, statColumns);
      } else if (driver.indexOf("SYBASE") != -1) {
         return this.transToCountSql_sybasedb(sql, statColumns);
      } else {
         return driver.indexOf("MYSQL") != -1 ? this.transToCountSql_mysqldb(sql, statColumns) : this.transToCountSql_sqldb(sql, statColumns);
      }
   }

   public String transToCountSql_mysqldb(String sql, String statColumns) {
      return this.transToCountSql_oracledb(sql, statColumns);
   }

   /**
    * Builds a count query: the ORDER BY is removed, the select list is cut away, and the count
    * plus any stat columns are selected from the remainder. Example: "select a,b from t where c=1
    * order by a" becomes select count(*) with the fixed count alias, then from, then " t where
    * c=1".
    */
   public String transToCountSql_oracledb(String sql, String statColumns) {
      String fromPart = this.deleteOrderBySql(sql);
      fromPart = this.deleteSqlSelectFieldList(fromPart);
      String countSql;
      if (StringUtil.isNullString(statColumns)) {
         countSql = (new StringBuffer("select count(*) rowcount_lhy from ")).append(fromPart).toString();
      } else {
         countSql = (new StringBuffer("select count(*) rowcount_lhy,")).append(statColumns).append("  from ").append(fromPart).toString();
      }

      if (AppEnv.isDebug()) {
         this.writeDebugSql((new StringBuffer(String.valueOf(countSql))).append(";\r\n").toString());
      }

      return countSql;
   }

   public String transToCountSql_sqldb(String sql, String statColumns) {
      return this.transToCountSql_oracledb(sql, statColumns);
   }

   public String transToCountSql_sybasedb(String sql, String statColumns) {
      return this.transToCountSql_oracledb(sql, statColumns);
   }

   /**
    * Chooses the page SQL by driver class name: ORACLE wraps the query with rownum, SYBASE returns
    * it unchanged and leaves paging to the row loops, MYSQL appends limit, and anything else uses
    * the top/not-in form.
    */
   public String transToDivPageSql(String sql, int pageSize, int currentPage, String databaseName) {
      DatabaseDomain domain = DAOEnv.getInstance().getDatabaseDomain(databaseName);
      String driver = domain.getDriver().toUpperCase();
      if (driver.indexOf("ORACLE") != -1) {
         return this.transToDivPageSql_oracledb(sql, pageSize, currentPage);
      } else if (driver.indexOf("SYBASE") != -1) {
         return this.transToDivPageSql_sybasedb(sql, pageSize, currentPage);
      } else {
         return driver.indexOf("MYSQL") != -1 ? this.transToDivPageSql_mysqldb(sql, pageSize, currentPage) : this.transToDivPageSql_sqldb(sql, pageSize, currentPage);
      }
   }

   /**
    * Appends a limit with offset and count: page size 10 and page 3 give " limit 20, 10"; a
    * non-positive page is treated as page 1.
    */
   public String transToDivPageSql_mysqldb(String sql, int pageSize, int currentPage) {
      if (currentPage <= 0) {
         System.out.println((new StringBuffer("警告::传入的当前页参数非法[")).append(currentPage).append("],系统自动格式化为1!").toString());
         currentPage = 1;
      }

      String pagedSql = sql;
      pagedSql = (new StringBuffer(String.valueOf(pagedSql))).append(" limit ").append(pageSize * (currentPage - 1)).append(", ").append(pageSize).toString();
      if (AppEnv.isDebug()) {
         this.writeDebugSql((new StringBuffer(String.valueOf(pagedSql))).append(";\r\n").toString());
      }

      return pagedSql;
   }

   /**
    * Wraps the query so rownum selects rows pageSize*(page-1)+1 through pageSize*page, 21 to 30
    * for size 10 and page 3. The inner query stops at the last row and the outer one drops earlier
    * rows; the outer select * keeps the added autorowno column, so page rows carry one column more
    * than unpaged rows. The first_rows hint is added when the USE_ORACLE_FIRST_ROWS parameter is
    * true and the SQL does not contain the text not use first_rows.
    */
   public String transToDivPageSql_oracledb(String sql, int pageSize, int currentPage) {
      if (currentPage <= 0) {
         System.out.println((new StringBuffer("警告::传入的当前页参数非法[")).append(currentPage).append("],系统自动格式化为1!").toString());
         currentPage = 1;
      }

      int firstRow = pageSize * (currentPage - 1) + 1;
      int lastRow = pageSize * currentPage;
      String pagedSql = sql;
      if (SysUtil.getBoolean(AppEnv.getParameter("USE_ORACLE_FIRST_ROWS")) && sql.indexOf("not use first_rows") == -1) {
         pagedSql = (new StringBuffer("select * from (")).append(" select /*+first_rows*/ z_results.*,rownum autorowno from (").append(pagedSql).append(" ) z_results where rownum<=").append(lastRow).append(" ) where autorowno>= ").append(firstRow).toString();
      } else {
         pagedSql = (new StringBuffer("select * from (")).append(" select z_results.*,rownum autorowno from (").append(pagedSql).append(" ) z_results where rownum<=").append(lastRow).append(" ) where autorowno>= ").append(firstRow).toString();
      }

      if (AppEnv.isDebug()) {
         this.writeDebugSql((new StringBuffer(String.valueOf(pagedSql))).append(";\r\n").toString());
      }

      return pagedSql;
   }

   /**
    * Builds a page for other drivers by selecting the first pageSize rows whose first select-list
    * column is not among the rows of all earlier pages. The earliest ORDER BY or GROUP BY starts a
    * tail that is repeated inside the subquery and at the end. Example: "select id,name from users
    * where x=1 order by id" with size 10 and page 3 gives, spacing aside, select top 10 id,name
    * from users where x=1 and id not in(select top 20 id from users where x=1 order by id) order
    * by id.
    */
   public String transToDivPageSql_sqldb(String sql, int pageSize, int currentPage) {
      if (currentPage <= 0) {
         System.out.println((new StringBuffer("警告::传入的当前页参数非法[")).append(currentPage).append("],系统自动格式化为1!").toString());
         currentPage = 1;
      }

      // Zero-based page from here, so the subquery excludes pageSize*page rows: 20 for page 3 of
      // size 10.
      --currentPage;
      String upperSql = sql.toUpperCase();
      int orderByIndex = upperSql.indexOf("ORDER BY");
      int groupByIndex = upperSql.indexOf("GROUP BY");
      // 9999 marks that neither ORDER BY nor GROUP BY has been found; only a smaller index
      // replaces it.
      int tailIndex = 9999;
      if (orderByIndex != -1 && orderByIndex < tailIndex) {
         tailIndex = orderByIndex;
      }

      if (groupByIndex != -1 && groupByIndex < tailIndex) {
         tailIndex = groupByIndex;
      }

      String tail = "";
      String body = sql;
      if (tailIndex != 9999) {
         tail = (new StringBuffer(" ")).append(sql.substring(tailIndex)).toString();
         body = sql.substring(0, tailIndex);
      }

      // "select top n ... where key not in (select top skipped key ...)" paging on the first selected column
      StringBuffer buffer = new StringBuffer("");
      String lowerBody = body.toLowerCase();
      int selectIndex = lowerBody.indexOf("select");
      int fromIndex = lowerBody.indexOf("from");
      int whereIndex = lowerBody.indexOf("where");
      // The key is the text between the first select and the first from, cut at the first comma,
      // so it must be an expression that works on its own in the subquery.
      String keyColumn = body.substring(selectIndex + "select".length(), fromIndex).trim();
      int commaIndex;
      if ((commaIndex = keyColumn.indexOf(",")) != -1) {
         keyColumn = keyColumn.substring(0, commaIndex).trim();
      }

      String selectRest = body.substring(selectIndex + "select".length(), body.length());
      String fromRest = body.substring(fromIndex, body.length());
      buffer.append("select top ");
      buffer.append(String.valueOf(pageSize)).append(" ");
      buffer.append(selectRest);
      if (whereIndex != -1) {
         buffer.append(" and ").append(keyColumn).append(" not in(");
      } else {
         buffer.append(" where ").append(keyColumn).append(" not in(");
      }

      buffer.append("select top ").append(String.valueOf(pageSize * currentPage));
      buffer.append(" ").append(keyColumn).append(" ").append(fromRest);
      buffer.append(tail);
      buffer.append(")");
      buffer.append(tail);
      if (AppEnv.isDebug()) {
         this.writeDebugSql((new StringBuffer(String.valueOf(buffer.toString()))).append(";\r\n").toString());
      }

      return buffer.toString();
   }

   /**
    * Returns the query unchanged; executeQuery and executeSelectSqlClauseByDatabase pick out the
    * page rows while reading.
    */
   public String transToDivPageSql_sybasedb(String sql, int pageSize, int currentPage) {
      return sql;
   }

   public DAOResult update(String taskName, ArrayList params) {
      return this.executeTask((String)null, taskName, params, (ArrayList)null);
   }

   public DAOResult updateByDatabase(String databaseName, String taskName, ArrayList params) {
      return this.executeTask(databaseName, taskName, params, (ArrayList)null);
   }
}
