package cn.com.lanbemex.foundation.architectures.command;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.BehindCheck;
import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.listeners.FileChangeListener;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.util.SecurityUtil;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * FileChangeListener as the program of its own that its usage names ([CommandConfigFile,listenerTimer,listenerPath]),
 * in a child JVM begun behind the licence check, outside the started program: it reads WEB-INF/config/CommandConfig.xml
 * and runs each file of its folder through NetGateAction, whose message handler runs the action the VO names, here
 * soaService on the "com" target, the adapter server on 127.0.0.1:17102 (played by this test).
 */
public class FileChangeListenerCommandLineTest {

    /**
     * The check is installed before FileChangeListener.main runs. The three arguments are passed
     * on unchanged, in the order the usage names them.
     */
    public static void main(String[] args) throws Exception {
        BehindCheck.install();
        FileChangeListener.main(args);
    }

    /** the VO's action reaches the adapter and its file goes; a file that is no VO is counted failed and stays */
    @Test
    public void commandLineRunsTheActionOfEachDroppedFile() throws Exception {
        BehindCheck.install();
        Path dir = Files.createTempDirectory("filechange");
        Path log = Files.createTempFile("filechange", ".log");
        BaseVO vo = new BaseVO();
        vo.setObject("messageHandler", "cn.com.lanbemex.foundation.architectures.command.jms.RequestInsideQueueMessageHandler");
        vo.setRequestObject("action_code", "soaService");
        vo.setRequestObject("_jdlsSoaServiceId", "app.excel");
        vo.setRequestObject("x", "42");
        Path file = dir.resolve("a.vo");
        try (OutputStream out = Files.newOutputStream(file)) {
            new ObjectOutputStream(out).writeObject(vo);
        }
        Path broken = Files.write(dir.resolve("b.vo"), "no vo".getBytes());
        // The adapter port is bound before the child starts, so the child's first connect cannot
        // be refused. It listens on loopback only, and the 60 s accept timeout makes a child that
        // never connects fail the test instead of hanging it.
        try (ServerSocket adapter = new ServerSocket(17102, 50, InetAddress.getByName("127.0.0.1"))) {
            adapter.setSoTimeout(60000);
            // The child uses this JVM's java binary and classpath. "200" is the listenerTimer and
            // dir is the listenerPath. Output and errors share one log file, which is polled
            // below.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                getClass().getName(), "src/main/webapp/WEB-INF/config/CommandConfig.xml", "200", dir.toString())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
            try {
                String request;
                try (Socket s = adapter.accept()) {
                    ConnectSession c = new ConnectSession(s);
                    // The exchange runs in a fixed order: the MD5 digest of "command", "ok", the
                    // service id, the request, "1", the response body, then one final PDU is read
                    // before closing.
                    assertEquals(SecurityUtil.getStrBase64Digest_MD5("command"), c.recvSimpleStringPdu());
                    c.sendSimpleStringPdu("ok");
                    assertEquals("app.excel", c.recvSimpleStringPdu());
                    request = c.recvSimpleStringPdu();
                    c.sendSimpleStringPdu("1");
                    c.sendSimpleStringPdu("<response><x>43</x></response>");
                    c.recvSimplePdu();
                }
                assertTrue(request, request.contains("<x>42</x>"));
                String out = "";
                // Polls up to 300 × 100 ms = 30 s for the summary line, rereading the whole log
                // each time.
                for (int i = 0; i < 300 && !out.contains("个请求文件，"); i++) {
                    Thread.sleep(100);
                    out = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
                }
                assertTrue(out, out.contains("本次共处理2个请求文件，成功1个失败1个"));
                // The VO file that ran is removed. The file that cannot be read as a VO stays in
                // the folder.
                assertFalse(Files.exists(file));
                assertTrue(Files.exists(broken));
            } finally {
                // The child is killed and awaited whether or not the assertions passed, so no
                // listener outlives the test.
                p.destroyForcibly().waitFor();
            }
        }
    }
}
