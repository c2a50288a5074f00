/*
 * Final step on the outer side. It builds the response command for the VO's action code and runs
 * it through CommandExecutor. It calls rollback when execution throws or the returned client
 * command reports failure.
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
        // Read from the request parameters, whereas the inside request handler reads action_code
        // from the data map.
        String action_code = vo.getRequestParameter("action_code");
        LogMgr.debug(this.getClass(), "====================================================");
        LogMgr.debug(this.getClass(), "ResponseOutsideQueueMessageHandler成功收到内网的数据请求,正在进行处理...");

        // The command receives the whole VO under the key vo instead of the request data map.
        HashMap datamap = new HashMap();
        datamap.put("vo", vo);

        BaseCommand command = null;
        BaseCommand fcommand = null;
        try
        {
            LogMgr.debug(this.getClass(), "正在创建COMMAND对象...");
            // Response commands are named by the action code plus _response, so order_query gives
            // order_query_response. A missing action code gives null_response through string
            // concatenation.
            command = CommandFactory.getInstance().getCommand(action_code + "_response", datamap);
            LogMgr.debug(this.getClass(), "创建成功,正在将COMMAND提交后台RECEIVER执行...");
            fcommand = CommandExecutor.getInstance().executeCom(command);
            LogMgr.debug(this.getClass(), "COMMAND执行结束,成功收到结果!");
            
            if (!fcommand.getClientCommand().isSuccess()) {
            	rollback(vo, "ResponseOutsideQueue");
            }
        } catch (Exception e)
        {
            // The log names the command returned by execution if there is one, otherwise the
            // created one, or null when creation failed.
            BaseCommand failed = fcommand != null ? fcommand : command;
            LogMgr.error(this.getClass(), "执行Action[" + action_code + "_response]动作(CommandName:" + (failed == null ? null : failed.getName()) + ",ReceiverName:" + (failed == null ? null : failed.getReceiver()) + ",methodName:" + (failed == null ? null : failed.getMethod()) + "）时出错！" + e.getMessage() + ",正在回滚...");
            rollback(vo, "ResponseOutsideQueue");
        }

        LogMgr.debug(this.getClass(), "本次交易结束!");
        LogMgr.debug(this.getClass(), "****************************************************");
    }
}
