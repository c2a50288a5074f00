/*
 * Reads a millisecond count as a string PDU, sleeps for it, replies "1" and logs the real elapsed
 * time; serve always returns false.
 */
package cn.com.lanbemex.foundation.service.test;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.IServe;

import java.io.IOException;

public class TestServe implements IServe {
    public TestServe() {
    }

    public void reset() {

    }

    /**
     * serve
     *
     * @param connectSession ConnectSession
     * @return boolean
     */
    public boolean serve(ConnectSession connectSession) throws IOException {
        String temp=connectSession.recvSimpleStringPdu();
        // Non-numeric text throws NumberFormatException out of serve, and a negative count makes
        // sleep throw IllegalArgumentException.
        int millis=Integer.parseInt(temp);
        long start=System.currentTimeMillis();
        try {
            // An interruption is swallowed, so "1" may be sent before the full delay.
            Thread.currentThread().sleep(millis);
        }
        catch(InterruptedException ex) {
        }
        connectSession.sendString("1");
        System.out.println("ok:"+(System.currentTimeMillis()-start));
        return false;
    }
}
