/*
 * Pooled base for queue receivers. The JMS connection and QueueReceiver are created lazily on the
 * first reveiveMessage call, for the queue name given then, and are kept for later calls.
 * Subclasses supply reveive to read one message and convert it. The base records a successful use,
 * closes the connection manager on failure, and reports through isClosed whether the pool should
 * keep the object.
 */
package cn.com.lanbemex.foundation.jms;

import cn.com.lanbemex.foundation.pool.objectpool.IObject;
import cn.com.lanbemex.foundation.pool.objectpool.IReleasableObject;

import javax.jms.JMSException;
import javax.jms.QueueReceiver;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 消息接收抽象类。<br>
 * 首次接收时由initConnection()进行初始化<br>
 * 由子类区分接收的是ObjectMessage还是TextMessage<br>
 * 用reveiveMessage方法进行消息接收
 */
public abstract class JmsMessageReceiver implements IObject, IReleasableObject {

    private static Log log = LogFactory.getFactory().getInstance(JmsMessageReceiver.class);

    protected JmsConnectionManager jcm;
    protected QueueReceiver qreceiver;
    //标识是否已使用过（消息接收）
    private boolean used;
    /**
     * Set once initConnection succeeds; before that, isClosed treats the object as open.
     */
    private boolean isInit = false;

    /**
     * 初始化接收队列
     */
    protected void initConnection(String jmsName) throws JMSException, NamingException {
        jcm = new JmsConnectionManager(jmsName, true);
        qreceiver = jcm.createReceiver();
        isInit = true;
    }

    /**
     * 进行消息接收的抽象方法
     *
     * @param timeout 等待时间
     * @throws JMSException
     */
    public abstract Object reveive(long timeout) throws JMSException;

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.pool.objectpool.IReleasableObject#releaseObject()
     */
    @Override
    public void releaseObject() {
        if (qreceiver != null) try {
            qreceiver.close();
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
     * 信息接收方法
     *
     * @param jmsName 队列名称
     * @param timeout 等待时间
     * @return 接收结果
     * @throws NamingException
     * @throws JMSException
     */
    public Object reveiveMessage(String jmsName, long timeout) throws NamingException, JMSException {
        try {
            // Later calls reuse the existing receiver, so the queue name passed on those calls
            // plays no part in connecting.
            if (null == qreceiver) {
                initConnection(jmsName);
            }
            Object result = reveive(timeout);
            used = true;
            return result;
        } catch (NamingException e) {
            // After a failure the connection manager is closed; once used has been set by an
            // earlier success, isClosed reflects that state.
            if (null != jcm)
                jcm.close();
            log.error("系统错误，错误信息", e);
            throw e;
        } catch (JMSException jmse) {
            if (null != jcm)
                jcm.close();
            log.error("系统错误，错误信息", jmse);
            throw jmse;
        }
    }

    /**
     * Open if never initialized; closed if initialized without a connection manager; open if no
     * receive has succeeded yet; otherwise the connection manager's own state decides.
     */
    public boolean isClosed() {
        if (isInit == false) return false;
        if (jcm == null) return true;
        if (used == false) return false;
        return jcm.isClosed();
    }
}
