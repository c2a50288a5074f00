// Stands in for WebLogic's EJB container deploying a message-driven bean (host program): when the web
// application starts it listens on each queue that web.xml's context-param weblogic.mdb.destinations
// names, on the ActiveMQ broker at weblogic.mdb.providerURL, and hands every message to an instance of
// the bean class weblogic.mdb.bean (one per queue: setMessageDrivenContext and ejbCreate before its first
// message, then onMessage), as the bean's deployment descriptor would.
package weblogic.ejb;

import javax.ejb.MessageDrivenBean;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.activemq.ActiveMQConnectionFactory;

public class MessageDrivenContainer implements ServletContextListener {
    private Connection connection;

    public void contextInitialized(ServletContextEvent event) {
        ServletContext c = event.getServletContext();
        try {
            Class bean = Class.forName(c.getInitParameter("weblogic.mdb.bean"));
            connection = new ActiveMQConnectionFactory(c.getInitParameter("weblogic.mdb.providerURL")).createConnection();
            for (String queue : c.getInitParameter("weblogic.mdb.destinations").split(",")) {
                Session s = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                MessageDrivenBean[] instance = new MessageDrivenBean[1];
                s.createConsumer(s.createQueue(queue.trim())).setMessageListener(m -> {
                    try {
                        if (instance[0] == null) {
                            MessageDrivenBean b = (MessageDrivenBean) bean.getDeclaredConstructor().newInstance();
                            // Null context here; an EJB container passes a real
                            // MessageDrivenContext.
                            b.setMessageDrivenContext(null);
                            bean.getMethod("ejbCreate").invoke(b);
                            instance[0] = b;
                        }
                        ((MessageListener) instance[0]).onMessage(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
            connection.start();
        } catch (Exception e) {
            throw new IllegalStateException("MDB deployment failed", e);
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
        try {
            // No ejbRemove call here, unlike an EJB container.
            if (connection != null) connection.close();
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }
}
