/*
 * Checked exception for a failed cache reload, carrying only a message.
 */
package cn.com.lanbemex.foundation.cache2.exception;

/**
 * 重新加载缓存错误类
 */
public class ReloadException extends Exception {
    public ReloadException(String msg) {
        super(msg);
    }
}
