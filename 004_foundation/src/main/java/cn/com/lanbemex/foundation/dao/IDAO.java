package cn.com.lanbemex.foundation.dao;

import java.util.ArrayList;

/**
 *  简要描述：<br>
 *  数据库管理器接口，定义主要的方法<br>
 *  功能描述： <br>
 *
 *
 */
public interface IDAO extends IBaseDAO {
    /**
     *  标准查询操作，根据taskName获取taskDomain，用paramList和对应taskDomain中的sql生成TempTableSql，
     * 用TempTableSql在通用DAO中查询得到DAOResult，取查询的结果集组合成ResultDomain,最终成为DAOResult返回出去。
     * @param taskName：任务名,getTaskDomain(taskName)获取相应taskDomain
     * @param paramList：输入参数值，与taskDomian中SqlDomain 中parameterTypeList ArrayList对应生成子查询
     * @return：查询结果对象，包括结果集及预查询条数
     */
    public DAOResult select(String taskName, ArrayList paramList);
    /**
     *执行新增实体操作
     * @param taskName：任务名，getTaskDomain(taskName)获取相应taskDomain
     * @param paramList：输入参数值，根据taskName得到的相应taskDomain中的SqlDomain中 的parameterTypeList Arraylist对应生成子查询
     * @return
     */
    public DAOResult insert(String taskName, ArrayList paramList);

    /**
     * 执行修改实体操作，根据taskName来获取符合次名的taskDomain,在taskDomain中取名为update的sql,与传入的参数数值paramList(数值个数与类型都要按照TaskDomain中具体sql的外置参数个数及类型对应)
     * 对应，得到对应的查询子语句delitem,根据delsql与子语句delitem得到相应的TempTableSql,返回这个TempTableSql的执行接口。
     * @param taskName:任务名称
     * @param paramList：外置参数列表
     * @return
     */
    public DAOResult update(String taskName, ArrayList paramList);

    /**
     * 根据任务名称，执行删除实体操作，根据taskName来获取符合次名的taskDomain,在taskDomain中取名为delete的sql,与传入的参数数值paramList(
     * 数值个数与类型都要按照TaskDomain中具体sql的外置参数个数及类型对应)
     * 对应，得到对应的查询子语句delitem，根据delsql与子语句delitem得到相应的TempTableSql，
     * 返回这个TempTableSql的执行接口。
     * @param taskName：任务名称，因为本功能一般一次只执行一个实体的删除，所以恒用指定名称
     * @param paramList：输入的参数列表，支持多个实体的删除操作,建议使用子查询 delete from Table where key in (%)
     * @return
     */
    public DAOResult delete(String taskName, ArrayList paramList);

    public DAOParamGenerator getDAOParamGenerator();
    public DAOTransactionExecutor getDAOTransactionExecutor();
    
    /**
     * Same as select(taskName, paramList) with an extra whereList argument.
     */
    public DAOResult select(String taskName, ArrayList paramList, ArrayList whereList);
    /**
     * 在指定数据库上执行标准查询操作
     * @param taskName：任务名,getTaskDomain(taskName)获取相应taskDomain
     * @param databaseName：数据库名称
     * @param paramList：输入参数值
     * @return：查询结果对象
     */
    public DAOResult selectByDatabase(String taskName, String databaseName, ArrayList paramList);
    /**
     * The ByDatabase forms name the target database explicitly, as the selectByDatabase doc
     * describes.
     */
    public DAOResult selectByDatabase(String taskName, String databaseName, ArrayList paramList, ArrayList whereList);
    /**
     *执行新增实体操作
     * @param taskName：任务名，getTaskDomain(taskName)获取相应taskDomain
     * @param paramList：输入参数值，根据taskName得到的相应taskDomain中的SqlDomain中 的parameterTypeList Arraylist对应生成子查询
     * @return
     */
    public DAOResult insertByDatabase(String taskName, String databaseName, ArrayList paramList);
    /**
     * 执行修改实体操作，根据taskName来获取符合次名的taskDomain,在taskDomain中取名为update的sql,与传入的参数数值paramList(数值个数与类型都要按照TaskDomain中具体sql的外置参数个数及类型对应)
     * 对应，得到对应的查询子语句delitem,根据delsql与子语句delitem得到相应的TempTableSql,返回这个TempTableSql的执行接口。
     * @param taskName:任务名称
     * @param paramList：外置参数列表
     * @return
     */
    public DAOResult updateByDatabase(String taskName, String databaseName, ArrayList paramList);
    /**
     * 根据任务名称，执行删除实体操作，根据taskName来获取符合次名的taskDomain,在taskDomain中取名为delete的sql,与传入的参数数值paramList(
     * 数值个数与类型都要按照TaskDomain中具体sql的外置参数个数及类型对应)
     * 对应，得到对应的查询子语句delitem，根据delsql与子语句delitem得到相应的TempTableSql，
     * 返回这个TempTableSql的执行接口。
     * @param taskName：任务名称，因为本功能一般一次只执行一个实体的删除，所以恒用指定名称
     * @param paramList：输入的参数列表，支持多个实体的删除操作,建议使用子查询 delete from Table where key in (%)
     * @return
     */
    public DAOResult deleteByDatabase(String taskName, String databaseName, ArrayList paramList);

    /**
     * 用类似于update的方法执行sql语句。返回DAOResult有序长度为1的ArrayList
     * @param taskName：任务名,getTaskDomain(taskName)获取相应taskDomain
     * @param sql:
     * @return：DAOResult有序长度为1的ArrayList
     */ 
   public DAOResult executeUpdateSqlClauseByDatabase(String taskName,String databaseName,String sql);
	/**
	  * 用类似于select的方法执行sql语句。返回DAOResult有序长度为1的ArrayList
	  * @param taskName：任务名，getTaskDomain(taskName)获取相应taskDomain
	  * @param sql:
	  * @return：查询结果最大范围返回记录数(或开始到结束区间全部记录数)
	  */
   public DAOResult executeSelectSqlClauseByDatabase(String taskName,String databaseName,String sql);
   /**
    * startRow is the first row wanted and resultSize the largest number of rows returned, as in
    * executeSelectSqlClause.
    */
   public DAOResult executeSelectSqlClauseByDatabase(String taskName,String databaseName,String sql,int startRow,int resultSize);
   /**
    * Adds maxSize to the paged form above.
    */
   public DAOResult executeSelectSqlClauseByDatabase(String taskName,String databaseName,String sql,int startRow,int resultSize,int maxSize);
   /**
    * Adds reuse to the form above, passed as a String.
    */
   public DAOResult executeSelectSqlClauseByDatabase(String taskName,String databaseName,String sql,int startRow,int resultSize,int maxSize, String reuse);
   /**
    *用类似于update的方法执行sql语句。返回DAOResult有序长度为1的ArrayList
    * @param taskName：任务名,getTaskDomain(taskName)获取相应taskDomain
    * @param sql:
    * @return：DAOResult有序长度为1的ArrayList
    */
   public DAOResult executeUpdateSqlClause(String taskName, String sql);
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
   public DAOResult executeSelectSqlClause(String taskName, String sql,
                                           int startRow, int resultSize);

    /**
     * Every task-based method's doc resolves its taskName through this lookup.
     */
    public TaskDomain getTaskDomain(String taskName);

    /**
     * Transactions are scoped by database name, so beginTransaction and endTransaction must be
     * called with the same dbName.
     */
    public void beginTransaction(String dbName) throws Exception;
    /**
     * The isolation level is given as an int.
     */
    public void beginTransaction(String dbName, int TransactionIsolation) throws Exception;
    /**
     * success reports the outcome of the work done since beginTransaction on this dbName.
     */
    public void endTransaction(String dbName, boolean success) throws Exception;

    /**
     * Here databaseName comes before taskName, the reverse of the three-argument overloads. Both
     * are Strings, so a swap still compiles.
     */
    public DAOResult executeSelectSqlClauseByDatabase(String databaseName, String taskName, String sql, ArrayList paramList, int timeout);
    /**
     * Same argument order as the line above: databaseName first, then taskName.
     */
    public DAOResult executeUpdateSqlClauseByDatabase(String databaseName, String taskName, String sql, ArrayList paramList, int timeout);
}
