package cn.com.lanbemex.foundation.dao;

import java.util.ArrayList;

/**
 * @Description DAO
 */
public interface IInsert extends IBaseDAO {

    /**
     * 插入数据库
     * @param sql sql语句
     * @param params sql参数
     * @return DAOResult
     */
    public DAOResult insert(String sql, ArrayList params);
    /**
     * Takes no SQL string; the insert is identified by databaseName and taskName, with params.
     */
    public DAOResult insertByDatabase(String databaseName, String taskName, ArrayList params);
}
