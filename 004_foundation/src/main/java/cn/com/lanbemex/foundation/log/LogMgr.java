/*
 * Routes Commons Logging to Log4j, configuring Log4j once from an XML resource on the classpath,
 * and offers static helpers that log a message through the Log for a given class. Each helper also
 * prints the message to standard output when AppEnv reports debug mode.
 */
package cn.com.lanbemex.foundation.log;

import cn.com.lanbemex.foundation.startup.AppEnv;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Log管理器의 구현을 친절한 접구면으로 진행한것이다. </p> 이것을 리용할때에 쓰기에 간편하다.
 */

public class LogMgr {
    /**
     * Set only after configuration succeeds; since init is synchronized, later calls return true
     * at once.
     */
    private static boolean bInited = false;
    private static String logConfigFilePath = null;

    public LogMgr() {
    }

    public static synchronized boolean init(String logCfgFilePath) {
        if (bInited)
            return true;

        try {
            // These properties tell Commons Logging which factory and Log implementation to use
            // for later lookups.
            System.setProperty("org.apache.commons.logging.LogFactory",
                    "org.apache.commons.logging.impl.Log4jFactory");
            System.setProperty("org.apache.commons.logging.Log",
                    "org.apache.commons.logging.impl.Log4JCategoryLog");

            // In order to configure the logging environment on application's startup From XML file path.
            URL url = LogMgr.class.getResource(logCfgFilePath);

            // If the resource is not on the classpath, url is null, this throws, and the catch
            // returns false without setting the flag, so init can be retried.
            System.setProperty("log4j.configuration", url.getFile());
            DOMConfigurator.configure(url.getFile());
            bInited = true;
            return true;
        } catch (Exception exception) {

            //Catch it so that normal operation can continue despite logging error
            System.out.println(exception.getMessage());
            exception.printStackTrace();
            return false;
        }
    }

    public static Log getLog(Class cls) {
        return LogFactory.getLog(cls);
    }

    /**
     * In debug mode the message appears twice: on standard output and through the Log.
     */
    public static void debug(Class cls, String info) {
        if(AppEnv.isDebug())
            System.out.println(info);
        getLog(cls).debug(info);
    }

    public static void error(Class cls, String info) {
        if(AppEnv.isDebug())
            System.out.println(info);
        getLog(cls).error(info);
    }

    public static void fatal(Class cls, String info) {
        if(AppEnv.isDebug())
            System.out.println(info);
        getLog(cls).fatal(info);
    }

    public static void info(Class cls, String info) {
        if(AppEnv.isDebug())
            System.out.println(info);
        getLog(cls).info(info);
    }

    public static void warn(Class cls, String info) {
        if(AppEnv.isDebug())
            System.out.println(info);
        getLog(cls).warn(info);
    }

}
