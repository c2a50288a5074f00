/*
 * Reads WebLogic runtime metrics through the MBeanHome admin API. getMonitorValue matches the
 * metric name case-insensitively and opens a fresh admin home from the `url`, `user` and
 * `password` entries in args. A private helper then reads one runtime MBean attribute. Nothing is
 * cached between calls. Every failure, whether a connection error, a lookup error or a parse
 * error, is reported as -1, with the stack trace printed.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import weblogic.management.Helper;
import weblogic.management.MBeanHome;
import weblogic.management.WebLogicMBean;
import weblogic.management.runtime.RuntimeMBean;

/**
 * 基于BEA的监控器
 * 
 */
public class MonitorBea implements IMonitor {
	private static final long serialVersionUID = -6507114191716454016L;
	

	/**
	 * Reads ActiveConnectionsCurrentCount from the JDBCConnectionPoolRuntime MBean named by the
	 * pool; any exception, such as an unknown pool or a non-numeric value, gives -1.
	 */
	private int getDBPoolCurrentCount(MBeanHome adminHome,String ConnectionPoolName) {
		try {
			RuntimeMBean runtimembean = adminHome.getRuntimeMBean(ConnectionPoolName,"JDBCConnectionPoolRuntime");
			return Integer.parseInt(runtimembean.getAttribute("ActiveConnectionsCurrentCount").toString());
		} catch (Exception exception) {
			exception.printStackTrace();
			return -1;
		}
	}
	
	private int getVMHeapFreeCurrent(MBeanHome adminHome,String ServerName){
		try {
			RuntimeMBean runtimembean = adminHome.getRuntimeMBean(ServerName,"JVMRuntime");
			// Converts bytes to whole megabytes by truncating division; for example, 536870912
			// bytes becomes 512.
			return (int) (Long.parseLong(runtimembean.getAttribute("HeapFreeCurrent").toString())/1024/1024);
		} catch (Exception exception) {
			exception.printStackTrace();
			return -1;
		}
	}	
	
	// JRockit参数尚未实现，总是返回-1
	private int getJRockitRuntimeParam(MBeanHome adminHome,String serverName,int type){
		LogMgr.debug(getClass(),"没有实现!");
		return -1;
	}
	
	/**
	 * Always reads the execute queue named "default". Type 1 selects the serviced total and type 2
	 * the pending count; any other type selects the idle thread count, which callers request with
	 * 0.
	 */
	private int getExeQueueCount(MBeanHome adminHome,int type){
		try {
			RuntimeMBean runtimembean = adminHome.getRuntimeMBean("default", "ExecuteQueueRuntime");
			if(type==1){
				// A total above Integer.MAX_VALUE makes parseInt throw, and the catch turns that
				// into -1.
				return Integer.parseInt(runtimembean.getAttribute("ServicedRequestTotalCount").toString());
			}else if(type==2){
				return Integer.parseInt(runtimembean.getAttribute("PendingRequestCurrentCount").toString());
			}else{
				return Integer.parseInt(runtimembean.getAttribute("ExecuteThreadCurrentIdleCount").toString());
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return -1;
		}		
	}
	
	private MBeanHome initMonitor(String url,String user,String password) {
		try {
			// Helper takes user and password before the url. A null return marks a failed login or
			// lookup, and every caller checks for it.
			return Helper.getAdminMBeanHome(user,password, url);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}	

	/**
	 * Beyond the connection keys, the heap and JRockit metrics read `server`, the pool metric
	 * reads `ConnectionPoolName` and the JMS metric reads `QueueName`. An unrecognised metric is
	 * logged and returns "-1".
	 */
	public String getMonitorValue(String jkzb, HashMap args) {
		if("BEA_HeapFreeCurrent".equalsIgnoreCase(jkzb)){
			String url=(String)args.get("url");
			String user=(String)args.get("user");
			String password=(String)args.get("password");		
			String server=(String)args.get("server");	
			MBeanHome adminHome=initMonitor(url,user,password);
			if(adminHome!=null){
				return String.valueOf(getVMHeapFreeCurrent(adminHome,server));
			}else{
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}			
		}else if("BEA_ServicedRequestTotalCount".equalsIgnoreCase(jkzb)){
			String url=(String)args.get("url");
			String user=(String)args.get("user");
			String password=(String)args.get("password");
			MBeanHome adminHome=initMonitor(url,user,password);
			if(adminHome!=null){
				return String.valueOf(getExeQueueCount(adminHome,1));
			}else{
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}	
		}else if("BEA_PendingRequestCurrentCount".equalsIgnoreCase(jkzb)){
			String url=(String)args.get("url");
			String user=(String)args.get("user");
			String password=(String)args.get("password");
			MBeanHome adminHome=initMonitor(url,user,password);
			if(adminHome!=null){
				return String.valueOf(getExeQueueCount(adminHome,2));
			}else{
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}	
		}else if("BEA_ExecuteThreadCurrentIdleCount".equalsIgnoreCase(jkzb)){
			String url=(String)args.get("url");
			String user=(String)args.get("user");
			String password=(String)args.get("password");
			MBeanHome adminHome=initMonitor(url,user,password);
			if(adminHome!=null){
				return String.valueOf(getExeQueueCount(adminHome,0));
			}else{
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}	
		}else if("BEA_ConnectionPoolCurrent".equalsIgnoreCase(jkzb)){
			String url=(String)args.get("url");
			String user=(String)args.get("user");
			String password=(String)args.get("password");		
			String ConnectionPoolName=(String)args.get("ConnectionPoolName");	
			MBeanHome adminHome=initMonitor(url,user,password);
			if(adminHome!=null){
				return String.valueOf(getDBPoolCurrentCount(adminHome,ConnectionPoolName));
			}else{
				return "-1";
			}
		}else if("BEA_UsedHeap".equalsIgnoreCase(jkzb)){
			String url=(String)args.get("url");
			String user=(String)args.get("user");
			String password=(String)args.get("password");
			String server=(String)args.get("server");	
			MBeanHome adminHome=initMonitor(url,user,password);
			if(adminHome!=null){
				// The type codes 0 to 3 pick which JRockit value is wanted, but the helper ignores
				// them and returns -1.
				return String.valueOf(getJRockitRuntimeParam(adminHome,server,0));
			}else{
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		}else if("BEA_UsedPhysicalMemory".equalsIgnoreCase(jkzb)){
			String url=(String)args.get("url");
			String user=(String)args.get("user");
			String password=(String)args.get("password");
			String server=(String)args.get("server");	
			MBeanHome adminHome=initMonitor(url,user,password);
			if(adminHome!=null){
				return String.valueOf(getJRockitRuntimeParam(adminHome,server,1));
			}else{
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		}else if("BEA_AllProcessorsAverageLoad".equalsIgnoreCase(jkzb)){
			String url=(String)args.get("url");
			String user=(String)args.get("user");
			String password=(String)args.get("password");
			String server=(String)args.get("server");	
			MBeanHome adminHome=initMonitor(url,user,password);
			if(adminHome!=null){
				return String.valueOf(getJRockitRuntimeParam(adminHome,server,2));
			}else{
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		}else if("BEA_JvmProcessorLoad".equalsIgnoreCase(jkzb)){
			String url=(String)args.get("url");
			String user=(String)args.get("user");
			String password=(String)args.get("password");
			String server=(String)args.get("server");	
			MBeanHome adminHome=initMonitor(url,user,password);
			if(adminHome!=null){
				return String.valueOf(getJRockitRuntimeParam(adminHome,server,3));
			}else{
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		}else if("BEA_JMSQueueCurrent".equalsIgnoreCase(jkzb)){
			String url=(String)args.get("url");
			String user=(String)args.get("user");
			String password=(String)args.get("password");		
			String queueName=(String)args.get("QueueName");	
			MBeanHome adminHome=initMonitor(url,user,password);
			if(adminHome!=null){
				return String.valueOf(getJMSQueueLength(adminHome,queueName));
			}else{
				LogMgr.debug(getClass(), "应用服务器初始化失败!");
				return "-1";
			}
		}else{
			LogMgr.debug(getClass(), "未实现的监控指标["+jkzb+"]!");
			return "-1";
		}
		
	}
	
	private int getJMSQueueLength(MBeanHome adminHome, String queueName) {
		try {
			// Scans every JMSDestinationRuntime MBean and returns MessagesCurrentCount of the
			// first one whose name matches case-insensitively; -1 if none matches.
			Set mbeanSet=adminHome.getMBeansByType("JMSDestinationRuntime");
			for(Iterator iter=mbeanSet.iterator();iter.hasNext();){
				WebLogicMBean bean=(WebLogicMBean)iter.next();
				if(bean.getName().equalsIgnoreCase(queueName)){
					int len= Integer.parseInt(bean.getAttribute("MessagesCurrentCount").toString());
					return len;
				}
			}
			return -1;
		} catch (Exception exception) {
			exception.printStackTrace();
			return -1;
		}
	}
}
