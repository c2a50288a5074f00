/*
 * Serializable holder pairing a BaseVO with one extra object of any type; it only stores and
 * returns the two values set on it.
 */
package cn.com.lanbemex.foundation.action;

import java.io.Serializable;

/**
 * ActionExecutor参数类；
 */

public class ActionExecutorParam implements Serializable {
  private BaseVO baseVO;
  private Object privateObject;

  public BaseVO getBaseVO() {
    return baseVO;
  }
  public Object getPrivateObject() {
    return privateObject;
  }
  public void setBaseVO(BaseVO baseVO) {
    this.baseVO = baseVO;
  }
  public void setPrivateObject(Object privateObject) {
    this.privateObject = privateObject;
  }
}
