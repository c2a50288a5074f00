// Stands in for the CA server that JdlsCAInvoker calls (host program, sign-in side): a plain server on
// 127.0.0.1 speaking JdlsCAInvoker's PDU exchange; ENCRYPT/DECRYPT use AES keyed by the user name.
// Start: java standin.CAServer <port> (the setting CaServerPort, 17103).
package standin;

import cn.com.lanbemex.foundation.service.ConnectSession;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CAServer extends Thread {
    private final ServerSocket server;

    public CAServer(int port) throws Exception {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
    }

    public void close() throws Exception {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                ConnectSession c = new ConnectSession(s);
                int n = c.recvPduLength();
                byte[][] req = new byte[n][];
                for (int i = 0; i < n; i++) req[i] = c.recvSimplePdu();
                String op = new String(req[0]);
                byte[] out;
                String status = "1";
                try {
                    if (!op.equals("ENCRYPT") && !op.equals("DECRYPT")) throw new IllegalArgumentException("CA stand-in: " + op + " not supported");
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    byte[] key = MessageDigest.getInstance("MD5").digest(req[1]);
                    cipher.init(op.equals("ENCRYPT") ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                    out = cipher.doFinal(req[3]);
                } catch (Exception e) {
                    status = "0";
                    out = String.valueOf(e.getMessage()).getBytes();
                }
                c.sendPduLength(2);
                c.sendSimplePdu(status.getBytes());
                c.recvBytes(1);
                c.sendSimplePdu(out);
                c.recvBytes(1);
            } catch (Exception e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        new CAServer(Integer.parseInt(args[0])).run();
    }
}
