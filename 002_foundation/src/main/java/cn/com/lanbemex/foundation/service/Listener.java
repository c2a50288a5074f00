/*
 * Runs a server thread. It waits until the application has finished starting, binds a ServerSocket
 * to the configured port, then accepts clients until stopped. Each accepted socket gets the read
 * timeout and goes through filter. Accepted sockets are handed, with a handler taken from the
 * object pool, to the thread pool as a job; refused ones receive a message and are closed.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.objectpool.IObject;
import cn.com.lanbemex.foundation.pool.objectpool.ObjectPool;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.AppMgr;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Listener extends Thread implements IObject {
	private ServerSocket listener;
	private String name;
	private int port;	
	private ThreadPool threadPool = null;
	private ObjectPool  socket_handle_pool = null;
    private int timeOut = 0;    
	private boolean stop_flag = false;
	private Socket client = null;
	
	/**
	 * Must be called before start, since run uses the port, the timeout and both pools.
	 */
	void init(String name,ThreadPool pool,ObjectPool socket_handle_pool,int port,int timeOut)
	{
		this.name = name;
		this.threadPool = pool;
		this.socket_handle_pool = socket_handle_pool;
		this.port = port;
		this.timeOut = timeOut;
	}

	public void reset() {
		this.name = null;
		this.threadPool = null;
		this.socket_handle_pool = null;
		this.port = 0;	
        this.timeOut = 0;    
        this.listener = null;	
	}
	
	/**
	 * Closing the server socket makes a blocked accept throw, and the interrupt ends any sleep in
	 * the startup wait.
	 */
	public void pleaseStop()
	{
		stop_flag = true;
		System.out.println("Server[port:"+listener.getLocalPort()+" timeOut:"+timeOut+" CurrentClientCount:"+this.getCurrentClientCount()+"] "+threadPool.toString()+" is stopped!");
		try{listener.close();}catch(Exception e){}	
		this.interrupt();
	}

	//if return true,then the socket will be process,else the sock connection will close
	public boolean filter(Socket s)
	{
		// Accepts every socket; a subclass can override filter to refuse some.
		return true;
	}
	
    /**
     * Polls every 50 ms until startup reports success or the application stops running, so no
     * client is accepted before the system is ready.
     */
    private void wattingSystem()
    {
    	try
        {
            while(true)
            {
            	if(AppMgr.isSystemInitSucess())
            	{
            		break;
            	}
            	
            	Thread.sleep(50);            	
                if(!AppEnv.getRunning())
                {
                    break;
                }            	
            }
        }
        catch(InterruptedException e)
        {
        	LogMgr.debug(Listener.class,"线程被异常中止");
        }      	
    }

	public void run() {
		
		wattingSystem();
		
		bindPort();
		
		printStatus();
		
		while(!stop_flag)
		{
			try
			{
				client = null;
				client=listener.accept();				
				client.setSoTimeout(timeOut);
				
				boolean filter_flag = filter(client);
				if(filter_flag)
					threadPool.putJob(socket_handle_pool.getInstance(),client);
				else
				{
					client.getOutputStream().write("filter failed! illegal user! refused by server!".getBytes());
					SocketUtil.releaseSocket(client);
				}
		    }
		    catch (Exception e)
		    {
		    	// Also reached when pleaseStop closes the server socket; the loop then sees
		    	// stop_flag and ends.
		    	SocketUtil.releaseSocket(client);
		    }
		}
	}

	private void bindPort()
	{
		try
		{
			listener=new ServerSocket(port);
			LogMgr.debug(Listener.class,"Service 绑定到端口("+port+")成功");
		}
		catch (IOException e1) 
		{
			System.out.println("绑定到端口["+port+"]时出错"+e1.getLocalizedMessage()+"，系统将退出!");
			LogMgr.error(Listener.class,"绑定到端口["+port+"]时出错，系统将退出",e1);
            AppMgr.exitSystem();
		}	
	}
	
	public void printStatus()
	{
		System.out.println(status());
	}
	
	public String status()
	{	
		if(stop_flag)
		{			
			return "Server[name:"+name+" port:"+listener.getLocalPort()+" timeOut:"+timeOut+" CurrentClientCount:"+this.getCurrentClientCount()+"] is stopped!";
		}
		else
		{
			return "Server[name:"+name+" port:"+listener.getLocalPort()+" timeOut:"+timeOut+" CurrentClientCount:"+this.getCurrentClientCount()+"] "+threadPool.toString()+" is running ...";		
		}
	}
	
	public int getCurrentClientCount()
	{
		return this.threadPool.getConcurrent();
	}
}
