/*
 * Relays a response VO from ResponseMiddleQueue on to ResponseOutsideQueue. If the send throws, it
 * resends the VO to ResponseMiddleQueue as its rollback so it can be handled again. When that
 * resend also fails, it only logs.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.jms.JmsManager;
import cn.com.lanbemex.foundation.log.LogMgr;

public class ResponseMiddleQueueMessageHandler extends AbstractMessageHandler
{
    public ResponseMiddleQueueMessageHandler()
    {
    }

    public void handle(BaseVO vo)
    {
        try
        {
        	LogMgr.debug(this.getClass(), "====================================================");
            LogMgr.debug(this.getClass(), "ResponseMiddleQueueMessageHandler成功收到内网的数据请求,正在进行处理...");
            
        	JmsManager.getInstance().send("ResponseOutsideQueue", vo);
        	
            LogMgr.debug(this.getClass(),"正在将请求VO数据发送到JMS[ResponseOutsideQueue]...");
            LogMgr.debug(this.getClass(),"发送到JMS[ResponseOutsideQueue]成功!");
            LogMgr.debug(this.getClass(), "====================================================");
        } catch (Exception e)
        {
            // The message speaks of a network break, but any exception from the send lands here.
            LogMgr.debug(this.getClass(), "网络断开,发送到JMS[ResponseOutsideQueue]失败,正在回滚!");
            try
            {
                JmsManager.getInstance().send("ResponseMiddleQueue", vo);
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
