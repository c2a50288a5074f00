/*
 * Marks general application failures as its own MessageException subtype. Each of the eight
 * constructors forwards its arguments unchanged to the matching MessageException constructor,
 * which stores the message, the wrapped cause and the AbstractMessages object.
 */
package cn.com.lanbemex.foundation.exception;

import cn.com.lanbemex.foundation.msg.AbstractMessages;

/**
 * <p>
 * Title: 一般系统的Exception
 * </p>
 */
public class AppException extends MessageException {

	public AppException() {
		super();
	}

	public AppException(AbstractMessages msgObj, Throwable t) {
		super(msgObj, t);
	}

	public AppException(AbstractMessages msgObj) {
		super(msgObj);
	}

	public AppException(String message, AbstractMessages msgObj) {
		super(message, msgObj);
	}

	public AppException(String message, AbstractMessages msgObj, Throwable t) {
		super(message, msgObj, t);
	}

	public AppException(Throwable t) {
		super(t);
	}

	public AppException(String msg, Throwable t) {
		super(msg, t);
	}

	public AppException(String msg) {
		super(msg);
	}
}
