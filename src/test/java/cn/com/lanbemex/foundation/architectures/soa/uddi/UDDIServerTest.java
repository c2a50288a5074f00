package cn.com.lanbemex.foundation.architectures.soa.uddi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.architectures.soa.Constants;
import cn.com.lanbemex.foundation.architectures.soa.uddi.client.UDDIClient;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor.ClientMonitor;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor.ClientMonitorManager;
import cn.com.lanbemex.foundation.monitor.server.MonitorServerPersist;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.service.sctp.SctpClient;
import cn.com.lanbemex.foundation.service.sctp.SctpServer;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The UDDI token server as AppConfig.xml joins it (UDDIServerLoader on 17300, SoaUDDI.xml: c1 = this
 * program's SOA manager, c2 = a second container on 17301, client app1) and the program's UDDIClient
 * (UDDIClient.xml).
 */
public class UDDIServerTest {
    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
    }

    /** asks the server on 17300 for a token, as a client program does */
    private static HashMap token(String client, String password, String serviceId, String business, String dataSize, String version)
            throws Exception {
        HashMap in = new HashMap();
        in.put("clientName", client);
        in.put("password", password);
        in.put("serviceId", serviceId);
        in.put("businessTypeValue", business);
        in.put("dataSizeValue", dataSize);
        in.put("soaContainerVersion", version);
        // On failure the server's error is stored under "error", the key refused() reads. If no
        // result came back, the map holds only that error.
        CommandHandleResult r = SctpClient.execute("127.0.0.1", 17300, null, "SoaServiceUDDITokenGet", SysUtil.objectToByte(in));
        HashMap out = r.getResult() == null ? new HashMap() : (HashMap) SysUtil.byteToObject(r.getResult());
        if (!r.isSuccess()) {
            out.put("error", r.getError());
        }
        return out;
    }

    private static String granted(String serviceId, String business, String dataSize) throws Exception {
        // Always asks as app1 with container version 1.0.
        HashMap t = token("app1", "app1pwd", serviceId, business, dataSize, "1.0");
        assertNotNull(t.toString(), t.get("_soa_tokenNo"));
        return (String) t.get("_soa_tokenNo");
    }

    private static void refused(String code, HashMap t) {
        assertTrue(t.toString(), String.valueOf(t.get("error")).startsWith(code));
    }

    private static void giveBack(String tokenNo) throws Exception {
        HashMap in = new HashMap();
        in.put("tokenNo", tokenNo);
        assertTrue(SctpClient.execute("127.0.0.1", 17300, null, "SoaServiceUDDITokenReturn", SysUtil.objectToByte(in)).isSuccess());
    }

    private static String monitorData() throws Exception {
        return TestApp.get("/AppServlet?password=ADMIN_PASSWORD&action=getAllUDDIMonitorData").body;
    }

    /** the element of the monitor data that holds key, e.g. tokenNo="c1_token_1" or name="c2" */
    private static String element(String key) throws Exception {
        String xml = monitorData();
        // Only the first occurrence of key counts. The closing quote in the key keeps "c1_token_1"
        // from matching "c1_token_10".
        int i = xml.indexOf(key);
        assertTrue(key + " in " + xml, i >= 0);
        // Returns the text from the '<' that opens the element up to, but not including, the next
        // "/>". So it assumes a self-closing element.
        return xml.substring(xml.lastIndexOf('<', i), xml.indexOf("/>", i));
    }

    private static String runningTokens() throws Exception {
        return TestApp.get("/AppServlet?password=ADMIN_PASSWORD&action=getMonitorPointValue&type=TOKEN_CONCURRENT_NUM").body.trim();
    }

    private static void waitFor(String key, String state) throws Exception {
        // Polls up to 60 × 500 ms = 30 s.
        for (int i = 0; i < 60 && !element(key).contains(state); i++) {
            Thread.sleep(500);
        }
        assertTrue(element(key), element(key).contains(state));
    }

    @Test
    public void clientGetsATokenByTheRulesAndReturnsIt() throws Exception {
        HashMap t = UDDIClient.getInstance().requestToken("uddi1", "app.echo", "tax", "10", "1.0");
        String no = (String) t.get("_soa_tokenNo");
        assertNotNull(t.toString(), no);
        // app.echo is served by c1, this program's manager on 17201.
        assertEquals("17201", t.get("_soa_containerServerPort"));
        String held = element("tokenNo=\"" + no + "\"");
        assertTrue(held, held.contains("running=\"true\"") && held.contains("clientName=\"app1\"") && held.contains("businessRuleValue=\"tax\""));
        assertEquals("1", runningTokens());

        UDDIClient.getInstance().returnToken("uddi1", no);
        assertTrue(element("tokenNo=\"" + no + "\"").contains("running=\"false\""));
        // Tests share the server, so each one gives back every token it takes; later counts rely
        // on that.
        assertEquals("0", runningTokens());
    }

    @Test
    public void businessAndDataRulesEachHoldTheirShare() throws Exception {
        // tax: 50% of the 4 tokens; data size above 1000: 50%; other business: all
        String tax1 = granted("app.echo", "tax", "10");
        String tax2 = granted("app.echo", "tax", "10");
        // A third tax token is refused: 50% of 4 is 2.
        refused(Constants.JDLS_SOA_ERROR_HANDLE_TOKEN_NOT_FOUND, token("app1", "app1pwd", "app.echo", "tax", "10", "1.0"));
        // A data size of 2000 is served from the data share, even though the tax share is full.
        String big1 = granted("app.echo", "tax", "2000");
        String big2 = granted("app.echo", "", "2000");
        assertTrue(element("tokenNo=\"" + big2 + "\"").contains("dataRuleValue=\"1000-\""));
        // Both data-share tokens are held, so the next large request is refused.
        refused(Constants.JDLS_SOA_ERROR_HANDLE_TOKEN_NOT_FOUND, token("app1", "app1pwd", "app.echo", "", "5000", "1.0"));
        giveBack(tax1);
        // Giving back one tax token frees its place.
        String tax3 = granted("app.echo", "tax", "10");
        for (String no : new String[] { tax2, tax3, big1, big2 }) {
            giveBack(no);
        }
        assertEquals("0", runningTokens());
        // the lower edge of a data range belongs to it
        String edge = granted("app.echo", "", "1000");
        String onEdge = element("tokenNo=\"" + edge + "\"");
        assertTrue(onEdge, onEdge.contains("dataRuleValue=\"1000-\""));
        giveBack(edge);
    }

    @Test
    public void eachRefusalGetsTheServersCode() throws Exception {
        // A wrong password and an unknown client get the same code.
        refused(Constants.JDLS_SOA_ERROR_HANDLE_CLIENT_ILIEGAL, token("app1", "wrong", "app.echo", "tax", "", "1.0"));
        refused(Constants.JDLS_SOA_ERROR_HANDLE_CLIENT_ILIEGAL, token("nobody", "app1pwd", "app.echo", "tax", "", "1.0"));
        refused(Constants.JDLS_SOA_ERROR_HANDLE_SERVICE_NOT_FOUND, token("app1", "app1pwd", "app.nosuch", "tax", "", "1.0"));
        // No container has version 2.0.
        refused(Constants.JDLS_SOA_ERROR_HANDLE_CONTAINER_NOT_FOUND, token("app1", "app1pwd", "app.echo", "tax", "", "2.0"));
        // app.file.zip is chosen in turn from the containers alone: c1 has 4 tokens
        List<String> held = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            held.add(granted("app.file.zip", "", ""));
        }
        // The fifth request is refused once c1's 4 tokens are held.
        refused(Constants.JDLS_SOA_ERROR_HANDLE_TOKEN_NOT_FOUND, token("app1", "app1pwd", "app.file.zip", "", "", "1.0"));
        for (String no : held) {
            giveBack(no);
        }
    }

    @Test
    public void clientWithoutBackupWhoseServerDoesNotAnswerGetsTheConnectError() throws Exception {
        // Nothing listens on 17399 and no backup server is given.
        UDDIClient.getInstance().init("silent", "app1", "app1pwd", "127.0.0.1", "17399", null, null, null, null, 0);
        refused(Constants.JDLS_SOA_ERROR_SCTP_CONNECT, UDDIClient.getInstance().requestToken("silent", "app.echo", "tax", "", "1.0"));
        // Returning a token to the unreachable server must not throw.
        UDDIClient.getInstance().returnToken("silent", "c1_token_1");
    }

    @Test
    public void tokenNotReturnedIsTakenBack() throws Exception {
        String no = granted("app.echo", "other", "");
        assertTrue(element("tokenNo=\"" + no + "\"").contains("running=\"true\""));
        // tokenReturnTimeout is 10 s, the timeout monitor looks every 10 s
        waitFor("tokenNo=\"" + no + "\"", "running=\"false\"");
    }

    private static void waitPortFree(int port) throws Exception {
        // Polls up to 180 × 500 ms = 90 s. If the port never frees, it returns anyway, and the
        // bind in startC2 fails instead.
        for (int i = 0; i < 180; i++) {
            try (ServerSocket probe = new ServerSocket()) {
                probe.setReuseAddress(false);
                probe.bind(new InetSocketAddress("127.0.0.1", port));
                return;
            } catch (BindException e) {
                Thread.sleep(500);
            }
        }
    }

    /** a second SOA container on 17301: the SCTP face of this program's SOA manager */
    private static SctpServer startC2() throws Exception {
        waitPortFree(17301);
        SctpServer manager = SctpServer.getSctpServer(17201);
        SctpServer c2 = new SctpServer("c2", "", "127.0.0.1", 17301, -1, -1);
        // c2 answers load and heartbeat with the manager's own handlers.
        c2.registerCommand("SoaServiceUDDILoad", manager.getCommandHandlerObject("SoaServiceUDDILoad"));
        c2.registerCommand("SoaServiceUDDIHeart", manager.getCommandHandlerObject("SoaServiceUDDIHeart"));
        c2.setDebug(false);
        c2.start();
        return c2;
    }

    @Test
    public void containerThatStopsAnsweringIsMarkedDownAndComesBack() throws Exception {
        giveBack(granted("app.echo", "other", ""));
        // c2 is not running yet, so it must first be marked down.
        waitFor("name=\"c2\"", "valid=\"false\"");
        SctpServer c2 = startC2();
        try {
            waitFor("name=\"c2\"", "valid=\"true\"");
            Set<String> containers = new HashSet<String>();
            List<String> held = new ArrayList<String>();
            // Three tokens handed out in turn from two valid containers must include both.
            for (int i = 0; i < 3; i++) {
                HashMap t = token("app1", "app1pwd", "app.file.zip", "", "", "1.0");
                containers.add((String) t.get("_soa_containerServerName"));
                held.add((String) t.get("_soa_tokenNo"));
            }
            assertEquals(new HashSet<String>(Arrays.asList("c1", "c2")), containers);
            for (String no : held) {
                giveBack(no);
            }

            c2.pleaseStop();
            waitFor("name=\"c2\"", "valid=\"false\"");
            // With c2 down, only c1 can be chosen.
            HashMap t = token("app1", "app1pwd", "app.file.zip", "", "", "1.0");
            assertEquals(t.toString(), "c1", t.get("_soa_containerServerName"));
            giveBack((String) t.get("_soa_tokenNo"));

            c2 = startC2();
            waitFor("name=\"c2\"", "valid=\"true\"");
        } finally {
            c2.pleaseStop();
        }
        // c2 ends stopped and marked down, the state the other tests expect.
        waitFor("name=\"c2\"", "valid=\"false\"");
    }

    @Test
    public void clientThatKeepsFailingIsReported() throws Exception {
        // Three refused requests from the same client build up its fail count.
        for (int i = 0; i < 3; i++) {
            refused(Constants.JDLS_SOA_ERROR_HANDLE_CLIENT_ILIEGAL, token("app7", "x", "app.echo", "", "", "1.0"));
        }
        ClientMonitor monitor = ClientMonitorManager.getInstance().getClientMonitor("app7");
        assertEquals(3, monitor.getFailCount());
        // the client monitor looks every second; having reported a client it stops warning for it
        for (int i = 0; i < 20 && monitor.isWarnFlag(); i++) {
            Thread.sleep(250);
        }
        assertFalse(monitor.isWarnFlag());
    }

    @Test
    public void clientRegistersItsMonitorAddressWithTheServer() throws Exception {
        String address = InetAddress.getLocalHost().getHostAddress() + ":" + AppEnv.getObject("_system_monitor_port_");
        // The entry is removed first, so finding it again proves the reload registered it.
        MonitorServerPersist.deleteMonitorServer(address);
        // a changed UDDIClient.xml makes the program load its UDDIClient again
        File config = new File(AppEnv.getConfigFilePath() + "UDDIClient.xml");
        // A time 2 s ahead differs from the loaded file's time even where timestamps are coarse.
        assertTrue(config.setLastModified(System.currentTimeMillis() + 2000));
        String name = null;
        // Polls up to 40 × 250 ms = 10 s.
        for (int i = 0; i < 40 && name == null; i++) {
            Thread.sleep(250);
            for (Iterator it = MonitorServerPersist.getAllMonitorServer().iterator(); it.hasNext();) {
                Map server = (Map) it.next();
                if (address.equals(server.get("address"))) {
                    name = String.valueOf(server.get("name"));
                }
            }
        }
        assertEquals("app1", name);
    }
}
