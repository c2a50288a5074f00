/*
 * Contract that turns a file name into a rule name and extends IObject.
 */
package cn.com.lanbemex.foundation.xml;

import cn.com.lanbemex.foundation.pool.objectpool.IObject;

public interface IRule2File extends IObject{
  public String getRuleName(String fileName);
}
