package cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder;

import java.util.Map;

/**
 * 编辑器接口
 *
 */
public interface BuilderInterface {

  /**
   * 编译中转脚本
   * @param labelName 中转脚本
   * @param parameterMap 服务入参信息
   * @return 编译后脚本
   */
  public String builderScript(String labelName,Map parameterMap);
}
