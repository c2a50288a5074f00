// Stands in for the CA server that JdlsCAInvoker talks to (a host program, not in this project): a plain socket server
// speaking JdlsCAInvoker's PDU protocol (ConnectSession), one ShcaSafeEngine stand-in (key pair + self certificate) per user.
// Address from the settings CaServerIP / CaServerPort (system properties; AppConfig.xml holds the same names), users'
// first password from CaUserPassword.  Run: java jdlsca.CaServer
package jdlsca;

import cn.com.lanbemex.foundation.security.shca.ShcaSafeEngine;
import cn.com.lanbemex.foundation.service.ConnectSession;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class CaServer implements Runnable {
    private final ServerSocket server;
    private final String userPassword;
    private final HashMap engines = new HashMap();
    private final HashMap uploadedCerts = new HashMap();

    public CaServer(String ip, int port, String userPassword) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(ip));
        this.userPassword = userPassword;
    }

    public static void main(String[] args) throws IOException {
        new CaServer(System.getProperty("CaServerIP", "127.0.0.1"), Integer.getInteger("CaServerPort", 17103).intValue(),
                System.getProperty("CaUserPassword", "12345")).run();
    }

    public CaServer start() {
        Thread t = new Thread(this, "CaServer");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() throws IOException { server.close(); }

    public void run() {
        while (!server.isClosed()) {
            try {
                handle(server.accept());
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void handle(Socket s) throws IOException {
        ConnectSession session = new ConnectSession(s);
        try {
            int n = session.recvPduLength();
            ArrayList req = new ArrayList();
            for (int i = 0; i < n; i++) req.add(session.recvSimplePdu());
            byte[][] reply;
            try {
                reply = new byte[][] { "1".getBytes(), execute(req) };
            } catch (Exception e) {
                reply = new byte[][] { "0".getBytes(), String.valueOf(e.getMessage()).getBytes() };
            }
            session.sendPduLength(reply.length);
            for (int i = 0; i < reply.length; i++) {
                session.sendSimplePdu(reply[i]);
                session.recvBytes(1);
            }
        } finally {
            session.release();
        }
    }

    private synchronized ShcaSafeEngine engine(String user) {
        ShcaSafeEngine e = (ShcaSafeEngine) engines.get(user);
        if (e == null) {
            e = new ShcaSafeEngine();
            e.shecaInitEnviroment(2, user, userPassword, 0, 2, "", "");
            engines.put(user, e);
        }
        return e;
    }

    private byte[] cert(String name) {
        byte[] c = (byte[]) uploadedCerts.get(name);
        return c != null ? c : engine(name).shecaGetSelfCertificateByte(2, name.getBytes(), new byte[0]);
    }

    private static byte[] check(byte[] out, String what) throws Exception {
        if (out == null) throw new Exception(what + "失败!");
        return out;
    }

    private byte[] execute(ArrayList req) throws Exception {
        String cmd = new String((byte[]) req.get(0));
        String a1 = new String((byte[]) req.get(1));
        if (cmd.equals("GETSERVERCERT")) return cert(a1);
        String a2 = new String((byte[]) req.get(2));
        byte[] data = (byte[]) req.get(req.size() > 3 ? 3 : 2);
        if (cmd.equals("UPLOADSERVERCERT")) { uploadedCerts.put(a1, data); return "OK".getBytes(); }
        if (cmd.equals("UPLOADUSERCERT")) { uploadedCerts.put(a1, (byte[]) req.get(2)); return "OK".getBytes(); }
        if (cmd.equals("ENCRYPT")) return check(engine(a2).shecaEnvelopeByte(1, data, cert(a2)), "加密");
        if (cmd.equals("DECRYPT")) return check(engine(a1).shecaEnvelopeByte(2, data, cert(a1)), "解密");
        if (cmd.equals("GETSTRINGEXTENSION")) return check(engine(a1).shecaGetCertInfoByOIDByte(cert(a1), (byte[]) req.get(2)), "取证书扩展项");
        ShcaSafeEngine e = engine(a1);
        if (cmd.equals("SIGN")) {
            if (e.shecaChangePassword(2, a1, a2, a2) != 0) throw new Exception("用户[" + a1 + "]口令错误!");
            return check(e.shecaSignDataByte(data, 3), "签名");
        }
        if (cmd.equals("VERIFYSIGN")) {
            if (e.shecaVerifySignDataByte(data, 3, (byte[]) req.get(4), cert(a1)) != 0) throw new Exception("验证签名失败!");
            return "OK".getBytes();
        }
        if (cmd.equals("CHANGEPASSWORD")) {
            if (e.shecaChangePassword(2, a1, a2, new String(data)) != 0) throw new Exception("用户[" + a1 + "]口令错误!");
            return "OK".getBytes();
        }
        throw new Exception("不支持的命令[" + cmd + "]");
    }
}
