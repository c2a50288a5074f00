/*
 * Registers the query framework at startup: load builds QueryManager from the application config
 * directory joined with the QueryConfigFilePath parameter, stores it in AppEnv under
 * "QueryManager", sets debug mode from the "debug" parameter and always reports success.
 */
package cn.com.lanbemex.foundation.tool.query;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * 在系统中插入FastQuery框架
 */
public class FastQueryLoader implements IAppPlugIn
{
  /**
   * 构造函数
   */
  public FastQueryLoader()
  {
  }

  /**
   * 初始化
   * @param paramMap HashMap
   * @return boolean
   */
  public boolean load(HashMap paramMap)
  {
    LogMgr.debug(getClass(), "系统正在初始化FastQuery...");

    // 设置queryManager
    AppEnv.setObject("QueryManager", QueryManager.getInstance(AppEnv.getConfigFilePath()+paramMap.get("QueryConfigFilePath")));

    // 得到QueryManager
    QueryManager manager = QueryManager.getInstance();

    // 设置debug
    manager.setDebug(SysUtil.getBoolean((String) paramMap.get("debug")));

    return (true);
  }
}
