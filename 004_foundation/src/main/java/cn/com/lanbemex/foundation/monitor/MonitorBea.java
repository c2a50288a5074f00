/*
 * Answers monitor queries against an application server's management MBeans. getMonitorValue
 * matches the metric name case-insensitively and takes url, user and password from paramMap. On
 * every call it opens a fresh admin MBeanHome through Helper, then reads one runtime attribute and
 * returns it as a string. A failed connection, a read error, an unparsable value and an unknown
 * metric all yield "-1".
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

import javax.management.DynamicMBean;

import weblogic.management.Helper;
import weblogic.management.MBeanHome;
import weblogic.management.runtime.RuntimeMBean;

public class MonitorBea implements IMonitor {
	/**
	 * 取应用服务器的句柄
	 */
	private MBeanHome getAdminHome(String url, String user, String password) {
		try {
			// Returns null after printing the stack trace when the connection fails. Each caller
			// in getMonitorValue checks for null before reading attributes.
			return (MBeanHome) Helper.getAdminMBeanHome(user, password, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 取执行队列值
	 */
	private int getExecuteQueueValue(MBeanHome adminHome, int type) {
		try {
			// step 1 : get runtime
			DynamicMBean myDyna = (DynamicMBean) (adminHome.getRuntimeMBean(
					"default", "ExecuteQueueRuntime"));

			if (type == 1)
				return Integer.parseInt(myDyna.getAttribute(
						"ServicedRequestTotalCount").toString());
			else if (type == 2)
				return Integer.parseInt(myDyna.getAttribute(
						"PendingRequestCurrentCount").toString());
			else
				return Integer.parseInt(myDyna.getAttribute(
						"ExecuteThreadCurrentIdleCount").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 连接池
	 */
	private int getConnectionPoolActiveCount(MBeanHome adminHome,
			String serverName) {
		try {
			// step 1 : get runtime
			RuntimeMBean runtime = (RuntimeMBean) (adminHome.getRuntimeMBean(
					serverName, "JDBCConnectionPoolRuntime"));
			return Integer.parseInt(((DynamicMBean) runtime).getAttribute(
					"ActiveConnectionsCurrentCount").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	private int notImplemented(MBeanHome adminHome, String serverName, int type) {
		LogMgr.debug(getClass(), "没有实现!");
		return -1;
	}

	/**
	 * 堆空闲大小(MB)
	 */
	private int getHeapFreeMb(MBeanHome adminHome, String serverName) {
		try {
			// step 1 : get runtime
			RuntimeMBean runtime = (RuntimeMBean) (adminHome.getRuntimeMBean(
					serverName, "JVMRuntime"));
			// Converts bytes to whole MB by integer division, so 3,000,000 bytes gives 2. The
			// byte count is read as a long before division.
			return (int) (Long.parseLong(((DynamicMBean) runtime).getAttribute("HeapFreeCurrent")
					.toString())
					/ 1024 / 1024);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 返回监控值
	 */
	public String getMonitorValue(String monitorName, HashMap paramMap) {
		// Each branch repeats the connect-then-read sequence, and only the parameter keys and the
		// helper differ. A server or pool name missing from paramMap is passed on as null.
		if ("BEA_HeapFreeCurrent".equalsIgnoreCase(monitorName)) {
			String bea_url = (String) paramMap.get("url");
			String bea_user = (String) paramMap.get("user");
			String bea_pass = (String) paramMap.get("password");
			String bea_server_name = (String) paramMap.get("server");
			MBeanHome adminHome;
			if ((adminHome = getAdminHome(bea_url, bea_user, bea_pass)) != null)
				return String.valueOf(getHeapFreeMb(adminHome,
						bea_server_name));
			else {
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		} else if ("BEA_ServicedRequestTotalCount".equalsIgnoreCase(monitorName)) {
			String bea_url = (String) paramMap.get("url");
			String bea_user = (String) paramMap.get("user");
			String bea_pass = (String) paramMap.get("password");
			MBeanHome adminHome;
			if ((adminHome = getAdminHome(bea_url, bea_user, bea_pass)) != null)
				return String.valueOf(getExecuteQueueValue(adminHome, 1));
			else {
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		} else if ("BEA_PendingRequestCurrentCount".equalsIgnoreCase(monitorName)) {
			String bea_url = (String) paramMap.get("url");
			String bea_user = (String) paramMap.get("user");
			String bea_pass = (String) paramMap.get("password");
			MBeanHome adminHome;
			if ((adminHome = getAdminHome(bea_url, bea_user, bea_pass)) != null)
				return String.valueOf(getExecuteQueueValue(adminHome, 2));
			else {
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		} else if ("BEA_ExecuteThreadCurrentIdleCount"
				.equalsIgnoreCase(monitorName)) {
			String bea_url = (String) paramMap.get("url");
			String bea_user = (String) paramMap.get("user");
			String bea_pass = (String) paramMap.get("password");
			MBeanHome adminHome;
			if ((adminHome = getAdminHome(bea_url, bea_user, bea_pass)) != null)
				return String.valueOf(getExecuteQueueValue(adminHome, 0));
			else {
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		} else if ("BEA_ConnectionPoolCurrent".equalsIgnoreCase(monitorName)) {
			String bea_url = (String) paramMap.get("url");
			String bea_user = (String) paramMap.get("user");
			String bea_pass = (String) paramMap.get("password");
			String bea_connectionpool_name = (String) paramMap
					.get("ConnectionPoolName");
			MBeanHome adminHome;
			if ((adminHome = getAdminHome(bea_url, bea_user, bea_pass)) != null)
				return String.valueOf(getConnectionPoolActiveCount(adminHome,
						bea_connectionpool_name));
			// Unlike the other branches, a failed connection here returns "-1" without logging.
			return "-1";
		} else if ("BEA_UsedHeap".equalsIgnoreCase(monitorName)) {
			String bea_url = (String) paramMap.get("url");
			String bea_user = (String) paramMap.get("user");
			String bea_pass = (String) paramMap.get("password");
			String bea_server_name = (String) paramMap.get("server");
			MBeanHome adminHome;
			if ((adminHome = getAdminHome(bea_url, bea_user, bea_pass)) != null)
				return String.valueOf(notImplemented(adminHome,
						bea_server_name, 0));
			else {
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		} else if ("BEA_UsedPhysicalMemory".equalsIgnoreCase(monitorName)) {
			String bea_url = (String) paramMap.get("url");
			String bea_user = (String) paramMap.get("user");
			String bea_pass = (String) paramMap.get("password");
			String bea_server_name = (String) paramMap.get("server");
			MBeanHome adminHome;
			if ((adminHome = getAdminHome(bea_url, bea_user, bea_pass)) != null)
				return String.valueOf(notImplemented(adminHome,
						bea_server_name, 1));
			else {
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		} else if ("BEA_AllProcessorsAverageLoad".equalsIgnoreCase(monitorName)) {
			String bea_url = (String) paramMap.get("url");
			String bea_user = (String) paramMap.get("user");
			String bea_pass = (String) paramMap.get("password");
			String bea_server_name = (String) paramMap.get("server");
			MBeanHome adminHome;
			if ((adminHome = getAdminHome(bea_url, bea_user, bea_pass)) != null)
				return String.valueOf(notImplemented(adminHome,
						bea_server_name, 2));
			else {
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		} else if ("BEA_JvmProcessorLoad".equalsIgnoreCase(monitorName)) {
			String bea_url = (String) paramMap.get("url");
			String bea_user = (String) paramMap.get("user");
			String bea_pass = (String) paramMap.get("password");
			String bea_server_name = (String) paramMap.get("server");
			MBeanHome adminHome;
			if ((adminHome = getAdminHome(bea_url, bea_user, bea_pass)) != null)
				return String.valueOf(notImplemented(adminHome,
						bea_server_name, 3));
			else {
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		} else {
			// Unknown metric names are logged and answered with "-1" without connecting.
			LogMgr.debug(getClass(), new StringBuffer("未实现的监控指标[")
					.append(monitorName).append("]!").toString());
			return "-1";
		}
	}
}
