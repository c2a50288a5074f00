/*
 * Applies token-hold tuning values from the query string to the shared token request settings held
 * by the UDDIManager singleton, then answers with a fixed success page. Each of the three
 * parameters is optional and independent, so one request may change one, two, all or none of the
 * settings. The same page is sent whenever parsing succeeds, and POST is handled exactly like GET.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public class SoaContainerHoldServlet extends AbstractServlet  implements HttpMonitorServlet {

	public void doGet(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		String content="<html><head></head><body><h1>更新成功</h1></body></html>";

		QueryStringDecoder queryStringDecoder = new QueryStringDecoder(req.getUri());

		Map<String, List<String>> params = queryStringDecoder.getParameters();
		// A missing parameter becomes an empty list so the size checks below need no null test;
		// only the first value of a repeated parameter is used.
		List<String> maxtime = params.get("maxtime")==null?new ArrayList<String>():params.get("maxtime");
		List<String> maxtoken = params.get("maxtoken")==null?new ArrayList<String>():params.get("maxtoken");
		List<String> mintoken = params.get("mintoken")==null?new ArrayList<String>():params.get("mintoken");

		if(maxtime.size()>0 && !StringUtil.isNullString(maxtime.get(0).toString())) {
			// The value is given in seconds and stored in milliseconds, so maxtime=30 sets 30000;
			// a non-numeric value makes parseInt throw NumberFormatException, which leaves doGet
			// before the later settings and before any page is printed.
			UDDIManager.getInstance().getTokenRequestParamDomain().setMaxHoldTokentime(Integer.parseInt(maxtime.get(0).toString())*1000);
		}
		if(maxtoken.size()>0 && !StringUtil.isNullString(maxtoken.get(0).toString())) {
			// The maxtoken value is stored through setIsolationMinToken, and mintoken below
			// through setReleaseMaxToken.
			UDDIManager.getInstance().getTokenRequestParamDomain().setIsolationMinToken(Integer.parseInt(maxtoken.get(0).toString()));
		}
		if(mintoken.size()>0 && !StringUtil.isNullString(mintoken.get(0).toString())) {
			UDDIManager.getInstance().getTokenRequestParamDomain().setReleaseMaxToken(Integer.parseInt(mintoken.get(0).toString()));
		}
		printContent(ctx, req, content);
	}

	public void doPost(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		this.doGet(ctx, req);
	}

}
