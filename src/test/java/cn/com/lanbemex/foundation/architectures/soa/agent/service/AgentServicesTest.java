package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import static cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvokerTest.call;
import static cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvokerTest.error;
import static cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvokerTest.map;
import static cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvokerTest.success;
import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.architectures.soa.Constants;
import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvokerTest;
import cn.com.lanbemex.foundation.security.JdlsCAInvoker;
import cn.com.lanbemex.foundation.security.SecurityResult;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jdlsca.CaServer;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each agent service of the catalog (WEB-INF/SoaContainer/database) invoked by id through SoaServiceInvoker,
 * the manager and the agent as AppConfig.xml joins them, against local servers: an embedded FTP server,
 * GreenMail's SMTP server, a socket server, a SOAP endpoint and the CA server stand-in.
 */
public class AgentServicesTest {
    /**
     * Shared by all tests; the servers are started once and stopped in stop().
     */
    static File tmp;
    static FtpServer ftp;
    static GreenMail smtp;
    static ServerSocket socketServer;
    static HttpServer soap;
    static CaServer ca;
    static byte[] catalog;

    @BeforeClass
    public static void start() throws Exception {
        // The temp folder holds the FTP home and every file the tests create; stop() deletes it.
        tmp = Files.createTempDirectory("soa-agent").toFile();
        new File(tmp, "ftphome").mkdir();
        FtpServerFactory f = new FtpServerFactory();
        ListenerFactory l = new ListenerFactory();
        l.setServerAddress("127.0.0.1");
        // These ports (FTP 17210, socket 17211, SOAP 17212, SMTP 17213, CA 17103) must match the
        // ones the calls below pass.
        l.setPort(17210);
        f.addListener("default", l.createListener());
        BaseUser u = new BaseUser();
        u.setName("soa");
        u.setPassword("pw");
        u.setHomeDirectory(new File(tmp, "ftphome").getPath());
        // Without WritePermission the FTP server refuses the upload.
        u.setAuthorities(Arrays.asList(new Authority[] { new WritePermission() }));
        f.getUserManager().save(u);
        ftp = f.createServer();
        ftp.start();
        smtp = new GreenMail(new ServerSetup(17213, "127.0.0.1", "smtp"));
        smtp.start();
        socketServer = new ServerSocket(17211, 5, java.net.InetAddress.getByName("127.0.0.1"));
        // Each connection gets one read of at most 1024 bytes, answered with "ACK:" plus those
        // bytes, then closed; a longer message is cut. A client that closes without sending makes
        // read return -1, and new String throws. The catch swallows that, and also the exception
        // accept throws once the socket is closed, which ends the loop.
        Thread t = new Thread(() -> {
            while (!socketServer.isClosed()) {
                try (Socket s = socketServer.accept()) {
                    byte[] b = new byte[1024];
                    int n = s.getInputStream().read(b);
                    s.getOutputStream().write(("ACK:" + new String(b, 0, n)).getBytes());
                } catch (Exception closed) {
                }
            }
        });
        // As a daemon, the thread blocked in accept cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
        soap = HttpServer.create(new InetSocketAddress("127.0.0.1", 17212), 0);
        soap.createContext("/ws", x -> {
            String body;
            try (InputStream in = x.getRequestBody()) {
                body = new String(in.readAllBytes(), "UTF-8");
            }
            // Echoes the SOAPAction header as an attribute and the content of <Echo>. (?s) lets
            // the match cross newlines. A body with no <Echo> element is returned whole, because
            // replaceAll leaves unmatched input unchanged.
            byte[] out = ("<Envelope><Body><EchoResponse action=\"" + x.getRequestHeaders().getFirst("SOAPAction") + "\">"
                    + body.replaceAll("(?s).*<Echo>(.*)</Echo>.*", "$1") + "</EchoResponse></Body></Envelope>").getBytes("UTF-8");
            x.sendResponseHeaders(200, out.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(out);
            }
        });
        soap.start();
        ca = new CaServer("127.0.0.1", 17103, "12345").start();
        // The catalog bytes are kept before any test changes them; stop() writes them back, since
        // the catalog test edits that file in the source tree.
        catalog = Files.readAllBytes(new File(SoaServiceInvokerTest.WEB_INF, "SoaContainer/database/soaServiceCatalog.xml").toPath());
        TestApp.start();
        // Blocks until the agent answers, so the first test does not meet the no-agent error.
        SoaServiceInvokerTest.awaitAgent();
    }

    @AfterClass
    public static void stop() throws Exception {
        ftp.stop();
        smtp.stop();
        socketServer.close();
        soap.stop(0);
        ca.stop();
        // Restores the catalog and removes its backup folder, leaving the database folder as it
        // was.
        File db = new File(SoaServiceInvokerTest.WEB_INF, "SoaContainer/database");
        Files.write(new File(db, "soaServiceCatalog.xml").toPath(), catalog);
        FileUtils.deleteQuietly(new File(db, "backup"));
        SoaServiceInvokerTest.cleanUp();
        FileUtils.deleteQuietly(tmp);
    }

    /**
     * Creates missing parent folders and overwrites an existing file; the name is resolved inside
     * tmp.
     */
    static File file(String name, String content) throws Exception {
        File f = new File(tmp, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void fileServiceZipsAndUnzipsADirectory() throws Exception {
        file("src/a.txt", "alpha");
        file("src/sub/b.txt", "beta");
        String zip = new File(tmp, "s.zip").getPath();
        assertTrue(success(call("app.file.zip", "sourcePath", new File(tmp, "src").getPath(), "zipFileName", zip)));
        File dest = new File(tmp, "dest");
        assertTrue(success(call("app.file.unzip", "zipFileName", zip, "destPath", dest.getPath())));
        assertEquals("beta", new String(Files.readAllBytes(new File(dest, "sub/b.txt").toPath()), "UTF-8"));
        assertEquals("alpha", new String(Files.readAllBytes(new File(dest, "a.txt").toPath()), "UTF-8"));
        assertTrue(error(call("app.file.zip", "sourcePath", new File(tmp, "none").getPath(), "zipFileName", zip)).contains("不存在"));
    }

    @Test
    public void ftpServiceUploadsAndListsOnAnFtpServer() throws Exception {
        File local = file("up.txt", "SOA ftp");
        ArrayList files = new ArrayList(Arrays.asList(new String[] { local.getPath() }));
        // An empty "path" puts the file in the FTP user's home, as the check below it shows.
        assertTrue(success(call("app.ftp.upload", "server", "127.0.0.1", "port", "17210", "user", "soa", "password", "pw",
                "path", "", "fileList", files)));
        assertEquals("SOA ftp", new String(Files.readAllBytes(new File(tmp, "ftphome/up.txt").toPath()), "UTF-8"));
        HashMap list = call("app.ftp.list", "server", "127.0.0.1", "port", "17210", "user", "soa", "password", "pw", "path", "");
        assertTrue(String.valueOf(list), ((ArrayList) list.get("fileList")).contains("up.txt"));
        assertTrue(error(call("app.ftp.list", "server", "127.0.0.1", "port", "17210", "user", "soa", "password", "bad", "path", ""))
                .contains("登陆主机:127.0.0.1失败"));
    }

    @Test
    public void mailServiceSendsToAnSmtpServer() throws Exception {
        // The recipients are an ArrayList. An empty list is the failing case further down.
        ArrayList to = new ArrayList(Arrays.asList(new String[] { "ops@localhost" }));
        assertTrue(success(call("app.mail.send", "smtpServer", "127.0.0.1:17213", "from", "soa@localhost", "toList", to,
                "subject", "SOA mail", "body", "sent by MailService")));
        // Waits up to 5 s for exactly one message to arrive.
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        assertEquals("SOA mail", smtp.getReceivedMessages()[0].getSubject());
        assertTrue(error(call("app.mail.send", "smtpServer", "127.0.0.1:17213", "from", "soa@localhost", "toList", new ArrayList(),
                "subject", "none", "body", "")).contains("发送邮件失败"));
    }

    @Test
    public void socketServiceSendsToALocalSocket() throws Exception {
        assertEquals("ACK:ping", call("app.socket.send", "ip", "127.0.0.1", "port", "17211", "body", "ping", "timeout", "5").get("response"));
        // Nothing listens on 17299, so the send fails.
        assertTrue(error(call("app.socket.send", "ip", "127.0.0.1", "port", "17299", "body", "ping")).contains("失败"));
    }

    @Test
    public void daoServiceRunsSqlOnTheConfiguredDatabase() throws Exception {
        HashMap out = call("app.dao.select", "databaseName", "main", "sqlClause", "select NAME from T_DEMO_USER where ID='u1'");
        // The result is a list of rows holding the selected columns: one row, one column here.
        assertEquals(error(out), "[[admin]]", String.valueOf(out.get("result")));
        assertTrue(error(call("app.dao.select", "databaseName", "nodb", "sqlClause", "select 1 from dual")).contains("没有找到数据库[nodb]"));
    }

    @Test
    public void wsdlAdapterPostsTheSoapMessage() throws Exception {
        HashMap out = call("app.wsdl", "SOAPUrl", "http://127.0.0.1:17212/ws", "SOAPAction", "urn:echo",
                "SOAPRequestMessage", "<Envelope><Body><Echo>hi</Echo></Body></Envelope>");
        assertEquals(error(out), "<Envelope><Body><EchoResponse action=\"urn:echo\">hi</EchoResponse></Body></Envelope>",
                out.get("SOAPResponseMessage"));
        assertTrue(error(call("app.wsdl", "SOAPRequestMessage", "<Envelope/>")).contains("SOAPUrl参数不能为空"));
    }

    @Test
    public void ejbAdapterRunsACommandOnTheBeanBehindTheJndiName() throws Exception {
        // The command is built in this JVM and passed as the only argument of executeCommand. It
        // comes back under "result" with its output data filled.
        BaseCommand command = CommandFactory.getInstance().getCommand("readFile", map("logic-name", "user_get", "id", "u1"));
        HashMap out = call("app.ejb", "type", "remote", "contextFactory", "weblogic.jndi.WLInitialContextFactory",
                "providerURL", "t3://127.0.0.1:17299", "jndiName", "cn.com.lanbemex.foundation.architectures.command.ejb.TaxCommandHome",
                "methodName", "executeCommand", "args", new Object[] { command });
        BaseCommand done = (BaseCommand) out.get("result");
        assertNotNull(error(out), done);
        assertTrue(String.valueOf(done.getClientCommand().getOutPutDataMap().get("user")).contains("admin"));
        assertTrue(error(call("app.ejb", "type", "remote", "contextFactory", "weblogic.jndi.WLInitialContextFactory",
                "providerURL", "t3://127.0.0.1:17299", "jndiName", "no.such.Home", "methodName", "executeCommand")).contains("查询jndi出现异常"));
    }

    @Test
    public void caServiceEncryptsThroughTheCaServer() throws Exception {
        File plain = file("plain.txt", "申报数据");
        File enc = new File(tmp, "enc.bin");
        assertTrue(success(call("app.ca.encrypt", "ip", "127.0.0.1", "port", "17103", "serverId", "0001", "clientId", "31010101000101112345",
                "inFile", plain.getPath(), "outFile", enc.getPath())));
        // Decrypting with the same client and server ids must give back the original UTF-8 bytes.
        SecurityResult dec = JdlsCAInvoker.getInstance("127.0.0.1", 17103).decrypt("31010101000101112345", "0001", Files.readAllBytes(enc.toPath()));
        assertTrue(dec.getResultMsg(), dec.isSuccess());
        assertEquals("申报数据", new String(dec.getOutData(), "UTF-8"));
        assertTrue(error(call("app.ca.encrypt", "ip", "127.0.0.1", "port", "17103", "serverId", "0001", "clientId", "31010101000101112345",
                "inFile", new File(tmp, "none").getPath(), "outFile", enc.getPath())).contains("源文件"));
    }

    @Test
    public void commandServiceRunsAnActionOfTheCommandArchitecture() throws Exception {
        HashMap out = call("app.command", "mapping-action-name", "readFile", "logic-name", "user_get", "id", "u1");
        assertTrue(error(out), String.valueOf(out.get("user")).contains("admin"));
        assertTrue(error(call("app.command", "logic-name", "user_get")).contains("mapping-action-name参数不能为空"));
    }

    @Test
    public void soaAdaptorServiceCallsAServiceOfAContainer() throws Exception {
        HashMap out = call("app.soa.adaptor", "ip", "127.0.0.1", "port", "17201", "serviceId", "app.echo", "input", map("name", "x"));
        // The adaptor nests the called service's output map under "output".
        assertEquals("ww", ((HashMap) out.get("output")).get("re"));
        assertTrue(error(call("app.soa.adaptor", "ip", "127.0.0.1", "port", "17201", "serviceId", "app.none", "input", map()))
                .startsWith(Constants.JDLS_SOA_ERROR_HANDLE_SERVICE_NOT_FOUND));
    }

    @Test
    public void soaConfigServiceReadsAndChangesTheCatalog() throws Exception {
        String service = "jdls.soa.developtool.soaconfig.configServiceCatalog";
        // Add, query and delete run in this order, so the catalog ends as it began. A catalog that
        // still holds services cannot be deleted.
        assertTrue(String.valueOf(call(service, "action", "query", "id", "app").get("queryresult")).contains("id=\"app\""));
        assertTrue(success(call(service, "action", "add", "serviceCatalog", "<catalog id=\"app.more\" name=\"more\" description=\"\" fatherCatalogId=\"app\" />")));
        assertTrue(String.valueOf(call(service, "action", "query", "id", "app.more").get("queryresult")).contains("fatherCatalogId=\"app\""));
        File file = new File(SoaServiceInvokerTest.WEB_INF, "SoaContainer/database/soaServiceCatalog.xml");
        // The addition is written to the file at once, not just kept in memory.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("id=\"app.more\""));
        assertTrue(error(call(service, "action", "delete", "id", "app")).contains("下还有服务构件"));
        assertTrue(success(call(service, "action", "delete", "id", "app.more")));
        assertTrue(error(call(service, "action", "query", "id", "app.more")).contains("没有找到目录[app.more]"));
    }

    @Test
    public void testServiceRunsTheConfiguredTestSuite() throws Exception {
        HashMap out = call("app.test", "type", "suite", "id", "all");
        String result = String.valueOf(out.get("testResult"));
        assertTrue(error(out), success(out));
        // The suite "all" must contain both named cases, and none of them may fail.
        assertTrue(result, result.contains("id=\"logic_user_get\"") && result.contains("id=\"soa_echo_1\""));
        assertFalse(result, result.contains("success=\"false\""));
        assertTrue(error(call("app.test", "type", "case")).contains("id参数不能为空"));
    }
}
