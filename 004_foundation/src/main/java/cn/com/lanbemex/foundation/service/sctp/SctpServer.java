/*
 * Listens on a port on all interfaces and gives each accepted socket, wrapped in a ConnectSession,
 * to a new HandleThread along with this server. Command handlers are kept in a map by type name
 * and read back through isValidCommandType and getCommandHandlerObject; the constructor registers
 * a LogicCommandHandler under COMMAND_TYPE_LOGIC. The accept loop runs in run once the thread is
 * started. pleaseStop sets the stop flag and closes the listener, so a blocked accept throws and
 * the loop exits on its next check. The client count rises for each accepted socket and falls in
 * the accept loop's error path.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.SocketUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: </p>
 * <p>Description: 静态端口线程服务
 * </p>
 */
public class SctpServer extends Thread
{
    //系统逻辑
    public static final String COMMAND_TYPE_LOGIC = "_logicManager";

    /**
     * A second registration under the same type replaces the first handler.
     */
    private HashMap commandHandlerObjectMap = new HashMap(); //key是命令类型,内容是该命令类型的处理类实例(即ICommandHandle的实现)

    //日志
    private Log log = LogFactory.getLog(this.getClass());

    //服务器监听对象
    private ServerSocket listener;

    //服务器名称
    private String serverName;

    //服务密码
    private String password;

    //服务端口
    private int port;

    //请求超时
    private int timeOut = 600000;

    //是否已请求停止
    private boolean stop_flag = false;

    //当前并发连接用户数量
    private int currentClientCount = 0;

    //允许的服务器最大连接并发处理数量
    private int maxConnCount = 9999;

    //是否调试模式
    private boolean debug = true;

    /**
     * Passing -1 keeps the defaults of 9999 concurrent connections and a 600000 timeout.
     */
    public SctpServer(String serverName, String password, int port)
    {
        this(serverName, password, port, -1, -1);
    }

    public SctpServer(String serverName, String password, int port, int maxConnCount, int timeOut)
    {
        this.serverName = serverName;
        this.password = password;
        this.port = port;

        // Zero or negative arguments keep the field defaults.
        if (maxConnCount > 0)
            this.maxConnCount = maxConnCount;

        if (timeOut > 0)
            this.timeOut = timeOut;

        //由于需要在绑定前设置缓冲区大小,所以必须使用以下方式创建
        try
        {
            //创建初始未绑定到主机和端口号的服务器套接字对象返回给客户
            this.listener = new ServerSocket();

            //设置缓冲区大小(至少32K)
            int size = this.listener.getReceiveBufferSize();
            if (size < 32768)
            {
                this.listener.setReceiveBufferSize(32768);
            }

            //绑定到所有的网络接口,端口号为参数
            this.listener.bind(new InetSocketAddress(this.port));
        }
        catch (IOException ex)
        {
            log.error(ex);
            ex.printStackTrace();
            // If creating or binding fails, the stop flag makes run exit at its first check
            // without accepting anything.
            stop_flag = true;
        }

        //注册逻辑管理器对象
        try
        {
            // Runs even when binding failed, so the logic handler is always present if its
            // construction succeeds.
            registerCommand(SctpServer.COMMAND_TYPE_LOGIC, new LogicCommandHandler());
        }
        catch (Exception ex1)
        {
            log.error(ex1);
            ex1.printStackTrace();
        }
    }

    protected void doDebug(String message)
    {
        if (isDebug())
        {
            LogMgr.debug(this.getClass(), message);
        }
    }

    /**
     * 设置每个命令类型名称对应的处理器对象实例
     *
     * @param commandType String  命令类型,不能为空
     * @param obj          Object
     */
    public void registerCommand(String commandType, Object obj) throws Exception
    {
        if (StringUtil.isNullString(commandType))
        {
            throw new Exception("命令类型为空");
        }

        if (obj == null)
        {
            throw new Exception("命令对象为空");
        }

        ICommandHandle commandHandler = null;
        if (obj instanceof String)
        {
            // A String is taken as a class name and built with its no-argument constructor;
            // lookup, instantiation and cast failures propagate to the caller.
            commandHandler = (ICommandHandle) Class.forName((String) obj).newInstance();
        }
        else
        {
            // Any other object must implement ICommandHandle, or the cast throws
            // ClassCastException.
            commandHandler = (ICommandHandle) obj;
        }

        commandHandlerObjectMap.put(commandType, commandHandler);
    }

    /**
     * 请求停止
     */
    public void pleaseStop()
    {
        // The flag is set before closing so that, when the closed listener makes accept throw, the
        // loop sees the flag on its next pass and breaks.
        stop_flag = true;
        this.printStatus();
        //停此服务线程并释放其所有资源
        try
        {
            listener.close();
        }
        catch (Exception ex1)
        {
        }
        interrupt();
    }

    public synchronized void incCurrentClientCount()
    {
        currentClientCount++;
    }

    public synchronized void decCurrentClientCount()
    {
        currentClientCount--;
    }

    private void printStatus()
    {
        LogMgr.debug(this.getClass(), this.status());
    }

    private String status()
    {
        if (stop_flag)
        {
            // getLocalPort returns -1 when the listener never bound.
            return "SOCKET监听服务[名称:" + serverName + ",端口:" + listener.getLocalPort() + ",最大并发处理数:" + maxConnCount + ",超时:" + timeOut + "] 已经被请求停止!";
        }
        else
        {
            return "SOCKET监听服务[名称:" + serverName + ",端口:" + listener.getLocalPort() + ",最大并发处理数:" + maxConnCount + ",超时:" + timeOut + "] 正在运行 ...";
        }
    }

    /**
     * Must be entered through start so the accept loop runs on this thread and not the caller's.
     */
    public void run()
    {
        printStatus();
        //死循环不断等待外界连接
        for (; ;)
        {
            //停止判断
            if (stop_flag)
            {
                break;
            }

            Socket client = null;

            try
            {
                //外界连接至本服务
                client = listener.accept();

                // Zero turns off the read timeout for the accepted socket; the timeOut field is
                // not applied here.
                client.setSoTimeout(0);

                //设置缓冲区大小
                client.setReceiveBufferSize(32768);
                client.setSendBufferSize(32768);

                //增加并发连接
                this.incCurrentClientCount();

                //开始一个新线程来处理该用户
                ConnectSession conn = new ConnectSession(client);
                // The handler thread gets the server itself, giving it access to the registered
                // handlers, the password and the client counters.
                HandleThread thread = new HandleThread(this, conn);
                thread.start();
            }
            catch (Exception ex)
            {
                // client is still null when accept itself threw, for example after pleaseStop
                // closed the listener.
                this.decCurrentClientCount();
                SocketUtil.releaseSocket(client);
                log.error(ex);
                ex.printStackTrace();
            }
        }
    }

    public String getPassword()
    {
        return password;
    }

    public int getPort()
    {
        return port;
    }

    public int getTimeOut()
    {
        return timeOut;
    }

    public String getServerName()
    {
        return serverName;
    }

    /**
     * Read without synchronization, so the value may lag behind concurrent increments and
     * decrements.
     */
    public int getCurrentClientCount()
    {
        return currentClientCount;
    }

    public boolean isDebug()
    {
        return debug;
    }

    public boolean isValidCommandType (String typeName)
    {
        return commandHandlerObjectMap.containsKey(typeName);
    }

    public ICommandHandle getCommandHandlerObject(String typeName)
    {
        return (ICommandHandle)commandHandlerObjectMap.get(typeName);
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;
        this.printStatus();
    }

    public void setTimeOut(int timeOut)
    {
        this.timeOut = timeOut;
        this.printStatus();
    }

    /**
     * In this class maxConnCount is only stored and shown in the status text; the setter logs the
     * new status.
     */
    public void setMaxConnCount(int maxConnCount)
    {
        this.maxConnCount = maxConnCount;
        this.printStatus();
    }
}
