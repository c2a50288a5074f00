/*
 * Registers the SimpleXmlParser instance in AppEnv under "SimpleXmlParser", reading its rules from
 * the config directory plus XmlFileRulesConfigFilePath. The two strings are concatenated as they
 * are, so one of them must supply the path separator. Always returns true.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.xml.SimpleXmlParser;

import java.util.HashMap;

/**
 * 结合AppConfig.xml的配置文件来进行XmlSingleFileRules的启动初始化
 */
public class SimpleXmlParserLoader implements IAppPlugIn
{
  /**
   * 加载XMLFile规则解析
   * @param paramMap Map 参数
   * @return 是否加载成功
   */
  public boolean load(HashMap paramMap)
  {
    LogMgr.debug(this.getClass(),"系统正在初始化XmlRules...");
    AppEnv.setObject("SimpleXmlParser",
                     SimpleXmlParser.getInstance(AppEnv.getConfigFilePath() +
                                     paramMap.get("XmlFileRulesConfigFilePath")));
    return true;
  }
}
