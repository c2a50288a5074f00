/*
 * Command-line entry for the sync control tools, which loads the pool and DAO configurations first
 * because every later DAO call depends on them. Arguments are the pool config file, the DAO config
 * file and a command. "-init" installs sync triggers for a table list, while "-send" and
 * "-receive" start the matching listener with a listen timer and transfer path. Fewer than four
 * arguments, or fewer than five for a listener, print the help and exit with status 0.
 */
package cn.com.lanbemex.foundation.dao.syn;

import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOParamGenerator;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.startup.AppEnv;

/**
 * <p>Title: 同步数据库控制表管理器</p>
 *
 * <p>Description: 数据库同步控制表管理器,可初始化同步触发器或启动发送、接收监听器</p>
 *
 */
public class SynTableManager {
  public SynTableManager() {
  }

  /**
   * The table list is upper-cased before it becomes the single parameter of the trigger-init
   * statement, so tableNames must not be null. On success the first cell of the first result is
   * logged as the statement's message.
   */
  public static void initOracleTable(String tableNames){
    DAOManager dao = DAOManager.getInstance();
    DAOParamGenerator paramGen = dao.getDAOParamGenerator();
    paramGen.addFirstSqlParam(tableNames.toUpperCase());
    DAOResult drs = dao.update("syn_control_init_syn_trigger", paramGen.getDAOParam());
    //检查执行是否成功
    if (!drs.isSuccess()) {
      LogMgr.debug(SynTableManager.class, drs.getError());
    } else {
      LogMgr.debug(SynTableManager.class, drs.getFirstSqlResultFirstCell());
    }
  }

  /**
   * 打印参数使用帮助
   */
  private static void printHelp(){
    LogMgr.debug(SynTableManager.class,"传递参数不足,请参考以下格式传递参数:");
    LogMgr.debug(SynTableManager.class,"  初始化同步触发器,命令参数:[PoolConfigFileName] [DAOConfigFileName] [-init] [TableNameList]");
    LogMgr.debug(SynTableManager.class,"  启动发送监听器,命令参数:[PoolConfigFileName] [DAOConfigFileName] [-send] [ListenTimer] [TransferPath]");
    LogMgr.debug(SynTableManager.class,"  启动接收监听器,命令参数:[PoolConfigFileName] [DAOConfigFileName] [-receive] [ListenTimer] [TransferPath]");
  }

  public static void main(String[] args) {
    AppEnv.setDebug(true);
    AppEnv.setConfigFilePath(System.getProperty("user.dir"));
    if(args.length < 4){
      printHelp();
      System.exit(0);
    }
    LogMgr.init(System.getProperty("user.dir")+"/Log4jConfig.properties");
    String poolConfigFileName = args[0].trim();
    String daoConfigFileName = args[1].trim();
    String command_type = args[2].trim();
    PoolManager.getPoolManagerInstance(poolConfigFileName);
    DAOManager.getInstance(daoConfigFileName);
    if(command_type.equalsIgnoreCase("-init")){
      String table_list=args[3].trim();
      initOracleTable(table_list);
    }else if(command_type.equalsIgnoreCase("-send")){
      if(args.length < 5){
        printHelp();
        System.exit(0);
      }
      // The timer is parsed as a double and truncated, so "2.9" becomes 2 and a non-numeric value
      // throws NumberFormatException.
      long waittime = new Double(args[3].trim()).longValue();
      String transferPath=args[4].trim();
      SynSendListener listener = new SynSendListener(waittime,transferPath);
      listener.start();
    }else if(command_type.equalsIgnoreCase("-receive")){
      if(args.length < 5){
        printHelp();
        System.exit(0);
      }
      long waittime = new Double(args[3].trim()).longValue();
      String transferPath=args[4].trim();
      SynReceiveListener listener = new SynReceiveListener(waittime,transferPath);
      listener.start();
    }else{
      LogMgr.debug(SynTableManager.class,"非法的命令类型["+command_type+"]!");
    }
  }
}
