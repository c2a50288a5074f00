/*
 * Periodically pushes the main UDDI server's in-memory state to the backup server. Each working
 * cycle, if this node is the main server and the backup is marked valid, it gathers the container
 * map, the rule domains, the async flag, the client map and the running token map into one
 * request. It then serializes that request and sends it as the "SoaServiceUDDIMemCopy" command,
 * which UDDIServerLoader registers on the receiving server. Each cycle ends with a one-second
 * sleep.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.service.sctp.SctpClient;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UDDIMemCopyThread extends AbstractDeadCycleThread {
	private static final transient Log log = LogFactory.getLog(UDDIMemCopyThread.class.getName());

	/**
	 * Only logs at start-up; no state is prepared here.
	 */
	public void runBefore() {
		LogMgr.debug(this.getClass(), "UDDIMemCopyThread已经启动,开始监听...");

		if (UDDIManager.getInstance().isMainUDDIServer()) {
			LogMgr.debug(this.getClass(), "当前服务器是主服务器,需要定时向备用服务器同步内存状态...");
		}
	}

	public void runAfter() {
	}

	public void runWorking() {
		try {
			// Both conditions are checked on every cycle, so the copy stops as soon as the backup
			// is marked invalid and resumes once it is valid again.
			if (UDDIManager.getInstance().isMainUDDIServer() && UDDIManager.getInstance().isBackupUDDIServerIsValid()) {
				long s = System.currentTimeMillis();

				HashMap request = new HashMap();
				request.put("containerMap", UDDIManager.getInstance().getContainerMap());
				request.put("businessRuleDomain", UDDIManager.getInstance().getBusinessRuleDomain());
				request.put("dataRuleDomain", UDDIManager.getInstance().getDataRuleDomain());
				// The flag is sent as the string "true" or "false", not as a Boolean.
				request.put("asynMode", "" + UDDIManager.getInstance().isAsynMode());

				request.put("clientMap", UDDIManager.getInstance().getClientMap());

				request.put("runningTokenMap", TokenFactory.getInstance().getRunningTokenMap());

				// The result is not used here, because doCopyMem already logs any failure.
				doCopyMem(request);

				if (UDDIManager.getInstance().isDebug())
					LogMgr.debug(this.getClass(), "同步主UDDIServer内存数据到备UDDIServer耗费时间:" + (System.currentTimeMillis() - s) + "毫秒!");
			}
		} catch (Exception ex2) {
			// Exceptions are logged and do not end the cycle, so the sleep below still runs and
			// the next attempt follows.
			log.error("系统错误，错误信息", ex2);
		}

		try {
			// This sleep runs whether or not a copy was made, so the copy is attempted at most
			// about once per second.
			this.sleep(1000L);
		} catch (InterruptedException ex1) {
			;
		}
	}

	/**
	 * Sends the request to the backup server's address, port and password held by UDDIManager, and
	 * returns the remote result.
	 */
	private CommandHandleResult doCopyMem(HashMap request) {

		String ip = UDDIManager.getInstance().getUddiServerIpBackup();
		int port = UDDIManager.getInstance().getUddiServerPortBackup();
		String password = UDDIManager.getInstance().getUddiServerPasswordBackup();

		byte[] requestData = null;
		try {
			// The UDDIManager monitor is held while the request is serialized, so code that locks
			// the same instance cannot run during serialization.
			synchronized (UDDIManager.getInstance()) {
				requestData = SysUtil.objectToByte(request);
			}
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}
		CommandHandleResult chr = SctpClient.execute(ip, port, password, "SoaServiceUDDIMemCopy", requestData);
		// Failures are only logged at debug level. Nothing is retried until the next cycle.
		if (!chr.isSuccess()) {
			LogMgr.debug(this.getClass(), "同步UDDI内存数据到UDDIServer[" + ip + ":" + port + "]信息失败!错误为:" + chr.getError());
		}
		return chr;
	}
}
