package cn.com.lanbemex.foundation.util;

import java.util.HashMap;

/**
 * 发送JMS文本消息的接口(实现类为cn.com.lanbemex.foundation.jms.JmsUtil,SysUtil按类名加载)
 */
public interface IJmsSender {

    /**
     * Failures reach the caller as exceptions, which the caller must handle.
     */
    public void sendTextMsgToLocalJmsServer(String factoryJNDI, String queueJNDI, HashMap headMap, String msgBody) throws Exception;

    public void sendTextMsgToRemoteJmsServer(String contextFactory, String providerURL, String factoryJNDI, String queueJNDI,
            HashMap headMap, String msgBody) throws Exception;
}
