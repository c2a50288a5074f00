/*
 * Checked exception for failures building a bridge, with message, message-and-cause and cause-only
 * constructors.
 */
package cn.com.lanbemex.foundation.cache2.exception;

/**
 * 桥创建错误
 */
public class BridgeBuildException extends Exception {
    public BridgeBuildException(String msg) {
        super(msg);
    }

    public BridgeBuildException(String msg, Throwable t) {
        super(msg, t);
    }

    public BridgeBuildException(Throwable t) {
        super(t);
    }
}
