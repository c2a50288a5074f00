/*
 * Maps the request path to a monitor item registered in AppEnv, fills that item's template with
 * the data it returns for the query parameters, and sends the rendered text. When no item matches,
 * or any step throws, the reply is an HTML page naming the requested path, passed through
 * StringUtil.filterForHtml.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import cn.com.lanbemex.foundation.monitor.IMonitorable;
import cn.com.lanbemex.foundation.monitor.MonitorParser;
import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * 通过FTL模板来解析数据并得到结果
 */
public class FtlProcessServlet extends AbstractServlet implements
        HttpMonitorServlet {
    private static final Log log = LogFactory
            .getLog(FtlProcessServlet.class);

    @Override
    public void doGet(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {

        QueryStringDecoder queryStringDecoder = new QueryStringDecoder(req.getUri());
        Map params = queryStringDecoder.getParameters();
        String url = req.getUri() == null ? "" : req.getUri();
        try {
            // The whole URI is percent-decoded before the path is cut out. If decoding throws, the
            // empty catch keeps the undecoded text.
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        // 得到相对路径
        if (url.indexOf("?") > 0) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        // 从AppEnv中得到监控项目的内容
        String content = getMonitorContent(url, params);
        printContent(ctx, req, content);
    }

    private String getMonitorContent(String url, Map params) {
        // This not-found page remains the reply when no item matches or when a lookup, template or
        // rendering step throws.
        String content = "<html><head></head><body><h1>没有此监控项目(" + StringUtil.filterForHtml(url)
                + ")</h1></body></html>";
        try {
            IMonitorable monitor = AppEnv.getMonitorable(url);
            if (monitor != null) {
                String ftlContent = getMonitorftl(monitor.getFtl());
                // params is the QueryStringDecoder map from each parameter name to its list of
                // values, handed to the item unchanged.
                Map datas = monitor.getMonitorDatas(params);
                content = MonitorParser.parseFtl(ftlContent, datas);
            }
        } catch (Exception exp) {
            log.error("得到一个需要监控项目的指标值错误，错误信息", exp);
        }
        return content;
    }

    @Override
    public void doPost(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        doGet(ctx, req);
    }

}
