/*
 * Version 1 of the SCTP exchange over a ConnectSession. As client, sendRequestParamsDatas writes
 * the business code and request data, waits for a one-byte acknowledgement under the ack timeout,
 * then switches to the data timeout for the reply read by revResponseData. As server,
 * revRequestParamsDatas reads the same two items in that order and answers "1", and
 * sendResponseDatas later writes the reply. prePareProcessMessHead checks the password carried in
 * a client's message head, and getMessageHead stamps heads with this version. Both timeouts are
 * static, so all instances share them and every construction rewrites them.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.sctp.exception.SctpCommuniteException;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.SecurityUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class CommuniteHandlerV1 implements ICommuniteHandler {
	
	/**
	 * 作为SCTP客户端时接收确认的超时时间（单位毫秒）
	 */
	private static int recAckTimeout = 5 * 60 * 1000;//默认为5分钟
	/**
	 * 作为SCTP客户端时的读数据超时时间（单位毫秒）
	 */
	private static int recDataTimeout = 30 * 60 * 1000;//默认为30分钟

	public CommuniteHandlerV1() {
		//初始化当作为SCTP客户端时的超时设置参数
		String timeout = AppEnv.getParameter("sctp_recv_ack_timeout");
		if (!StringUtil.isNullString(timeout)) {
			// Parameters are in seconds, e.g. 60 becomes 60000 ms. A value that is not an integer
			// throws NumberFormatException from the constructor; a missing or empty one keeps the
			// current value.
			recAckTimeout = Integer.parseInt(timeout) * 1000;
		}
		timeout = AppEnv.getParameter("sctp_recv_data_timeout");
		if (!StringUtil.isNullString(timeout)) {
			recDataTimeout = Integer.parseInt(timeout) * 1000;
		}
		LogMgr.debug(CommuniteHandlerV1.class,"++++++++++++SctpClient超时设置参数为[recAckTimeout:" + recAckTimeout + ",recDataTimeout:" + recDataTimeout + "]!\r\n");

	}
    
	public List parseMessageHead(byte[] messHead) {
		return CommunityHandlerFactory.parseMessageHead(messHead);
	}
	
    //=======作为通信的C端模式时的 Base 调用方法开始=======
    public void sendRequestParamsDatas(ConnectSession conn, String businessType, byte[] requestData) throws IOException {
    	sendRequestParamsDatas(conn, businessType, requestData, 0, 0);
    }
	/**
	 * recacktime and recdatatime are in seconds, and zero or less falls back to the static
	 * timeouts; the three-argument overload passes 0 for both. Example: recacktime 20 waits 20000
	 * ms for the acknowledgement.
	 */
	public void sendRequestParamsDatas(ConnectSession conn, String businessType, byte[] requestData, int recacktime, int recdatatime) throws IOException {
		   //将数据发送出去
		recacktime = recacktime * 1000;
		recdatatime = recdatatime * 1000;

        conn.setFlush(false);
		// The business code goes first and the data second, the order revRequestParamsDatas reads
		// them in, and the data is sent without a size prefix.
		conn.sendSimpleStringPdu(businessType);
		conn.sendSimplePduNoPackedSize(requestData);
		conn.flush();
		// The ack timeout covers only the one-byte acknowledgement read next, whose value is not
		// checked; the data timeout set after it stays on the session for the response read.
		conn.setTimeOut(recacktime <= 0 ? recAckTimeout : recacktime); // 设置超时时间
		//确认接收处理情况
		conn.recvBytes(1);
		conn.setTimeOut(recdatatime <= 0 ? recDataTimeout : recdatatime); // 设置超时时间
	}
	
	public Object[] revRequestParamsDatas(ConnectSession conn) throws IOException, SctpCommuniteException{
		// Slot 0 holds the business code string and slot 1 the request bytes.
		Object[] result=new Object[2];
        conn.setFlush(false);
		//接收sctp业务代号
		result[0]=conn.recvSimpleStringPdu();
		//接收业务数据,省略了4位报长度
		result[1]=conn.recvSimplePduNoPackedSize();

		// The acknowledgement goes out only after both items were read; if either read throws, no
		// "1" is sent and the client waits until its ack timeout expires.
		conn.sendBytes("1".getBytes());//1代表正确的接收
		conn.flush(); 
		
		return result;
	}
	
	/**
	 * 接收 服务端回复的 响应内容。不带 报文头
	 * @param conn
	 * @throws IOException
	 * @throws SctpCommuniteException
	 */
	public byte[] revResponseData(ConnectSession conn) throws IOException, SctpCommuniteException {
		//接收响应信息
		byte[] responseData=conn.recvSimplePduNoPackedSize();
		// Reads the reply from the peer's sendResponseDatas, also without a size prefix, under the
		// data timeout left by sendRequestParamsDatas.
		return responseData;
	}
	//=======作为通信的C端模式时的 Base 调用方法结束=======

	
    public void sendResponseDatas(ConnectSession conn, byte[] responseData) throws IOException {
		conn.setFlush(false);
		conn.sendSimplePduNoPackedSize(responseData);
		conn.flush(); 
    }

    /**
     * 根据指定的属性列表构造报文头
     * @param properties
     * @return
     */
    public byte[] getMessageHead(Map properties) {
    	//根据属性列表构造报文头
    	byte[] messageHead = CommunityHandlerFactory.propertytoMessHead(properties);

    	//根据当前的版本处理,设置当前的版本值。。
    	messageHead[0]= getCurrentVersion();
		// Byte 0 of the head carries the protocol version, so a subclass overriding
		// getCurrentVersion changes it here.
		return messageHead;
	}
    /**
     * 获取版本号
     */
	public byte getCurrentVersion() {
		return 1;
	}
	
	
	/**
	 * 设置服务端端鉴权后的属性
	 * @param properties
	 * @param dataFilters
	 * @return
	 */
	public byte[] setServerAccepCommunityProperty(byte[] properties, List dataFilters) {
		return CommunityHandlerFactory.setServerAccepCommunityProperty(properties, dataFilters);
		
	}

	public boolean prePareProcessMessHead(ConnectSession conn,byte[] messHead, SctpServer server) throws SctpCommuniteException {
		// A head longer than five bytes must carry a password element after those five bytes; a
		// null or shorter head passes only when the server has no password set.
		if(messHead != null && messHead.length >5){
			//对报头进行安全检查，若不一致，则抛出异常
			String password_content = new String(messHead, 5, messHead.length-5 );
			XmlNode node = XmlUtil.getFirstElementNode(password_content, "password");
			if(node != null){
				// Compared as plain text with server.getPassword(); a mismatch is logged and
				// thrown, so the method returns true only on a match or when no check applies.
				String request_pwd = node.getValueStr();
				
				// 各loader创建SctpServer时已解密口令,此处直接比较明文
				if (server.getPassword().equals(request_pwd)) {
					server.doDebug("\r\n=================================================\r\n远端用户"
									+ conn.getRemoteHostInfo() + ",成功登陆到当前服务[名称:" + server.getServerName()+ ",当前并发连接用户数:" + server.getCurrentClientCount() + "]...");

				} else {
					server.doDebug("远端用户"	+ conn.getRemoteHostInfo()
							+ ",非法登陆,被当前服务["+ server.getServerName()+ "]拒绝!");
					throw new SctpCommuniteException("远端用户" + conn.getRemoteHostInfo()
							+ ",非法登陆,被当前服务[" + server.getServerName() + "]拒绝!");	
				}
			}
			else{
				throw new SctpCommuniteException("远端用户"	+ conn.getRemoteHostInfo()
						+ ",传入的报头的附加内容非法，节点名必须为password");		
			}						
		}
		else if (!StringUtil.isNullString(server.getPassword())) {
			server.doDebug("远端用户"	+ conn.getRemoteHostInfo()
					+ ",未提供登陆密码,被当前服务["+ server.getServerName()+ "]拒绝!");
			throw new SctpCommuniteException("远端用户" + conn.getRemoteHostInfo()
					+ ",未提供登陆密码,被当前服务[" + server.getServerName() + "]拒绝!");
		}
		
		return true;
	}	
	
	public static void main(String[] args) {
		System.out.println("---"+SecurityUtil.decryptPassword(null)+"---");
	}	
	
}
