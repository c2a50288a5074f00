/*
 * Contract for handlers that carry out one task from a config string and a BaseVO.
 */
package cn.com.lanbemex.foundation.logic;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.pool.objectpool.IObject;

public interface ILogicHandler extends IObject {

  /** 根据设定好的参数完成指定的具体工作. */
  public void handle(String configStr, BaseVO vo);

}
