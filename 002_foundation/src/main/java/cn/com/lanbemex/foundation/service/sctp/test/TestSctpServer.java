package cn.com.lanbemex.foundation.service.sctp.test;

import cn.com.lanbemex.foundation.service.sctp.SctpServer;
import cn.com.lanbemex.foundation.startup.AppEnv;

public class TestSctpServer {

    /**
     * Creates a new TestSctpServer object.
     */
    public TestSctpServer() {
    }

    /**
     *
     * @param args String[]
     */
    public static void main(String[] args) {
        AppEnv.setDebug(true);
        SctpServer soaManagerServer = new SctpServer("示例Soa服务监听器","jdlssoa", "127.0.0.1", 6666, -1, -1);
        TestHandler handler = new TestHandler();
        try {
            // Registration happens before start(); a failure here is only printed, and the server
            // still starts.
            soaManagerServer.registerCommand("SoaService",handler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        soaManagerServer.setDebug(true);
        soaManagerServer.start();
    }

}
