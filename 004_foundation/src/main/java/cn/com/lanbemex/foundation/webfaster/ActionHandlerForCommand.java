/*
 * Turns a request parameter map into a command and runs it. The factory builds the command from
 * the "mapping-action-name" entry and the map, the executor runs it, and the output data map of
 * its client command is returned.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

/**
 * <p>
 * Title: Command调度所对应的执行Handler
 * </p>
 * 
 * <p>
 * Description: Command调度所对应的执行Handler
 * </p>
 * 
 */
public class ActionHandlerForCommand implements IActionHandler {
	public HashMap handle(HashMap inputParamMap) {
		HashMap resultMap = null;
		BaseCommand command = null;
		
		try {
			// 创建要执行的Command
			LogMgr.debug(getClass(), "正在创建COMMAND对象...");
			command = CommandFactory.getInstance().getCommand(
					(String) inputParamMap.get("mapping-action-name"),
					inputParamMap);
	
			// A null command ends the call early with a map holding only an "error" entry, so the
			// caller gets the failure as data rather than as an exception.
			if (command == null) {
				LogMgr.debug(getClass(), "抱歉!COMMAND对象创建失败!");
				resultMap = new HashMap();
				resultMap.put("error", "抱歉!COMMAND对象创建失败!");
				return resultMap;
			}
			LogMgr.debug(getClass(),
					"创建成功,正在将COMMAND提交后台RECEIVER执行...");
	
			// 提交执行Command
			command = CommandExecutor.getInstance().executeCom(command);
	
			LogMgr.debug(getClass(),
					"COMMAND执行结束,成功收到后台RECEIVER执行结果!");
			resultMap = command.getClientCommand().getOutPutDataMap();
		} catch (Exception e) {
			e.printStackTrace();
			LogMgr.error(getClass(), "执行Action["
							+ inputParamMap.get("mapping-action-name") + "]出错！"
							+ e.getMessage());
			// Any exception thrown during creation or execution is caught here and reported the
			// same way: a fresh map whose "error" entry names the action and the exception
			// message.
			resultMap = new HashMap();
			resultMap.put("error", "抱歉!后台执行出错!错误信息为[执行Action["
							+ inputParamMap.get("mapping-action-name") + "]出错！"
							+ e.getMessage() + "]");
		}
		return resultMap;
	}
}
