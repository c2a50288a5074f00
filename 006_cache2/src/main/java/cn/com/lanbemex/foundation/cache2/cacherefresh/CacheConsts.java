/*
 * Holds the two cache-type tags carried in refresh messages and the topic JNDI name that sender
 * and receiver share.
 */
package cn.com.lanbemex.foundation.cache2.cacherefresh;

/** 
 * <p>Title: VO帮工</p>
 * <p>Description: 缓存刷新消息类型</p>
 *
 */
public class CacheConsts {
    public static String CACHE_TYPE_BASECODE="BASECODE";
    public static String CACHE_TYPE_LOCAL="LOCAL";
    public static String CACHE_TOPICNAME="CacheRefreshTopic";
}
