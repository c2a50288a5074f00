/*
 * Keeps one process-wide pool of handshaken SCTP client connections, one idle queue per server
 * keyed "ip:port" in a static table. The first getInstance call opens the connections listed in
 * configuration, schedules the heartbeat timer unless configuration turns it off, and registers a
 * monitor. Callers borrow with getConnectSession and must hand each session back through
 * returnConnectSession, or through releaseOneConnect when it broke, so the queue's count of open
 * connections stays right. createOneConnectSession does the connect and handshake that every new
 * pooled session goes through. releaseAllConnection closes the idle sessions and drops the
 * singleton, so the next getInstance rebuilds everything.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.IMonitorable;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.SafeConnectQueue;
import cn.com.lanbemex.foundation.service.SocketUtil;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SctpConnectionPool {
	private static SctpConnectionPool pool = null;
	/**
	 * Maps "ip:port" to that server's SafeConnectQueue; it is static and is emptied by reset.
	 */
	private static Hashtable connMap = new Hashtable();
	private HashMap runningMap = null;
	
	private static final Log log = LogFactory.getLog(SctpConnectionPool.class);
	private static Log systemLog = LogFactory.getLog("servyou_system");
    /**
     * 构造函数,取得应用运行状态Map
     */
    private SctpConnectionPool(){
    	runningMap = AppEnv.getRunningStatusMap();
    	LogMgr.debug(this.getClass(), "========SCTP连接池容器对象已经创建!");
    }
    
	/**
	 * 取得是否运行状态
	 * @return
	 */
	public boolean isRunning(){
		// The flag is stored as the string "true"; a missing key or any other value counts as
		// stopped.
		return "true".equals(runningMap.get("_app_is_running_key"));
	}
    /**
     * 取得连接池容器管理对象实例
     * 首次创建时,如果配置文件中存在对端的连接信息,则先做必要的连接初始化
     * @return 连接池容器管理对象
     */
    public static synchronized SctpConnectionPool getInstance(){
    	if(pool==null) {
    		pool = new SctpConnectionPool();
    		// Each entry is a String array of ip, port and connection count; entries whose port or
    		// count is not numeric are skipped.
    		List servers = SctpClientConfig.getServerInitialProperty();
    		if(servers !=null && servers.size()>0){
    			for(int i=0;i<servers.size();i++){
    				String[] properties = (String[])servers.get(i);
    				String ip = properties[0];
    				String port = properties[1];
    				String connectionNum = properties[2];
    				if(StringUtil.isNumber(port) && StringUtil.isNumber(connectionNum)){
    					pool.createConnectSession(ip,Integer.parseInt(port),Integer.parseInt(connectionNum));
    				}
    			}
    		}
    		//配置有无启动定时任务心跳
    		String heart_config = (String)AppEnv.getObject("sctp_heart_watch");
    		// A null setting also starts the heartbeat; only "false", in any case, turns it off.
    		if(!"false".equalsIgnoreCase(heart_config)){
    			  startHeartTask();	
    		}
    		//注册监控
    		registMonitor();
    		
    	}
        return pool;
    }
    
    
    //注册监控
	private static void registMonitor(){
		IMonitorable monitor = new SctpConnectionMonitor();
		monitor.setAlias("sctpconnection");
		monitor.setDescription("sctp客户端监控连接监控");
		monitor.setFtl("ftl/sctpconnection.ftl");
		monitor.seturl(monitor.getFtl());
		AppEnv.registerIMonitor(monitor);
	}
    
    private static void startHeartTask(){
    	log.debug("系统配置心跳线程为true启动心跳线程");
		Timer timer = new Timer();
		// First run right away, then every 10000 ms.
		timer.schedule(new SctpHeartTimerTask(),0, 10000);  //心跳十秒
    }

    /**
     * @功能: 取得指定服务器的连接池里全部连接对象集合
     * 如果服务器对应的连接池有初始化过,则直接返回其连接集合
     * 
     * @param ip 服务器IP
     * @param port 服务器端口
     * @return SafeConnectQueue 指定连接池连接集合
     *      如果连接池里没有对应的连接集合,则新建一个并放入连接池
     */
    private SafeConnectQueue getConnList(String ip, int port){
        // The same "ip:port" string is the key that releaseAllConnection and the heartbeat task
        // later split at the first colon.
        SafeConnectQueue ls=(SafeConnectQueue)connMap.get(ip + ":" + port);
        if ( ls == null ) {
        	ls = new SafeConnectQueue();
        	connMap.put(ip + ":" + port, ls);
        }
        return ls;
    }

    /**
     * 根据服务器IP和端口建立新的Socket连接,并进行SCTP流程握手
     * 
     * @param ip 目标服务器IP地址
     * @param port 服务器服务端口
     * @return ConnectSession 握手成功的连接,失败时返回null
     */
    public ConnectSession createOneConnectSession(String ip, int port){
    	LogMgr.debug(this.getClass(), "#######################################################");
    	LogMgr.debug(this.getClass(), "正在创建新的SCTP连接[ip:" + ip + ",port:" + port +"]...");
    	//建立与服务器的连接
        Socket socket = SocketUtil.connectServer(ip, port, 5);
        if (socket == null) {
        		LogMgr.error(this.getClass(), "连接目标服务器[" + ip + ":" + port + "]失败!");
        	return null;
        }
        ConnectSession connectSession = new ConnectSession(socket);
        // Automatic flushing is off, so the handshake bytes are pushed with the explicit flush
        // below.
        connectSession.setFlush(false);
        
        LogMgr.debug(this.getClass(), "开始与服务器[ip:" + ip + ",port:" + port + "]进行SCTP连接握手...");
        //根据服务器配置的通信版本取得通信方式处理器
        ICommuniteHandler communiteHandler 
        	= CommunityHandlerFactory.getRevHandlerByVersion(SctpClientConfig.getServerVersion(ip,port));
        //发送握手信息
        Map serverProperties = SctpClientConfig.getServerCommunitProperties(ip,port);
        LogMgr.debug(this.getClass(), "serverProperties::"+serverProperties);
        try{
        	//进行握手通信
        	byte[] messHead = communiteHandler.getMessageHead(serverProperties);
        	LogMgr.debug(this.getClass(), "SCTP请求的握手数据包为:"+ CommunityHandlerFactory.messHeadtoString(messHead));
        	connectSession.sendSimplePduNoPackedSize(messHead);
        	connectSession.flush();
        	//接收握手响应,并设定接收超时时间
        	connectSession.setTimeOut(60000);
        	byte[] resHead = connectSession.recvSimplePduNoPackedSize();
        	// A reply shorter than 5 bytes is not accepted as a handshake header, and the
        	// half-open session is closed.
        	if(resHead ==null || resHead.length<5){
        		 LogMgr.error(this.getClass(), "SCTP通信时从服务端接收的报头长度非法,连接关闭!");
				 connectSession.release();
				 return null;
        	}
        	// A first byte of -1 means the server rejected the client; the remaining bytes are a
        	// UTF-8 message that is logged.
        	if(resHead[0]==-1){
        		LogMgr.error(this.getClass(), "SCTP通信握手权限验证错误:"+new String(resHead,1,resHead.length-1,"utf-8"));
				connectSession.release();
				return null;
        	}
        	
        	LogMgr.debug(this.getClass(), "SCTP返回的握手数据包为:"+ CommunityHandlerFactory.messHeadtoString(resHead));
        	//取出响应信息的通信版本进行处理,
        	if(resHead[0] !=messHead[0]){
        		LogMgr.debug(this.getClass(), "服务端不支持客户端的通信版本，客户端将强制按照服务端设定的版本号进行通信!");
        		communiteHandler = CommunityHandlerFactory.getRevHandlerByVersion(resHead[0]);
        	}
        	// The parsed process stack and the handler are stored on the session so that later
        	// sends use the negotiated protocol.
        	List processStatck = communiteHandler.parseMessageHead(resHead);
        	
        	connectSession.setCommuniteHandler(communiteHandler);
        	connectSession.setProcessStatck(processStatck);
        	LogMgr.debug(this.getClass(), "SCTP通信连接握手成功,连接成功建立!\r\n\r\n");
        	// Sets the idle clock used by the heartbeat client, which sends a heartbeat only after
        	// this time is older than its timeout.
        	connectSession.setLastActiveDate(new Date());
        }catch (IOException exp){
        	LogMgr.error(SctpConnectionPool.class, "SCTP进行通信握手时出错,连接关闭!\r\n\r\n", exp);
			connectSession.release();
			return null;
        }
        return connectSession;
    }

    /**
     * 为指定服务器创建多个连接并放入连接池中,
     * 遇到创建失败时停止继续创建
     * 
     * @param ip 目标服务器IP地址
     * @param port 服务器服务端口
     * @param size 需要创建的连接数量
     * @return int 所创建的连接数量
     */
    public int createConnectSession(String ip, int port, int  size){
    	int num = 0;

    	SafeConnectQueue connectQueue = getConnList(ip, port);
    	// Stops at the first failure: with size 5 and a failure on the third attempt, two sessions
    	// are queued and 2 is returned.
    	for(int i=0;i<size;i++){
    		ConnectSession connectSession = createOneConnectSession(ip, port);
    		if(connectSession==null){
    			break;
    		}
    		num++;
    		connectQueue.putNewConnectSession(connectSession);
    	}
    	String s = "";
        s =  "SCTP连接池["+"ip:"+ip+",port:"+port+"]新创建连接数："+num;
        LogMgr.debug(this.getClass(), s);
        systemLog.debug(s);
        return num;
    }

    /**
     * 取得指定服务器的连接池空闲连接数
     *
     * @param ip 服务器IP地址
     * @param port 服务端口号
     * @return int   Socket连接池的空闲连接数
     */
    public int getConnectionSize(String ip, int port) {
      	SafeConnectQueue ls = getConnList(ip, port);
        return ls.size();
    }
    /**
     * 取得指定服务器的连接池里的连接,取不到时创建连接
     * @param ip 服务器地址
     * @param port 服务器服务端口
     * @return 网络连接,如果不能得到有效连接,则返回Null
     */
    public ConnectSession getConnectSession(String ip, int port){
    	return getConnectSession(ip, port, true);
    }
    
    /**
     * 取得指定服务器的连接池里的连接,并且连接必须是有效的,
     * 如果连接已经无效,则释放占资源,直到得到一个有效的连接 
     * 如果队列中的连接已经取完未获得,则新建立连接后再重新获取一次
     * 同时使该连接的状态变置为占用,
     * @param ip 服务器地址
     * @param port 服务器服务端口
     * @param isCreate 取不到连接是否创建连接
     * @return 网络连接,如果该服务器或服务端口的连接池已经全部占用,则返回Null
     */
    public ConnectSession getConnectSession(String ip, int port, boolean isCreate){
    	SafeConnectQueue connectQueue = getConnList(ip, port);
    	ConnectSession result = null;
    	// Invalid sessions are closed and subtracted from the queue's connection count one at a
    	// time until a valid one turns up or the queue is empty.
    	while(!connectQueue.isEmpty()){
    		result = connectQueue.getConnectSession();
    		if(result!=null && result.isValid()){
    			break;
       		}
			if(result!=null){
				connectQueue.releaseOneConnect();
    			result.release();
    			result = null;
			}
    		LogMgr.debug(this.getClass(), "从连接池中得到连接无效，抛弃这个连接，重新获取!");
    	}
    	//此处加上让系统自动对连接为null或不可用的自动再创建一次
        if(result == null && isCreate){//没有获取到空闲连接
           // Refills with 5 new sessions and takes one without checking it again; if none could be
           // created the result stays null.
           createConnectSession(ip, port, 5);
        	result = connectQueue.getConnectSession();;
        }
        if(result==null && isCreate){
        	LogMgr.error(this.getClass(), "连接池中连接无效，新建后也不能得到有效的连接，服务器信息IP:" + ip + ",port" + port);
        }
        return result;       
    }
    /**
     * 使网络连接对象释放占用,回到空闲状态
     * @param ip 服务器地址
     * @param port 服务器服务端口
     * @param conn 网络连接对象
     */
    public void returnConnectSession(String ip, int port, ConnectSession conn){
    	returnConnectSession(ip, port, conn, true);
    }

    /**
     * 使网络连接对象释放占用,回到空闲状态,
     * 应用已停止或连接无效时则释放该连接
     * @param ip 服务器地址
     * @param port 服务器服务端口
     * @param conn 网络连接对象
     * @param isSendData 是否该连接有发送过完整的服务
     */
    
    public void returnConnectSession(String ip, int port, ConnectSession conn, boolean isSendData){
    	SafeConnectQueue connectQueue = getConnList(ip, port);
    	// A null session is ignored, which lets callers return a session they already released and
    	// nulled.
    	if(conn==null) return ;
        // Once the application is stopped, returned sessions are closed rather than queued, so the
        // pool drains as borrowers finish.
        if(!isRunning()){
        	conn.release();
        	connectQueue.releaseOneConnect();
        	return ;
        }
        if(!conn.isValid()){
        	conn.release();
        	connectQueue.releaseOneConnect();
        	return ;
        }
        // Only completed sends reset the idle clock; a heartbeat probe that sent nothing passes
        // false so the clock is left alone.
        if(isSendData){
        	conn.setLastActiveDate(new Date());
        }
        connectQueue.returnConnectSession(conn);
    }

    /**
     * 当长连接遇到不能继续使用时,告知连接对象的管理者,
     * 释放对连接使用的占用,
     * 此方法主要在连接突变的异常处理中使用
     * @param ip 服务器地址
     * @param port 服务器服务端口
     */
    public void releaseOneConnect(String ip, int port) {
    	SafeConnectQueue connectQueue = getConnList(ip, port);
    	connectQueue.releaseOneConnect();
    }
    /**
     * 取出各服务器连接池名字，查看是否有哪个服务器连接创建
     * @return
     */
    public List getAllConnectionKey(){
    	List ll = new ArrayList();
    	// Hashtable methods lock on the table itself, so holding that lock keeps other threads
    	// from adding or removing queues during the copy.
    	synchronized (connMap) {
    		for(Iterator i=connMap.keySet().iterator();i.hasNext();){
    			Object key = i.next();
    			ll.add(key.toString());
    		}
    	}
    	return ll;
    }
    /**
     * 释放全部连接池的全部连接,并重置连接池容器对象
     */
    public void releaseAllConnection(){
    	LogMgr.debug(this.getClass(), "\r\n\r\n========开始释放全部的SCTP连接池...");
    	List al = getAllConnectionKey();
    	for(int i=0;i<al.size();i++){
    		String key = (String)al.get(i);
    		int pos = key.indexOf(":");
			String ip = key.substring(0,pos);
			int port = Integer.parseInt(key.substring(pos+1)) ;
			releaseConnection(ip,port);
    	}
   		reset();
    }
    
    /**
     * 应用程序重新启动时的恢复信息
     *
     */
    private void reset(){
    	// After this the next getInstance call builds a new instance, opens the configured
    	// connections again, schedules another heartbeat timer and registers the monitor again.
    	connMap.clear();
    	pool = null;
    	runningMap = AppEnv.getRunningStatusMap();
    	LogMgr.debug(this.getClass(), "========SCTP连接池容器对象已经reset!");
    }

    /**
     * 释放全部连接池的指定服务器及端口的连接
     */
    public void releaseConnection(String ip, int port) {
    	SafeConnectQueue ls = null;
   	synchronized (connMap) {
   		// The queue is removed under the table lock, so lookups that come after it create a fresh
   		// empty queue instead of reaching this one.
   		ls = (SafeConnectQueue) connMap.remove(ip + ":" + port);
		if ( ls == null || ls.isEmpty()) {
			return;
		}
    		LogMgr.debug(this.getClass(), "开始释放SCTP连接池["+ip + "," + port +"],大小为:["+ls.size() + "]..."); 
    		// Only sessions that are idle in the queue are closed here; each one also lowers the
    		// queue's connection count.
    		while(!ls.isEmpty()){
    			ConnectSession conn = ls.getConnectSession();
    			if (conn != null) {
    				conn.release();	//关掉底层sock,
    				ls.releaseOneConnect();//连接数减一
    			}
    		}
    		ls = null;
    	}
    }

   
    /**
     * 打印指定服务器及端口的连接池的空闲数和总连接数
     */
    public void printStatus(String ip, int port) {
    	SafeConnectQueue ls = getConnList(ip, port);
        LogMgr.debug(this.getClass(), "SCTP连接池[ip:" + ip + ",port:" + port +"]空闲的连接数："+ls.size()+",总连接数为："+ls.getTotalConnection());
    }

    /**
     * 打印全部连接池的空闲数和总连接数
     */
    public String toString() {
    	StringBuffer sb = new StringBuffer("");
    	String s = null;;
    	synchronized (connMap) {
    		for(Iterator i=connMap.keySet().iterator();i.hasNext();){
    			Object key = i.next();
    			SafeConnectQueue queue = (SafeConnectQueue)connMap.get(key);
    			sb.append("SCTP连接池[" + key + "]空闲的连接数："+queue.size()+",总连接数为："+queue.getTotalConnection()+"\r\n");
    		}
    		s = sb.toString();
    	}
        return s;
    }
    /**
     * 取得连接池映射的副本
     * @return
     */
    public Hashtable getConnMap(){
    	// Hashtable.clone copies only the table, so the queues in the copy are the live ones.
    	return (Hashtable)connMap.clone();
    }

}
