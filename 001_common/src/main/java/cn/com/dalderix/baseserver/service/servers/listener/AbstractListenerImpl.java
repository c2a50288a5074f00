package cn.com.dalderix.baseserver.service.servers.listener;

import java.util.HashMap;

/**
 * 监听器基类:子类实现init、work、clear
 */
public abstract class AbstractListenerImpl {
    /**
     * The state object is not kept here; a subclass that needs it must store it itself.
     */
    public AbstractListenerImpl(ListenerState ls) {
    }

    public abstract void init() throws ListenerException;

    public abstract void work(HashMap params) throws ListenerException;

    public abstract void clear() throws ListenerException;
}
