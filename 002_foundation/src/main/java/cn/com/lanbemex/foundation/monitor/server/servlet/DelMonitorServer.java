/*
 * Deletes a registered monitor service named by the address query parameter and replies with a
 * short status body. The body is "1" on success, "-1" when the parameter is missing, empty or
 * repeated, or an error message when the deletion throws. POST is handled like GET.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.monitor.server.MonitorServerPersist;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public class DelMonitorServer extends AbstractServlet implements
		HttpMonitorServlet {
	private static final Log log = LogFactory
			.getLog(DelMonitorServer.class);

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void doGet(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		String content = "1";
		QueryStringDecoder queryStringDecoder = new QueryStringDecoder(req.getUri());
		Map paras = queryStringDecoder.getParameters();
		// Only a single value is accepted. A query such as address=a&address=b gives a list of
		// two, so address becomes "" and the reply is "-1".
		String address = paras.get("address") != null
				&& ((List<String>) paras.get("address")).size() == 1 ? ((List<String>) paras
				.get("address")).get(0) : "";
		if (StringUtil.isNullString(address)) {
			content = "-1";
		} else {
			try {
				MonitorServerPersist.deleteMonitorServer(address);
			} catch (Exception exp) {
				log.error("删除监控服务时出错", exp);
				// The error text goes back in the response body instead of the status code, so
				// callers must read the body to tell failure from "1".
				content = "删除监控服务时出错:" + exp.getMessage();
			}
		}
		this.printContent(ctx, req, content);
	}

	@Override
	public void doPost(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		this.doGet(ctx, req);
	}
}
