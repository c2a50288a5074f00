/*
 * Handles a value object taken from a message queue by turning its action code into a response
 * command, running it, and rolling back on failure. handle reads action_code, builds the command
 * name from it, and lets CommandFactory create the command with the value object as its only
 * input. It then hands the command to CommandExecutor. A result whose client command reports
 * failure leads to the inherited rollback with the queue label "ResponseOutsideQueue", and so does
 * any exception on the way.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

public class ResponseOutsideQueueMessageHandler extends AbstractMessageHandler
{

    public ResponseOutsideQueueMessageHandler()
    {
    }

    public void handle(BaseVO vo)
    {
        String actionCode = vo.getRequestParameter("action_code");
        LogMgr.debug(getClass(), "====================================================");
        LogMgr.debug(getClass(), "ResponseOutsideQueueMessageHandler\u6210\u529f\u6536\u5230\u5185\u7f51\u7684\u6570\u636e\u8bf7\u6c42,\u6b63\u5728\u8fdb\u884c\u5904\u7406...");
        HashMap inputMap = new HashMap();
        inputMap.put("vo", vo);
        HashMap outPutMap = null;
        BaseCommand responseCommand = null;
        try
        {
            LogMgr.debug(getClass(), "\u6b63\u5728\u521b\u5efaCOMMAND\u5bf9\u8c61...");
            // The command name is the action code plus "_response", so action_code "pay" selects
            // command "pay_response". A missing action code gives "null_response" by string
            // concatenation.
            BaseCommand requestCommand = CommandFactory.getInstance().getCommand(actionCode + "_response", inputMap);
            LogMgr.debug(getClass(), "\u521b\u5efa\u6210\u529f,\u6b63\u5728\u5c06COMMAND\u63d0\u4ea4\u540e\u53f0RECEIVER\u6267\u884c...");
            responseCommand = CommandExecutor.getInstance().executeCom(requestCommand);
            LogMgr.debug(getClass(), "COMMAND\u6267\u884c\u7ed3\u675f,\u6210\u529f\u6536\u5230\u7ed3\u679c!");
            // Failure is judged from the executed command's client command rather than from an
            // exception, and both paths end in the same rollback call.
            if(!responseCommand.getClientCommand().isSuccess())
                rollback(vo, "ResponseOutsideQueue");
        }
        catch(Exception ex)
        {
            // responseCommand stays null when creating or executing the command failed
            LogMgr.error(getClass(), (new StringBuilder()).append("\u6267\u884cAction[").append(actionCode).append("_response").append("]\u52a8\u4f5c(CommandName:").append(responseCommand == null ? null : responseCommand.getName()).append(",ReceiverName:").append(responseCommand == null ? null : responseCommand.getReceiver()).append(",methodName:").append(responseCommand == null ? null : responseCommand.getMethod()).append("\uFF09\u65f6\u51fa\u9519\uFF01").append(ex.getMessage()).append(",\u6b63\u5728\u56de\u6eda...").toString());
            rollback(vo, "ResponseOutsideQueue");
        }
        LogMgr.debug(getClass(), "\u672c\u6b21\u4ea4\u6613\u7ed3\u675f!");
        LogMgr.debug(getClass(), "****************************************************");
    }
}
