package cn.com.lanbemex.foundation.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jdlsca.CaServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JdlsCAInvoker's signing against the CA server stand-in on 127.0.0.1:17701 (its encrypt and decrypt
 * run through the program in SlptServletTest).
 */
public class JdlsCAInvokerTest {
    private static final int PORT = 17701;
    private static CaServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The server's password, 12345, is the one sign passes below.
        server = new CaServer("127.0.0.1", PORT, "12345").start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static byte[] data() {
        byte[] d = new byte[12000]; // more than 5 blocks of 1024: the PDUs' block acknowledgements run
        // i * 31 cast to byte varies the bytes across blocks. 12000 bytes is 11 full blocks of
        // 1024 plus 736.
        for (int i = 0; i < d.length; i++) d[i] = (byte) (i * 31);
        return d;
    }

    @Test(timeout = 30000)
    public void signVerify() {
        JdlsCAInvoker ca = JdlsCAInvoker.getInstance("127.0.0.1", PORT);
        byte[] data = data();
        SecurityResult sign = ca.sign("10000000000", "12345", data);
        assertTrue(sign.getResultMsg(), sign.isSuccess());
        assertTrue(ca.verifySign("10000000000", "", data, sign.getOutData()).isSuccess());
    }

    @Test(timeout = 30000)
    public void refusals() {
        JdlsCAInvoker ca = JdlsCAInvoker.getInstance("127.0.0.1", PORT);
        byte[] data = "申报数据".getBytes();
        // A wrong password is refused with a message, not an exception.
        SecurityResult bad = ca.sign("10000000000", "wrong", data);
        assertFalse(bad.isSuccess());
        assertTrue(bad.getResultMsg(), bad.getResultMsg().contains("口令错误"));

        byte[] sig = ca.sign("10000000000", "12345", data).getOutData();
        // A signature over other data must not verify.
        assertFalse(ca.verifySign("10000000000", "", "篡改数据".getBytes(), sig).isSuccess());
    }
}
