/*
 * Adapts the MemCached singleton to IDurationCache, using each key's toString form. init stores
 * the path and fetches the singleton. On any exception, each operation refetches the singleton
 * with that path and retries once, and a second failure propagates. Without init the field is
 * null, so the first attempt fails and the retry builds the singleton from the default local
 * server, because the path is null.
 */
package cn.com.lanbemex.foundation.cache2.plugcache.memcache;

import cn.com.lanbemex.foundation.cache2.core.IDurationCache;

public class PlugMemCached implements IDurationCache {

	private MemCached cache=null; 
	
	private String configpath;
	
	@Override
	public void clear() {
		try{
			cache.clear();
		}catch(Exception e){
			getCache();
			cache.clear();
		}
	}

	@Override
	public Object get(Object key) {
		try{
			return cache.get(key.toString());
		}catch(Exception e){
			getCache();
			return cache.get(key.toString());
		}
	}

	@Override
	public boolean init(String path) {
		configpath=path;
		cache = getCache();
		return null != cache;
	}

	@Override
	public void put(Object key, Object value) {
		try{
			cache.add(key.toString(), value);
		}catch(Exception e){
			getCache();
			cache.add(key.toString(), value);
		}		
	}

	@Override
	public void put(Object key, Object value, long duration) {
		try{
			cache.add(key.toString(), value,duration);
		}catch(Exception e){
			getCache();
			cache.add(key.toString(), value,duration);
		}				
	}

	@Override
	public Object remove(Object key) {
		try{
			return cache.delete(key.toString());
		}catch(Exception e){
			getCache();
			return cache.delete(key.toString());
		}		
	}

	/**
	 * Also assigns the field, so callers that ignore the return value still retry against the
	 * fetched instance.
	 */
	private MemCached getCache(){
		cache=MemCached.getInstance(configpath);
		return cache;
	}
}
