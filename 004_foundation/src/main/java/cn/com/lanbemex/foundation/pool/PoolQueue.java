/*
 * Contract for the container a pool keeps idle items in; the implementation decides the order in
 * which removeFirst returns them.
 */
package cn.com.lanbemex.foundation.pool;

/**
 * -->不同的连接池有不同的容器管理方式。
 */

public interface PoolQueue {
	public boolean add(Object obj);

	public boolean isEmpty();

	public Object removeFirst();

	public int size();
}
