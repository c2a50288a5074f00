/*
 * Starts one thread that asks the CA service client to encrypt three bytes under a fixed account
 * and hands the result to output. output is synchronized on the class, so the four static counters
 * and the summary line are updated by one thread at a time. A success prints the output data. A
 * failure prints its message and is also counted as a connection refusal or a CA failure when the
 * message contains those texts. main prints finished without waiting for the thread.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.security.JdlsCAInvoker;
import cn.com.lanbemex.foundation.security.SecurityResult;

public class TestThread123 extends Thread {
	public static long fail_num = 0;
	public static long succ_num = 0;
	public static long ca_num = 0;
	public static long conn_num = 0;
    public static void main(String[] args) {
		for (int i=0;i<1;i++) {
			new TestThread123().start();
		}
		System.out.println("finished!!");
    }
    

    public static synchronized void output(SecurityResult res) {
    	if (res.isSuccess()) {
    		succ_num ++;
    		System.out.println(res.getOutData());
    	} else {
    		fail_num ++;
    		System.out.println(res.getResultMsg());
    		// The two checks are independent, so one failure can raise both conn_num and ca_num,
    		// and their sum can exceed fail_num.
    		if (res.getResultMsg().indexOf("Connection refused")!=-1) {
 			   
			   conn_num ++;
 		   }
    		if (res.getResultMsg().indexOf("JDLSCA")!=-1) { 
 			   
			   ca_num ++;
 		   }
    	}
    	System.out.println(new StringBuffer("总共发送:").append(succ_num + fail_num).append(";    成功:").append(succ_num).append(";    失败:").append(fail_num).append("[连接不上:").append(conn_num).append(",CA注册失败:").append(ca_num).append("]!").toString());
    }
    
    public void run() {
    	
    	JdlsCAInvoker jc = JdlsCAInvoker.getInstance("192.168.2.55", 12345);
    	
    	SecurityResult sr = jc.encrypt("13900000002", "PASSWORD_PLACEHOLDER", "123".getBytes());
    	output(sr);
    }
    
}
