/*
 * Opens a long-lived JMS queue connection, one session and the queue for a named entry in
 * JmsManager's configuration, then hands out senders, receivers and messages that all share that
 * session. The constructor does its JNDI lookups in a fixed order and registers this object as the
 * connection's exception listener. On any failure it closes whatever was opened, then rethrows.
 * After a provider error or an explicit close, isClosed reports true and a new manager has to be
 * built.
 */
package cn.com.lanbemex.foundation.jms;

import java.util.Hashtable;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JMS访问类
 */
public class JmsConnectionManager implements javax.jms.ExceptionListener {

    private static Log log = LogFactory.getFactory().getInstance(JmsConnectionManager.class);

    private String queueName;

    private InitialContext ctx;

    private javax.jms.QueueConnectionFactory qcf;

    private javax.jms.QueueConnection qc;

    /**
     * Every factory method below draws on this single session. A JMS session is single-threaded,
     * so objects from one manager should stay on one thread.
     */
    protected javax.jms.QueueSession qsession;

    protected javax.jms.Queue queue;

    protected String java_naming_provider_url;

    /**
     * Set by close(), including the close triggered from onException, and never reset.
     */
    private boolean closed;

    /**
     * this take care of everything required to setup a queue
     *
     * @throws javax.jms.JMSException 队列初始化出错
     * @throws javax.naming.NamingException 队列初始化出错
     */
    public JmsConnectionManager(String jmsName,boolean start) throws javax.jms.JMSException, javax.naming.NamingException {
        this.queueName = jmsName;
        // Causes JmsManager.getInstance() to load the configuration if it has not been built yet.
        JmsElement jmsElement = JmsManager.getInstance().getJmsElement(queueName);
        if (jmsElement == null) {
            throw new JMSException("JMSConfig没有找到JMS[" + queueName + "],请检查JmsConfig.xml配置!");
        }

        try {
            // Only remote entries add principal and credentials to the JNDI environment. The queue
            // connection itself is created without a user name.
            if (jmsElement.isLocal()) {
                // 连接本地jms
                Hashtable ht = new Hashtable();
                ht.put("java.naming.factory.initial", jmsElement.getInitContextFactory());
                ht.put("java.naming.provider.url", jmsElement.getProviderURL());
                ctx = new javax.naming.InitialContext(ht);
            } else {
                Hashtable ht = new Hashtable();
                ht.put("java.naming.factory.initial", jmsElement.getInitContextFactory());
                ht.put("java.naming.provider.url", jmsElement.getProviderURL());
                ht.put("java.naming.security.principal", jmsElement.getUsername());
                ht.put("java.naming.security.credentials", jmsElement.getPassword());
                ctx = new InitialContext(ht);
            }
            qcf = (javax.jms.QueueConnectionFactory) ctx.lookup(jmsElement.getFactoryJNDI());
            qc = qcf.createQueueConnection();
            // Asynchronous provider errors on this connection now call onException, which logs
            // them and closes everything.
            qc.setExceptionListener(this);
            // Receivers get no messages until the connection is started. Callers that only send
            // may pass false.
            if (start) {
                qc.start();
            }
            // Non-transacted with auto-acknowledge, so each received message is acknowledged as it
            // is delivered to the receiver.
            qsession = qc.createQueueSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
            queue = (javax.jms.Queue) ctx.lookup(jmsElement.getQueueJNDI());
            log.info(queueName + " jms链接初始化成功");
        } catch (javax.jms.JMSException je) {
            // Releases the partly built connection, session or context before rethrowing the
            // original exception.
            close();
            log.error("系统错误，错误信息", je);
            throw je;
        } catch (javax.naming.NamingException ne) {
            log.error("系统错误，错误信息", ne);
            close();
            throw ne;
        }
    }

    public javax.jms.QueueSender createSender() throws javax.jms.JMSException {
        return qsession.createSender(queue);
    }

    public javax.jms.QueueReceiver createReceiver() throws javax.jms.JMSException {
        return qsession.createReceiver(queue);
    }

    public ObjectMessage createObjectMessage() throws javax.jms.JMSException {
        return qsession.createObjectMessage();
    }

    public TextMessage createTextMessage() throws javax.jms.JMSException {
        return qsession.createTextMessage();
    }

    /**
     * (javax.jms.ExceptionListener)
     */
    public void onException(javax.jms.JMSException e) {
        log.error("Jms链接出现异常 queueName=" + queueName + " java_naming_provider_url=" + java_naming_provider_url, e);
        close();
    }

    /**
     * 关闭链接
     */
    public void close() {
        // Each resource is closed in its own try, so one failure does not skip the rest. The
        // fields are not cleared, so a later call closes them again.
        if (qc != null) {
            try {
                qc.close();
            } catch (Exception ignore) {
                log.error("系统错误，错误信息", ignore);
            }
        }

        if (qsession != null) {
            try {
                qsession.close();
            } catch (JMSException e) {
                log.error("系统错误，错误信息", e);
            }
        }

        if (ctx != null) {
            try {
                ctx.close();
            } catch (Exception ignore) {
                log.error("系统错误，错误信息", ignore);
            }
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

} // JmsConnectionManager
