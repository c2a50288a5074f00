/*
 * Base for cache managers. The first construction with a usable CommonCacheConfig stores that
 * config and its sizes in static fields and picks a default cache type. Subclasses then use
 * getCacheConfig, createNewCache and getEmptyCache to hand out Cache blocks. createNewCache loads
 * the configured class by name, wraps it in Cache, and inits it with the shared config and the
 * type name. Unknown, disabled or unbuildable types come back as null or the shared empty cache,
 * and callers are expected to fall back on these.
 */
package cn.com.lanbemex.foundation.cache2.core.algorithm;

import cn.com.lanbemex.foundation.cache2.core.Cache;
import cn.com.lanbemex.foundation.cache2.core.EmptyCache;
import cn.com.lanbemex.foundation.cache2.core.ICache;
import cn.com.lanbemex.foundation.cache2.core.object.BlockConfig;
import cn.com.lanbemex.foundation.cache2.core.object.CommonCacheConfig;
import cn.com.lanbemex.foundation.cache2.exception.CacheException;
import cn.com.lanbemex.foundation.cache2.exception.NoSuchCacheException;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 缓存抽象策略
 */
public abstract class AbsCommonCache {

	/**
	 * Holds 10 until a config is read, then the configured maxMemSize.
	 */
	private static int maxMemSize = 10;

	private Logger log = Logger.getLogger(AbsCommonCache.class);

	/**
	 * Holds 10 until a config is read, then the configured maxBlockSize; LRUCommonCache uses it as
	 * its eviction threshold.
	 */
	private static int maxBlockCount = 10;

	/**
	 * Static, so only the first successful construction reads the config; later instances (a
	 * rebuilt bridge) share its default type and sizes, which are static too.
	 */
	private static boolean inited = false;

	/**
	 * Shared by all instances and null until init succeeds. Until then, getCacheConfig reports
	 * every name as missing.
	 */
	private static CommonCacheConfig config = null;

	/**
	 * An empty string means no enabled type was found; setDefaultType tests its length.
	 */
	private static String dftType = "";
	
	/**
	 * Created lazily; one Cache wrapping EmptyCache is shared by every caller.
	 */
	private static Cache emptCache = null;

	/**
	 * 公共缓存初始化
	 * 
	 * @param config
	 *            缓存初始化所需配置文件
	 */
	public AbsCommonCache(CommonCacheConfig config) {
		init(config);
	}

	private boolean init(CommonCacheConfig config) {
		log.debug("common cache is initing...");
		if (!inited) {
			// A null config leaves inited false, so a later construction can try again.
			if (null == config) return false;

			// If no type is enabled, inited stays false and the sizes keep their previous values.
			inited = setDefaultType(config);
			if (!inited) return false;

			maxBlockCount = config.getMaxBlockSize();
			maxMemSize = config.getMaxMemSize();
			AbsCommonCache.config = config;
		}

		return true;
	}

	/**
	 * 设定默认缓存类型名
	 * 
	 * @param config
	 * @return
	 */
	private boolean setDefaultType(CommonCacheConfig config) {
		// Takes the first enabled entry in map iteration order, then switches to the first enabled
		// entry marked default. Disabled entries are skipped even if marked default. For example,
		// with A and B enabled and only B default, B wins. With neither marked default, the result
		// is whichever the map yields first, which for the HashMap built by CommonConfigLoader is
		// not file order.
		Map map = config.getConfigMap();
		boolean first = true;
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			BlockConfig bc = (BlockConfig) map.get(key);
			if (!bc.isCacheEnabled())
				continue;
			if (first) {
				first = false;
				dftType = key;
			}
			if (bc.isDefault()) {
				dftType = key;
				break;
			}
		}
		if (dftType.length() == 0) {
			log.debug("cache enabled expected!");
			return false;
		}
		log.debug("[" + dftType + "] been used as default type!");
		return true;
	}

	/**
	 * 取得默认缓存类型名
	 * 
	 * @return
	 */
	protected String getDefaultCacheName() {
		return dftType;
	}

	/**
	 * 根据类型名取得缓存配置信息
	 * 
	 * @param name
	 * @return
	 */
	protected BlockConfig getCacheConfig(String name)
			throws NoSuchCacheException {
		try {
			// Any exception here, such as config still being null, is logged and becomes the same
			// NoSuchCacheException as an absent name.
			if (config.getConfigMap().containsKey(name)) {
				return (BlockConfig) config.getConfigMap().get(name);
			}
		} catch (Exception ex) {
			log.debug(ex.getMessage());
		}

		throw new NoSuchCacheException(name + " not found!");
	}


	/**
	 * 取得最大缓存个数
	 * 
	 * @return Returns the maxBlockCount.
	 */
	public int getMaxBlockCount() {
		return maxBlockCount;
	}

	/**
	 * 取得最大缓存容量
	 * 
	 * @return
	 */
	public int getMaxCacheSize() {
		return maxMemSize;
	}

	/**
	 * 取得指定类型的缓存对象
	 * 
	 * @param key
	 *            分区键
	 * @param cacheTypeName
	 *            缓存类型
	 * @return
	 */
	public abstract Cache getCache(Object key, String cacheTypeName);

	/**
	 * 按类型名创建新缓存
	 * 
	 * @param cacheTypeName
	 * @return
	 */
	protected Cache createNewCache(String cacheTypeName)
			throws NoSuchCacheException {
		// An unknown name returns null without logging, leaving the caller to fall back.
		if (config.getConfigMap().containsKey(cacheTypeName)) {
			try {
				log.debug("a new cache[" + cacheTypeName + "] block been creating ...");
				return getBlockInstance(cacheTypeName);
			} catch (NoSuchCacheException e) {
				log.debug(e.getMessage() + ",a empty cache obtained!");
				return getEmptyCache();
			} catch (Exception e) {
				e.printStackTrace();
				log.debug(e.getClass() + ":" + e.getMessage());
				// Class loading, instantiation or init errors return null; getCache then hands
				// back the empty cache.
				return null;
			}
		}
		return null;
	}

	private Cache getBlockInstance(String cacheTypeName)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, CacheException, NoSuchCacheException {
		BlockConfig cfg = null;
		try {
			cfg = (BlockConfig) config.getConfigMap().get(cacheTypeName);
		} catch (NullPointerException e) {
			throw new NoSuchCacheException(cacheTypeName + " not found!");
		}
		// A disabled type yields null, which createNewCache passes on unchanged.
		if (!cfg.isCacheEnabled()) {
			log
					.debug("cache[type:" + cacheTypeName + "] is disabled!");
			return null;
		}
		String clazz = cfg.getCacheClass();
		Class cls = Class.forName(clazz);
		// The class must implement ICache and have an accessible no-argument constructor for
		// newInstance. If init returns false, the CacheException raised is turned into null by
		// createNewCache.
		if (ICache.class.isAssignableFrom(cls)) {
			Cache cache = new Cache((ICache) cls.newInstance());
			if (cache.init(config, cacheTypeName))
				return cache;
			else {
				log.debug("block init failed!");
				throw new CacheException("cache inited failed！");
			}
		} else {
			throw new CacheException(clazz + " must inherited from "
					+ ICache.class);
		}
	}

	/**
	 * @return Returns the emptCache.
	 */
	protected Cache getEmptyCache() {
		if(null == emptCache)
			emptCache = new Cache(new EmptyCache());
		return emptCache;
	}

	/**
	 * 为其他对象提供的删除方法
	 */
	public abstract void clear();
}
