/*
 * Sends one email using values read from the service VO: the SMTP server, sender, recipient and
 * attachment lists, subject, body and optional credentials. It passes them all to MailUtil.send
 * and records an error on the VO only when that call returns false.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.util.MailUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;

public class MailService extends BaseService {
	public void sendMail(BaseServiceVO serviceVO) {
		String smtpServer = serviceVO.getRequestParameter("smtpServer");
		String from = serviceVO.getRequestParameter("from");
		ArrayList toList = (ArrayList) serviceVO.getRequestObject("toList");
		String subject = serviceVO.getRequestParameter("subject");
		String body = serviceVO.getRequestParameter("body");
		ArrayList fileList = (ArrayList) serviceVO.getRequestObject("fileList");

		String user = serviceVO.getRequestParameter("user");
		String password = serviceVO.getRequestParameter("password");
		// Authentication is requested only when a user name is present, but the password is passed
		// along either way.
		boolean needAuth = !StringUtil.isNullString(user);

		debug("正在向邮箱[" + toList + "]发送邮件...");

		if (!MailUtil.send(smtpServer, from, toList, subject, body, fileList, needAuth, user, password)) {
			serviceVO.setError("向邮箱[" + toList + "]发送邮件失败,请检查!");
		}

	}

}
