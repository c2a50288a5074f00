/*
 * Starts and stops an SCTP agent server as an application plug-in. load reads port, ip, password,
 * timeout, maxConnCount and debug from the plug-in parameters. It routes three commands to one
 * SoaAgentServerHandler and reports whether the server is still running after start. unload asks
 * the server to stop.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent;

import cn.com.lanbemex.foundation.service.sctp.SctpServer;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;
import cn.com.lanbemex.foundation.startup.IUnloadPlugin;
import cn.com.lanbemex.foundation.util.SecurityUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * Soa 服务器插件加载类
 * 
 */
public class SoaAgentLoader implements IAppPlugIn, IUnloadPlugin {

	/** soa代理程序 */
	private SctpServer soaAgentServer;

	/**
	 * 调入容器是的入口方法
	 * 
	 * @param paramMap
	 * @return boolean
	 */
	@Override
	public boolean load(HashMap paramMap) {
		try {
			// A missing or non-numeric port throws here, and the catch below turns that into a
			// false return.
			int port = new Integer((String) paramMap.get("port"));
			String ip = (String) paramMap.get("ip");
			// The configured password is decrypted before use. An absent one is passed through
			// StringUtil.nvl first.
			this.soaAgentServer = new SctpServer("交大龙山Soa服务代理",
					SecurityUtil.decryptPassword(StringUtil.nvl((String) paramMap.get("password"))), ip, port,
					-1, -1);
			SoaAgentServerHandler handler = new SoaAgentServerHandler();
			handler.setSctpServer(this.soaAgentServer);
			// JFW service
			this.soaAgentServer.registerCommand("SoaService", handler);
			this.soaAgentServer.registerCommand("_getAgentMonitorData", handler);
			this.soaAgentServer.registerCommand("_setAgentMonitorData", handler);

			// Zero means no limit. A configured value is in seconds, so "30" becomes 30000 ms.
			int timeout = 0;// 默认是没有时间限制
			if (!StringUtil.isNullString((String) paramMap.get("timeout"))) {
				// 将秒转换成毫秒
				timeout = Integer.parseInt((String) paramMap.get("timeout")) * 1000;
			}
			this.soaAgentServer.setTimeOut(timeout);

			// Defaults to 9999 connections when not configured.
			int maxConnCount = 9999;
			if (!StringUtil.isNullString((String) paramMap.get("maxConnCount"))) {
				maxConnCount = Integer.parseInt((String) paramMap.get("maxConnCount"));
			}
			this.soaAgentServer.setMaxConnCount(maxConnCount);

			this.soaAgentServer.setDebug(SysUtil.getBoolean((String) paramMap.get("debug")));
			this.soaAgentServer.start();
			// Success is judged only by whether the server reports itself stopped right after
			// start.
			if (!this.soaAgentServer.hasStoped()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	public void unload() {
		// 关闭SoaServer
		if (this.soaAgentServer != null) {
			// Does nothing if load never got as far as creating the server.
			this.soaAgentServer.pleaseStop();
		}
	}
}
