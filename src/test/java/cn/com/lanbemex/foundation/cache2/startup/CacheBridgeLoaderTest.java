package cn.com.lanbemex.foundation.cache2.startup;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.cache2.core.CacheBridge;
import cn.com.lanbemex.foundation.cache2.core.ConfigPathBean;
import java.util.HashMap;
import org.junit.Test;

/** Bad bridge config: the loader refuses a missing bridgeConfigPath, a missing file builds no bridge (caches then hold nothing). */
public class CacheBridgeLoaderTest {
    @Test
    public void badConfigBuildsNoBridge() {
        // An empty parameter map has no bridgeConfigPath, so load answers false.
        assertFalse(new CacheBridgeLoader().load(new HashMap()));
        ConfigPathBean p = new ConfigPathBean();
        p.setWebInfPath("src/main/webapp/WEB-INF");
        p.setConfigPath("mconfig/NoSuchBridgeConfig.xml");
        // A missing file builds no bridge and answers false.
        assertFalse(CacheBridge.getInstance().build(p));
        // Caches handed out then take a put without throwing and keep nothing.
        CacheBridge.getInstance().getCache("k", "OsCache").put("k", "v");
        assertNull(CacheBridge.getInstance().getCache("k", "OsCache").get("k"));
    }
}
