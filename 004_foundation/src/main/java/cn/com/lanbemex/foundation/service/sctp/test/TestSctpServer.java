/*
 * Starts a debug SctpServer on port 6666 whose single command, "SoaService", is answered by
 * TestHandler.
 */
package cn.com.lanbemex.foundation.service.sctp.test;

import cn.com.lanbemex.foundation.service.sctp.SctpServer;
import cn.com.lanbemex.foundation.startup.AppEnv;

/**
 * 测试Sctp服务监听器
 */
public class TestSctpServer {
    
    /**
     * 启动服务监听器
     * @param args String[]
     */
    public static void main(String[] args) {
        AppEnv.setDebug(true);
        SctpServer soaManagerServer=new SctpServer("示例Soa服务监听器","jdlssoa",6666);
        TestHandler handler=new TestHandler();
        try {
            // A failed registration is only printed, and start still runs, leaving a server
            // without this command.
            soaManagerServer.registerCommand("SoaService",handler);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        soaManagerServer.setDebug(true);
        soaManagerServer.start();
    }
}
