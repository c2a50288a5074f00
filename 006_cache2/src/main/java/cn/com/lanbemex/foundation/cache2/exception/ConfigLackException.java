/*
 * Checked exception signalling missing configuration, carrying only a message.
 */
package cn.com.lanbemex.foundation.cache2.exception;

public class ConfigLackException extends Exception {
    public ConfigLackException(String msg) {
        super(msg);
    }
}
