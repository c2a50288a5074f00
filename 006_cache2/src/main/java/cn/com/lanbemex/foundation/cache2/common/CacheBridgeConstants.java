/*
 * String keys for the cache bridge's XML and properties settings, plus a few defaults and type
 * names. Most constants name an XML tag, attribute or method entry, so changing a value changes
 * which names the configuration files must use; the rest set the default config path, the default
 * duration and identifier, and the names used to pick a cache algorithm or plugin.
 */
package cn.com.lanbemex.foundation.cache2.common;

public class CacheBridgeConstants {
    /**
     * Root element of the cache configuration; the next four names are its size, duration and
     * default-type settings.
     */
    public static final String XMLKEY_CACHE_TAG_ROOT = "common-cache";
    public static final String XMLKEY_CACHE_TAG_MAX_MEM_SIZE = "maxMemSize";
    public static final String XMLKEY_CACHE_TAG_MAX_BLOCK_SIZE = "maxBlockSize";
    public static final String XMLKEY_CACHE_TAG_DEFAULT_DURATION = "defaultDuration";
    public static final String XMLKEY_CACHE_TAG_DEFAULT_CACHE_TYPE = "defaultCacheType";
    public static final String XMLKEY_CACHE_TAG_CACHE = "cache";
    /**
     * Attribute names read from each cache element.
     */
    public static final String XMLKEY_CACHE_ATTRIBUTE_ENABLE = "enabled";
    public static final String XMLKEY_CACHE_ATTRIBUTE_DEFAULT = "default";
    public static final String XMLKEY_CACHE_ATTRIBUTE_DIVISION = "division";
    public static final String XMLKEY_CACHE_ATTRIBUTE_SINGLETON = "singleton";
    public static final String XMLKEY_CACHE_ATTRIBUTE_DESCRIPTION = "description";
    public static final String XMLKEY_CACHE_ATTRIBUTE_NAME = "name";
    public static final String XMLKEY_CACHE_ATTRIBUTE_CLASS = "class";
    public static final String XMLKEY_CACHE_ATTRIBUTE_CONFIGPATH = "config-path";
    /**
     * Names under which a cache element gives its init, destroy and hit methods.
     */
    public static final String XMLKEY_CACHE_METHOD_INIT = "method-init";
    public static final String XMLKEY_CACHE_METHOD_DESTROY = "method-destroy";
    public static final String XMLKEY_CACHE_METHOD_HIT = "method-hit";
    public static final String XMLKEY_CACHE_TAG_METHOD = "methods";
    /**
     * Operation names listed inside the methods element.
     */
    public static final String XMLKEY_CACHE_METHOD_PUT = "put";
    public static final String XMLKEY_CACHE_METHOD_GET = "get";
    public static final String XMLKEY_CACHE_METHOD_INDATE = "indate";
    public static final String XMLKEY_CACHE_METHOD_DURATION = "duration";
    public static final String XMLKEY_CACHE_METHOD_REMOVE = "remove";
    /**
     * Relative path used when no bridge config path is supplied.
     */
    public static final String CACHE_DEFAULT_CONFIG_PATH = "WEB-INF/mcache-config.properties";
    public static final String BRIDGE_CONFIG_PATH = "bridgeConfigPath";
	public static final String APP_WEBINFO_PATH = "WebTootPath";
    /**
     * 60 * 60 * 24 = 86400, the same value Cache uses as its default duration in seconds before
     * init, so one day.
     */
    public static final long CACHE_DEFAULT_DURATION = 60 * 60 * 24;
    /**
     * Identifier that CacheIdGenerator uses when it is given a null key.
     */
    public static final String CACHE_DEFAULT_IDETIFIER = "DftCcId";

    /**
     * Algorithm names; CacheBridge asks the factory for LRU, and the factory compares ignoring
     * case.
     */
    public static final String COMMON_CACHE_TYPE_LRU = "LRU";
    public static final String COMMON_CACHE_TYPE_FIFO = "FIFO";

    /**
     * Plugin type names, spelled the same as the matching constants in CacheConfigConstants.
     */
    public static final String CACHE_TYPE_OSCACHE = "OsCache";
    public static final String CACHE_TYPE_MEMCACHED = "Memcached";


}
