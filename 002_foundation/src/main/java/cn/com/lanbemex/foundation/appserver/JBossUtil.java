/*
 * Adapter for JBoss that builds and caches a static InitialContext on first use. When the shared
 * local flag is true it uses the default context. Otherwise it builds a remote context from the
 * JNP factory, the URL package prefixes and the copied provider URL, with no credentials. Data
 * source names are resolved inside java:comp/env, so callers pass relative names, and the user
 * transaction is looked up at the bare name UserTransaction.
 */
package cn.com.lanbemex.foundation.appserver;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

/**
 * 基于JBOSS应用服务器的实现 应用适配时的参照类
 * 
 */
public class JBossUtil extends AbstractAppServerService {

	public static final String JBOSS = "jboss";

	public static final String JBOSS_JNDI_FACTORY = "org.jnp.interfaces.NamingContextFactory";

	public static final String JBOSS_JNDI_URL_PKG_PREFIXES = "org.jboss.naming:org.jnp.interfaces";

	public static final String JBOSS_TX = "UserTransaction";

	

	private static InitialContext initialContext = null;

	public JBossUtil() {

	}

	public InitialContext getInitialContext() throws NamingException {
		if (initialContext != null)
			return initialContext;

		System.out.println("是否使用内部数据源"+local);
		// The flag is read only on this first call; once the context is cached, later changes to
		// local have no effect.
		if (local)
			initialContext = new InitialContext();
		else {
			Hashtable env = new Hashtable();
			env.put("java.naming.factory.initial",
					"org.jnp.interfaces.NamingContextFactory");
			env.put("java.naming.provider.url", url);
			env.put("java.naming.factory.url.pkgs",
					"org.jboss.naming:org.jnp.interfaces");
			initialContext = new InitialContext(env);
		}
		return initialContext;

	}

	public DataSource getDataSource(String dsJNDIName) throws NamingException {
		Context ctx = getEnvContext();
		return getDataSource(ctx, dsJNDIName);
	}

	public UserTransaction getUserTx() throws NamingException {
		Context ctx = getInitialContext();
		UserTransaction tx = getUserTx(ctx, JBOSS_TX);
		return tx;
	}

	public Context getEnvContext() throws NamingException {
		Context ctx = getInitialContext();
		return getEnvContext(ctx);
	}

}
