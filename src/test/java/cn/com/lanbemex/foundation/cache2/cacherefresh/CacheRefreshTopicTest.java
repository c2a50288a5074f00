package cn.com.lanbemex.foundation.cache2.cacherefresh;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/** A refresh message sent on the topic (embedded ActiveMQ broker, vm://) makes the receiver reload the named cache. */
public class CacheRefreshTopicTest {
    static final List<String> refreshed = Collections.synchronizedList(new ArrayList<String>());

    public static class Worker implements ICacheRefreshWorker {
        public void refreshCache(String cachename) {
            refreshed.add(cachename);
        }
    }

    @Test(timeout = 30000)
    public void receiverRefreshesNamedCache() throws Exception {
        String url = "vm://cache2test?broker.persistent=false&broker.useJmx=false";
        CacheRefreshTopicReceiver.setUrl(url);
        CacheRefreshTopicReceiver.setClientID("cache2test");
        CacheRefreshTopicReceiver.setReloader(new Worker());
        new CacheRefreshTopicReceiver().start();
        CacheRefreshTopicSender.setUrl(url);
        assertTrue(CacheRefreshTopicSender.getInstance().send("OsCache", CacheConsts.CACHE_TYPE_LOCAL, "2"));
        while (!refreshed.contains("OsCache"))
            Thread.sleep(50);
    }

    @Test(timeout = 30000)
    public void sendToBadUrlFails() {
        String url = CacheRefreshTopicSender.getUrl();
        CacheRefreshTopicSender.setUrl("t3://127.0.0.1:17899");
        try {
            assertFalse(CacheRefreshTopicSender.getInstance().send("OsCache", CacheConsts.CACHE_TYPE_LOCAL, "2"));
        } finally {
            CacheRefreshTopicSender.setUrl(url);
        }
    }
}
