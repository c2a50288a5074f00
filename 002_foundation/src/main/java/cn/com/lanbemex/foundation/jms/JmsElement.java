/*
 * Holds the settings of one jms entry as read by JmsManager: the lookup name, the JNDI factory and
 * provider URL, the factory and queue JNDI names, the handler class name and optional remote
 * credentials. The local flag and the credentials have protected accessors, so only code in this
 * package or a subclass can read or set them.
 */
package cn.com.lanbemex.foundation.jms;

/**
 * <p>
 * Title:Jms配置元素
 * </p>
 * <p>
 * Description:Jms配置元素
 * </p>
 */
public class JmsElement {

    public JmsElement() {
    }

    /**
     * 系统标识,true-连接本地jms，false-连接远程jms
     */
    private boolean local = true;

    /**
     * 远程访问JMS时使用的用户名
     */
    private String username = "";

    /**
     * 远程访问JMS时使用的密码
     */
    private String password = "";

    protected boolean isLocal() {
        return local;
    }

    protected void setLocal(boolean local) {
        this.local = local;
    }

    protected String getUsername() {
        return username;
    }

    protected void setUsername(String username) {
        this.username = username;
    }

    protected String getPassword() {
        return password;
    }

    protected void setPassword(String password) {
        this.password = password;
    }

    /**
     * JMS名称
     */
    private String name;

    /**
     * JMS描述
     */
    private String description;

    /**
     * 初始上下文工厂
     */
    private String initContextFactory;

    private String providerURL;

    private String factoryJNDI;

    private String queueJNDI;

    /**
     * Class name that JmsManager.send copies into an outgoing BaseVO under the key messageHandler.
     */
    private String messageHandler;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInitContextFactory() {
        return initContextFactory;
    }

    public void setInitContextFactory(String initContextFactory) {
        this.initContextFactory = initContextFactory;
    }

    public String getProviderURL() {
        return providerURL;
    }

    public void setProviderURL(String providerURL) {
        this.providerURL = providerURL;
    }

    public String getFactoryJNDI() {
        return factoryJNDI;
    }

    public void setFactoryJNDI(String factoryJNDI) {
        this.factoryJNDI = factoryJNDI;
    }

    public String getQueueJNDI() {
        return queueJNDI;
    }

    public void setQueueJNDI(String queueJNDI) {
        this.queueJNDI = queueJNDI;
    }

    public String getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(String messageHandler) {
        this.messageHandler = messageHandler;
    }

}
