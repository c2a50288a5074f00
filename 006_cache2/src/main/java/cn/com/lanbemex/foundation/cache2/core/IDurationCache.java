package cn.com.lanbemex.foundation.cache2.core;

/**
 * 带有时间限制的缓存接口
 */
public interface IDurationCache extends ICache {

	/**
	 * 拥有生命周期
	 * 
	 * @param key
	 * @param value
	 * @param duration
	 *        生命周期
	 */
	public void put(Object key, Object value, long duration);
}
