/*
 * Keeps a queue of idle ConnectSession objects for each endpoint, keyed by "ip:port" in a static
 * Hashtable, behind one lazily created instance. Callers borrow with getConnectSession and hand
 * sessions back with returnConnectSession. A borrow takes the oldest idle session, or opens a new
 * connection when the queue is empty or the taken session is invalid. A return queues a valid
 * session at the tail and releases an invalid one, and createConnectSession can fill a queue ahead
 * of time. A shared counter of sessions handed out is logged on every borrow and return.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.SocketUtil;

import java.net.Socket;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * <p>Title: 简单的SCTP连接池,属单例类</p>
 * <p>Description: </p>
 */
public class SctpConnectionPool
{
    /**
     * Built on the first getInstance call; getInstance is synchronized, so two concurrent first
     * calls still create only one pool.
     */
    private static SctpConnectionPool pool = null;
    private static Hashtable connMap = new Hashtable();
    /**
     * Raised on every borrow, even one that yields null, and lowered on every return, even of
     * null, so it stays balanced when callers return whatever they borrowed.
     */
    private int currentNum = 0;

    private SctpConnectionPool()
    {
    }

    public synchronized static SctpConnectionPool getInstance()
    {
        if (pool == null)
        {
            pool = new SctpConnectionPool();
        }

        return pool;
    }

    /**
     * Registers an empty list on the first lookup, so callers never get null; getConnectionSize or
     * printStatus on a new endpoint also adds an entry.
     */
    private LinkedList getConnList(String ip, int port)
    {
        LinkedList ls = (LinkedList) connMap.get(ip + ":" + port);
        if (ls == null)
        {
            ls = new LinkedList();
            connMap.put(ip + ":" + port, ls);
        }

        return ls;
    }

    /**
     * 创建一个连接
     *
     * @param ip   String
     * @param port int
     */
    public ConnectSession createOneConnectSession(String ip, int port)
    {
        // A null socket means the connect failed; the method then returns null and callers must
        // check for it.
        Socket socket = SocketUtil.connectServer(ip, port, 5);

        if (socket == null)
        {
            LogMgr.error(this.getClass(), "连接目标服务器[" + ip + ":" + port + "]失败!");
            return null;
        }

        return new ConnectSession(socket);
    }

    /**
     * 创建指定数量的连接
     *
     * @param ip   String
     * @param port int
     * @param size int
     */
    public void createConnectSession(String ip, int port, int size)
    {
        // Failed connects are skipped, so the queue can grow by fewer than size; a size of zero or
        // less adds nothing.
        LinkedList ls = getConnList(ip, port);

        for (int i = 0; i < size; i++)
        {
            ConnectSession connectSession = createOneConnectSession(ip, port);
            if (connectSession != null)
            {
                ls.addLast(connectSession);
            }
        }
    }

    public int getConnectionSize(String ip, int port)
    {
        LinkedList ls = getConnList(ip, port);
        return ls.size();
    }

    private synchronized void incNum()
    {
        currentNum++;
    }

    private synchronized void decNum()
    {
        currentNum--;
    }

    public ConnectSession getConnectSession(String ip, int port)
    {
        ConnectSession result = null;

        LinkedList ls = getConnList(ip, port);
        // Locks only this endpoint's list, so two borrowers can't take the same session; a new
        // connect made here holds the lock while it runs.
        synchronized (ls)
        {
            if (ls.isEmpty())
            {
                result = createOneConnectSession(ip, port);
            }
            else
            {
                result = (ConnectSession) ls.removeFirst();

                //判断连接是否有效,如果无效则重新创建一个连接
                if (!result.isValid())
                {
                    LogMgr.debug(this.getClass(), "连接无效，开始恢复连接！");
                    result = createOneConnectSession(ip, port);
                }
            }
        }

        //增加并发连接数
        incNum();
        printStatus(ip, port);
        return result;
    }

    public void returnConnectSession(String ip, int port, ConnectSession conn)
    {
        // The counter drops before the null check, so a borrow that returned null is still
        // balanced by returning that null.
        decNum();
        printStatus(ip, port);

        if (conn == null)
        {
            return;
        }

        //判断连接是否无效,如果无效直接丢弃
        if (!conn.isValid())
        {
            // Invalid sessions are released and not queued, so the pool shrinks until a later
            // borrow opens a new one.
            conn.release();
            return;
        }

        LinkedList ls = getConnList(ip, port);
        synchronized (ls)
        {
            // Adding at the tail while borrows take from the head makes idle sessions rotate in
            // FIFO order.
            ls.addLast(conn);
        }
    }

    public void printStatus(String ip, int port)
    {
        LinkedList ls = getConnList(ip, port);
        LogMgr.debug(this.getClass(), "SCTP连接池[ip:" + ip + ",port:" + port + "]当前大小为：" + ls.size() + ",并发连接数为：" + currentNum);
    }
}
