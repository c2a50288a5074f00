package cn.com.lanbemex.foundation.dao;

import java.util.ArrayList;

/**
 * @Description DAO
 */
public interface IDelete extends IBaseDAO {

    /**
     * 删除数据库
     * @param sql sql语句
     * @param params sql参数
     * @return DAOResult
     */
    public DAOResult delete(String sql, ArrayList params);
    /**
     * Takes no SQL string; the delete is identified by databaseName and taskName, with params.
     */
    public DAOResult deleteByDatabase(String databaseName, String taskName, ArrayList params);
}
