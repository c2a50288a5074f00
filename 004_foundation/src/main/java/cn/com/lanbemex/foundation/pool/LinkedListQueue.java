/*
 * First-in-first-out pool queue built on its own singly linked ListElement nodes. Nodes are
 * recycled through a ListElementPool, so a steady cycle of add and remove need not allocate new
 * nodes. The node pool keeps at most the size given to the constructor, or 100 by default.
 */
package cn.com.lanbemex.foundation.pool;

public class LinkedListQueue implements PoolQueue {
	private ListElement head = null;
	private ListElement tail = null;

	private ListElementPool elementPool = null;

	/**
	 * count tracks the chain length, so size() does not have to walk the nodes.
	 */
	private int count = 0;

	public LinkedListQueue() {
		this(100);
	}

	public LinkedListQueue(int maxSize) {
		elementPool = new ListElementPool(maxSize);
	}

	public synchronized boolean add(Object obj) {
		ListElement temp = elementPool.getElement();
		if (head == null) {
			this.head = temp;
			this.tail = temp;
		} else {
			this.tail.setNext(temp);
			this.tail = temp;
		}
		temp.setData(obj);
		count++;
		return true;
	}

	public boolean isEmpty() {
		if (this.head != null) {
			return false;
		} else {
			return true;
		}
	}

	public Object removeFirst() {
		ListElement temp = this.head;
		Object obj = temp.getData();
		// head equal to tail means one node is left, so both ends are cleared and the next add
		// starts a new chain.
		if (this.head == this.tail) {
			this.head = null;
			this.tail = null;
		} else {
			this.head = this.head.getNext();
		}
		elementPool.returnElement(temp);
		count--;
		return obj;
	}

	public int size() {
		return count;
	}
}
