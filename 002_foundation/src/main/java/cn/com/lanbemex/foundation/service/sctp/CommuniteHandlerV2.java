/*
 * Version 2 variant of the V1 exchange: it keeps V1's password check on the message head and
 * builds heads the same way, but stamps them with version 2. Its constructor reads the same
 * timeout parameters into its own static fields, which default to a 10-second acknowledgement
 * wait.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.sctp.exception.SctpCommuniteException;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.util.Map;

public class CommuniteHandlerV2 extends CommuniteHandlerV1 {
	
	/**
	 * 作为SCTP客户端时接收确认的超时时间（单位毫秒）
	 */
	private static int recAckTimeout = 10 * 1000;//默认为10秒钟
	/**
	 * 作为SCTP客户端时的读数据超时时间（单位毫秒）
	 */
	private static int recDataTimeout = 30 * 60 * 1000;//默认为30分钟
	/**
	 * The implicit super() runs V1's constructor first, so the same parameters are parsed and
	 * logged twice: once into V1's static timeouts and once into these separate ones.
	 */
	public CommuniteHandlerV2()
	{
		//初始化当作为SCTP客户端时的超时设置参数
		String timeout = AppEnv.getParameter("sctp_recv_ack_timeout");
		if (!StringUtil.isNullString(timeout)) {
			recAckTimeout = Integer.parseInt(timeout) * 1000;
		}
		timeout = AppEnv.getParameter("sctp_recv_data_timeout");
		if (!StringUtil.isNullString(timeout)) {
			recDataTimeout = Integer.parseInt(timeout) * 1000;
		}
		LogMgr.debug(CommuniteHandlerV2.class,"++++++++++++SctpClient超时设置参数为[recAckTimeout:" + recAckTimeout + ",recDataTimeout:" + recDataTimeout + "]!\r\n");		
	}
	
	public boolean prePareProcessMessHead(ConnectSession conn,byte[] messHead, SctpServer server) throws SctpCommuniteException {
		return super.prePareProcessMessHead(conn, messHead, server);
	}
	
    /**
     * 获取版本号
     */
	public byte getCurrentVersion() {
		return 2;
	}
	
	//=======作为通信的C端模式时的 Base 调用方法开始=======
	public void sendRequestParamsDatas(ConnectSession conn, String businessType, byte[] requestData) throws IOException {
	}
	
	public Object[] revRequestParamsDatas(ConnectSession conn) throws IOException, SctpCommuniteException{
		
		return null;
	}
	
	
	public byte[] revResponseData(ConnectSession conn) throws IOException, SctpCommuniteException {
		
		return null;
	}
	
    public void sendResponseDatas(ConnectSession conn, byte[] responseData) throws IOException {

    }
	//=======作为通信的C端模式时的 Base 调用方法结束=======

	
    public byte[] getMessageHead(Map properties) {
    	//根据属性列表构造报文头
    	byte[] messageHead = CommunityHandlerFactory.propertytoMessHead(properties);

    	//根据当前的版本处理,设置当前的版本值。。
    	messageHead[0]= getCurrentVersion();
		// Same steps as V1's getMessageHead; getCurrentVersion resolves to this class, so byte 0
		// becomes 2.
		return messageHead;
	}
	    
    public void sendbyteChunk(byte[] datas) throws IOException{
    	
    }
    
    public byte[] revbyteChunk() throws IOException{
    	
    	return null;
    }
	
}
