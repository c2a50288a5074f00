/*
 * Checked exception for a method not defined for a cache block, built from a message, a message
 * and cause, or a cause.
 */
package cn.com.lanbemex.foundation.cache2.exception;

/**
 * 缓存块对应所用的方法未定义错误
 */
public class MethodUnDefinedException extends Exception {
    public MethodUnDefinedException(String msg) {
        super(msg);
    }

    public MethodUnDefinedException(String msg, Throwable t) {
        super(msg, t);
    }

    public MethodUnDefinedException(Throwable t) {
        super(t);
    }
}
