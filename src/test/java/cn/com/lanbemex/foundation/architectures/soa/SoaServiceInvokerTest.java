package cn.com.lanbemex.foundation.architectures.soa;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SOA container as AppConfig.xml joins it: SoaServiceInvoker in this JVM hands a service id to the
 * manager (SoaManagerLoader, 17201), which runs the catalog's service on the agent (SoaAgentLoader, 17202);
 * the catalog's choreography, its timer task, the timeout monitor and TestSoaServlet.
 */
public class SoaServiceInvokerTest {
    /**
     * This is a relative path, resolved against the working directory, so the tests must run from
     * the project root.
     */
    public static final File WEB_INF = new File("src/main/webapp/WEB-INF");

    @BeforeClass
    public static void start() throws Exception {
        // Deletes the files an earlier run may have left before the container starts, so the log
        // and generated classes come only from this run.
        cleanUp();
        TestApp.start();
        awaitAgent();
    }

    @AfterClass
    public static void cleanUp() throws Exception {
        FileUtils.deleteQuietly(new File(WEB_INF, "SOA_EXECUTE_LOG.TXT"));
        FileUtils.deleteQuietly(new File(WEB_INF, "dynamcJava"));
        FileUtils.deleteQuietly(new File(WEB_INF, "classes/cn"));
    }

    /** the manager checks its agent every 10 s; the first check may come before the agent's port is bound */
    public static void awaitAgent() throws Exception {
        for (int i = 0; i < 60; i++) {
            // Any answer other than the no-valid-agent error means the agent is reachable. The
            // loop tries 60 × 500 ms = 30 s in all.
            if (!error(call("app.echo", "name", "wait")).contains("没有找到任何有效的代理"))
                return;
            Thread.sleep(500);
        }
        fail("agent1 never became valid");
    }

    /**
     * Pairs the arguments in order: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    public static HashMap map(Object... kv) {
        HashMap m = new HashMap();
        for (int i = 0; i < kv.length; i += 2)
            m.put(kv[i], kv[i + 1]);
        return m;
    }

    public static HashMap call(String serviceId, Object... kv) {
        return SoaServiceInvoker.getInstance().doService(serviceId, map(kv));
    }

    public static String error(HashMap out) {
        // String.valueOf turns a missing "error" into "null", so callers can use contains or
        // startsWith without a NullPointerException.
        return String.valueOf(out.get("error"));
    }

    public static boolean success(HashMap out) {
        return BaseServiceVO.isSuccess((String) out.get("error"));
    }

    @Test
    public void invokerRunsACatalogServiceOnTheAgentAndTheAdminActionsAnswerFromIt() throws Exception {
        ServiceResult r = new ServiceResult(call("app.echo", "name", "Ann"));
        assertTrue(r.getError(), r.isSuccess());
        assertEquals("ww", r.get("re"));
        assertTrue(r.getUniqueHandleID().startsWith("app.echo_"));

        // a client of the manager's port
        ServiceResult remote = new ServiceResult(SoaServiceInvoker.getInstance().doService("app.echo", map("name", "Bob"), "127.0.0.1", 17201));
        assertTrue(remote.getError(), remote.isSuccess());
        assertEquals("ww", remote.get("re"));

        assertTrue(error(call("app.none", "name", "x")).startsWith(Constants.JDLS_SOA_ERROR_HANDLE_SERVICE_NOT_FOUND));
        String missing = error(call("app.echo"));
        assertTrue(missing, missing.startsWith(Constants.JDLS_SOA_ERROR_HANDLE_VALIDATE) && missing.contains("id:name"));
        // A develop-tool service asked over the manager's port is refused with the access code.
        HashMap privateOne = SoaServiceInvoker.getInstance().doService("jdls.soa.developtool.soaconfig.configServiceCatalog", map("action", "query", "id", "app"),
                "127.0.0.1", 17201);
        assertTrue(error(privateOne).startsWith(Constants.JDLS_SOA_ERROR_HANDLE_ACCESS));

        TestApp.Answer table = TestApp.get("/AppServlet?password=ADMIN_PASSWORD&action=getRecentlyUsedContainerTable");
        assertTrue(table.body, table.body.contains("SOA服务[app.echo]对应的SOA容器列表为:127.0.0.1:17201"));
        TestApp.Answer log = TestApp.get("/AppServlet?password=ADMIN_PASSWORD&action=getSoaLog");
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(log.bytes));
        assertEquals("SOA_EXECUTE_LOG.TXT", zip.getNextEntry().getName());
        String text = new String(zip.readAllBytes(), Charset.defaultCharset());
        assertTrue(text, text.contains("服务[app.echo]容器[127.0.0.1:17201]"));
        // The failed app.none call made above is logged as well, with its failure code.
        assertTrue(text, text.contains("服务[app.none]容器[127.0.0.1:17201]") && text.contains("失败:99999989"));
    }

    @Test
    public void choreographyRunsItsNodesByScriptThenCompiledByTheJdk() throws Exception {
        HashMap out = call("app.choreography", "name", "Bob");
        assertEquals(error(out), "wwBob", out.get("greeting"));
        assertEquals("ww", out.get("path"));

        // Compiles the choreography into a class. The class must then be loadable here, and the
        // next call must give the same result through it.
        HashMap compiled = call("jdls.soa.developtool.soaconfig.createJavaClassFile", "serviceIds", "app.choreography");
        assertTrue(error(compiled), success(compiled));
        assertNotNull(Class.forName("cn.com.dalderix.choreography.dynamic.App_choreography_Script"));
        out = call("app.choreography", "name", "Ann");
        assertEquals(error(out), "wwAnn", out.get("greeting"));
        assertEquals("ww", out.get("path"));

        assertTrue(error(call("app.choreography")).startsWith(Constants.JDLS_SOA_ERROR_HANDLE_VALIDATE));
        assertTrue(error(call("jdls.soa.developtool.soaconfig.createJavaClassFile")).contains("serviceId为空"));
    }

    @Test
    public void catalogTimerTaskFiresAndTimerServiceSchedulesAScript() throws Exception {
        int ticks = ((Integer) AppEnv.getObject("soaTimerTicks")).intValue();
        // A 4.5 s wait must see at least two more ticks of the catalog's timer task.
        Thread.sleep(4500);
        assertTrue(((Integer) AppEnv.getObject("soaTimerTicks")).intValue() >= ticks + 2);

        // "0/1 * * * * ?" fires every second. The loop below gives it up to 40 × 100 ms = 4 s.
        HashMap started = call("jdls.soa.logic.timer.start", "cronExpression", "0/1 * * * * ?",
                "script", "cn.com.lanbemex.foundation.startup.AppEnv.setObject(\"soaTimerServiceRun\", \"ran\");");
        assertTrue(error(started), success(started));
        for (int i = 0; i < 40 && AppEnv.getObject("soaTimerServiceRun") == null; i++)
            Thread.sleep(100);
        assertEquals("ran", AppEnv.getObject("soaTimerServiceRun"));
        String id = (String) started.get("uniqueHandleID");
        assertTrue(success(call("jdls.soa.logic.timer.stop", "uniqueHandleID", id)));
        // A second stop of the same id finds no instance.
        assertTrue(error(call("jdls.soa.logic.timer.stop", "uniqueHandleID", id)).contains("没有发现时间服务实例"));
        assertTrue(error(call("jdls.soa.logic.timer.start", "script", "int a = 1;")).contains("cronExpression不能为空"));
    }

    /**
     * Sleeping 11000 ms outlasts the 1000 ms timeout the monitor reports. The 60 s test limit
     * bounds the join if the thread is never killed.
     */
    @Test(timeout = 60000)
    public void serviceOutrunningItsTimeoutIsReportedByTheMonitor() throws Exception {
        Thread slow = new Thread(() -> {
            try {
                call("app.echo", "name", "slow", "sleep", "11000");
            } catch (Throwable stopped) {
                // the monitor stops the thread that runs the service
            }
        });
        slow.start();
        slow.join();
        String instances = SoaServiceManager.getInstance().getAllCachedServiceInstance("app.echo");
        assertTrue(instances, instances.contains("服务实例因为超时[设置的超时为:1000],被系统强行杀死!"));
    }

    @Test
    public void testSoaServletInvokesTheEchoServiceFromAForm() throws Exception {
        TestApp.Answer a = TestApp.post("/AppServlet?password=ADMIN_PASSWORD&action=testSoaServlet",
                "application/x-www-form-urlencoded", "length=1&times=2".getBytes(StandardCharsets.US_ASCII));
        assertEquals(200, a.status);
        assertTrue(a.body, a.body.contains("TestSoaServlet第[2]次调用成功") && a.body.contains("re=ww"));
    }
}
