package cn.com.lanbemex.foundation.monitor;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.monitor.server.RountFactory;
import cn.com.lanbemex.foundation.monitor.server.WebSocketServerPipelineFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.*;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The monitor server's own pipeline (WebSocketServerPipelineFactory, HttpRouting.properties, the servlets
 * and the shipped ftl/ pages) on 127.0.0.1:17410. MonitorServer.start() itself and the pages that read
 * AppEnv can't run here: AppEnv/SysUtil end the JVM without the vendor licence (see LICENCE-NOTE).
 */
public class MonitorServerTest {
    static ServerBootstrap bootstrap;
    static Channel channel;

    @BeforeClass
    public static void start() {
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new WebSocketServerPipelineFactory());
        channel = bootstrap.bind(new InetSocketAddress("127.0.0.1", 17410));
    }

    @AfterClass
    public static void stop() {
        channel.close().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
    }

    static String get(String path, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:17410" + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        assertEquals(200, c.getResponseCode());
        if (type != null) assertEquals(type, c.getContentType());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test(timeout = 30000)
    public void staticContentAndNotFound() throws Exception {
        assertTrue(get("/monitor.css", "text/css").contains("border-collapse"));
        assertTrue(get("/nosuch.html", "text/html").contains("404"));
        // a route with no entry and no extension fails in the handler and gets the error page
        assertTrue(get("/nosuch", null).contains("500"));
    }

    @Test
    public void everyRouteGivesItsServlet() throws Exception {
        Properties routes = new Properties();
        try (InputStream in = RountFactory.class.getResourceAsStream("HttpRouting.properties")) {
            routes.load(in);
        }
        for (String key : routes.stringPropertyNames()) {
            String uri = key.startsWith("/") ? key + "?a=1" : "/x/y." + key;
            HttpMonitorServlet s = RountFactory.instanceServlet(new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, uri));
            assertEquals(uri, routes.getProperty(key), s.getClass().getName());
        }
        assertNull(RountFactory.instanceServlet(new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/x.unknown")));
    }

    @Test
    public void monitorServerPageRendersThreePerRow() throws Exception {
        List servers = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Map s = new HashMap();
            s.put("address", "127.0.0.1:1749" + i);
            s.put("name", "app" + i);
            servers.add(s);
        }
        Map data = new HashMap();
        data.put("servers", Arrays.asList(Collections.singletonMap("row", servers.subList(0, 3)), Collections.singletonMap("row", servers.subList(3, 4))));
        String page;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("ftl/monitorserver.ftl")) {
            page = MonitorParser.parseFtl(new String(in.readAllBytes(), "UTF-8"), data);
        }
        assertEquals(2, page.split("<tr>").length - 1);
        assertTrue(page.contains("<a href=\"http://127.0.0.1:17493/\">app3</a>"));
        assertFalse(page.contains("${"));
    }
}
