/*
 * Recycles ListElement nodes on a Stack. getElement pops a spare node or creates one, and
 * returnElement keeps a node only while fewer than maxSize are stored.
 */
package cn.com.lanbemex.foundation.pool;

import java.util.Stack;

public class ListElementPool {
	private Stack elements = null;

	private int maxSize = 0;

	public ListElementPool(int maxSize) {
		elements = new Stack();
		this.maxSize = maxSize;
	}

	public ListElement getElement() {
		if (elements.size() == 0) {
			return new ListElement();
		} else {
			return (ListElement) elements.pop();
		}
	}

	public void returnElement(ListElement temp) {
		// Nodes over the limit are dropped; clearing next and data first stops a stored spare from
		// holding the old object.
		if (elements.size() < maxSize) {
			temp.setNext(null);
			temp.setData(null);
			elements.push(temp);
		}
	}
}
