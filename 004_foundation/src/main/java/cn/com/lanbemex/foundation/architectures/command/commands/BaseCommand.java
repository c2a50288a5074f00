/*
 * Runs one named command by reflection: execute loads the class named in the receiver field and
 * makes a no-argument instance of it. It hands that instance the stored Clientcommand through
 * setClientCommand, then calls the named no-argument method and keeps the Clientcommand it returns
 * in place of the old one. Each run that gets past the null check is bracketed by start and end
 * calls to the command monitor. Any failure is logged and rethrown as a CommandException.
 */
package cn.com.lanbemex.foundation.architectures.command.commands;

import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.command.receivers.BaseReceiver;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.MonitorCommandArchitecture;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * BaseCommand <br>
 * 基础Command<br>
 * 
 */
public class BaseCommand implements Serializable {

	private String name; // 命令名
	private String receiver;
	private String method;
	private String monitorId;
	private String target; // 服务器端的目标ID
	private String actionName;
	protected Clientcommand clientCommand;

	public BaseCommand() {
		
	}

	/**
	 * Callers set receiver, method and clientCommand first; when receiver or method is null the
	 * call returns at once, with no monitoring, and clientCommand is left as it was.
	 */
	public void execute() throws CommandException {
		if (receiver == null || method == null) {
			return;
		}
		// 开始监控命令
		MonitorCommandArchitecture.startMonitorCommandExecuteProcess(this);
		try {
			// 调商务类
			Class cls = Class.forName(this.receiver);
			Class[] paramTypes = new Class[0];
			Object[] paramValues = new Object[0];
			// The receiver class needs a public no-argument constructor and must be a
			// BaseReceiver, or the cast below fails and control goes to the catch block.
			Constructor c = cls.getConstructor(paramTypes);
			BaseReceiver receiver = (BaseReceiver) c.newInstance(paramValues);
			// 调用的方法
			Class[] clientCommandTypes = new Class[1];
			Clientcommand clientCommand = new Clientcommand();
			// The parameter type is exactly Clientcommand, so getMethod finds only a public
			// setClientCommand declared to take that type.
			clientCommandTypes[0] = clientCommand.getClass();
			Object[] clientCommandValues = new Object[1];
			clientCommandValues[0] = this.getClientCommand();
			Method setClientCommand = cls.getMethod("setClientCommand",
					clientCommandTypes);
			setClientCommand.invoke(receiver, clientCommandValues);
			// The named method must be public and take no arguments; its return value is cast to
			// Clientcommand, so it must return one or null.
			Method method = cls.getMethod(this.method, paramTypes);
			// 当前command返回值为clientCommand
			clientCommand = (Clientcommand) method.invoke(receiver,
					paramValues);
			this.setClientCommand(clientCommand);
			// 结束监控命令
			MonitorCommandArchitecture.endMonitorCommandExecuteProcess("");
			// 释放内存
			clientCommand.setInputDataMap(null);
		} catch (Exception e) {
			// In the catch block the locals from the try are out of scope, so receiver and method
			// here are the class and method name strings; for example name "save", receiver "a.B"
			// and method "run" give 执行save[a.B:run]时发生错误: followed by the cause's message.
			System.out.println("执行" + name + "[" + receiver + ":"
					+ method + "]时发生错误:" + e.getMessage());
			e.printStackTrace();
			LogMgr.getLog(getClass()).error("Command", e);
			// 结束监控命令
			MonitorCommandArchitecture
					.endMonitorCommandExecuteProcess("执行" + name + "["
							+ receiver + ":" + method + "]时发生错误:"
							+ e.getMessage());
			throw new CommandException("Common", "Command", "10000", "执行"
					+ name + "[" + receiver + ":" + method
					+ "]时发生错误:" + e.getMessage(), e);
		}
	}

	public String getActionName() {
		return actionName;
	}

	/**
	 * @return the clientCommand
	 */
	public Clientcommand getClientCommand() {
		return clientCommand;
	}

	public String getMethod() {
		return method;
	}

	public String getMonitorId() {
		return monitorId;
	}

	public String getName() {
		return name;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getTarget() {
		return target;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	/**
	 * @param clientCommand
	 *            the clientCommand to set
	 */
	public void setClientCommand(Clientcommand clientCommand) {
		this.clientCommand = clientCommand;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setMonitorId(String monitorId) {
		this.monitorId = monitorId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
