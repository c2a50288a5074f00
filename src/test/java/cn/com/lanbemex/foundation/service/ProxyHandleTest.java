package cn.com.lanbemex.foundation.service;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The proxy port picks its hosts by the client's address (client_ip of ServiceConfig.xml), least used first. */
public class ProxyHandleTest {
	@Test(timeout = 10000)
	public void hostsAreChosenByClientAddressAndUse() throws Exception {
		ServerSocket ss = new ServerSocket(17021, 1, InetAddress.getByName("127.0.0.1"));
		Socket client = new Socket("127.0.0.1", 17021);
		ConnectSession conn = new ConnectSession(ss.accept());
		HostPara any = new HostPara("any", "127.0.0.1", 17003, 1000, "*");
		HostPara local = new HostPara("local", "127.0.0.1", 17003, 1000, "127.0.0.*");
		HostPara other = new HostPara("other", "127.0.0.1", 17003, 1000, "10.1.1.1");
		ProxyHandle proxy = new ProxyHandle();
		HostPara[] valid = proxy.getValidHosts(conn, new HostPara[] { any, local, other });
		assertArrayEquals(new HostPara[] { any, local }, valid);
		// Both hosts are unused, so the first in order is picked. Its use then rises, and the next
		// call picks local.
		assertSame(any, proxy.getValidHostPara(valid));
		assertSame(local, proxy.getValidHostPara(valid));
		conn.release();
		client.close();
		ss.close();
	}
}
