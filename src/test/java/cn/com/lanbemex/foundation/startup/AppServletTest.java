package cn.com.lanbemex.foundation.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.lanbemex.foundation.TestApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start as the container joins it (web.xml: AppServlet, load-on-startup, WEB-INF/config), its
 * admin actions over HTTP and the reloads; the reloads run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppServletTest {
    /**
     * Holds every byte printed after start so tests can search the startup log. Access is guarded
     * by its own monitor so console() reads a whole snapshot while other threads print.
     */
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    static final File APP_CONFIG = new File("src/main/webapp/WEB-INF/config/AppConfig.xml");

    @BeforeClass
    public static void start() throws Exception {
        final PrintStream out = System.out;
        // Installed before TestApp.start so the whole startup log is captured. Bytes still reach
        // the real stream, and UTF-8 lets console() decode the Chinese markers.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true, "UTF-8"));
        TestApp.start();
    }

    static String console() {
        synchronized (console) {
            return new String(console.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Counts matches that may overlap, because the search resumes one character after each hit:
     * count("aaa", "aa") is 2.
     */
    static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }

    /**
     * Every admin call must answer HTTP 200; success or refusal is read from the body.
     */
    static String admin(String query) throws Exception {
        TestApp.Answer a = TestApp.get("/AppServlet?password=ADMIN_PASSWORD&action=" + query);
        assertEquals(a.toString(), 200, a.status);
        return a.body;
    }

    @Test
    public void a_startRunsEveryLoaderOfAppConfig() throws Exception {
        String out = console();
        // Loader names are read from AppConfig.xml itself, so a loader added there is checked too.
        // A name counts only when <name> directly follows <loader>, with whitespace allowed
        // between them.
        Matcher m = Pattern.compile("<loader>\\s*<name>([^<]+)</name>").matcher(new String(Files.readAllBytes(APP_CONFIG.toPath()), StandardCharsets.UTF_8));
        int loaders = 0;
        while (m.find()) {
            loaders++;
            assertTrue(m.group(1), out.contains("[" + m.group(1) + "]加载成功!"));
        }
        // Guards against the pattern matching nothing, which would pass the loop with no checks.
        assertTrue(loaders > 20);
        assertTrue(out.contains("系统最终初始化成功!"));
        assertTrue(AppMgr.isSystemInitSucess());
    }

    @Test
    public void b_adminActionsAnswerFromTheRunningProgram() throws Exception {
        String env = admin("getEnv");
        assertTrue(env, env.contains("<success>true</success>"));
        assertTrue(env, env.contains("WEB-INF/config/</configFilePath>"));

        String status = admin("status");
        assertTrue(status, status.contains("name:FileService port:17001"));
        assertTrue(status, status.contains("h2pool="));
        assertTrue(status, status.contains("ObjectPool[singleton]"));

        assertTrue(admin("getAppConfigFile").contains("<name>Cache2Loader</name>"));
        assertTrue(admin("getReadMe").contains("foundation 应用框架"));
        assertTrue(admin("getReadMe&fileName=soa_readme.txt").contains("SOA修改记录"));
        assertTrue(admin("getAllUDDIMonitorData").contains("uddiServerPort=\"17300\""));

        assertTrue(admin("setGlobalVar&name=adminTestVar&value=v42").contains("adminTestVar的值为:v42"));
        assertTrue(admin("getEnv").contains("v42"));
        // setGlobalVar without a name is refused with this exact text, and nothing is set.
        assertEquals("参数名不能为空!", admin("setGlobalVar&value=v").trim());

        assertTrue(admin("setMaxPool&type=thread&name=defaultThreadPool&value=33").contains("最大值已经调整为：33"));
        assertTrue(admin("status").contains("max:33"));
        assertTrue(admin("setMaxPool&type=nosuch&name=x&value=1").contains("type非法"));
        assertTrue(admin("setMaxPool&type=object&name=nosuch&value=1").contains("没有找到对象池[nosuch]"));

        // The start time from the monitor point must equal the startTime in the earlier getEnv
        // answer.
        String start = admin("getMonitorPointValue&type=SERVER_START_TIME").trim();
        assertTrue(env.contains("<startTime>" + start + "</startTime>"));
        assertEquals("type不能为空!", admin("getMonitorPointValue").trim());
        assertTrue(admin("getMonitorPointValue&type=SCTP_SERVER_CONCURRENT_NUM&params=1").contains("SctpServer[1]不存在!"));
        assertTrue(admin("nosuchaction").contains("不支持的命令[nosuchaction]"));
    }

    @Test
    public void c_wrongPasswordIsRefused() throws Exception {
        TestApp.Answer a = TestApp.get("/AppServlet?password=wrong&action=getEnv");
        assertTrue(a.body, a.body.contains("对不起,密码输入错误,你无法进行执行任何操作!"));
        assertTrue(!a.body.contains("<success>"));
    }

    @Test(timeout = 120000)
    public void d_reloadActionLoadsEveryLoaderAgain() throws Exception {
        int before = count(console(), "系统最终初始化成功!");
        assertTrue(admin("reload").contains("重新初始化成功!"));
        // A reload prints the final-init marker exactly once more.
        assertEquals(before + 1, count(console(), "系统最终初始化成功!"));
        assertTrue(AppMgr.isSystemInitSucess());
        String status = TestApp.answered("status");
        assertTrue(status, status.contains("name:FileService port:17001"));
    }

    @Test(timeout = 120000)
    public void e_changedAppConfigReloadsTheProgram() throws Exception {
        int before = count(console(), "系统最终初始化成功!");
        // A modified time ahead of now, so the file's time differs from the one the program last
        // read.
        assertTrue(APP_CONFIG.setLastModified(System.currentTimeMillis() + 2000));
        // Only the marker ends this wait; the 120 second test timeout stops it if the reload never
        // comes.
        while (count(console(), "系统最终初始化成功!") == before) {
            Thread.sleep(200);
        }
        assertTrue(AppMgr.isSystemInitSucess());
        String env = TestApp.answered("getEnv");
        assertTrue(env, env.contains("<success>true</success>"));
    }
}
