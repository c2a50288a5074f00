/*
 * Sends a finished response out of the inner side, in the same way as the request side. With
 * UseNetGate or UseFileChange set, it tags the VO with ResponseOutsideQueueMessageHandler and
 * passes it to the gateway or a file. Otherwise it sends the VO to ResponseMiddleQueue. A false
 * result from either outlet, or any exception, leads to rollback under the ResponseInsideQueue
 * name.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.jms.JmsManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;

public class ResponseInsideQueueMessageHandler extends AbstractMessageHandler
{
    public ResponseInsideQueueMessageHandler()
    {
    }

    public void handle(BaseVO vo)
    {
    	try
        {
            LogMgr.debug(this.getClass(), "====================================================");
            LogMgr.debug(this.getClass(), "ResponseInsideQueueMessageHandler成功收到数据请求,正在进行处理...");
            // As on the request side, the gateway flag takes precedence over file exchange when
            // both are true.
            if("true".equalsIgnoreCase(AppEnv.getParameter("UseNetGate"))) {
            	// The handler name travels inside the serialised VO, so the copy that leaves
            	// carries the response handler's class name.
            	vo.setObject("messageHandler", "cn.com.lanbemex.foundation.architectures.command.jms.ResponseOutsideQueueMessageHandler");
            	boolean success = super.sendToNetGate(vo);
            	if (!success) {
            		rollback(vo, "ResponseInsideQueue");
            	}
            } else if ("true".equalsIgnoreCase(AppEnv.getParameter("UseFileChange"))) {
            	vo.setObject("messageHandler", "cn.com.lanbemex.foundation.architectures.command.jms.ResponseOutsideQueueMessageHandler");
            	boolean success = super.saveObjectToFile(vo);
            	if (!success) {
            		rollback(vo, "ResponseInsideQueue");
            	}
            }else {
            	JmsManager.getInstance().send("ResponseMiddleQueue", vo);
            	LogMgr.debug(getClass(), "正在将请求VO数据发送到JMS[ResponseMiddleQueue]...");
                LogMgr.debug(this.getClass(),"发送到JMS[ResponseMiddleQueue]成功!");
            }
            LogMgr.debug(this.getClass(), "====================================================");
        } catch (Exception e)
        {
            // Also reached when the gateway post throws, not only when the JMS send fails.
            LogMgr.debug(this.getClass(), "发送到JMS[ResponseMiddleQueue]失败[" + e.getMessage() + "],正在回滚!");
            rollback(vo, "ResponseInsideQueue");
            LogMgr.debug(this.getClass(), "====================================================");
        }
    }
}
