/*
 * Hands out Cache blocks keyed by partition key and type, kept in one static SequencedHashMap used
 * as a recency list. A hit is removed and put back, which moves it to the end. A miss creates a
 * block and, when the map already holds the maximum block count, first evicts the head. All map
 * access is synchronized on the map itself. For types without division the key is ignored, so one
 * block serves the whole type.
 */
package cn.com.lanbemex.foundation.cache2.core.algorithm;

import cn.com.lanbemex.foundation.cache2.common.CacheIdGenerator;
import cn.com.lanbemex.foundation.cache2.core.Cache;
import cn.com.lanbemex.foundation.cache2.core.object.CommonCacheConfig;
import cn.com.lanbemex.foundation.cache2.exception.NoSuchCacheException;

import org.apache.commons.collections.SequencedHashMap;
import org.apache.log4j.Logger;

/**
 * LRU算法(最近最少使用)的缓存管理器
 */
public class LRUCommonCache extends AbsCommonCache {

	/**
	 * Static, so every instance shares it. Insertion order is recency order, and the head is the
	 * least recently fetched block.
	 */
	private static SequencedHashMap map = new SequencedHashMap();

	private Logger log = Logger.getLogger(LRUCommonCache.class);

	public LRUCommonCache(CommonCacheConfig config) {
		super(config);
	}

	public Cache getCache() {
		return getCache(null, null);
	}

	public Cache getCache(Object key) {
		return getCache(key, null);
	}

	/*
	 * 取得缓存块，命中的块移到队尾，未命中时新建并在满时淘汰最早的块
	 */
	public Cache getCache(Object key, String cacheTypeName) {
		if (null == cacheTypeName)
			cacheTypeName = getDefaultCacheName();
		try {
			// An unknown type returns the shared empty cache, which is never stored in the map.
			if (!getCacheConfig(cacheTypeName).isCacheDivision()) {
				key = null;
				log.debug("cache[" + cacheTypeName + "] can not divided!");
			}
		} catch (NoSuchCacheException e1) {
			log.debug("A empty cache returned!");
			return getEmptyCache();
		}
		// With the key nulled above, all callers of a non-division type get the same id and
		// therefore the same block.
		Object keyId = CacheIdGenerator.getCacheFullId(key, cacheTypeName);
		synchronized (map) {
			Object block = null;
			if (map.containsKey(keyId)) {
				// Removing and then putting the block again below moves it to the end of the
				// order.
				block = map.remove(keyId);
			} else {
				try {
					block = createNewCache(cacheTypeName);
					if (null == block) {
						log.debug("A empty cache returned!");
						return getEmptyCache();
					}
					log.debug("a block[name:" + keyId + " type:" + cacheTypeName
							+ "] created!");
				} catch (NoSuchCacheException e) {
					e.printStackTrace();
					return null;
				}
				// Eviction runs after creation and before the put. For example, with a maximum of
				// 10 and 10 blocks held, the head is dropped and the new block brings the count
				// back to 10.
				if (full()) {
					log.debug("cache is full,some block will been removed!");
					removeCache();
				}
			}
			// A null block from createNewCache is never stored; an empty cache is returned instead.
			map.put(keyId, block);
			Cache cache = (Cache) block;
			return cache;
		}
	}

	private boolean full() {
		// Uses >= so that the put following eviction does not push the count past the maximum.
		return map.size() >= this.getMaxBlockCount();
	}

	/*
	 * 移除最早使用的缓存块
	 */
	private Cache removeCache() {
		Object key;
		Cache rc;
		synchronized (map) {
			// The first key is the block fetched least recently.
			key = map.getFirstKey();
			rc = (Cache) map.remove(key);
			log.debug("block[" + key + "] been removed!");
		}
		return rc;
	}

	public void clear() {
		log.debug("cleaning cache...");
		synchronized (map) {
			// Removes one head at a time until empty; the nested lock on the same map is
			// reentrant. Each block is emptied too: CacheClientInvoker keeps the block it got.
			while (map.keySet().iterator().hasNext()) {
				Cache block = removeCache();
				if (block != null)
					block.clear();
			}
		}
	}

	/**
	 * Passing a null key gives a non-partitioned lookup of the named type.
	 */
	public Cache getCacheByType(String cacheName) {
		return getCache(null, cacheName);
	}

}
