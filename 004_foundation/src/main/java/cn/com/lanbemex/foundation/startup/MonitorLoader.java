/*
 * Registers the monitor manager in AppEnv as "MonitorManager", from the config directory plus
 * MonitorConfigFilePath. It then starts static item monitoring through the no-argument
 * getInstance, which runs only after the path-based call. Always returns true.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.MonitorManager;

import java.util.HashMap;

/**
 * 结合AppConfig.xml的配置文件来进行Monitor的启动初始化
 */
public class MonitorLoader implements IAppPlugIn
{
  /**
   * 监控启动初始化
   * @param paramMap Map 参数
   * @return 是否加载成功
   */
  public boolean load(HashMap paramMap)
  {
    LogMgr.debug(this.getClass(),"系统正在初始化Monitor...");
    AppEnv.setObject("MonitorManager",
		MonitorManager.getInstance(AppEnv.getConfigFilePath()+paramMap.get("MonitorConfigFilePath")));
    MonitorManager.getInstance().startMonitorStaticItem();
    return true;
  }
}
