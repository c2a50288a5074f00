/*
 * Adapter for WebLogic, which is the default server name. When the local flag is set, its cached
 * static InitialContext is the default one. Otherwise it uses WebLogic's context factory, with the
 * copied provider URL and the user name and password as principal and credentials. Data sources
 * are looked up by full name in the root context and the user transaction at
 * javax.transaction.UserTransaction.
 */
package cn.com.lanbemex.foundation.appserver;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

/**
 * 基于WEBLOGIC应用服务器的实现 应用适配时的参照类
 * 
 * 
 */
public class WeblogicUtil extends AbstractAppServerService {

	public static final String WLS = "weblogic";

	public static final String WLS_JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";

	public static final String WLS_TX = "javax.transaction.UserTransaction";

	

	private static InitialContext initialContext = null;

	public WeblogicUtil() {

	}

	public InitialContext getInitialContext() throws NamingException {
		if (initialContext != null)
			return initialContext;

		// The URL and credentials are the static copies made by AbstractAppServerService.init,
		// which AppServerMgr.init runs before this call. Like the local flag, they are read only
		// when the context is first built.
		if (local)
			initialContext = new InitialContext();
		else {
			Hashtable env = new Hashtable();
			env.put("java.naming.factory.initial",
					"weblogic.jndi.WLInitialContextFactory");
			env.put("java.naming.provider.url", url);
			env.put("java.naming.security.principal", userName);
			env.put("java.naming.security.credentials", password);
			initialContext = new InitialContext(env);
		}
		return initialContext;

	}

	public DataSource getDataSource(String dsJNDIName) throws NamingException {
		Context ctx = getInitialContext();
		return getDataSource(ctx, dsJNDIName);
	}

	public UserTransaction getUserTx() throws NamingException {
		Context ctx = getInitialContext();
		UserTransaction tx = getUserTx(ctx, WLS_TX);
		return tx;
	}

	public Context getEnvContext() throws NamingException {
		Context ctx = getInitialContext();
		return getEnvContext(ctx);
	}

}
