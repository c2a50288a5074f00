/*
 * Adapter for Tomcat that always uses a default InitialContext, created once and cached
 * statically. Data source names are resolved inside java:comp/env, so a resource bound there as
 * jdbc/x is requested as jdbc/x. The user transaction is looked up at java:/comp/UserTransaction
 * in the root context.
 */
package cn.com.lanbemex.foundation.appserver;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

public class TomcatUtil extends AbstractAppServerService {
	
public static final String TOMCAT="tomcat";
	
public static final String TOMCAT_TX="java:/comp/UserTransaction";

private static InitialContext initialContext=null;
	public TomcatUtil() {
		super();
	}
	public InitialContext getInitialContext() throws NamingException {
		if(initialContext != null) return initialContext;
		initialContext = new InitialContext();
		return initialContext;

	}

    public DataSource getDataSource(String dsJNDIName) throws NamingException {
	  Context ctx=getEnvContext();
	  return getDataSource(ctx,dsJNDIName);
    }
	public UserTransaction getUserTx() throws NamingException {
		Context ctx=getInitialContext();
		return getUserTx(ctx,TOMCAT_TX);
	}
	public Context getEnvContext() throws NamingException {
		Context ctx=getInitialContext();
		return getEnvContext(ctx);
	}

}
