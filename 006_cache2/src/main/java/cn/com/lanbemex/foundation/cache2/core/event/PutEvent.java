/*
 * Access event for a cache write, passing its success flag up to AccessEvent.
 */
package cn.com.lanbemex.foundation.cache2.core.event;

public class PutEvent extends AccessEvent {
    public PutEvent(boolean suc) {
        super(suc);
    }
}
