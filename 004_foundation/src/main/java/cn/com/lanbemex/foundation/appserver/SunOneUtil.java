/*
 * Resolves every lookup against one default InitialContext, built with no environment and cached
 * in a static field shared by all instances. Data sources are looked up by name directly in that
 * root context, and the user transaction is found under SUNONE_TX.
 */
package cn.com.lanbemex.foundation.appserver;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

public class SunOneUtil extends AbstractAppServerService {
    public static final String SUNONE = "sunone";

    public static final String SUNONE_JNDI_FACTORY = "com.sun.jndi.cosnaming.CNCtxFactory";

    public static final String SUNONE_TX = "java:comp/UserTransaction";
    private static InitialContext cachedContext = null;

    public DataSource getDataSource(String name) throws NamingException {
        InitialContext ctx = getInitialContext();
        return getDataSource(ctx, name);
    }

    public Context getEnvContext() throws NamingException {
        InitialContext ctx = getInitialContext();
        return getEnvContext(ctx);
    }

    /**
     * The context is built without an environment, so the shared url and credential fields play no
     * part here.
     */
    public InitialContext getInitialContext() throws NamingException {
        if (cachedContext != null) {
            return cachedContext;
        }

        cachedContext = new InitialContext();

        return cachedContext;
    }

    public UserTransaction getUserTx() throws NamingException {
        InitialContext ctx = getInitialContext();
        return getUserTx(ctx, SUNONE_TX);
    }
}
