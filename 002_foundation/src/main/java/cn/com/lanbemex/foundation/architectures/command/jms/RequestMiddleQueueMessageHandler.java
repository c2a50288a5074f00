/*
 * Middle relay of the request path: forwards each request VO to the JMS queue RequestInsideQueue.
 * If that send throws, it puts the request back on RequestMiddleQueue, the queue
 * RequestOutsideQueueMessageHandler writes to. If that also fails, it only logs and does nothing
 * further.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.jms.JmsManager;
import cn.com.lanbemex.foundation.log.LogMgr;

/**
 * @desc 负责把REQUEST队列中间的消息传递到内网系统的消息处理类,目前仅仅
 *       实现了消息从前端到内网的传递来处理
 * @see RequestOutsideQueueMessageHandler
 * @see RequestInsideQueueMessageHandler
 */

public class RequestMiddleQueueMessageHandler extends AbstractMessageHandler {
	public void handle(BaseVO request) {
		try {
			LogMgr.debug(this.getClass(), "====================================================");
			LogMgr.debug(this.getClass(), "RequestMiddleQueueMessageHandler成功收到外网的数据请求,正在进行处理...");
			JmsManager.getInstance().send("RequestInsideQueue", request);
			LogMgr.debug(this.getClass(), "正在将请求VO数据发送到JMS[RequestInsideQueue]...");
			LogMgr.debug(this.getClass(), "发送到JMS[RequestInsideQueue]成功!");
			LogMgr.debug(this.getClass(), "====================================================");
		} catch (Exception e) {
			LogMgr.debug(this.getClass(), "发送到JMS[RequestInsideQueue]失败[" + e.getMessage() + "],正在回滚!");
			try {
				// This re-queue serves as the rollback here; the second exception is swallowed
				// after logging, so handle never throws.
				JmsManager.getInstance().send("RequestMiddleQueue", request);
				LogMgr.debug(this.getClass(), "回滚成功!");
				LogMgr.debug(this.getClass(), "====================================================");
			} catch (Exception e2) {
				LogMgr.debug(this.getClass(), "回滚失败!");
				LogMgr.debug(this.getClass(), "====================================================");
			}
		}
	}
}
