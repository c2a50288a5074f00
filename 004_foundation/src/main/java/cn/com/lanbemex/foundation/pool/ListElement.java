/*
 * Singly linked node that holds one queued object and the next node; ListElementPool reuses these
 * nodes.
 */
package cn.com.lanbemex.foundation.pool;

public class ListElement {
	private ListElement next = null;

	private Object data = null;

	public Object getData() {
		return data;
	}

	public ListElement getNext() {
		return next;
	}

	public void setData(Object obj) {
		data = obj;
	}

	public void setNext(ListElement element) {
		next = element;
	}
}
