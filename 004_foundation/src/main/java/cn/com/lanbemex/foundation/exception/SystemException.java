/*
 * Another pass-through MessageException subtype. With only a cause, it reuses that cause's message
 * object when the cause is a MessageException. With a String alone, it has neither a cause nor a
 * message object.
 */
package cn.com.lanbemex.foundation.exception;

import cn.com.lanbemex.foundation.msg.AbstractMessages;

/**
 * <p>Title: 系统级异常</p>
 */
public class SystemException extends MessageException {
	public SystemException() {
		super();
	}

	public SystemException(AbstractMessages msgObj, Throwable t) {
		super(msgObj, t);
	}

	public SystemException(AbstractMessages msgObj) {
		super(msgObj);
	}

	public SystemException(String message, AbstractMessages msgObj) {
		super(message, msgObj);
	}

	public SystemException(String message, AbstractMessages msgObj, Throwable t) {
		super(message, msgObj, t);
	}

	public SystemException(Throwable t) {
		super(t);
	}

	public SystemException(String msg, Throwable t) {
		super(msg, t);
	}

	public SystemException(String msg) {
		super(msg);
	}
}
