package cn.com.lanbemex.foundation.cache2;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.cache2.cacherefresh.CacheConsts;
import cn.com.lanbemex.foundation.cache2.cacherefresh.CacheRefreshTopicSender;
import cn.com.lanbemex.foundation.cache2.core.Cache;
import cn.com.lanbemex.foundation.cache2.core.CacheBridge;
import cn.com.lanbemex.foundation.cache2.exception.CacheException;
import cn.com.lanbemex.foundation.cache2.exception.DualFileException;
import cn.com.lanbemex.foundation.cache2.jscache.Version;
import cn.com.lanbemex.foundation.cache2.jscache.VersionManager;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cache 2 as the program runs it (AppConfig.xml: Cache2Loader, VersionManagerLoader, CacheRefreshTopicReceiverLoader;
 * web.xml: CacheServlet, JsServlet; WEB-INF/config/Cache, WEB-INF/mconfig; the H2 database "main"; memcached on
 * 127.0.0.1:17811). Rows made here get names of their own: the database and memcached outlive one run.
 */
public class Cache2Test {
    static final String[] OBJECTS = {"jsVersion", "jsVersionOs", "jsVersionMem", "jsVersionMongo"};

    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
    }

    static void sql(String sql, Object... params) {
        DAOResult r = DAOManager.getInstance().executeUpdateSqlClauseByDatabase("main", "", sql, new ArrayList(Arrays.asList(params)));
        assertTrue(r.getError(), r.isSuccess());
    }

    static String newResource(int version) {
        String name = "it's" + System.nanoTime() + ".js";
        sql("insert into T_JSCACHE_VERSION (MC,BBH,LX,NR) values (?,?,?,?)", name, version, 1, "DM_GY_SFZJLX");
        return name;
    }

    static int version(String object, String resource) throws Exception {
        return ((Version) CacheManager.getCacheInstance(object).get(resource)).getVersion();
    }

    static int selectVersion() {
        DAOResult r = DAOManager.getInstance().executeSelectSqlClauseByDatabase("main", "", "select BBH from T_JSCACHE_VERSION where MC=?",
                new ArrayList(Arrays.asList("select.js")), 0);
        return Integer.parseInt((String) ((List) r.getFirstSqlResultList().get(0)).get(0));
    }

    static String memcachedGet(String key) throws Exception {
        try (Socket s = new Socket("127.0.0.1", 17811)) {
            OutputStream out = s.getOutputStream();
            out.write(("get " + key + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = s.getInputStream();
            StringBuilder b = new StringBuilder();
            for (int c = in.read(); c != -1 && !b.append((char) c).toString().endsWith("END\r\n"); c = in.read())
                ;
            return b.toString();
        }
    }

    /** each configured object is loaded by the DB loader, kept in its plug cache, and reloaded once past its 5 s */
    @Test(timeout = 60000)
    public void managerLoadsFromDatabaseKeepsInEachPlugCacheAndReloadsPastItsTime() throws Exception {
        String resource = newResource(1);
        try {
            for (String o : OBJECTS)
                assertEquals(o, 1, version(o, resource));
            sql("update T_JSCACHE_VERSION set BBH=? where MC=?", 2, resource);
            for (String o : OBJECTS)
                assertEquals(o + " answers from its cache", 1, version(o, resource));
            // past its 5 s each timed plug cache loads the row again (memcached counts whole seconds)
            for (String o : new String[]{"jsVersion", "jsVersionOs", "jsVersionMem"}) {
                for (long end = System.currentTimeMillis() + 20000; version(o, resource) != 2 && System.currentTimeMillis() < end; )
                    Thread.sleep(200);
                assertEquals(o, 2, version(o, resource));
            }
            assertEquals("the mongodb plug cache keeps no time", 1, version("jsVersionMongo", resource));
        } finally {
            sql("delete from T_JSCACHE_VERSION where MC=?", resource);
        }
    }

    @Test
    public void missingObjectsAndBadConfig() throws Exception {
        assertNull(CacheManager.getCacheInstance("noSuchObject"));
        try {
            CacheManager.getCacheInstance("jsVersion").get("no-such-" + System.nanoTime() + ".js");
            fail();
        } catch (CacheException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("结果集为空"));
        }
        try {
            CacheManager.getCacheInstance("jsVersion").get(new Object());
            fail();
        } catch (CacheException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("IKeyVO"));
        }
        CacheManager manager = new CacheManager();
        manager.initConfig("src/test/resources/cache2/BadCacheObjects.xml");
        try {
            CacheManager.getCacheInstance("versionByLdap").get("select.js");
            fail();
        } catch (CacheException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("没有找到ldap对应的重新加载处理方法"));
        }
        try {
            manager.initConfig("src/main/webapp/WEB-INF/config/Cache/CacheObjects.xml");
            fail("a second jsVersion");
        } catch (DualFileException e) {
        }
    }

    /** CacheRefreshTopicSender on the program's broker: LOCAL empties the named cache type, BASECODE reloads the code table */
    @Test(timeout = 60000)
    public void refreshMessageOnTheTopicReloadsTheNamedCache() throws Exception {
        String resource = newResource(1);
        try {
            assertEquals(1, version("jsVersionMongo", resource));
            sql("update T_JSCACHE_VERSION set BBH=? where MC=?", 2, resource);
            sql("insert into DM_GY_SFZJLX (DM,MC,YXBZ) values (?,?,?)", "991", "军官证", "Y");
            assertFalse(TestApp.get("/select.jsp").body.contains("991"));

            CacheRefreshTopicSender.setUrl("vm://localhost?broker.persistent=false");
            assertTrue(CacheRefreshTopicSender.getInstance().send("Mongodb", CacheConsts.CACHE_TYPE_LOCAL, "2"));
            while (version("jsVersionMongo", resource) != 2)
                Thread.sleep(50);
            assertTrue(CacheRefreshTopicSender.getInstance().send("DM_GY_SFZJLX", CacheConsts.CACHE_TYPE_BASECODE, "2"));
            while (!TestApp.get("/select.jsp").body.contains("<option value=\"991\">军官证</option>"))
                Thread.sleep(50);

            CacheRefreshTopicSender.setUrl("t3://127.0.0.1:17899");
            assertFalse("no broker there", CacheRefreshTopicSender.getInstance().send("Mongodb", CacheConsts.CACHE_TYPE_LOCAL, "3"));
        } finally {
            sql("delete from T_JSCACHE_VERSION where MC=?", resource);
            sql("delete from DM_GY_SFZJLX where DM=?", "991");
        }
    }

    /** /cacheServlet: clear the default type's block (id: the block's key) or all blocks, refuse other actions */
    @Test
    public void cacheServletClearsAndRebuilds() throws Exception {
        String resource = newResource(1);
        try {
            assertEquals(1, version("jsVersion", resource));
            assertEquals(1, version("jsVersionMongo", resource));
            sql("update T_JSCACHE_VERSION set BBH=? where MC=?", 2, resource);
            assertEquals("cache[anyBlock] cleaned!", TestApp.get("/cacheServlet?action=clear&id=anyBlock").body.trim());
            assertEquals("the default type's block is emptied", 2, version("jsVersion", resource));
            assertEquals(1, version("jsVersionMongo", resource));
            assertEquals("common cache cleaded!", TestApp.get("/cacheServlet?action=clear").body.trim());
            assertEquals(2, version("jsVersionMongo", resource));
            assertEquals("request illigel!", TestApp.get("/cacheServlet?action=show").body.trim());
        } finally {
            sql("delete from T_JSCACHE_VERSION where MC=?", resource);
        }
    }

    /** the bridge rebuilt from mconfig/CacheBridgeConfig.xml (/cacheServlet?action=init) hands out its types: Memcached writes
     *  to the server, no type is the default SimpleCache, unknown types hold nothing */
    @Test(timeout = 30000)
    public void bridgeServesTheCommonConfig() throws Exception {
        assertEquals("init succed!", TestApp.get("/cacheServlet?action=init").body.trim());
        String key = "bridge" + System.nanoTime();
        CacheBridge.getInstance().getCache(null, "Memcached").put(key, "kept in memcached", 60);
        assertTrue(memcachedGet(key).contains("kept in memcached"));
        assertSame(CacheBridge.getInstance().getCache(null, "SimpleCache"), CacheBridge.getInstance().getCache(null, null));
        Cache none = CacheBridge.getInstance().getCache(null, "NoSuchType");
        none.put(key, "v");
        assertNull(none.get(key));
    }

    /** /cacheble/select.js: the select cache's script with its version as ETag; VersionManager bumps it when the version row changes */
    @Test(timeout = 60000)
    public void jsServletServesVersionedCacheAndFollowsTheDatabase() throws Exception {
        TestApp.Answer a = TestApp.get("/cacheble/select.js");
        assertEquals(200, a.status);
        assertTrue(a.contentType, a.contentType.startsWith("text/javascript"));
        assertTrue(a.body, a.body.startsWith("var dm_gy_sfzjlx=[{\"code\":\"201\",\"name\":\"居民身份证\",\"yxbz\":\"Y\"}"));
        int v = selectVersion();
        try {
            sql("insert into DM_GY_SFZJLX (DM,MC,YXBZ) values (?,?,?)", "990", "港澳通行证", "Y");
            sql("update T_JSCACHE_VERSION set BBH=?, NR=? where MC=?", v + 1, "DM_GY_SFZJLX;DM_NO_SUCH_TABLE", "select.js");
            while (!String.valueOf(v + 1).equals(etag()))
                Thread.sleep(200);
            String body = TestApp.get("/cacheble/select.js").body;
            assertTrue(body, body.contains("{\"code\":\"990\",\"name\":\"港澳通行证\",\"yxbz\":\"Y\"}"));
            assertTrue("a code table with no DAO task gives an empty list", body.contains("var dm_no_such_table=[];"));
        } finally {
            sql("delete from DM_GY_SFZJLX where DM=?", "990");
            sql("update T_JSCACHE_VERSION set BBH=?, NR=? where MC=?", v + 2, "DM_GY_SFZJLX", "select.js");
            while (!String.valueOf(v + 2).equals(etag()))
                Thread.sleep(200);
        }
        TestApp.Answer stat = TestApp.get("/cacheble/common.js");
        assertEquals(200, stat.status);
        assertEquals("a static resource has no cached script", "", stat.body);
        assertEquals("no version for it", 404, TestApp.get("/cacheble/no-such.js").status);
    }

    static String etag() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.start() + "/cacheble/select.js").openConnection();
        try {
            return c.getHeaderField("ETag");
        } finally {
            c.disconnect();
        }
    }

    /** the cache2 tags in a JSP page: script tags with the version, the code table's select list */
    @Test
    public void tagsRenderVersionedScriptsAndTheSelectList() throws Exception {
        String page = TestApp.get("/select.jsp").body;
        int v = VersionManager.getInstance().getVersion("select.js").getVersion();
        assertTrue(page, page.contains("<script type=\"text/javascript\" src=\"cacheble/select.js?v=" + v + "\" ></script>"));
        assertTrue(page, page.contains("<script type=\"text/javascript\" src=\"common.js?v=1\" ></script>"));
        assertEquals("the links resolve beside the page", 200, TestApp.get("/cacheble/select.js?v=" + v).status);
        assertEquals(200, TestApp.get("/common.js?v=1").status);
        assertTrue(page, page.contains("<option value=\"201\">居民身份证</option>"));
        assertTrue(page, page.contains("<option value=\"208\">护照</option>"));
    }
}
