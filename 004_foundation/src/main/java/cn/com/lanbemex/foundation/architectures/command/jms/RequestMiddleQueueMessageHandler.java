/*
 * Relays a request VO from RequestMiddleQueue on to RequestInsideQueue. When that send throws, it
 * puts the VO back on RequestMiddleQueue so it can be handled again. A failure of that resend is
 * only logged.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.jms.JmsManager;
import cn.com.lanbemex.foundation.log.LogMgr;

public class RequestMiddleQueueMessageHandler extends AbstractMessageHandler
{
    public RequestMiddleQueueMessageHandler()
    {
    }

    public void handle(BaseVO vo)
    {
        try
        {
            LogMgr.debug(this.getClass(), "====================================================");
            LogMgr.debug(this.getClass(), "RequestMiddleQueueMessageHandler成功收到外网的数据请求,正在进行处理...");
            JmsManager.getInstance().send("RequestInsideQueue", vo);
            
            // These entries are written only after the send has returned.
            LogMgr.debug(getClass(), "正在将请求VO数据发送到JMS[RequestInsideQueue]...");
            LogMgr.debug(this.getClass(),"发送到JMS[RequestInsideQueue]成功!");
            LogMgr.debug(this.getClass(), "====================================================");
        } catch (Exception e)
        {
            LogMgr.debug(this.getClass(), "发送到JMS[RequestInsideQueue]失败[" + e.getMessage() + "],正在回滚!");
            try
            {
                // Here the rollback is a resend to this handler's own queue; the base class's
                // rollback is not called.
                JmsManager.getInstance().send("RequestMiddleQueue", vo);
                LogMgr.debug(this.getClass(), "回滚成功!");
                LogMgr.debug(this.getClass(), "====================================================");
            } catch (Exception ee)
            {
                LogMgr.debug(this.getClass(), "回滚失败!");
                LogMgr.debug(this.getClass(), "====================================================");
            }
        }
    }
}
