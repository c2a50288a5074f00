/*
 * Startup plug-in that copies "url" and "clientid" from the parameters into the receiver's static
 * settings. If a "reloader" class name is given, it creates that worker; then it starts the
 * subscription.
 */
package cn.com.lanbemex.foundation.cache2.cacherefresh;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * <p>Title: VO帮工</p>
 * <p>Description: 缓存主题订阅客户端加载类</p>
 *
 */
public class CacheRefreshTopicReceiverLoader implements IAppPlugIn {
    private static Logger log = Logger.getLogger(CacheRefreshTopicReceiverLoader.class);
    public CacheRefreshTopicReceiverLoader() {
    }


    public boolean load(HashMap paramMap) {
        LogMgr.debug(this.getClass(), "系统正在初始化CacheRefreshTopicReceiverLoader...");
 
        //设置URL和客户ID
        CacheRefreshTopicReceiver receiver = new CacheRefreshTopicReceiver();
        // An absent key sets null and replaces the default URL or client ID.
        CacheRefreshTopicReceiver.setUrl((String)paramMap.get("url"));
        CacheRefreshTopicReceiver.setClientID((String)paramMap.get("clientid"));
        String reloaderworker = (String)paramMap.get("reloader");
        if(!StringUtil.isNullString(reloaderworker)){
            try {
                // The class needs a public no-argument constructor. On any failure the error is
                // logged and the subscription still starts without a worker.
                Class implClass = Class.forName(reloaderworker);
                ICacheRefreshWorker reloader=(ICacheRefreshWorker)implClass.newInstance();
                CacheRefreshTopicReceiver.setReloader(reloader);
            } catch (Exception ex) {
                log.error(""+ex.getMessage(),ex);
            }
        }
        receiver.start();
        // Returns true even when start failed, because start only logs its errors.
        return true;
    }

}
