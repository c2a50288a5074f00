package cn.com.lanbemex.foundation.pool.threadpool;

/**
 * 为线程池的每个工作线程创建Consumer
 */
public interface ConsumerFactory {
	/**
	 * Called once per worker thread, so each thread gets its own Consumer.
	 */
	public Consumer create();
}
