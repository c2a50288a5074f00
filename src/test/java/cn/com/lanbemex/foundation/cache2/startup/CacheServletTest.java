package cn.com.lanbemex.foundation.cache2.startup;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.web.WebFakes;
import java.util.Collections;
import javax.servlet.http.HttpServlet;
import org.junit.Test;

/** CacheServlet as web.xml declares it: clearing caches, and an unknown action refused. */
public class CacheServletTest {
    String call(String... kv) throws Exception {
        HttpServlet s = WebFakes.servlet("CacheServlet");
        java.util.Map<String, String> p = new java.util.HashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            p.put(kv[i], kv[i + 1]);
        WebFakes.Answer ans = new WebFakes.Answer();
        s.service(WebFakes.request("GET", "/cacheServlet", p, null), WebFakes.response(ans));
        return ans.body().trim();
    }

    @Test
    public void clearsCaches() throws Exception {
        assertEquals("common cache cleaded!", call("action", "clear"));
        assertEquals("cache[OsCache] cleaned!", call("action", "clear", "id", "OsCache"));
    }

    @Test
    public void unknownActionRefused() throws Exception {
        assertEquals("request illigel!", call("action", "drop"));
    }
}
