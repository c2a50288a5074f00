package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FtpService's FTP calls (commons-net) against an embedded FTP server on 127.0.0.1:17210.
 */
public class FtpServiceTest {
    static FtpServer server;
    static File home;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("ftphome").toFile();
        FtpServerFactory f = new FtpServerFactory();
        ListenerFactory l = new ListenerFactory();
        l.setServerAddress("127.0.0.1");
        l.setPort(17210);
        f.addListener("default", l.createListener());
        BaseUser u = new BaseUser();
        u.setName("soa");
        u.setPassword("pw");
        u.setHomeDirectory(home.getPath());
        u.setAuthorities(Arrays.asList(new Authority[] { new WritePermission() }));
        f.getUserManager().save(u);
        server = f.createServer();
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void uploadThenListOnTheServer() throws Exception {
        File local = File.createTempFile("upload", ".txt");
        Files.write(local.toPath(), "SOA ftp".getBytes());
        FtpService service = new FtpService();
        FTPClient ftp = service.connectServer("127.0.0.1", "17210", "soa", "pw", "");
        try {
            assertEquals(7, service.upload(ftp, local.getPath()));
            assertTrue(service.getFileList(ftp, ".").contains(local.getName()));
        } finally {
            service.closeServer(ftp);
        }
        assertEquals("SOA ftp", new String(Files.readAllBytes(new File(home, local.getName()).toPath())));
    }

    @Test(expected = FtpService.FtpLoginException.class)
    public void wrongPasswordIsALoginFailure() throws Exception {
        new FtpService().connectServer("127.0.0.1", "17210", "soa", "wrong", "");
    }
}
