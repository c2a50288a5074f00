/*
 * Final step of the request path: it takes a VO that arrived on the inner side and builds a
 * command from its action_code and request data through CommandFactory. It then runs that command
 * through CommandExecutor. A command whose client part reports no success, or any exception while
 * creating or running it, leads to rollback, which this class inherits and which only logs.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

/**
 * @desc 处理请求内网消息的实现类,通过CommandFactory创建不同的COMMAND来处理不同的请求
 * @see IMessageHandler
 */
public class RequestInsideQueueMessageHandler extends AbstractMessageHandler {

	public void handle(BaseVO vo) {
		LogMgr.debug(this.getClass(), "****************************************************");
		LogMgr.debug(this.getClass(), "RequestInsideQueueMessageHandler成功收到用户[" + vo.getRequestParameter("sender") + "]的数据请求,正在进行处理...");
		vo.setRequestObject("requestDispatcher", "jms");
		HashMap inputMap = vo.getRequestDataMap();
		HashMap result = null;
		BaseCommand response = null;
		try {
			LogMgr.debug(this.getClass(), "正在创建COMMAND对象...");
			// The action_code entry of the request data picks the command, and the same map is
			// passed on as its input.
			BaseCommand aCommand = CommandFactory.getInstance().getCommand((String) inputMap.get("action_code"), inputMap);
			LogMgr.debug(this.getClass(), "创建成功,正在将COMMAND提交后台RECEIVER执行...");
			response = CommandExecutor.getInstance().executeCom(aCommand);
			LogMgr.debug(this.getClass(), "COMMAND执行结束,成功收到结果!");
			// A returned command whose client command is not successful is rolled back even though
			// no exception was thrown.
			if (!response.getClientCommand().isSuccess()) {
				rollback(vo, "RequestInsideQueue");
			}
		} catch (Exception e) {
			// 创建或执行COMMAND前出错时response尚为null
			LogMgr.error(this.getClass(),"执行Action" + inputMap.get("actionCode") + "动作" + "(CommandName:" + (response == null ? null : response.getName()) + ",ReceiverName:" + (response == null ? null : response.getReceiver()) + ",methodName:" + (response == null ? null : response.getMethod()) + "）时出错！" + e.getMessage() + ",正在回滚...",e);
			rollback(vo, "RequestInsideQueue");
		}
		LogMgr.debug(this.getClass(), "本次交易结束!");
		LogMgr.debug(this.getClass(), "****************************************************");
	}

}
