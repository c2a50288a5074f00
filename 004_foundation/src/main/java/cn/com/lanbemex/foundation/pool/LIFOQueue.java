/*
 * Pool queue that returns the most recently added item first, because add and removeFirst both
 * work at the head of the LinkedList.
 */
package cn.com.lanbemex.foundation.pool;

import java.util.LinkedList;

public class LIFOQueue implements PoolQueue {
	private LinkedList list = new LinkedList();

	public boolean add(Object _obj) {
		list.addFirst(_obj);
		return true;
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public Object removeFirst() {
		return list.removeFirst();
	}

	public int size() {
		return list.size();
	}
}
