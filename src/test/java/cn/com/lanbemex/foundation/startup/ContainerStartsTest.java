package cn.com.lanbemex.foundation.startup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.lanbemex.foundation.BehindCheck;
import cn.com.lanbemex.foundation.service.ServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A container that starts AppServlet on a config whose loader class is missing keeps running, and
 * the Struts 1 plug-in AppStrutsPlugIn, declared in struts-config.xml, then brings up AppMgr.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContainerStartsTest {
    /**
     * Both System.out and System.err feed this one buffer, so the startup messages and stack
     * traces are searched together.
     */
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @BeforeClass
    public static void behindCheck() throws Exception {
        BehindCheck.install();
        // Set after BehindCheck.install and before any container starts, so each start is captured
        // from its first line.
        System.setOut(tee(System.out));
        System.setErr(tee(System.err));
    }

    static PrintStream tee(final PrintStream out) throws Exception {
        return new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true, "UTF-8");
    }

    /**
     * Binds the fixed loopback port 18081, so each test stops its server in finally before the
     * next one starts.
     */
    static Server start(File webRoot, ServletHolder servlet) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", 18081));
        ServletContextHandler context = new ServletContextHandler();
        context.setResourceBase(webRoot.getAbsolutePath());
        // Init order 1 makes Jetty run the servlet's init inside server.start, as load-on-startup
        // does. The startup has therefore finished when start returns.
        servlet.setInitOrder(1);
        // The servlet is mapped at its own name, so AppServlet answers at /AppServlet.
        context.addServlet(servlet, "/" + servlet.getName());
        server.setHandler(context);
        server.start();
        return server;
    }

    @Test
    public void a_missingLoaderClassIsReportedAndTheContainerKeepsRunning() throws Exception {
        File root = Files.createTempDirectory("missing-loader").toFile();
        File config = new File(root, "WEB-INF/config");
        config.mkdirs();
        // The only loader names a class that does not exist, so loading it throws
        // ClassNotFoundException.
        Files.write(new File(config, "AppConfig.xml").toPath(), ("<app-config><debug>false</debug>"
                + "<loader><name>MissingLoader</name><type>cn.com.lanbemex.foundation.startup.NoSuchLoader</type></loader>"
                + "</app-config>").getBytes(StandardCharsets.UTF_8));
        ServletHolder holder = new ServletHolder("AppServlet", AppServlet.class);
        holder.setInitParameter("configFilePath", config.getAbsolutePath());
        Server server = start(root, holder);
        try {
            String out;
            synchronized (console) {
                out = new String(console.toByteArray(), StandardCharsets.UTF_8);
            }
            assertTrue(out, out.contains("java.lang.ClassNotFoundException: cn.com.lanbemex.foundation.startup.NoSuchLoader"));
            assertTrue(out.contains("系统最终初始化失败!"));
            assertFalse(AppMgr.isSystemInitSucess());
            // The container still serves the admin action after the failed start; getEnv reports
            // success false. The body is decoded as GBK.
            try (InputStream in = new URL("http://127.0.0.1:18081/AppServlet?password=ADMIN_PASSWORD&action=getEnv").openStream()) {
                String env = new String(in.readAllBytes(), "GBK");
                assertTrue(env, env.contains("<success>false</success>"));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void b_strutsPlugInBringsUpAppMgr() throws Exception {
        File root = Files.createTempDirectory("struts").toFile();
        new File(root, "WEB-INF").mkdirs();
        // The plug-in's configFilePath points at the project's real config, so the start should
        // succeed.
        Files.write(new File(root, "WEB-INF/struts-config.xml").toPath(), ("<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE struts-config PUBLIC \"-//Apache Software Foundation//DTD Struts Configuration 1.3//EN\""
                + " \"http://struts.apache.org/dtds/struts-config_1_3.dtd\">\n<struts-config>"
                + "<plug-in className=\"cn.com.lanbemex.foundation.startup.AppStrutsPlugIn\">"
                + "<set-property property=\"configFilePath\" value=\"" + new File("src/main/webapp/WEB-INF/config").getAbsolutePath() + "\"/>"
                + "</plug-in></struts-config>").getBytes(StandardCharsets.UTF_8));
        // This web.xml maps the action servlet under *.do in the resource base; the servlet itself
        // is registered through the holder below.
        Files.write(new File(root, "WEB-INF/web.xml").toPath(), ("<web-app><servlet><servlet-name>action</servlet-name>"
                + "<servlet-class>org.apache.struts.action.ActionServlet</servlet-class></servlet>"
                + "<servlet-mapping><servlet-name>action</servlet-name><url-pattern>*.do</url-pattern></servlet-mapping></web-app>")
                .getBytes(StandardCharsets.UTF_8));
        ServletHolder holder = new ServletHolder("action", org.apache.struts.action.ActionServlet.class);
        // Tells ActionServlet which struts-config to read; its init at server start creates the
        // declared plug-in.
        holder.setInitParameter("config", "/WEB-INF/struts-config.xml");
        Server server = start(root, holder);
        try {
            assertTrue(AppMgr.isSystemInitSucess());
            // The stored path ends with a slash even though the configured value has none.
            assertTrue(AppEnv.getConfigFilePath().endsWith("src/main/webapp/WEB-INF/config/"));
            assertTrue(ServiceManager.isInited());
        } finally {
            server.stop();
        }
    }
}
