package cn.com.lanbemex.foundation.cache2;

import cn.com.lanbemex.foundation.cache2.exception.ReloadException;

/**
 * <p>Title: VO帮工</p>
 * <p>Description: 加载缓存对象方法</p>
 *
 */
public interface IObjectLoader {

    /**
     * 加载缓存对象
     *
     * @param key Object
     * @return Object
     * @throws ReloadException
     */
    public abstract Object load(Object key) throws ReloadException;

}
