/*
 * Receives one message from the queue and returns its ObjectMessage payload, or null when the wait
 * ends with no message or the message is of another type.
 */
package cn.com.lanbemex.foundation.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * 对象型消息接收<br>
 */
public class ObjectMessageReceiver extends JmsMessageReceiver {

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.jms.JmsMessageReceiver#reveive(long)
     */
    @Override
    public Object reveive(long timeout) throws JMSException {
        Message msg = null;
        
        // Per the JMS receive contract, a timeout of 0 blocks without limit.
        msg = qreceiver.receive(timeout);

        if (msg instanceof ObjectMessage) {
            ObjectMessage objMsg = (ObjectMessage) msg;
            return (objMsg.getObject());
        } else
            return null;
    }
}
