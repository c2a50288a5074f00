/*
 * Sender that carries String payloads in a single TextMessage, created along with the connection
 * on the first init and refilled on later sends.
 */
package cn.com.lanbemex.foundation.jms;

import javax.jms.JMSException;
import javax.jms.TextMessage;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文本消息发送类。<br>
 */
public class TextMessageSender extends JmsMessageSender {

    private static Log log = LogFactory.getFactory().getInstance(ObjectMessageSender.class);

    /**
     * 构造方法，连接在首次发送时初始化。<br>
     * 
     * @throws NamingException
     * @throws JMSException
     */
    public TextMessageSender() throws JMSException, NamingException {
        super();
    }

	@Override
	public void init(String jmsName, Object msg) throws JMSException, NamingException{
		// The connection opened for the first queue name is kept, and the cast below requires a
		// String payload; any other object fails with ClassCastException.
		if(null == message){
			initConnection(jmsName);
			message = jcm.createTextMessage();
		}
		((TextMessage)message).setText((String)msg);
		log.info("TextMessage对象初始化成功");
	}
    
}
