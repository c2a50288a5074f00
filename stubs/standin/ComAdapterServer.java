// Stands in for the Windows COM adapter server that SoaAdapterForWindowsCOM calls (host program, COM
// bridge): a plain server on 127.0.0.1 that checks the login digest and answers each service call
// with the request's fields as the response. Start: java standin.ComAdapterServer <port> <password>
// (target "com" in CommandConfig.xml: 17102, "command").
package standin;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.util.SecurityUtil;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ComAdapterServer {
    private final ServerSocket server;
    private final String password;

    public ComAdapterServer(int port, String password) throws Exception {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.password = password;
    }

    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                ConnectSession c = new ConnectSession(s);
                if (!SecurityUtil.getStrBase64Digest_MD5(password).equals(c.recvSimpleStringPdu())) {
                    c.sendSimpleStringPdu("密码错误");
                    continue;
                }
                c.sendSimpleStringPdu("ok");
                c.recvSimpleStringPdu();
                String request = c.recvSimpleStringPdu();
                String body = request.substring(request.indexOf('>', request.indexOf("<request")) + 1, request.lastIndexOf("</request>"));
                c.sendSimpleStringPdu("1");
                c.sendSimpleStringPdu("<response>" + body + "</response>");
                c.recvSimplePdu();
            } catch (Exception e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        new ComAdapterServer(Integer.parseInt(args[0]), args[1]).run();
    }
}
