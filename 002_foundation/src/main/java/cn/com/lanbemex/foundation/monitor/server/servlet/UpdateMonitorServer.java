/*
 * Updates the stored name, description and address of the monitor server from query parameters
 * through MonitorServerPersist. It answers with the plain body "1" on success or with a failure
 * message built from the exception. POST is handled like GET.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.monitor.server.MonitorServerPersist;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * 1：需要更新的字段为name desc address，2：这个服务要求每次配置必须完整。
 *
 */
public class UpdateMonitorServer extends AbstractServlet  implements HttpMonitorServlet {

	private static final Log log = LogFactory.getLog(UpdateMonitorServer.class);

	public UpdateMonitorServer(){

	}

	public void doGet(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		String content = "1";
		QueryStringDecoder queryStringDecoder = new QueryStringDecoder(req.getUri());

		Map<String, List<String>> params = queryStringDecoder.getParameters();
		// A value is used only when its parameter appears exactly once; missing or repeated, as in
		// "?name=a&name=b", it becomes an empty string, and all three values are passed on every
		// call, blanks included.
		String address = params.get("address")==null||params.get("address").size()!=1?"":params.get("address").get(0) ;
		try{
			String name = params.get("name")==null||params.get("name").size()!=1?"":params.get("name").get(0);
			String desc = params.get("desc")==null||params.get("desc").size()!=1?"":params.get("desc").get(0);
			MonitorServerPersist.updateMonitorServer(name, desc, address);
		}catch(Exception exp) {
			log.error("更新监控服务失败",exp);
			content="更新监控服务失败:" + exp.getMessage();
		}

		printContent(ctx, req, content);
	}

	public void doPost(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		this.doGet(ctx, req);
	}

}
