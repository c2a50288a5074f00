/*
 * Puts a command onto a JMS queue as an ObjectMessage instead of running it. The connection
 * settings come from the target entry that ConfigReader holds for the command's target name; the
 * constructor's Properties are ignored. Each call opens a connection, a non-transacted
 * auto-acknowledge session and a sender, sends one message and closes all three. The result is
 * always null, so callers never get an executed command back.
 */
package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield;
import cn.com.lanbemex.foundation.architectures.command.util.ConfigReader;

import java.util.Hashtable;
import java.util.Properties;

import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

public class JMSTarget implements IBaseTarget {
    public JMSTarget(Properties properties) {
    }

    @Override
    public BaseCommand executeCommand(BaseCommand aCommand) {
        QueueSender qSender = null;
        QueueSession qs = null;
        QueueConnection qc = null;
        String initContextFactory = null;
        String providerURL = null;
        String factoryJNDI = null;
        String queueJNDI = null;

        String targetName = null;
        targetName = aCommand.getTarget();
        Target targetConfig = ConfigReader.getTargetSetting(targetName);

        // Fields are matched by exact name. A later field with the same name overwrites an earlier
        // one, and a missing field leaves its value null.
        Tfield[] fields = targetConfig.getTfield();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals("initContextFactory"))
                initContextFactory = fields[i].getContent();
            if (fields[i].getName().equals("providerURL"))
                providerURL = fields[i].getContent();
            if (fields[i].getName().equals("factoryJNDI"))
                factoryJNDI = fields[i].getContent();
            if (fields[i].getName().equals("queueJNDI"))
                queueJNDI = fields[i].getContent();
        }

        try {
            Context ctx = null;
            Hashtable ht = new Hashtable();
            ht.put(Context.INITIAL_CONTEXT_FACTORY, initContextFactory);
            ht.put(Context.PROVIDER_URL, providerURL);
            ctx = new InitialContext(ht);
            QueueConnectionFactory qcf = (QueueConnectionFactory) ctx.lookup(factoryJNDI);
            qc = qcf.createQueueConnection();
            qs = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue q = (Queue) ctx.lookup(queueJNDI);
            qSender = qs.createSender(q);
            ObjectMessage objMsg = qs.createObjectMessage();
            objMsg.setObject(aCommand);
            qSender.send(objMsg);
            System.out.println("successful send object message from JMSTarget");
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Resources are closed in reverse order of creation. Close errors are swallowed so
            // that a failing close cannot replace an exception already thrown from the try block.
            try {
                if (qSender != null)
                    qSender.close();
                if (qs != null)
                    qs.close();
                if (qc != null)
                    qc.close();
            } catch (Exception ex) {
            }
        }

        return null;
    }
}
