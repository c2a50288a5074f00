/*
 * Dispatches SCTP commands for an SOA container on the command type string: it runs a named
 * service call, reloads the service database, takes UDDI registration settings, or handles a UDDI
 * heartbeat. Request and response bodies are serialized HashMaps converted through SysUtil. For a
 * service call, a request UID and per-thread logging state are set up in AppEnv and ThreadUtil
 * before SoaServiceManager runs the service, and they are torn down in a finally block. Every
 * failure is caught and reported as an unsuccessful CommandHandleResult rather than thrown.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.architectures.soa.Constants;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.ReturnTokenTask;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;
import cn.com.lanbemex.foundation.service.sctp.AbstractCommandHandler;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import cn.com.lanbemex.foundation.util.ThreadUtil;

public class SoaManagerServerHandler extends AbstractCommandHandler {
	private static Log logcenter = null;
	static {
		// Trace lines go to this log in the form uid$event#value, so all lines of one request
		// share the uid prefix.
		logcenter = LogFactory.getLog("log_center_uid");
	}

	public SoaManagerServerHandler() {
	}

	public CommandHandleResult handle(String commandType, byte[] requestData) {
		CommandHandleResult result = new CommandHandleResult();
		HashMap input = null;
		HashMap output = null;
		try {
			// A null commandType throws here and is caught by the outer catch, giving an error
			// result.
			if (commandType.equals("SoaService")) {
				input = (HashMap) SysUtil.remoteByteToObject(requestData);
				// The service id, credentials and transaction flag are removed so the service
				// never sees them in its input, while the client IP and token number stay in the
				// map.
				String serviceId = (String) input.remove("_soa_serviceId");
				String userId = (String) input.remove("_soa_userId");
				String password = (String) input.remove("_soa_password");
				boolean globalTransaction = SysUtil.getBoolean((String) input
						.remove("_soa_globalTransaction"));
				String clientIp = (String) input.get("_soa_clientIp");
				String tokenNo = (String) input.get("_soa_tokenNo");

				String uid = (String) input.get("_soa_log_center_key_seq");
				String relationId = (String) input
						.get("_soa_log_center_key_relation_id");

				// The first element is the UID in effect for this thread; a second element of "1"
				// means this call opened it and must write the begin and end markers and remove it
				// afterwards.
				String[] uids = AppEnv.getAndSetRequestUID(uid);
				uid = uids[0];
				boolean needremove = "1".equals(uids[1]);
				// The resolved UID is written back so the service and any nested calls reuse it.
				input.put("_soa_log_center_key_seq", uid);
				if (needremove) {
					logcenter.debug(uid + "$begin#0");
				}
				if (!StringUtil.isNullString(relationId)) {
					logcenter.debug(uid + "$to#" + relationId);
				} else {
					logcenter.debug(uid + "$to#0");
				}
				long logcenterStart=System.currentTimeMillis();
				// Runs before the service so its forced debug, request path and log level apply to
				// the service's logging; the returned flag decides whether clearLogLevel runs in
				// the finally block.
				boolean setLogLevel = processLogLevel(input);

				try {
					output = SoaServiceManager.getInstance().doService(
							serviceId, input, userId, password,
							globalTransaction, clientIp);
					// The UID is echoed back so the caller can link its own trace to this one.
					output.put("_soa_log_center_key_seq", uid);
					result.setSuccess(true);
					result.setResult(SysUtil.objectToByte(output));
				} catch (Exception ex) {
					result.setSuccess(false);
					result.setError(Constants.JDLS_SOA_ERROR_SCTP_HANDLE
							+ ex.getMessage());
					log.error("系统错误，错误信息", ex);
					ex.printStackTrace();
				} finally {
					// The token is handed back on success and failure alike; after a failure
					// output is still null when passed to the task.
					if (!StringUtil.isNullString(tokenNo)) {
						ReturnTokenTask task = new ReturnTokenTask(tokenNo,
								output);
						ThreadPool pool = PoolManager.getPoolManagerInstance()
								.getThreadPool("_uddi_thread_pool");
						// Without a thread pool named "_uddi_thread_pool" the task goes to the
						// pool manager's default execution.
						if (pool == null)
							PoolManager.getPoolManagerInstance().executeTask(
									task);
						else
							PoolManager.getPoolManagerInstance().executeTask(
									pool, task);
					}
					// For example, uid "abc", service "S1" and a 35 ms call log
					// "abc$soa_server_S1#35".
					logcenter.debug(uid + "$soa_server_" + serviceId + "#"
							+ (System.currentTimeMillis() - logcenterStart));
					if (needremove) {
						logcenter.debug(uid + "$end#0");
						AppEnv.removeRequestUID();
					}
					if (setLogLevel) {
						clearLogLevel();
					}
				}
			} else if (commandType.equals("SoaServiceReload")) {
				// Reports success only if the reload returns without throwing.
				SoaServiceManager.getInstance().loadServiceDatabase();
				result.setSuccess(true);
				result.setResult("success".getBytes());
			} else if (commandType.equals("SoaServiceUDDILoad"))
			{
				input = (HashMap) SysUtil.remoteByteToObject(requestData);
				// Parameters are logged through maskPasswords so neither UDDI password reaches the
				// debug log.
				if (SoaServiceManager.getInstance().isDebug())
					LogMgr.debug(getClass(), "传入参数为:" + maskPasswords(input));
				SoaServiceManager.getInstance().setUddiRegistedContainerName(
						(String) input.get("uddiRegistedContainerName"));
				String mainIp = (String) input.get("mainUddiServerIP");// ip
																		// of
																		// main
																			// UDDIServer
				if (!StringUtil.isNullString(mainIp)) {
					// With no main IP only the container name above is stored. A missing or
					// non-numeric port or token count throws from parseInt, and setters that
					// already ran keep their new values.
					SoaServiceManager.getInstance().setMainUddiServerIP(mainIp);
					SoaServiceManager.getInstance().setMainUddiServerPort(
							Integer.parseInt((String) input
									.get("mainUddiServerPort")));
					SoaServiceManager.getInstance()
							.setMainUddiServerPassword(
									(String) input.get("mainUddiServerPassword"));
					SoaServiceManager.getInstance().setTokenNum(
							Integer.parseInt((String) input.get("tokenNum")));
					SoaServiceManager.getInstance().setCurrentTokenNum(
							Integer.parseInt((String) input
									.get("currentTokenNum")));
					SoaServiceManager.getInstance().setAsynMode(
							SysUtil.getBoolean((String) input.get("asynMode")));
					SoaServiceManager
							.getInstance()
							.setBackupUDDIServerIsValid(
									SysUtil.getBoolean((String) input
											.get("backupUDDIServerIsValid")));
					SoaServiceManager.getInstance().setUddiServerIpBackup(
							(String) input.get("uddiServerIpBackup"));
					SoaServiceManager.getInstance().setUddiServerPortBackup(
							Integer.parseInt((String) input
									.get("uddiServerPortBackup")));
					SoaServiceManager.getInstance().setUddiServerPasswordBackup(
							(String) input.get("uddiServerPasswordBackup"));
				}

				result.setSuccess(true);
				output = new HashMap();
				// The reply gives the UDDI server the container version, the public service ids
				// and the monitor port from AppEnv.
				output.put("soaContainerVersion", SoaServiceManager
						.getInstance().getVersion());
				output.put("serviceIdList", SoaServiceManager.getInstance()
						.getAllPublicServiceIdList());
				output.put("_system_monitor_port_", AppEnv
						.getObject("_system_monitor_port_"));
				result.setResult(SysUtil.objectToByte(output));
			} else if (commandType.equals("SoaServiceUDDIHeart"))// UDDIServer
																	// 心跳包
			{
				input = (HashMap) SysUtil.remoteByteToObject(requestData);
				if (SoaServiceManager.getInstance().isDebug())
					LogMgr.debug(getClass(), "收到来自UDDIServer的Heart请求,参数为:"
							+ maskPasswords(input));
				// Unlike the load command, every setting is applied without checking the main IP
				// first.
				SoaServiceManager.getInstance().setMainUddiServerIP(
						(String) input.get("mainUddiServerIP"));
				SoaServiceManager.getInstance().setMainUddiServerPort(
						Integer.parseInt((String) input
								.get("mainUddiServerPort")));
				SoaServiceManager.getInstance().setMainUddiServerPassword(
						(String) input.get("mainUddiServerPassword"));
				SoaServiceManager.getInstance().setTokenNum(
						Integer.parseInt((String) input.get("tokenNum")));
				SoaServiceManager.getInstance().setCurrentTokenNum(
						Integer.parseInt((String) input.get("currentTokenNum")));
				SoaServiceManager.getInstance().setAsynMode(
						SysUtil.getBoolean((String) input.get("asynMode")));
				SoaServiceManager.getInstance().setBackupUDDIServerIsValid(
						SysUtil.getBoolean((String) input
								.get("backupUDDIServerIsValid")));
				SoaServiceManager.getInstance().setUddiServerIpBackup(
						(String) input.get("uddiServerIpBackup"));
				SoaServiceManager.getInstance().setUddiServerPortBackup(
						Integer.parseInt((String) input
								.get("uddiServerPortBackup")));
				SoaServiceManager.getInstance().setUddiServerPasswordBackup(
						(String) input.get("uddiServerPasswordBackup"));

				result.setSuccess(true);
				output = new HashMap();
				output.put("soaContainerVersion", SoaServiceManager
						.getInstance().getVersion());
				// The queue length is sent as a String, like the other values in these maps.
				output.put("currentQueueLength",
						(new StringBuilder())
								.append(SoaServiceManager.getInstance()
										.getCurrentQueueLength()).toString());
				result.setResult(SysUtil.objectToByte(output));
			} else {
				result.setSuccess(false);
				// Unknown command types are answered with an error result instead of an exception.
				LogMgr.debug(getClass(), "不支持的命令类型[" + commandType + "]");
				result
						.setError(Constants.JDLS_SOA_ERROR_SCTP_HANDLE
								+ "不支持的命令类型[" + commandType + "]");
			}
		} catch (Exception ex) {
			result.setSuccess(false);
			result.setError(Constants.JDLS_SOA_ERROR_SCTP_HANDLE
					+ ex.getMessage());
			log.error("系统错误，错误信息", ex);
			ex.printStackTrace();
		}
		return result;
	}

	// copy of the request parameters with the UDDI passwords hidden, for logging
	private static HashMap maskPasswords(HashMap input) {
		if (input == null)
			return null;
		// Masking works on a shallow copy, so the caller's map keeps the real passwords.
		HashMap copy = new HashMap(input);
		if (copy.containsKey("mainUddiServerPassword"))
			copy.put("mainUddiServerPassword", "******");
		if (copy.containsKey("uddiServerPasswordBackup"))
			copy.put("uddiServerPasswordBackup", "******");
		return copy;
	}

	private boolean processLogLevel(HashMap input) {
		// Only the key's presence matters; any non-null value forces debug logging for this
		// thread.
		if (input.get("_servyou_single_request_log_debug") != null) {
			log.warn("当前线程的debug日志要显示");
			AppEnv.setForceDebugLog(true);
		}
		// For example, path "A_B" in system "C" makes the thread's system info "A_B_C".
		String servicePath = (String) input.get("_servyou_request_link_server_list");
		if(servicePath!=null){
			ThreadUtil.setSystemInfo(servicePath+"_"+AppEnv.getCurrentSystemId());
			log.warn("在日志中要写入调用路径："+ servicePath+"_"+AppEnv.getCurrentSystemId());
			AppEnv.setCurrentRequestPath(servicePath);
		}
		if (input.get("_reset_system_log_level") != null) {
			Level level = Level.INFO;
			try {
				String levelName = input.get("_reset_system_log_level").toString();
				// A name log4j does not recognise yields log4j's own default level; INFO is used
				// only if the conversion throws.
				level = Level.toLevel(levelName);
			}catch (Exception e){
				level = Level.INFO;
			}
			log.warn("客户端的要将日志级别设置为："+level.toString());
			AppEnv.setCurrentLogLevel(level);
			// Only this branch returns true, so clearLogLevel runs after the call only when the
			// level was reset.
			return true;
		}
		return false;
	}
	
	/**
	 * Resets every piece of per-thread logging state that processLogLevel can set, plus the
	 * thread's debug flag.
	 */
	private void clearLogLevel(){
		ThreadUtil.setLogDebug(false);
		ThreadUtil.setSystemInfo(null);
		AppEnv.setForceDebugLog(false);
		AppEnv.setCurrentRequestPath(null);
		AppEnv.resetCurrentLogLevel();
	}

}
