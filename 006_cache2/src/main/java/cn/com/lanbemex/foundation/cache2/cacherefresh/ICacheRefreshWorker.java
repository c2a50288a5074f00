package cn.com.lanbemex.foundation.cache2.cacherefresh;

/**
 * <p>Title: VO帮工</p>
 * <p>Description: 对外接口，业务系统收到该消息后由本接口进行刷新数据</p>
 *
 */
public interface ICacheRefreshWorker {
    /**
     * Called for every parsed text message, whatever its type.
     */
    void refreshCache(String cachename);
}
