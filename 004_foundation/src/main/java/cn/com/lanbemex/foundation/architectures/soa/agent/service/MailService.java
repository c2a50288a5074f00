/*
 * Sends an email by reading the SMTP server, sender, recipient list, subject, body, attachments
 * and optional credentials from a BaseServiceVO and passing them to MailUtil.send. When sending
 * returns false, an error naming the recipients is recorded in the VO.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.util.MailUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;

/**
 * <p>Metier: 邮件收发服务</p>
 * 
 */
public class MailService extends BaseService {
	/**
	 * 发送邮件
	 * 
	 * @param serviceVO
	 */
	public void sendMail(BaseServiceVO serviceVO) {
		String smtpServer = serviceVO.getRequestParameter("smtpServer");
		String from = serviceVO.getRequestParameter("from");
		ArrayList toList = (ArrayList)serviceVO.getRequestObject("toList");
		String subject = serviceVO.getRequestParameter("subject");
		String body = serviceVO.getRequestParameter("body");
		ArrayList fileList = (ArrayList)serviceVO.getRequestObject("fileList");
		String user = serviceVO.getRequestParameter("user");
		String password = serviceVO.getRequestParameter("password");
		// Authentication is requested only when a user name is given; the password is passed
		// either way.
		boolean needAuth = !StringUtil.isNullString(user);
		
		debug(new StringBuffer("正在向邮箱[").append(toList).append("]发送邮件...").toString());
		
		if (!MailUtil.send(smtpServer, from, toList, subject, body, fileList, needAuth, user, password)) {
			serviceVO.setError(new StringBuffer("向邮箱[").append(toList).append("]发送邮件失败,请检查!").toString());
		}
	}
}
