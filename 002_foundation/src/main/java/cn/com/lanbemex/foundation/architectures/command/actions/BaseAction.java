/*
 * Struts base action. Its static helpers turn a form or map into a command, run it through
 * CommandExecutor, and hand back the resulting Clientcommand or output map. Its instance helpers
 * put a message into ActionErrors and forward to the error, info or warning page. Commands come
 * from CommandFactory, either by action name with an input map, or in execAction assembled by hand
 * from the action and command settings read through ConfigReader. The helpers report failures in
 * different shapes: an error entry, a null result, or isSuccess, errMsg and error entries. The
 * execute method here returns null, and subclasses such as BaseSearchAction supply the real flow.
 */
package cn.com.lanbemex.foundation.architectures.command.actions;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.ECommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Input;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction;
import cn.com.lanbemex.foundation.architectures.command.forms.BaseForm;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.architectures.command.util.ConfigReader;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 基础Action. 为了避免出现过多的继承Action的类,主要是出于性能的考虑,本类可以根据不同的情况,确定不同的行为.
 * <p>
 * 主要提供命令创建,执行等方法.
 * 
 */
public class BaseAction extends Action {
	/** 获取日志对象 */
	protected static Log log = LogFactory.getLog(BaseAction.class);

	/**
	 * 根据不同的情况,选择调用不同的辅助方法
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws IOException
	 * @throws ServletException
	 * @return ActionForward 转发路径
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// No forward is produced here; BaseSearchAction overrides execute with its own flow.
		return null;
	}

	/**
	 * 根据命令名称获取对应的命令对象
	 * 
	 * @param commandName
	 *            命令名称(可以是命令的id或类名称或全路径名称).
	 * @return BaseCommand 返回创建好的命令对象
	 */
	public static BaseCommand resolveCommand(String commandName) {
		// This is a single-argument lookup. execAction passes the command type from the command
		// mapping here and then fills in receiver, method, client command and target itself.
		return CommandFactory.getInstance().getCommand(commandName);
	}

	/**
	 * 根据命令名称获取对应的命令对象,同时提供其他参数,比如 actionName 以及 inputMap
	 * 
	 * @param actionName
	 *            请求的actionName
	 * @param inputMap
	 *            输入参数
	 * @return BaseCommand 返回命令对象
	 */
	public static BaseCommand resolveCommand(String actionName, HashMap inputMap) {
		// The factory builds the command from the action name and the input map; the HashMap-based
		// helpers below go through this overload.
		return CommandFactory.getInstance().getCommand(actionName, inputMap);
	}

	/**
	 * 根据命令名称获取对应的命令对象,同时提供其他参数,比如 actionName 以及 clientCommand
	 * 
	 * @param actionName
	 *            请求的actionName
	 * @param clientCommand
	 *            输入参数
	 * @return BaseCommand 返回命令对象
	 */
	public static BaseCommand resolveCommand(String actionName, Clientcommand clientCommand) {
		return CommandFactory.getInstance().getCommand(actionName, clientCommand);
	}

	/**
	 * 执行Action,将FORM所有数据转换为HASHMAP传入命令
	 * 
	 * @param theForm
	 *            BaseForm
	 * @param mappingAction
	 *            String
	 * @return Clientcommand
	 */
	public static Clientcommand execActionPassHashMap(BaseForm theForm, String mappingAction) {
		Clientcommand clientCommand = null;
		// The form's fields become the command input. The resolved command is cast to ECommand
		// outside the try, so an exception while resolving or casting reaches the caller instead
		// of becoming an error entry.
		HashMap map = theForm.toHashMap();

		ECommand etaxCommand = (ECommand) resolveCommand(mappingAction, map);
		try {
			clientCommand = CommandExecutor.getInstance().executeCom(etaxCommand).getClientCommand();
		} catch (Exception ex) {
			Log log = LogFactory.getLog(BaseAction.class);
			log.error(theForm.getClass().getName() + "执行(" + mappingAction + ")时出错！", ex);
			clientCommand = new Clientcommand();
			HashMap outmap = new HashMap();
			outmap.put("error", ex.getMessage());
			clientCommand.setOutPutDataMap(outmap);
		}
		return clientCommand;
	}

	/**
	 * 在指定的TARGET上执行Action,将FORM所有数据转换为HASHMAP传入命令
	 * 
	 * @param theForm
	 * @param mappingAction
	 * @param targetName
	 * @return
	 */
	public static Clientcommand execActionPassHashMapOnTarget(BaseForm theForm, String mappingAction, String targetName) {
		Clientcommand clientCommand = null;
		HashMap map = theForm.toHashMap();

		ECommand etaxCommand = (ECommand) resolveCommand(mappingAction, map);
		try {
			// This works like execActionPassHashMap, except that executeCom also receives
			// targetName and the log message names the target.
			clientCommand = CommandExecutor.getInstance().executeCom(etaxCommand, targetName).getClientCommand();
		} catch (Exception ex) {
			Log log = LogFactory.getLog(BaseAction.class);
			log.error(theForm.getClass().getName() + "在TARGET[" + targetName + "]上执行(" + mappingAction + ")时出错！", ex);
			clientCommand = new Clientcommand();
			HashMap outmap = new HashMap();
			outmap.put("error", ex.getMessage());
			clientCommand.setOutPutDataMap(outmap);
		}
		return clientCommand;
	}

	/**
	 * 在指定的Action上执行Action,将FORM数据只所以添加到 inputfieldset中
	 * 
	 * @param theForm
	 * @param mappingAction
	 * @return
	 */
	public static Clientcommand execAction(BaseForm theForm, String mappingAction) {
		String commandName = null;
		String receiverName = null;
		String methodName = null;
		String targetName = null;
		String commandType = null;

		// 从mapping中获取三个值
		MappingAction am = ConfigReader.getActionSetting(mappingAction);
		commandName = am.getCommand();
		receiverName = am.getReceiver();
		methodName = am.getMethod();

		// 从command中获取目标主机
		CommandMapping cm = ConfigReader.getCommandSetting(commandName);
		targetName = cm.getTarget();
		commandType = cm.getType();
		// 创建ClientCommand
		Clientcommand clientCommand = new Clientcommand();
		Input input = new Input();
		Inputfieldset loginset = theForm.toInputfieldset();
		input.addInputfieldset(0, loginset);
		clientCommand.setInput(input);

		// The command is resolved by its type rather than the action name. The four setters then
		// supply what the two mappings named.
		ECommand etaxCommand = (ECommand) resolveCommand(commandType);
		etaxCommand.setReceiver(receiverName);
		etaxCommand.setMethod(methodName);
		etaxCommand.setClientCommand(clientCommand);
		etaxCommand.setTarget(targetName);
		Clientcommand otherclientCommand = null;
		try {
			otherclientCommand = CommandExecutor.getInstance().executeCom(etaxCommand).getClientCommand();
			return otherclientCommand;
		} catch (CommandException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 在指定的Action上执行Action,将FORM数据只所以添加到 inputfieldset中
	 * 
	 * @param theForm
	 * @param mappingAction
	 * @return
	 */
	public static Clientcommand execAction(ActionForm theForm, String mappingAction) {
		// The cast throws ClassCastException when the Struts form is not a BaseForm.
		BaseForm baseForm = (BaseForm) theForm;
		return execAction(baseForm, mappingAction);
	}

	/**
	 * 直接执行ACTION分发
	 * 
	 * @param map
	 *            HashMap
	 * @param actionName
	 *            String
	 * @return HashMap 分发结果
	 */
	public static HashMap execActionByHashMap(HashMap map, String actionName) {

		HashMap outmap = null;
		try {
			// Unlike the other helpers, this returns the command's output map itself, not a
			// Clientcommand.
			BaseCommand baseCommand = CommandFactory.getInstance().getCommand(actionName, map);
			baseCommand = CommandExecutor.getInstance().executeCom(baseCommand);
			outmap = baseCommand.getClientCommand().getOutPutDataMap();

			// With no output map, a substitute map is built: isSuccess is false, and errMsg and
			// error both carry the same message naming actionName.
			if (outmap == null) {
				outmap = new HashMap();
				outmap.put("isSuccess", "false");
				outmap.put("errMsg", "后台执行" + actionName + "发生错误，未返回信息！");
				outmap.put("error", "后台执行" + actionName + "发生错误，未返回信息！");
			}
			return outmap;
		} catch (CommandException ex) {
			outmap = new HashMap();
			outmap.put("isSuccess", "false");
			outmap.put("errMsg", "后台执行" + actionName + "发生错误!" + ex.getDiscription());
			outmap.put("error", "后台执行" + actionName + "发生错误!" + ex.getDiscription());
			return outmap;
		}
	}

	public ActionForward gotoErrorPage(HashMap hashMap, String errorMsg, HttpServletRequest request, ActionMapping mapping) {
		ActionErrors errors = new ActionErrors();
		// The map's error entry is appended to errorMsg, so errorMsg 查询失败! with error E01 gives
		// 查询失败!E01. String concatenation turns a missing entry into the text null.
		log.error(errorMsg + (String) hashMap.get("error"));
		// The combined text becomes replacement value {0} of message key error. saveErrors stores
		// the ActionErrors on the request for the forwarded page to show.
		errors.add("错误!", new ActionError("error", errorMsg + (String) hashMap.get("error")));
		saveErrors(request, errors);

		// findForward returns null when the mapping defines no forward named error.
		return mapping.findForward("error");
	}

	/**
	 * Variant without a map: errorMsg is shown as it is and nothing is logged.
	 */
	public ActionForward gotoErrorPage(String errorMsg, HttpServletRequest request, ActionMapping mapping) {
		ActionErrors errors = new ActionErrors();
		errors.add("错误!", new ActionError("error", errorMsg));
		saveErrors(request, errors);

		return mapping.findForward("error");
	}

	/**
	 * Same steps as the map-based gotoErrorPage, but under property 信息! and forwarding to info.
	 */
	public ActionForward gotoInfoPage(HashMap hashMap, String errorMsg, HttpServletRequest request, ActionMapping mapping) {
		ActionErrors errors = new ActionErrors();
		log.error(errorMsg + (String) hashMap.get("error"));
		errors.add("信息!", new ActionError("error", errorMsg + (String) hashMap.get("error")));
		saveErrors(request, errors);

		return mapping.findForward("info");
	}

	public ActionForward gotoInfoPage(String errorMsg, HttpServletRequest request, ActionMapping mapping) {
		ActionErrors errors = new ActionErrors();
		errors.add("信息!", new ActionError("error", errorMsg));
		saveErrors(request, errors);

		return mapping.findForward("info");
	}

	/**
	 * Same steps again, under property 警告! and forwarding to warning.
	 */
	public ActionForward gotoWarningPage(HashMap hashMap, String errorMsg, HttpServletRequest request, ActionMapping mapping) {
		ActionErrors errors = new ActionErrors();
		log.error(errorMsg + (String) hashMap.get("error"));
		errors.add("警告!", new ActionError("error", errorMsg + (String) hashMap.get("error")));
		saveErrors(request, errors);

		return mapping.findForward("warning");
	}

	public ActionForward gotoWarningPage(String errorMsg, HttpServletRequest request, ActionMapping mapping) {
		ActionErrors errors = new ActionErrors();
		errors.add("警告!", new ActionError("error", errorMsg));
		saveErrors(request, errors);

		return mapping.findForward("warning");
	}

}
