/*
 * Pooled base for queue senders. A subclass's init opens the connection on first use and fills the
 * shared message field, and sendMessage then sends that message on qsender and clears its body.
 * The connection manager, sender and message last for the object's whole pooled life, since reset
 * clears nothing. isClosed tells JmsManagerExt whether to return the object to the pool or release
 * it.
 */
package cn.com.lanbemex.foundation.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.objectpool.IObject;
import cn.com.lanbemex.foundation.pool.objectpool.IReleasableObject;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueSender;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JMS消息发送的抽象类。<br>
 * 通过pool进行管理<br>
 * 子类通过init()方法初始化连接并设置消息内容<br>
 * 使用sendMessage()方法进行消息的发送。
 */
public abstract class JmsMessageSender implements IObject, IReleasableObject {

    private static Log log = LogFactory.getFactory().getInstance(JmsMessageSender.class);

    protected JmsConnectionManager jcm;
    protected QueueSender qsender;
    /**
     * Filled by the subclass init and reused across sends, so its body is cleared after each send
     * and after each failure.
     */
    protected Message message;
    //标识是否已使用过(消息发送)
    private boolean used;
    /**
     * Set once initConnection succeeds; until then, isClosed reports open.
     */
    private boolean isInit = false;

    /**
     * 初始化
     */
    protected void initConnection(String jmsName) throws JMSException, NamingException {
        jcm = new JmsConnectionManager(jmsName, false);
        qsender = jcm.createSender();
        isInit = true;
    }

    public abstract void init(String jmsName, Object msg) throws JMSException, NamingException;

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.pool.objectpool.IReleasableObject#releaseObject()
     */
    @Override
    public void releaseObject() {
        if (qsender != null) try {
            qsender.close();
        } catch (JMSException e) {
            log.error("系统错误，错误信息", e);
        }
        if (jcm != null) jcm.close();
    }

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.pool.objectpool.IObject#reset()
     */
    @Override
    public void reset() {

    }

    /**
     * 往目标队列发送消息<br>
     * 子类可以重载该方法以完成业务类型的消息。
     *
     * @param jmsName 队列名称
     * @param msg     消息对象
     * @throws JMSException
     * @throws NamingException
     */
    public void sendMessage(String jmsName, Object msg) throws NamingException, JMSException {
        try {
            // Before sending, a BaseVO payload gets this queue's configured message handler stored
            // under the key messageHandler. A queue missing from the JMS configuration fails with
            // JMSException.
            if (msg instanceof BaseVO) {
                JmsElement jmsElement = JmsManager.getInstance().getJmsElement(jmsName);
                if (jmsElement == null) {
                    String temp = "JMSConfig没有找到JMS[" + jmsName + "],请检查JmsConfig.xml配置!";
                    LogMgr.debug(getClass(), temp);
                    throw new JMSException(temp);
                }
                ((BaseVO) msg).setObject("messageHandler", jmsElement.getMessageHandler());
            }
            init(jmsName, msg);
            qsender.send(message);
            // Empties the reused message so that it does not keep the last body between sends.
            message.clearBody();
            used = true;
        } catch (NamingException e) {
            // On failure the connection is closed, the reused message is emptied and the exception
            // is rethrown; in JmsManagerExt's retry loop this counts as one failed attempt.
            if (null != jcm)
                jcm.close();
            log.error("系统错误，错误信息", e);
            if (message != null) {
                try {
                    message.clearBody();
                } catch (JMSException e1) {
                    log.error("系统错误，错误信息", e1);
                }
            }
            throw e;
        } catch (JMSException jmse) {
            if (null != jcm)
                jcm.close();
            log.error("系统错误，错误信息", jmse);
            if (message != null) {
                try {
                    message.clearBody();
                } catch (JMSException e1) {
                    log.error("系统错误，错误信息", e1);
                }
            }
            throw jmse;
        }
    }

    /**
     * Same rule as the receiver: a fresh object, or one that has never sent successfully, reports
     * open; after a successful send, the connection manager's state decides.
     */
    public boolean isClosed() {
        if (isInit == false) return false;
        if (jcm == null) return true;
        if (used == false) return false;
        return jcm.isClosed();
    }

}
