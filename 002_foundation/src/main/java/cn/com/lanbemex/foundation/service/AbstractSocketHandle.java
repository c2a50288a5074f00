/*
 * Serves each accepted socket by wrapping it in a ConnectSession, checking access and handing it
 * to the subclass dispatcher. Afterwards it releases the connection unless the asynchronous-run
 * flag marks it as owned by a queued job.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;

import java.io.IOException;
import java.net.Socket;

/**
 * 处理监听事件的抽象类
 *
 */
public abstract class AbstractSocketHandle extends AbstractTask {
    /** 异步执行标志 */
	protected static final String ASYNCH_THREAD_TASK_RUN_FLAG = "ASYNCH_THREAD_TASK_RUN_FLAG";
	
    @Override
    public void run(Object obj){
    	// Anything other than a Socket is ignored without a reply.
    	if(!(obj instanceof Socket)){
    		return;
    	}
    	
    	ConnectSession conn = new ConnectSession((Socket)obj);
    	ServiceManager.getServiceManagerInstance();
    	
		conn.getLocalPort();
    	
    	try {
    		if(!checkUserAccess(conn)){
    			// Refused clients get this text and are then released in the finally block.
    			conn.sendString("illegal user! refused by server!");
    		}else {
                startBusinessCtrlManager(conn);                           // 分派业务处理
            }
		}catch(Exception ex) {
        	System.out.println("Exception at checkUserAccess: "+ex);              // 检查用户访问的合法性时出现异常
        	ex.printStackTrace();
		}finally{
			// 异步执行的连接由业务任务自行释放
			if(conn.get(AbstractSocketHandle.ASYNCH_THREAD_TASK_RUN_FLAG)==null){
				// Release happens only for synchronous handling; asynchronous jobs find the flag
				// set and close the connection themselves.
				conn.release();
			}
		}
	}
    
    /**
     * 控制各种请求的具体抽象方法，该方法由子类继承并实现
     * 
     * @param conn
     * @throws IOException
     */
    public abstract void startBusinessCtrlManager(ConnectSession conn) throws IOException;
    
    /**
     * 检查客户端的合法性
     * 
     * @param conn
     * @return boolean,最终的验证结果
     * @throws IOException
     */
    public abstract boolean checkUserAccess(ConnectSession conn) throws IOException;
}
