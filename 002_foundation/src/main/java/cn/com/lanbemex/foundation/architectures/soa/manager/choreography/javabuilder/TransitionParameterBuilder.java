/*
 * Works like the global parameter builder but emits two statements per parameter. One stores the
 * translated value as a global parameter; the other puts it into a variable named map in the
 * generated code. Both are keyed by the param id.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder;

import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyParam;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.Map;

/**
 * 全局参数脚本编译器
 */
public class TransitionParameterBuilder extends BuilderBase{
  
  /**
   * 构造函数
   */
  public TransitionParameterBuilder() {
    super();
  }
  
  /**
   * 编译
   * @param choreographyParam 参数信息
   * @param parameterMap 服务入参信息
   * @return 编译后脚本
   */
  public String builder(ChoreographyParam choreographyParam,Map parameterMap) {
    //==============================全局参数脚本====================================
    StringBuffer sb = new StringBuffer();
    String scriptValue = transParemeters(choreographyParam.getValueScript(), parameterMap);
    if(StringUtil.isNullString(scriptValue)) {
      // An empty translation becomes the literal "" so both emitted calls keep a value argument.
      scriptValue = "\"\"";
    }
    sb.append("  serviceContext.setGlobalParam(\"" + choreographyParam.getId() + "\"," + scriptValue + ");\r\n");
    // The same expression text is emitted again rather than reusing the first result, so the
    // generated code evaluates it twice.
    sb.append("  map.put(\"" + choreographyParam.getId() + "\"," + scriptValue + ");\r\n");
    return sb.toString();
  }
  
}
