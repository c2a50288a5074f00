/*
 * Routes each HTTP request on a Netty 3 channel to a monitor servlet that RountFactory picks for
 * it. When nothing matches, sendHttpResponse writes a 404 whose body is the status text, and then
 * closes the connection. A GET request goes to doGet and every other method goes to doPost. If the
 * servlet throws, the error is logged and StaticContentServlet writes a 500 page. Failures raised
 * elsewhere in the pipeline reach exceptionCaught, which logs them and closes the channel without
 * sending any response.
 */
package cn.com.lanbemex.foundation.monitor.server;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.server.servlet.StaticContentServlet;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;

/**
 * Dispatches incoming HTTP monitor requests to the routed servlet.
 */
public class WebSocketServerHandler extends SimpleChannelUpstreamHandler {

	/**
	 * Shared by messageReceived and getInnerResource, while exceptionCaught logs through LogMgr
	 * instead.
	 */
	private static Log log = LogFactory.getLog(WebSocketServerHandler.class);

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
			throws Exception {
		Object msg = e.getMessage();
		HttpRequest req = (HttpRequest) msg;
		try {
			if (msg instanceof HttpRequest) {
				HttpMonitorServlet servlet = RountFactory
						.instanceServlet((HttpRequest) msg);
				if (servlet == null) { // 路由表中没有对应的处理类
					sendHttpResponse(ctx, req, new DefaultHttpResponse(
							HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND));
					return;
				}
				// HEAD, PUT and other non-GET methods are all handled by doPost.
				if (req.getMethod() == HttpMethod.GET) {
					servlet.doGet(ctx, (HttpRequest) msg);
				} else {
					servlet.doPost(ctx, (HttpRequest) msg);
				}
			}
		} catch (Exception exp) {
			log.error("监控程序出现错误，错误信息", exp);
			// A new StaticContentServlet is built for each failure, and only for writing the 500
			// page.
			new StaticContentServlet().do500(ctx, req);
		}
	}

    /**
     * Loads a classpath resource through WebSocketServerIndexPage's class loader. A missing
     * resource or any exception gives null. Class-loader names carry no leading slash, so a failed
     * lookup of "/ftl/index.ftl" is retried as "ftl/index.ftl".
     */
    private byte[] getInnerResource(String path) {
        try {

            InputStream is = WebSocketServerIndexPage.class.getClassLoader()
                    .getResourceAsStream(path);
            String pp = path;
            if (is == null) {
                if (!pp.startsWith("/")) {
                    log.error("请求的资源" + pp + "不存在");
                    return null;
                } else {
                    pp = pp.substring(1);
                    is = WebSocketServerIndexPage.class.getClassLoader()
                            .getResourceAsStream(pp);
                    if (is == null) {
                        log.error("请求的资源" + pp + "不存在");
                        return null;
                    }
                }
            }
            List ll = new ArrayList();
            byte[] bb = new byte[1];
            // With a one-byte buffer, read returns 1 for each byte and -1 at end of stream, so the
            // loop collects every byte in order.
            while (is.read(bb) > 0) {
                ll.add(new Byte(bb[0]));
            }
            byte[] result = new byte[ll.size()];
            for (int i = 0; i < ll.size(); i++) {
                result[i] = ((Byte) ll.get(i)).byteValue();
            }
            return result;
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }


	/**
	 * Any status other than 200 gets a body that is just the status text, for example "404 Not
	 * Found", plus a matching Content-Length. The connection closes after the write when the
	 * client did not ask for keep-alive or the status is not 200, so a 404 always closes it.
	 */
	private void sendHttpResponse(ChannelHandlerContext ctx, HttpRequest req,
			HttpResponse res) {
		// Generate an error page if response status code is not OK (200).
        if (res.getStatus().getCode() != 200) {
            res.setContent(ChannelBuffers.copiedBuffer(res.getStatus().toString(), CharsetUtil.UTF_8));
            HttpHeaders.setContentLength(res, res.getContent().readableBytes());
        }

		// Send the response and close the connection if necessary.
        ChannelFuture f = ctx.getChannel().write(res);
        if (!HttpHeaders.isKeepAlive(req) || res.getStatus().getCode() != 200) {
            f.addListener(ChannelFutureListener.CLOSE);
        }
	}


	/**
	 * No HTTP response is written here. The channel is simply closed after logging.
	 */
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
			throws Exception {
		Throwable cause = e.getCause();
		LogMgr.error(WebSocketServerHandler.class, "监控程序出现错误，错误信息", cause);
		e.getChannel().close();
	}

}
