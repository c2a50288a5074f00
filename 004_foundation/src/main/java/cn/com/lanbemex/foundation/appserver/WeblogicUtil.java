/*
 * Looks up data sources directly in its initial context and the user transaction under WLS_TX. The
 * context is built once and cached statically. When the local flag is set, it uses the runtime
 * defaults. Otherwise it names the factory and passes the provider URL, user name and password
 * copied by AbstractAppServerService.init.
 */
package cn.com.lanbemex.foundation.appserver;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

public class WeblogicUtil extends AbstractAppServerService {
    public static final String WLS = "weblogic";

    public static final String WLS_JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";

    public static final String WLS_TX = "javax.transaction.UserTransaction";

    private static InitialContext cachedContext = null;

    public DataSource getDataSource(String name) throws NamingException {
        InitialContext ctx = getInitialContext();
        return getDataSource(ctx, name);
    }

    public Context getEnvContext() throws NamingException {
        InitialContext ctx = getInitialContext();
        return getEnvContext(ctx);
    }

    public InitialContext getInitialContext() throws NamingException {
        if (cachedContext != null) {
            return cachedContext;
        }

        // local comes from AppServerEnv and is true by default, so a remote connection needs
        // setLocal(false) before init runs.
        if (local) {
            cachedContext = new InitialContext();
        } else {
            Hashtable env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY, WLS_JNDI_FACTORY);
            env.put(Context.PROVIDER_URL, url);
            env.put(Context.SECURITY_PRINCIPAL, userName);
            env.put(Context.SECURITY_CREDENTIALS, password);

            cachedContext = new InitialContext(env);
        }

        return cachedContext;
    }

    public UserTransaction getUserTx() throws NamingException {
        InitialContext ctx = getInitialContext();
        UserTransaction utx = getUserTx(ctx, WLS_TX);

        return utx;
    }
}
