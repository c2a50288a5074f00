/*
 * Gives monitor servlets shared helpers: reading UTF-8 text from a stream or a template path,
 * reading raw classpath resources, writing a string body as a complete Netty HTTP 200 response,
 * and reading the first value of a decoded query parameter. printContent builds the response and
 * hands it to sendHttpResponse, which decides whether the connection closes after the write.
 */
package cn.com.lanbemex.foundation.monitor.server;

import cn.com.lanbemex.foundation.monitor.server.servlet.StaticContentServlet;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;

/**
 * <p>
 * Title: AbstractServlet.java
 * </p>
 * 
 * <p>
 * Description: 监控服务Servlet基础类
 * </p>
 * 
 */
public abstract class AbstractServlet {

    /**
     * 读取文本文件
     * 
     * @param filePath
     * @return
     * @throws IOException
     */
    protected String readFile(InputStream filePath) throws IOException {
        InputStreamReader ins = new InputStreamReader(filePath, "utf-8");
        try {
            BufferedReader reader = new BufferedReader(ins);
            StringBuffer buffer = new StringBuffer();
            String line = null;
            // Lines are rejoined with the platform line separator, one after each line including
            // the last, so "a\r\nb" becomes "a" + sep + "b" + sep.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append(System.getProperty("line.separator"));
            }
            return buffer.toString();
        } finally {
            // Closing the reader also closes the caller's stream, so the stream is consumed and
            // released here.
            ins.close();
        }
    }


    protected void printContent(ChannelHandlerContext ctx, HttpRequest req, String content)
            throws UnsupportedEncodingException {
        this.printContent(ctx, req, content, "text/html;charset=UTF-8");
    }


    protected void printContent(ChannelHandlerContext ctx, HttpRequest req, String content, String mimeType)
            throws UnsupportedEncodingException {
        HttpResponse res = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        ChannelBuffer channelBuffer = null;
        byte[] responseContent = content.getBytes("utf-8");
        res.headers().set("Content-Type", mimeType);
        channelBuffer = ChannelBuffers.copiedBuffer(responseContent);
        // Content-Length must count bytes, not characters: a Chinese character takes three UTF-8
        // bytes.
        HttpHeaders.setContentLength(res, responseContent.length);
        res.setContent(channelBuffer);
        sendHttpResponse(ctx, req, res);
    }


    protected void sendHttpResponse(ChannelHandlerContext ctx, HttpRequest req, HttpResponse res) {
        // Send the response and close the connection if necessary.
        ChannelFuture f = ctx.getChannel().write(res);
        // The connection is closed after writing when the client did not ask for keep-alive or the
        // status is not 200; otherwise it stays open for the next request.
        if (!HttpHeaders.isKeepAlive(req) || res.getStatus().getCode() != 200) {
            f.addListener(ChannelFutureListener.CLOSE);
        }
    }


    protected byte[] getInnerResource(String path) {
        try {
            InputStream is = StaticContentServlet.class.getClassLoader()
                    .getResourceAsStream(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // ClassLoader resource names take no leading slash, so a failed lookup of "/x.js" is
            // retried as "x.js", and null is returned if that also fails.
            if (is == null && path.startsWith("/")) {
                path = path.substring(1);
                is = StaticContentServlet.class.getClassLoader().getResourceAsStream(path);
                if (is == null) return null;
            }
            // When the resource is absent and the path has no leading slash, the read below fails
            // inside the try and null is returned after the stack trace is printed.
            byte[] bb = new byte[1024];
            int len = 0;
            while ((len = is.read(bb)) > 0) {
                baos.write(bb, 0, len);
            }
            return baos.toByteArray();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return null;
    }


    protected String getMonitorftl(String ftlPath) throws IOException {
        // Lookup order is the path as given, then the path under the application file directory,
        // then the classpath.
        if (FileUtil.exists(ftlPath)) { return readFile(new FileInputStream(ftlPath)); }

        if (FileUtil.exists(AppEnv.getAppFilePath() + ftlPath)) { return readFile(new FileInputStream(
                AppEnv.getAppFilePath() + ftlPath)); }
        InputStream is = WebSocketServerIndexPage.class.getClassLoader().getResourceAsStream(
                ftlPath);

        return readFile(is);
    }


    protected String getParamValue(String paramName, Map params) {
        // Parameters map names to lists of values, as a decoded query string does; a missing or
        // empty list gives "" and otherwise the first value is returned.
        if (params.get(paramName) == null || ((List) params.get(paramName)).size() == 0) {
            return "";
        } else {
            return (String) ((List) params.get(paramName)).get(0);
        }
    }

}
