/*
 * Contract for Ajax actions: take a request map, return a response map.
 */
package cn.com.lanbemex.foundation.webfaster;

import java.util.HashMap;

/**
 * 
 * 一个标准的Action
 * 所有用于为Ajax提供服务的Action都需要实现该接口
 */
public interface IActionHandler {
  public HashMap handle(HashMap requestDataMap) ;
}
