/*
 * Message-driven bean that boots the application once through AppMgr from a JNDI-configured path,
 * then dispatches each queued BaseVO to a handler class named inside the message. ejbCreate runs
 * the boot step, and onMessage builds a fresh IMessageHandler for every message and passes it the
 * VO.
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
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * <p>
 * Title:JMS消息Bean
 * </p>
 * <p>
 * Description:JMS消息Bean
 * </p>
 */
public class JdlsMDBBean implements MessageDrivenBean, javax.jms.MessageListener {

    MessageDrivenContext messageDrivenContext;

    public void ejbCreate() throws javax.ejb.CreateException {
        // The shared AppMgr flag means only the first instance loads the configuration. A missing
        // env entry or a failed initialization is rethrown as CreateException with the original
        // cause attached.
        if (!AppMgr.isInited) {
            String path = null;
            try {
                javax.naming.Context initialContext = new javax.naming.InitialContext();
                path = (String) initialContext.lookup("java:comp/env/configFilePath");
                AppMgr.initialization(path);
            } catch (Exception ex) {
                System.out.println("系统初始化文件路径configFilePath环境变量没有找到!");
                ex.printStackTrace();
                CreateException ce = new CreateException(ex.toString());
                ce.initCause(ex);
                throw ce;
            }
        }
    }

    public void ejbRemove() {

    }

    public void onMessage(javax.jms.Message msg) {
        ObjectMessage objmsg = null;
        BaseVO baseVO = null;
        Object tempObj = null;
        try {
            // Anything other than an ObjectMessage holding a BaseVO is dropped without logging.
            if (msg instanceof ObjectMessage) {
                objmsg = (ObjectMessage) msg;
                tempObj = objmsg.getObject();
                if (tempObj instanceof BaseVO) {
                    baseVO = (BaseVO) tempObj;
                    // Loads the class by name with this bean's class loader. asSubclass throws
                    // ClassCastException if the class does not implement IMessageHandler, and
                    // newInstance needs a public no-argument constructor.
                    IMessageHandler handler = Class.forName(baseVO.getParameter("messageHandler"), false,
                            JdlsMDBBean.class.getClassLoader()).asSubclass(IMessageHandler.class).newInstance();
                    handler.handle(baseVO);
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so onMessage returns normally to the container.
            LogMgr.error(this.getClass(), e.getMessage(), e);
            e.printStackTrace();
        }
    }

    public void setMessageDrivenContext(MessageDrivenContext messageDrivenContext) {
        this.messageDrivenContext = messageDrivenContext;

    }

}
