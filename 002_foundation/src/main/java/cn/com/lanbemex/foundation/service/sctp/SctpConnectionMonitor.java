/*
 * Reports each SCTP pool's state to the monitoring framework. For every server key in the pool map
 * it builds one status line with the idle session count (the queue size) and the total session
 * count, and returns these as a list of single-entry maps under "servers".
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.monitor.AbstractMonitor;
import cn.com.lanbemex.foundation.service.SafeConnectQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SctpConnectionMonitor extends AbstractMonitor {
	@Override
	public Map getMonitorDatas(Map params) {
		Hashtable connMap = SctpConnectionPool.getInstance().getConnMap();
		List list = new ArrayList();
		Map map = new HashMap();

		Iterator i = connMap.keySet().iterator(); 
		while (i.hasNext()) {

			Map item = new HashMap();
			StringBuffer sb = new StringBuffer("");
			Object key = i.next();
			SafeConnectQueue queue = (SafeConnectQueue) connMap.get(key);
			sb.append("SCTP连接池[" + key + "]空闲的连接数："
					+ queue.size() + ",总连接数为：" + queue.getTotalConnection()
					+ "\r\n");

			item.put("status", sb.toString());

			list.add(item);
		}

		map.put("servers", list);

		return map;
	}
}
