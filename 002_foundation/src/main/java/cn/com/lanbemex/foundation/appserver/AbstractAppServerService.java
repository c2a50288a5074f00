/*
 * Holds the server settings that every adapter shares, plus the JNDI lookups the adapters reuse.
 * init copies the URL, user name, password and local flag from the AppServerEnv singleton into
 * static fields, and subclasses read these fields when they build a remote context. Each subclass
 * supplies its own cached InitialContext. The static helpers cast a lookup from a given context to
 * a DataSource, a UserTransaction or the java:comp/env subcontext.
 */
package cn.com.lanbemex.foundation.appserver;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

public abstract class AbstractAppServerService {
	protected static String url = null;
	protected static String userName = null;
	protected static String password = null;
	protected static boolean local = true;
	public static final String ENV_JNDI_NAME="java:comp/env";
	
	/**
	 * Values are copied only once, so later changes to AppServerEnv take effect only after init
	 * runs again.
	 */
	public static void init(){
		url = AppServerEnv.getInstance().getAppserverUrl();
		userName = AppServerEnv.getInstance().getAppserverUserName();
		password = AppServerEnv.getInstance().getAppserverPassword();
		local=AppServerEnv.getInstance().isLocal();
	}
	
	
	/**
	 * 通过JNDI上下文取数据源实例
	 * @param ctx InitialContext实例
	 * @param dsJNDIName 数据源的JNDI名称
	 * @return
	 */
	public static DataSource getDataSource(Context ctx, String dsJNDIName)
			throws NamingException {
		return (DataSource) ctx.lookup(dsJNDIName);
	}
	public abstract DataSource getDataSource(String dsJNDIName)throws NamingException ;
	
	/**
	 * 通过JNDI上下文取用户事务实例
	 * @param ctx InitialContext实例
	 * @param utxJNDIName 用户事务的JNDI名称
	 * @return
	 */
	public static UserTransaction getUserTx(Context ctx, String utxJNDIName)
			throws NamingException {
		return (UserTransaction) ctx.lookup(utxJNDIName);
	}
	public abstract UserTransaction getUserTx()throws NamingException ;
	public static Context getEnvContext(Context ctx) throws NamingException{
		// Names looked up in the returned subcontext are relative, for example jdbc/x rather than
		// java:comp/env/jdbc/x.
		Context resContext = (Context) ctx.lookup(ENV_JNDI_NAME);
		return resContext;
	}
	public abstract Context getEnvContext()throws NamingException ;
	public abstract InitialContext getInitialContext()throws NamingException ;

}
