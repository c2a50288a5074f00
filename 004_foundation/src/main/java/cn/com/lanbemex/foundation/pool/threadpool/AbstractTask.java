/*
 * Base for tasks run by the thread pool: consumers set the done flag around run(Object),
 * subclasses store their output with setResult, and join() polls the flag every 10 ms. Plain run()
 * passes a null parameter, and implementing IObject lets tasks also be held in an ObjectPool.
 */
package cn.com.lanbemex.foundation.pool.threadpool;

import cn.com.lanbemex.foundation.pool.objectpool.IObject;

import java.io.Serializable;

public abstract class AbstractTask implements ParaRunnable, Runnable, IObject, Serializable {
	private Object result = null;
	private boolean done = false;
	
	protected void delay(long millis) {	
		try {
			Thread.currentThread().sleep(millis);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	public Object getResult() {
		return result;
	}
	public boolean isDone() {
		return done;
	}
	/**
	 * Returns only after a consumer has called setDone(true).
	 */
	public void join() {
		while (isDone() != true) {
			delay(10);
		}
	}
	public abstract void reset();
	public void run() {		
		run(null);
	}
	public abstract void run(Object paraObject);

	protected void setDone(boolean bFlag) {
		done = bFlag;
	}
	protected void setResult(Object obj) {
		result = obj;		
	}
}
