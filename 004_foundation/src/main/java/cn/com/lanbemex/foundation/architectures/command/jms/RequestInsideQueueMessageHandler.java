/*
 * Runs a request on the inner side. It takes the VO's data map and asks CommandFactory for the
 * command named by the map's action_code entry. It runs that command through CommandExecutor and
 * calls rollback when execution throws or the returned client command reports failure.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

public class RequestInsideQueueMessageHandler extends AbstractMessageHandler
{
    public RequestInsideQueueMessageHandler()
    {
    }

    public void handle(BaseVO vo)
    {
        LogMgr.debug(getClass(), "****************************************************");
        LogMgr.debug(getClass(), "RequestInsideQueueMessageHandler成功收到用户[" + vo.getRequestParameter("sender") + "]的数据请求,正在进行处理...");

        // Marks the request as having arrived over JMS before the command is built from it.
        vo.setRequestObject("requestDispatcher", "jms");

        HashMap dataMap = vo.getRequestDataMap();
        BaseCommand command = null;
        BaseCommand fcommand = null;
        try
        {
            LogMgr.debug(getClass(), "正在创建COMMAND对象...");
            // Because of the cast, action_code must be a String in the map; any other type ends in
            // the catch below.
            command = CommandFactory.getInstance().getCommand((String) dataMap.get("action_code"), dataMap);
            LogMgr.debug(getClass(), "创建成功,正在将COMMAND提交后台RECEIVER执行...");
            fcommand = CommandExecutor.getInstance().executeCom(command);
            LogMgr.debug(getClass(), "COMMAND执行结束,成功收到结果!");
            
            if (!fcommand.getClientCommand().isSuccess()) {
            	rollback(vo, "RequestInsideQueue");
            }
        } catch (Exception e)
        {
            // The log names the command returned by execution if there is one, otherwise the
            // created one. It prints null when creation itself failed.
            BaseCommand failed = fcommand != null ? fcommand : command;
            LogMgr.error(this.getClass(), "执行Action" + dataMap.get("actionCode") + "动作(CommandName:" + (failed == null ? null : failed.getName()) + ",ReceiverName:" + (failed == null ? null : failed.getReceiver()) + ",methodName:" + (failed == null ? null : failed.getMethod()) + "）时出错！" + e.getMessage() + ",正在回滚...");
            rollback(vo, "RequestInsideQueue");
        }

        LogMgr.debug(getClass(), "本次交易结束!");
        LogMgr.debug(getClass(), "****************************************************");
    }
}
