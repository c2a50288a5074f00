/*
 * Creates the service manager from AppEnv's config directory joined directly with
 * ServiceConfigFileName. It stores the manager under "ServiceManager" and returns true whatever
 * that creation yields.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.ServiceManager;

import java.util.HashMap;

/**
 * 结合AppConfig.xml的配置文件来进行Service的启动初始化
 */
public class ServiceLoader implements IAppPlugIn
{
  /**
   * 业务过程启动初始化
   * @param paramMap Map 参数
   * @return 是否加载成功
   */
  public boolean load(HashMap paramMap)
  {
    LogMgr.debug(this.getClass(),"系统正在初始化SERVICE...");
    AppEnv.setObject("ServiceManager",
		ServiceManager.getServiceManagerInstance(AppEnv.getConfigFilePath()+paramMap.get("ServiceConfigFileName")));
    return true;
  }
}
