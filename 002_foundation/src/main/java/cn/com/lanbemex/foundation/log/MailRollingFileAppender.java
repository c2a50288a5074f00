/*
 * Rolling file appender that, on each rollover, zips the newest backup file and mails the archive
 * to the configured recipients through MailUtil, then deletes the archive. The mail settings come
 * from setters, and the recipient list is built from a comma-separated string.
 */
package cn.com.lanbemex.foundation.log;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.MailUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.RollingFileAppender;

public class MailRollingFileAppender extends RollingFileAppender {
	// 邮件服务器地址
	private String smtpServer;

	// 发件人
	private String from;

	// 收件人
	private String to_list;
	private ArrayList toList;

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

	public void rollOver() {
		super.rollOver();
		// 备份文件
		String srcFile = fileName + "." + 1;
		ArrayList al = new ArrayList();
		al.add(srcFile);

		String destFile = srcFile + ".zip";
		byte[] data = FileUtil.zipFile(al);
		FileUtil.writeBytesToFile(destFile, data);

		ArrayList fileList = new ArrayList();
		fileList.add(destFile);
		
		String subject = "日志文件:" + new File(srcFile).getName();  

		boolean sendMailResult = MailUtil.send(this.smtpServer, this.from,
				this.toList, subject, subject, fileList);
		if (!sendMailResult) {
			System.out.println("send mail fail!");
		}
		
		// This runs whether or not the mail was sent, so the zip is removed even after a failed
		// send.
		FileUtil.deleteFile(destFile);
	}
}
