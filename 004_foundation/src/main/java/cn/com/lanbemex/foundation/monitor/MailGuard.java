/*
 * Sends an alert mail for a guard. It takes the SMTP server, the sender and the comma-separated
 * recipients from the smtp-server, from and to-list elements of the guard's XML action parameter.
 * The mail body carries the guard's toString(). Whether MailUtil.send succeeds or fails is only
 * logged, naming the recipients, and nothing is thrown or retried.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.MailUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.util.ArrayList;

public class MailGuard implements IGuard {

	/**
	 * 发送邮件报警
	 */
	public void doAction(GuardDomain guardDomain) {
		String smtpServer = XmlUtil.getFirstElementNode(
				guardDomain.getAction_param(), "smtp-server").getValueStr();
		String from = XmlUtil.getFirstElementNode(guardDomain.getAction_param(),
				"from").getValueStr();
		ArrayList toList = SysUtil.translateStringToArrayList(XmlUtil
				.getFirstElementNode(guardDomain.getAction_param(), "to-list")
				.getValueStr(), ",");
		if (MailUtil.send(smtpServer, from, toList, "系统监控警戒线报警信息",
				new StringBuffer("详细警戒线信息是:\r\n").append(guardDomain).toString(),
				null)) {
			LogMgr.debug(getClass(), new StringBuffer("系统监控警戒线[").append(
					guardDomain.getName()).append("]报警!").append("详细信息已经发送到邮件[")
					.append(toList).append("]!").toString());
		} else
			LogMgr.debug(getClass(), new StringBuffer("系统监控警戒线[").append(
					guardDomain.getName()).append("]报警!").append("发送详细信息到邮件[")
					.append(toList).append("]失败!").toString());
	}
}
