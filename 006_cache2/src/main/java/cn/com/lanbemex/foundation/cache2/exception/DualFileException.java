/*
 * Checked exception for a missing auxiliary cache file, carrying only a message.
 */
package cn.com.lanbemex.foundation.cache2.exception;

/**
 * 缓存缺少辅助文件错误
 */
public class DualFileException extends Exception {
    public DualFileException(String message) {
        super(message);
    }
}
