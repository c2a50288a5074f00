/*
 * Command-line entry point that loads log, pool and DAO configuration and then either installs
 * sync triggers for a table list or starts a send or receive listener thread. The first three
 * arguments are pool file, DAO file and command; the fourth and fifth depend on the command.
 */
package cn.com.lanbemex.foundation.dao.syn;

import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOParamGenerator;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.startup.AppEnv;

/**
 * <p>Title: SynTableManager</p>
 * <p>Description: 同步表管理工具类</p>
 */

public class SynTableManager
{
  private static void printUsage()
  {
    LogMgr.debug(SynTableManager.class, "传递参数不足,请参考以下格式传递参数:");
    LogMgr.debug(SynTableManager.class, "  初始化同步触发器,命令参数:[PoolConfigFileName] [DAOConfigFileName] [-init] [TableNameList]");
    LogMgr.debug(SynTableManager.class, "  启动发送监听器,命令参数:[PoolConfigFileName] [DAOConfigFileName] [-send] [ListenTimer] [TransferPath]");
    LogMgr.debug(SynTableManager.class, "  启动接收监听器,命令参数:[PoolConfigFileName] [DAOConfigFileName] [-receive] [ListenTimer] [TransferPath]");
  }

  //初始化Oracle触发器
  public static void initOracleTable(String tableNameList)
  {
    // Uses the DAOManager instance set up in main, so main's getInstance(daoFileName) must run
    // first; the list is upper-cased, e.g. "emp,dept" becomes "EMP,DEPT", and the first result
    // cell is logged.
    DAOManager daoManager = DAOManager.getInstance();
    DAOResult daoResult;
    //以大写的表名列表为参数初始化同步触发器
    DAOParamGenerator paramGen = daoManager.getDAOParamGenerator();
    paramGen.addFirstSqlParam(tableNameList.toUpperCase());
    daoResult = daoManager.update("syn_control_init_syn_trigger", paramGen.getDAOParam());
    if (!daoResult.isSuccess())
    {
      LogMgr.debug(SynTableManager.class, daoResult.getError());
      return;
    }
    LogMgr.debug(SynTableManager.class, daoResult.getFirstSqlResultFirstCell());
  }

  /**
   * main
   *
   * @param args String[] 参数列表,格式见printUsage
   */
  public static void main(String[] args)
  {
    //调试模式
    AppEnv.setDebug(true);

    //设置配置文件路径
    AppEnv.setConfigFilePath(System.getProperty("user.dir"));

    //参数不正确
    if (args.length < 4)
    {
      // Fewer than four arguments prints usage and exits with status 0 before logging or pools are
      // initialized.
      printUsage();
      System.exit(0);
    }

    //1、初始化LOG
    LogMgr.init(new StringBuffer().append(System.getProperty("user.dir")).append("/Log4jConfig.properties").toString());

    //2、获取参数
    String poolFileName = args[0].trim();
    String daoFileName = args[1].trim();
    String commandType = args[2].trim();

    //3、初始化数据库池和DAO管理类
    PoolManager.getPoolManagerInstance(poolFileName);
    // The pool manager is created before the DAO manager, and both before any command branch.
    DAOManager.getInstance(daoFileName);
    if (commandType.equalsIgnoreCase("-init"))
    { //初始化同步触发器
      String tableNameList = args[3].trim();
      initOracleTable(tableNameList);
    }
    else if (commandType.equalsIgnoreCase("-send"))
    {
      //3.1 参数不正确
      if (args.length < 5)
      {
        printUsage();
        System.exit(0);
      }

      //5、初始化发送监听器
      long listenTimer = new Double(args[3].trim()).longValue();
      // The interval above passes through Double and is truncated, so "1.5" gives 1, while a
      // non-numeric value throws NumberFormatException.
      String transferPath = args[4].trim();
      SynSendListener synSendListener = new SynSendListener(listenTimer, transferPath);
      synSendListener.start();
    }
    else if (commandType.equalsIgnoreCase("-receive"))
    {
      //3.1 参数不正确
      if (args.length < 5)
      {
        printUsage();
        System.exit(0);
      }

      //5、初始化接收监听器
      long listenTimer = new Double(args[3].trim()).longValue();
      String transferPath = args[4].trim();
      SynReceiveListener synReceiveListener = new SynReceiveListener(listenTimer, transferPath);
      synReceiveListener.start();
    }
    else
    {
      // Any other command is logged and main returns without starting a listener.
      LogMgr.debug(SynTableManager.class, new StringBuffer().append("非法的命令类型[").append(commandType).append("]!").toString());
      return;
    }
  }
}
