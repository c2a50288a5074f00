/*
 * Takes the BaseVO stored under the key "vo" in the client command's input map and routes it. An
 * action_code of "9090" sends it to a JMS queue named by the VO. Otherwise the NetGateOutQueue
 * application parameter chooses between handling it in-process through doHandler and sending it to
 * one of two named queues, with doHandler as the fallback when that send fails. When handle
 * completes it returns the same clientCommand.
 */
package cn.com.lanbemex.foundation.architectures.command.receivers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.jms.IMessageHandler;
import cn.com.lanbemex.foundation.jms.JmsManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.util.HashMap;

public class NetGateReceiver extends BaseReceiver
{

    public NetGateReceiver()
    {
    }

    private void doHandler(BaseVO vo)
    {
        try
        {
            // The handler class is named by the VO's messageHandler parameter and loaded through
            // this class's loader. It must implement IMessageHandler and have a public no-argument
            // constructor. A missing name, an unknown class or a wrong type all end up in the
            // catch.
            IMessageHandler handler = Class.forName(vo.getParameter("messageHandler"), false, NetGateReceiver.class.getClassLoader()).asSubclass(IMessageHandler.class).newInstance();
            handler.handle(vo);
            System.out.println("messageHandler\u5904\u7406\u6210\u529F!");
        }
        catch(Exception ex)
        {
            System.out.println("messageHandler\u5904\u7406\u5931\u8D25[" + ex.getMessage() + "]!");
            ex.printStackTrace();
            // Failures are rethrown unchecked so the caller sees that handling failed.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    public Clientcommand handle()
    {
        System.out.println("NetGateReceiver\u6536\u5230\u7F51\u95F8\u4F20\u9012\u6765\u7684\u6570\u636E,\u6B63\u5728\u5904\u7406...");
        HashMap request = clientCommand.getInputDataMap();
        BaseVO vo = (BaseVO)request.get("vo");
        String action_code = (String)vo.getObject("action_code");
        // Code 9090 bypasses NetGateOutQueue routing: the VO's AppQueue value picks the queue,
        // defaulting to DhbsQueue. A send failure is rethrown with no in-process fallback.
        if("9090".equals(action_code))
        {
            String appQueue = (String)vo.getObject("AppQueue");
            if(appQueue == null)
                appQueue = "DhbsQueue";
            try
            {
                JmsManager.getInstance().send(appQueue, vo);
            }
            catch(Exception ex)
            {
                LogMgr.debug(getClass(), "\u7535\u8BDD\u62A5\u7A0E\u6570\u636E\u53D1\u9001\u9519\u8BEF..." + ex.getMessage());
                throw new RuntimeException(ex.getMessage(), ex);
            }
            return clientCommand;
        }
        String queue = AppEnv.getParameter("NetGateOutQueue");
        // With no NetGateOutQueue parameter the VO is handled synchronously. A value other than
        // the two queue names below leads to neither a send nor a handler call.
        if(queue == null)
            doHandler(vo);
        else
        if("ResponseOutsideQueue".equals(queue))
            try
            {
                // If the send throws, the VO is handled in-process instead.
                JmsManager.getInstance().send(queue, vo);
            }
            catch(Exception ex)
            {
                System.out.println("\u53D1\u9001Jms \u51FA\u73B0\u5F02\u5E38\uFF0C\u7CFB\u7EDF\u6539\u4E3A\u540C\u6B65\u5904\u7406...");
                doHandler(vo);
            }
        else
        if("RequestInsideQueue".equals(queue))
            try
            {
                JmsManager.getInstance().send(queue, vo);
            }
            catch(Exception ex)
            {
                System.out.println("\u53D1\u9001Jms \u51FA\u73B0\u5F02\u5E38\uFF0C\u7CFB\u7EDF\u6539\u4E3A\u540C\u6B65\u5904\u7406...");
                doHandler(vo);
            }
        return clientCommand;
    }

}
