/*
 * Runs as a message-driven EJB that executes business modules for queued messages. On creation it
 * initializes the application through AppMgr, if that has not happened yet, using the JNDI
 * environment entry "configFilePath". onMessage accepts only an ObjectMessage whose payload is a
 * BaseVO. It reads the handler class name from the VO's "messageHandler" parameter, loads and
 * instantiates that class, and passes the VO to its handle method. Any exception raised on that
 * path is logged and not rethrown.
 */
package cn.com.lanbemex.foundation.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppMgr;

import javax.ejb.CreateException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;

/**
 * 默认的MessageDriven的Bean用于消息的接收和调用功能模块的执行.
 * <p>
 * 系统未初始化时,从环境参数"configFilePath"读取配置文件路径进行初始化.
 * </p>
 */
public class JdlsMDBBean implements MessageDrivenBean, MessageListener {
	MessageDrivenContext messageDrivenContext;

	/**
	 * 系统尚未初始化时,按环境参数configFilePath初始化系统.
	 */
	public void ejbCreate() throws CreateException {
		//startup the system using the environment param
		if (!AppMgr.isInited) {
			try {
				InitialContext context = new InitialContext();

				String configFilePath = (String)context.lookup("java:comp/env/configFilePath");
				AppMgr.initialization(configFilePath);
			} catch (Exception e) {
				System.out.println("系统初始化文件路径configFilePath环境变量没有找到!");
				e.printStackTrace();
				// Wrapping the lookup or initialization failure as a CreateException, with the
				// original set as its cause, tells the container that creation failed while
				// keeping the real stack trace.
				CreateException ce = new CreateException(e.toString());
				ce.initCause(e);
				throw ce;
			}

		}
	}

	public void ejbRemove() {
	}

	/**
	 * 业务逻辑的执行
	 * 
	 * @param msg
	 */
	public void onMessage(Message msg) {
		IMessageHandler msgHandler = null;
		BaseVO inBaseVO = null;
		try {
			Object obj = null;
			// Any other message type, or any payload that is not a BaseVO, is silently dropped.
			if (msg instanceof ObjectMessage) {
				ObjectMessage objMsg = (ObjectMessage) msg;

				obj = objMsg.getObject();
				if (!(obj instanceof BaseVO)) {
					return;
				}
				inBaseVO = (BaseVO) obj;
			} else {
				return;
			}

			String messageHandlerId = (String) inBaseVO.getParameter("messageHandler");
			// Passing false loads the class without running its static initializers; they run
			// later, at newInstance. The bean's own class loader must be able to see the handler
			// class.
			Class handlerClass = Class.forName(messageHandlerId, false, this.getClass().getClassLoader());
			// Checking the type before the cast means a misconfigured name is logged and the
			// message dropped, rather than causing a ClassCastException.
			if (!IMessageHandler.class.isAssignableFrom(handlerClass)) {
				LogMgr.error(this.getClass(), "messageHandler[" + messageHandlerId + "]不是IMessageHandler的实现类!");
				return;
			}
			// The handler needs an accessible no-arg constructor, and a new instance is created
			// for each message.
			msgHandler = (IMessageHandler) handlerClass.newInstance();
			msgHandler.handle(inBaseVO);
		} catch (Exception e) {
			LogMgr.error(this.getClass(), e.getMessage());
			e.printStackTrace();
		}
	}

	public void setMessageDrivenContext(MessageDrivenContext ctx) {
		this.messageDrivenContext = ctx;
	}
}
