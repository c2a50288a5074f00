/*
 * Produces the body of a boolean condition method. An empty script yields "return true". A script
 * that already contains the word return is translated as written. Any other script is treated as
 * an expression and wrapped in a return statement.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder;

import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyTransition;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.Map;

/**
 * 
 * 中转条件脚本编辑器
 */
public class TransitionConditionBuilder extends BuilderBase {
  /**
   * 编译中转条件脚本
   * @param tran 中转信息
   * @param parameterMap 服务入参信息
   * @return 编译后的脚本
   */
  public String builder(ChoreographyTransition tran,Map parameterMap) {
    if(StringUtil.isNullString(tran.getConditionScript())) {
      // With no condition the transition always passes.
      return "  return true;\r\n";
    } else if(tran.getConditionScript().matches("(?s).*\\breturn\\b.*")) {
      return transParemeters(tran.getConditionScript(), parameterMap);
    }
    String scriptValue = transParemeters(tran.getConditionScript(), parameterMap);
    // Example: "[amount] > 100" with amount typed int becomes "  return
    // ((Integer)serviceContext.getGlobalParam("amount")).intValue() > 100;".
    return "  return " + scriptValue + ";\r\n";
  }
}
