/*
 * Sample worker that only prints the name it is asked to refresh; the loader can create it from
 * the "reloader" parameter.
 */
package cn.com.lanbemex.foundation.cache2.cacherefresh;

/**
 * <p>Title: VO帮工</p>
 * <p>Description: 客户端处理的类</p>
 *
 */
public class CacheRefreshWorkerImpl implements ICacheRefreshWorker {
    public CacheRefreshWorkerImpl() {
    }


    public void refreshCache(String cachename) {
        //TODO 实现客户端刷新缓存的功能。
        System.out.println("刷新缓存测试成功："+cachename);
    }

}
