package cn.com.lanbemex.foundation.pool.threadpool;

/**
 * 带参数执行的任务,参数为加入线程池时给出的参数对象
 */
public interface ParaRunnable {
	/**
	 * paraObject is the object given when the task was added; ParallelDAOTask ignores it.
	 */
	public void run(Object paraObject);
}
