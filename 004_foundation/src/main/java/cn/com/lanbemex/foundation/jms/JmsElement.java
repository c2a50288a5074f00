package cn.com.lanbemex.foundation.jms;

/**
 * Holds one <jms> entry of the JMS config file. name is the key in JmsManager's map.
 * initContextFactory and providerURL build the JNDI environment, and factoryJNDI and queueJNDI are
 * looked up in it. Every field is null until set, and JmsManager sets all seven from XML-unescaped
 * text.
 */
public class JmsElement {
	private String name;

	private String description;

	private String providerURL;

	private String initContextFactory;

	private String factoryJNDI;

	private String queueJNDI;

	private String messageHandler;

	/**
	 * @return Returns the description.
	 * @uml.property name="description"
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return Returns the factoryJNDI.
	 * @uml.property name="factoryJNDI"
	 */
	public String getFactoryJNDI() {
		return factoryJNDI;
	}

	/**
	 * @return Returns the initContextFactory.
	 * @uml.property name="initContextFactory"
	 */
	public String getInitContextFactory() {
		return initContextFactory;
	}

	/**
	 * @return Returns the messageHandler.
	 * @uml.property name="messageHandler"
	 */
	public String getMessageHandler() {
		// This must name an IMessageHandler implementation that JdlsMDBBean can load. Otherwise
		// the received message is logged and dropped.
		return messageHandler;
	}

	/**
	 * @return Returns the name.
	 * @uml.property name="name"
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the providerURL.
	 * @uml.property name="providerURL"
	 */
	public String getProviderURL() {
		return providerURL;
	}

	/**
	 * @return Returns the queueJNDI.
	 * @uml.property name="queueJNDI"
	 */
	public String getQueueJNDI() {
		return queueJNDI;
	}

	/**
	 * @param description
	 *            The description to set.
	 * @uml.property name="description"
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param factoryJNDI
	 *            The factoryJNDI to set.
	 * @uml.property name="factoryJNDI"
	 */
	public void setFactoryJNDI(String factoryJNDI) {
		this.factoryJNDI = factoryJNDI;
	}

	/**
	 * @param initContextFactory
	 *            The initContextFactory to set.
	 * @uml.property name="initContextFactory"
	 */
	public void setInitContextFactory(String initContextFactory) {
		this.initContextFactory = initContextFactory;
	}

	/**
	 * @param messageHandler
	 *            The messageHandler to set.
	 * @uml.property name="messageHandler"
	 */
	public void setMessageHandler(String messageHandler) {
		this.messageHandler = messageHandler;
	}

	/**
	 * @param name
	 *            The name to set.
	 * @uml.property name="name"
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param providerURL
	 *            The providerURL to set.
	 * @uml.property name="providerURL"
	 */
	public void setProviderURL(String providerURL) {
		this.providerURL = providerURL;
	}

	/**
	 * @param queueJNDI
	 *            The queueJNDI to set.
	 * @uml.property name="queueJNDI"
	 */
	public void setQueueJNDI(String queueJNDI) {
		this.queueJNDI = queueJNDI;
	}
}
