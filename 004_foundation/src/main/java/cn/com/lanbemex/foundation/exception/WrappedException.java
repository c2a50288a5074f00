/*
 * Keeps the wrapped Throwable in its own field t instead of handing it to Exception as the
 * standard cause, along with a text copy of that cause's stack trace taken at construction.
 * getMessage, getStackTraceString and toString each combine this exception's own data with the
 * wrapped one's. They recurse through nested WrappedExceptions, so a chain of wrappers reports
 * every level.
 */
package cn.com.lanbemex.foundation.exception;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * <p>Title: 内嵌异常</p>
 * <P>
 * 功能：嵌套包装异常,更有利于异常跟踪.
 * </P>
 * <P>
 * 描述：此异常，嵌套java.lang.Throwable，并扩展成一个可进行链式调用的、具备丰富异常信息功能的异常。
 *      本异常是Throwable的子类。可以用它来包装一般的Exception，使程序中的Exception更加具备完备性。
 * </P>
 */
public class WrappedException extends Exception implements Serializable {
	protected Throwable t;

	/**
	 * Captured once when the cause is set, so later changes to the cause's stack trace are not
	 * reflected here.
	 */
	protected String stackTraceString;

	public WrappedException() {
		super();
	}

	public WrappedException(String message) {
		super(message);
	}

	public WrappedException(Throwable t) {
		this.t = t;
		stackTraceString = extractStackTraceString(this.t);
	}

	public WrappedException(String message, Throwable t) {
		super(message);
		this.t = t;
		stackTraceString = extractStackTraceString(this.t);
	}

	/**
	 * 将异常的堆栈信息转换为字符串
	 *
	 * @param e 异常
	 * @return 堆栈信息
	 */
	public String extractStackTraceString(Throwable e) {
		StringWriter s = new StringWriter();
		e.printStackTrace(new PrintWriter(s));
		return s.toString();
	}

	/**
	 * With a cause, returns this message and the cause's joined by ": ", e.g. "load failed: file
	 * missing". With no own message, returns only the cause's, which is appended as the text null
	 * if the cause has none.
	 */
	public String getMessage() {
		String superMessage = super.getMessage();
		if (getWrappedException() == null) {
			return superMessage;
		} else {
			StringBuffer sb = new StringBuffer();
			String ttmessage = getWrappedException().getMessage();

			if (superMessage != null) {
				sb.append(superMessage).append(": ").append(ttmessage);
			} else {
				sb.append(ttmessage);
			}
			return sb.toString();
		}
	}

	/**
	 * Returns null when nothing is wrapped. For a wrapped WrappedException, the inner chain's text
	 * comes first, then the nested by: separator, then this level's snapshot, so traces read from
	 * the innermost cause outward.
	 */
	public String getStackTraceString() {
		if (this.t == null) {
			return null;
		} else {
			StringBuffer sb = new StringBuffer();

			if (this.t instanceof WrappedException) {
				sb.append(((WrappedException) this.t).getStackTraceString());
				sb.append("---------------- nested by:\n");
			}
			sb.append(stackTraceString);
			return sb.toString();
		}
	}

	public Throwable getWrappedException() {
		return this.t;
	}

	/**
	 * Throwable.toString uses getMessage, so the combined message comes first, then the cause's
	 * own toString after the nested marker.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(super.toString());

		if (getWrappedException() != null) {
			sb.append("; \n\t---> nested ");
			sb.append(getWrappedException());
		}

		return sb.toString();
	}
}
