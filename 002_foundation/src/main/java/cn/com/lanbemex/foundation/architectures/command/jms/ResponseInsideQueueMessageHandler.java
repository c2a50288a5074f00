/*
 * Response counterpart of RequestOutsideQueueMessageHandler, sending a response VO out of the
 * inner side by the same rule. It uses the net gate if UseNetGate is "true", else a file if
 * UseFileChange is "true", else the JMS queue ResponseMiddleQueue. Failure of any route calls the
 * inherited rollback with queue name ResponseInsideQueue.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.jms.JmsManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;

/**
 * @desc 处理传递响应内网消息的实现类
 * @see RequestMiddleQueueMessageHandler
 */
public class ResponseInsideQueueMessageHandler extends AbstractMessageHandler {
	public void handle(BaseVO response) {
		try {
			LogMgr.debug(this.getClass(),"====================================================");
			LogMgr.debug(this.getClass(),"ResponseInsideQueueMessageHandler成功收到数据请求,正在进行处理...");
			if("true".equalsIgnoreCase(AppEnv.getParameter("UseNetGate"))){
				// Set before serialization, so the name of ResponseOutsideQueueMessageHandler is
				// carried in the VO sent through the gate or file.
				response.setObject("messageHandler","cn.com.lanbemex.foundation.architectures.command.jms.ResponseOutsideQueueMessageHandler");
				// Only a false result is rolled back here; exceptions go to the catch below, which
				// also rolls back.
				if(super.sendToNetGate(response)){
				}else{
					rollback(response,"ResponseInsideQueue");
				}
			}else if("true".equalsIgnoreCase(AppEnv.getParameter("UseFileChange"))){
				response.setObject("messageHandler","cn.com.lanbemex.foundation.architectures.command.jms.ResponseOutsideQueueMessageHandler");
				if(super.saveObjectToFile(response)){
				}else{
					rollback(response,"ResponseInsideQueue");
				}
			}else{
				JmsManager.getInstance().send("ResponseMiddleQueue",response);
				LogMgr.debug(this.getClass(),"正在将请求VO数据发送到JMS[ResponseMiddleQueue]...");
				LogMgr.debug(this.getClass(),"发送到JMS[ResponseMiddleQueue]成功!");
			}
			LogMgr.debug(this.getClass(),"====================================================");
		} catch (Exception e) {
			LogMgr.debug(this.getClass(),"发送到JMS[ResponseMiddleQueue]失败["+e.getMessage()+"],正在回滚!");
			rollback(response,"ResponseInsideQueue");
			LogMgr.debug(this.getClass(),"====================================================");
		}
	}

}
