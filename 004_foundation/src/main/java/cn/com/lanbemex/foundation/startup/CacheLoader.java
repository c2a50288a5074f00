/*
 * Registers the cache manager in AppEnv under "CacheManager". Its config path is AppEnv's config
 * directory joined directly with the CacheConfigFilePath entry, e.g. "/conf/" + "cache.xml".
 * Always reports success.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.cache.CacheManager;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

/**
 * 结合AppConfig.xml的配置文件来进行Cache的启动初始化
 */
public class CacheLoader implements IAppPlugIn
{
  /**
   * 缓存启动初始化
   * @param paramMap Map 参数
   * @return 是否加载成功
   */
  public boolean load(HashMap paramMap)
  {
    LogMgr.debug(this.getClass(),"系统正在初始化Cache...");
    AppEnv.setObject("CacheManager",
		CacheManager.getInstance(AppEnv.getConfigFilePath()+paramMap.get("CacheConfigFilePath")));
    return true;
  }
}
