/*
 * Turns a pooled task argument into a client session: run accepts only a Socket, wraps it in a
 * ConnectSession, lets the subclass's checkUserAccess choose between dispatching to
 * startBusinessCtrlManager and sending a refusal, and releases the session in finally.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;

import java.io.IOException;
import java.net.Socket;

public abstract class AbstractSocketHandle extends AbstractTask
{
  @Override
public void run(Object obj)
  {
    ConnectSession conn = null;

    if (obj instanceof Socket)
    {
      conn = new ConnectSession((Socket) obj);
    }
    else
    {
      // Any other argument is ignored; no session exists yet, so there is nothing to release.
      return;
    }

    ServiceManager sm = ServiceManager.getServiceManagerInstance();
    int port = conn.getLocalPort();

    try
    {
      if (checkUserAccess(conn))
      {
          startBusinessCtrlManager(conn);
      }
      else
      {
        conn.sendString("illegal user! refused by server!");
      }

    }
    catch (Exception ex)
    {
      System.out.println("Exception at checkUserAccess: " + ex);
      ex.printStackTrace();
    }
    finally
    {
      conn.release();
    }
  }

  public abstract boolean checkUserAccess(ConnectSession conn) throws IOException;

  public abstract void startBusinessCtrlManager(ConnectSession conn) throws
      IOException;
}
