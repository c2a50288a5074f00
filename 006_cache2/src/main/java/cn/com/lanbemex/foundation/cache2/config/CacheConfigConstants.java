/*
 * Element and attribute names for the cached-object XML, which describes each cached object and
 * how it is reloaded, plus the known reload types and cache names.
 */
package cn.com.lanbemex.foundation.cache2.config;

public class CacheConfigConstants {
    public static final String XML_NODENAME_CACHEOBJECTS = "cache-objects";
    public static final String XML_NODENAME_CACHEOBJECT = "cache-object";
    /**
     * Attributes of one cache-object element; each maps onto a field of CachedObjectConfig.
     */
    public static final String XML_CACHEOBJECT_ATTRIBUTTE_NAME = "name";
    public static final String XML_CACHEOBJECT_ATTRIBUTTE_OBJECT = "object";
    public static final String XML_CACHEOBJECT_ATTRIBUTTE_KEY = "key";
    public static final String XML_CACHEOBJECT_ATTRIBUTTE_CACHETYPE = "cacheType";
    public static final String XML_CACHEOBJECT_ATTRIBUTTE_DUTATION = "duration";
    public static final String XML_CACHE_GROUP_KEY = "cachegroup";
    public static final String XML_CACHEOBJECT_ATTRIBUTTE_STORE_TRUE_KEY_VALUE = "storeTrueKeyValue";

    /**
     * A reloader element names a type, a class and a source.
     */
    public static final String XML_NODENAME_RELODER = "reloader";
    public static final String XML_RELODER_ATTRIBUTTE_type = "type";
    public static final String XML_RELODER_ATTRIBUTTE_CLASS = "class";
    public static final String XML_RELODER_ATTRIBUTTE_SRC = "src";

    /**
     * Values accepted in the reloader type attribute.
     */
    public static final String RELOAD_TYPE_CUSTOM = "custom";
    public static final String RELOAD_TYPE_DB = "db";
    public static final String RELOAD_TYPE_XML = "xml";

    /**
     * Cache names; the first two match the type names in CacheBridgeConstants.
     */
    public static final String CACHE_OSCACHE = "OsCache";
    public static final String CACHE_MEMCAHED = "Memcached";
    public static final String CACHE_SIMPLECACHE = "SimpleCache";
}
