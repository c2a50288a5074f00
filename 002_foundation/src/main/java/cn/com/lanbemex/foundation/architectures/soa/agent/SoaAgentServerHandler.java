/*
 * Handles commands received by an SCTP server. "SoaService" deserializes a request map, takes out
 * the service description, the service context and the log-center keys, runs the service through
 * SoaServiceBroker and returns the serialized output map. Two monitor commands read or change the
 * server's connection limit. Per-thread request state (request UID, forced debug, request path,
 * log level) is set before the broker call and cleared afterwards. setSctpServer must be called
 * before either monitor command, since both use the server field.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent;

import cn.com.lanbemex.foundation.architectures.soa.manager.ServiceContext;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.sctp.AbstractCommandHandler;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.service.sctp.SctpServer;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import cn.com.lanbemex.foundation.util.ThreadUtil;

/**
 * SoaAgent处理类
 * 
 */
public class SoaAgentServerHandler extends AbstractCommandHandler {
	private static Log logcenter = LogFactory.getLog("log_center_uid");

	private SctpServer server;

	public SoaAgentServerHandler() {
	}

	public void setSctpServer(SctpServer server) {
		this.server = server;
	}

	/**
	 * 处理命令
	 */
	@Override
	public CommandHandleResult handle(String commandType, byte[] requestData) {
		CommandHandleResult result = new CommandHandleResult();
		// 这里具体处理每一类命令
		try {
			// A null commandType throws here and lands in the catch below, so the caller gets a
			// failed result.
			if (commandType.equals("SoaService")) {
				// 处理Soa
				HashMap input = (HashMap) SysUtil.remoteByteToObject(requestData);

				// 从请求数据中提取到服务描述对象
				ServiceDescription serviceDescription = (ServiceDescription) input
						.remove("_soa_serviceDescription");
				// 从请求数据中提取到服务上下文对象
				ServiceContext serviceContext = (ServiceContext) input.remove("_soa_serviceContext");

				// 日志中心的请求标识
				String uid =(String) input.get("_soa_log_center_key_seq");
				String[] uids=AppEnv.getAndSetRequestUID(uid);
				String relationId =(String) input.get("_soa_log_center_key_relation_id");
				
				uid=uids[0];
				// Only when the second element is "1" does this call write the begin and end
				// markers and remove the request UID in the finally block; otherwise the UID is
				// left in place.
				boolean needremove="1".equals(uids[1]);
				
				// The resolved UID is written back so the service sees the same key that the log
				// lines use.
				input.put("_soa_log_center_key_seq", uid);
				if(needremove){
					logcenter.debug(uid+"$begin#0");
				}
				
				// The "to" line links this request to the caller's relation id, or to 0 when none
				// was sent.
				if (!StringUtil.isNullString(relationId)) {
					logcenter.debug(uid+"$to#"+relationId);
				} else {
					logcenter.debug(uid+"$to#0");
				}
				long logcenterStart = System.currentTimeMillis();
				//增加部分定制化的日志输出的处理
				processLogLevel(input);
				
				// The finally block writes the timing line and clears the thread state even when
				// doService throws. Without it, forced debug or a raised log level would carry
				// over to the next request on this thread. The exception still reaches the outer
				// catch.
				try{
					HashMap output = SoaServiceBroker.getInstance().doService(serviceContext, serviceDescription, input);
					output.put("_soa_log_center_key_seq", uid);
					result.setSuccess(true);
					result.setResult(SysUtil.objectToByte(output));
				}finally{
					logcenter.debug(uid+ "$"+"soa_agent_server[mainServiceId:"+serviceContext.getServiceId()+",currentServiceId:"+serviceDescription.getId()+"]#"
							+ (System.currentTimeMillis()-logcenterStart));
					if(needremove){
						logcenter.debug(uid+ "$end#0");
						AppEnv.removeRequestUID();
					}
					clearLogLevel();
				}
				
			} else if (commandType.equals("_getAgentMonitorData")) {
				HashMap output = new HashMap();
				output.put("maxConnCount", "" + server.getMaxConnCount());
				output.put("currentClientCount", "" + server.getCurrentClientCount());
				result.setSuccess(true);
				result.setResult(SysUtil.objectToByte(output));
			} else if (commandType.equals("_setAgentMonitorData")) {
				HashMap input = (HashMap) SysUtil.remoteByteToObject(requestData);
				// A missing or non-numeric value throws before the server is touched, so the limit
				// stays unchanged and the result is a failure.
				int maxConnCount = Integer.parseInt((String) input.get("maxConnCount"));
				server.setMaxConnCount(maxConnCount);
				result.setSuccess(true);
			} else {
				result.setSuccess(false);
				LogMgr.debug(getClass(), "不支持的命令类型[" + commandType + "]");
				result.setError("不支持的命令类型[" + commandType + "]");
			}
		} catch (Exception ex) {
			result.setSuccess(false);
			result.setError(ex.getMessage());
			log.error("系统错误，错误信息", ex);
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 *  日志级别
	 * 支持跨系统跟踪请求流程：1、请求链路输出到日志 2、服务端单独接收这条请求，写入到日志的traceinfo，并且将输出的日志级别提升到debug
	 * 
	 * @param input
	 */
	private void processLogLevel(HashMap input){
		
		// Only the key's presence is checked; its value is ignored.
		if (input.get("_servyou_single_request_log_debug")!= null) {
			// 跟踪这条请求的流程
			log.warn("当前线程的debug日志要显示");
			AppEnv.setForceDebugLog(true);
		}
		
		String servicePath = (String) input.get("_servyou_request_link_server_list");
		if(servicePath != null){
			ThreadUtil.setSystemInfo(servicePath + "_" + AppEnv.getCurrentSystemId());
			log.warn("在日志中要写入调用路径："+servicePath + "_" + AppEnv.getCurrentSystemId());
			AppEnv.setCurrentRequestPath(servicePath);
		}
		
		if (input.get("_reset_system_log_level") !=  null) {
			Level level = Level.INFO;
			try {
				String levelName = input.get("_reset_system_log_level").toString();
				// log4j's toLevel returns DEBUG for an unknown name such as "abc". INFO is kept
				// only when this block throws.
				level = Level.toLevel(levelName);
			} catch (Exception e) {
				level = Level.INFO;
			}
			log.warn("客户端的要将日志级别设置为："+level.toString());
			
			AppEnv.setCurrentLogLevel(level);
		}
		
		
	}
	
	/**
	 * Undoes every setting processLogLevel may have made, and also turns off the thread's debug
	 * flag.
	 */
	private void clearLogLevel(){
		ThreadUtil.setLogDebug(false);
		ThreadUtil.setSystemInfo(null);
		AppEnv.setForceDebugLog(false);
		AppEnv.setCurrentRequestPath(null);
		AppEnv.resetCurrentLogLevel();
	}
}
