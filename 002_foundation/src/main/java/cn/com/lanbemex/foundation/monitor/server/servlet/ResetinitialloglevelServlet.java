/*
 * Calls AppEnv.resetCurrentLogLevel and reports the outcome as a short HTML page. Any exception
 * yields the failure page, and the exception itself is neither logged nor rethrown. POST is
 * handled like GET.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.IOException;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;

public class ResetinitialloglevelServlet extends AbstractServlet implements
        HttpMonitorServlet {

    @Override
    public void doGet(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        String content = "<html><head></head><body><h1>系统日志级别成功恢复</h1></body></html>";
        try {
            AppEnv.resetCurrentLogLevel();
        } catch (Exception exp) {
            content = "<html><head></head><body><h1>恢复日志级别失败!!</h1></body></html>";
        }
        printContent(ctx, req, content);
    }

    @Override
    public void doPost(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        doGet(ctx, req);
    }
}
