/*
 * Returns a token number to the UDDI server that issued it. If this process hosts the main UDDI
 * server, and that server's IP (ignoring case) and port match the main address held by
 * SoaServiceManager, run calls UDDIManager.returnToken in-process. Otherwise it sends the number
 * as the SoaServiceUDDITokenReturn command through SctpClient to that main address. If that call
 * fails, it sends the same request once to the backup server, provided one is configured and
 * marked valid. On every path, the time spent is logged at the end.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.service.sctp.SctpClient;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

public class ReturnTokenTask extends AbstractTask {
	private static final long serialVersionUID = -1083688065574939109L;
	// 要归还的令牌编号
	private String tokenNo;
	private HashMap result;
	public ReturnTokenTask(String tokenNo, HashMap result ){
		this.tokenNo = tokenNo;
		this.result = result;
	}
	
	@Override
	public void reset() {
		
	}
	
	@Override
	public void run(Object obj) {
		// The start time is taken before any branch, so the finally block reports the time for the
		// local path, the remote path and exceptions alike.
		long start = System.currentTimeMillis();
		try {
			// All four conditions must hold; because the first check short-circuits, UDDIManager
			// is only asked when an UDDIServer object is registered in AppEnv.
			if(AppEnv.getObject("UDDIServer")!=null&&
			        UDDIManager.getInstance().isMainUDDIServer()
					&&
					UDDIManager.getInstance().getUddiServerIp().equalsIgnoreCase(this.getUddiServerIp())
					&&
					UDDIManager.getInstance().getUddiServerPort()==this.getUddiServerPort()){
				LogMgr.debug(this.getClass(), "开始向本地UDDIServer归还令牌["+this.tokenNo+"]...");
				// 调用UDDIServer的归还令牌方法
				UDDIManager.getInstance().returnToken(tokenNo);
				LogMgr.debug(this.getClass(), "归还令牌["+this.tokenNo+"]给UDDIServer["+this.getUddiServerIp()+":"+this.getUddiServerPort()+"]成功!");
				// Returning here skips the remote send, but the finally block still logs the
				// elapsed time.
				return;
			}
			LogMgr.debug(this.getClass(), "开始向远程UDDIServer["+this.getUddiServerIp()+":"+this.getUddiServerPort()+"]归还令牌["+this.tokenNo+"]...");
			HashMap map = new HashMap();
			// The request map carries only the token number.
			map.put("tokenNo", tokenNo);
			// 准备请求数据
			byte[] requestData = null;
			try {
				requestData = SysUtil.objectToByte(map);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// 向UDDIServer发送请求归还令牌编号
			CommandHandleResult chr = SctpClient.execute(this
					.getUddiServerIp(), this.getUddiServerPort(), this
					.getUddiServerPassword(), "SoaServiceUDDITokenReturn",
					requestData);
			// 成功归还令牌编号
			if (chr.isSuccess()) {
				LogMgr.debug(this.getClass(), "归还令牌["+this.tokenNo+"]给UDDIServer["+this.getUddiServerIp()+":"+this.getUddiServerPort()+"]成功!");
			} else {
				LogMgr.error(this.getClass(), "归还令牌["+this.tokenNo+"]给UDDIServer["+this.getUddiServerIp()+":"+this.getUddiServerPort()+"]失败!错误为:"+chr.getError());
				// if backup uddi is configured and valid, go on returnToken to backup uddi
				if (!StringUtil.isNullString(getUddiServerIpBackup())&&SoaServiceManager.getInstance().isBackupUDDIServerIsValid()) {
					LogMgr.debug(this.getClass(), "归还失败,则继续归还给备机...");
					chr = SctpClient.execute(this
							.getUddiServerIpBackup(), this.getUddiServerPortBackup(), this
							.getUddiServerPasswordBackup(), "SoaServiceUDDITokenReturn",
							requestData);
					if (chr.isSuccess()) {
						LogMgr.debug(this.getClass(), "归还令牌["+this.tokenNo+"]给UDDIServer["+this.getUddiServerIpBackup()+":"+this.getUddiServerPortBackup()+"]成功!");
					} else {
						LogMgr.error(this.getClass(), "归还令牌["+this.tokenNo+"]给UDDIServer["+this.getUddiServerIpBackup()+":"+this.getUddiServerPortBackup()+"]失败!错误为:"+chr.getError());
					}
				}
			}
		} finally {
			LogMgr.debug(this.getClass(), "归还令牌["+this.tokenNo+"]总共耗费时间["+ (System.currentTimeMillis()-start) +"]!");
		}
	}

	public String getTokenNo() {
		return tokenNo;
	}

	/**
	 * These getters read SoaServiceManager on every call, so the local check and the remote send
	 * each look up the address again rather than using a copy held by the task.
	 */
	public String getUddiServerIp() {
		return SoaServiceManager.getInstance().getMainUddiServerIP();
	}

	public String getUddiServerPassword() {
		return SoaServiceManager.getInstance().getMainUddiServerPassword();
	}

	public int getUddiServerPort() {
		return SoaServiceManager.getInstance().getMainUddiServerPort();
	}
	
	public String getUddiServerIpBackup() {
		return SoaServiceManager.getInstance().getUddiServerIpBackup();
	}

	public String getUddiServerPasswordBackup() {
		return SoaServiceManager.getInstance().getUddiServerPasswordBackup();
	}

	public int getUddiServerPortBackup() {
		return SoaServiceManager.getInstance().getUddiServerPortBackup();
	}

}
