package cn.com.lanbemex.foundation.jms;

import cn.com.lanbemex.foundation.util.IJmsSender;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * 发送JMS消息的工具类
 */
public class JmsUtil implements IJmsSender {

    /**
     * 将发送JMS信息的代码统一封装在此方法内，以简化发送JMS代码
     * 
     * @param ctx
     *            包含 Context 方法的InitialContext 实例
     * @param factoryJNDI
     *            JMS 连接工厂 JNDI
     * @param queueJNDI
     *            JMS 队列 JNDI
     * @param headMap
     *            消息属性
     * @param msgBody
     *            要发送的信息
     * @throws JMSException
     * @throws NamingException
     */
    public void sendTextMsgToJmsServer(Context ctx, String factoryJNDI,
            String queueJNDI, HashMap headMap, String msgBody) throws JMSException,
            NamingException {
        // Every call opens its own connection, session and sender and closes them before
        // returning. Nothing is pooled or reused.
        QueueSender qSender = null;
        QueueSession qs = null;
        QueueConnection qc = null;
        try {
            // 获得JMS 连接工厂
            QueueConnectionFactory qcf = (QueueConnectionFactory) ctx
                    .lookup(factoryJNDI);
            // The session is non-transacted with auto-acknowledge, so the send takes effect
            // without a commit.
            qc = qcf.createQueueConnection();
            // 创建JMS队列会话
            qs = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            // 从JNDI上下文中获得JMS队列对象
            Queue q = (Queue) ctx.lookup(queueJNDI);
            // 创建JMS队列发送器
            qSender = qs.createSender(q);
            // 创建TextMessage对象，用于存放消息
            TextMessage textMsg = qs.createTextMessage();

            // headMap must not be null, and every key must be a String or the cast fails. Values
            // must be types JMS accepts as message properties, such as String, Boolean or numeric
            // wrappers.
            Iterator keyIter = headMap.keySet().iterator();
            String key = null;
            while (keyIter.hasNext()) {
                key = (String) keyIter.next();
                textMsg.setObjectProperty(key, headMap.get(key));
            }
            textMsg.setText(msgBody);
            // 发送消息
            qSender.send(textMsg);
        } finally {
            // Closed in reverse order of creation. Each is null-checked because a lookup or create
            // may fail before later objects exist.
            if (qSender != null) {
                qSender.close();
            }
            if (qs != null) {
                qs.close();
            }
            if (qc != null) {
                qc.close();
            }
        }
    }

    /**
     * 发送消息到本地的jms 服务器
     * 
     * @param factoryJNDI
     *            JMS 连接工厂 JNDI
     * @param queueJNDI
     *            JMS 队列 JNDI
     * @param headMap
     *            消息属性
     * @param msgBody
     *            要发送的信息
     * @throws JMSException
     * @throws NamingException
     */
    public void sendTextMsgToLocalJmsServer(String factoryJNDI,
            String queueJNDI, HashMap headMap, String msgBody) throws JMSException,
            NamingException {
        // The no-argument InitialContext takes its settings from the JVM environment, such as
        // system properties or jndi.properties.
        Context ctx = new InitialContext();
        sendTextMsgToJmsServer(ctx, factoryJNDI, queueJNDI, headMap, msgBody);
    }

    /**
     * 发送消息到远程的JMS 服务器
     * 
     * @param contextFactory
     *            远程JNDI上下文工厂
     * @param providerURL
     *            远程JMS 服务的Provider URL
     * @param factoryJNDI
     *            JMS 连接工厂 JNDI
     * @param queueJNDI
     *            JMS 队列 JNDI
     * @param headMap
     *            消息属性
     * @param msgBody
     *            要发送的JMS 消息
     * @throws JMSException
     * @throws NamingException
     */

    public void sendTextMsgToRemoteJmsServer(String contextFactory,
            String providerURL, String factoryJNDI, String queueJNDI,
            HashMap headMap, String msgBody) throws JMSException, NamingException {

        Context ctx = null;
        // Only the context factory and provider URL are set; no security credentials are passed.
        Hashtable ht = new Hashtable();
        ht.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
        ht.put(Context.PROVIDER_URL, providerURL);
        ctx = new InitialContext(ht);
        sendTextMsgToJmsServer(ctx, factoryJNDI, queueJNDI, headMap, msgBody);
    }
}
