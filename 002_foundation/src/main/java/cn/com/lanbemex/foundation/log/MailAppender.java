/*
 * Log4j appender that sends selected logging events by mail through MailUtil. append decides for
 * each event: an event carrying throwable information is always mailed, and any other event only
 * when its level name appears in the configured level list. The recipient and level lists are
 * built from comma-separated strings when their setters run. The message text serves as both the
 * subject and the first body line.
 */
package cn.com.lanbemex.foundation.log;

import cn.com.lanbemex.foundation.util.MailUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class MailAppender extends AppenderSkeleton {
	// 邮件服务器地址
	private String smtpServer;

	// 发件人
	private String from;

	// 收件人
	private String to_list;

	private String level_list;
	private ArrayList toList;
	private ArrayList levelList;

	private boolean hasException(LoggingEvent loggingEvent) {
		String[] throwableStrs = loggingEvent.getThrowableStrRep();
		return throwableStrs != null && throwableStrs.length > 0;
	}

	/**
	 * The layout is only checked here and never used to format the event. When the layout ignores
	 * throwables, the stack lines are added after the message, each ending in CRLF. A failed send
	 * is reported on standard output and is not retried.
	 */
	private void sendMail(LoggingEvent loggingEvent) {
		String subject = loggingEvent.getMessage().toString();
		StringBuffer sb = new StringBuffer(subject + "\r\n");

		if (this.layout.ignoresThrowable()) {
			String[] s = loggingEvent.getThrowableStrRep();
			if (s != null) {
				int len = s.length;
				for (int i = 0; i < len; i++) {
					sb.append(s[i] + "\r\n");
				}
			}
		}

		boolean sendMailResult = MailUtil.send(this.smtpServer, this.from,
				this.toList, subject, sb.toString(), null);
		if (!sendMailResult) {
			System.out.println("send mail fail!");
		}
	}

	protected void append(LoggingEvent loggingEvent) {
		String actual_level = loggingEvent.getLevel().toString().toUpperCase();
		if (this.hasException(loggingEvent)) {
			this.sendMail(loggingEvent);
		} else {
			// levelList stays null until setLevel_list is called, so a configuration without it
			// mails no events without an exception.
			if (this.levelList != null && this.levelList.contains(actual_level)) {
				this.sendMail(loggingEvent);
			}
		}
	}

	public boolean requiresLayout() {
		return true;
	}

	public void close() {
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo_list() {
		return to_list;
	}

	public void setTo_list(String toList) {
		this.to_list = toList;
		this.toList = SysUtil.translateStringToArrayList(toList, ",");
	}

	public String getLevel_list() {
		return level_list;
	}

	/**
	 * Upper-casing here matches the upper-cased event level in append. For example, "warn,error"
	 * causes WARN and ERROR events to be mailed, while INFO events are not.
	 */
	public void setLevel_list(String level_list) {
		this.level_list = level_list;
		this.levelList = SysUtil.translateStringToArrayList(level_list
				.toUpperCase(), ",");
	}
}
