package cn.com.lanbemex.foundation.cache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Title: 缓存对象容器</p>
 * <p>Description: 缓存对象容器，用于容纳缓存对象</p>
 */
public interface ICacheContainer {
    /**
     * 从缓存中取出对象。
     * @param key String
     * @return ICacheObject
     */
    public abstract ICacheObject get(String key);

    /**
     * 向缓存放入对象
     * @param bo ICacheObject
     */
    public abstract void put(ICacheObject bo);

    /**
     * 刷新对象
     */
    public abstract void refresh();

    /**
     * 设置缓存的最大容量
     * @param capacity long
     */
    public abstract void setCapacity(long capacity);

    /**
     * 刷新容器
     */
    public abstract void flush();

    /**
     * 容器已经装的满了，不能再放入任何对象
     * @return boolean
     */
    public abstract boolean isFull();

    /**
     * 刷新列表中指定键值的对象
     * @param keyList ArrayList
     */
    public abstract void refresh(ArrayList keyList);

    /**
     * Receives the PARAM name and value pairs taken from the cache config.
     */
    public abstract void setParamMap(HashMap paramMap);
    
    /**
     * Used only to report how many objects the container holds after a put.
     */
    public abstract long getSize();
}
