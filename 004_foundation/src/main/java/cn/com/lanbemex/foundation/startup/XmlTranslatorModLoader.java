/*
 * Creates the XmlTranslator from AppEnv's config directory plus the XmlTranslatorModFilePath entry
 * and stores it in AppEnv as "XmlTranslator". A missing entry would append the text "null" to the
 * path. Always returns true.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.xml.XmlTranslator;

import java.util.HashMap;

/**
 * 结合AppConfig.xml的配置文件来进行XmlTranslatorModFile的启动初始化
 */
public class XmlTranslatorModLoader implements IAppPlugIn
{
  /**
   * 加载XMLTranslator转换规则解析
   * @param paramMap Map 参数
   * @return 是否加载成功
   */
  public boolean load(HashMap paramMap)
  {
    LogMgr.debug(this.getClass(),"系统正在初始化XmlTranslatorModFile...");
    AppEnv.setObject("XmlTranslator",
                     XmlTranslator.getInstance(AppEnv.getConfigFilePath() +
                                     paramMap.get("XmlTranslatorModFilePath")));
    return true;
  }
}
