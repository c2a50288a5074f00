/*
 * Subscribes durably to the cache refresh topic through WebLogic JNDI and acts on each
 * "type::name::version" text message. A BASECODE message reloads NewBaseCode for that name, and a
 * LOCAL message clears the CacheClient cache of that name. In both cases the name is then passed
 * to the optional static worker. url, clientID and the worker are static and must be set before
 * start; CacheRefreshTopicReceiverLoader sets them.
 */
package cn.com.lanbemex.foundation.cache2.cacherefresh;

import cn.com.lanbemex.foundation.cache2.client.CacheClient;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.dalderix.baseserver.service.common.NewBaseCode;

import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * <p>Title: VO帮工</p>
 * <p>Description: 缓存刷新主题订阅者</p>
 *
 */
public class CacheRefreshTopicReceiver implements MessageListener {

    private static final String CIF = "weblogic.jndi.WLInitialContextFactory";
    private static Logger log = Logger.getLogger(CacheRefreshTopicReceiver.class);

    // 连接Topic的URL
    private static String url = "t3://localhost:7001";
    // 客户ID
    private static String clientID="test";

    /**
     * Used as the JNDI initial context factory in start.
     */
    private static String factory = "weblogic.jndi.WLInitialContextFactory";
    // 定义的topic的JNDI
    private static String topicJndi;
    private static Hashtable env ;

    /**
     * Shared by all receivers; when it is null, the business-system refresh step is skipped.
     */
    private static ICacheRefreshWorker reloader = null;

    public static String getUrl() {
        return url;
    }

    public static void setUrl(String url) {
        CacheRefreshTopicReceiver.url = url;
    }

    public static String getClientID() {
        return clientID;
    }

    public static void setClientID(String clientID) {
        CacheRefreshTopicReceiver.clientID = clientID;
    }

    public static ICacheRefreshWorker getReloader() {
        return reloader;
    }

    public static void setReloader(ICacheRefreshWorker reloader) {
        CacheRefreshTopicReceiver.reloader = reloader;
    }

    //开始订阅
    public void start() {
        TopicConnectionFactory tcf = null;
        Topic topic = null;
        try {
            Properties h = new Properties();
            h.put(Context.INITIAL_CONTEXT_FACTORY, factory);
            h.put(Context.PROVIDER_URL, url);
            Context jndiContext = new InitialContext(h);
            tcf = (TopicConnectionFactory) jndiContext.
                       lookup("javax.jms.TopicConnectionFactory");
            topic = (Topic) jndiContext.lookup(CacheConsts.CACHE_TOPICNAME);

            TopicConnection tc = null;
            tc = tcf.createTopicConnection();
            // The client ID must be set before the session is created. It also names the durable
            // subscription, so messages published while this client is down are delivered when it
            // reconnects.
            tc.setClientID(clientID);
            TopicSession ts = tc.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
            TopicSubscriber tsu = ts.createDurableSubscriber(topic, clientID);
            // The listener is attached before the connection starts, so the first delivered
            // message is not missed. The connection is not kept in a field and stays open.
            tsu.setMessageListener(this);
            tc.start();

        }catch (Exception ex) {
                log.error(ex.getMessage(),ex);
        }
    }

    public void onMessage(Message message) {
        try{
            String messageText =null;
            // Non-text messages are printed and otherwise ignored.
            if (message instanceof TextMessage) {
                messageText=((TextMessage)message).getText();
                System.out.println("收到消息:" + messageText);
                if(StringUtil.isNullString(messageText))
                    return;

                //解析取得cachetable
                CacheRefreshVO cachetable = parseCacheRefreshVO(messageText);

                //BASECODE或者LOCAL方式的缓存在此刷新
                if(CacheConsts.CACHE_TYPE_BASECODE.equalsIgnoreCase(cachetable.getCachetype())){
                    // BASECODE and LOCAL are matched without regard to case; any other type skips
                    // both branches but still reaches the worker call below.
                    NewBaseCode.getInstance().reload(cachetable.getCachename());
                    System.out.println("刷新basecode缓存成功_"+cachetable.getCachename()+"_"+"_"+cachetable.getCacheversion());
                }else if(CacheConsts.CACHE_TYPE_LOCAL.equalsIgnoreCase(cachetable.getCachetype())){
                    CacheClient.getInstance().getCacheByType(cachetable.getCachename()).clear();
                    System.out.println("刷新local缓存成功_"+cachetable.getCachename()+"_"+"_"+cachetable.getCacheversion());
                }

                //在此调用业务系统接口,由业务系统刷新相关的缓存
                if(reloader != null)
                    reloader.refreshCache(cachetable.getCachename());
            }else{
                System.out.println("收到消息"+message);
            }
        }catch(Exception e){
            log.error(e.getMessage(),e);
        }
    }

    /**
     * 解析取得cachetable
     * @param text String
     * @return CacheRefreshVO
     */    
    private CacheRefreshVO parseCacheRefreshVO(String text){
        CacheRefreshVO cachetable =new  CacheRefreshVO();
        // "LOCAL::users::3" gives type LOCAL, name users and version 3. "LOCAL" alone leaves every
        // field null, which matches neither branch, and the worker then receives a null name.
        String[] ss = text.split("::");
        if(ss.length>=2){
            cachetable.setCachetype(ss[0]);
            cachetable.setCachename(ss[1]);
            if(ss.length>=3){
                cachetable.setCacheversion(ss[2]);
            }
        }
        return cachetable;
    }

}
