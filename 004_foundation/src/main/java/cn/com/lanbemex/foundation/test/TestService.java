/*
 * Initializes the application, then opens one hundred socket sessions in sequence to one fixed
 * host and port. Each valid session sends GE, waits for one reply string, sends a second string
 * and is released. The elapsed milliseconds for each round are printed, including when an
 * IOException cut the exchange short and skipped the release.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.SocketUtil;
import cn.com.lanbemex.foundation.startup.AppMgr;

import java.io.IOException;
import java.net.Socket;

public class TestService {
    public static void main(String[] args) {
    	AppMgr.initialization("E:\\MyJavaProject\\JdlsFoundation\\deploy\\JdlsSoaContainer\\JdlsSoaApp\\WEB-INF\\config");
    
    	new TestService();
    	for (int i=0;i<100;i++) {
    		Socket s = SocketUtil.connectServer("192.168.2.227", 1234, 3 );     
    		long sstt = System.currentTimeMillis();

    		ConnectSession cs = new ConnectSession(s);

    		try {

    			if (cs.isValid()) {
    				cs.sendString("GE");
    				cs.recvString();        
    				cs.sendString("i love you");
    			}

    			cs.release();
    		} catch (IOException ie) {
    		}
    		System.out.println(new StringBuffer("waste time:").append(System.currentTimeMillis()-sstt).toString());
    	}
    }
}
