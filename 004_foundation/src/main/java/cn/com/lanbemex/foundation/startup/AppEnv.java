/*
 * Static, process-wide settings store in which one map holds both string parameters and arbitrary
 * objects, next to a separately held config path, app path and debug flag.
 */
package cn.com.lanbemex.foundation.startup;

import java.io.Serializable;
import java.util.HashMap;

public class AppEnv implements Serializable {

    public AppEnv() {
        super();
    }

    /**
     * Empties the map only; the paths and the debug flag keep their values.
     */
    public static void clear() {
        objects.clear();
    }

    /**
     * Removes any entry with this key, whether it was stored as an object or as a parameter.
     */
    public static void deleteParameter(String key) {
        objects.remove(key);
    }

    public static String getAppFilePath() {
        return appFilePath;
    }

    public static String getConfigFilePath() {
        return AppEnv.configFilePath ;
    }

    public static Object getObject(Object key) {
        return objects.get(key);
    }

    /**
     * Returns null for a missing key and throws ClassCastException if the stored value is not a
     * String.
     */
    public static String getParameter(String key) {
        return (String)objects.get(key);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setAppFilePath(String appFilePath) {
        AppEnv.appFilePath = appFilePath ;
    }

    public static void setConfigFilePath(String configFilePath) {
        AppEnv.configFilePath = configFilePath ;
    }

    public static void setDebug(boolean debugRun) {
        debug = debugRun ;
    }

    public static void setObject(Object key, Object obj) {
        objects.put(key, obj);
    }

    /**
     * Stays null until setConfigFilePath is called.
     */
    private static String configFilePath = null ;
    private static HashMap objects = new HashMap();
    private static boolean debug ;
    private static String appFilePath ;

}
