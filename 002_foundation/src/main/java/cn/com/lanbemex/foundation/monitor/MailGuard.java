/*
 * Sends an alert email when a guard fires. It reads `smtp-server`, `from` and a comma-separated
 * `to-list` from the guard's action-parameter XML, mails the guard's string form as the body, and
 * logs whether sending succeeded.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.MailUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.util.ArrayList;

/** 
 * email告警处理器
 *
 */

public class MailGuard implements IGuard {
	private static final long serialVersionUID = 2049129836811855857L;

	public void doAction(GuardDomain guardDomain) {
		String smptServer = XmlUtil.getFirstElementNode(guardDomain.getAction_param(), "smtp-server").getValueStr();
		String from = XmlUtil.getFirstElementNode(guardDomain.getAction_param(), "from").getValueStr();
		ArrayList toList=SysUtil.translateStringToArrayList(XmlUtil.getFirstElementNode(guardDomain.getAction_param(), "to-list").getValueStr(), ",");
		String subject="系统监控警戒线报警信息";
		String body="详细警戒线信息是:\r\n"+guardDomain;
		// A send failure is only logged at debug level; no exception reaches the caller.
		if(MailUtil.send(smptServer, from, toList, subject, body,null)){
			LogMgr.debug(getClass(),"系统监控警戒线["+guardDomain.getName()+"]报警!详细信息已经发送到邮件["+toList+"]!");	
		}else{
			LogMgr.debug(getClass(),"系统监控警戒线["+guardDomain.getName()+"]报警!发送详细信息到邮件["+toList+"]失败!");
		}
	}

}
