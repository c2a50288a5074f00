package cn.com.lanbemex.foundation.cache;

import cn.com.lanbemex.foundation.pool.objectpool.IObject;

import java.io.Serializable;

/**
 * <p>Title: 缓存对象</p>
 * <p>Description: 基础平台公共模块，缓存对象</p>
 */
public interface ICacheObject extends IObject,Serializable {
    /**
     * 获取数据对象
     * @return Object
     */
    public abstract Object getDataObject();

    /**
     * 获取键值
     * @return String
     */
    public abstract String getKey();

    /**
     * 刷新数据对象
     * @return boolean
     */
    public abstract boolean refresh();
}
