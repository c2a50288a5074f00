/*
 * Holds one configured cache: a name, which CacheManager uses as its map key, an informational
 * implementation class name, the container that stores objects, an optional listener bound to that
 * container, and a description. CacheManager builds it with the no-arg constructor and fills it
 * through the setters while parsing configuration.
 */
package cn.com.lanbemex.foundation.cache;

/**
 * <p>Title: 缓存元素</p>
 * <p>Description: 基础平台公共模块</p>
 * <p>缓存ID项,定义一个缓存</p>
 */
public class CacheElement {
	/**
	 * 缓存名字
	 */
	private String name;
	/**
	 * 缓存的实现类名字，可以为空，用于统计
	 */
	private String cacheObject;
	/**
	 * 缓存容器
	 */
	private ICacheContainer cacheContainer;
	/**
	 * 缓存监听器
	 */
	private ICacheListener cacheListener;
	/**
	 * 描述
	 */
	private String description;

    public CacheElement() {
    }

    /**
     * May be null if the configured container class could not be created, since the element is
     * still registered in that case.
     */
    public ICacheContainer getCacheContainer() {
        return cacheContainer;
    }

    public ICacheListener getCacheListener() {
        return cacheListener;
    }

    public String getCacheObject() {
        return cacheObject;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setCacheContainer(ICacheContainer cacheContainer) {
        this.cacheContainer = cacheContainer;
    }

    public void setCacheListener(ICacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    public void setCacheObject(String cacheObject) {
        this.cacheObject = cacheObject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The name is read once when CacheManager stores the element, so changing it afterwards does
     * not re-key the map entry.
     */
    public void setName(String name) {
        this.name = name;
    }
}
