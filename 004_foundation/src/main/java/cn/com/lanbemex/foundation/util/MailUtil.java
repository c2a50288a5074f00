/*
 * Sends mail over SMTP and reads a POP3 inbox through JavaMail, as static helpers on a class with
 * a private constructor. The short send overload hands off to the full one with authentication
 * off. The full send builds per-call properties and a Session, then a MimeMessage with either a
 * plain-text body or a multipart body of text plus the attachment files that exist, and sends it
 * with a static or an explicitly connected Transport. receive opens INBOX read-only and prints
 * each message, or each part of a multipart message, to standard output. send reports any failure
 * by returning false rather than throwing, and logs an empty recipient list under the cached class
 * object held in mailUtilClass.
 */
package cn.com.lanbemex.foundation.util;

import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 邮件公用类
 * 
 */
public class MailUtil
{
  private MailUtil()
  {
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the same
   * message, so callers need no try block.
   */
  static Class
classForName (String cn) {
    try {
        return Class.forName(cn);
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
}
/**
 * Filled by the first send that finds no recipients and reused after that as the logging category.
 */
static Class mailUtilClass;

  public static void main(String[] args)
  {
    String smtpHost = "192.168.2.166";
    String smtpFrom = "sender@mail.example";
    ArrayList smtpTo = new ArrayList();
    smtpTo.add("user1@mail.example");
    smtpTo.add("user2@mail.example");
    String subject = "test mail";
    String message = "hello";
    ArrayList attachedFiles = new ArrayList();
    attachedFiles.add("c:\\temp\\456.zip");
    attachedFiles.add("E:\\2005年的工作\\050304纳税服务平台监控维护业务需求报告.doc");
    attachedFiles.add("E:\\2005年的工作\\整合需求1214.DOC");

    // A null attachment list sends the message as single-part plain text.
    if(send(smtpHost, smtpFrom, smtpTo, subject, message, null))
      System.out.println("send success!");
    else
      System.out.println("send fail!");
    
    
    String receiveHost = "192.168.2.166";
    String account = "user1";
    String password = "PASSWORD_PLACEHOLDER";
        
  }
    
       
    
  /**
  * 功能说明: 接收邮件功能实现
  * @param	smtpHost 邮件服务器主机名称
  * @param	account 邮件帐号
  * @param	pwd 邮件登录密码
  */
  
  public static void receive(String smtpHost, String account, String pwd)
  {
       Session session = null;

        Store store = null;

        Folder folder = null;

        try
        {
            // getDefaultInstance returns the JVM-wide default session built from system
            // properties, unlike send, which builds a fresh session on every call.
            Properties props = System.getProperties();
            session = Session.getDefaultInstance(props, null);
            store = session.getStore("pop3");
            // The host parameter is used as the POP3 server here.
            store.connect(smtpHost, account,pwd);
            folder = store.getDefaultFolder();
            // Both missing-folder cases throw a plain Exception, so they end in the catch below
            // and are only printed.
            if (folder == null)
                throw new Exception("No default folder");
            folder = folder.getFolder("INBOX");
            if (folder == null)
                throw new Exception("No POP3 INBOX");

            // Read-only access leaves the mailbox unchanged, and close(false) later expunges
            // nothing.
            folder.open(Folder.READ_ONLY);
            Message[] message = folder.getMessages();

            // 输出每封邮件的内容
            for (int i = 0; i < message.length; i++)
            {
                Object retrievedContent = message[i].getContent();
                // A multipart message has each body part printed on its own; any other content is
                // printed whole.
                if(retrievedContent instanceof MimeMultipart) {
                    MimeMultipart content = (MimeMultipart)retrievedContent;
                    for(int j = 0; j < content.getCount(); j++) {
                        BodyPart part = content.getBodyPart(j);
                        Object obj = part.getDataHandler().getContent();
                        System.out.println(obj);
                    }                    
                }
                else {
                	System.out.println(message[i].getContent());
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The folder is closed before its store, and errors raised while closing are ignored.
            try
            {
                if(folder!=null)
                    folder.close(false);
                if (store!=null)
                    store.close();
            }
            catch (MessagingException e)
            {
            }

        }
  }
  
  /**
   * 功能说明: 发送邮件功能方法 
   * @param	smtpHost 邮件服务器主机名称
   * @param	smtpFrom 邮件发送人地址
   * @param	smtpTo	邮件收件人列表地址
   * @param	subject 邮件标题
   * @param	message 邮件内容
   * @param	attachedFiles 附件
   * @return	boolean true所有都执行成功 false 反之  
   */
  public static boolean send(String smtpHost, String smtpFrom, ArrayList smtpTo,
                          String subject,String message,ArrayList attachedFiles){
	   // The empty user name and password are never read, because credentials are used only when
	   // authentication is on.
	   return  send(smtpHost,smtpFrom,smtpTo,subject,message,attachedFiles, false,"","");
  }
	/**
	   * 功能说明: 发送邮件功能方法 
	   * @param	smtpHost 邮件服务器主机名称
	   * @param	smtpFrom 邮件发送人地址
	   * @param	smtpTo	邮件收件人列表地址
	   * @param	subject 邮件标题
	   * @param	message 邮件内容
	   * @param	attachedFiles 附件
	   * @param	isPWAuthenticate 是否需要用户名密码验证 true 是 false 否
	   * @param	pwoneName 用户名
	   * @param	passString 密码
	   * @return	boolean true所有都执行成功 false 反之  
	   */
  public static boolean send(String smtpHost, String smtpFrom, ArrayList smtpTo, 
                          String subject,String message,ArrayList attachedFiles,
                          boolean isPWAuthenticate,String pwoneName,String passString)
  {
      try
      {
   	      Properties props = new Properties();//邮件属性
          // Splits "host:port", so "mailhost:2525" gives port "2525" and host "mailhost"; because
          // indexOf must be greater than 0, a value with a leading colon such as ":25" is left
          // whole as the host.
          if (smtpHost != null && smtpHost.indexOf(':') > 0) {//服务器可写成"主机:端口"
              props.put("mail.smtp.port", smtpHost.substring(smtpHost.indexOf(':') + 1));
              smtpHost = smtpHost.substring(0, smtpHost.indexOf(':'));
          }
          props.put("mail.smtp.host", smtpHost);
          props.put("mail.smtp.auth",String.valueOf(isPWAuthenticate));//是否需要用户名和密码
          // getInstance builds a new session, so this call's host, port and auth settings apply
          // instead of ones cached by an earlier call.
          Session session = Session.getInstance(props, null);//按本次属性获取实例
          
	
          //发送消息
          Message msg = new MimeMessage(session);
          // A malformed sender address throws here, and send returns false.
          msg.setFrom(new InternetAddress(smtpFrom));

          //验证是否有收件人
          if(smtpTo==null||smtpTo.size()==0){
  	        // A null or empty recipient list is logged at debug level and gives false before any
  	        // connection is made.
  	        Class cls;
	        if (mailUtilClass!=null) {
               cls = mailUtilClass;
            } else {
               cls = classForName("cn.com.lanbemex.foundation.util.MailUtil");
               mailUtilClass = cls;
            }
            LogMgr.debug(cls,"收件人地址不能为空!");
            return false;
          }
          
          //设置将发送邮件的收件人地址数组
          InternetAddress[] addressTo = new InternetAddress[smtpTo.size()];
	
          //循环赋值
          for (int i = 0; i < smtpTo.size(); i++) {
  	        // Each element must be a String; any other type throws ClassCastException, which is
  	        // caught and gives false.
  	        addressTo[i] = new InternetAddress((String)smtpTo.get(i));
          } 
          
          msg.setRecipients(Message.RecipientType.TO, addressTo);
          msg.setSubject(subject);
          msg.setHeader("X-Mailer", "LOTONtechEmail");
          //加入附件
          if(attachedFiles!=null&&attachedFiles.size()!=0){
            //创建复合消息
            Multipart mp = new MimeMultipart();
    	
            //第一部分：文本信息
            MimeBodyPart mbptext = new MimeBodyPart();
            // The text is always the first part, followed by the attachments in list order.
            mbptext.setText(message);
            mp.addBodyPart(mbptext);
    	
            //第二部分：附件信息
            for(int i =0;i<attachedFiles.size();i++){
              String attachedfile = (String)attachedFiles.get(i);
              // Paths that FileUtil.exists rejects are skipped without notice; if all of them are
              // skipped, the message still goes out as multipart holding only the text part.
              if(FileUtil.exists(attachedfile))
              {
        	      //把文件作为附件加入消息
                MimeBodyPart mbpfile = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(attachedfile);//得到文件数据源
                mbpfile.setDataHandler(new DataHandler(fds));
                // The attachment is named with the file's last path component, not its full path.
                mbpfile.setFileName(fds.getName());

                mp.addBodyPart(mbpfile);
              }
            }
            msg.setContent(mp);
          }
          else
          {        	  
      	     // With no attachments (null or empty list) the body is one plain-text part.
      	     msg.setText(message);
          }
          msg.setSentDate(new Date());

          // With authentication on, the transport connects with the given credentials to the host,
          // and the port still comes from the properties; without it, Transport.send uses only the
          // session properties.
          if (isPWAuthenticate) {
             Transport transport = session.getTransport("smtp");
  	
             transport.connect(smtpHost, pwoneName , passString);
             transport.sendMessage(msg, msg.getAllRecipients());
             transport.close();
          } else {
	         Transport.send(msg);
          }
  	    
          return true;
      }
      catch(Exception ex)
      {
        // Address, connection, authentication and file-reading failures all end here as false, so
        // callers cannot tell them apart.
        ex.printStackTrace();
        return false;
      }
    }//send 	    
}
