package cn.com.lanbemex.foundation.cache2.jscache;

/**
 * Contract for a page cache: initialization, reload for a given Version, and content lookup by
 * resource name.
 */
public interface IPageCacheInterface {
    //初始化方法
    public void init();

    //重新加载方法
    public void reLoad(Version version) throws Exception;

    //根据资源名获得缓存内容
    public String getJson(String resource) throws Exception;
}
