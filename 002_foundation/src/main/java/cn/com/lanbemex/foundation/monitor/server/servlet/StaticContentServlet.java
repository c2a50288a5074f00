/*
 * Serves files bundled under the ftl resource folder for the monitor web pages. doGet maps the
 * request URI into ftl, checks that the normalised path stays inside that folder, reads the bytes
 * through getInnerResource and sends them with a content type chosen from the URI's extension. A
 * rejected or missing file gets the bundled 404 page. The extension table is read lazily from
 * mime-type.properties into a static Properties shared by all instances.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import static org.jboss.netty.handler.codec.http.HttpHeaders.Names.CONTENT_TYPE;
import static org.jboss.netty.handler.codec.http.HttpResponseStatus.OK;
import static org.jboss.netty.handler.codec.http.HttpVersion.HTTP_1_1;

import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;

public class StaticContentServlet extends AbstractServlet implements
		HttpMonitorServlet {
	private static Log log = LogFactory.getLog(StaticContentServlet.class);
	private static Properties minaTypes = null;

	public void doGet(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		log.debug("系统准备请求的资源为：" + req.getUri());
		HttpResponse res = null;
		ChannelBuffer content = null;
		byte[] responseContent = null;

		// A URI without the prefix is placed under it, so "/css/a.css" becomes "/ftl/css/a.css",
		// while "/ftl/a.css" is used unchanged.
		String resourcePath = req.getUri().startsWith("/ftl") ? req.getUri()
				: "/ftl" + req.getUri();
		if (isInsideFtl(resourcePath)) {
			responseContent = getInnerResource(resourcePath);
		}

		if (responseContent != null) {
			res = new DefaultHttpResponse(HTTP_1_1, OK);
			setmetaType(req, res);
			content = ChannelBuffers.copiedBuffer(responseContent);
		} else {
			// Both a rejected path and a resource getInnerResource could not supply reach this
			// branch; the 404 body is sent with status 200 and text/html.
			log.debug("请求的资源：" + req.getUri() + "不存在！");
			res = new DefaultHttpResponse(HTTP_1_1, OK);
			res.headers().set(CONTENT_TYPE, "text/html");
			responseContent = getInnerResource("/ftl/404.html");
			content = ChannelBuffers.copiedBuffer(responseContent);
		}

		HttpHeaders.setContentLength(res, responseContent.length);
		res.setContent(content);
		sendHttpResponse(ctx, req, res);
	}

	public void do500(ChannelHandlerContext ctx, HttpRequest req) {
		HttpResponse res = null;
		ChannelBuffer content = null;
		byte[] responseContent = null;
		String path = "ftl/500.html";
		responseContent = getInnerResource(path);
		res = new DefaultHttpResponse(HTTP_1_1, OK);
		setmetaType(req, res);
		content = ChannelBuffers.copiedBuffer(responseContent);
		HttpHeaders.setContentLength(res, responseContent.length);
		res.setContent(content);
		sendHttpResponse(ctx, req, res);
	}

	/**
	 * Resolves "." and ".." on a stack, splitting on slash and backslash, and accepts only paths
	 * that still start with ftl and name something below it. For example "/ftl/css/a.css" gives
	 * [ftl, css, a.css] and passes, "/ftl/../etc/x" gives [etc, x] and fails, "/ftl" alone fails,
	 * and "/../x" fails at once because ".." finds nothing to pop.
	 */
	private static boolean isInsideFtl(String path) {
		Deque<String> segments = new ArrayDeque<String>();
		for (String segment : path.split("[/\\\\]")) {
			if (segment.length() == 0 || ".".equals(segment)) {
				continue;
			}
			if ("..".equals(segment)) {
				if (segments.isEmpty()) {
					return false;
				}
				segments.removeLast();
			} else {
				segments.addLast(segment);
			}
		}
		return segments.size() > 1 && "ftl".equals(segments.peekFirst());
	}

	/**
	 * Keys are extensions with their leading dot, such as ".ico"; an unlisted extension returns
	 * null, and a failed load is logged and returns an empty string.
	 */
	private static String getMimeType(String extName) {
		try {
			if (minaTypes == null) {
				minaTypes = new Properties();
				InputStream is = StaticContentServlet.class
						.getResourceAsStream("mime-type.properties");
				minaTypes.load(is);
			}
			return minaTypes.getProperty(extName);
		} catch (IOException exp) {
			log.error("加载content-type 是出现异常请检查mime-type.properties是否存在",
					exp);
			return "";
		}
	}

	private void setmetaType(HttpRequest req, HttpResponse res) {
		// The last dot anywhere in the URI picks the extension, so "/ftl/a.css" gives ".css"; a
		// URI with no dot past index 0 gets text/html.
		int lastpos = req.getUri().lastIndexOf(".");
		if (lastpos > 0) {
			String name = req.getUri().substring(lastpos);
			try {
				res.headers().set(CONTENT_TYPE, getMimeType(name));
			} catch (Exception exp) {

			}
		} else {
			res.headers().set(CONTENT_TYPE, "text/html");
		}
	}

	public void doPost(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		this.doGet(ctx, req);
	}

	/**
	 * Loads the type table by its absolute classpath path, prints the entry for ".ico", and prints
	 * a marker if the stream was found.
	 */
	public static void main(String[] args) {
		Properties ps = new Properties();
		InputStream is = StaticContentServlet.class
				.getResourceAsStream("/cn/com/lanbemex/foundation/monitor/server/servlet/mime-type.properties");
		try {
			ps.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(ps.get(".ico"));
		if (is != null)
			System.out.println("----");
	}

}
