/*
 * Runs one command by creating the receiver class named in receiver through reflection, handing it
 * the Clientcommand and calling the no-argument method named in method; the Clientcommand that
 * method returns replaces the current one. Around that call execute resolves a request UID and
 * writes trace lines for it to a dedicated logger. It also applies per-request logging options
 * taken from reserved input keys and reports start, end, timing and outcome to the monitoring
 * classes. Callers must set receiver, method and clientCommand before execute. The thread log
 * settings made by processLogLevel are undone by clearLogLevel in the finally block.
 */
package cn.com.lanbemex.foundation.architectures.command.commands;

import cn.com.lanbemex.foundation.architectures.aop.IAppInvocationHandler;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.command.receivers.BaseReceiver;
import cn.com.lanbemex.foundation.architectures.command.startup.CommandExecutorMonitor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.log.MemoryLogAppender;
import cn.com.lanbemex.foundation.monitor.MonitorCommandArchitecture;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.dalderix.baseserver.service.common.InterfaceFactory;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import cn.com.lanbemex.foundation.util.ThreadUtil;

@SuppressWarnings({"unchecked","rawtypes"})
public class BaseCommand implements Serializable {
	// Trace lines for the request UID go to this fixed-name logger as uid$event#value, for example
	// "$begin#0", "$to#0" and "$end#0".
	private static Log logcenter = LogFactory.getLog("log_center_uid");
	private static Log log = LogFactory.getLog(BaseCommand.class);
	private static final long serialVersionUID = -5542506532222903761L;
	// Replaced by the Clientcommand the receiver method returns, so after a successful execute it
	// holds the result rather than the request.
	protected Clientcommand clientCommand;
	// Fully qualified name of a class with a public no-argument constructor whose instances are
	// BaseReceivers.
	private String receiver;
	// Name of a public no-argument method on the receiver class that returns a Clientcommand.
	private String method;
	private String target;
	private String name;
	// 维保-单据名称
	private String actionName;
	// 维保-监控ID
	private String monitorId;
    
	public BaseCommand() {
		super();
	}

	public void setTarget(String aTarget) {
		this.target = aTarget;
	}

	public String getTarget() {
		return target;
	}

	public void setClientCommand(Clientcommand command) {
		this.clientCommand = command;
	}

	public Clientcommand getClientCommand() {
		return clientCommand;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	@SuppressWarnings("unused")
	public void execute()throws CommandException {
		// A missing receiver or method makes execute a silent no-op: no monitoring, no logging and
		// no exception.
		if(receiver == null || method == null){ 
			return;
		}
		if(MemoryLogAppender.isInited()){
			MemoryLogAppender.startLog();
		}
		// 处理监控信息
        String monotorId=MonitorCommandArchitecture.startMonitorCommandExecuteProcess(this);
		// Captured before the receiver runs because the returned command's input map field is set
		// to null below; the monitor container still receives the request's parameters through
		// this reference.
		HashMap inputParams = this.getClientCommand().getInputDataMap();
        String uid = (String)this.getClientCommand().getInputDataMap().get("_soa_log_center_key_seq");
        // The first element is the UID to use; a second element equal to "1" makes this call write
        // the begin and end markers and remove the request UID in finally.
        String[] uids = AppEnv.getAndSetRequestUID(uid);
        uid = uids[0];
        String relationId = (String)this.getClientCommand().getInputDataMap().get("_soa_log_center_key_relation_id");
        boolean needremove = "1".equals(uids[1]);
        // Written back so the input map carries the UID that uids[0] resolved when the receiver
        // reads it.
        this.getClientCommand().getInputDataMap().put("_soa_log_center_key_seq", uid);
        if(needremove){logcenter.debug(uid+"$begin#0");}
        if(!StringUtil.isNullString(relationId)) {logcenter.debug(uid+"$to#"+relationId);} else {logcenter.debug(uid+"$to#0");}
        // Shared start time for the success and failure durations and the finally trace line; a
        // start of 1000 and an end of 1250 records 250 ms.
        long logcenterStart = System.currentTimeMillis();
        
        // True when the client asked for any per-request log setting; clearLogLevel in finally
        // depends on this.
        boolean setlogLevel = processLogLevel(this.getClientCommand().getInputDataMap());
        String logicName=StringUtil.nvl((String) this.getClientCommand().getInputObject("logic-name"));
		try {
			Class receiverClass = Class.forName(this.receiver);
			Class[] noParamTypes = new Class[0];
			Object[] noArgs = new Object[0];
			Constructor constructor = receiverClass.getConstructor(noParamTypes);
			// getConstructor needs a public no-argument constructor, and the new instance must
			// cast to BaseReceiver, otherwise the failure lands in the catch below.
			BaseReceiver receiverObject = (BaseReceiver)constructor.newInstance(noArgs);
			// When monitoring is enabled and the handler is registered, the receiver is replaced
			// by whatever bind returns, which must still cast to BaseReceiver; a missing handler
			// only logs a warning.
			if( SysUtil.getBoolean(AppEnv.getParameter("enable_monitor_architectures")) ){
				IAppInvocationHandler appInvocationHander = (IAppInvocationHandler)InterfaceFactory.getInstance().getInterface("appMonitorHandlerForCommand");
				if(appInvocationHander==null){
					LogMgr.warn(this.getClass(), "没有发现appMonitorHandlerForCommand对应的接口实现类,可能原因:Interface框架没有加载成功!");
				}else{
					receiverObject = (BaseReceiver)appInvocationHander.bind(receiverObject);
				}
			}
			
			Class[] paramTypes = new Class[1];
			// Equal to Clientcommand.class; getMethod matches parameter types exactly, so the
			// receiver must have a public setClientCommand(Clientcommand).
			paramTypes[0] = new Clientcommand().getClass();
			Object[] args = new Object[1];
			args[0] = this.getClientCommand();
			Method setClientCommand = receiverClass.getMethod("setClientCommand",paramTypes);
			setClientCommand.invoke(receiverObject,args);
			
			// The target method takes no arguments, so its only input is the command set just
			// before.
			Method receiverMethod = receiverClass.getMethod(this.method,noParamTypes);
			Clientcommand cCommand = (Clientcommand)receiverMethod.invoke(receiverObject,noArgs);
			
			// A null return makes the next line throw NullPointerException, which the catch turns
			// into a CommandException.
			this.setClientCommand(cCommand);
			cCommand.getOutPutDataMap().put("_soa_log_center_key_seq",uid);
            // 维保 结束监控数据采集 
            MonitorCommandArchitecture.endMonitorCommandExecuteProcess("",monotorId);
            // The returned command keeps no input map; inputParams still holds the request's map
            // for the monitor container.
            cCommand.setInputDataMap(null);
            this.putCommandToMonitorContainer(logicName, actionName, receiver,
					method, new Date().getTime() - logcenterStart, true,
					inputParams);
		}
		catch(Exception e) {
        	LogMgr.getLog(this.getClass()).error("Command",e);
            MonitorCommandArchitecture.endMonitorCommandExecuteProcess("执行"+this.name+"["+this.receiver+":"+this.method+"]时发生错误:"+e.getMessage(),monotorId);
            this.putCommandToMonitorContainer(logicName, actionName, receiver,
					method, new Date().getTime() - logcenterStart, false,
					inputParams);
			throw new CommandException("Common", "Command", "10000", "执行"+this.name+"["+this.receiver+":"+this.method+"]时发生错误:"+e.getMessage(),e);
		}
		finally {
			// Runs on success and failure alike, logging the elapsed milliseconds under a key
			// built from the receiver and method names.
			logcenter.debug(uid+"$command_server_"+this.getReceiver()+"."+this.getMethod()+"#"+(System.currentTimeMillis()-logcenterStart));
			if(needremove){logcenter.debug(uid+"$end#0");AppEnv.removeRequestUID();}
			// Thread log settings are cleared only when processLogLevel applied some; the global
			// level is reset only when the request carried _reset_system_log_level.
			if(setlogLevel) {clearLogLevel(inputParams.get("_reset_system_log_level")!=null);}
			if(MemoryLogAppender.isInited()){
				MemoryLogAppender.endLog("执行receiver["+this.receiver+"]method["+this.method+"]");
			}
		}
	}

	/**
	 * 将Command写道MonitorContainer里
	 * @param receiver
	 * @param method
	 * @param timeSpan
	 * @param isSuncess
	 * @param inParam
	 */
	@SuppressWarnings("unchecked")
	private void putCommandToMonitorContainer(String logicName, String actionName, String receiver, String method,long timeSpan, boolean isSuncess, HashMap inParam) {
		// inParam is the input map captured before the receiver ran; the values are passed through
		// unchanged.
		CommandExecutorMonitor.putCommandExcutor(logicName, actionName,receiver, method, timeSpan, isSuncess, inParam);
	}

	// Applies per-request logging options from reserved input keys. Returns true when any
	// setting was applied.
	private boolean processLogLevel(HashMap input) {
		boolean applied = false;
		if(input.get("_servyou_single_request_log_debug")!=null) {
			log.warn("当前线程的debug日志要显示");
			ThreadUtil.setLogDebug(true);
			AppEnv.setForceDebugLog(true);
			applied = true;
		}
		String servicePath = (String)input.get("_servyou_request_link_server_list");
		if(servicePath!=null) {
			applied = true;
			// Appends the current system ID, so a path "A_B" on a system whose ID is S is stored
			// as "A_B_S".
			ThreadUtil.setSystemInfo(servicePath+"_"+AppEnv.getCurrentSystemId());
			log.warn("在日志中要写入调用路径："+servicePath+"_"+AppEnv.getCurrentSystemId());
		}
		if(input.get("_reset_system_log_level")!=null){
			Level level = Level.INFO;
			try {
				String levelName = input.get("_reset_system_log_level").toString();
				// log4j maps an unrecognised name to DEBUG, so the INFO fallback in the catch
				// applies only when reading the value throws.
				level = Level.toLevel(levelName);
			}catch(Exception e) {
				level = Level.INFO;
			}
			log.warn("客户端的要将日志级别设置为："+level.toString());
			AppEnv.setCurrentLogLevel(level);
			// Returns true here whatever the earlier keys did; with none of the three keys present
			// the result is false and execute skips clearLogLevel.
			return true;
		}
		return applied;
	}
	
	// Undoes every setting processLogLevel can make on this thread, plus the current request path;
	// the global log levels are reset only when this request changed them.
	private void clearLogLevel(boolean resetLevel) {
		ThreadUtil.setLogDebug(false);
		ThreadUtil.setSystemInfo(null);
		AppEnv.setForceDebugLog(false);
		AppEnv.setCurrentRequestPath(null);
		if(resetLevel) {AppEnv.resetCurrentLogLevel();}
	}
	    
    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(String monitorId) {
		this.monitorId = monitorId;
	}
}
