/*
 * A separate MessageException type whose constructors mirror MessageException one for one. The
 * forms that take an explicit AbstractMessages keep it and ignore any message object the cause
 * carries.
 */
package cn.com.lanbemex.foundation.exception;

import cn.com.lanbemex.foundation.msg.AbstractMessages;

/**
 * <p>Title: LDAP配置异常</p>
 */
public class LDAPException extends MessageException {
	public LDAPException() {
		super();
	}

	public LDAPException(AbstractMessages msgObj, Throwable t) {
		super(msgObj, t);
	}

	public LDAPException(AbstractMessages msgObj) {
		super(msgObj);
	}

	public LDAPException(String message, AbstractMessages msgObj) {
		super(message, msgObj);
	}

	public LDAPException(String message, AbstractMessages msgObj, Throwable t) {
		super(message, msgObj, t);
	}

	public LDAPException(Throwable t) {
		super(t);
	}

	public LDAPException(String msg, Throwable t) {
		super(msg, t);
	}

	public LDAPException(String msg) {
		super(msg);
	}
}
