package cn.com.lanbemex.foundation.cache2.objectloader;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.cache2.config.CacheReloaderConfig;
import cn.com.lanbemex.foundation.cache2.config.CachedObjectConfig;
import cn.com.lanbemex.foundation.cache2.jscache.Version;
import org.junit.Test;

/** The DB loader's SQL: :name filled from the key object's getter (a string key: Cache2Test). */
public class DBLoaderTest {
    @Test
    public void fillsKeyObjectsPropertyIntoSql() throws Exception {
        // The :resource placeholder sits inside quotes; the loader fills in the value as it
        // stands.
        String sql = "select MC RESOURCE,BBH VERSION from T_JSCACHE_VERSION where MC=':resource'";
        DBLoader l = new DBLoader(new CachedObjectConfig("v", Version.class.getName(), "resource", "SimpleCache", "60", false,
                new CacheReloaderConfig("db", null, "main", sql)));
        Version key = new Version();
        key.setResource("select.js");
        // :resource is replaced by the key object's resource property.
        assertTrue(l.makeSql(l.getSql(), key).endsWith("MC='select.js'"));
    }

    /** a string key is the value itself, filled in once even when it holds a colon and a name */
    @Test
    public void fillsStringKeyHoldingAColonOnce() throws Exception {
        String sql = "select MC RESOURCE,BBH VERSION from T_JSCACHE_VERSION where MC=':resource'";
        DBLoader l = new DBLoader(new CachedObjectConfig("v", Version.class.getName(), "resource", "SimpleCache", "60", false,
                new CacheReloaderConfig("db", null, "main", sql)));
        // A string key replaces the placeholder with itself; the ":b" it brings is not taken as
        // another placeholder.
        assertEquals("select MC RESOURCE,BBH VERSION from T_JSCACHE_VERSION where MC='a:b'", l.makeSql(l.getSql(), "a:b"));
    }
}
