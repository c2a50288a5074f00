package cn.com.lanbemex.foundation.cache2.client;

import cn.com.lanbemex.foundation.cache2.core.Cache;
import cn.com.lanbemex.foundation.cache2.core.CacheBridge;

/**
 * Client facade; every lookup is delegated to the CacheBridge singleton, so results depend on
 * whether the bridge was built first.
 */
public class CacheClient {
    private static CacheClient client = null;

    private CacheClient() {
    }

    public static CacheClient getInstance() {
        // Lazy creation with no synchronization; concurrent first calls may each create an
        // instance, which is harmless since the class holds no state.
        if (client == null) {
            client = new CacheClient();

        }
        return client;
    }

    /**
     * Obtain an available cache.
     *
     * @return Cache
     */
    public Cache getCache() {
        // Passing null for both key and type leaves the choice of cache to the common cache behind
        // the bridge.
        return CacheBridge.getInstance().getCache(null, null);
    }

    /**
     * Obtain an available cache according to assigned the key.
     *
     * @param key    the key for cache
     * @return Cache
     */
    public Cache getCache(Object key) {
        return CacheBridge.getInstance().getCache(key, null);
    }

    /**
     * Obtain an available cache according to assigned the cache type.
     *
     * @param cacheTypeName cache type
     * @return Cache
     */
    public Cache getCacheByType(String cacheTypeName) {
        return CacheBridge.getInstance().getCache(null, cacheTypeName);
    }

    /**
     * Obtain an available cache according to assigned the key and cache type.
     *
     * @param key            the key for cache
     * @param cacheTypeName cache type
     * @return Cache
     */
    public Cache getCache(Object key, String cacheTypeName) {
        return CacheBridge.getInstance().getCache(key, cacheTypeName);
    }
}
