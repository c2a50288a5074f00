package cn.com.lanbemex.foundation.service;

import static org.junit.Assert.*;

import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** A session whose peer has closed ends its read (pooled SCTP clients then drop it and reconnect). */
public class ConnectSessionTest {
	@Test(timeout = 10000)
	public void readAfterPeerClosedEndsWithEof() throws Exception {
		// The server socket is bound to loopback with a backlog of 1.
		ServerSocket ss = new ServerSocket(17020, 1, InetAddress.getByName("127.0.0.1"));
		Socket client = new Socket("127.0.0.1", 17020);
		Socket peer = ss.accept();
		// A space-padded length field holding 3 is followed by three bytes of body.
		peer.getOutputStream().write("         3abc".getBytes());
		// Shutting down output ends the stream, so the second read meets end of stream instead of
		// blocking.
		peer.shutdownOutput();
		ConnectSession conn = new ConnectSession(client);
		assertEquals("abc", new String(conn.recvSimplePduNoPackedSize()));
		try {
			conn.recvSimplePduNoPackedSize();
			fail();
		} catch (EOFException e) {
		} finally {
			conn.release();
			peer.close();
			ss.close();
		}
	}
}
