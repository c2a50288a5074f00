/*
 * Middle relay of the response path: forwards each response VO to the JMS queue
 * ResponseOutsideQueue. When that send throws, the VO is sent again to ResponseMiddleQueue, the
 * queue ResponseInsideQueueMessageHandler writes to, as its rollback. If that send fails too, the
 * error is only logged and handle returns without throwing.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.jms.JmsManager;
import cn.com.lanbemex.foundation.log.LogMgr;

/**
 * @desc 负责把RESPONSE队列中间的消息传递到外网系统的消息处理类,目前仅仅实现了消息从内网到外网的传递来处理
 * @see RequestOutsideQueueMessageHandler
 * @see RequestInsideQueueMessageHandler
 */
public class ResponseMiddleQueueMessageHandler extends AbstractMessageHandler {
	public void handle(BaseVO response) {
		try {
			LogMgr.debug(this.getClass(),"====================================================");
			LogMgr.debug(this.getClass(),"ResponseMiddleQueueMessageHandler成功收到内网的数据请求,正在进行处理...");
			JmsManager.getInstance().send("ResponseOutsideQueue",response);
			LogMgr.debug(this.getClass(),"正在将请求VO数据发送到JMS[ResponseOutsideQueue]...");
			LogMgr.debug(this.getClass(),"发送到JMS[ResponseOutsideQueue]成功!");
			LogMgr.debug(this.getClass(),"====================================================");
		} catch (Exception e) {
			// Whatever the exception, the logged reason is a broken network, and the exception's
			// own message is not included.
			LogMgr.debug(this.getClass(),"网络断开,发送到JMS[ResponseOutsideQueue]失败,正在回滚!");
			try {
				JmsManager.getInstance().send("ResponseMiddleQueue",response);
				LogMgr.debug(this.getClass(),"回滚成功!");
				LogMgr.debug(this.getClass(),"====================================================");
			} catch (Exception e2) {
				LogMgr.debug(this.getClass(),"回滚失败!");
				LogMgr.debug(this.getClass(),"====================================================");
			}
		}
	}
}
