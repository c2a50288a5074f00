/*
 * Loads queue definitions from one XML file, or from every xml file in a directory, into a static
 * map from name to JmsElement, then sends or receives messages on those queues by name. Each send
 * or receive builds its own JNDI context, connection, session and sender or receiver, and closes
 * the JMS objects in a finally block, so no connection outlives a call. The instance is a lazily
 * created static singleton. getInstance(String) always builds a new one, and because the map is
 * static a rebuild replaces the definitions seen by every caller.
 */
package cn.com.lanbemex.foundation.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <p>
 * Title:JMS工具类
 * </p>
 * <p>
 * Description:JMS工具类
 * </p>
 */
public class JmsManager {

    private static final String JMS_CONFIG_FILE_NAME = "JmsConfig.xml";

    /**
     * Assigned only by getInstance(String); isInited() tests it.
     */
    private static JmsManager jmsManager = null;

    private static String jmsConfigFilePath = null;

    /**
     * Static and reassigned by every constructor, so building any JmsManager replaces the
     * definitions used through all instances.
     */
    private static HashMap jmsMap = null;

    public JmsManager(String jmsConfigFilePath) {
        // A null path falls back to JmsConfig.xml, resolved relative to this class's package on
        // the classpath. That resource must exist when no path is given.
        if (jmsConfigFilePath != null) {
            JmsManager.jmsConfigFilePath = jmsConfigFilePath;
        } else {
            JmsManager.jmsConfigFilePath = this.getClass().getResource(JMS_CONFIG_FILE_NAME).getPath();
        }
        buildJmsMap();
    }

    public static boolean isInited() {
        return jmsManager != null;
    }

    public static boolean existJms(String jmsName) {
        // Returns false before any manager is built instead of triggering a load, unlike
        // getInstance().
        return isInited() && (jmsMap != null && jmsMap.containsKey(jmsName));
    }

    public static JmsManager getInstance() {
        // Builds from the default classpath resource on first use; later calls return the same
        // object.
        if (jmsManager == null) {
            return getInstance(null);
        } else {
            return jmsManager;
        }
    }

    public static JmsManager getInstance(String jmsConfigFilePath) {
        // Always constructs a new manager and rereads the configuration, even if one already
        // exists. This replaces the singleton and the shared map.
        jmsManager = new JmsManager(jmsConfigFilePath);
        return jmsManager;
    }

    private void buildJmsMap() {
        // The map is replaced before the path check, so a missing path leaves an empty map rather
        // than the previous definitions.
        jmsMap = new HashMap();
        File f = new File(jmsConfigFilePath);
        if (!f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            // Reads direct children only. Each name is joined to the directory path as formatted
            // by FileUtil.formatFilePath, and readJmsConfigFile skips names that do not end in
            // xml. For a directory holding a.xml and notes.txt, only a.xml is parsed.
            String[] ls = f.list();
            for (int i = 0; i < ls.length; i++) {
                readJmsConfigFile(FileUtil.formatFilePath(jmsConfigFilePath) + ls[i]);
            }
        } else {
            readJmsConfigFile(jmsConfigFilePath);
        }
    }

    private void readJmsConfigFile(String jmsConfigFile) {
        // Skips files whose extension is not xml and files that read as empty.
        if (!FileUtil.isValidExtendName(jmsConfigFile, "xml")) {
            return;
        }
        String jmsConfigFileString = FileUtil.readFile2(jmsConfigFile);
        if (StringUtil.isNullString(jmsConfigFileString)) {
            return;
        } else {
            String temp = null;
            JmsElement jmsElement = null;
            // Each jms element yields one JmsElement, and its child values are XML-unescaped.
            // name, initContextFactory, providerURL, factoryJNDI, queueJNDI, messageHandler and
            // description are expected in every entry, while local, username and password are
            // optional.
            XmlNode[] al = XmlUtil.getElementNodeList(jmsConfigFileString, "jms");
            if (al != null) {
                for (int i = 0; i < al.length; i++) {
                    temp = ((XmlNode) al[i]).getValueStr();
                    jmsElement = new JmsElement();
                    jmsElement.setName(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(temp, "name").getValueStr()));
                    jmsElement.setInitContextFactory(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(temp,
                            "initContextFactory").getValueStr()));
                    jmsElement.setProviderURL(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(temp, "providerURL")
                            .getValueStr()));
                    jmsElement.setFactoryJNDI(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(temp, "factoryJNDI")
                            .getValueStr()));
                    jmsElement.setQueueJNDI(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(temp, "queueJNDI")
                            .getValueStr()));
                    jmsElement.setMessageHandler(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(temp,
                            "messageHandler").getValueStr()));
                    jmsElement.setDescription(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(temp, "description")
                            .getValueStr()));
                    if (XmlUtil.getFirstElementNode(temp, "local") != null) {
                        String local = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(temp, "local")
                                .getValueStr());
                        // Only the text false, in any case, marks an entry as remote. Credentials
                        // are read only for remote entries, so local entries keep the defaults
                        // from JmsElement.
                        if ("false".equalsIgnoreCase(local)) {
                            jmsElement.setLocal(false);
                            if (XmlUtil.getFirstElementNode(temp, "username") != null) {
                                String username = StringUtil.toUnEncodedXml(XmlUtil
                                        .getFirstElementNode(temp, "username").getValueStr());
                                jmsElement.setUsername(username);
                            }
                            if (XmlUtil.getFirstElementNode(temp, "password") != null) {
                                String password = StringUtil.toUnEncodedXml(XmlUtil
                                        .getFirstElementNode(temp, "password").getValueStr());
                                jmsElement.setPassword(password);
                            }
                        }
                    }
                    // Whether a duplicate comes from another file or the same one, the later entry
                    // wins, and the clash is logged only at debug level.
                    if (jmsMap.containsKey(jmsElement.getName())) {
                        LogMgr.debug(this.getClass(), "严重警告::系统发现JmsTaskName[" + jmsElement.getName() + "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
                    }
                    jmsMap.put(jmsElement.getName(), jmsElement);
                }
            }
        }
    }

    /**
     * Sends baseVO as an ObjectMessage after storing the entry's handler class name in it under
     * messageHandler, the key JdlsMDBBean reads to pick a handler. An unknown name is logged and
     * thrown as JMSException before any JNDI work.
     */
    public void send(String jmsName, BaseVO baseVO) throws JMSException, NamingException {
        Object obj = jmsMap.get(jmsName);
        if (obj == null) {
            String temp = "JMSConfig没有找到JMS[" + jmsName + "],请检查JmsConfig.xml配置!";
            LogMgr.debug(this.getClass(), temp);
            throw new JMSException(temp);
        }

        JmsElement jmsElement = (JmsElement) obj;

        // Changes the caller's object, so the VO carries the handler name after the call even if
        // sending fails.
        baseVO.setObject("messageHandler", jmsElement.getMessageHandler());
        QueueSender qSender = null;
        QueueSession qs = null;
        QueueConnection qc = null;
        try {
            // Create connection
            Context ctx = null;
            Hashtable ht = new Hashtable();
            ht.put("java.naming.factory.initial", jmsElement.getInitContextFactory());
            ht.put("java.naming.provider.url", jmsElement.getProviderURL());
            ctx = new InitialContext(ht);

            // Bind to queue factory
            QueueConnectionFactory qcf = (QueueConnectionFactory) ctx.lookup(jmsElement.getFactoryJNDI());

            // The connection is never started; sending works on a stopped connection.
            qc = createQueueConnection(qcf, jmsElement);

            // False = Not transacted Auto_acknowledge = Message ack auto
            qs = qc.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

            // Bind to queue
            Queue q = (Queue) ctx.lookup(jmsElement.getQueueJNDI());

            // Create Sender
            qSender = qs.createSender(q);

            // Send message
            ObjectMessage objMsg = qs.createObjectMessage();
            objMsg.setObject(baseVO);
            qSender.send(objMsg);

        } finally {
            // Closed in reverse order of creation. An exception from one close skips the later
            // closes and takes the place of any exception from the try block.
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
     * Same flow as the BaseVO variant, but the payload is wrapped as it is and no handler name is
     * added.
     */
    public void send(String jmsName, Serializable messageObject) throws JMSException, NamingException {
        Object obj = jmsMap.get(jmsName);
        if (obj == null) {
            String temp = "JMSConfig没有找到JMS[" + jmsName + "],请检查JmsConfig.xml配置!";
            LogMgr.debug(this.getClass(), temp);
            throw new JMSException(temp);
        }

        JmsElement jmsElement = (JmsElement) obj;

        QueueSender qSender = null;
        QueueSession qs = null;
        QueueConnection qc = null;
        try {
            // Create connection
            Context ctx = null;
            Hashtable ht = new Hashtable();
            ht.put("java.naming.factory.initial", jmsElement.getInitContextFactory());
            ht.put("java.naming.provider.url", jmsElement.getProviderURL());
            ctx = new InitialContext(ht);

            // Bind to queue factory
            QueueConnectionFactory qcf = (QueueConnectionFactory) ctx.lookup(jmsElement.getFactoryJNDI());

            qc = createQueueConnection(qcf, jmsElement);

            // False = Not transacted Auto_acknowledge = Message ack auto
            qs = qc.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

            // Bind to queue
            Queue q = (Queue) ctx.lookup(jmsElement.getQueueJNDI());

            // Create Sender
            qSender = qs.createSender(q);

            // Send message
            ObjectMessage txtMsg = qs.createObjectMessage(messageObject);
            qSender.send(txtMsg);

        } finally {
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
     * Sends a TextMessage. JdlsMDBBean ignores text messages, so this variant is for other
     * consumers.
     */
    public void send(String jmsName, String message) throws JMSException, NamingException {
        Object obj = jmsMap.get(jmsName);
        if (obj == null) {
            String temp = "JMSConfig没有找到JMS[" + jmsName + "],请检查JmsConfig.xml配置!";
            LogMgr.debug(this.getClass(), temp);
            throw new JMSException(temp);
        }

        JmsElement jmsElement = (JmsElement) obj;

        QueueSender qSender = null;
        QueueSession qs = null;
        QueueConnection qc = null;
        try {
            // Create connection
            Context ctx = null;
            Hashtable ht = new Hashtable();
            ht.put("java.naming.factory.initial", jmsElement.getInitContextFactory());
            ht.put("java.naming.provider.url", jmsElement.getProviderURL());
            ctx = new InitialContext(ht);

            // Bind to queue factory
            QueueConnectionFactory qcf = (QueueConnectionFactory) ctx.lookup(jmsElement.getFactoryJNDI());

            qc = createQueueConnection(qcf, jmsElement);

            // False = Not transacted Auto_acknowledge = Message ack auto
            qs = qc.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

            // Bind to queue
            Queue q = (Queue) ctx.lookup(jmsElement.getQueueJNDI());

            // Create Sender
            qSender = qs.createSender(q);

            // Send message
            TextMessage txtMsg = qs.createTextMessage(message);
            qSender.send(txtMsg);

        } finally {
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

    private QueueConnection createQueueConnection(QueueConnectionFactory qcf, JmsElement jmsElement)
            throws JMSException {
        // Takes the credentialed call whenever getUsername() is non-null, which includes the
        // initial user name value of JmsElement.
        if (jmsElement.getUsername() != null) {
            return qcf.createQueueConnection(jmsElement.getUsername(), jmsElement.getPassword());
        }
        return qcf.createQueueConnection();
    }

    public JmsElement getJmsElement(String jmsName) {
        // Returns null for an unknown name; JmsConnectionManager turns that into a JMSException.
        return (JmsElement) jmsMap.get(jmsName);
    }

    /**
     * 默认接收5秒的消息
     * 
     * @param jmsName
     * @return
     * @throws JMSException
     * @throws NamingException
     */
    public BaseVO receive(String jmsName) throws JMSException, NamingException {
        // The timeout is in milliseconds, so 5000 waits up to five seconds.
        return receive(jmsName, 5000);
    }

    public BaseVO receive(String jmsName, long timeout) throws JMSException, NamingException {
        // Unlike send, an unknown name returns null instead of throwing.
        Object obj = jmsMap.get(jmsName);
        if (obj == null) {
            return null;
        }
        BaseVO result = null;

        JmsElement jmsElement = (JmsElement) obj;

        QueueReceiver qReceiver = null;
        QueueSession qs = null;
        QueueConnection qc = null;
        try {
            // Create and start connection
            Context ctx = null;
            Hashtable ht = new Hashtable();
            ht.put("java.naming.factory.initial", jmsElement.getInitContextFactory());
            ht.put("java.naming.provider.url", jmsElement.getProviderURL());
            ctx = new InitialContext(ht);

            // Bind to queue factory
            QueueConnectionFactory qcf = (QueueConnectionFactory) ctx.lookup(jmsElement.getFactoryJNDI());

            qc = createQueueConnection(qcf, jmsElement);

            // Started before receiving because a stopped connection delivers no messages.
            // receive(timeout) then blocks for up to timeout milliseconds, and under the JMS API a
            // timeout of 0 waits with no limit.
            qc.start();

            qs = qc.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

            // Bind to queue
            Queue q = (Queue) ctx.lookup(jmsElement.getQueueJNDI());

            // Creater receiver
            qReceiver = qs.createReceiver(q);

            // Get message
            Message msg = qReceiver.receive(timeout);

            // A null result means either that no message arrived in time or that the payload was
            // not a BaseVO. With auto-acknowledge, a message that is not a BaseVO has still been
            // taken off the queue.
            if (msg instanceof ObjectMessage) {
                ObjectMessage objMsg = (ObjectMessage) msg;
                Object tempObj = objMsg.getObject();
                if (tempObj instanceof BaseVO) {
                    result = (BaseVO) tempObj;
                }
            }
        } finally {
            if (qReceiver != null) {
                qReceiver.close();
            }
            if (qs != null) {
                qs.close();
            }
            if (qc != null) {
                qc.close();
            }
        }
        return result;
    }

    public static void main(String[] args) {
        // Demo entry point: loads a fixed configuration file and sends an empty BaseVO to one
        // named queue.
        getInstance("c:/Inside.xml");

        try {
            getInstance().send("RequestMiddleQueue", new BaseVO());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("success");
    }
}
