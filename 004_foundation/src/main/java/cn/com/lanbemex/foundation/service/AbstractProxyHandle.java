/*
 * Relays bytes both ways between a client session and a host session that a subclass picks.
 * startBusinessCtrlManager looks up the host list and thread pool by the client's local port and
 * asks getHostConnection for a host session. It wraps both sessions in one Channel and hands that
 * Channel to two relay tasks through the pool manager. Each task loops until its read returns null
 * or throws, then releases both sessions. If no host session is obtained, the client is sent a
 * refusal text instead.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;

import java.io.IOException;

public abstract class AbstractProxyHandle extends AbstractSocketHandle
{
    @Override
    public void startBusinessCtrlManager(ConnectSession conn)
    {
        PoolManager pm = PoolManager.getPoolManagerInstance();
        ServiceManager sm = ServiceManager.getServiceManagerInstance();
        ConnectSession host_conn = null;

        try
        {
            // Both the host list and the thread pool are keyed by the port the client connected
            // to.
            HostPara[] hostList = sm.getHostList(conn.getLocalPort());
            host_conn = getHostConnection(conn, hostList);
            if (host_conn != null)
            {
                Channel channel = new Channel(conn, host_conn);
                ThreadPool threadPool = sm.getThreadPool(conn.getLocalPort());
                AbstractTask tasks[] = {new ClientToHost(), new HostToClient()};
                // Both tasks receive the same Channel, so they share the two sessions.
                Object paras[] = {channel, channel};
                pm.executeFJTask(threadPool, tasks, paras);
            }
            else
            {
                conn.sendString("sorry! no available host to reach! refused by proxy server!");
            }
        }
        catch (Exception ex)
        {
            System.out.println("Exception at execute socket bussiness logic: " + ex);
            ex.printStackTrace();
        }
        finally
        {
            // Runs on every path where a host session was obtained, including after the relay
            // tasks have been handed off and after an exception.
            if (host_conn != null)
            {
                host_conn.release();
            }
        }
    }

    /**
     * Returning null makes the caller send the client the refusal message.
     */
    public abstract ConnectSession getHostConnection(ConnectSession conn,
            HostPara[] hostList) throws IOException;

    @Override
    public void reset()
    {
    }

    class Channel
    {
        private ConnectSession toClient;
        private ConnectSession toHost;

        public Channel(ConnectSession client, ConnectSession host)
        {
            toClient = client;
            toHost = host;
        }

        public ConnectSession getClientConn()
        {
            return toClient;
        }

        public ConnectSession getHostConn()
        {
            return toHost;
        }
    }

    class ClientToHost extends AbstractTask
    {
        @Override
        public void run(Object obj)
        {
            Channel channel = (Channel) obj;

            try
            {
                // Asks for as many bytes as are already available, so 500 buffered bytes go out in
                // one send; with 0 available it still asks for 1.
                while (true)
                {
                    //至少阻塞读取一个字节(连接关闭时为null),转发时不收发分组确认
                    byte buf[] = channel.getClientConn().recvBytes(Math.max(channel.getClientConn().getAvailable(), 1), 0);
                    if (buf == null) break;
                    channel.getHostConn().sendBytes(buf, 0, buf.length, 0);
                }
            }
            catch (Exception ex)
            {
            }
            // Exceptions are swallowed above, so both sessions are released whether the loop ended
            // normally or failed.
            channel.getClientConn().release();
            channel.getHostConn().release();
        }

        @Override
        public void reset()
        {
        }
    }

    class HostToClient extends AbstractTask
    {
        @Override
        public void run(Object obj)
        {
            Channel channel = (Channel) obj;

            try
            {
                // Same loop as ClientToHost with the directions swapped.
                while (true)
                {
                    //至少阻塞读取一个字节(连接关闭时为null),转发时不收发分组确认
                    byte buf[] = channel.getHostConn().recvBytes(Math.max(channel.getHostConn().getAvailable(), 1), 0);
                    if (buf == null) break;
                    channel.getClientConn().sendBytes(buf, 0, buf.length, 0);
                }
            }
            catch (Exception ex)
            {
            }
            channel.getClientConn().release();
            channel.getHostConn().release();
        }

        @Override
        public void reset()
        {
        }
    }
}
