/*
 * Access event for a cache delete, passing its success flag up to AccessEvent.
 */
package cn.com.lanbemex.foundation.cache2.core.event;

public class DeleteEvent extends AccessEvent {
    public DeleteEvent(boolean suc) {
        super(suc);
    }
}
