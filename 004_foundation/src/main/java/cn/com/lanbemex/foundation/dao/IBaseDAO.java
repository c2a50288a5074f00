package cn.com.lanbemex.foundation.dao;

import java.sql.Connection;
import java.sql.SQLException;

/**
 *  简要描述：<br>
 *  数据操作基类接口，定义与数据库有关的基本的操作<br>
 *  功能描述： <br>
 *
 */
public interface IBaseDAO extends java.lang.Cloneable {
    /**
     * Redeclared public because Object.clone is protected, so callers can clone through this
     * interface without a cast.
     */
    public Object clone();
    /**
     * 通过数据库名称和任务名称获取连接
     * @param dbName 数据库名称
     * @return
     * @throws SQLException
     */
    public Connection getConnectionByDatabaseName(String dbName)
            throws SQLException;
    /**
     * 通过任务名称从数据库线程池中取得连接
     * @param taskName
     * @return
     * @throws SQLException
     */
    public Connection getConnectionByTaskName(String taskName)
            throws SQLException;
    /**
     * 通过数据库名称释放连接
     * @param dbName
     * @param conn
     * @throws SQLException
     */
    public void closeConnectionByDatabaseName(String dbName, Connection conn)
            throws SQLException;
    /**
     * 通过任务名称释放数据库连接
     * @param sqlTaskName SQL任务名称
     * @param conn 连接对象
     * @throws SQLException
     */
    public void closeConnectionByTaskName(String sqlTaskName, Connection conn)
            throws SQLException;
}
