/*
 * Toggles manual isolation of the SOA container named by the cname query parameter through the
 * UDDIManager singleton and reports the outcome as a short HTML page. A container that is not
 * isolated gets isolated by hand, one isolated by hand gets released, and one isolated by the
 * system is left alone. POST is handled like GET.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public class UpdateContainerStatusServlet extends AbstractServlet implements HttpMonitorServlet {

	public void doGet(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		String content="<html><head></head><body><h1>更新成功</h1></body></html>";
		
		QueryStringDecoder queryStringDecoder = new QueryStringDecoder(req.getUri());

		Map<String, List<String>> params = queryStringDecoder.getParameters();
		// Only the first cname value is used; a missing parameter gives null, which then goes
		// through the isNullString check below.
		String containerName = params.get("cname")==null?null:params.get("cname").get(0);
		if(StringUtil.isNullString(containerName)) {
			content = "<html><head></head><body><h1>容器名为空，不能操作</h1></body></html>";
		} else {
			if(UDDIManager.getInstance().isIsolationContainer(containerName)) {
				// Release is allowed only for manual isolation, so a container the system isolated
				// cannot be restored from this page.
				if(UDDIManager.getInstance().isIsoLationContainerByManaul(containerName)) {
					UDDIManager.getInstance().releaseContainerByManual(containerName);
					content = "<html><head></head><body><h1>SOA 容器成功解除隔离</h1></body></html>";
				} else {
					content = "<html><head></head><body><h1>容器被系统隔离，无法恢复</h1></body></html>";
				}
			} else {
				// A return value of 0 counts as success; any other value gets the failure page.
				if(UDDIManager.getInstance().isolationContainerByManual(containerName) ==0) {
					content = "<html><head></head><body><h1>SOA容器成功被隔离</h1></body></html>";
				} else {
					content = "<html><head></head><body><h1>SOA容器隔离时出现故障,没有成功隔离</h1></body></html>";
				}
			}
		}
		printContent(ctx, req, content);
	}

	public void doPost(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		this.doGet(ctx, req);
	}

}
