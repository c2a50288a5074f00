/*
 * Holds the three fields parsed from a refresh message. They stay null when the text has too few
 * "::" parts: version needs three parts, while type and name need two.
 */
package cn.com.lanbemex.foundation.cache2.cacherefresh;

import cn.com.lanbemex.foundation.action.BaseVO;

/**
 * <p>Title: VO帮工</p>
 * <p>Description: 缓存刷新消息内容VO</p>
 *
 */
public class CacheRefreshVO extends BaseVO{
    protected String cachename;
    protected String cachetype;
    protected String cacheversion;
    public CacheRefreshVO() {
    }

    public String getCachename() {
        return cachename;
    }

    public void setCachename(String cachename) {
        this.cachename = cachename;
    }

    public String getCachetype() {
        return cachetype;
    }

    public void setCachetype(String cachetype) {
        this.cachetype = cachetype;
    }

    public String getCacheversion() {
        return cacheversion;
    }

    public void setCacheversion(String cacheversion) {
        this.cacheversion = cacheversion;
    }

}
