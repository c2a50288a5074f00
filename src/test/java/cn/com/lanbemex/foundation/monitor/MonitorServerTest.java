package cn.com.lanbemex.foundation.monitor;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.smtp.server.SMTPServer;

/**
 * The monitor jobs as the program runs them: TestApp starts every loader of AppConfig.xml (MonitorLoader
 * opens the Netty monitor pages on 17400, _system_monitor_port_), a local SMTP server on 17425 takes what
 * MailGuard and the mail appenders of Log4jConfig.properties send.
 */
public class MonitorServerTest {
    static final String MONITOR = "http://127.0.0.1:17400";
    static final Path SERVERS_FILE = Paths.get("src/main/webapp/WEB-INF/config/local/monitorservers.xml");
    static final Path MEMORY_LOG = Paths.get("src/main/webapp/WEB-INF/SERVYOU_MEMORY_LOG.TXT");
    static final List<byte[]> mails = new CopyOnWriteArrayList<byte[]>();
    static SMTPServer smtp;

    @BeforeClass
    public static void start() throws Exception {
        smtp = SMTPServer.port(17425).bindAddress(InetAddress.getByName("127.0.0.1"))
                .messageHandler((context, from, to, data) -> mails.add(data)).build();
        smtp.start();
        TestApp.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        smtp.stop();
    }

    /** GET on the monitor port: status, then the body */
    static String[] monitor(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(MONITOR + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(20000);
        int status = c.getResponseCode();
        try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
            return new String[] { String.valueOf(status), new String(in.readAllBytes(), StandardCharsets.UTF_8), c.getContentType() };
        }
    }

    /** a remote console on ConsoleLogService (17402), which the service loader binds after the start, logged in with AppConfig's ControlPassword */
    static Socket console() throws Exception {
        return console("password CHANGE_ME");
    }

    static Socket console(String firstLine) throws Exception {
        for (int i = 0; ; i++) {
            try {
                Socket s = new Socket("127.0.0.1", 17402);
                s.getOutputStream().write((firstLine + "\r\n").getBytes(StandardCharsets.UTF_8));
                return s;
            } catch (java.net.ConnectException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    static String page(String path) throws Exception {
        String[] a = monitor(path);
        assertEquals(path + " " + a[1], "200", a[0]);
        return a[1];
    }

    /** the first mail whose subject and text (attachment names included) contain every given text */
    static String waitForMail(long millis, String... texts) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (byte[] data : mails) {
                MimeMessage m = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
                StringBuilder sb = new StringBuilder(m.getSubject()).append('\n');
                Object content = m.getContent();
                if (content instanceof Multipart) {
                    Multipart mp = (Multipart) content;
                    for (int i = 0; i < mp.getCount(); i++) {
                        sb.append(mp.getBodyPart(i).getFileName()).append('\n');
                        if (mp.getBodyPart(i).getFileName() == null) sb.append(mp.getBodyPart(i).getContent()).append('\n');
                    }
                } else {
                    sb.append(content);
                }
                boolean all = true;
                for (String t : texts) all &= sb.indexOf(t) >= 0;
                if (all) return sb.toString();
            }
            Thread.sleep(200);
        }
        fail("no mail with " + String.join(", ", texts));
        return null;
    }

    @Test
    public void pagesAnswerOnTheMonitorPort() throws Exception {
        String index = page("/");
        assertTrue(index, index.contains("当前日志级别："));
        assertTrue(index, index.contains("<a href=\"/soainvoker\">SOA服务调用</a>"));
        assertTrue(index, index.contains("/poolmonitor.poo?name=service_thread_pool"));
        assertTrue(page("/navbar").contains("<a href=\"/manager/uddiglobal\">流控</a>"));
        String env = page("/appenv");
        assertTrue(env, env.contains("<success>true</success>") && env.contains("WEB-INF/config"));
        String pool = page("/poolmonitor.poo?name=service_thread_poolcn.com.lanbemex.foundation.pool.threadpool.ThreadPool");
        assertTrue(pool, pool.contains("<h1>service_thread_pool</h1>") && pool.contains("<td>总数</td>"));
        assertTrue(page("/soainvoker").contains("<h1>SOA服务调用</h1>"));
        assertTrue(page("/ftl/soastatus.ftl").contains("<td>c1</td>"));
        assertTrue(page("/manager/uddiglobal").contains("令牌总数"));
        assertTrue(page("/manager/uddiclientmanager").contains("<td>app1</td>"));
        assertTrue(page("/manager/uddiservicelist").contains("containerName=c1"));
        assertTrue(page("/manager/uddirule").contains("<td>other</td>"));
        assertTrue(page("/manager/uddidatarule").contains("<td>1000-</td>"));
        String[] css = monitor("/monitor.css");
        assertEquals("text/css", css[2]);
        assertTrue(css[1].contains("border-collapse"));
    }

    @Test
    public void uddiRuleAndClientKeepTheirRatioWhenANewOneIsRefused() throws Exception {
        assertTrue(page("/manager/uddirule?action=update&value=tax&priority=1&minTokenNum=0&tokenNum=150&stoped=false&containerList=c1").contains("更新业务路由规则出现异常"));
        assertTrue(page("/manager/uddirule?action=show&value=tax").contains("tokenNum:'50'"));
        assertTrue(page("/manager/uddiclientmanager?action=update&name=app1&priority=1&minTokenNum=0&tokenNum=150&description=UDDIClient%20of%20this%20program"
                + "&password=app1pwd&containerList=all&status=false&maxWaitQueueLength=10").contains("修改客户端路由规则失败"));
        assertTrue(page("/manager/uddiclientmanager?action=show&name=app1").contains("tokenNum:'100'"));
    }

    @Test
    public void unknownRouteGetsNotFound() throws Exception {
        assertEquals("404", monitor("/nosuch")[0]);
        assertEquals("404", monitor("/x.unknown")[0]);
        // a routed extension whose file is missing gets the not-found page
        assertTrue(page("/nosuch.html").contains("404 请求的资源不存在"));
        assertTrue(page("/ftl/../../pom.xml.css").contains("404 请求的资源不存在"));
    }

    @Test
    public void logLevelChangeTakesEffectAndResets() throws Exception {
        Logger programLog = Logger.getLogger(MonitorManager.class);
        assertFalse(programLog.isDebugEnabled());
        assertTrue(page("/updatelogLevel.do?loglevel=DEBUG").contains("更新成功"));
        assertTrue(programLog.isDebugEnabled());
        assertTrue(page("/").contains("当前日志级别：DEBUG"));
        assertTrue(page("/resetinitialloglevel.do").contains("系统日志级别成功恢复"));
        assertEquals(Level.INFO, Logger.getRootLogger().getLevel());
        assertFalse(programLog.isDebugEnabled());
        // no level given: nothing changes
        assertTrue(page("/updatelogLevel.do").contains("更新成功"));
        assertTrue(page("/").contains("当前日志级别：INFO"));
    }

    @Test
    public void containerStatusIsolatesAndReleases() throws Exception {
        assertTrue(page("/updateContainerStatus.do?cname=c1").contains("SOA容器成功被隔离"));
        assertTrue(UDDIManager.getInstance().isIsoLationContainerByManaul("c1"));
        assertTrue(page("/updateContainerStatus.do?cname=c1").contains("SOA 容器成功解除隔离"));
        assertFalse(UDDIManager.getInstance().isIsolationContainer("c1"));
        assertTrue(page("/updateContainerStatus.do?cname=").contains("容器名为空"));
    }

    @Test
    public void soaContainerHoldSetsTokenParams() throws Exception {
        assertTrue(page("/update_soaparam.do?maxtime=30&maxtoken=2&mintoken=1").contains("更新成功"));
        assertEquals(30000, UDDIManager.getInstance().getTokenRequestParamDomain().getMaxHoldTokentime());
        assertTrue(page("/ftl/soastatus.ftl").contains("name=\"maxtime\" value=\"30\""));
        assertTrue(page("/update_soaparam.do?maxtime=abc").contains("500 监控程序出现错误"));
        assertEquals(30000, UDDIManager.getInstance().getTokenRequestParamDomain().getMaxHoldTokentime());
    }

    @Test
    public void monitorServersUpdateAndDelete() throws Exception {
        for (int i = 7; i <= 9; i++) {
            assertEquals("1", page("/updatemonitor.do?address=127.0.0.1:1749" + i + "&name=app" + i + "&desc=d" + i));
        }
        String list = page("/monitorserver");
        assertTrue(list, list.contains("<a href=\"http://127.0.0.1:17499/\">app9</a><br>127.0.0.1:17499<br>d9"));
        // three servers a row
        assertEquals(list, (list.split("<td>").length + 1) / 3, list.split("<tr>").length - 1);
        assertTrue(new String(Files.readAllBytes(SERVERS_FILE), StandardCharsets.UTF_8).contains("127.0.0.1:17499"));
        // an address already listed is updated in place and stays listed
        assertEquals("1", page("/updatemonitor.do?address=127.0.0.1:17499&name=app9b&desc=d9b"));
        list = page("/monitorserver");
        assertTrue(list, list.contains("<a href=\"http://127.0.0.1:17499/\">app9b</a><br>127.0.0.1:17499<br>d9b"));
        for (int i = 7; i <= 9; i++) {
            assertEquals("1", page("/delemonitor.do?address=127.0.0.1:1749" + i));
        }
        assertFalse(page("/monitorserver").contains("1749"));
        assertFalse(new String(Files.readAllBytes(SERVERS_FILE), StandardCharsets.UTF_8).contains("1749"));
        assertEquals("-1", page("/delemonitor.do"));
    }

    @Test
    public void monitorsGatherFiguresAndGuardMails() throws Exception {
        // a remote console holds one thread of service_thread_pool, the pool of ThreadPoolMonitor
        try (Socket console = console()) {
            new BufferedReader(new InputStreamReader(console.getInputStream(), StandardCharsets.UTF_8)).readLine();
            TestApp.Answer a = TestApp.get("/statisticalservlet?a=ThreadPool_Concurrent::%3DPoolName%3Dservice_thread_pool;"
                    + "&b=Architecture_CurrentCommandCount::%3D;&c=Architecture_CurrentSOAServiceCount::%3DRunningServiceId%3Dx;&d=NoSuchItem::%3D;");
            assertTrue(a.body, a.body.contains("ThreadPool_Concurrent::=PoolName=service_thread_pool;=1"));
            assertTrue(a.body, a.body.contains("Architecture_CurrentCommandCount::=;=0"));
            assertTrue(a.body, a.body.contains("Architecture_CurrentSOAServiceCount::=RunningServiceId=x;=0"));
            assertTrue(a.body, a.body.contains("NoSuchItem::=;=-1"));
            // ThreadPoolGuard: concurrency above 0 mails within its 5 s timer
            String mail = waitForMail(15000, "系统监控警戒线报警信息", "name:ThreadPoolGuard");
            assertTrue(mail, mail.contains("service_thread_pool"));
        }
        // the command monitor keeps the command that read the figures
        assertTrue(page("/commandclass%20cn.com.lanbemex.foundation.architectures.command.startup.RunningCommand")
                .contains("<td>statistical</td><td>LogicCommand</td><td>CommonAction</td>"));
        // the static item is written to XT_JKSJ every 5 s
        DAOResult drs = DAOFactory.getInstance().getDao().executeSelectSqlClauseByDatabase("main", "",
                "select count(1) from XT_JKSJ where JKZB='ThreadPool_Concurrent'");
        assertTrue(drs.getError(), drs.isSuccess());
        assertTrue(Integer.parseInt(drs.getFirstSqlResultFirstCell()) > 0);
    }

    @Test
    public void monitorServletListsTheConfiguredFigures() throws Exception {
        TestApp.Answer list = TestApp.get("/monitorservlet");
        assertEquals(list.body, 200, list.status);
        assertTrue(list.body, list.body.contains("<td>线程池并发数</td>") && list.body.contains("<td>运行中的命令数</td>"));
        assertTrue(list.body, list.body.contains("<option value=\"ThreadPool_Concurrent:线程池并发数:\">"));
        TestApp.Answer show = TestApp.get("/monitorservlet?type=show_realtime&selChecked=Architecture_CurrentSOAServiceCount:n:line:RunningServiceId;&RunningServiceId=s1");
        assertTrue(show.body, show.body.contains("value=\"Architecture_CurrentSOAServiceCount::=RunningServiceId=s1;\""));
        assertTrue(TestApp.get("/monitorservlet?type=show_realtime").body.contains("需要监控的指标项目"));
        // a template given with a request serves that request only
        String real = "/monitorservlet?type=show_realtime&selChecked=Architecture_CurrentSOAServiceCount:n:line:RunningServiceId;";
        assertTrue(TestApp.get(real + "&monitor_show_file=login.html").body.contains("<title>sign in</title>"));
        assertTrue(TestApp.get(real).body.contains("<title>real-time monitor</title>"));
    }

    @Test
    public void remoteConsoleReceivesLogLines() throws Exception {
        try (Socket console = console()) {
            console.setSoTimeout(20000);
            BufferedReader in = new BufferedReader(new InputStreamReader(console.getInputStream(), StandardCharsets.UTF_8));
            assertEquals("开始监听后台系统日志信息...", in.readLine());
            monitor("/update_soaparam.do?maxtoken=x");
            String line;
            while ((line = in.readLine()) != null && !line.contains("ERROR [WebSocketServerHandler] 监控程序出现错误")) {
            }
            assertNotNull("the console got no error line", line);
            assertTrue(in.readLine().contains("NumberFormatException: For input string: \"x\""));
        }
        try (Socket console = console("password wrong")) {
            console.setSoTimeout(20000);
            // the refusal has no line end and the port closes with a reset, so it is read in one go
            byte[] buf = new byte[256];
            int n = console.getInputStream().read(buf);
            assertEquals("illegal user! refused by server!", new String(buf, 0, Math.max(n, 0), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void mailAppenderSendsErrorsWithTheirException() throws Exception {
        monitor("/update_soaparam.do?mintoken=y");
        waitForMail(10000, "监控程序出现错误，错误信息", "NumberFormatException: For input string: \"y\"");
    }

    @Test
    public void memoryAppenderKeepsTheLinesOfAFailedCommand() throws Exception {
        String before = new String(Files.readAllBytes(MEMORY_LOG), StandardCharsets.UTF_8);
        // a quick command without errors leaves nothing
        TestApp.get("/statisticalservlet?a=ThreadPool_Concurrent::%3DPoolName%3Dservice_thread_pool;");
        assertEquals(before, new String(Files.readAllBytes(MEMORY_LOG), StandardCharsets.UTF_8));
        // zbdm without its name part fails inside the command
        TestApp.get("/statisticalservlet?type=query_jkxx&zbdm=x");
        String memory = new String(Files.readAllBytes(MEMORY_LOG), StandardCharsets.UTF_8).substring(before.length());
        assertTrue(memory, memory.startsWith("线程["));
        assertTrue(memory, memory.contains("主要事件是:执行receiver[cn.com.lanbemex.foundation.architectures.command.receivers.LogicReceiver]method[handle]"));
        assertTrue(memory, memory.contains("ERROR [ECommand] Command") && memory.contains("IndexOutOfBounds"));
        // the memory log's own lines stay out of the kept lines
        assertEquals(memory, 1, memory.split("主要事件是").length - 1);
    }

    @Test
    public void mailRollingFileAppenderMailsTheRolledFile() throws Exception {
        Logger log = Logger.getLogger(MonitorServerTest.class);
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 100; i++) line.append("0123456789");
        for (int i = 0; i < 70; i++) log.info(line);
        waitForMail(10000, "日志文件:foundation.log.1", "foundation.log.1.zip");
    }
}
