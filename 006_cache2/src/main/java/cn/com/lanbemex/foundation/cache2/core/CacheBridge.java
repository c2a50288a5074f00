package cn.com.lanbemex.foundation.cache2.core;

import cn.com.lanbemex.foundation.cache2.common.CacheBridgeConstants;
import cn.com.lanbemex.foundation.cache2.core.algorithm.AbsCommonCache;
import cn.com.lanbemex.foundation.cache2.core.object.CommonCacheConfig;

import org.apache.log4j.Logger;

/**
 * Please use me before any method  !!!
 * bridge configuration.
 */

public class CacheBridge {
    private static Logger log = Logger.getLogger(CacheBridge.class);
    private static CacheBridge bridge = null;
    private static CommonCacheConfig config = null;
    private static boolean inited = false;
    private static AbsCommonCache commonCache = null;

    private CacheBridge() {
    }


    public static CacheBridge getInstance() {
        if (null == bridge) {
            bridge = new CacheBridge();
        }
        return bridge;
    }

    /**
     * build the cache bridge from the configuration.
     *
     * @param bean the config file
     * @return true-succed,false--failed
     */
    public boolean build(ConfigPathBean bean) {
        log.debug("bridge building...");

        // A null result from the loader marks the bridge as not built.
        config = CommonConfigLoader.getInstance().load(bean);
        inited = null != config;
        if (inited) {
            // Always builds the LRU common cache regardless of configuration.
            commonCache = CommonCacheFactory.getInstance(config).getCommonCache(CacheBridgeConstants.COMMON_CACHE_TYPE_LRU);
        }
        log.debug("inited " + (inited ? "succed!" : "failed!"));

        return inited;
    }

    /**
     * obtain an available cache with assigned the key and cache type.
     *
     * @param key    key value
     * @param cacheTypeName cache type
     * @return cache
     */
    public Cache getCache(Object key, String cacheTypeName) {
        // Before build succeeds callers get a working but empty Cache rather than null.
        if (!inited) {
            log.debug("CacheBridge need been inited first!");
            return new Cache(new EmptyCache());
        }
        Cache c = commonCache.getCache(key, cacheTypeName);
        // After building, a key or type that matches no usable cache gets the empty cache.
        log.debug(c == null ? "cache get failed,check your paraments!" : "yes,cache get succed!");
        return c;
    }


    public void clear() {
        if (inited && commonCache != null) {
            commonCache.clear();
        }
    }
}
