/*
 * Registers the verification rules parser in AppEnv as "VerifyParser", built from the config
 * directory concatenated with VerifyRulesConfigFilePath. Success is returned without inspecting
 * the parser.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.verifyparser.VerifyRulesParser;

import java.util.HashMap;

/**
 * 结合AppConfig.xml的配置文件来进行VerifyRules的启动初始化
 */
public class VerifyParserLoader implements IAppPlugIn
{
  /**
   * 加载校验规则解析
   * @param paramMap Map 参数
   * @return 是否加载成功
   */
  public boolean load(HashMap paramMap)
  {
    LogMgr.debug(this.getClass(),"系统正在初始化VerifyRules...");
    AppEnv.setObject("VerifyParser",
		VerifyRulesParser.getInstance(AppEnv.getConfigFilePath()+paramMap.get("VerifyRulesConfigFilePath")));
    return true;
  }
}
