/*
 * First hop for a front-end request. Depending on configuration, it hands the VO to the gateway,
 * writes it to a file, or sends it to RequestMiddleQueue. It calls rollback when the chosen outlet
 * reports failure or throws.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.jms.JmsManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;

public class RequestOutsideQueueMessageHandler extends AbstractMessageHandler
{   
    public RequestOutsideQueueMessageHandler()
    {
    }

    public void handle(BaseVO vo)
    {
        try
        {
            LogMgr.debug(this.getClass(), "====================================================");
            LogMgr.debug(this.getClass(), "RequestOutsideQueueMessageHandler成功收到前端的数据请求,正在进行处理...");
            // UseNetGate is checked first, so it wins when both flags are true. The comparison
            // ignores case, and any other value, including a missing parameter, falls through.
            if("true".equalsIgnoreCase(AppEnv.getParameter("UseNetGate"))) {
            	// Set before serialisation, so the copy sent to the gateway or file carries the
            	// class name of the inside request handler.
            	vo.setObject("messageHandler", "cn.com.lanbemex.foundation.architectures.command.jms.RequestInsideQueueMessageHandler");
            	boolean success = super.sendToNetGate(vo);
            	if (!success) {
            		rollback(vo, "RequestOutsideQueue");
            	}
            } else if ("true".equalsIgnoreCase(AppEnv.getParameter("UseFileChange"))) {
            	vo.setObject("messageHandler", "cn.com.lanbemex.foundation.architectures.command.jms.RequestInsideQueueMessageHandler");
            	boolean success = super.saveObjectToFile(vo);
            	if (!success) {
            		rollback(vo, "RequestOutsideQueue");
            	}
            }else {
	            // Default route, taken when neither flag is true.
	            JmsManager.getInstance().send("RequestMiddleQueue", vo);
	            LogMgr.debug(getClass(), "正在将请求VO数据发送到JMS[RequestMiddleQueue]...");
	            LogMgr.debug(this.getClass(),"发送到JMS[RequestMiddleQueue]成功!");
        	}
            LogMgr.debug(this.getClass(), "====================================================");
        } catch (Exception e)
        {
            // This catch also receives exceptions thrown by sendToNetGate and by the VO setter,
            // not only JMS send failures.
            LogMgr.debug(this.getClass(), "发送到JMS[RequestMiddleQueue]失败[" + e.getMessage() + "],正在回滚!");
            rollback(vo, "RequestOutsideQueue");
            LogMgr.debug(this.getClass(), "====================================================");
        }       
    }
}
