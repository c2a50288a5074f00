/*
 * Keeps a ranked list of the slowest SOA service instances and turns it into monitor data.
 * addServiceInstance admits only instances whose waste time exceeds the threshold, keeps the list
 * sorted slowest first and trims it to the size cap; getMonitorDatas copies the list under the
 * same lock and builds one map of string fields per instance under the key services.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.monitor.AbstractMonitor;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * <B>业务描述：</B><br>
 * 监控SOA耗时超过阀值的服务，仅仅保留排名前300位.
 * 
 */
public class LongTimeSoaServiceMonitor extends AbstractMonitor {

	// 提交阀值(毫秒)
	private static long run_timer = 10000;

	// 保留长时间运行服务的实例个数
	private static int longtimeServiceSize = 300;

	/**
	 * Guarded by synchronizing on the list itself; kept sorted by waste time, largest first, and
	 * no longer than longtimeServiceSize.
	 */
	private static List longTimeServiceContainer = new ArrayList();

	static {
		// The millisecond threshold can be overridden by soa_log_waste_time_limit; a non-numeric
		// value makes Long.parseLong throw during class initialization.
		String soa_log_waste_time_limit = AppEnv.getParameter("soa_log_waste_time_limit");
		if (!StringUtil.isNullString(soa_log_waste_time_limit)) {
			run_timer = Long.parseLong(soa_log_waste_time_limit);
		}
	}

	@Override
	public Map getMonitorDatas(Map params) {
		Map datas = new HashMap();

		List list = new ArrayList();

		if (longTimeServiceContainer == null || longTimeServiceContainer.size() == 0) {
			// With nothing recorded the map has no services key at all, rather than an empty list.
			return datas;
		}

		List snapshot;
		synchronized (longTimeServiceContainer) {
			snapshot = new ArrayList(longTimeServiceContainer);
		}
		Iterator iterator = snapshot.iterator();
		while (iterator.hasNext()) {
			ServiceInstance instance = (ServiceInstance) iterator.next();
			// Waste time is reported in whole seconds by integer division, so 12500 ms shows as
			// "12"; input is cut to its first 2000 characters.
			Map item = new HashMap();
			//-- 服务标识
			item.put("serviceid", instance.getServiceId());
			//-- 耗费时间
			item.put("wastetime", new Long(instance.getWasteTime() / 1000).toString());
			//-- 客户端IP
			item.put("ip", instance.getServiceContext().getClientIp());
			//-- 是否分布式服务
			item.put("globaltransaction", new Boolean(instance.getServiceContext().isGlobalTransaction()).toString());
			//-- 服务描述
			item.put("servicedescription", instance.getServiceDescription());
			//--运行时间
			item.put("runtime", instance.getRunTime());
			//--入参数
			String param = instance.getInput() == null ? "" : instance.getInput().toString();
			item.put("input", param.length() > 2000 ? param.substring(0, 2000) : param);

			list.add(item);
		}

		datas.put("services", list);
		return datas;
	}

	/**
	 * 排序，添加运行时间长的服务实例
	 * 
	 * @param instance
	 */
	public static void addServiceInstance(ServiceInstance instance) {
		if (instance == null) {
			return;
		}
		// Strictly greater: with the default 10000 ms threshold, an instance taking exactly 10000
		// ms is not kept.
		if (instance.getWasteTime() > run_timer) {
			synchronized (longTimeServiceContainer) {
				longTimeServiceContainer.add(instance);
				// 降序排列
				Collections.sort(longTimeServiceContainer, new Comparator() {

					@Override
					public int compare(Object o1, Object o2) {
						ServiceInstance a = (ServiceInstance) o1;
						ServiceInstance b = (ServiceInstance) o2;
						return Long.compare(b.getWasteTime(), a.getWasteTime());
					}

				});

				// Sorted slowest first, so dropping from the end removes the fastest; 301 entries
				// with a cap of 300 loses the quickest one.
				if (longTimeServiceContainer.size() > longtimeServiceSize) {
					int size = longTimeServiceContainer.size() - longtimeServiceSize;
					for (int i = 0; i < size; i++) {
						longTimeServiceContainer.remove(longTimeServiceContainer.size() - 1);
					}

				}
			}

		}

	}

}
