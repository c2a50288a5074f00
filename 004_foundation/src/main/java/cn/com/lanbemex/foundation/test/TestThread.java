/*
 * A pool task that opens a socket session to a fixed host and port, sends GE, prints the one reply
 * string after a :: prefix and releases the session. An IOException ends the task without output,
 * and reset has no state to clear.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.SocketUtil;

import java.io.IOException;
import java.net.Socket;

class TestThread extends AbstractTask {

    public void run(Object obj) {
    	Socket s = SocketUtil.connectServer("192.168.2.227", 1234, 3 );     

		ConnectSession cs = new ConnectSession(s);

		try {

			if (cs.isValid()) {
				cs.sendString("GE");
				String t3 = (String) cs.recvString();    
				System.out.println(new StringBuffer().append("::").append(t3).toString());
			}

			cs.release();
		} catch (IOException ie) {
		}
    }
    public void reset() {
    }

}
