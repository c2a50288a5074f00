/*
 * Translates a transition's before-script and emits it as one indented line of generated code.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder;

import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyTransition;

import java.util.Map;

/**
 * 中转预处理脚本编译器
 */
public class TransitionPrepareBuilder extends BuilderBase{

  /**
   * 编译中转前处理脚本
   * @param tran 中转信息
   * @param parameterMap 服务入参
   * @return 编译后脚本
   */
  public String builder(ChoreographyTransition tran,Map parameterMap) {
    String scriptValue = transParemeters(tran.getBeforeScript(), parameterMap);
    // No semicolon is added, so the script must already be complete statements; an empty
    // before-script yields a line holding only two spaces.
    return "  " + scriptValue + "\r\n";
  }
}
