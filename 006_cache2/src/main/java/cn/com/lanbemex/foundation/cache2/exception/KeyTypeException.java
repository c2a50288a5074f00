/*
 * Checked exception for a key of the wrong type, carrying only a message.
 */
package cn.com.lanbemex.foundation.cache2.exception;

/**
 *  key类型错误类
 */
public class KeyTypeException extends Exception {
    public KeyTypeException(String msg) {
        super(msg);
    }
}
