/*
 * Exercises the DAO layer by hand. main initialises AppMgr with a config directory, then runs a
 * named select and a named update, each with one parameter row of two strings. main2 loads a DAO
 * from another config path and runs a named update whose parameters include a null and a file's
 * bytes, then prints the result fields.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOParamGenerator;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.FileUtil;

import java.util.ArrayList;

public class TestDAO {
  public TestDAO() {
  }

  public static void main(String[] args) {
    AppMgr.initialization("E:/MyJavaProject/JdlsFoundation/deploy/Tomcat 4.1/webapps/ROOT/WEB-INF/config");


    testSelect();

    testUpdate();

  }


  public static void main2(String[] args) {


    IDAO dao = DAOManager.getInstance("c:\\DAOConfig");

    AppEnv.setDebug(true);

    dao.getDAOTransactionExecutor();


    DAOParamGenerator pg = dao.getDAOParamGenerator();
    // Four parameters are added through addFirstSqlParam for update_clob_blob: a null, the bytes
    // of a file, and two strings.
    pg.addFirstSqlParam(null);

    pg.addFirstSqlParam(FileUtil.readFileToBytes("c:/COM7777.rar"));

    pg.addFirstSqlParam("9");
    pg.addFirstSqlParam("9");
    DAOResult result = dao.update("update_clob_blob", pg.getDAOParam());
    

    boolean bool = result.isSuccess();
    System.out.println(bool);
    if (bool) {
        System.out.println(result.getResultValue());
        System.out.println(result.getResultList());
        System.out.println(result.getDAOResultMetaDataList());
    } else {
        System.out.println(result.getError());

    }
  }
  /**
   * Runs the testSelect statement 100 times with the first parameter going from 6000 to 6099. Only
   * the last result is printed, as a data set or as its error.
   */
  public static void testSelect() {
      ArrayList paramlist=new ArrayList();
      ArrayList param=new ArrayList();
      param.add("6000");
      param.add("505101202303003001");
      paramlist.add(param);
      IDAO dao=DAOManager.getInstance();
      DAOResult result=null;
      for(int i=0;i<100;i++){
          System.out.println(i);
          // param is the row held inside paramlist, so setting its first value changes what the
          // next select receives without rebuilding the list. Example: at i = 3 the row is 6003
          // and 505101202303003001.
          param.set(0,String.valueOf(6000+i));
          result=dao.select("testSelect",paramlist);
      }

          if(result.isSuccess()){
              System.out.println(result.toDataSet(0));
          }else{
              System.out.println(result.getError());
          }
  }
  /**
   * Uses the same parameter row as testSelect with the first value left at 6000. The loop runs
   * once, so result holds that single update's outcome.
   */
  public static void testUpdate(){
      ArrayList paramlist=new ArrayList();
      ArrayList param=new ArrayList();
      param.add("6000");
      param.add("505101202303003001");
      paramlist.add(param);
      IDAO dao=DAOManager.getInstance();
      DAOResult result=null;
      for(int i=0;i<1;i++){
          result=dao.update("testUpdate",paramlist);
      }

          if(result.isSuccess()){
              System.out.println(result.getResultValue());
          }else{
              System.out.println(result.getError());
          }
  }
}
