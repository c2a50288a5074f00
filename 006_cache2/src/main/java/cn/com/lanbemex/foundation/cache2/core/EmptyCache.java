/*
 * No-op ICache: put and clear do nothing, get and remove return null, and init always reports
 * success.
 */
package cn.com.lanbemex.foundation.cache2.core;

/**
 * 空缓存，不缓存数据
 */
public class EmptyCache implements ICache {

	/*
	 * 不缓存数据
	 */
	public Object get(Object key) {
		return null;
	}

	/*
	 * 不缓存数据
	 */
	public void put(Object key, Object value) {
	}

	/*
	 * 不缓存数据
	 */
	public Object remove(Object key) {
		return null;
	}

	/*
	 * 总是初始化成功
	 */
	public boolean init(String path) {
		return true;
	}

	/*
	 * 不做任何操作
	 */
	public void clear() {
	}

}
