/*
 * Turns one ChoreographyParam into a single generated Java statement that stores its translated
 * value script as a global parameter under the param's id.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder;

import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyParam;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.Map;

/**
 * 全局参数脚本编译器
 */
public class GlobalParameterBuilder extends BuilderBase{
  
  
  public String builder(ChoreographyParam choreographyParam,Map parameterMap) {
    //==============================全局参数脚本====================================
    String scriptValue = transParemeters(choreographyParam.getValueScript(), parameterMap);
    // An empty translation becomes the literal "" so the call still has a second argument, e.g. id
    // "total" with an empty script gives serviceContext.setGlobalParam("total","");
    if(StringUtil.isNullString(scriptValue)) {
      scriptValue = "\"\"";
    }
    return "  serviceContext.setGlobalParam(\"" + choreographyParam.getId() + "\"," + scriptValue + ");\r\n";
  }  
}
