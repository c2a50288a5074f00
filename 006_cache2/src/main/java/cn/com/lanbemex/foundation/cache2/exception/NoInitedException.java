/*
 * Checked exception with a single constructor that takes only a message.
 */
package cn.com.lanbemex.foundation.cache2.exception;

public class NoInitedException extends Exception {
    public NoInitedException(String msg) {
        super(msg);
    }
}
