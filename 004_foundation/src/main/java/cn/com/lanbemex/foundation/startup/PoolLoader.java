/*
 * Creates the pool manager from AppEnv's config directory joined directly with the
 * PoolConfigFileName entry. It stores the manager in AppEnv as "PoolManager" and reports success
 * unconditionally.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;

import java.util.HashMap;

/**
 * 结合AppConfig.xml的配置文件来进行Pool的启动初始化
 */
public class PoolLoader implements IAppPlugIn
{
  /**
   * Pool启动初始化
   * @param paramMap Map 参数
   * @return 是否加载成功
   */
  public boolean load(HashMap paramMap)
  {
    LogMgr.debug(this.getClass(),"系统正在初始化POOL...");
    AppEnv.setObject("PoolManager",
		PoolManager.getPoolManagerInstance(AppEnv.getConfigFilePath()+paramMap.get("PoolConfigFileName")));
    return true;
  }
}
