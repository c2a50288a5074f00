/*
 * Runs a listening thread that waits for application startup to finish, then binds a ServerSocket,
 * registers the default logic command handler, and records itself in a static map keyed by port.
 * It also registers a shared monitor. The accept loop in run gives each accepted socket its own
 * HandleThread, or closes the socket at once when currentClientCount has reached maxConnCount.
 * Command handlers are kept per server in a map from command type to ICommandHandle. pleaseStop
 * sets the stop flag, waits for clients to leave, closes the listener and interrupts the thread.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.IMonitorable;
import cn.com.lanbemex.foundation.service.SocketUtil;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * sctp服务器端核心类，任何接入到sctp服务器的连接，请求，都被分配到这里
 * 
 */
@SuppressWarnings( { "rawtypes", "unchecked" })
public class SctpServer extends Thread {

    // Command type under which LogicCommandHandler is registered at startup. Because
    // registerCommand replaces existing entries, a handler stored under this key before run starts
    // is overwritten.
    public final static String COMMAND_TYPE_LOGIC = "_logicManager";

    // Shared by every instance and keyed by the port as a decimal string, so port 9000 is stored
    // under "9000". It is filled in sartSctpService and read by getSctpServer and
    // SctpServerMonitor.
    private static HashMap sctpServerMap = new HashMap();

    private HashMap commandHandlerObjectMap = new HashMap();

    private Log log = LogFactory.getLog( getClass() );

    private ServerSocket listener;

    private String serverName;

    private String ip;

    private String password;

    private int port;

    private int timeOut=0;

    private boolean stop_flag = false;

    private int currentClientCount = 0;

    // Default kept when the constructor receives zero or a negative value, as the shorter
    // constructors do by passing -1.
    private int maxConnCount = 9999;

    private boolean debug = false;

    private int runningCount = 0;

    // Synchronized so that increments and decrements from several handler threads are not lost in
    // the read-modify-write.
    public synchronized void incRunningCount() {
        runningCount++;
    }

    public synchronized void decRunningCount() {
        runningCount--;
    }

    public int getRunningCount() {
        return runningCount;
    }

    public SctpServer(String serverName, String password, int port) {
        this( serverName, password, port, -1, -1 );
    }
    
    public SctpServer(String serverName, String password, int port, int maxConnCount, int timeOut ) {
        this( serverName, password, null, port, maxConnCount, timeOut );
    }

    /**
     * 构造器
     * @param serverName 服务器服务名
     * @param password sctpServer所使用密钥
     * @param ip 所绑定的IP,为空时绑定本机所有地址
     * @param port 所绑定的端口
     * @param maxConnCount 最大连接数
     * @param timeOut  连接等待时间
     */
    public SctpServer(String serverName, String password, String ip, int port,
        int maxConnCount, int timeOut) {
        
        this.serverName = serverName;
        this.password = password;
        this.port = port;
        this.ip = ip;

        // Only positive values override the field defaults, so maxConnCount 0 keeps 9999 and
        // timeOut -1 keeps 0.
        if (maxConnCount > 0) {
            this.maxConnCount = maxConnCount;
        }
        if (timeOut > 0){
            this.timeOut = timeOut;
        }
    }

    /**
     * 开启SCTP服务
     */
    private void sartSctpService( String ip, int port) {
        // Polls every 50 ms until AppEnv reports initialization finished. If the application stops
        // running first, it returns before creating the listener, so the accept in run fails and
        // the thread ends.
        try {
            // 判断是否已经初始化结束，初始化结束后开始添加SctpServer
            while (!AppEnv.isInitFinish()) {
                Thread.sleep(50);
                if(!AppEnv.getRunning()){
                    return;
                }
            }
            listener = new ServerSocket();
            // The receive buffer is raised to at least 32768 bytes before bind, because sockets
            // returned by accept take their receive buffer size from the listening socket.
            int size = listener.getReceiveBufferSize();
            if (size<32768){
                listener.setReceiveBufferSize(32768);
            }
            InetSocketAddress socketAddress;
            // With no ip the socket binds the wildcard address. this.ip is then set to the local
            // host address, which log messages and getIp report, while the binding still covers
            // all addresses.
            if ( StringUtil.isNullString( ip )){
                socketAddress = new InetSocketAddress(this.port);
                this.ip = InetAddress.getLocalHost().getHostAddress();
            }
            else{
                socketAddress = new InetSocketAddress(this.ip,this.port);
            }
            // 允许重用处于TIME_WAIT状态的端口,系统重新加载时可以重新绑定
            listener.setReuseAddress(true);
            listener.bind( socketAddress );
            
            LogMgr.debug( getClass(), "SctpServer绑定[ip:"+this.ip+",port:"+this.port+"]成功！" );
            
            // 注册SCTP中的缺省指令
            registerCommand( COMMAND_TYPE_LOGIC, new LogicCommandHandler() );
        } catch (IOException exp1) {
            // On a bind IOException the application is asked to exit and stop_flag is set, so run
            // skips its accept loop. Other exceptions also request exit but leave stop_flag as it
            // was.
            log.error("SctpServer绑定[ip:"+this.ip+",port:"+this.port+"]失败！", exp1);
            AppMgr.exitSystem();
            stop_flag = true;
        } catch (Exception exp) {
            log.error("SctpServer绑定[ip:"+this.ip+",port:"+this.port+"]失败！", exp);
            AppMgr.exitSystem();
        }
        // Reached on success and after either exception, so the port entry and the monitor are
        // registered whenever the wait loop completed.
        sctpServerMap.put("" + port, this);
        // 注册监控对象
        registMonitor();
    }

    /**
     * 注册监控对象
     */
    private static void registMonitor() {
        String ftl = "ftl/sctpserver.ftl";
        if ( !AppEnv.existMonitor( ftl )) {
            IMonitorable iMonitor = new SctpServerMonitor();
            iMonitor.setAlias("sctp_server");
            iMonitor.setDescription("sctp服务端连接监控");
            iMonitor.setFtl(ftl);
            iMonitor.seturl(iMonitor.getFtl());
            AppEnv.registerIMonitor(iMonitor);

        }
    }

    /**
     * 获取正在运行的SCTP服务集合，该集合是以字符串类型进行索引的，即每个服务所对应的端口
     * 
     * @return
     */
    public static HashMap getSctpServerMap() {
        return sctpServerMap;
    }

    /**
     * 根据端口获取SctpServer对象，如果不存在，返回null
     * 
     * @param port
     * @return
     */
    public static SctpServer getSctpServer(int port) {
        return (SctpServer) sctpServerMap.get("" + port);
    }

    /**
     * 根据DEBUG的入参调试程序
     * 
     * @param msg --
     *          需要debug的消息
     */
    protected void doDebug(String msg) {
        if (isDebug()) {
            LogMgr.debug(getClass(), msg);
        }
    }

    /**
     * 注册命令,如果已经存在则覆盖. 注册命令可以传入ICommandHandle的实例,
     * 或者字符串入参(该字符串为ICommandHandle某个实现类的类名)
     * 
     * @param telegraphType : 命令类型
     * @param obj :
     *          实际的命令处理对象(ICommandHandle的实例,或者其实现类的类名)
     */
    public void registerCommand( String telegraphType, Object obj )
        throws Exception {

        // Both arguments are required. A String is treated as a class name and instantiated
        // through its no-argument constructor, and the result must implement ICommandHandle or the
        // cast throws. An existing entry for the same type is replaced.
        if ( StringUtil.isNullString( telegraphType )) {
            throw new Exception( "命令类型为空" );
        }
        if ( obj == null ){
            throw new Exception( "命令对象为空" );
        }

        ICommandHandle commandObj = null;
        if ( obj instanceof String){
            commandObj = (ICommandHandle) Class.forName(( String ) obj ).newInstance();
        }
        else{
            commandObj = (ICommandHandle) obj;
        }
        commandHandlerObjectMap.put( telegraphType, commandObj );
    }
    
    /**
     * 尝试停止这个server.
     */
    public void pleaseStop() {

        // Setting the flag first stops the accept loop after its current pass. The wait polls
        // every 100 ms for at most 100 rounds, so clients that never disconnect hold it for about
        // 10 seconds.
        stop_flag = true;
        
        printStatus();
        
        try {
            //最多等待10秒，就退出掉。
            int i = 0;
            while ((this.currentClientCount > 0) && (i < 100)) {
                Thread.currentThread();
                Thread.sleep(100L);
                i++;
            }
        } catch (Exception exp) {
            // 仅仅是pleaseStop
        } finally{
            // Closing in finally also runs when the sleep is interrupted. The close makes a
            // blocked accept in run throw, which ends the listening thread.
            try {
                listener.close();
            } catch (Exception exp) {
                log.error("关闭监听的端口时出现错误，错误信息为：", exp);
            }
        }
        this.interrupt();
    }

    /**
     * 判断该sctpServer是否停止
     * 
     * @return true/false
     */
    public boolean hasStoped() {
        return stop_flag;
    }

    /**
     * 当前连接的客户端连接+1,但只能由SCTP框架调用此方法！
     */
    public synchronized void incCurrentClientCount() {
        currentClientCount++;
    }

    /**
     * 当前连接的客户端连接-1,但只能由SCTP框架调用此方法！
     */
    public synchronized void decCurrentClientCount() {
        currentClientCount--;
    }

    /**
     * 打印当前的运行状态
     */
    public void printStatus() {

        if (debug){
            LogMgr.debug( getClass(), status() );
        }
    }

    public String status() {
        // Both branches read the listener's local port, so the listener must already have been
        // created by sartSctpService. toString reaches this path too, and so does printStatus when
        // debug is on.
        if (stop_flag) {
            return "SOCKET监听服务[名称:" + serverName + ",端口:"
                + listener.getLocalPort() + ",最大并发处理数:"
                + maxConnCount
                + ",超时:"
                + timeOut
                + "]开辟的客户端SOCKET连接池大小为["
                + getCurrentClientCount() + "],当前并发请求数[" + runningCount
                + "],已经被请求停止!";
        }
        return "SOCKET监听服务[名称:" + serverName + ",端口:"
            + listener.getLocalPort() + ",最大并发处理数:"
            + maxConnCount + ",超时:" + timeOut
            + "]开辟的客户端SOCKET连接池大小为["
            + getCurrentClientCount() + "],当前并发请求数[" + runningCount
            + "],正在运行 ...";
    }

    // Thread的执行线程
    public void run() {

        // 启动SCTP服务
        sartSctpService(ip, port );

        // 起始状态打印
        printStatus();

        /* 程序持续运行 */
        while (!stop_flag) {

            Socket client = null;

            // accept blocks until a client connects. Any exception here, including the one caused
            // by pleaseStop closing the listener, is logged and ends the thread.
            try {
                // accept客户请求
                client = listener.accept();
            } catch (Exception exp) {
                LogMgr.error( getClass(), "当前服务["+serverName+"]端口["+port+"]accept出现异常,被关闭!" );
                log.error( exp );
                // 退出监听线程
                return;
            }

            try {
                // 当前客户接入已经超过最大接入连接数,拒绝本次接入
                if (currentClientCount >= maxConnCount) {

                    LogMgr.error(getClass(), "当前服务["+serverName+"]已经超过最大并发连接数["+maxConnCount+"]，系统拒绝处理！");

                    SocketUtil.releaseSocket(client);
                    printStatus();
                    continue;
                }

                //开启新的线程进行处理
                HandleThread readThread = new HandleThread(this, client);
                readThread.start();
                
            } catch (Exception exp) {
                // A failure while starting the handler closes that client and stops the whole
                // server through pleaseStop, which runs here on the listening thread itself.
                log.error("SCTP SERVER 运行线程出现异常", exp);
                exp.printStackTrace();
                SocketUtil.releaseSocket(client);
                pleaseStop();
            }
        }// while

    }

    /**
     * 获取sctpServer服务密钥
     * 
     * @return 服务密钥
     */
    public String getPassword() {
        return password;
    }

    /**
     * 获取服务端口
     * 
     * @return 服务端口
     */
    public int getPort() {
        return port;
    }

    /**
     * 获得Ip地址
     * 
     * @return ip字串
     */
    public String getIp() {
        return ip;
    }


    /**
     * 获得TimeOut
     * 
     * @return
     */
    public int getTimeOut() {
        return timeOut;
    }


    /**
     * 获取服务名
     * 
     * @return
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * 获得当前客户端连接数
     * 
     * @return 客户端连接数
     */
    public int getCurrentClientCount() {
        return currentClientCount;
    }

    /**
     * 获得debug标志
     * 
     * @return debug标志
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * 获得最大连接数
     * 
     * @return 最大连接数
     */
    public int getMaxConnCount() {
        return maxConnCount;
    }

    /**
     * 判断命令是否合法
     * 
     * @param typeName 命令名
     * @return
     */
    public boolean isValidCommandType( String typeName ) {
        return commandHandlerObjectMap.containsKey( typeName );
    }

    /**
     * 获取命令的对象实体
     * 
     * @param typeName 命令类型
     * @return
     */
    public ICommandHandle getCommandHandlerObject( String typeName ) {
        return ( ICommandHandle ) this.commandHandlerObjectMap.get( typeName );
    }

    /**
     * 设置debug标志
     * 
     * @param debug 是否debug
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 设置服务密钥
     * 
     * @param password 需要设置的密钥
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 设置服务名称
     * 
     * @param serverName 服务名称
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
        printStatus();
    }


    /**
     * 设置超时
     * 
     * @param timeOut 超时
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
        printStatus();
    }

    /**
     * 设置最大连接数
     * 
     * @param maxConnCount 最大连接数
     */
    public void setMaxConnCount(int maxConnCount) {
        // Unlike the constructor, no positive check is applied here. A value of 0 makes the run
        // loop reject every new connection.
        this.maxConnCount = maxConnCount;
        printStatus();
    }
    
    
    public String toString() {
        return status();
    }
    
    public static void main(String[] args) throws UnknownHostException   {
    	System.out.println(InetAddress.getLocalHost().getHostAddress());
    	
    	
    }
}
