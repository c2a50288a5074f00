/*
 * Loads named JMS task definitions from XML, either one file or every .xml file in a directory,
 * into a static map keyed by task name. It uses these definitions to send a BaseVO as an
 * ObjectMessage to a queue, or to receive one. Each send or receive builds its own JNDI
 * InitialContext from the task's context factory and provider URL, then looks up the connection
 * factory and the queue. It opens a connection and session and closes them all in finally. The
 * singleton instance and the task map are both static, so each getInstance(path) call rebuilds the
 * map for every caller.
 */
package cn.com.lanbemex.foundation.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <b>说明1--JmsManager用于JMS消息队列的发送和处理.</b>
 * <p>
 * 用法.
 * <ul>
 * <li>
 * <font color="darkgreen">例-1.加载初始配置 </font>
 *   JmsManager.getInstance(String filepath);//filepath jms配置文件的路径,可以是jms配置文件的路径
 *   也可以是配置文件的文件夹路径.
 * <li>
 * <font color="darkgreen">例-2.发送物件到JMS消息队列   </font>
 *   JmsManager.getInstance().send(jmsTaskName,baseVO);//jmsTaskName是JMS任务名,baseVO消息信息river
 * <li>
 * <font color="darkgreen">例-3.判断JMS任务是否存在   </font>
 *   JmsManager.existJms(jmsTaskName);
 * </ul>
 */
public class JmsManager {
	/**
	 * JMS配置文件的文件名.
	 */
	private static final String CONFIG_FILE_NAME = "JmsConfig.xml";

	/**
	 * With a null path the default JmsConfig.xml is resolved relative to this class's package on
	 * the classpath, so that resource must exist.
	 */
	public JmsManager(String filepath) {
		if (filepath != null)
			this.configPath = filepath;
		else
			this.configPath = this.getClass().getResource(CONFIG_FILE_NAME).getPath();
		this.loadConfig();
	}

	/**
	 * 加载配置文件
	 */
	private void loadConfig() {
		// A fresh map replaces the old one before any reading, so a reload drops earlier tasks. A
		// missing path leaves the map empty, not null.
		jmsElements = new HashMap();
		File file = new File(configPath);
		if (!file.exists())
			return;

		// Only the entries directly inside the directory are read; loadConfigFile skips names
		// without an xml extension.
		if (file.isDirectory()) {
			String fileNames[] = file.list();
			for (int j = 0; j < fileNames.length; j++)
				loadConfigFile(FileUtil.formatFilePath(configPath) + fileNames[j]);
		} else {
			loadConfigFile(configPath);
		}
	}

	/**
	 * 单个文件的配置处理
	 * 
	 * @param fileName
	 */
	private void loadConfigFile(String fileName) {
		//文件名不合法,返回
		if (!FileUtil.isValidExtendName(fileName, "xml"))
			return;
		String config = null;
		config = FileUtil.readFile(fileName);

		if (StringUtil.isNullString(config)) {
			return;
		}

		XmlNode elementNodes[] = null;
		elementNodes = XmlUtil.getElementNodeList(config, "jms");

		if (elementNodes != null) {
			for (int i = 0; i < elementNodes.length; i++) {
				// Each <jms> block is reparsed for its children. Every child tag is read
				// unconditionally, so each block is expected to contain all seven tags.
				String xmlStr = elementNodes[i].getValueStr();
				XmlNode elementChildren = null;
				JmsElement jmsElement = new JmsElement();

				//name
				elementChildren = XmlUtil.getFirstElementNode(xmlStr, "name");
				jmsElement.setName(StringUtil.toUnEncodedXml(elementChildren.getValueStr()));

				//initContextFactory
				elementChildren = XmlUtil.getFirstElementNode(xmlStr, "initContextFactory");
				jmsElement.setInitContextFactory(StringUtil.toUnEncodedXml(elementChildren.getValueStr()));
				//providerURL
				elementChildren = XmlUtil.getFirstElementNode(xmlStr, "providerURL");
				jmsElement.setProviderURL(StringUtil.toUnEncodedXml(elementChildren.getValueStr()));
				//factoryJNDI
				elementChildren = XmlUtil.getFirstElementNode(xmlStr, "factoryJNDI");
				jmsElement.setFactoryJNDI(StringUtil.toUnEncodedXml(elementChildren.getValueStr()));
				//queueJNDI
				elementChildren = XmlUtil.getFirstElementNode(xmlStr, "queueJNDI");
				jmsElement.setQueueJNDI(StringUtil.toUnEncodedXml(elementChildren.getValueStr()));
				//messageHandler
				elementChildren = XmlUtil.getFirstElementNode(xmlStr, "messageHandler");
				jmsElement.setMessageHandler(StringUtil.toUnEncodedXml(elementChildren.getValueStr()));
				//description
				elementChildren = XmlUtil.getFirstElementNode(xmlStr, "description");
				jmsElement.setDescription(StringUtil.toUnEncodedXml(elementChildren.getValueStr()));

				// A duplicate name, even one from a different file, overwrites the earlier entry.
				// Which entry wins then depends on the order file.list returns.
				if (jmsElements.containsKey(jmsElement.getName())) {
					LogMgr.debug(this.getClass(), "严重警告::系统发现JmsTaskName[" + jmsElement.getName() + "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
				}
				jmsElements.put(jmsElement.getName(), jmsElement);
			}
		}
	}

	/**
	 * 判断JMS任务是否存在.
	 * 
	 * @param jmsTaskName
	 *            JMS任务名.
	 * @return 返回一个Boolean变量
	 */
	public static boolean existJms(String jmsTaskName) {
		// Returns false until some getInstance call has created the manager and loaded the map.
		if (isInited() && jmsElements != null) {
			if (jmsElements.containsKey(jmsTaskName))
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * 获取JmsManager的实例,由于没有提供具体的配置文件路径,故会在类所在位置寻找JmsConfig.xml
	 * 
	 * @return 返回一个JmsManager的实例
	 */
	public static JmsManager getInstance() {
		// Only the first no-arg call loads the default file; later calls reuse the instance.
		if (JmsManager.instance == null) {
			return getInstance(null);
		}
		return JmsManager.instance;
	}

	/**
	 * 获取JmsManager的实例,由于提供具体的配置文件路径,故会从指定路径搜寻的配置文件.
	 * 
	 * @param filepath
	 *            JmsManager配置文件的路径.
	 * @return 返回一个JmsManager的实例
	 */
	public static JmsManager getInstance(String filepath) {
		// Unlike the no-arg overload, this always builds a new manager and reloads the shared task
		// map.
		JmsManager.instance = new JmsManager(filepath);
		return JmsManager.instance;
	}

	/**
	 * 判断JmsManager类是否已经被初始化.
	 * 
	 * @return 返回一个Boolean变量
	 */
	public static boolean isInited() {
		if (JmsManager.instance == null)
			return false;
		return true;
	}

	/**
	 * 测试函数
	 */
	public static void main(String[] args) {
		JmsManager.getInstance("c:/Inside.xml");
		try {
			JmsManager.getInstance().send("RequestMiddleQueue", new BaseVO());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("success");
	}

	private String configPath = null;

	/**
	 * 阅读消息信息,默认等待5000毫秒
	 * 
	 * @param jmsTaskName
	 * @return
	 * @throws JMSException
	 * @throws NamingException
	 */
	public BaseVO receive(String jmsTaskName) throws JMSException, NamingException {
		// Blocks for at most 5000 ms.
		return receive(jmsTaskName, 5000);
	}

	/**
	 * 阅读消息信息
	 * 
	 * @param jmsTaskName
	 * @param timeout
	 * @return
	 * @throws JMSException
	 * @throws NamingException
	 */
	public BaseVO receive(String jmsTaskName, long timeout) throws JMSException, NamingException {
		BaseVO vo = null;
		// Unlike send, an unknown task name yields null instead of an exception.
		Object jmsElementObj = jmsElements.get(jmsTaskName);
		if (jmsElementObj == null) {
			return null;
		}
		JmsElement jmsElement = (JmsElement) jmsElementObj;
		QueueConnection queueConnection = null;
		QueueSession queueSession = null;
		MessageConsumer messageConsumer = null;

		try {

			Hashtable jndiProperties = null;

			jndiProperties = new Hashtable();
			jndiProperties.put(Context.INITIAL_CONTEXT_FACTORY, jmsElement.getInitContextFactory());
			jndiProperties.put(Context.PROVIDER_URL, jmsElement.getProviderURL());
			Context context = null;
			context = new InitialContext(jndiProperties);
			QueueConnectionFactory queueConnectionFactory = null;
			queueConnectionFactory = (QueueConnectionFactory) context.lookup(jmsElement.getFactoryJNDI());
			queueConnection = queueConnectionFactory.createQueueConnection();
			// The connection must be started, or the consumer delivers no messages; send skips
			// this step because sending does not need it.
			queueConnection.start();
			queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue queue = null;
			queue = (Queue) context.lookup(jmsElement.getQueueJNDI());
			messageConsumer = queueSession.createReceiver(queue);

			// The call returns null on timeout. A message that is not an ObjectMessage holding a
			// BaseVO is still consumed under AUTO_ACKNOWLEDGE, but null is returned.
			Message msg = messageConsumer.receive(timeout);
			Object obj = null;
			if (msg instanceof ObjectMessage) {
				ObjectMessage objMsg = (ObjectMessage) msg;
				obj = objMsg.getObject();
				if (obj instanceof BaseVO) {
					vo = (BaseVO) obj;
				}
			}
		} finally {
			// Closing runs in reverse order of creation. Each null check covers a failure that
			// happened before that object was created.
			if (messageConsumer != null)
				messageConsumer.close();
			if (queueSession != null)
				queueSession.close();
			if (queueConnection != null)
				queueConnection.close();
		}
		return vo;
	}

	/**
	 * 发送消息
	 * 
	 * @param jmsTaskName
	 *            JMS任务名
	 * @param baseVO
	 *            消息信息river
	 * @throws JMSException
	 * @throws NamingException
	 */
	public void send(String jmsTaskName, BaseVO baseVO) throws JMSException, NamingException {
		Object jmsElementObj = jmsElements.get(jmsTaskName);
		if (jmsElementObj == null) {
			// An unknown task name is logged and reported as a JMSException, so nothing is sent.
			String exceptionInfo = "JMSConfig没有找到JMS[" + jmsTaskName + "],请检查JmsConfig.xml配置!";
			LogMgr.debug(this.getClass(), exceptionInfo);
			throw new JMSException(exceptionInfo);
		}
		JmsElement jmsElement = (JmsElement) jmsElementObj;

		// The caller's VO is modified: the task's handler class name is stored under
		// "messageHandler" before serialization.
		baseVO.setObject("messageHandler", jmsElement.getMessageHandler());
		QueueSender queueSender = null;
		QueueSession queueSession = null;
		Connection connection = null;
		try {
			Hashtable jndiProperties = null;

			jndiProperties = new Hashtable();
			jndiProperties.put(Context.INITIAL_CONTEXT_FACTORY, jmsElement.getInitContextFactory());
			jndiProperties.put(Context.PROVIDER_URL, jmsElement.getProviderURL());
			Context context = new InitialContext(jndiProperties);
			QueueConnectionFactory queueConnectionFactory = null;
			queueConnectionFactory = (QueueConnectionFactory) context.lookup(jmsElement.getFactoryJNDI());
			QueueConnection queueConnection = queueConnectionFactory.createQueueConnection();
			// The connection is held in the outer variable so the finally block can close it, even
			// if creating the session or sender fails.
			connection = queueConnection;
			queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue queue = null;
			queue = (Queue) context.lookup(jmsElement.getQueueJNDI());
			queueSender = queueSession.createSender(queue);
			ObjectMessage om = queueSession.createObjectMessage();
			om.setObject(baseVO);
			queueSender.send(om);
		} finally {
			if (queueSender != null)
				queueSender.close();
			if (queueSession != null)
				queueSession.close();
			if (connection != null)
				connection.close();
		}
	}

	/**
	 * Set only by getInstance(String); isInited tests this field.
	 */
	private static JmsManager instance = null;

	/**
	 * Static and shared by all instances; it stays null until the first manager loads its
	 * configuration.
	 */
	private static HashMap jmsElements = null;
}
