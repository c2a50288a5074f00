/*
 * Adds plain object operations over OSCache's Cache: reads that return stale content instead of
 * throwing, read-then-remove, and an existence check. Both constructors pass true as the parent's
 * third flag, and the short one also sets non-blocking, no algorithm class and capacity 0.
 */
package cn.com.lanbemex.foundation.cache2.plugcache.oscache;

import com.opensymphony.oscache.base.Cache;
import com.opensymphony.oscache.base.CacheEntry;
import com.opensymphony.oscache.base.NeedsRefreshException;

/**
 * 扩展com.opensymphony.oscache.base.Cache以增加一些简单的缓存对象操作
 */
public class BaseCache extends Cache {


	private static final long serialVersionUID = 1L;

	public Object removeObject(String key) {
        // Reads with refresh period -1 before removing, so the caller gets back the value that was
        // stored.
        Object obj = getObject(key, -1);
        removeEntry(key,null);
        return obj;
    }

    public Object getObject(String key, int time) {
        Object myValue = null;
        try {
            myValue = getFromCache(key, time);
        } catch (NeedsRefreshException nre) {
            // A stale or missing entry throws; the content it carries is returned, and
            // cancelUpdate releases the update the failed read left pending on the key, which
            // blocking reads of that key would otherwise wait on.
            myValue = nre.getCacheContent();
            cancelUpdate(key);
        }
        return myValue;
    }

    public BaseCache(boolean useMemoryCaching, boolean unlimitedDiskCache, boolean blocking, String algorithmClass, int capacity) {
        super(useMemoryCaching, unlimitedDiskCache, true, blocking, algorithmClass, capacity);
    }

    public BaseCache(boolean useMemoryCaching, boolean unlimitedDiskCache) {
        this(useMemoryCaching, unlimitedDiskCache, false, null, 0);
    }
    
    /**
     * 检查指定key的项是否存在
     * @param key
     * @return
     */
    public boolean contain(String key){
        CacheEntry cacheEntry = getCacheEntry(key, null, null);
        return null != cacheEntry;
    }
    
    public void clear(){
        super.clear();
    }
    
}
