package cn.com.lanbemex.foundation.service.sctp;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.logic.handlers.ReadFileLogicHandler;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.sctp.test.TestHandler;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.LogicLoader;
import cn.com.lanbemex.foundation.startup.SctpClientLoader;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SctpServer <- SctpClient through SctpClientLoader and WEB-INF/config/SCTPClient.xml (127.0.0.1:17010, password sctp). */
public class SctpClientLoaderTest {
	static final String IP = "127.0.0.1";
	static final int PORT = 17010;
	static final byte[] DATA = new byte[3000];
	static SctpServer server;

	static SctpServer startServer() throws Exception {
		// the server keeps its password as SecurityUtil.decryptPassword reads it (base64 of "sctp")
		SctpServer s = new SctpServer("test", "c2N0cA==", IP, PORT, -1, 1000);
		s.registerCommand("echo", new TestHandler());
		s.start();
		while (SctpServer.getSctpServer(PORT) != s) Thread.sleep(20);
		return s;
	}

	@BeforeClass
	public static void start() throws Exception {
		Arrays.fill(DATA, (byte) 'a');
		AppEnv.setConfigFilePath(new File("src/main/webapp/WEB-INF/config").getAbsolutePath() + "/");
		AppEnv.setInitFinish(true);
		AppEnv.setObject("sctp_heart_watch", "false"); // the test runs the heartbeat task itself
		AppEnv.setObject("sctp_heart_time_out", "300");
		HashMap p = new HashMap();
		p.put("LogicConfigFilePath", "BusinessLogic");
		new LogicLoader().load(p);
		server = startServer();
		assertTrue(new SctpClientLoader().load(new HashMap()));
	}

	@AfterClass
	public static void stop() {
		server.pleaseStop();
	}

	@Test(timeout = 30000)
	public void commandRoundTripAndLogicHandler() throws Exception {
		CommandHandleResult r = SctpClient.execute(IP, PORT, "", "echo", DATA);
		assertTrue(r.getError(), r.isSuccess());
		assertArrayEquals(DATA, r.getResult());

		HashMap in = new HashMap();
		in.put("handler-type", ReadFileLogicHandler.class.getName());
		in.put("file", "SCTPClient.xml");
		HashMap out = SctpClient.invokeRemoteLogic(IP, PORT, "", "readFile", in);
		assertEquals("0", out.get("error"));
		assertTrue(new String((byte[]) out.get("data")).contains("SCTP_SERVER"));
		assertTrue(SctpClient.invokeRemoteLogic(IP, PORT, "", "noSuchLogic", new HashMap()).get("error").toString().contains("noSuchLogic"));

		// what AppServlet's status action prints
		assertTrue(SctpServer.getSctpServerMap().toString().contains("17010"));
		assertTrue(SctpConnectionPool.getInstance().toString().contains(IP + ":" + PORT));
	}

	static Object[] handshake(int compress, int encrypt, String password) throws Exception {
		ConnectSession c = new ConnectSession(new Socket(IP, PORT));
		byte[] pwd = ("<password>" + password + "</password>").getBytes();
		byte[] head = new byte[5 + pwd.length];
		head[0] = 1;
		head[1] = (byte) compress;
		head[2] = (byte) encrypt;
		System.arraycopy(pwd, 0, head, 5, pwd.length);
		c.sendSimplePduNoPackedSize(head);
		byte[] res = c.recvSimplePduNoPackedSize();
		c.setCommuniteHandler(CommunityHandlerFactory.getRevHandlerByVersion(res[0]));
		c.setProcessStatck(CommunityHandlerFactory.parseMessageHead(res));
		return new Object[] { c, res };
	}

	@Test(timeout = 30000)
	public void eachDataFilterSurvivesRoundTrip() throws Exception {
		int[][] heads = { { 1, 0 }, { 2, 0 }, { 0, 1 } };
		Class[] filters = { ZipDataFilter.class, Zip2DataFilter.class, Base64DataFilter.class };
		for (int i = 0; i < heads.length; i++) {
			ConnectSession c = (ConnectSession) handshake(heads[i][0], heads[i][1], "sctp")[0];
			List stack = c.getProcessStatck();
			assertEquals(1, stack.size());
			assertEquals(filters[i], stack.get(0).getClass());
			CommandHandleResult r = SctpClient.doExecute(c, "echo", DATA, 1, IP, PORT, 0, 0);
			assertTrue(r.getError(), r.isSuccess());
			assertArrayEquals(DATA, r.getResult());
			c.release();
		}
	}

	@Test(timeout = 30000)
	public void wrongPasswordIsRefused() throws Exception {
		byte[] res = (byte[]) handshake(0, 0, "wrong")[1];
		assertEquals(-1, res[0]);
		assertTrue(new String(res, 1, res.length - 1, "utf-8").contains("test"));
	}

	@Test(timeout = 30000)
	public void pooledClientsReconnectAfterServerRestart() throws Exception {
		assertTrue(SctpClient.execute(IP, PORT, "", "echo", DATA).isSuccess());
		server.pleaseStop(); // the idle pooled connections end with the server's 1 s timeout
		server = startServer();
		Thread.sleep(400);
		new SctpHeartTimerTask().run();
		assertEquals(0, SctpConnectionPool.getInstance().getConnectionSize(IP, PORT));
		CommandHandleResult r = SctpClient.execute(IP, PORT, "", "echo", DATA);
		assertTrue(r.getError(), r.isSuccess());
		assertTrue(SctpConnectionPool.getInstance().getConnectionSize(IP, PORT) > 0);
	}
}
