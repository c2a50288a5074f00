package cn.com.lanbemex.foundation.cache2.core;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.cache2.core.algorithm.AbsCommonCache;
import cn.com.lanbemex.foundation.cache2.core.object.BlockConfig;
import cn.com.lanbemex.foundation.cache2.core.object.CommonCacheConfig;
import cn.com.lanbemex.foundation.cache2.plugcache.oscache.PlugOsCache;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;

/** The LRU common cache (as CacheBridge builds it from its config): a full cache drops its least recently used block; a configured class that is no cache gives no block. */
public class CommonCacheTest {
    static AbsCommonCache common;

    static BlockConfig block(String name, String clazz) {
        BlockConfig b = new BlockConfig();
        b.setCacheName(name);
        b.setCacheClass(clazz);
        return b;
    }

    @BeforeClass
    public static void build() {
        CommonCacheConfig cfg = new CommonCacheConfig();
        // Room for two blocks, so a third drops one.
        cfg.setMaxBlockSize(2);
        HashMap map = new HashMap();
        map.put("OsCache", block("OsCache", PlugOsCache.class.getName()));
        // String is no Cache class.
        map.put("Bad", block("Bad", String.class.getName()));
        cfg.setConfigMap(map);
        common = CommonCacheFactory.getInstance(cfg).getCommonCache("LRU");
    }

    @Test
    public void leastRecentlyUsedBlockIsDropped() {
        Cache a = common.getCache("a", "OsCache");
        common.getCache("b", "OsCache");
        // After a and b, asking for c drops a as the least recently used block, so asking for a
        // again builds a new one.
        common.getCache("c", "OsCache");
        assertNotSame(a, common.getCache("a", "OsCache"));
    }

    @Test
    public void classNotACacheGivesNoBlock() {
        // A class that is no cache gives a block that keeps nothing instead of failing.
        Cache none = common.getCache("x", "Bad");
        none.put("k", "v");
        assertNull(none.get("k"));
    }
}
