/*
 * Relays a client connection to a backend host chosen by a subclass from the port's host list. Two
 * pool tasks share a Channel holding both connections and copy bytes in opposite directions. Each
 * task runs until the application-running flag is no longer "true" or a read or write fails. On
 * failure, that task releases both connections.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.IOException;
import java.util.HashMap;

/**
 * 代理业务逻辑
 * 
 */
public abstract class AbstractProxyHandle extends AbstractSocketHandle{
	
	@Override
	public void startBusinessCtrlManager(ConnectSession conn) {
		PoolManager pm = PoolManager.getPoolManagerInstance();
		ServiceManager sm = ServiceManager.getServiceManagerInstance();
		ConnectSession host_conn = null;
		try {
			HostPara[] hostList = sm.getHostList(conn.getLocalPort());                              //获取主机 Socket 集合
			
			// A subclass picks one host from hostList and opens the connection; a null return
			// means no host could be reached.
			host_conn = getHostConnection(conn,hostList);                                           //获取由子类选择的主机的连接
			if(host_conn!=null){                                                                    //验证主机连接信息
				Channel channel = new Channel(conn,host_conn);                                      //创建客户->主机连接的通道
				ThreadPool threadPool = sm.getThreadPool(conn.getLocalPort());
				// The two tasks are paired with the same Channel, one per direction, and run on
				// the port's thread pool.
				AbstractTask[] tasks = {new ClientToHost(),new HostToClient()};
				Object[] paras = new Object[]{channel,channel};
				pm.executeFJTask(threadPool,tasks,paras);
			}else{
                // The client is told no host is available; the client connection itself is
                // released by AbstractSocketHandle.run's finally.
                conn.sendString("sorry! no available host to reach! refused by proxy server!");
			}
		}catch(Exception ex){
			System.out.println("Exception at execute socket bussiness logic: " + ex);// 执行Socket业务逻辑时出现异常:
			ex.printStackTrace();
		}finally{
			// The host side is released here once executeFJTask returns.
			if(host_conn!=null){
				host_conn.release();                                                             //回收主机 socket 连接
			}
		}
	}
	
	/**
	 * Implementations choose from hostList and return an open host connection, or null to refuse
	 * the client.
	 */
	public abstract ConnectSession  getHostConnection(ConnectSession  conn,HostPara[] hostList) throws IOException;

	@Override
	public void reset() {
	}
	
	/**
	 * 客户端与主机端建立的数据通道
	 */
	class Channel {
		/**
		 * Both ends are held together so each direction task can read from one side and write to
		 * the other.
		 */
		private ConnectSession toClient;                                                            //客户端连接句柄
		private ConnectSession toHost;                                                              //主机端连接句柄
		
		public Channel(ConnectSession client,ConnectSession host){
			toClient = client;
			toHost = host;
		}
		
		public ConnectSession getClientConn(){
			return toClient;
		}
		
		public ConnectSession getHostConn(){
			return toHost;
		}
	}
	
	/**
	 * 客户端到主机端的数据通道任务
	 */
	class ClientToHost extends AbstractTask {
		@Override
		public void run(Object obj) {
			Channel channel = (Channel)obj;
			HashMap map = AppEnv.getRunningStatusMap();
			// The loop stops once the shared running-status map no longer holds the string "true"
			// under this key.
			while("true".equals(map.get("_app_is_running_key"))){
				try{
					// Relayed bytes are passed on as they are, without the block acknowledgements of
					// the framework's own protocol; a closed connection gives null and ends the loop.
					byte[] recv = channel.getClientConn().recvBytes(Math.max(channel.getClientConn().getAvailable(), 1), 0);
					channel.getHostConn().sendBytes(recv, 0, recv.length, 0);
				}catch(Exception ex){
					// Both sides are released so the opposite-direction task's blocked read also
					// fails and its loop ends.
					channel.getClientConn().release();
					channel.getHostConn().release();
					break;
				}
			}
		}
		@Override
		public void reset() {
		}
	}
	
	/**
	 * 主机端到客户端到的数据通道任务
	 */
	class HostToClient extends AbstractTask {
		@Override
		public void run(Object obj) {
			Channel channel = (Channel)obj;
			HashMap map = AppEnv.getRunningStatusMap();
			while("true".equals(map.get("_app_is_running_key"))){
				try{
					// Mirrors ClientToHost with the roles swapped: it reads from the host and
					// writes to the client.
					byte[] recv = channel.getHostConn().recvBytes(Math.max(channel.getHostConn().getAvailable(), 1), 0);
					channel.getClientConn().sendBytes(recv, 0, recv.length, 0);
				}catch(Exception ex){
					channel.getClientConn().release();
					channel.getHostConn().release();
					break;
				}
			}
		}
		@Override
		public void reset() {
		}
	}
}
