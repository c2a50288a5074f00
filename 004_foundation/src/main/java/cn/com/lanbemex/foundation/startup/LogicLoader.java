/*
 * Stores the logic manager in AppEnv as "LogicManager", created from the config directory
 * concatenated with LogicConfigFilePath; "/conf/" + "logic.xml" gives "/conf/logic.xml". Success
 * is reported without checking the result.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.logic.LogicManager;

import java.util.HashMap;

/**
 * 结合AppConfig.xml的配置文件来进行Logic的启动初始化
 */
public class LogicLoader
    implements IAppPlugIn
{
  /**
   * 系统启动初始化
   * @param paramMap Map 参数
   * @return 是否加载成功
   */
  public boolean load(HashMap paramMap)
  {
    LogMgr.debug(this.getClass(), "系统正在初始化Logic...");
    AppEnv.setObject("LogicManager",
                     LogicManager.getInstance(AppEnv.getConfigFilePath() +
                         paramMap.get("LogicConfigFilePath")));
    return true;
  }
}
