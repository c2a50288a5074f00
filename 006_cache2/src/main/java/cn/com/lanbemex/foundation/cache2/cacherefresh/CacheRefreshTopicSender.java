/*
 * Singleton that publishes cache refresh messages on the shared topic in the "type::name::version"
 * format that CacheRefreshTopicReceiver parses. The JNDI environment is built once in the
 * constructor, and setUrl changes it for later sends.
 */
package cn.com.lanbemex.foundation.cache2.cacherefresh;

import java.util.Hashtable;

import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * <p>Title: VO帮工</p>
 * <p>Description: 缓存刷新主题发布者</p>
 *
 */
public class CacheRefreshTopicSender {

    private static Logger log = Logger.getLogger(CacheRefreshTopicSender.class);

    /**
     * Created during class initialization. The url and env declarations below have no
     * initializers, so the values the constructor assigns here are kept.
     */
    private static CacheRefreshTopicSender instance =new  CacheRefreshTopicSender();

    private static final String CIF = "weblogic.jndi.WLInitialContextFactory";
    private static String url;
    private static Hashtable env;

    private CacheRefreshTopicSender(){
        env= new Hashtable();
        url="t3://127.0.0.1:7001";
        env.put(Context.INITIAL_CONTEXT_FACTORY, CIF);
        env.put(Context.PROVIDER_URL, url);
    }

    public static CacheRefreshTopicSender getInstance(){
        return instance;
    }

    public void send(String cachename,String cachetype){
        // A null version is joined as text, so the message reads "LOCAL::name::null" and the
        // receiver stores the string "null" as the version. The boolean result is discarded.
        this.send(cachename,cachetype,null);
    }

    /**
     * A new JNDI context, connection and session are created on each send and are closed when it ends.
     */
    public boolean send(String cachename,String cachetype,String version){
        Context cxt = null;
        TopicConnection connection = null;
        try {
            cxt = new InitialContext(env);
            TopicConnectionFactory factory = (TopicConnectionFactory) cxt.lookup("javax.jms.TopicConnectionFactory");
            //创建topic连接和会话
            connection = factory.createTopicConnection();
            TopicSession session = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);

            //查找topic并创建消息发布者。
            Topic topic = (Topic) cxt.lookup(CacheConsts.CACHE_TOPICNAME);
            TopicPublisher publisher = session.createPublisher(topic);

            TextMessage message = session.createTextMessage(cachetype + "::" + cachename + "::" + version); // 消息格式：类型::名称::版本
            publisher.publish(message); // 发布缓存刷新消息
            System.out.println("发送消息成功："+message);
            return true;
        } catch (Exception e) {
            log.error("发送消息失败："+e.getMessage(),e);
            // Any lookup, connection or publish error returns false; nothing is retried.
            return false;
        } finally {
            if (connection != null) {
                try {
                    connection.close(); // 同时关闭会话和发布者
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
            if (cxt != null) {
                try {
                    cxt.close();
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }

    public static String getUrl() {
        return url;
    }

    public static void setUrl(String url) {
        CacheRefreshTopicSender.url = url;
        // env is shared by all sends, so the new URL applies to every later send.
        env.put(Context.PROVIDER_URL, url);
    }

    /**
     * Publishes one BASECODE and one LOCAL sample, then sleeps 500 seconds. The receiver created
     * here is never started.
     */
    public static void main(String[] args){
        try {
            CacheRefreshTopicReceiver receiver=new CacheRefreshTopicReceiver();
            CacheRefreshTopicSender sender=CacheRefreshTopicSender.getInstance();
            sender.send("DM_GY_SWJG",CacheConsts.CACHE_TYPE_BASECODE);
            sender.send("12121212112",CacheConsts.CACHE_TYPE_LOCAL);
            Thread.sleep(500000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

    }



}
