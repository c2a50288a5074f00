/*
 * Reads WebLogic runtime metrics over remote JMX through the domain runtime MBean server. Each
 * getMonitorValue call opens a connector and finds the named server's runtime MBean in the
 * ServerRuntimes attribute of the DomainRuntimeService. It then reads attributes from that
 * server's JVMRuntime or ThreadPoolRuntime child. The connector is closed in a finally block. The
 * service ObjectName is built once in the constructor and shared by all calls.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.log.LogMgr;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * 基于BEA9的JMX监控器
 * 
 */
public class MonitorBea9 implements IMonitor {
	private static final long serialVersionUID = -1259249042224388122L;
	// 运行时服务
	private ObjectName service;

	/**
	 * The ObjectName is a fixed literal, so a MalformedObjectNameException is not expected and is
	 * rethrown as an AssertionError.
	 */
	public MonitorBea9() {
		try {
			this.service = new ObjectName(
					"com.bea:Name=DomainRuntimeService,"
							+ "Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
		} catch (MalformedObjectNameException e) {
			throw new AssertionError(e.getMessage());
		}
	}

	private MBeanServerConnection initConnection(String url, String username,
			String password) throws IOException, MalformedURLException {
		return openConnector(url, username, password).getMBeanServerConnection();
	}

	private JMXConnector openConnector(String url, String username,
			String password) throws IOException, MalformedURLException {
		String jndiroot = "/jndi/";
		String mserver = "weblogic.management.mbeanservers.domainruntime";
		int i = url.indexOf(":");
		int j = url.lastIndexOf(":");
		String protocol = url.substring(0, i);
		String host = url.substring(i + 3, j);
		int port = Integer.parseInt(url.substring(j + 1));
		JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port,
				jndiroot + mserver);
		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put("java.naming.security.principal", username);
		hash.put("java.naming.security.credentials", password);
		// The JMX provider-package property tells JMXConnectorFactory to look in the WebLogic
		// remote package for the client provider of protocols such as t3.
		hash.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");
		return JMXConnectorFactory.connect(serviceURL, hash);
	}

	/**
	 * Polls four metrics once a second, 1000 times, printing each value and a separator line.
	 */
	public static void main(String[] args) throws Exception {
		MonitorBea9 monitor = new MonitorBea9();
		HashMap params = new HashMap();
		params.put("url", "t3://203.0.113.10:7001");
		params.put("user", "weblogic");
		params.put("password", "<password>");
		params.put("server", "AdminServer");
		for (int i = 0; i < 1000; i++) {
			System.out.println(monitor.getMonitorValue("BEA_HeapFreeCurrent",
					params));
			System.out.println(monitor.getMonitorValue(
					"BEA_ServicedRequestTotalCount", params));
			System.out.println(monitor.getMonitorValue(
					"BEA_PendingRequestCurrentCount", params));
			System.out.println(monitor.getMonitorValue(
					"BEA_ExecuteThreadCurrentIdleCount", params));
			System.out
					.println("==============================");
			Thread.sleep(1000);
		}

	}

	private ObjectName getServerRuntime(MBeanServerConnection connection,
			String server) throws Exception {
		// Server names are compared case-insensitively; null is returned when no runtime matches.
		ObjectName[] objects = (ObjectName[]) connection.getAttribute(service,
				"ServerRuntimes");
		for (int i = 0; i < objects.length; i++) {
			String name = (String) connection.getAttribute(objects[i], "Name");
			if (name.equalsIgnoreCase(server)) {
				return objects[i];
			}
		}
		return null;
	}

	private int getVMHeapFreeCurrent(MBeanServerConnection connection,
			ObjectName obj) {
		try {
			ObjectName objName = (ObjectName) connection.getAttribute(obj,
					"JVMRuntime");
			// Uses the same truncating byte-to-megabyte conversion, so 1073741824 bytes reports as
			// 1024.
			return (int) (Long.parseLong(connection.getAttribute(objName,
					"HeapFreeCurrent").toString())
					/ 1024 / 1024);
		} catch (Exception exception) {
			exception.printStackTrace();
			return -1;
		}
	}

	/**
	 * A diagnostic helper that prints the name and type of each MBean in an ObjectName-array
	 * attribute; errors are printed, not thrown.
	 */
	private void printNames(MBeanServerConnection connection, ObjectName obj,
			String attributeName) {
		try {
			System.out.println(attributeName);
			ObjectName[] objNames = (ObjectName[]) connection.getAttribute(obj,
					attributeName);
			for (int i = 0; i < objNames.length; i++) {
				String name = (String) connection.getAttribute(objNames[i],
						"Name");
				String type = (String) connection.getAttribute(objNames[i],
						"Type");
				System.out.println("name::" + name + "   type:" + type);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private int getExeQueueCount(MBeanServerConnection connection,
			ObjectName obj, int queueType) {
		try {
			ObjectName objName = (ObjectName) connection.getAttribute(obj,
					"ThreadPoolRuntime");
			if (queueType == 1) {
				// Throughput is a fractional rate and is truncated, so 12.7 reports as 12; here
				// the "serviced total" metric maps to this rate rather than to a count.
				return new Double(connection.getAttribute(objName, "Throughput")
						.toString()).intValue();
			} else if (queueType == 2) {
				return Integer.parseInt(connection.getAttribute(objName,
						"PendingUserRequestCount").toString());
			} else {
				return Integer.parseInt(connection.getAttribute(objName,
						"ExecuteThreadIdleCount").toString());
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return -1;
		}
	}

	/**
	 * A new JMX connection is opened on every call and closed before returning. An
	 * unknown metric still opens a connection before "-1" is returned.
	 */
	public String getMonitorValue(String jkzb, HashMap args) {
		String url = (String) args.get("url");
		String user = (String) args.get("user");
		String password = (String) args.get("password");
		String server = (String) args.get("server");
		MBeanServerConnection conn = null;
		JMXConnector connector = null;
		try {
			connector = openConnector(url, user, password);
			conn = connector.getMBeanServerConnection();
			// The server runtime is looked up before the metric name is checked, so every call
			// pays for that lookup.
			ObjectName obj = getServerRuntime(conn, server);
			if ("BEA_HeapFreeCurrent".equalsIgnoreCase(jkzb)) {
				return String.valueOf(getVMHeapFreeCurrent(conn, obj));
			} else if ("BEA_ServicedRequestTotalCount".equalsIgnoreCase(jkzb)) {
				return String.valueOf(getExeQueueCount(conn, obj, 1));
			} else if ("BEA_PendingRequestCurrentCount".equalsIgnoreCase(jkzb)) {
				return String.valueOf(getExeQueueCount(conn, obj, 2));
			} else if ("BEA_ExecuteThreadCurrentIdleCount"
					.equalsIgnoreCase(jkzb)) {
				return String.valueOf(getExeQueueCount(conn, obj, 0));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return "-1";
		} finally {
			// Runs on every path, including the returns inside the try, so each opened connector
			// is closed; a failing close is only printed.
			if (connector != null) {
				try {
					connector.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when the metric name matched no branch and no exception occurred.
		LogMgr.debug(getClass(), "未实现的监控指标[" + jkzb + "]!");
		return "-1";

	}
}
