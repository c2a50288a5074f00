package cn.com.lanbemex.foundation.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Test;

/**
 * The start as the container runs it: AppServlet.init with web.xml's init-params. The start runs the
 * framework's licence check first; without the vendor's licence file it must end the program before
 * any loader runs. It runs in a child JVM because the check exits the JVM.
 */
public class AppServletStartTest {

    /**
     * Entry point of the child JVM. It plays the container with two proxies: only
     * getServletContext, getRealPath and the configFilePath init-param answer, and every other
     * call returns null.
     */
    public static void main(String[] args) throws Exception {
        final String webRoot = new File("src/main/webapp").getAbsolutePath() + "/";
        // getRealPath returns the web root whatever path is asked, so configFilePath resolves
        // under src/main/webapp.
        final ServletContext context = (ServletContext) Proxy.newProxyInstance(
                AppServletStartTest.class.getClassLoader(), new Class[] {ServletContext.class},
                (proxy, method, a) -> "getRealPath".equals(method.getName()) ? webRoot : null);
        ServletConfig config = (ServletConfig) Proxy.newProxyInstance(
                AppServletStartTest.class.getClassLoader(), new Class[] {ServletConfig.class},
                (proxy, method, a) -> {
                    if ("getServletContext".equals(method.getName())) return context;
                    if ("getInitParameter".equals(method.getName()))
                        return "configFilePath".equals(a[0]) ? "WEB-INF/config" : null;
                    return null;
                });
        // If init returns instead of ending the JVM, the next line prints the marker that the test
        // must not find.
        new AppServlet().init(config);
        System.out.println("START PASSED THE LICENCE CHECK");
    }

    @Test
    public void startWithoutLicenceFileIsRefusedBeforeAnyLoader() throws Exception {
        // The child uses this run's java binary and class path so it finds AppServlet and this
        // class. Error output is merged so both streams reach out.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), AppServletStartTest.class.getName())
                .redirectErrorStream(true).start();
        // waitFor returns false after 60 seconds if the child is still running, which fails the
        // test.
        assertTrue("start did not end", p.waitFor(60, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(out, out.contains("AppServlet init..."));
        assertTrue(out, out.contains("没有发现foundation_licence.txt文件"));
        assertFalse(out, out.contains("正在加载loader"));
        assertFalse(out, out.contains("START PASSED THE LICENCE CHECK"));
        // A refused start also ends with status 0, so the exit value alone cannot tell refusal
        // from success; the missing marker does.
        assertEquals(0, p.exitValue());
    }
}
