/*
 * Keeps cached values in a plain Hashtable created by init, with no expiry or size limit.
 */
package cn.com.lanbemex.foundation.cache2.plugcache.simple;

import cn.com.lanbemex.foundation.cache2.core.ICache;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.Hashtable;

/**
 * 简单全局缓存区
 * 提供数据操作最基础、最简单的操作
 */
public class PlugSimpleCache implements ICache {
    /**
     * Null until init runs; every other method dereferences it, so calling any of them first
     * throws NullPointerException.
     */
    Hashtable cache = null;
    public PlugSimpleCache() {
        super();
        LogMgr.debug(this.getClass(), "正在创建简单缓存区PlugSimpleCache...");
    }
    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.cache2.core.ICache#clear()
     */
    public void clear() {
        cache.clear();
    }

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.cache2.core.ICache#get(java.lang.Object)
     */
    public Object get(Object key) {
        return cache.get(key);
    }

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.cache2.core.ICache#init(java.lang.String)
     */
    public boolean init(String path) {
        // The path is ignored, and a repeat call replaces the table, discarding every stored
        // entry.
        cache = new Hashtable();
        return true;
    }

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.cache2.core.ICache#put(java.lang.Object, java.lang.Object)
     */
    public void put(Object key, Object value) {
        // Hashtable rejects a null key or value with NullPointerException, and a key already
        // present has its value replaced.
        cache.put(key, value);
    }

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.cache2.core.ICache#remove(java.lang.Object)
     */
    public Object remove(Object key) {
        return cache.remove(key);
    }
}
