/*
 * Concrete handler whose access check returns true, so every connection goes on to dispatch.
 */
package cn.com.lanbemex.foundation.service;

import java.io.IOException;

public class BusinessHandle extends AbstractBusinessHandle
{
  public BusinessHandle()
  {
  }

  @Override
public boolean checkUserAccess(ConnectSession conn) throws IOException
  {
    return true;
  }
}
