/*
 * Timer job that sends heartbeats for every server that currently has a pool queue, one server
 * after another, by splitting each "ip:port" key and handing it to the heartbeat client with a
 * one-byte payload.
 */
package cn.com.lanbemex.foundation.service.sctp;

import java.util.List;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SctpHeartTimerTask extends TimerTask {
	private Log log = LogFactory.getLog(SctpHeartTimerTask.class);
	private static Boolean isWorking = Boolean.FALSE;
	
	public SctpHeartTimerTask(){
		
	}
	public void run() {
		// Any exception is caught so that it does not end the Timer's thread, which would cancel
		// every later run.
		try{
			log.debug("sctp 心跳任务开始启动");
			isWorking = Boolean.TRUE;
			execute();
		}catch(Exception exp){
		}
		
	}
	public void execute(){
		List ll = SctpConnectionPool.getInstance().getAllConnectionKey();
		if(ll!=null){
			for (int i = 0; i < ll.size(); i++) {
				String connKey = (String)ll.get(i);
				int pos = connKey.indexOf(":");
				// A key without a colon, or with nothing before it, cannot give an ip and port and
				// is only logged.
				if(pos>0){
					 String ip = connKey.substring(0, pos);
					 String port = connKey.substring(pos+1,connKey.length());
					 SctpHeartClient.doConneHeartexecute(
							 ip,Integer.parseInt(port), "", "SCTP_CLIENT_HEAR_COMMAND_TYPE",new byte[]{1});
					 
				}else{
					log.error("数据错误，连接池中的连接参数值出现："+connKey+"无法从中得到IP和端口");
				}
			}
		}
	}

}
