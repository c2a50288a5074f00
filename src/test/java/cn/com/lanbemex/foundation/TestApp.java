package cn.com.lanbemex.foundation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The program as the container joins it, once per test JVM: an embedded Jetty serves
 * src/main/webapp (web.xml: AppServlet with load-on-startup runs every loader of AppConfig.xml,
 * then the servlets and filters), behind the licence check. Tests call it over HTTP.
 */
public final class TestApp {
    public static final int PORT = 18080;
    private static Server server;

    private TestApp() {
    }

    /**
     * starts the program the first time and waits until it answers getEnv; the base URL, e.g.
     * http://127.0.0.1:18080
     */
    public static synchronized String start() throws Exception {
        BehindCheck.install();
        if (server == null) {
            Server s = new Server(new InetSocketAddress("127.0.0.1", PORT));
            // JSP pages as jetty:run serves them: the annotations step runs the JSP engine's initializer
            Configuration.ClassList.setServerDefault(s).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                    "org.eclipse.jetty.annotations.AnnotationConfiguration");
            WebAppContext app = new WebAppContext("src/main/webapp", "/");
            app.setParentLoaderPriority(true);
            app.setThrowUnavailableOnStartupException(true);
            s.setHandler(app);
            s.start();
            server = s;
            answered("getEnv");
        }
        return "http://127.0.0.1:" + PORT;
    }

    /**
     * an admin action's answer once it is 200 and not empty: right after a start or a reload the
     * SctpServer objects are listed before they create their listener, and their status() throws
     * until then; gives up after 60 s
     */
    public static String answered(String action) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        Answer a;
        while ((a = get("/AppServlet?password=ADMIN_PASSWORD&action=" + action)).status != 200 || a.body.trim().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer to " + action + " after 60 s, the last: " + a);
            }
            Thread.sleep(200);
        }
        return a.body;
    }

    /** an HTTP answer: status code and body, decoded by the answer's charset (UTF-8 when it names none) */
    public static final class Answer {
        public final int status;
        public final String body;
        public final byte[] bytes;
        public final String contentType;

        Answer(int status, byte[] bytes, String contentType) {
            this.status = status;
            this.bytes = bytes;
            this.contentType = contentType;
            Charset cs = StandardCharsets.UTF_8;
            if (contentType != null && contentType.toLowerCase().contains("charset=")) {
                cs = Charset.forName(contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).trim());
            }
            this.body = new String(bytes, cs);
        }

        public String toString() {
            return status + " " + body;
        }
    }

    public static Answer get(String pathAndQuery) throws Exception {
        return call("GET", pathAndQuery, null, null);
    }

    public static Answer post(String path, String contentType, byte[] body) throws Exception {
        return call("POST", path, contentType, body);
    }

    public static Answer call(String method, String pathAndQuery, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(start() + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(10000);
        c.setReadTimeout(120000);
        if (body != null) {
            c.setDoOutput(true);
            if (contentType != null) {
                c.setRequestProperty("Content-Type", contentType);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream i = in) {
                i.transferTo(buf);
            }
        }
        return new Answer(status, buf.toByteArray(), c.getContentType());
    }
}
