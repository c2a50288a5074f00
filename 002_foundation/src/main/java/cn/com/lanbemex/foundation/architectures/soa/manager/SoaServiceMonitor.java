/*
 * Reports each running SOA service instance as a map of string fields under the "services" key,
 * built from a copy of the manager's instance cache.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.monitor.AbstractMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SoaServiceMonitor extends AbstractMonitor {
	@SuppressWarnings("rawtypes")
	public Map getMonitorDatas(Map params) {
		// Iterating a shallow copy keeps this loop unaffected by later changes to the cache list
		// itself.
		LinkedList services = (LinkedList) SoaServiceManager.getInstance()
				.getAllServiceInstanceCache().clone();
		Map datas = new HashMap();
		List list = new ArrayList();
		if (services == null || services.size() == 0) {
			// With no instances the result is empty, without even a "services" key.
			return datas;
		} else {
			Iterator iterator = services.iterator();
			while (iterator.hasNext()) {
				ServiceInstance instance = (ServiceInstance) iterator.next();
				Map item = new HashMap();
				item.put("serviceid", instance.getServiceId());
				// Integer division truncates, so 2500 becomes "2".
				item.put("wastetime", (new Long(instance.getWasteTime()
						/ (long) 1000)).toString());
				item.put("ip", instance.getServiceContext().getClientIp());
				item.put("globaltransaction", (new Boolean(instance
						.getServiceContext().isGlobalTransaction())).toString());
				item.put("servicedescription", instance.getServiceDescription());
				item.put("runtime", instance.getRunTime());
				
				// Null input is reported as an empty string; longer text is cut to its first 2000
				// characters.
				String param = instance.getInput()==null?"":instance.getInput().toString();
				item.put("input", param.length()>2000?param.substring(0, 2000):param);
				list.add(item);
			}

			datas.put("services", list);
			return datas;
		}
	}
}
