/*
 * Process-wide registry of cached-object settings keyed by name. Callers add configs with
 * appendCachedConfig and look them up by name.
 */
package cn.com.lanbemex.foundation.cache2.config;

import java.util.HashMap;

public class CachedObjectsConfig {
    private static CachedObjectsConfig config;
    private HashMap cachedMap;

    public static synchronized CachedObjectsConfig getInstance() {
        if (config == null)
            config = new CachedObjectsConfig();
        return config;
    }

    public CachedObjectConfig getObjectConfig(String name) {
        Object o = getCachedMap().get(name);
        if (o != null) {
            return (CachedObjectConfig) o;
        }
        return null;
    }

    public void appendCachedConfig(CachedObjectConfig config) {
        String name = config.getName();
        // A second config with the same name replaces the first.
        getCachedMap().put(name, config);
    }

    public HashMap getCachedMap() {
        // The map is created on first use, so getObjectConfig on an empty registry returns null
        // rather than failing.
        if (cachedMap == null) {
            cachedMap = new HashMap();
        }
        return cachedMap;
    }

    public void clear() {
        getCachedMap().clear();
    }
}
