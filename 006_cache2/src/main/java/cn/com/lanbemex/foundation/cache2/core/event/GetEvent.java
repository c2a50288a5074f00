/*
 * Access event for a cache read, passing its success flag up to AccessEvent.
 */
package cn.com.lanbemex.foundation.cache2.core.event;

public class GetEvent extends AccessEvent {
    public GetEvent(boolean suc) {
        super(suc);
    }
}
