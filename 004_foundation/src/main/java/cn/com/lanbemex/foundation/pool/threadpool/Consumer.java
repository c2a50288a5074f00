package cn.com.lanbemex.foundation.pool.threadpool;

/**
 * 线程池中工作线程的执行者,doWork执行从队列中取出的一个任务
 */
public interface Consumer {
	/**
	 * o is one task taken from the queue; there is one call per task.
	 */
	public void doWork(Object o);
}
