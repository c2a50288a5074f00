/*
 * First hop of the request path, which picks one transport from configuration. It uses the net
 * gate when UseNetGate is "true", else a file when UseFileChange is "true", else the JMS queue
 * RequestMiddleQueue. Both flags are compared ignoring case, and UseNetGate wins when both are
 * set.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.jms.JmsManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;

/**
 * @desc 负责把REQUEST请求的消息传递到中间的消息处理类,可经网闸、文件或中间队列传递
 * @see RequestMiddleQueueMessageHandler
 */
public class RequestOutsideQueueMessageHandler extends AbstractMessageHandler {

	public void handle(BaseVO request) {
		try {
			LogMgr.debug(this.getClass(),"====================================================");
			LogMgr.debug(this.getClass(),"RequestOutsideQueueMessageHandler成功收到前端的数据请求,正在进行处理...");
			if("true".equalsIgnoreCase(AppEnv.getParameter("UseNetGate"))){ //通过网闸的方式来传输数据
				// Tagging happens before sendToNetGate serializes the VO, so the class name of the
				// inner-side handler travels inside the sent bytes.
				request.setObject("messageHandler","cn.com.lanbemex.foundation.architectures.command.jms.RequestInsideQueueMessageHandler");
				// A true result needs nothing more; only a false result, or an exception caught
				// below, triggers rollback.
				if(super.sendToNetGate(request)){
				}else{
					rollback(request,"RequestOutsideQueue");
				}
			}else if("true".equalsIgnoreCase(AppEnv.getParameter("UseFileChange"))){ //通过文件传输数据
				request.setObject("messageHandler","cn.com.lanbemex.foundation.architectures.command.jms.RequestInsideQueueMessageHandler");
				if(super.saveObjectToFile(request)){
				}else{
					rollback(request,"RequestOutsideQueue");
				}
			}else{ //通过JMS处理
				JmsManager.getInstance().send("RequestMiddleQueue",request);
				LogMgr.debug(this.getClass(),"正在将请求VO数据发送到JMS[RequestMiddleQueue]...");
				LogMgr.debug(this.getClass(),"发送到JMS[RequestMiddleQueue]成功!");
			}
			LogMgr.debug(this.getClass(),"====================================================");
		} catch (Exception e) {
			// Any exception from any of the three transports ends here, though the message names
			// the JMS queue.
			LogMgr.debug(this.getClass(),"发送到JMS[RequestMiddleQueue]失败["+e.getMessage()+"],正在回滚!");
			rollback(request,"RequestOutsideQueue");
			LogMgr.debug(this.getClass(),"====================================================");
		}
	}

}
