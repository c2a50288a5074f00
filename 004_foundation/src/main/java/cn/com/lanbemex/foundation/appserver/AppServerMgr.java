/*
 * Static entry point for naming lookups. Each public accessor calls init on first use. init picks
 * one AbstractAppServerService subclass by matching the configured server name, copies the
 * connection settings, and creates the initial context up front. After that the accessors delegate
 * to the chosen service. The EJB helpers narrow remote references looked up through that service's
 * initial context.
 */
package cn.com.lanbemex.foundation.appserver;

import cn.com.lanbemex.foundation.log.LogMgr;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

public class AppServerMgr {
    /**
     * The accessors read this without locking; init checks it again under the class lock so that
     * only one caller builds the service.
     */
    private static boolean initialized = false;
    private static AbstractAppServerService utilService = null;
    // Lazily resolved class used as the logging category.
    static Class appServerMgrClass;

    public AppServerMgr() {
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so callers need no
     * checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static DataSource getDataSource(String name) throws NamingException {
        if (!initialized) {
            init();
        }

        return utilService.getDataSource(name);
    }

    public static Object getEjbHomeObject(Object ref, Class receiver)
            throws NamingException {

        if (!initialized) {
            init();
        }

        return PortableRemoteObject.narrow(ref, receiver);
    }

    public static Object getEjbHomeObject(String jndiName, Class receiver)
            throws NamingException {
        if (!initialized) {
            init();
        }

        return PortableRemoteObject.narrow(getEjbHomeObjectRef(jndiName),
                receiver);
    }

    public static Object getEjbHomeObjectRef(String jndiName)
            throws NamingException {

        if (!initialized) {
            init();
        }

        return getInitialContext().lookup(jndiName);
    }

    public static Context getEnvContext() throws NamingException {
        if (!initialized) {
            init();
        }

        return utilService.getEnvContext();
    }

    public static InitialContext getInitialContext() throws NamingException {
        if (!initialized) {
            init();
        }

        return utilService.getInitialContext();
    }

    public static UserTransaction getUserTx() throws NamingException {
        if (!initialized) {
            init();
        }

        return utilService.getUserTx();
    }

    public synchronized static void init() {
        if (initialized) {
            return;
        }

        try {
            // Names are tested in this order, and the first constant equal to the configured name,
            // ignoring case, wins.
            if (isWLS()) {
                utilService = new WeblogicUtil();
            } else if (isIAS()) {
                utilService = new IplanetUtil();
            } else if (isSunOne()) {
                utilService = new SunOneUtil();
            } else if (isJBoss()) {
                utilService = new JBossUtil();
            } else if (isTomcat()) {
                utilService = new TomcatUtil();
            }

            // Settings are copied before the next line creates the context, because WeblogicUtil
            // and JBossUtil read url and the credentials when building it.
            AbstractAppServerService.init();

            // Creating and caching the context here means connection errors are caught during init
            // rather than on the first lookup.
            utilService.getInitialContext();

            LogMgr.debug(appServerMgrClass == null ? appServerMgrClass = loadClass("cn.com.lanbemex.foundation.appserver.AppServerMgr"):appServerMgrClass ,
                    new StringBuffer("AppServer[").append(
                            AppServerEnv.getInstance()).append(
                            "] inited successfully!").toString());
            initialized = true;
        } catch (Exception e) {
            // Failures are printed, not thrown, and initialized stays false, so each later
            // accessor call tries init again.
            System.out.println("AppServer inited failed!");
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Compares the configured name with IplanetUtil.IAS ignoring case; the other is* checks do the
     * same against their own constant.
     */
    public static boolean isIAS() {
        if (AppServerEnv.getInstance().getAppserverName().equalsIgnoreCase(
                IplanetUtil.IAS)) {
            return true;
        }

        return false;
    }

    public static boolean isJBoss() {
        if (AppServerEnv.getInstance().getAppserverName().equalsIgnoreCase(
                JBossUtil.JBOSS)) {
            return true;
        }

        return false;
    }

    public static boolean isSunOne() {
        if (AppServerEnv.getInstance().getAppserverName().equalsIgnoreCase(
                SunOneUtil.SUNONE)) {
            return true;
        }

        return false;
    }

    public static boolean isTomcat() {
        if (AppServerEnv.getInstance().getAppserverName().equalsIgnoreCase(
                TomcatUtil.TOMCAT)) {
            return true;
        }

        return false;
    }

    public static boolean isWLS() {
        if (AppServerEnv.getInstance().getAppserverName().equalsIgnoreCase(
                WeblogicUtil.WLS)) {
            return true;
        }

        return false;
    }
}
