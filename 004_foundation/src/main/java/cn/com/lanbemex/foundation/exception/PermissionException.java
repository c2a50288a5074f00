/*
 * A MessageException subclass whose eight constructors delegate directly. getMessage therefore
 * joins the given text with the cause's message, and getStackTraceString chains nested traces
 * exactly as WrappedException defines.
 */
package cn.com.lanbemex.foundation.exception;

import cn.com.lanbemex.foundation.msg.AbstractMessages;

/**
 * <p>Title: 权限异常</p>
 */
public class PermissionException extends MessageException {
	public PermissionException() {
		super();
	}

	public PermissionException(AbstractMessages msgObj, Throwable t) {
		super(msgObj, t);
	}

	public PermissionException(AbstractMessages msgObj) {
		super(msgObj);
	}

	public PermissionException(String message, AbstractMessages msgObj) {
		super(message, msgObj);
	}

	public PermissionException(String message, AbstractMessages msgObj, Throwable t) {
		super(message, msgObj, t);
	}

	public PermissionException(Throwable t) {
		super(t);
	}

	public PermissionException(String msg, Throwable t) {
		super(msg, t);
	}

	public PermissionException(String msg) {
		super(msg);
	}
}
