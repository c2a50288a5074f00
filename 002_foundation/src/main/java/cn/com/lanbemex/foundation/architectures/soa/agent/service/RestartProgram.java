package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.startup.AppMgr;

/**
 * 重启程序:重新加载应用的全部配置和插件
 */
public class RestartProgram implements Runnable {
	/**
	 * As a Runnable it can be given to a Thread, so the caller need not wait for the reload.
	 */
	public void run() {
		AppMgr.reload();
	}
}
