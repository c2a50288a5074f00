/*
 * Extends WrappedException with an AbstractMessages object carried beside the text message and the
 * wrapped cause. Constructors given a cause set t and take the stack-trace snapshot themselves
 * instead of calling the WrappedException cause constructors. Those given only a cause inherit its
 * message object through extractMsgObj. Those given a message object use it as is.
 */
package cn.com.lanbemex.foundation.exception;

import cn.com.lanbemex.foundation.msg.AbstractMessages;

import java.io.Serializable;

/**
 * <p>
 * Title: 带Message的异常
 * </p>
 */
public class MessageException extends WrappedException implements Serializable {
	protected AbstractMessages msgObj;

	public MessageException() {
		super();
	}

	/**
	 * A null t makes extractStackTraceString throw NullPointerException, since it calls
	 * printStackTrace on it; the same holds for every constructor here that takes a Throwable.
	 */
	public MessageException(AbstractMessages msgObj, Throwable t) {
		this.t = t;
		this.stackTraceString = extractStackTraceString(this.t);
		setMsgObj(msgObj);
	}

	public MessageException(AbstractMessages msgObj) {
		setMsgObj(msgObj);
	}

	public MessageException(String message, AbstractMessages msgObj) {
		super(message);
		setMsgObj(msgObj);
	}

	public MessageException(String message, AbstractMessages msgObj, Throwable t) {
		super(message);
		this.t = t;
		this.stackTraceString = extractStackTraceString(this.t);
		setMsgObj(msgObj);
	}

	public MessageException(Throwable t) {
		this.t = t;
		this.stackTraceString = extractStackTraceString(this.t);
		this.msgObj = extractMsgObj(t);
	}

	public MessageException(String msg, Throwable t) {
		super(msg);
		this.t = t;
		this.stackTraceString = extractStackTraceString(this.t);
		this.msgObj = extractMsgObj(t);
	}

	public MessageException(String msg) {
		super(msg);
	}

	/**
	 * Returns null for any cause that is not a MessageException, including null, because
	 * instanceof is false for null.
	 */
	public AbstractMessages extractMsgObj(Throwable t) {
		if (t instanceof MessageException) {
			return ((MessageException) t).getMsgObj();
		}
		return null;
	}

	public AbstractMessages getMsgObj() {
		return msgObj;
	}

	public void setMsgObj(AbstractMessages msgObj) {
		this.msgObj = msgObj;
	}

}
