/*
 * Builds string ids: a cache key is the prefix CKP plus the object's toString, and a full id puts
 * the type name before that key.
 */
package cn.com.lanbemex.foundation.cache2.common;

public class CacheIdGenerator {
    private static final String CACHE_KEY_PREFIX = "CKP";
    private static final String OBJECT_KEY_PREFIX = "OKP";

    public static Object getCacheKeyByIdtifier(Object object) {
        if (null == object) {
            // A null key falls back to the default identifier, giving CKP followed by that
            // constant rather than failing.
            return getCacheKeyByIdtifier(CacheBridgeConstants.CACHE_DEFAULT_IDETIFIER);
        }
        return new StringBuffer().append(CACHE_KEY_PREFIX).append(object.toString()).toString();
    }

    public static Object getCacheFullId(Object key, String keyTypeName) {

        // StringBuffer prints a null type as the text null; for example key 7 with type LRU gives
        // LRUCKP7.
        return new StringBuffer().append(keyTypeName).append(getCacheKeyByIdtifier(key)).toString();
    }
}
