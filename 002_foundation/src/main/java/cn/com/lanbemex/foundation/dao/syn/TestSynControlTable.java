/*
 * Static helpers that write test rows into the sync test tables through named DAO statements, so
 * the sync triggers and listeners have changes to process. The static dao must be set before any
 * helper runs, and main does this after loading the pool and DAO configurations. Each helper adds
 * its parameters positionally, so their order must match the placeholders of the configured
 * statement. Failures are printed and never thrown, and main inserts ten LOB rows.
 */
package cn.com.lanbemex.foundation.dao.syn;

import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOParamGenerator;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.util.FileUtil;

/**
 * <p>Title: 同步控制表测试工具</p>
 *
 * <p>Description: 同步数据库控制表测试工具</p>
 */
public class TestSynControlTable {
  /**
   * Shared by every helper; it stays null until main assigns it, so calling a helper first fails.
   */
  public static IDAO dao;
  public TestSynControlTable() {
  }
  //从ORACLE序列获取测试同步表的记录ID
  public static String getSequenceId(){
    // The query runs under the test-insert configuration name with an explicit nextval clause. On
    // failure it returns "", and callers still go on with that empty id.
    DAOResult drs = dao.executeSelectSqlClause("syn_control_test_table_insert", "select SEQ_SYN_CONTROL_ID.nextval from dual");
    if(!drs.isSuccess()){
      System.out.println(drs.getError());
      return "";
    }else{
      return drs.getFirstSqlResultFirstCell();
    }
  }
  //将测试同步表中插入一条数据
  public static String testInsert(){
    DAOParamGenerator dpg=dao.getDAOParamGenerator();
    // Parameter order is id, name, description, amount, flag "1". The id is returned whether or
    // not the insert succeeded.
    String id=getSequenceId();
    dpg.addFirstSqlParam(id);
    dpg.addFirstSqlParam("name");
    dpg.addFirstSqlParam("description");
    dpg.addFirstSqlParam("12345.78");
    dpg.addFirstSqlParam("1");
    DAOResult drs = dao.insert("syn_control_test_table_insert", dpg.getDAOParam());
    //检查执行是否成功
    if (!drs.isSuccess()) {
      System.out.println(drs.getError());
    }
    return id;
  }
  //将测试同步LOB表中插入一条数据
  public static String testInsertLob(){
    DAOParamGenerator dpg=dao.getDAOParamGenerator();
    String id=getSequenceId();
    dpg.addFirstSqlParam(id);
    dpg.addFirstSqlParam("name_lob");
    dpg.addFirstSqlParam("description_lob");
    dpg.addFirstSqlParam("12345.78");
    // The CLOB value is the text of one file and the BLOB value is the raw bytes of another. Both
    // files are read at call time.
    dpg.addFirstSqlParam(FileUtil.readFile("c:/temp/123.xml"));
    dpg.addFirstSqlParam(FileUtil.readFileToBytes("c:/temp/123.zip"));
    dpg.addFirstSqlParam("1");
    // id is added a second time, so the LOB insert statement has two placeholders for it, in this
    // position.
    dpg.addFirstSqlParam(id);
    DAOResult drs = dao.insert("syn_control_test_table_insert_lob", dpg.getDAOParam());
    //检查执行是否成功
    if (!drs.isSuccess()) {
      System.out.println(drs.getError());
    }
    return id;
  }
  //修改测试同步表中的某一条数据
  public static void testUpdate(String old_id,String new_id){
    DAOParamGenerator dpg=dao.getDAOParamGenerator();
    dpg.addFirstSqlParam(new_id);
    // The single quote inside the values checks that quoting survives the sync path.
    dpg.addFirstSqlParam("name_'_");
    dpg.addFirstSqlParam("description_'_");
    dpg.addFirstSqlParam("1000.01");
    dpg.addFirstSqlParam("2");
    dpg.addFirstSqlParam(old_id);
    DAOResult drs = dao.insert("syn_control_test_table_update", dpg.getDAOParam());
    //检查执行是否成功
    if (!drs.isSuccess()) {
      System.out.println(drs.getError());
    }
  }
  //修改测试同步LOB表中的某一条数据
  public static void testUpdateLob(String old_id,String new_id){
    DAOParamGenerator dpg=dao.getDAOParamGenerator();
    dpg.addFirstSqlParam(new_id);
    dpg.addFirstSqlParam("name_'__lob");
    dpg.addFirstSqlParam("description_'__lob");
    dpg.addFirstSqlParam("1000.01");
    dpg.addFirstSqlParam(FileUtil.readFile("c:/temp/456.xml"));
    dpg.addFirstSqlParam(FileUtil.readFileToBytes("c:/temp/456.zip"));
    dpg.addFirstSqlParam("2");
    dpg.addFirstSqlParam(old_id);
    // Nine parameters: new_id first, then the values and flag, then old_id to select the row, then
    // new_id again for the statement's last placeholder.
    dpg.addFirstSqlParam(new_id);
    DAOResult drs = dao.insert("syn_control_test_table_update_lob", dpg.getDAOParam());
    //检查执行是否成功
    if (!drs.isSuccess()) {
      System.out.println(drs.getError());
    }
  }
  //删除测试同步表中的某一条数据
  public static void testDelete(String id){
    DAOParamGenerator dpg=dao.getDAOParamGenerator();
    dpg.addFirstSqlParam(id);
    DAOResult drs = dao.insert("syn_control_test_table_delete", dpg.getDAOParam());
    //检查执行是否成功
    if (!drs.isSuccess()) {
      System.out.println(drs.getError());
    }
  }

  public static void main(String[] args) {
    String path="E:/MyJavaProject/JdlsFoundation/src/cn/com/lanbemex/foundation/dao/syn/";
    PoolManager.getPoolManagerInstance(path+"SYN_CONTROL_POOL.xml");
    dao = DAOManager.getInstance(path+"SYN_CONTROL_DAO.xml");
    // Each pass takes a fresh sequence id, so the ten LOB rows get distinct ids.
    for(int i=0;i<10;i++){
      testInsertLob();
    }
  }
}
