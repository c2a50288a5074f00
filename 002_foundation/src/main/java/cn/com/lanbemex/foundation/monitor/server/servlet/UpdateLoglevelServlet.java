/*
 * Changes the application's current log4j level from the loglevel query parameter through AppEnv
 * and answers with a short HTML page. Without the parameter nothing changes and the success page
 * is still sent; POST is handled like GET.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public class UpdateLoglevelServlet extends AbstractServlet implements HttpMonitorServlet {

	public void doGet(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		String content="<html><head></head><body><h1>更新成功</h1></body></html>";
		QueryStringDecoder queryStringDecoder = new QueryStringDecoder(req.getUri());
	   
		Map<String, List<String>> params = queryStringDecoder.getParameters();
		List<String> paramLevel = params.get("loglevel")==null?new ArrayList<String>():params.get("loglevel");
		Level level = null;
		if(paramLevel!=null && paramLevel.size()>0) {
			try{
				// Level.toLevel matches names case-insensitively, so "warn" gives WARN, and falls
				// back to DEBUG for a name it does not know, so "verbose" sets DEBUG; the error
				// page appears only when a call inside the try throws.
				level = Level.toLevel(paramLevel.get(0));
				AppEnv.setCurrentLogLevel(level);
			}catch(Exception exp) {
				content="<html><head></head><body><h1>设置的日志级别非法请检查</h1></body></html>";
				level = null;
			}
		}
		printContent(ctx, req, content);
	}

	public void doPost(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		this.doGet(ctx, req);
	}

}
