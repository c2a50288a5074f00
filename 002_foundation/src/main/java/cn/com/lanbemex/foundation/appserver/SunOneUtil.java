/*
 * Adapter for Sun ONE servers, built the same way as the iPlanet one: a static InitialContext is
 * created with default settings on first use and shared by every instance. Data sources are looked
 * up by full name in the root context and the user transaction at java:comp/UserTransaction.
 * getEnvContext returns the java:comp/env subcontext.
 */
package cn.com.lanbemex.foundation.appserver;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

public class SunOneUtil extends AbstractAppServerService{
  

  public static final String SUNONE = "sunone";

  public static final String SUNONE_JNDI_FACTORY =
      "com.sun.jndi.cosnaming.CNCtxFactory";
  
  public static final String SUNONE_TX = "java:comp/UserTransaction";


  private static InitialContext initialContext = null;
  
  public SunOneUtil() {
	    
  }
  

	public InitialContext getInitialContext() throws NamingException {
		if(initialContext != null) return initialContext;
		initialContext = new InitialContext();
		return initialContext;

	}

  public DataSource getDataSource(String dsJNDIName) throws NamingException {
	  Context ctx=getInitialContext();
	  return getDataSource(ctx,dsJNDIName);
  }
  
  public  UserTransaction getUserTx()throws NamingException {
	  Context ctx=getInitialContext();
	  return getUserTx(ctx,SUNONE_TX);
  }
  
  public Context getEnvContext() throws NamingException{
	  Context ctx=getInitialContext();
	  return getEnvContext(ctx); 
  }

}
