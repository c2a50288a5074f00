/*
 * Looks up a monitor item by the full request URI and renders that item's template with the data
 * it returns for a null parameter map. An unknown URI, or any error, gives a page naming the URI
 * after StringUtil.filterForHtml. The URI is used exactly as received, including the leading slash
 * and any query string.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import cn.com.lanbemex.foundation.monitor.IMonitorable;
import cn.com.lanbemex.foundation.monitor.MonitorParser;
import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * 连接池监控对象
 */
public class PoolMonitorServlet extends AbstractServlet implements
        HttpMonitorServlet {
    private static final Log log = LogFactory
            .getLog(PoolMonitorServlet.class);

    @Override
    public void doGet(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        // For example, "/pool?x=1" is looked up as exactly that string, so query parameters change
        // the key.
        String url = req.getUri() == null ? "" : req.getUri();
        String content = "<html><head></head><body><h1>没有此监控项目(" + StringUtil.filterForHtml(url)
                + ")</h1></body></html>";
        try {
            IMonitorable monitor = AppEnv.getMonitorable(url);
            if (monitor != null) {
                String ftlContent = getMonitorftl(monitor.getFtl());
                // The item receives null instead of query parameters, so it must produce its data
                // without request input.
                Map datas = monitor.getMonitorDatas(null);
                content = MonitorParser.parseFtl(ftlContent, datas);
            }
        } catch (Exception exp) {
            log.error("得到一个需要监控项目的指标值错误，错误信息", exp);
        }
        printContent(ctx, req, content);
    }

    @Override
    public void doPost(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        doGet(ctx, req);
    }

}
