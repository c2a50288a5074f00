package cn.com.dalderix.baseserver.service.servers.listener;

/**
 * 监听器工作异常
 */
public class ListenerException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The cause is kept so the underlying failure is reported with this exception.
     */
    public ListenerException(String message, Throwable cause) {
        super(message, cause);
    }
}
