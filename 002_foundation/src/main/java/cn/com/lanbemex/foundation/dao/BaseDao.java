package cn.com.lanbemex.foundation.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAO基类
 */
public class BaseDao implements IBaseDAO, Serializable {

    private static final long serialVersionUID = -1818773164307467145L;
    protected Log log = LogFactory.getLog(getClass());

    public BaseDao() {
    }

    /**
     * Returns null instead of throwing when cloning is refused, so callers must check the result.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException cns) {
            return null;
        }
    }

    /**
     * 取得数据库连接
     *
     * @param taskName 操作名
     * @return Connection 返回数据库连接对象
     * @throws SQLException 数据库连接异常
     */
    public Connection getConnectionByTaskName(String taskName)
            throws SQLException {
        return DAOManager.getInstance().getConnectionByTaskName(taskName);
    }

    /**
     * 取得数据库连接
     *
     * @param databaseName 数据库名
     * @return Connection 返回数据库连接对象
     * @throws SQLException 数据库连接异常
     */
    public Connection getConnectionByDatabaseName(String databaseName)
            throws SQLException {

        return DAOManager.getInstance().getConnectionByDatabaseName(databaseName);
    }

    /**
     * 通过数据库连接回收操作
     * 如果采用的是jdls，则归还到连接池即可
     * 如果不是jdls，则调用原方法
     *
     * @param taskName 操作名
     * @param conn     数据库连接
     * @throws SQLException 数据库连接异常
     */
    public void closeConnectionByTaskName(String taskName, Connection conn)
            throws SQLException {
        // Throws NullPointerException if the task name is unknown or its database has no connect
        // channel.
        TaskDomain task = getTaskDomain(taskName);
        // Connections from the jdls channel go back to that pool so they can be reused; closing
        // them directly would bypass the pool.
        if (task.getDatabaseDomain().getConnectChannel().equalsIgnoreCase("jdls")) {
            task.getDatabaseDomain().getJdlsConnectionPool().returnConnection(conn);
        } else {
            // Other channels own no pool here, so the connection is closed outright.
            conn.close();
        }
    }

    /**
     * 通过数据库连接回收操作
     * 如果采用的是jdls，则归还到连接池即可
     * 如果不是jdls，则调用原方法
     *
     * @param databaseName 数据库名
     * @param conn         数据库连接
     * @throws SQLException 数据库连接异常
     */
    public void closeConnectionByDatabaseName(String databaseName, Connection conn)
            throws SQLException {
        // Same return-or-close rule as the task-name variant, but looked up by database name
        // directly.
        DatabaseDomain dbDomain = DAOEnv.getInstance().getDatabaseDomain(databaseName);
        if (dbDomain.getConnectChannel().equalsIgnoreCase("jdls")) {
            dbDomain.getJdlsConnectionPool().returnConnection(conn);
        } else {
            conn.close();
        }
    }

    /**
     * 取得操作
     *
     * @param taskName 操作名
     * @return TaskDomain 操作对象
     */
    public static TaskDomain getTaskDomain(String taskName) {
        return DAOEnv.getInstance().getTaskDomain(taskName);
    }

    /**
     * 取得数据库
     *
     * @param databaseName 数据库名
     * @return DatabaseDomain 数据库对象
     */
    public static DatabaseDomain getDatabaseDomain(String databaseName) {
        return DAOEnv.getInstance().getDatabaseDomain(databaseName);
    }

    /**
     * 替换sql语句中间的变量参数 便于生成sql
     *
     * @param sql       String
     * @param paramList ArrayList
     * @return String
     */
    public static String replaceSqlParam(String sql, ArrayList paramList,
                                         ArrayList typeList) {
        // The type list is passed alongside the parameters so each value can be substituted
        // according to its type.
        return DAOManager.getInstance().replaceSqlParam(sql, paramList,
                typeList);
    }

    /**
     * 取得当前sql
     *
     * @param taskName  String
     * @param paramList ArrayList
     * @return ArrayList
     */
    public static ArrayList getCurrentSqlList(String taskName,
                                              ArrayList paramList) {
        // Resolves the task's configured SQL list and lets the manager pick the current statements
        // for the given parameters.
        return DAOManager.getInstance().getCurrentSqlList(getTaskDomain(taskName)
                .getSqlList(), paramList);
    }

    /**
     * 将应用程序传入的数据的编码转换成数据库字符编码
     *
     * @param databaseName String
     * @param obj          Object
     * @return Object
     */
    public static Object formatAppCharsetToDBCharset(String databaseName,
                                                     Object obj) {
        // Charset conversion is per database, so the database name decides which encoding is
        // applied.
        return DAOManager.getInstance().formatAppCharsetToDBCharset(
                databaseName, obj);
    }

    /**
     * 将数据库中的数据编码转换成应用程序用的编码
     *
     * @param databaseName String
     * @param obj          Object
     * @return Object
     */
    public static Object formatDBCharsetToAppCharset(String databaseName,
                                                     Object obj) {
        return DAOManager.getInstance().formatDBCharsetToAppCharset(
                databaseName, obj);
    }
}
