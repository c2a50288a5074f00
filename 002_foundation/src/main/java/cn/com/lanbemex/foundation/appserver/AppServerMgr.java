/*
 * Picks one server adapter from the configured server name and sends every JNDI request through
 * it. init compares AppServerEnv's name with each adapter's constant and creates the matching
 * adapter. It then copies the settings into the shared static fields and builds the initial
 * context once, so a bad configuration fails at startup. Every public accessor first runs init if
 * init has not yet succeeded, then delegates to the adapter.
 */
package cn.com.lanbemex.foundation.appserver;

import cn.com.lanbemex.foundation.log.LogMgr;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

public class AppServerMgr {

	private static boolean bInited = false;

	private static AbstractAppServerService appServerService = null;

	public synchronized static void init(){
		// bInited is set only after every step succeeds. Errors are printed and not rethrown, so a
		// failed attempt is retried on the next accessor call.
		if(bInited) return;

		try {
			// The tests run in order and the first match wins. For an unknown name
			// appServerService stays null, and the getInitialContext call below throws a
			// NullPointerException, which the catch reports.
			if(isWLS()) {
				
				System.out.println("系统使用weblogc数据源");
				appServerService = new WeblogicUtil();
			}
			else if(isIAS()) {
				System.out.println("系统使用IAS数据源");
				appServerService = new IplanetUtil();
			}
			else if(isSunOne()) {
				System.out.println("系统使用Sunon数据源");
				appServerService = new SunOneUtil();
			}
			else if(isJBoss()) {
				System.out.println("系统使用jboss数据源");
				appServerService = new JBossUtil();
			}else if(isTomcat()){
				System.out.println("系统使用Tomcat数据源");
				appServerService=new TomcatUtil();
			}
			
			// This must run before getInitialContext, because the remote WebLogic and JBoss
			// contexts read the URL and credentials copied here.
			AbstractAppServerService.init();
			appServerService.getInitialContext();
			
			LogMgr.debug(AppServerMgr.class,"AppServer[" + AppServerEnv.getInstance() + "] inited successfully!");
			
			bInited = true;
		} catch(Exception ex) {
			System.out.println("AppServer inited failed!");
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}    
	}


	public static DataSource getDataSource(String dsJNDIName) throws NamingException {
		
		if(!bInited) init();
		return appServerService.getDataSource(dsJNDIName);
	}
	public static UserTransaction getUserTx() throws NamingException {
		if(!bInited) init();
		return appServerService.getUserTx();
	}
	public static Context getEnvContext() throws NamingException{
		if(!bInited) init();
		return appServerService.getEnvContext();
	}
	public static InitialContext getInitialContext() throws NamingException{
		if(!bInited) init();
		return appServerService.getInitialContext();
	}
	
	public static Object getEjbHomeObjectRef(String jndiName) throws NamingException {
		if(!bInited) init();
		return getInitialContext().lookup(jndiName);
	}
/**
 * lookup EJBHome名称，并将其转换为具体的EJBHome类型
 * @param jndiName EJBHome名称
 * @param ejbHomeClass 将要转换成的EJBHome类型
 * @return 返回具体的EJBHome的RMI引用
 */
	public static Object getEjbHomeObject(String jndiName, Class ejbHomeClass) throws NamingException {
		if(!bInited) init();
		// Narrowing is needed for remote homes reached over RMI-IIOP, where a plain cast of the
		// lookup result can fail.
		return PortableRemoteObject.narrow(getEjbHomeObjectRef(jndiName), ejbHomeClass);
	}
	
	public static Object getEjbHomeObject(Object ref, Class ejbHomeClass) throws NamingException {
		if(!bInited) init();
		return PortableRemoteObject.narrow(ref, ejbHomeClass);
	}
	
	public static boolean isWLS()	{
			
			// The comparison ignores case, so WebLogic matches. A null name set through
			// setAppserverName throws a NullPointerException here.
			if(AppServerEnv.getInstance().getAppserverName().equalsIgnoreCase(WeblogicUtil.WLS)) {
				return true;
			} else {
				return false;
			}
	}
		
	public static boolean isIAS() {
		if(AppServerEnv.getInstance().getAppserverName().equalsIgnoreCase(IplanetUtil.IAS)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isSunOne()	{
			
			if(AppServerEnv.getInstance().getAppserverName().equalsIgnoreCase(SunOneUtil.SUNONE)) {
				return true;
			} else {
				return false;
			}
	}
	
	public static boolean isJBoss() {
		if (AppServerEnv.getInstance().getAppserverName().equalsIgnoreCase(JBossUtil.JBOSS)) {
			return true;
		} else {
			return false;
		}

	}
	public static boolean isTomcat() {
		if (AppServerEnv.getInstance().getAppserverName().equalsIgnoreCase(TomcatUtil.TOMCAT)) {
			return true;
		} else {
			return false;
		}

	}

}
