/*
 * Registers the DAO manager in AppEnv under "DAOManager", from the config directory plus
 * DaoConfigFilePath. Only after the manager is stored does it call DAOFactory.getInstance, whose
 * result is discarded. Always returns true.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

/**
 * 结合AppConfig.xml的配置文件来进行DaoManager的启动初始化
 */
public class DaoLoader implements IAppPlugIn
{
  /**
   * 系统启动初始化
   * @param paramMap Map 参数
   * @return 是否加载成功
   */
  public boolean load(HashMap paramMap)
  {
    LogMgr.debug(this.getClass(),"系统正在初始化DAO...");
    AppEnv.setObject("DAOManager",
		 DAOManager.getInstance(AppEnv.getConfigFilePath()+paramMap.get("DaoConfigFilePath")));
    DAOFactory.getInstance();
    return true;
  }
}
