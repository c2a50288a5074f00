/*
 * Serve routine that reads a decimal number as a string PDU, sleeps that many milliseconds,
 * replies "1" and prints the measured delay.
 */
package cn.com.lanbemex.foundation.service.test;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.IServe;

import java.io.IOException;

/**
 *<p>Title: TestServe</p>
 *<p>Description: 测试</p>
 *
 */
public class TestServe implements IServe {
    
    /**
     * 初始化方法
     */
    public TestServe() {
        
    }
    
    /**
     * 重启初始化
     */
    public void reset() {
    }

    /**
     * 业务处理方法{@link IServe#serve(ConnectSession)}
     * @param connectSession
     * @return 是否终止当前socket连接服务
     */
    public boolean serve(ConnectSession connectSession) throws IOException {
        String t = connectSession.recvSimpleStringPdu();
        // A non-numeric PDU makes parseInt throw NumberFormatException out of serve; a negative
        // value makes sleep throw IllegalArgumentException.
        int num = Integer.parseInt(t);
        long s = System.currentTimeMillis();
        try {
            // sleep is static and pauses the calling thread; an interrupt only cuts the wait
            // short, and the reply is still sent.
            Thread.currentThread().sleep(num);
        } catch (InterruptedException ex) {
        }
        connectSession.sendString("1");
        System.out.println("ok:"+(System.currentTimeMillis()-s));
        return false;
    }

}
