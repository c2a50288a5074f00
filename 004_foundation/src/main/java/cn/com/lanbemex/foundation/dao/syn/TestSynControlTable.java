/*
 * Manual test harness that uses the shared static dao to draw ids from an Oracle sequence and run
 * configured insert, update and delete statements on a test table. Some of these statements carry
 * CLOB text and BLOB bytes read from local files. main must run first, since it assigns dao; it
 * then performs ten LOB inserts.
 */
package cn.com.lanbemex.foundation.dao.syn;

import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOParamGenerator;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.util.FileUtil;

public class TestSynControlTable
{
  /**
   * Null until main assigns it; every method below dereferences it.
   */
  public static IDAO dao;

  //获取sequence
  public static String getSequenceId()
  {
    // Each call consumes one value of SEQ_SYN_CONTROL_ID; on failure the error is printed and ""
    // is returned, which callers still use as the id.
    DAOResult daoResult = dao.executeSelectSqlClause("syn_control_test_table_insert", "select SEQ_SYN_CONTROL_ID.nextval from dual");
    if (!daoResult.isSuccess())
    {
      System.out.println(daoResult.getError());
      return "";
    }
    return daoResult.getFirstSqlResultFirstCell();
  }

  public static void main(String[] args)
  {
    String configFilePath = "E:/MyJavaProject/JdlsFoundation/src/cn/com/lanbemex/foundation/dao/syn/";
    //初始化连接池
    PoolManager.getPoolManagerInstance(new StringBuffer().append(configFilePath).append("SYN_CONTROL_POOL.xml").toString());
    //初始化DAO工具类
    dao = DAOManager.getInstance(new StringBuffer().append(configFilePath).append("SYN_CONTROL_DAO.xml").toString());

    // Ten iterations insert ten rows, each with a fresh sequence id.
    for (int i = 0; i < 10; i++) testInsertLob();
  }

  public static void testDelete(String id)
  {
    DAOParamGenerator paramGen = dao.getDAOParamGenerator();
    //add Where
    paramGen.addFirstSqlParam(id);
    // Only the id is passed; errors are printed, not returned.
    DAOResult daoResult = dao.insert("syn_control_test_table_delete", paramGen.getDAOParam());
    if (!daoResult.isSuccess())
    {
      System.out.println(daoResult.getError());
    }
  }

  public static String testInsert()
  {
    DAOParamGenerator paramGen = dao.getDAOParamGenerator();
    // Parameters are added in call order, so moving a call shifts which value each position
    // receives.
    String id = getSequenceId();
    paramGen.addFirstSqlParam(id);
    paramGen.addFirstSqlParam("name");
    paramGen.addFirstSqlParam("description");
    paramGen.addFirstSqlParam("12345.78");
    paramGen.addFirstSqlParam("1");
    DAOResult daoResult = dao.insert("syn_control_test_table_insert", paramGen.getDAOParam());
    if (!daoResult.isSuccess())
    {
      System.out.println(daoResult.getError());
    }
    return id;
  }

  public static String testInsertLob()
  {
    DAOParamGenerator paramGen = dao.getDAOParamGenerator();
    String id = getSequenceId();
    // The id is added first and again last, so the statement receives it in two positions.
    paramGen.addFirstSqlParam(id);
    paramGen.addFirstSqlParam("name_lob");
    paramGen.addFirstSqlParam("description_lob");
    paramGen.addFirstSqlParam("12345.78");
    // readFile supplies the text value and readFileToBytes the byte value for the LOB columns.
    paramGen.addFirstSqlParam(FileUtil.readFile("c:/temp/123.xml"));
    paramGen.addFirstSqlParam(FileUtil.readFileToBytes("c:/temp/123.zip"));
    paramGen.addFirstSqlParam("1");
    paramGen.addFirstSqlParam(id);
    DAOResult daoResult = dao.insert("syn_control_test_table_insert_lob", paramGen.getDAOParam());
    if (!daoResult.isSuccess())
    {
      System.out.println(daoResult.getError());
    }
    return id;
  }

  public static void testUpdate(String where, String id)
  {
    DAOParamGenerator paramGen = dao.getDAOParamGenerator();
    paramGen.addFirstSqlParam(id);
    // These values contain a single quote character.
    paramGen.addFirstSqlParam("name_'_");
    paramGen.addFirstSqlParam("description_'_");
    paramGen.addFirstSqlParam("1000.01");
    paramGen.addFirstSqlParam("2");
    paramGen.addFirstSqlParam(where);
    DAOResult daoResult = dao.insert("syn_control_test_table_update", paramGen.getDAOParam());
    if (!daoResult.isSuccess())
    {
      System.out.println(daoResult.getError());
    }
  }

  public static void testUpdateLob(String where, String id)
  {
    DAOParamGenerator paramGen = dao.getDAOParamGenerator();
    paramGen.addFirstSqlParam(id);
    paramGen.addFirstSqlParam("name_'__lob");
    paramGen.addFirstSqlParam("description_'__lob");
    paramGen.addFirstSqlParam("1000.01");
    paramGen.addFirstSqlParam(FileUtil.readFile("c:/temp/456.xml"));
    paramGen.addFirstSqlParam(FileUtil.readFileToBytes("c:/temp/456.zip"));
    paramGen.addFirstSqlParam("2");
    paramGen.addFirstSqlParam(where);
    // After the where value the id is added again at the end, as in testInsertLob.
    paramGen.addFirstSqlParam(id);
    DAOResult daoResult = dao.insert("syn_control_test_table_update_lob", paramGen.getDAOParam());
    if (!daoResult.isSuccess())
    {
      System.out.println(daoResult.getError());
    }
  }
}
