/*
 * Declares the query-only operations of the DAO layer, each returning a DAOResult, while
 * connection lookup, connection release and clone come from IBaseDAO. A query either names a
 * configured task whose SQL is filled from a parameter list, or passes a raw SQL string together
 * with a task name. Either form can target a named database, and raw SQL can also ask for a row
 * window.
 */
package cn.com.lanbemex.foundation.dao;

import java.util.ArrayList;

/**
 *  简要描述：<br>
 * <br>
 * 功能描述： <br>
 *
 *
 */
public interface ISelect  extends IBaseDAO{
    /**
     *  标准查询操作，根据taskName获取taskDomain，用paramList和对应taskDomain中的sql生成TempTableSql，
     * 用TempTableSql在通用DAO中查询得到DAOResult，取查询的结果集组合成ResultDomain,最终成为DAOResult返回出去。
     * @param taskName：任务名,getTaskDomain(taskName)获取相应taskDomain
     * @param parameterList：输入参数值，与taskDomian中SqlDomain 中parameterTypeList ArrayList对应生成子查询
     * @return：查询结果对象，包括结果集及预查询条数
     */
    public DAOResult select(String taskName, ArrayList parameterList);
    /**
     * Same task query, with a further conditionList carried beside the parameter values.
     */
    public DAOResult select(String taskName, ArrayList parameterList, ArrayList conditionList);
    /**
     *  标准查询操作，根据taskName获取taskDomain，用paramList和对应taskDomain中的sql生成TempTableSql，
     * 用TempTableSql在通用DAO中查询得到DAOResult，取查询的结果集组合成ResultDomain,最终成为DAOResult返回出去。
     * @param taskName：任务名,getTaskDomain(taskName)获取相应taskDomain
     * @param parameterList：输入参数值，与taskDomian中SqlDomain 中parameterTypeList ArrayList对应生成子查询
     * @return：查询结果对象，包括结果集及预查询条数
     */
    public DAOResult selectByDatabase(String taskName, String databaseName, ArrayList parameterList);
    public DAOResult selectByDatabase(String taskName, String databaseName, ArrayList parameterList, ArrayList conditionList);

    /**
     * Runs the given SQL on databaseName; the task name is still passed alongside it.
     */
    public DAOResult executeSelectSqlClauseByDatabase(String taskName, String databaseName, String sql);
    /**
     * startRow and resultSize limit which rows come back, as in the four-argument
     * executeSelectSqlClause.
     */
    public DAOResult executeSelectSqlClauseByDatabase(String taskName, String databaseName, String sql, int startRow, int resultSize);

    /**
     * 用类似于select的方法执行sql语句。返回DAOResult有序长度为1的ArrayList
     * @param taskName：任务名，getTaskDomain(taskName)获取相应taskDomain
     * @param sql:
     * @return：DAOResult有序长度为1的ArrayList
     */
    public DAOResult executeSelectSqlClause(String taskName, String sql);
    /**
     * 用类似于select的方法执行sql语句，并对其结果进行一些处理。返回DAOResult有序长度为1的ArrayList
     * @param taskName：任务名，getTaskDomain(taskName)获取相应taskDomain
     * @param sql:
     * @param startRow:得到查询结果集开始行
     * @param resultSize：查询结果最大返回记录数
     * @return ：DAOResult有序长度为1的ArrayList
     */
    public DAOResult executeSelectSqlClause(String taskName, String sql, int startRow, int resultSize);

}
