/*
 * Wraps an ICache plugin with expiry and hit counting. init picks the block config for a type,
 * sets the default duration and checks the plugin class name. For the memcached and MongoDB
 * plugins, put, get and remove pass straight through. For every other plugin, values are stored as
 * ValueObjects carrying their store time and duration, expired entries are dropped on get, and
 * put, get, remove and clear are reported to a CacheStatus.
 */
package cn.com.lanbemex.foundation.cache2.core;

import cn.com.lanbemex.foundation.cache2.core.event.ClearEvent;
import cn.com.lanbemex.foundation.cache2.core.event.DeleteEvent;
import cn.com.lanbemex.foundation.cache2.core.event.GetEvent;
import cn.com.lanbemex.foundation.cache2.core.event.PutEvent;
import cn.com.lanbemex.foundation.cache2.core.object.BlockConfig;
import cn.com.lanbemex.foundation.cache2.core.object.CommonCacheConfig;
import cn.com.lanbemex.foundation.cache2.core.object.ValueObject;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * cache entity.
 */

public class Cache {
    private ICache cache = null;
    private CacheStatus status = null;
    private boolean isMemcache = false;
    private boolean isMongodb = false;
    private static final Log log = LogFactory.getLog(Cache.class);
    /**
     * Default duration in seconds for put without a duration; init replaces it with the configured
     * value.
     */
    private long dftDuration = 60 * 60 * 24;

    public Cache(ICache c) {
        this.cache = c;
        this.status = new CacheStatus();
    }

    public boolean init(CommonCacheConfig config, String cacheTypeName) {
        // cacheTypeName must be a key of the config map, otherwise block is null and getCacheClass
        // throws.
        BlockConfig block = (BlockConfig) config.getConfigMap().get(cacheTypeName);

        String className = block.getCacheClass();
        this.dftDuration = config.getDuration();
        //memcached don't use map status during  Cached cache,it cached by himself.
        isMemcache = ("cn.com.lanbemex.foundation.cache2.plugcache.memcache.PlugMemCached").equalsIgnoreCase(className);
        isMongodb = ("cn.com.lanbemex.foundation.cache2.plugcache.mongodb.PlugMongodbCache").equalsIgnoreCase(className);

        String path = ((BlockConfig) config.getConfigMap().get(cacheTypeName)).getCacheConfigPath();
        // The plugin's own init result is what this method returns.
        return cache.init(path);
    }

    public void put(Object key, Object value, long duration) {


        //memcached 增加一个新属性：duration 即存活期。
        if (isMongodb) {
            cache.put(key, value);
        } else if (isMemcache) {
            ((IDurationCache) cache).put(key, value, duration);
        } else {
            try {
                // Checked before writing, so the put only counts as new when the key was absent or
                // expired; overwriting a live key leaves the count unchanged.
                boolean exist = contain(key);
                // Duration is in seconds; for example 60 stored at 10:00:00 expires just after
                // 10:01:00.
                Object obj = new ValueObject(key, value, new Date(), duration);
                cache.put(key, obj);
                status.access(new PutEvent(!exist));

            } catch (Exception ex) {
                // A failing put is printed and dropped, and no put event is recorded.
                ex.printStackTrace();

            }
        }
    }

    public void put(Object key, Object value) {
        // Uses 86400 until init loads the configured duration.
        put(key, value, this.dftDuration);
    }

    public Object remove(Object key) {
        // Plugin results come back unchanged and no delete event is recorded.
        if (isMemcache || isMongodb) {
            return cache.remove(key);
        } else {
            try {
                Object obj = (Object) cache.remove(key);
                // Only a real removal counts as a success, so count drops only when an entry
                // existed.
                status.access(new DeleteEvent(null != obj));
                if (null == obj) {
                    return null;
                }
                // Returns the stored value, not the wrapper.
                return ((ValueObject) obj).getValue();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    public void clear() {
        try {
            cache.clear();
            // The clear event resets visits, hits and count together.
            status.access(new ClearEvent(true));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Object get(Object key) {
        if (isMemcache || isMongodb) {
            // No expiry check and no statistics on this path.
            return cache.get(key);
        } else {
            try {
                Object obj = cache.get(key);

                Object value = null;
                if (null != obj) {
                    ValueObject vo = (ValueObject) obj;
                    if (!overdue(vo)) {
                        value = vo.getValue();
                    } else {
                        // An expired entry is removed as it is read; that records a delete event,
                        // and the read below still counts as a miss.
                        remove(key);
                    }

                }
                // Every wrapped read adds one visit, and a hit only when a live value is returned.
                status.access(new GetEvent(null != value));
                return value;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached only when the wrapped read threw.
        return null;
    }

    public Date getInTime(Object key) {

        // Reads the raw entry without an expiry check, so an expired entry still reports its store
        // time; plugin values that are not ValueObjects give null.
        Object obj = cache.get(key);
        if (null == obj) {
            return null;
        }
        if (obj instanceof ValueObject) {
            ValueObject vo = (ValueObject) obj;
            return vo.getIndate();
        }
        return null;
    }

    public long getDuration(Object key) {

        // An absent key and an unwrapped value both give -1, the same as a stored duration of -1.
        Object obj = cache.get(key);
        if (null == obj) {
            return -1;
        }
        if (obj instanceof ValueObject) {
            ValueObject vo = (ValueObject) obj;
            return vo.getDuration();
        }
        return -1;
    }

    public boolean contain(Object key) {
        try {
            Object obj = cache.get(key);
            if (obj == null) {
                return false;
            } else if (!(obj instanceof ValueObject)) {
                return true;
            }
            if (overdue((ValueObject) obj)) {
                return false;
            }
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    public CacheStatus getStatus() {
        return this.status;
    }

    private boolean overdue(ValueObject vo) {
        // A duration of zero or less never expires.
        if (vo.getDuration() <= 0) {
            return false;
        }
        // Strict comparison: stored at 1,000,000 ms with duration 5, the entry is still live at
        // 1,005,000 ms and overdue at 1,005,001 ms.
        return vo.getIndate().getTime() + vo.getDuration() * 1000 < new Date().getTime();
    }

}
