/*
 * Access event for a cache clear, passing its success flag up to AccessEvent.
 */
package cn.com.lanbemex.foundation.cache2.core.event;

public class ClearEvent extends AccessEvent {
    public ClearEvent(boolean suc) {
        super(suc);
    }
}
