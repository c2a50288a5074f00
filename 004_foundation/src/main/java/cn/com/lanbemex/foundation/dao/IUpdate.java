package cn.com.lanbemex.foundation.dao;

import java.util.ArrayList;

/**
 * @Description DAO
 */
public interface IUpdate extends IBaseDAO {

    /**
     * 更新数据库
     * @param sql sql语句
     * @param params sql参数
     * @return DAOResult
     */
    public DAOResult update(String sql, ArrayList params);
    /**
     * Takes no SQL string; the update is identified by databaseName and taskName, with params.
     */
    public DAOResult updateByDatabase(String databaseName, String taskName, ArrayList params);
}
