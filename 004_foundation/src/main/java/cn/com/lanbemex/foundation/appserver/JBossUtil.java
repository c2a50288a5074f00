/*
 * Builds its InitialContext from an explicit environment and caches it statically. That
 * environment holds the factory, the URL package prefixes and the provider URL copied by
 * AbstractAppServerService.init. Data sources are looked up relative to the java:comp/env context
 * rather than the root, so a caller passes a name such as "jdbc/x" without that prefix. The user
 * transaction is found under JBOSS_TX.
 */
package cn.com.lanbemex.foundation.appserver;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

public class JBossUtil extends AbstractAppServerService {

    public static final String JBOSS = "jboss";

    public static final String JBOSS_JNDI_FACTORY = "org.jnp.interfaces.NamingContextFactory";
    public static final String JBOSS_JNDI_URL_PKG_PREFIXES = "org.jboss.naming:org.jnp.interfaces";
    public static final String JBOSS_TX = "UserTransaction";
    private static InitialContext cachedContext = null;

    public DataSource getDataSource(String name) throws NamingException {
        Context envCtx = getEnvContext();
        return getDataSource(envCtx, name);
    }

    public Context getEnvContext() throws NamingException {
        InitialContext ctx = getInitialContext();
        return getEnvContext(ctx);
    }

    public InitialContext getInitialContext() throws NamingException {
        if (cachedContext != null) {
            return cachedContext;
        }

        Hashtable env = new Hashtable();

        env.put(InitialContext.INITIAL_CONTEXT_FACTORY, JBOSS_JNDI_FACTORY);
        env.put(InitialContext.URL_PKG_PREFIXES,JBOSS_JNDI_URL_PKG_PREFIXES);
        // url is read only when the context is first built; if AbstractAppServerService.init has
        // not run yet, it is still null.
        env.put(InitialContext.PROVIDER_URL, url);

        cachedContext = new InitialContext(env);

        return cachedContext;
    }

    public UserTransaction getUserTx() throws NamingException {
        InitialContext ctx = getInitialContext();
        UserTransaction utx = (UserTransaction) getUserTx(ctx, JBOSS_TX);
        return utx;
    }

}
