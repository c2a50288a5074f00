/*
 * Demonstrates the foundation DAO layer against a TEST table by running named tasks from the DAO
 * configuration. main resolves the pool and DAO configuration files as class-relative resources
 * and initialises PoolManager before DAOManager. It then calls test, which gets an IDAO from
 * DAOFactory, begins a transaction named "jdlsdb", runs example_select and ends the transaction
 * with that method's success flag. Every example_* method shares the static dao field, so it works
 * only after test has assigned it. Each one builds ordered parameters with DAOParamGenerator,
 * calls the DAO by task name and reports through the returned DAOResult.
 */
package cn.com.lanbemex.foundation.example;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOParamGenerator;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.DAOTransactionExecutor;
import cn.com.lanbemex.foundation.dao.DataRow;
import cn.com.lanbemex.foundation.dao.DataSet;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;

import java.util.ArrayList;

/**
 * <p>Title: FoundationDAO示例</p>
 * <p>Description: 前提条件,资料库中，存在一个TEST表
 * 表中有4个字段:
 * BH  varchar2
 * XM  varchar2
 * GZDW  varchar2
 * DZ  varchar2
 * </p>
 */

public class DAOExample {

  /**
   * Assigned only in test; an example method called before that would dereference null.
   */
  public static IDAO dao;
  /**
   * Set in main; example_blob_clob also reads this file's contents as sample clob and blob data.
   */
  public static String daoConfigFile;
  /**
   * Resolved relative to XmlExample's class location, not DAOExample's.
   */
  public static String pool_config_file;

  /**
   * 测试批处理
   */
  public static boolean example_batch() {
    System.out.println("\r\n**************************************");
    System.out.println("执行批处理...");
    // The batch task is called with null parameters, so its statements take no bound values.
    DAOResult drs = dao.update("example_batch", null);
    if (drs.isSuccess()) {
      System.out.println("success!");
    }
    else {
      System.err.println(drs.getError());
    }
    return drs.isSuccess();
  }

  /**
   * 测试插入操作
   */
  public static boolean example_insert() {
    System.out.println("\r\n**************************************");
    System.out.println("执行insert业务类型的TASK...");
    long startTime = System.currentTimeMillis();
    int mark = 0;
    int times = 0;
    // Keys are "-100" followed by i, so the ten rows get "-1000" through "-1009".
    for (int i = 0; i < 10; i++) {
      DAOParamGenerator dpg = new DAOParamGenerator();
      dpg.addFirstSqlParam(new StringBuffer().append("-100").append(i).toString());
      dpg.addFirstSqlParam("王小明");
      dpg.addFirstSqlParam("示例科技公司");
      dpg.addFirstSqlParam("13800000000");
      DAOResult drs = dao.insert("example_insert", dpg.getDAOParam());
      mark++;
      if (!drs.isSuccess()) {
        System.err.println(drs.getError());
        // Stops at the first failed insert; earlier rows stay inserted, and the timing line is
        // printed only when all ten succeed.
        return false;
      }
      else if(mark==10000){
        times++;
        System.out.println(times);
        mark=0;
      }
    }
    System.out.println(new StringBuffer().append("waste time:").append(System.currentTimeMillis() - startTime).toString());
    return true;
  }

  /**
   * 测试删除操作
   */
  public static boolean example_delete() {
    System.out.println("\r\n**************************************");
    System.out.println("执行delete业务类型的TASK...");
    DAOParamGenerator dpg = new DAOParamGenerator();
    // The parameters are bound in the order they are added, so the same pattern is supplied for
    // two positions.
    dpg.addFirstSqlParam("%1%");
    dpg.addFirstSqlParam("%1%");
    DAOResult drs = dao.delete("example_delete", dpg.getDAOParam());
    if (drs.isSuccess()) {
      System.out.println("success!");
      System.out.println(new StringBuffer().append("ResultValue::").append(
          drs.getResultValue()).toString());
    }
    else {
      System.err.println(drs.getError());
    }
    return drs.isSuccess();
  }

  /**
   * 测试更新操作
   */
 public static boolean example_update() {
   System.out.println("\r\n**************************************");
   System.out.println("执行update业务类型的TASK...");
   // The update task also runs with null parameters.
   DAOResult drs=dao.update("example_update",null);
   if(drs.isSuccess()){
     System.out.println("success!");
   }
   else{
     System.err.println(drs.getError());
   }
   return drs.isSuccess();
 }


  /**
   * 测试多个重复语句的情况
   */
  public static boolean example_repeat_update() {
    System.out.println("\r\n**************************************");
    System.out.println("执行多个重复语句的update业务类型的TASK...");
    DAOParamGenerator dpg = new DAOParamGenerator();
    // Each ArrayList is one set of four values, added as a single parameter. With i=3 the set is
    // "3", "王小明3", "示例科技公司3", "138000000003", and there are 20 sets for i=0..19.
    for (int i = 0; i < 20; i++) {
      ArrayList al=new ArrayList();
      al.add(String.valueOf(i));
      al.add(new StringBuffer().append("王小明").append(String.valueOf(i)).toString());
      al.add(new StringBuffer().append("示例科技公司").append(String.valueOf(i)).toString());
      al.add(new StringBuffer().append("13800000000").append(String.valueOf(i)).toString());
      dpg.addFirstSqlParam(al);
    }
    // Although the method is about updates, the repeated task is run through dao.insert.
    DAOResult drs = dao.insert("example_repeat_update", dpg.getDAOParam());
    if (drs.isSuccess()) {
      System.out.println("success!");
    }
    else {
      System.err.println(drs.getError());
    }
    return drs.isSuccess();
  }


  /**
   * 测试查询操作
   */
  public static boolean example_select() {
    System.out.println("\r\n**************************************");
    System.out.println("执行select业务类型的TASK...");
    DAOParamGenerator dpg = new DAOParamGenerator();
    dpg.addFirstSqlParam("%刘%");
    DAOResult drs = dao.select("example_select", dpg.getDAOParam());
    if (drs.isSuccess()) {
      System.out.println("success!");
      System.out.println(new StringBuffer().append("ResultValue::").append(
          drs.getResultValue()).toString());
      System.out.println(new StringBuffer().append("ResultList::").append(
          drs.getResultList()).toString());
      System.out.println(new StringBuffer().append("MetaDataList::").append(
          drs.getDAOResultMetaDataList()).toString());
      // Maps the rows of result 0 onto instances of the loaded class. If that class is missing,
      // loadClass throws NoClassDefFoundError, which test's catch (Exception) does not handle,
      // though its finally still ends the transaction.
      ArrayList tempObjList=drs.toJavaBeanList(0,loadClass("cn.com.lanbemex.foundation.test.Untitled1"));
      System.out.println(tempObjList);
      // Writes the XML form of result 0 to a fixed file on drive C.
      FileUtil.writeFile("c:/test.xml",drs.toXml(0));

    }
    else {
      System.err.println(drs.getError());
    }
    return drs.isSuccess();
  }

  /**
   * 测试查询操作(分页)
   */
  public static boolean example_select_by_page() {
    System.out.println("\r\n**************************************");
    System.out.println("执行select带分页的业务类型的TASK...");
    long startTime = System.currentTimeMillis();
    DAOParamGenerator dpg = new DAOParamGenerator();
    dpg.addFirstSqlParam("%刘%");
    ArrayList pageParam = new ArrayList();
    // The two Integer values form the paging list passed to the three-argument select, in this
    // order.
    pageParam.add(new Integer(5));
    pageParam.add(new Integer(2));
    DAOResult drs = dao.select("example_select", dpg.getDAOParam(), pageParam);
    if (drs.isSuccess()) {
      System.out.println(new StringBuffer().append("waste time::").append(System.currentTimeMillis() - startTime).toString());
      System.out.println("success!");
      System.out.println(new StringBuffer().append("ResultValue::").append(drs.getResultValue()).toString());
      System.out.println(new StringBuffer().append("ResultList::").append(
          drs.getResultList()).toString());
      System.out.println(new StringBuffer().append("MetaDataList::").append(
          drs.getDAOResultMetaDataList()).toString());
      // Index 0 selects the result of the task's first SQL statement.
      int sqlIndex=0;
      DataSet dataSet = drs.toDataSet(sqlIndex);
      while (dataSet.hasNext()) {
        DataRow dataRow = (DataRow) dataSet.next();
        // Fields can be read by column position or by name; the names used here are "xM" and "DZ".
        System.out.println(dataRow.getFieldValueByIndex(0));
        System.out.println(dataRow.getFieldValueByName("xM"));
        System.out.println(dataRow.getFieldValueByName("DZ"));
      }
    }
    else {
      System.err.println(drs.getError());
    }
    return drs.isSuccess();
  }

  /**
   * 测试procedure的调用
   */
  public static boolean example_procedure() {
    System.out.println("\r\n**************************************");
    System.out.println("执行procedure业务类型的TASK...");
    DAOParamGenerator dpg = new DAOParamGenerator();
    // Seven parameters are bound in order, the last two as empty strings, and the stored procedure
    // is run through select.
    dpg.addFirstSqlParam("000000000000001");
    dpg.addFirstSqlParam("N");
    dpg.addFirstSqlParam("01");
    dpg.addFirstSqlParam("20040201");
    dpg.addFirstSqlParam("20040228");
    dpg.addFirstSqlParam("");
    dpg.addFirstSqlParam("");
    DAOResult drs = dao.select("example_procedure", dpg.getDAOParam());
    if (drs.isSuccess()) {
      System.out.println("success!");
      System.out.println(new StringBuffer().append("ResultValue::").append(
          drs.getResultValue()).toString());
      System.out.println(new StringBuffer().append("ResultList::").append(
          drs.getResultList()).toString());
      System.out.println(new StringBuffer().append("MetaDataList::").append(
          drs.getDAOResultMetaDataList()).toString());
    }
    else {
      System.err.println(drs.getError());
    }
    return drs.isSuccess();
  }

  /**
   * 测试blob,clob的读取
   */
  public static boolean example_blob_clob() {
    System.out.println("\r\n**************************************");
    System.out.println("执行含有blob,clob业务类型的TASK...");
    DAOParamGenerator dpg = new DAOParamGenerator();
    dpg.addFirstSqlParam("-10144402");
    // The same configuration file is supplied twice, once as text for the clob column and once as
    // raw bytes for the blob column.
    dpg.addFirstSqlParam(FileUtil.readFile(daoConfigFile)); //clob
    dpg.addFirstSqlParam(FileUtil.readFileToBytes(daoConfigFile)); //blob
    dpg.addFirstSqlParam("李四");
    dpg.addFirstSqlParam("示例大学");
    dpg.addFirstSqlParam("123456777777789");
    dpg.addFirstSqlParam("-10144402");
    DAOResult drs = dao.insert("example_blob_clob", dpg.getDAOParam());
    if (drs.isSuccess()) {
      System.out.println("success!");
      System.out.println(new StringBuffer().append("ResultValue::").append(drs.getResultValue()).toString());
    }
    else {
      System.err.println(drs.getError());
    }
    return drs.isSuccess();
  }

  /**
   * 测试阶段性事务
   */
  public static boolean example_phase_transaction() {
    System.out.println("\r\n**************************************");
    System.out.println("执行阶段性事务的TASK...");
    // The executor collects tasks with addTask and runs them together in one execute call, which
    // returns a single DAOResult.
    DAOTransactionExecutor dte=dao.getDAOTransactionExecutor();
    DAOParamGenerator dpg = new DAOParamGenerator();
    dpg.addFirstSqlParam("-3");
    dpg.addFirstSqlParam("王小明");
    dpg.addFirstSqlParam("示例科技公司");
    dpg.addFirstSqlParam("13800000000");
    dte.addTask("example_insert",dpg.getDAOParam());
    // A fresh generator keeps the first task's four values out of the second task's parameters.
    dpg = new DAOParamGenerator();
    for (int i = 50; i < 60; i++) {
      ArrayList al=new ArrayList();
      // Keys run from "-50" to "-59", so they are all different from the "-3" row inserted by the
      // first task.
      al.add(new StringBuffer().append("-").append(String.valueOf(i)).toString());
      al.add(new StringBuffer().append("王小明").append(String.valueOf(i)).toString());
      al.add(new StringBuffer().append("示例科技公司").append(String.valueOf(i)).toString());
      al.add(new StringBuffer().append("13800000000").append(String.valueOf(i)).toString());
      dpg.addFirstSqlParam(al);
    }
    dte.addTask("example_repeat_update",dpg.getDAOParam());
    DAOResult drs=dte.execute();
    System.out.println(drs.isSuccess());
    if (drs.isSuccess()) {
      System.out.println(drs.getResultValue());
    }
    else {
      System.err.println(drs.getError());
    }
    return drs.isSuccess();
  }

  /**
   * Only example_select is run here. Its boolean decides the flag handed to endTransaction.
   */
  public static void test(){
    boolean b;
    DAOFactory factory=DAOFactory.getInstance();
    //采用工厂方式获取目标dao对象
    dao=(IDAO)factory.getDao("IDAO");
    try {
      dao.beginTransaction("jdlsdb");
      // b has to be definitely assigned before the finally block reads it. It stays false if
      // example_select throws, so endTransaction then receives false.
      b = false;
    }
    catch (Exception ex1) {
      System.out.println("无法启动事务");
      // If the transaction cannot begin, the method returns without running any example or calling
      // endTransaction.
      return;
    }
    try {
      b = example_select();
      if (b) {
        System.out.println("\r\n恭喜你!所有方法全部执行成功!");
      }
      else {
        System.err.println("\r\nSORRY!有方法执行失败!");
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      try {
        // Passes true only when example_select returned true.
        dao.endTransaction("jdlsdb",b);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * 测试的入口
   */

  public static void main(String[] args) {
    // Debug mode is switched on before either manager is created.
    AppEnv.setDebug(true);
    // getResource resolves "resource/DAOConfig.xml" relative to this class's package; getPath
    // turns the URL into a path string.
    daoConfigFile =
        (loadClass("cn.com.lanbemex.foundation.example.DAOExample")).getResource(
            "resource/DAOConfig.xml").
        getPath();
    pool_config_file =
        (loadClass("cn.com.lanbemex.foundation.example.XmlExample")).getResource(
            "resource/PoolConfig.xml").
        getPath();

    // The pool manager is created from its config before the DAO manager is created from the DAO
    // config.
    PoolManager.getPoolManagerInstance(pool_config_file);
    DAOManager.getInstance(daoConfigFile);
    // The loop runs test exactly once.
    for(int i=0;i<1;i++){
      test();
    }
  }

  /**
   * 按类名加载类,找不到时抛出NoClassDefFoundError
   */
  static Class loadClass(String className) {
    try {
      // A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
      // cause, so callers need no checked-exception handling.
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }


}
