/*
 * Sends the text from AppEnv.getEnv as a text/xml UTF-8 response, and answers POST the same way as
 * GET.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.IOException;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * 得到系统的运行环境信息
 */
public class AppenvServlet extends AbstractServlet implements HttpMonitorServlet {

    @Override
    public void doGet(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        String evn = AppEnv.getEnv();
        printContent(ctx, req, evn, "text/xml;charset=UTF-8");
    }

    @Override
    public void doPost(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        doGet(ctx, req);
    }
}
