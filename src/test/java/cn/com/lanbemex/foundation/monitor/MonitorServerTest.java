package cn.com.lanbemex.foundation.monitor;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.monitor.server.MonitorServerPersist;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.service.sctp.SctpClient;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.*;
import java.util.HashMap;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * AppMgr loads a copy of src/test/resources/monitor/config: LogLoader, PoolLoader, MonitorLoader (which
 * starts the Netty monitor server on _system_monitor_port_ 17410) and MonitorServerLoader (SCTP 17411).
 */
public class MonitorServerTest {
    static int port;

    static Path copyConfig(String name) throws Exception {
        Path from = Paths.get(MonitorServerTest.class.getResource("/monitor/config").toURI());
        Path to = Files.createTempDirectory(name).resolve("config");
        Files.createDirectories(to);
        try (DirectoryStream<Path> s = Files.newDirectoryStream(from)) {
            for (Path p : s) Files.copy(p, to.resolve(p.getFileName().toString()));
        }
        return to;
    }

    @BeforeClass
    public static void start() throws Exception {
        assertTrue(AppMgr.initialization(copyConfig("monitor").toString()));
        port = ((Integer) AppEnv.getObject("_system_monitor_port_")).intValue();
    }

    static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test(timeout = 30000)
    public void pagesAnswerFromTheRunningProgram() throws Exception {
        assertTrue(get("/").contains("线程池defaultThreadPool的监控值"));
        assertTrue(get("/appenv").contains(AppEnv.getConfigFilePath()));
        String pool = get("/poolmonitor.poo?name=defaultThreadPool" + cn.com.lanbemex.foundation.pool.threadpool.ThreadPool.class.getName());
        assertTrue(pool, pool.contains("<h1>defaultThreadPool</h1>"));
        assertTrue(get("/soainvoker").contains("SOA服务调用"));
        assertTrue(get("/navbar").contains("首页"));
        assertTrue(get("/monitor.css").contains("border-collapse"));
        assertTrue(get("/nosuch.html").contains("404"));
        assertTrue(get("/nosuch").contains("500"));
    }

    @Test(timeout = 30000)
    public void logLevelChangedAndReset() throws Exception {
        Level before = LogManager.getRootLogger().getLevel();
        get("/updatelogLevel.do?loglevel=ERROR");
        assertEquals(Level.ERROR, LogManager.getRootLogger().getLevel());
        get("/resetinitialloglevel.do");
        assertEquals(before, LogManager.getRootLogger().getLevel());
    }

    @Test(timeout = 30000)
    public void monitorServersUpdatedDeletedAndRegistered() throws Exception {
        assertEquals("1", get("/updatemonitor.do?address=127.0.0.1:17499&name=app1&desc=d1"));
        assertTrue(get("/monitorserver").contains("127.0.0.1:17499"));
        assertEquals("1", get("/delemonitor.do?address=127.0.0.1:17499"));
        assertFalse(get("/monitorserver").contains("127.0.0.1:17499"));
        assertEquals("-1", get("/delemonitor.do"));

        HashMap reg = new HashMap();
        reg.put("name", "app2");
        reg.put("ip", "127.0.0.1");
        reg.put("port", "17498");
        assertTrue(SctpClient.execute("127.0.0.1", 17411, "", "MonitorService", SysUtil.objectToByte(reg)).isSuccess());
        assertTrue(get("/monitorserver").contains("127.0.0.1:17498"));
        reg.remove("ip");
        CommandHandleResult bad = SctpClient.execute("127.0.0.1", 17411, "", "MonitorService", SysUtil.objectToByte(reg));
        assertFalse(bad.isSuccess());
        MonitorServerPersist.deleteMonitorServer("127.0.0.1:17498");
    }

    @Test(timeout = 30000)
    public void containerStatusNeedsAName() throws Exception {
        assertTrue(get("/updateContainerStatus.do").contains("容器名为空"));
    }

    @Test
    public void monitorsGatherFigures() {
        assertEquals("0", MonitorManager.getInstance().getMonitorValue("ThreadPool_Wait", "PoolName1=defaultThreadPool"));
        assertEquals("-1", MonitorManager.getInstance().getMonitorValue("NoSuchItem", "a=b"));
    }
}
