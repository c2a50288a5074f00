/*
 * Caches one default InitialContext statically and looks up data sources relative to
 * java:comp/env, so names passed to getDataSource leave out that prefix. The user transaction is
 * found under TOMCAT_TX, whose path has a slash after "java:".
 */
package cn.com.lanbemex.foundation.appserver;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

public class TomcatUtil extends AbstractAppServerService {
    public static final String TOMCAT = "tomcat";

    public static final String TOMCAT_TX = "java:/comp/UserTransaction";

    private static InitialContext cachedContext = null;

    public DataSource getDataSource(String name) throws NamingException {
        Context envCtx = getEnvContext();
        return getDataSource(envCtx, name);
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
        UserTransaction utx = (UserTransaction) getUserTx(ctx, TOMCAT_TX);
        return utx;
    }
}
