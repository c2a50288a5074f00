/*
 * Builds the monitoring view of flow-control tokens from a copy of the TokenFactory token table.
 * It can filter to one container through the first element of the "containerName" parameter list.
 * Each token becomes a row with its container's version and status, its running state, waste time,
 * client and service. The rows are sorted by waste time, then status, then container name, and
 * numbered. The result also carries counts, the queue sizes, the async and main or backup mode,
 * and a list of every container name seen in the table.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.monitor.AbstractMonitor;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UDDIServerMonitor extends AbstractMonitor {

	public Map getMonitorDatas(Map params) {
		Map result = new HashMap();
		// The Hashtable is cloned so that the iteration works on a fixed set of entries.
		Hashtable table = (Hashtable) TokenFactory.getInstance().getTokenMap().clone();

		// 所有的容器名称
		Map containers = new HashMap();

		List tokenList = new ArrayList();
		List containerList = new ArrayList();

		String containerName = null;
		// The filter value arrives as a list, and only its first element is used. An absent or
		// empty list means no filter.
		if (params.get("containerName") != null && ((List) params.get("containerName")).size() != 0) {
			containerName = (String) ((List) params.get("containerName")).get(0);
		}

		int j = 0;
		int idle = 0;
		int notUse = 0;
		Iterator iterator = table.keySet().iterator();
		while (iterator.hasNext()) {
			Token tmp = (Token) table.get(iterator.next());
			String s = tmp.getContainerName();

			// Names are collected before the filter is applied, so the container list covers every
			// container even when one is selected.
			if (!containers.containsKey(s)) {
				containers.put(s, s);
			}

			if (!StringUtil.isNullString(containerName)) {
				// Matching ignores case, so "ContainerA" matches "containera".
				if (!s.equalsIgnoreCase(containerName)) {
					continue;
				}
			}

			Map item = new HashMap();
			ContainerDomain cd = UDDIManager.getInstance().getContainerDomain(tmp.getContainerName());
			item.put("cname", s);
			item.put("version", cd.getVersion());
			item.put("tokenno", tmp.getTokenNo());
			item.put("createtime", tmp.getCreateDate());

			// status2 codes: "1" for available, "2" for isolated (valid and running but isolated),
			// and "3" for invalid or stopped.
			if (cd.isValid() && !cd.isStoped()) {// 可用
				if (UDDIManager.getInstance().isIsolationContainer(s)) {
					item.put("status", "隔离");
					item.put("status2", "2");
				} else {
					item.put("status", "可用");
					item.put("status2", "1");
				}

				// Idle counts tokens that are not running and whose container is available or
				// isolated. Tokens in unusable containers are counted in notUse instead.
				if (!tmp.isRunning()) {
					idle++;
				}
			} else {// 不可用
				item.put("status", "不可用");
				item.put("status2", "3");
				notUse++;
			}

			item.put("isrunning", (tmp.isRunning() ? "true" : "false"));
			item.put("wastetime", new Long(tmp.getWasteTime()).toString());
			item.put("client", tmp.getClientName());
			item.put("serviceid", tmp.getServiceId());

			tokenList.add(item);
			j++;
		}

		Collections.sort(tokenList, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				Map m0 = (Map) arg0;
				Map m1 = (Map) arg1;

				long l0 = Long.parseLong(m0.get("wastetime").toString());

				long l1 = Long.parseLong(m1.get("wastetime").toString());

				// When waste times are equal, the higher status2 comes first, so "3" sorts before
				// "1". Rows with the same status are then ordered by container name, ascending.
				if (l1 == l0) {
					String s0 = (m0.get("status2") == null ? "1" : m0.get("status2").toString());
					String s1 = (m1.get("status2") == null ? "1" : m1.get("status2").toString());
					if (s0.equals(s1)) {
						String cn0 = (m0.get("cname") == null ? "" : m0.get("cname").toString());
						String cn1 = (m1.get("cname") == null ? "" : m1.get("cname").toString());

						return cn0.compareTo(cn1);
					} else {
						return (Integer.parseInt(s0) > Integer.parseInt(s1) ? -1 : 1);
					}
				} else {
					// Longer waste time comes first: for 500 and 200, the 500 row sorts ahead.
					return (l0 > l1 ? -1 : 1);
				}
			}
		});

		int index = 0;

		List tl = new ArrayList();
		for (int i = 0; i < tokenList.size(); i++) {
			Map item = (Map) tokenList.get(i);
			item.put("index", new Integer(index).toString()); // 临时添加一列变量用来在程序对应前端页面显示时使用

			tl.add(item);
			index++;
		}

		result.put("tokenList", tl);
		// Total counts only the rows that pass the filter, minus the unusable ones: 10 rows with 3
		// unusable gives "7".
		result.put("total", new Integer(j - notUse).toString());
		result.put("idle", new Integer(idle).toString());

		if (StringUtil.isNullString(containerName)) {
			result.put("containerName", "所有容器");
		} else {
			result.put("containerName", containerName);
		}

		if (UDDIManager.getInstance().isAsynMode()) {
			result.put("asyn", "异步");
		} else {
			result.put("asyn", "同步");
		}

		if (UDDIManager.getInstance().isMainUDDIServer()) {
			result.put("mainPc", "主机");
		} else {
			result.put("mainPc", "备机");
		}

		int i1 = UDDIManager.getInstance().getTotalRequestWaitQueueLength();
		int j1 = UDDIManager.getInstance().getCurrentTokenRequestWaitQueueLength();

		result.put("requestquenesize", new Integer(i1).toString());
		// The idle queue size is the total wait queue length minus the current one: 100 and 30
		// give "70".
		result.put("queneidlesize", new Integer(i1 - j1).toString());
		result.put("servicetime", new Long(UDDIManager.getInstance().getStartWasteTime()).toString());

		Iterator iterator1 = containers.entrySet().iterator();
		while (iterator1.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator1.next();
			Map mm = new HashMap();
			mm.put("containername", entry.getKey());
			containerList.add(mm);
		}
		result.put("containerlist", containerList);

		return result;
	}
}
