/*
 * Receives one message and returns its text if it is a TextMessage; a timeout with no message, or
 * a message of any other type, yields null.
 */
package cn.com.lanbemex.foundation.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

/**
 * 文本型消息接收<br>
 */
public class TextMessageReceiver extends JmsMessageReceiver {

    /* (non-Javadoc)
     * @see cn.com.lanbemex.foundation.jms.JmsMessageReceiver#reveive(long)
     */
    @Override
    public Object reveive(long timeout) throws JMSException {
        Message msg = qreceiver.receive(timeout);
        if (msg instanceof TextMessage) {
            TextMessage textMsg = (TextMessage) msg;
            return (textMsg.getText());
        } else {
            return null;
        }
    }

}
