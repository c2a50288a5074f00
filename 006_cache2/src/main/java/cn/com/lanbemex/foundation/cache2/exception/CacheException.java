/*
 * Checked exception for cache errors, carrying only a message.
 */
package cn.com.lanbemex.foundation.cache2.exception;

public class CacheException extends Exception {
    public CacheException(String msg) {
        super(msg);
    }
}
