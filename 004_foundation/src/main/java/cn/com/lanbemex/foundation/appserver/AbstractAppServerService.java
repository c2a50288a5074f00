/*
 * Base for the per-server lookup services. Subclasses supply the initial context, environment
 * context, data source and user transaction. The static helpers here perform the raw JNDI lookups
 * and casts that the subclasses delegate to. init copies the connection settings from the
 * AppServerEnv singleton into shared static fields, which subclasses read when they build a
 * context, so it must run before the first context is created.
 */
package cn.com.lanbemex.foundation.appserver;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

abstract public class AbstractAppServerService {

    /**
     * These fields are shared by every subclass and stay null until init runs.
     */
    protected static String url = null;

    protected static String userName = null;

    protected static String password = null;

    protected static boolean local = true;

    public static final String ENV_JNDI_NAME = "java:comp/env";

    abstract public DataSource getDataSource(String name)
            throws NamingException;

    /**
     * The bound object is cast, so a binding that is not a DataSource throws ClassCastException.
     */
    public static DataSource getDataSource(Context ctx, String name)
            throws NamingException {
        return (DataSource) ctx.lookup(name);
    }

    abstract public Context getEnvContext() throws NamingException;

    public static Context getEnvContext(Context ctx) throws NamingException {
        return (Context) ctx.lookup(ENV_JNDI_NAME);
    }

    abstract public InitialContext getInitialContext() throws NamingException;

    abstract public UserTransaction getUserTx() throws NamingException;

    public static UserTransaction getUserTx(Context ctx, String name)
            throws NamingException {
        return (UserTransaction) ctx.lookup(name);
    }

    public static void init() {
        url = AppServerEnv.getInstance().getAppserverUrl();
        userName = AppServerEnv.getInstance().getAppserverUserName();
        password = AppServerEnv.getInstance().getAppserverPassword();
        local = AppServerEnv.getInstance().isLocal();
    }
}
