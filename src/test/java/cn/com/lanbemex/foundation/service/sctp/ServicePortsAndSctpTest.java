package cn.com.lanbemex.foundation.service.sctp;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.BehindCheck;
import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.agent.service.SocketService;
import cn.com.lanbemex.foundation.dao.DataSet;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.sctp.exception.SctpCommuniteException;
import cn.com.lanbemex.foundation.service.sctp.test.TestHandler;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service ports of ServiceConfig.xml and the SCTP servers and pooled clients, as AppConfig.xml
 * joins them (ServiceLoader, SctpClientLoader, the SOA agent on 17202 and manager on 17201).
 */
public class ServicePortsAndSctpTest {
    static final String IP = "127.0.0.1";

    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
        // the ports bind once AppMgr has run every loader
        int[] ports = {17001, 17002, 17004, 17201, 17202};
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; i < ports.length; i++) {
            while (true) {
                try (Socket s = new Socket(IP, ports[i])) {
                    break;
                } catch (IOException notYet) {
                    assertTrue("port " + ports[i] + " does not listen", System.currentTimeMillis() < end);
                    Thread.sleep(100);
                }
            }
        }
        Thread.sleep(500);
    }

    // ---------------------------------------------------------------- service ports

    static BaseServiceVO request(String... nameValues) {
        BaseServiceVO vo = new BaseServiceVO();
        vo.setRequestDataMap(map(nameValues));
        return vo;
    }

    @Test(timeout = 60000)
    public void fileArrivesThroughFileReceiveServeAndComesBackThroughFileSendServe() throws Exception {
        File dir = new File("target/service-files/" + System.nanoTime());
        File in = new File(dir, "in");
        File back = new File(dir, "back");
        in.mkdirs();
        back.mkdirs();
        File source = new File(dir, "报表.bin");
        byte[] data = new byte[13000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + i / 7);
        }
        Files.write(source.toPath(), data);

        SocketService client = new SocketService();
        BaseServiceVO up = request("ip", IP, "port", "17001", "fileName", source.getPath(),
                "destPath", in.getAbsolutePath() + "/", "append", "false");
        client.uploadFile(up);
        assertTrue(up.getError(), up.isSuccess());
        assertArrayEquals(data, Files.readAllBytes(new File(in, source.getName()).toPath()));

        BaseServiceVO down = request("ip", IP, "port", "17001", "fileName",
                new File(in, source.getName()).getAbsolutePath(), "destPath", back.getPath(), "append", "false");
        client.downloadFile(down);
        assertTrue(down.getError(), down.isSuccess());
        assertArrayEquals(data, Files.readAllBytes(new File(back, source.getName()).toPath()));
    }

    @Test(timeout = 30000)
    public void unknownServeTypeIsRefused() throws Exception {
        assertEquals("illegal request package! refused by server!", exchange(17001, "99", 0));
    }

    /** sends text and reads what comes back until the port closes (the ports close with a reset) or, after a pause, once */
    static String exchange(int port, String text, int pauseMillis) throws Exception {
        try (Socket s = new Socket(IP, port)) {
            s.setSoTimeout(6000);
            s.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
            Thread.sleep(pauseMillis);
            return readUntilClosed(s, pauseMillis > 0);
        }
    }

    static String readUntilClosed(Socket s, boolean once) {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = s.getInputStream().read(buf)) > 0) {
                got.write(buf, 0, n);
                if (once) {
                    break;
                }
            }
        } catch (IOException closedOrQuiet) {
        }
        return new String(got.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test(timeout = 30000)
    public void proxyPortForwardsToTheLocalEcho() throws Exception {
        assertEquals("sorry! no available host to reach! refused by proxy server!", exchange(17002, "hi", 0));

        try (ServerSocket echo = new ServerSocket(17003, 5, InetAddress.getByName(IP))) {
            Thread t = new Thread(() -> {
                while (true) try (Socket c = echo.accept()) {
                    InputStream in = c.getInputStream();
                    OutputStream out = c.getOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        byte[] answer = new byte[n + 5];
                        System.arraycopy("echo:".getBytes(), 0, answer, 0, 5);
                        System.arraycopy(buf, 0, answer, 5, n);
                        out.write(answer);
                        out.flush();
                    }
                } catch (IOException e) {
                    if (echo.isClosed()) return;
                }
            });
            t.setDaemon(true);
            t.start();
            assertEquals("echo:你好 proxy", exchange(17002, "你好 proxy", 500));

            // more than five 1 KB blocks: the relay adds no acknowledgement bytes and takes none out
            String big = "0123456789".repeat(800);
            try (Socket s = new Socket(IP, 17002)) {
                s.setSoTimeout(6000);
                s.getOutputStream().write(big.getBytes());
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                while (got.toString().replace("echo:", "").length() < big.length()) {
                    got.write(buf, 0, s.getInputStream().read(buf));
                }
                assertEquals(big, got.toString().replace("echo:", ""));
            }
        }
    }

    static String console(String... lines) throws Exception {
        try (Socket s = new Socket(IP, 17004)) {
            s.setSoTimeout(3000);
            OutputStream out = s.getOutputStream();
            for (String line : lines) {
                out.write((line + "\r\n").getBytes());
                out.flush();
                Thread.sleep(300);
            }
            out.write("quit\r\n".getBytes());
            out.flush();
            return readUntilClosed(s, false);
        }
    }

    @Test(timeout = 30000)
    public void controlPortAnswersStatusAfterLogin() throws Exception {
        String refused = console("password wrong", "status");
        assertTrue(refused, refused.contains("密码无效,请重试！"));
        assertTrue(refused, refused.contains("请登陆！"));
        assertFalse(refused, refused.contains("Service Port status"));

        String status = console("password CHANGE_ME", "status");
        assertTrue(status, status.contains("登陆成功"));
        assertTrue(status, status.contains("Server[name:FileService port:17001"));
        assertTrue(status, status.contains("Server[name:ControlService port:17004"));
        assertTrue(status, status.contains("端口:17202"));

        // the password is AppConfig's ControlPassword, which each deployment sets
        AppEnv.setObject("ControlPassword", "per-deployment");
        try {
            assertTrue(console("password CHANGE_ME").contains("密码无效,请重试！"));
            assertTrue(console("password per-deployment").contains("登陆成功"));
        } finally {
            AppEnv.setObject("ControlPassword", "CHANGE_ME");
        }
    }

    @Test(timeout = 60000)
    public void statusActionListsThePortsAndTheSctpServersAndClients() throws Exception {
        SctpClient.invokeRemoteLogic(IP, 17202, "soa", "user_get", map("id", "u1"));
        TestApp.Answer a = TestApp.get("/AppServlet?password=ADMIN_PASSWORD&action=status");
        assertEquals(a.toString(), 200, a.status);
        assertTrue(a.body, a.body.contains("Server[name:ProxyService port:17002"));
        assertTrue(a.body, a.body.contains("Server[name:ConsoleLogService port:17402"));
        assertTrue(a.body, a.body.contains("名称:交大龙山Soa服务代理,端口:17202"));
        assertTrue(a.body, a.body.contains("端口:17201"));
        assertTrue(a.body, a.body.contains("SCTP连接池[127.0.0.1:17202]"));
    }

    // ---------------------------------------------------------------- SCTP

    static HashMap map(String... nameValues) {
        HashMap map = new HashMap();
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put(nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    static String nameOf(HashMap answer) {
        Object error = answer.get("error");
        assertTrue(String.valueOf(error), error == null || "0".equals(error));
        DataSet user = (DataSet) answer.get("user");
        assertEquals(1, user.getReturnRowNum());
        return user.getDataRow(0).getFieldValueByName("NAME");
    }

    /** ids sort after the seeded users u1, u2, whose order other tests read */
    static String newId() {
        return "z" + System.nanoTime();
    }

    static StringBuilder note() {
        StringBuilder note = new StringBuilder();
        for (int i = 0; i < 80; i++) {
            note.append("说明-").append(i);
        }
        return note;
    }

    /** the filter that the pooled connection to a port negotiated, by class */
    static Class negotiatedFilter(int port) {
        SctpConnectionPool pool = SctpConnectionPool.getInstance();
        ConnectSession conn = pool.getConnectSession(IP, port);
        try {
            List stack = conn.getProcessStatck();
            assertEquals(1, stack.size());
            return stack.get(0).getClass();
        } finally {
            pool.returnConnectSession(IP, port, conn);
        }
    }

    @Test(timeout = 60000)
    public void logicCommandRoundTripsThroughTheZipAndZip2Servers() throws Exception {
        int[] ports = {17202, 17201};
        Class[] filters = {ZipDataFilter.class, Zip2DataFilter.class};
        for (int i = 0; i < ports.length; i++) {
            String id = newId();
            // the note makes the request longer than Zip2's 512 bytes, so it is compressed too
            HashMap added = SctpClient.invokeRemoteLogic(IP, ports[i], "soa", "user_add",
                    map("id", id, "name", "名字" + id, "password", "pw", "age", "41", "note", note().toString()));
            assertEquals(added.toString(), "1", added.get("count"));
            assertEquals("名字" + id, nameOf(SctpClient.invokeRemoteLogic(IP, ports[i], "soa", "user_get", map("id", id))));
            assertEquals(filters[i], negotiatedFilter(ports[i]));
        }
        // a request holding a type that the server does not take (java.io.File) is refused, not read
        HashMap request = map("id", "u1");
        request.put("file", new File("u1"));
        HashMap refused = SctpClient.invokeRemoteLogic(IP, 17202, "soa", "user_get", request);
        assertTrue(refused.toString(), String.valueOf(refused.get("error")).contains("REJECTED"));
    }

    /** a connection whose head the test writes: version 1, compress, encrypt, then the password part */
    static ConnectSession handshake(int port, int compress, int encrypt, String extra) throws Exception {
        ConnectSession conn = new ConnectSession(new Socket(IP, port));
        conn.setFlush(false);
        byte[] more = extra.getBytes();
        byte[] head = new byte[5 + more.length];
        head[0] = 1;
        head[1] = (byte) compress;
        head[2] = (byte) encrypt;
        System.arraycopy(more, 0, head, 5, more.length);
        conn.sendSimplePduNoPackedSize(head);
        conn.flush();
        conn.setTimeOut(10000);
        byte[] answer = conn.recvSimplePduNoPackedSize();
        if (answer[0] == -1) {
            String error = new String(answer, 1, answer.length - 1, "utf-8");
            conn.release();
            throw new SctpCommuniteException(error);
        }
        ICommuniteHandler handler = CommunityHandlerFactory.getRevHandlerByVersion(answer[0]);
        conn.setCommuniteHandler(handler);
        conn.setProcessStatck(handler.parseMessageHead(answer));
        return conn;
    }

    @Test(timeout = 60000)
    public void base64AndZipTogetherSurviveTheRoundTrip() throws Exception {
        ConnectSession conn = handshake(17202, 1, 1, "<password>soa</password>");
        try {
            assertEquals(Arrays.asList(ZipDataFilter.class, Base64DataFilter.class),
                    Arrays.asList(conn.getProcessStatck().get(0).getClass(), conn.getProcessStatck().get(1).getClass()));
            String id = newId();
            CommandHandleResult r = SctpClient.doExecute(conn, SctpServer.COMMAND_TYPE_LOGIC, SysUtil.objectToByte(
                    map("logic-name", "user_add", "id", id, "name", "b64" + id, "password", "pw", "age", "7")), 1, IP, 17202, 0, 0);
            assertTrue(r.getError(), r.isSuccess());
            r = SctpClient.doExecute(conn, SctpServer.COMMAND_TYPE_LOGIC, SysUtil.objectToByte(
                    map("logic-name", "user_get", "id", id)), 1, IP, 17202, 0, 0);
            assertEquals("b64" + id, nameOf((HashMap) SysUtil.byteToObject(r.getResult())));
        } finally {
            conn.release();
        }
    }

    static String refusal(String extra) throws Exception {
        try {
            handshake(17202, 1, 0, extra).release();
            return null;
        } catch (SctpCommuniteException e) {
            return e.getMessage();
        }
    }

    @Test(timeout = 60000)
    public void aWrongOrMissingPasswordIsRefused() throws Exception {
        assertTrue(refusal("<password>bad</password>").endsWith("非法登陆,被当前服务[交大龙山Soa服务代理]拒绝!"));
        assertTrue(refusal("").endsWith("未提供登陆密码,被当前服务[交大龙山Soa服务代理]拒绝!"));
        assertTrue(refusal("<pwd>soa</pwd>").endsWith("传入的报头的附加内容非法，节点名必须为password"));
        assertNull(refusal("<password>soa</password>"));
    }

    @Test(timeout = 60000)
    public void unknownCommandsUnknownLogicsAndUnzippableDataGetNoHandling() throws Exception {
        CommandHandleResult r = SctpClient.execute(IP, 17202, "soa", "NoSuchType", new byte[] {1});
        assertFalse(r.isSuccess());
        assertEquals("99999998系统找不到命令类型[NoSuchType]对应的处理器,拒绝处理!", r.getError());

        assertEquals("系统找不到LOGIC[no_such_logic]!", SctpClient.invokeRemoteLogic(IP, 17202, "soa", "no_such_logic", map()).get("error"));

        ConnectSession conn = handshake(17202, 1, 0, "<password>soa</password>");
        try {
            conn.getCommuniteHandler().sendRequestParamsDatas(conn, SctpServer.COMMAND_TYPE_LOGIC, "not gzip".getBytes(), 10, 10);
            conn.getCommuniteHandler().revResponseData(conn);
            fail("the server answered data its Zip filter cannot read");
        } catch (IOException closed) {
        } finally {
            conn.release();
        }
    }

    // ---------------------------------------------------------------- restart and heartbeat

    /** a separate SCTP server process on the port in args[0], handling "SoaService" with the echo TestHandler */
    public static void main(String[] args) throws Exception {
        BehindCheck.install();
        AppEnv.setInitFinish(true);
        int port = Integer.parseInt(args[0]);
        SctpServer server = new SctpServer("restart", "", IP, port, -1, -1);
        server.registerCommand("SoaService", new TestHandler());
        server.start();
        while (SctpServer.getSctpServer(port) == null) {
            Thread.sleep(20);
        }
        System.out.println("READY");
    }

    static Process serverProcess(int port) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), ServicePortsAndSctpTest.class.getName(), "" + port)
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.equals("READY")) {
        }
        assertEquals("READY", line);
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (IOException e) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        return p;
    }

    static void echo(int port, String text) throws Exception {
        CommandHandleResult r = SctpClient.execute(IP, port, "", "SoaService", text.getBytes(StandardCharsets.UTF_8));
        assertTrue(r.getError(), r.isSuccess());
        assertEquals(text, new String(r.getResult(), StandardCharsets.UTF_8));
    }

    @Test(timeout = 120000)
    public void pooledClientsReconnectAfterTheServerRestarts() throws Exception {
        int port = 17031;
        SctpConnectionPool pool = SctpConnectionPool.getInstance();
        Process server = serverProcess(port);
        try {
            echo(port, "first");
            assertTrue(pool.getConnectionSize(IP, port) > 0);

            // restart: the next call finds its pooled connection dead and retries on a new one
            server.destroyForcibly().waitFor();
            server = serverProcess(port);
            echo(port, "after restart");

            // restart again; the heartbeat (every 10 s, here for every idle connection) drops the dead ones
            echo(port, "fill the pool");
            assertTrue(pool.getConnectionSize(IP, port) > 0);
            server.destroyForcibly().waitFor();
            server = serverProcess(port);
            TestApp.Answer a = TestApp.get("/AppServlet?password=ADMIN_PASSWORD&action=setGlobalVar&name=sctp_heart_time_out&value=0");
            assertEquals(a.toString(), 200, a.status);
            long end = System.currentTimeMillis() + 25000;
            while (pool.getConnectionSize(IP, port) > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            assertEquals(0, pool.getConnectionSize(IP, port));
            echo(port, "after heartbeat");
        } finally {
            AppEnv.deleteParameter("sctp_heart_time_out");
            server.destroyForcibly().waitFor();
        }
    }
}
