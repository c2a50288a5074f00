/*
 * Sender that wraps each payload in a single ObjectMessage, created along with the connection on
 * the first init and refilled on every later send.
 */
package cn.com.lanbemex.foundation.jms;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 对象型消息发送<br>
 */
public class ObjectMessageSender extends JmsMessageSender {

    private static Log log = LogFactory.getFactory().getInstance(ObjectMessageSender.class);
	@Override
	public void init(String jmsName, Object msg) throws JMSException, NamingException{
		// message doubles as the first-use flag, so the connection opened for the first queue name
		// is kept for later calls; the payload must be Serializable for the cast below.
		if(null == message){
			initConnection(jmsName);
			message = jcm.createObjectMessage();
		}
		((ObjectMessage)message).setObject((Serializable)msg);
		log.info("ObjectMessage对象初始化成功");
	}
}
