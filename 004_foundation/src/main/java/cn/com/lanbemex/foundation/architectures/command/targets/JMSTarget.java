/*
 * Sends a command as a JMS object message to a queue and returns no result. executeCommand reads
 * four JNDI settings (initContextFactory, providerURL, factoryJNDI, queueJNDI) from the configured
 * fields of the target the command names. It builds an InitialContext from them and looks up the
 * queue connection factory and the queue. It then sends the command through a new connection,
 * session and sender, which are closed again before the method returns. Nothing is kept between
 * calls.
 */
package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield;
import cn.com.lanbemex.foundation.architectures.command.util.ConfigReader;

import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Connection;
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

	/**
	 * The Properties argument is ignored: CatchTarget builds every target through a one-Properties
	 * constructor, but this class reads its settings from ConfigReader on each call instead.
	 */
	public JMSTarget(Properties p){
		
	}
	/**
	 * 执行操作的具体方法，具体的目标通过实现该方法来执业不同的操作。
	 *
	 * @param command 具体的BaseCommand对象，封装完整的业务操作请求信息。
	 * @return BaseCommand  服务执行处理完毕后的命令对象
	 * */

	public BaseCommand executeCommand(BaseCommand command){
		
		

		QueueSession session = null;
		QueueSender  sender  = null;	
		Connection connection = null;
		String initContextFactory = null;
		String providerURL = null;
		String factoryJNDI = null;
		String queueJNDI = null;
		String targetName = null;

			// CommandExecutor sets the command's target to the chosen name before calling here, so
			// this is the name that was selected.
			targetName = command.getTarget();
		Target target = ConfigReader.getTargetSetting(targetName);
		Tfield[] tfield = target.getTfield();
		// A field whose name is not one of the four is skipped, and if a name repeats, the last
		// field wins; a name that never appears leaves its variable null.
		for (int i=0;i<tfield.length;i++){
			
				if (tfield[i].getName().equals("initContextFactory")){
						initContextFactory = tfield[i].getContent();
			}
				if (tfield[i].getName().equals("providerURL")){
					providerURL = tfield[i].getContent();
		}
				if (tfield[i].getName().equals("factoryJNDI")){
					factoryJNDI = tfield[i].getContent();
		}
				if (tfield[i].getName().equals("queueJNDI")){
					queueJNDI = tfield[i].getContent();
		}
						
	}
						
		try{
							
							Hashtable env = null;
							Context context = null;
							QueueConnectionFactory factory = null;
							
							env = new Hashtable();
							// Hashtable rejects null values, so a missing initContextFactory or
							// providerURL field fails here, and the exception leaves the method as
							// a RuntimeException.
							env.put(Context.INITIAL_CONTEXT_FACTORY, initContextFactory);
							env.put(Context.PROVIDER_URL, providerURL);
							context   = new InitialContext(env);
							factory   = (QueueConnectionFactory) context.lookup(factoryJNDI);
							QueueConnection queueConnection = factory.createQueueConnection();
							connection = queueConnection;
							// false makes the session non-transacted, so the send takes effect at
							// once without a commit.
							session = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			
							sender   = session.createSender((Queue)context.lookup(queueJNDI));
							
							ObjectMessage message = session.createObjectMessage();
							message.setObject((BaseCommand)command);
							sender.send(message);
							System.out.println("successful send object message from JMSTarget");
							
					
						}
						catch(Exception exp){
							 // Checked naming and JMS exceptions are wrapped because
							 // executeCommand declares none; CommandExecutor catches only
							 // CommandException, so such a failure is never retried.
							 throw new RuntimeException(exp);
						}
						finally{
							try{
								// If setup failed early, some of these are still null, so each is
								// closed only if it was created.
								if (sender != null) sender.close();
								if (session != null) session.close();
								if (connection != null) connection.close();
							}
							catch(Exception e){}
						}

				
		// Sending is one-way: the caller gets null here, never a processed command.
		return null;
	}
}
