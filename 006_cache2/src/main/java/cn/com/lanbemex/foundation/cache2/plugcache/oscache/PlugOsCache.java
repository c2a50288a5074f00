/*
 * Implements the pluggable cache interface on an OSCache-backed BaseCacheExt, turning every key
 * into its toString() form. init builds the administrator from properties loaded through
 * PropsHelper. Every other method first checks that init has run, and if it has not, it logs at
 * debug and does nothing or returns null. The properties sit in a static field, so all instances
 * share whatever the first load produced.
 */
package cn.com.lanbemex.foundation.cache2.plugcache.oscache;

import cn.com.lanbemex.foundation.cache2.common.PropsHelper;
import cn.com.lanbemex.foundation.cache2.core.ICache;
import cn.com.lanbemex.foundation.cache2.exception.CacheException;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 使用os cache实现缓存插拔区接口
 */
public class PlugOsCache implements ICache {
    private static Logger log = Logger.getLogger(PlugOsCache.class);
    private static Properties p = null;
    //应用缓存实例
    private BaseCacheExt oscache = null;
    
    public PlugOsCache() {
        super();
    }

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.cache2.core.ICache#get(java.lang.Object)
     */
    public Object get(Object key) {
        if(oscache == null){
            log.debug("cache not inited or init failed!");
            return null;
        }
        // Goes through the one-argument lookup, which checks presence and then reads with period
        // -1, meaning no expiry; a null key throws NullPointerException at toString().
        return oscache.getOjectFromCache(key.toString());
    }

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.cache2.core.ICache#put(java.lang.Object, java.lang.Object)
     */
    public void put(Object key, Object value) {
        if(oscache == null){
            log.debug("cache not inited or init failed!");
            return ;
        }
        oscache.putObjectToCache(key.toString(), value);
    }

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.cache2.core.ICache#remove(java.lang.Object)
     */
    public Object remove(Object key) {
        if(oscache == null){
            log.debug("cache not inited or init failed!");
            return null;
        }
        return oscache.removeObject(key.toString());
    }

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.cache2.core.ICache#clear()
     */
    public void clear() {
        if(oscache == null){
            log.debug("cache not inited or init failed!");
            return ;
        }
        oscache.clear();
    }

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.cache2.core.ICache#init(java.lang.String)
     */
    public boolean init(String path) {
        try {
            if(null!=path && path.length() > 0 && null == p){
           		p =  PropsHelper.getInstance().getProperties(path);
            }
        }catch (CacheException e) {
            // A load failure is only printed; init still goes on and builds the administrator with
            // p as it stands, possibly null.
            e.printStackTrace();
        }
        oscache =  new BaseCacheExt(p);
        // True whenever the constructor returns, so a failed property load is not reported here.
        return null!=oscache;
    }
}
