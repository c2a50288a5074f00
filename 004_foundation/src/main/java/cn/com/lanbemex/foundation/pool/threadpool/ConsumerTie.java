/*
 * Worker loop for one pool thread: it takes jobs from the ThreadPool and passes them to its
 * Consumer, logging any exception from doWork so that the thread keeps going. The thread ends when
 * getJob returns null, which the pool does to shrink or after an interrupt.
 */
package cn.com.lanbemex.foundation.pool.threadpool;

public class ConsumerTie implements Runnable {
	private boolean running = true; 
	private ThreadPool pool = null;	
	private Consumer consumer = null; 

	public ConsumerTie(ThreadPool pool, Consumer consumer) {
		this.pool = pool;
		this.consumer = consumer;
	}
	
	public void run() {
		
		while (running ) {
			Object obj = pool.getJob();
			if(obj==null) {
				return;
			}
			try {
				consumer.doWork(obj);
			} catch (Exception e) {
				pool.debug("doWork has Exception: " + e);
			}
		}
	}	
}
