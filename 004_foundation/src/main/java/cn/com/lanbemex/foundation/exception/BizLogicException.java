/*
 * A distinct MessageException subtype that callers can catch separately. It adds no behavior of
 * its own, and its constructors only forward. The Throwable-only forms take the message object
 * from the cause when that cause is itself a MessageException.
 */
package cn.com.lanbemex.foundation.exception;

import cn.com.lanbemex.foundation.msg.AbstractMessages;

/**
 * <p>Title: 业务异常</p>
 */
public class BizLogicException extends MessageException {
	public BizLogicException() {
		super();
	}

	public BizLogicException(AbstractMessages msgObj, Throwable t) {
		super(msgObj, t);
	}

	public BizLogicException(AbstractMessages msgObj) {
		super(msgObj);
	}

	public BizLogicException(String message, AbstractMessages msgObj) {
		super(message, msgObj);
	}

	public BizLogicException(String message, AbstractMessages msgObj, Throwable t) {
		super(message, msgObj, t);
	}

	public BizLogicException(Throwable t) {
		super(t);
	}

	public BizLogicException(String msg, Throwable t) {
		super(msg, t);
	}

	public BizLogicException(String msg) {
		super(msg);
	}
}
