/*
 * Adds no behavior: every constructor delegates to MessageException, so a null cause passed to any
 * Throwable form fails there while building the stack-trace text.
 */
package cn.com.lanbemex.foundation.exception;

import cn.com.lanbemex.foundation.msg.AbstractMessages;

/**
 * <p>Title: 数据库异常</p>
 */
public class DBException extends MessageException {
	public DBException() {
		super();
	}

	public DBException(AbstractMessages msgObj, Throwable t) {
		super(msgObj, t);
	}

	public DBException(AbstractMessages msgObj) {
		super(msgObj);
	}

	public DBException(String message, AbstractMessages msgObj) {
		super(message, msgObj);
	}

	public DBException(String message, AbstractMessages msgObj, Throwable t) {
		super(message, msgObj, t);
	}

	public DBException(Throwable t) {
		super(t);
	}

	public DBException(String msg, Throwable t) {
		super(msg, t);
	}

	public DBException(String msg) {
		super(msg);
	}
}
