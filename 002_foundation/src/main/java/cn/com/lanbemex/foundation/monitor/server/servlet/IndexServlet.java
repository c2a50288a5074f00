/*
 * Builds the monitoring index page. Every monitor item from AppEnv is sorted by description,
 * reduced to alias, url and description, and rendered through ftl/index.ftl. The render also
 * receives the HTML-escaped environment text, the current system id and the root log4j level. The
 * response is assembled by a private builder instead of the inherited printContent, which lets it
 * add a Cookie header from fixed values. POST is answered like GET.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import cn.com.lanbemex.foundation.monitor.IMonitorable;
import cn.com.lanbemex.foundation.monitor.MonitorParser;
import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.monitor.server.WebSocketServerIndexPage;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.LogManager;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.Cookie;
import org.jboss.netty.handler.codec.http.CookieEncoder;
import org.jboss.netty.handler.codec.http.DefaultCookie;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;

/**
 * index页面
 */
public class IndexServlet extends AbstractServlet implements HttpMonitorServlet {

    private static final Log log = LogFactory
            .getLog(IndexServlet.class);

    @Override
    public void doGet(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        // This text is replaced at once by the result of exeMonitorData, so with no monitor items
        // the body is an empty string.
        String content = "<html><head></head><body><h1>系统中没有设置监控项目</h1></body></html>";
        content = exeMonitorData();
        printContent2(ctx, req, content);
    }

    private void printContent2(ChannelHandlerContext ctx, HttpRequest req,
                               String content) throws UnsupportedEncodingException {
        // Defaults the content type to text/html with UTF-8.
        printContent2(ctx, req, content, "text/html;charset=UTF-8");
    }

    private void printContent2(ChannelHandlerContext ctx, HttpRequest req,
                               String content, String mimeType) throws UnsupportedEncodingException {
        HttpResponse res = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        ChannelBuffer channelBuffer = null;

        // Netty 3.10的服务端模式只能编码一个cookie，这里两个cookie合在一个Cookie头中，按客户端模式编码
        CookieEncoder encoder = new CookieEncoder(false);
        encoder.addCookie("username", "demouser");
        encoder.addCookie("loginurl", "servyoude");

        // Cookie
        Cookie cookie = new DefaultCookie("demouser", "wsswsaasw");
        cookie.setPath("/");
        cookie.setDomain("demo.example"); // 设置父域名?
        // 先编码，再加入带域名的cookie
        String str = encoder.encode();
        encoder.addCookie(cookie);

        // The encoded value is placed in a header named Cookie on the response.
        res.headers().add("Cookie", str);
        // Content length is taken from the UTF-8 byte count, not the character count. For example,
        // "监控" is 2 characters but 6 bytes.
        byte[] responseContent = content.getBytes("utf-8");

        res.headers().set("Content-Type", mimeType);
        // copiedBuffer copies the bytes into a new Netty buffer that becomes the response body.
        channelBuffer = ChannelBuffers.copiedBuffer(responseContent);
        HttpHeaders.setContentLength(res, responseContent.length);

        res.setContent(channelBuffer);
        sendHttpResponse(ctx, req, res);
    }

    /**
     * 执行相关的监控数据
     */
    @SuppressWarnings("unchecked")
    private String exeMonitorData() throws IOException {
        String content = "";
        // 数据处理
        List<IMonitorable> monitors = AppEnv.getMonitorContainer();
        // A null description compares as "", so such items sort first. Collections.sort reorders
        // the list object that AppEnv.getMonitorContainer returned.
        Collections.sort(monitors, new Comparator() {
            @Override
            public int compare(Object arg0, Object arg1) {
                IMonitorable m1 = (IMonitorable) arg0;
                IMonitorable m2 = (IMonitorable) arg1;
                String d1 = m1.getDescription() == null ? "" : m1
                        .getDescription();
                String d2 = m2.getDescription() == null ? "" : m2
                        .getDescription();
                return d1.compareTo(d2);
            }
        });
        // With no items the template is never loaded, and the method returns "".
        if (monitors != null && monitors.size() > 0) {
            Map datas = new HashMap();
            List<Map<String, Object>> ms = new ArrayList<Map<String, Object>>();
            for (IMonitorable monitor : monitors) {
                Map item = new HashMap();
                item.put("alias", monitor.getAlias());
                item.put("url", monitor.geturl());
                item.put("description", monitor.getDescription());
                ms.add(item);
            }
            datas.put("monitors", ms);
            String env = AppEnv.getEnv();
            // escapeHtml turns characters such as < and & into entities, so the environment text
            // can be placed inside the HTML page.
            env = StringEscapeUtils.escapeHtml(env);
            datas.put("sysenv", env);
            datas.put("systemname", AppEnv.getCurrentSystemId());
            // This is the level currently set on the log4j root logger, so it reflects any change
            // made at run time.
            datas.put("loglevel", LogManager.getRootLogger().getLevel()
                    .toString());
            // 得到模板
            String indexFtl = getIndexftl();
            content = MonitorParser.parseFtl(indexFtl, datas);
        }
        return content;
    }

    @Override
    public void doPost(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        doGet(ctx, req);
    }

    private String getIndexftl() throws IOException {
        // The template is read from the classpath through the class loader of
        // WebSocketServerIndexPage.
        InputStream is = WebSocketServerIndexPage.class.getClassLoader()
                .getResourceAsStream("ftl/index.ftl");
        return readFile(is);
    }
}
