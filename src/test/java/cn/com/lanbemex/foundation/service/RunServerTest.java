package cn.com.lanbemex.foundation.service;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.BehindCheck;
import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.agent.service.SocketService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

/**
 * RunServer as the command line starts it: java RunServer serviceConfigFile poolConfigFile, a JVM of
 * its own without AppServlet, begun behind the licence check.
 */
public class RunServerTest {
    static final String POOL_CONFIG = "src/main/webapp/WEB-INF/config/PoolConfig.xml";

    /**
     * This is the child JVM's entry point. BehindCheck is installed before RunServer.main runs.
     */
    public static void main(String[] args) throws Exception {
        BehindCheck.install();
        RunServer.main(args);
    }

    static Process runServer(StringBuilder output, String... args) throws Exception {
        // The child runs with this JVM's java binary and class path: java -cp path RunServerTest
        // args.
        String[] command = new String[4 + args.length];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = RunServerTest.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        // stderr is merged into stdout so one reader sees both. The daemon reader keeps the pipe
        // drained, so the child never blocks on a full buffer.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = out.readLine()) != null) {
                    // The builder is locked because waitFor reads it from the test thread.
                    synchronized (output) {
                        output.append(line).append('\n');
                    }
                }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        return p;
    }

    static boolean waitFor(StringBuilder output, String text) throws Exception {
        // Each wait gets 60 s. Two waits fit within the test's 180 s timeout.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            synchronized (output) {
                if (output.indexOf(text) >= 0) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test(timeout = 180000)
    public void startsTheServicePortOfItsConfigFile() throws Exception {
        BehindCheck.install();
        // A directory named by nanoTime keeps separate runs apart.
        File dir = new File("target/runserver/" + System.nanoTime());
        new File(dir, "in").mkdirs();
        File config = new File(dir, "ServiceConfig.xml");
        Files.write(config.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<service-config>\n"
                + "  <listener_pool>service_listener_pool</listener_pool>\n"
                + "  <socket-service><name>FileService</name><port>17011</port><time_out>30000</time_out>\n"
                + "    <thread_pool>service_thread_pool</thread_pool><socket_handle_pool>service_business_handle_pool</socket_handle_pool>\n"
                + "    <type_length>2</type_length>\n"
                + "    <serve><name>FileReceive</name><type_value>00</type_value><serve_pool>service_file_receive_pool</serve_pool></serve>\n"
                + "  </socket-service>\n</service-config>\n").getBytes(StandardCharsets.UTF_8));

        StringBuilder missing = new StringBuilder();
        Process p = runServer(missing, new File(dir, "NoSuchConfig.xml").getPath(), POOL_CONFIG);
        try {
            assertTrue(missing.toString(), waitFor(missing, "NoSuchConfig.xml]不存在!"));
        } finally {
            // Waiting for the forced end makes sure this child is gone before the next one starts.
            p.destroyForcibly().waitFor();
        }

        StringBuilder output = new StringBuilder();
        p = runServer(output, config.getPath(), POOL_CONFIG);
        try {
            assertTrue(output.toString(), waitFor(output, "Server[name:FileService port:17011"));
            File source = new File(dir, "RunServer.txt");
            // The text is 12 characters and 16 UTF-8 bytes. 400 repeats give 6400 bytes.
            Files.write(source.toPath(), "RunServer 文件".repeat(400).getBytes(StandardCharsets.UTF_8));
            HashMap request = new HashMap();
            request.put("ip", "127.0.0.1");
            request.put("port", "17011");
            request.put("fileName", source.getPath());
            // destPath ends in a separator, and the file arrives as in/RunServer.txt.
            request.put("destPath", new File(dir, "in").getAbsolutePath() + "/");
            request.put("append", "false");
            BaseServiceVO vo = new BaseServiceVO();
            vo.setRequestDataMap(request);
            new SocketService().uploadFile(vo);
            assertTrue(vo.getError(), vo.isSuccess());
            assertArrayEquals(Files.readAllBytes(source.toPath()),
                    Files.readAllBytes(new File(dir, "in/RunServer.txt").toPath()));
        } finally {
            p.destroyForcibly().waitFor();
        }
    }
}
