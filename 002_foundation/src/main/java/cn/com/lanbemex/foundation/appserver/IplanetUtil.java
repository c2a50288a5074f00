/*
 * Adapter for iPlanet servers that uses the default JNDI environment. The InitialContext is
 * created on first use and cached in a static field, so every instance shares it. Data sources are
 * looked up by their full name in that root context, and the user transaction is found at the
 * fixed java:comp/UserTransaction name.
 */
package cn.com.lanbemex.foundation.appserver;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

/**
 * 基于Iplanet应用服务器的实现
 * 应用适配时的参照类
 *
 */
public class IplanetUtil extends AbstractAppServerService {

  public static final String IAS = "iplanet";

  public static final String IAS_JNDI_FACTORY =
      "com.sun.jndi.cosnaming.CNCtxFactory";

  public static final String IAS_TX = "java:comp/UserTransaction";

  private static InitialContext initialContext = null;
  
  public IplanetUtil() {
    
  }
  

	
	
	public InitialContext getInitialContext() throws NamingException {
		// Once the context is cached it is reused for the life of the class; nothing resets it.
		if(initialContext != null) return initialContext;

	  initialContext = new InitialContext();

		return initialContext;

	}
  

  public DataSource getDataSource(String dsJNDIName)
      throws NamingException {
    Context ctx=getInitialContext();
    return getDataSource(ctx,dsJNDIName);
  }

  public UserTransaction getUserTx()  throws NamingException {
    Context ctx=getInitialContext();
    return getUserTx(ctx,IAS_TX);
  }

  public Context getEnvContext()throws NamingException{
    Context ctx=getInitialContext();
    return getEnvContext(ctx);
  }
}
