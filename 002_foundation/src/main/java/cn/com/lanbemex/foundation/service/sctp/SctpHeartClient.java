/*
 * Sends heartbeats on pooled SCTP sessions that have been idle too long. It takes sessions for one
 * server without creating new ones, probes each stale one with a heartbeat command, and returns
 * it, stopping at the first session that is still fresh or when none is left. A heartbeat counts
 * as successful when the server answers with its "no handler for this command type" error.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.architectures.soa.Constants;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SCTP心跳客户端信号的发送
 *
 */
public class SctpHeartClient extends SctpClient{
	private static final Log log = LogFactory.getLog(SctpHeartClient.class);
	public static void doConneHeartexecute(String serverIp,
			int serverPort, String loginPassword, String commandType,
			byte[] requestData) {
		// 120000 ms by default; the sctp_heart_time_out setting replaces it, given in
		// milliseconds.
		int timespan=2*60*1000;//2分钟
		if(AppEnv.getObject("sctp_heart_time_out")!=null){
			timespan =Integer.parseInt((String)AppEnv.getObject("sctp_heart_time_out"));
		}
		while (true) {
			ConnectSession conn = SctpConnectionPool.getInstance().getConnectSession(serverIp, serverPort,false);
			if(conn==null){
				return;
			}
			//连接的空闲时间未超过约定的时间,归还连接后结束
			if (conn == null || conn.getLastActiveDate().getTime() >= (new Date().getTime() - timespan)) {
				SctpConnectionPool.getInstance().returnConnectSession(serverIp,
						serverPort, conn,false);
				return;
			}
			try {
				log.debug("到服务器:"+serverIp+"("+serverPort+")连接的空闲时间超过约定的时间，发送心跳信号");
			    CommandHandleResult result = doExecute(conn,commandType,requestData,1,serverIp,serverPort,5, 5);
				String expectResult = Constants.JDLS_SOA_ERROR_SCTP_HANDLE+"系统找不到命令类型["+ commandType + "]对应的处理器,拒绝处理!";
				if(expectResult.equalsIgnoreCase(result.getError())){
					log.debug("心跳信号发送完成");	
				}else{
					log.error("心跳信号发送完成，得到的结果与预期的不一致："+result.getError()+"请检查系统");
				}
			}catch (Exception exp) {
				log.error("发送心跳信号时出现错误，错误信息为",exp);
				if (conn != null) {
					// The broken session is closed and counted out of the pool; nulling it makes
					// the returnConnectSession call in finally do nothing.
					conn.release();
					conn = null;
					SctpConnectionPool.getInstance().releaseOneConnect(serverIp,
							serverPort);
				}
			}finally {
				// A probed session goes back with isSendData true, so its idle clock restarts.
				SctpConnectionPool.getInstance().returnConnectSession(serverIp,
						serverPort, conn,true);
			}
		}
	}

}
