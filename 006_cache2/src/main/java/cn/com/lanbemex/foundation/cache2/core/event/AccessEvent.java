/*
 * Base event for a cache access, carrying only whether the access succeeded.
 */
package cn.com.lanbemex.foundation.cache2.core.event;

/**
 * 程序访问缓存的事件基类
 */
public class AccessEvent {
    private boolean suc = true;

    public AccessEvent(boolean suc) {
        this.suc = suc;
    }

    public boolean success() {
        return suc;
    }
}
