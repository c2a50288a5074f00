package cn.com.lanbemex.foundation.monitor.server;

import java.io.IOException;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * Request handler for the monitor HTTP server; RountFactory creates implementations by reflection,
 * so each needs a public no-argument constructor.
 */
public interface HttpMonitorServlet {
    public void doPost(ChannelHandlerContext ctx, HttpRequest req) throws IOException;


    public void doGet(ChannelHandlerContext ctx, HttpRequest req) throws IOException;
}
