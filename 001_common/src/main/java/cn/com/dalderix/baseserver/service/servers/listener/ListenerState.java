package cn.com.dalderix.baseserver.service.servers.listener;

/**
 * 监听器的状态对象,由创建监听器者交给监听器
 */
public class ListenerState {
}
