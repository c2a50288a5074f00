/*
 * Pool queue that returns items in arrival order, appending to the tail of a LinkedList and taking
 * from its head.
 */
package cn.com.lanbemex.foundation.pool;

import java.util.LinkedList;

public class FIFOQueue implements PoolQueue {
	private LinkedList list = new LinkedList();

	public boolean add(Object _obj) {
		list.addLast(_obj);
		return true;
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	/**
	 * On an empty queue LinkedList throws NoSuchElementException, so callers check isEmpty first.
	 */
	public Object removeFirst() {
		return list.removeFirst();
	}

	public int size() {
		return list.size();
	}
}
