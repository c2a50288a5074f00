package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.SocketUtil;

import java.io.IOException;
import java.net.Socket;

/**
 * <p> SocketQueryTask </p>
 * <p> sends "GE" to a socket server and prints the reply. </p>
 */
class SocketQueryTask extends AbstractTask
{
    /**
     * Nothing to clear between uses, since the task keeps no fields.
     */
    public void reset()
    {
    }

    /**
     * Thread-pool task body: params is ignored, SocketUtil.connectServer opens a socket to a fixed
     * host and port, and ConnectSession wraps it so strings can be sent and received only while
     * isValid holds.
     */
    public void run(Object params)
    {
        Socket sock;
        sock = SocketUtil.connectServer("192.168.2.227", 1234, 3);
        ConnectSession tmp = new ConnectSession(sock);
        try
        {
            if (tmp.isValid())
            {
                tmp.sendString("GE");
                String msg;
                msg = tmp.recvString();
                System.out.println("::" + msg);
            }
            // release runs whether or not the session was valid, but a send or receive IOException
            // skips it and is silently dropped.
            tmp.release();
        }
        catch (IOException ex)
        {
        }
    }
}
