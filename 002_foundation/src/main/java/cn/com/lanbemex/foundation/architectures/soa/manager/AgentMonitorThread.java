/*
 * Background check that retries SOA agents marked invalid. Each runWorking pass walks the
 * manager's agent map, probes each invalid agent's IP and port with a socket test, marks it valid
 * when the test connects, logs the outcome either way, then sleeps ten seconds.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceAgent;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.SocketUtil;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;

import java.util.Hashtable;
import java.util.Iterator;

public class AgentMonitorThread extends AbstractDeadCycleThread {

	@Override
	public void runBefore() {

	}

	@Override
	public void runAfter() {

	}

	@Override
	public void runWorking() {
		Hashtable agents = SoaServiceManager.getInstance().getServiceAgentMap();
		Iterator i = agents.keySet().iterator();
		while (i.hasNext()) {
			String name = (String) i.next();
			ServiceAgent sa = (ServiceAgent) agents.get(name);
			// Valid agents are skipped; this thread only ever sets the flag to true, never back to
			// false.
			boolean isValid = sa.isValid();
			if (!isValid) {
				String ip = sa.getIp();
				int port = sa.getPort();
				if (SocketUtil.testConnect(sa.getIp(), sa.getPort())) {
					sa.setValid(true);
					LogMgr.error(getClass(), "SOA代理[name:" + name + ",ip:" + ip + ",port:" + port + "]已经连通!");
				} else {
					LogMgr.error(getClass(), "SOA代理[name:" + name + ",ip:" + ip + ",port:" + port + "]连不通,请检查!");
				}
			}
		}
		try {
			// Ten-second pause between passes; an interrupt just ends it early.
			sleep(10 * 1000);
		} catch (InterruptedException e) {

		}
	}
}
