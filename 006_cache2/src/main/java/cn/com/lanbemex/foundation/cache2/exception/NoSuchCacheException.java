/*
 * Checked exception for a cache that cannot be found, with message, message-and-cause and cause
 * constructors.
 */
package cn.com.lanbemex.foundation.cache2.exception;

public class NoSuchCacheException extends Exception {
    public NoSuchCacheException(String msg) {
        super(msg);
    }

    public NoSuchCacheException(String msg, Throwable t) {
        super(msg, t);
    }

    public NoSuchCacheException(Throwable t) {
        super(t);
    }
}
