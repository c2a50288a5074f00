/*
 * Holds one socket service's settings and live objects: name, port, timeout, type length, its
 * thread pool and socket handle pool, the started Listener, the serve table and the backend host
 * list. ServiceManager builds one per socket-service element and stores it by port. Its port
 * lookups read these objects back through the getters.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.pool.objectpool.ObjectPool;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;

import java.util.HashMap;

public class ServicePara {
	private String name;
	private int port;
	private int timeOut;
	private int type_length;
	private ThreadPool thread_pool;
	private ObjectPool socket_handle_pool;
	private Listener listener;
	/**
	 * Keys are type_value strings and values are ServePara objects, as filled by
	 * ServiceManager.initService.
	 */
	private HashMap serveMap;
	/**
	 * Null when the service config lists no host elements.
	 */
	private HostPara[] hostList;
	/**
	 * constructor
	 *
	 */
	public ServicePara(){
	}
	/**
	 * constructor
	 * 
	 */
	public ServicePara(String name,int port,int timeOut,ThreadPool thread_pool,ObjectPool socket_handle_pool,
			int type_length,HashMap serveMap,HostPara[] hostList,Listener listener){
		this.name=name;
		this.port=port;
		this.timeOut=timeOut;
		this.thread_pool=thread_pool;
		this.socket_handle_pool=socket_handle_pool;
		this.type_length=type_length;
		this.serveMap=serveMap;
		this.hostList=hostList;
		this.listener=listener;
	}
	/**
	 * set value
	 */
	public void set(String name,int port,int timeOut,ThreadPool thread_pool,ObjectPool socket_handle_pool,
			int type_length,HashMap serveMap,HostPara[] hostList,Listener listener){
		this.name=name;
		this.port=port;
		this.timeOut=timeOut;
		this.thread_pool=thread_pool;
		this.socket_handle_pool=socket_handle_pool;
		this.type_length=type_length;
		this.serveMap=serveMap;
		this.hostList=hostList;
		this.listener=listener;
	}
	public String getName(){
		return this.name;
	}
	public ThreadPool getThreadPool(){
		return thread_pool;
	}
	public ObjectPool getSocketHandlePool(){
		return socket_handle_pool;
	}
	public HashMap getServeMap(){
		return this.serveMap;
	}
	public HostPara[] getHostList(){
		return this.hostList;
	}
	public Listener getListener(){
		return this.listener;
	}
	public int getPort(){
		return port;
	}
	public int getTypeLength(){
		return type_length;
	}
	public int getTimeOut(){
		return timeOut;
	}
}
