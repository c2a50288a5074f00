/*
 * Accepts TCP connections on one port and hands each accepted socket, with a handler taken from an
 * object pool, to a thread pool as a job. init must run first, because it opens the ServerSocket
 * and stores the pools that run, status and pleaseStop read. run loops until pleaseStop sets the
 * stop flag and closes the server socket, which makes a blocked accept throw so the loop checks
 * the flag again.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.pool.objectpool.IObject;
import cn.com.lanbemex.foundation.pool.objectpool.ObjectPool;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Listener extends Thread implements IObject {
	private ServerSocket listener;
	private String name;
	private int port;

	private ThreadPool threadPool = null;
	private ObjectPool socket_handle_pool = null;
	private int timeOut = 0;
	private boolean stop_flag = false;
	private Socket client = null;

	void init(String name, ThreadPool pool, ObjectPool socket_handle_pool, int port, int timeOut) throws IOException {
		this.name = name;
		this.threadPool = pool;
		this.socket_handle_pool = socket_handle_pool;
		this.port = port;
		this.timeOut = timeOut;
		// Binding happens here, so a port already in use makes init fail with IOException.
		this.listener = new ServerSocket(this.port);
	}
	public void reset() 
	{
		name = null;
		this.threadPool = null;
		this.socket_handle_pool = null;
		port = 0;
		timeOut = 0;
		listener = null;
	}
	public void pleaseStop() {
		stop_flag = true;
		System.out.println(new StringBuffer()
							.append("Server")
							.append("[")
							.append("port:").append(listener.getLocalPort())
							.append(" timeOut:").append(timeOut)
							.append(" CurrentClientCount:").append(this.getCurrentClientCount())
							.append("] ")
							.append(threadPool.toString())
							.append(" is stopped!").toString());
		try {
			// Closing the socket unblocks accept in run; any error on close is ignored.
			listener.close();
		} catch (Exception ex) {
		}

		this.interrupt();
	}

	public boolean filter(Socket s) {
		return true;
	}
	public void run() 
	{
		this.printStatus();
		while(!stop_flag) 
		{
			try 
			{
				// Cleared on each pass so a failure in accept does not release the socket that the
				// previous pass already handed off.
				client = null;
				client = listener.accept();
				// Read timeout in milliseconds on the client socket; 0 means reads wait without
				// limit.
				client.setSoTimeout(timeOut);
				
				if (filter(client)) 
				{
					// Each accepted socket gets its own handler instance from the pool, and the
					// thread pool runs the job.
					threadPool.putJob(socket_handle_pool.getInstance(), client);
				} 
				else 
				{
						client.getOutputStream().write("filter failed! illegal user! refused by server!".getBytes());
						SocketUtil.releaseSocket(client);
				}
			} catch (Exception e) 
			{
				// Any failure, including the exception accept throws once pleaseStop has closed
				// the server socket, releases the current client and returns to the loop
				// condition.
				SocketUtil.releaseSocket(client);
			}
		} // end while
	} // end run

	public void printStatus() 
	{
		System.out.println(status());
	}

	public String status() 
	{
		if (stop_flag) 
		{
			return new StringBuffer().append("Server")
										.append("[")
										.append("name:").append(name)
										.append(" port:").append(listener.getLocalPort())
										.append(" timeOut:").append(timeOut)
										.append(" CurrentClientCount:").append(this.getCurrentClientCount())
										.append("] is stopped!").toString();
		} 
		else 
		{	
			return new StringBuffer().append("Server")
										.append("[")
										.append("name:").append(name)
										.append(" port:").append(listener.getLocalPort())
										.append(" timeOut:").append(timeOut)
										.append(" CurrentClientCount:").append(this.getCurrentClientCount())
										.append("] ")
										.append(threadPool.toString())
										.append(" is running ...").toString();
		}
	}

	// get Current request client of Service
	public int getCurrentClientCount() {
		return threadPool.getConcurrent();
	}
}
