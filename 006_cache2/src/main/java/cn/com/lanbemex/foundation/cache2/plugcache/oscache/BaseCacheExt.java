package cn.com.lanbemex.foundation.cache2.plugcache.oscache;

import com.opensymphony.oscache.base.AbstractCacheAdministrator;
import com.opensymphony.oscache.base.events.CacheEventListener;
import com.opensymphony.oscache.base.persistence.PersistenceListener;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * base cache 的代理，用于扩展或修改BaseCache缓存的基本操作的动作
 */
public class BaseCacheExt extends AbstractCacheAdministrator {

    private static final long serialVersionUID = 1L;
    private static final transient Logger log = Logger.getLogger(BaseCacheExt.class);
    private Object idetifier = null;//用于标识oscache
    
    private BaseCache appliactioncache = null;

    /**
     * Used when no cache.duration property is set; init() replaces it otherwise.
     */
    private long duration = 86400;
    private String objDefaultDuration = "cache.duration";
    
    public void init() {
        // A non-numeric cache.duration makes Long.parseLong throw NumberFormatException, so init()
        // fails.
        String d = getProperty(this.objDefaultDuration);
        if(d != null){
            setObjectDefaultDuration(Long.parseLong(d));
        }
    }
    
    public void setIdetifier(Object id){
        idetifier = id;
    }
    
    public Object getIdetifier(){
        return idetifier;
    }
    
    
    
    public void setObjectDefaultDuration(long duration) {
        this.duration = duration;
    }
    
    public long getObjecDefaulttDuration() {
        return this.duration;
    }

    public BaseCacheExt() {
        // Passes null properties on to the administrator.
        this(null);
    }

    public BaseCacheExt(Properties p) {
        super(p);
        log.info("Constructed BaseCacheAdmin()");
    }


    /**
     * 获得底层的cache实例
     * 如果底层实例未创建则会创建
     * @return cache
     */
    private BaseCache getCache() {
        // The cache is built on first use, not in the constructor. Every later call shares that
        // one instance.
        if (appliactioncache == null) {
            appliactioncache = createCache();
        }else{
            log.info("using existed oscache instance!");
        }
        return appliactioncache;
    }
    
    public void destroy(){
        log.info("destroy appliactioncache...");
        // Only hands the cache to the listener finalization; stored entries are not cleared here.
        super.finalizeListeners(appliactioncache);
    }


    /**
     * Creates a new <code>BaseCache</code> instance.
     * <p/>
     * By default, the standard listeners are attached (to handle scope flushing).</p>
     * @return The newly created cache.
     */
    private BaseCache createCache() {
        log.info("Creating new oscache instance!");
        // Memory, disk, blocking, algorithm and capacity settings come from the properties read by
        // the administrator's constructor.
        BaseCache newCache = new BaseCache(isMemoryCaching(), isUnlimitedDiskCache(),
            isBlocking(), algorithmClass, cacheCapacity);
        // Attaches the listeners configured in the properties before the cache is handed out.
        configureStandardListeners(newCache);
        return newCache;
    }
    
    /**
     * 向cache中添加一个group等于null的缓存对象,即没有任务组的缓存对象
     * @param key
     * @param object
     */
    public void putObjectToCache(String key, Object object){
       // A null group array means the entry belongs to no group.
       this.putObjectToCache(key, object, null);
    }
    
    /**
     * 向cache中添加一个缓存对象
     * @param key
     * @param object
     * @param groups
     */
    public void putObjectToCache(String key, Object object, String[] groups){
        getCache().putInCache(key, object, groups);
    }
    
    /**
     * 从cache中取出一个对象
     * @param key
     * @param time 刷新周期，-1表示不过期
     * @return
     */
    public Object getOjectFromCache(String key, int time){
        return getCache().getObject(key, time);
    }
    
    /**
     * 从cache中取出一个对象
     * @param key
     * @return
     */
    public Object getOjectFromCache(String key){
        // Absent keys return null. Present keys are read with -1, so they never expire.
        if(this.containsObject(key)){
        	return this.getOjectFromCache(key, -1);
        }
        return null;
    }
    
    /**
     * 从cache中删除指定对象
     * @param key
     * @return
     */
    public Object removeObject(String key){
       Object obj = getCache().removeObject(key);
       return obj ;
    }
    
    public void clear(){
        getCache().clear();
    }
    /**
     * 检查缓存中的指定对象是否存在
     * @param key
     * @return
     */
    public boolean containsObject(String key){
        return getCache().contain(key);
    }
    
    /**
     * Sets the cache's capacity (measured in number of entries it can hold).
     *
     * @param capacity the maximum number of entries in the cache.
     */
    public void setCapacity(int capacity){
        // Like every accessor here, this creates the cache if it does not exist yet.
        this.getCache().setCapacity(capacity);
    }
    
    /**
     * Sets the persistence listener for this cache.
     *
     * @param listener the new persistence listener implementation
     */
    public void setPersistenceListener(PersistenceListener listener) {
        this.getCache().setPersistenceListener(listener);
    }
    
    /**
     * Removes a <code>CacheEventListener</code> from the list of listeners to
     * notify when a cache entry has flushed, put, or removed.
     *
     * @param listener the CacheEventListener instance to remove.
     */
    public void removeCacheEventListener(CacheEventListener listener, Class eventClass) {
        this.getCache().removeCacheEventListener(listener, eventClass);
    }
    
    /**
     * Registers a <code>CacheEventListener</code> with the list of listeners
     * to notify when an cache entry flushes, puts, or removes.
     *
     * @param listener the fully-constructed CacheEventListener [implementation
     *                 instance] to register.
     * @param eventClass The class of the eventClass listener to add.
     */
    public void addCacheEventListener(CacheEventListener listener, Class eventClass) {
        this.getCache().addCacheEventListener(listener, eventClass);
    }
    
   
}
