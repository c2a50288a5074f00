/*
 * Hands every caller the same shared DefaultConsumer.
 */
package cn.com.lanbemex.foundation.pool.threadpool;

class DefaultConsumerFactory implements ConsumerFactory{
	public Consumer create(){		
		return DefaultConsumer.getInstance();
	}
}
