package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.pool.objectpool.IObject;
import cn.com.lanbemex.foundation.pool.objectpool.ObjectPool;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;

/**
 * One serve of a socket service: a pool of handler instances and, only when serve_thread_pool is
 * configured, a thread pool; otherwise threadPool is null.
 */
public class ServePara {
	private String name=null;
	private String type;
	private ObjectPool pool;
	private ThreadPool threadPool;
	/**
	 * @return Returns the threadPool.
	 */
	public ThreadPool getThreadPool() {
		return threadPool;
	}
	/**
	 * constructor
	 *
	 */
	public ServePara(){
	}
	/**
	 * constructor
	 * @param name String
	 * @param type String
	 * @param pool ObjectPool
	 */
	public ServePara(String name,String type, ObjectPool pool) {
		this.name=name;
		this.type = type;
		this.pool=pool;
	}
	public ServePara(String name,String type, ObjectPool pool,ThreadPool tp) {
		this.name=name;
		this.type = type;
		this.pool=pool;
		this.threadPool=tp;
	}
	/**
	 * set value
	 * @param name String
	 * @param type String
	 * @param pool ObjectPool
	 */
	public void set(String name,String type, ObjectPool pool) {
		// Leaves threadPool as it was.
		this.name=name;
		this.type = type;
		this.pool=pool;
	}
	/**
	 * getting type value
	 * @return String
	 */
	public String getType() {
		return type;
	}
	public IObject getServeInstance(){
		// Instances taken here go back through returnServeInstance to the same pool.
		return pool.getInstance();
	}
	public void returnServeInstance(IObject obj){
		pool.returnInstance(obj);
	}
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
}
