/*
 * Single shared factory that makes common-cache algorithm objects from a bridge config. Only the
 * LRU name yields an object; any other name gives null.
 */
package cn.com.lanbemex.foundation.cache2.core;

import cn.com.lanbemex.foundation.cache2.common.CacheBridgeConstants;
import cn.com.lanbemex.foundation.cache2.core.algorithm.AbsCommonCache;
import cn.com.lanbemex.foundation.cache2.core.algorithm.LRUCommonCache;
import cn.com.lanbemex.foundation.cache2.core.object.CommonCacheConfig;

/**
 * Factory for common cache 
 */

public class CommonCacheFactory {
	private static CommonCacheFactory factory=null;
	private static CommonCacheConfig config=null;
	
	
	private CommonCacheFactory(CommonCacheConfig config){
		// Stored only when the first instance is built; configs passed to later getInstance calls
		// are ignored.
		CommonCacheFactory.config=config;
		
	}

	
	public static CommonCacheFactory getInstance(CommonCacheConfig config){
		if(null==factory){
			factory=new CommonCacheFactory(config);
		}
		return factory;
	}


	public AbsCommonCache getCommonCache(String type){
			
		if(CacheBridgeConstants.COMMON_CACHE_TYPE_LRU.equalsIgnoreCase(type)){
			// Compared ignoring case, so "lru" also matches, and each call builds a new
			// LRUCommonCache.
			return new LRUCommonCache(config);
		}
		
		
		// FIFO or any other name has no implementation here and gives null.
		return null;
	}

	
}
