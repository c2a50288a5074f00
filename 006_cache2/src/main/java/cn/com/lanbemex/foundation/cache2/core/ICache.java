package cn.com.lanbemex.foundation.cache2.core;

/**
 * 缓存接口
 */
public interface ICache {
	/**
	 * 取得key对应的缓存对象
	 * 
	 * @param key
	 * @return
	 */
	public Object get(Object key);

	/**
	 * 放置key/value到缓存
	 * 
	 * @param key
	 * @param value
	 */
	public void put(Object key, Object value);

	/**
	 * 移除key对应的缓存对象
	 * 
	 * @param key
	 * @return
	 */
	public Object remove(Object key);

	/**
	 * 缓存初始化
	 * 
	 * @param configPath
	 * @return
	 */
	public boolean init(String configPath);

	/**
	 * 清空所有缓存对象
	 */
	public void clear();

}
