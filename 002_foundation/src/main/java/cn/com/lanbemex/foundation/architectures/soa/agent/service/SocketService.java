/*
 * Client-side socket operations driven by a BaseServiceVO: a plain text send-and-receive, a
 * resumable file upload, a resumable download, and a remote method call that exchanges a counted
 * list of byte-array packets. Each method reads its parameters from the request and connects
 * through SocketUtil, passing 3 alongside ip and port. Most failures go to setError, and the
 * socket or ConnectSession is closed or released in a finally block. The file transfers start with
 * a two-character command, "00" for upload and "01" for download. During the data phase both sides
 * synchronise on an acknowledgement every fifth packet.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.SocketUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public class SocketService extends BaseService {

	/**
	 * Upload reads the file in chunks of this size, so each data packet carries at most 1024
	 * bytes.
	 */
	private final static int BUFFER_SIZE = 1024;

	private final static int NUMBER_LENGTH = 10;

	/**
	 * 简易socket发送服务
	 * 
	 * @param serviceVO BaseServiceVO 输入输出对像
	 *            ip：服务器ip；port: 服务器端口； body：发送报文体； timeout：接收超时时间(s）, response:返回报文体
	 */
	public void send(BaseServiceVO serviceVO) {

		// 读取输入参数

		// ip 服务器ip

		String ip = serviceVO.getRequestParameter("ip");

		// port : 服务器端口

		String port = serviceVO.getRequestParameter("port");

		// 数据报文body

		String body = serviceVO.getRequestParameter("body");

		// 接收超时时间(s）

		String timeout = serviceVO.getRequestParameter("timeout");

		debug("正在连接服务器[ip:" + ip + ",port:" + port + "]..");

		Socket socket = null;

		try {

			// The port is parsed through Double, so a value like "80.0" is accepted and truncated
			// to 80.
			socket = SocketUtil.connectServer(ip, new Double(port).intValue(), 3);

			if (socket == null) {

				serviceVO.setError("连接服务器[ip:" + ip + ",port:" + port + "]失败!");

				return;

			}

			if (!StringUtil.isNullString(timeout)) {

				// The timeout parameter is in seconds and is converted to milliseconds, so "5"
				// becomes 5000. When it is empty, the socket's timeout is left as it is.
				socket.setSoTimeout(new Double(timeout).intValue() * 1000);

			}

			debug("连接成功,正在发送请求包...");
			// 发送body
			SocketUtil.send(socket, body);
			debug("发送完毕,正在等待服务器处理,并接收服务器的返回包...");

			// 接收返回包体,作为结果返回信息

			byte[] data = SocketUtil.receive(socket);

			// A null receive leaves no "response" entry and records no error.
			if (data != null) {

				// Decodes the reply with the platform default charset.
				serviceVO.setResponseObject("response", new String(data));

			}

		} catch (Exception ex) {

			// Any failure becomes the VO's error message, and the finally block still closes the
			// socket.
			serviceVO.setError(ex.getMessage());
			log.error("系统错误，错误信息", ex);

			ex.printStackTrace();

		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					log.error("系统错误，错误信息", e);
				}
			}
		}

	}

	public void uploadFile(BaseServiceVO serviceVO) {
		String ip = serviceVO.getRequestParameter("ip");
		String port = serviceVO.getRequestParameter("port");
		String fileName = serviceVO.getRequestParameter("fileName");
		File file = new File(fileName);
		// The local file is checked before any connection is opened.
		if (!file.exists()) {
			serviceVO.setError("文件[" + fileName + "]不存在!");
			return;
		}
		String destPath = serviceVO.getRequestParameter("destPath");
		String append = serviceVO.getRequestParameter("append");

		// Unlike send, Integer.parseInt here rejects a decimal port string such as "80.0".
		Socket sock = SocketUtil.connectServer(ip, Integer.parseInt(port), 3);
		if (sock == null) {
			serviceVO.setError("连接服务器[" + ip + ":" + port + "]失败!");
			return;
		}
		ConnectSession conn = new ConnectSession(sock);

		try {
			// Upload header order is: command "00", destination path, a one-byte append flag, file
			// name, then total file length. The server answers with the number of bytes it already
			// holds.
			String packet = "00";
			conn.sendString(packet);

			conn.sendSimpleStringPdu(destPath);
			if (SysUtil.getBoolean(append)) {
				conn.sendBytes("1".getBytes(), 1);
			} else {
				conn.sendBytes("0".getBytes(), 1);
			}
			conn.sendSimpleStringPdu(file.getName());
			long currentFileSize = file.length();
			conn.sendPduLength(currentFileSize);
			// 获取服务器上文件的已经存在的数据长度

			long readFromFileSize = conn.recvPduLength();
			// Only the remainder is sent. For a 10,000-byte file with 4,000 bytes already on the
			// server, the stream skips 4,000 and sends 6,000.
			long sendFileSize = currentFileSize - readFromFileSize;

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fileName);
				fis.skip(readFromFileSize);
				int hasSendedFileSize = 0;
				int n = 0;
				int i = 0;
				byte[] buf = new byte[BUFFER_SIZE];
				// Each read is sent as one packet of whatever length it returned. Sending 6,000
				// bytes takes five 1024-byte packets and one of 880, so the acknowledgement wait
				// happens once, after the fifth.
				while (hasSendedFileSize < sendFileSize) {
					n = fis.read(buf);
					conn.sendSimplePdu(buf, n);
					hasSendedFileSize += n;

					// 每发送5个包等待一次服务器应答
					if (++i == 5) {
						String ret = conn.recvString(1);
						if (ret == null) {
							serviceVO.setError("接收服务器应答失败!");
							return;
						}

						i = 0;
					}
				}
			} catch (Exception ex) {
				log.error("系统错误，错误信息", ex);
				serviceVO.setError("Exception at file send: " + ex.getMessage());
				return;
			} finally {
				fis.close();
			}

			// A last one-character reply is read after the data, and its content is not checked.
			conn.recvString(1);
		} catch (IOException e) {
			log.error("系统错误，错误信息", e);
			serviceVO.setError("通信异常!" + e.getMessage());
			return;
		} finally {
			conn.release();
		}
	}

	public void downloadFile(BaseServiceVO serviceVO) {
		String ip = serviceVO.getRequestParameter("ip");
		String port = serviceVO.getRequestParameter("port");
		String fileName = serviceVO.getRequestParameter("fileName");
		String destPath = serviceVO.getRequestParameter("destPath");
		String append = serviceVO.getRequestParameter("append");

		Socket sock = SocketUtil.connectServer(ip, Integer.parseInt(port), 3);
		if (sock == null) {
			serviceVO.setError("连接服务器[" + ip + ":" + port + "]失败!");
			return;
		}
		ConnectSession conn = new ConnectSession(sock);

		try {
			// Download header order is: command "01", remote file name, then "1". The server
			// replies with a string packet whose content is ignored, then the total file length.
			String packet = "01";
			conn.sendString(packet);

			conn.sendSimpleStringPdu(fileName);
			packet = "1";
			conn.sendString(packet);
			// 接收服务器返回的正常标志
			conn.recvSimpleStringPdu();

			// The file is saved under destPath using only the last path element of the remote
			// name.
			String tmpFile = destPath + "/" + new File(fileName).getName();
			int fileSize = conn.recvPduLength();

			File file = new File(tmpFile);
			if (!file.exists()) {
				file.createNewFile();
			} else {
				// When append is true, an existing file is kept and its length becomes the resume
				// offset. Otherwise it is recreated empty, so the offset is 0.
				if (SysUtil.getBoolean(append)) {
				} else {
					file.delete();
					file.createNewFile();
				}
			}
			long currentFilesize = file.length();
			// 将文件已经存在的数据长度发给服务器
			conn.sendPduLength(currentFilesize);
			// 获得本次从服务器发送的文件数据长度
			long receiveFileSize = fileSize - currentFilesize;
			FileOutputStream fos = null;
			try {
				// The file is opened in append mode so received bytes follow any content that was
				// kept.
				fos = new FileOutputStream(tmpFile, true);

				int hasReceivedFileSize = 0;
				int n = 0;
				int i = 0;
				while (hasReceivedFileSize < receiveFileSize) {
					byte[] buf = conn.recvSimplePdu();
					// A null packet ends the transfer early with an error, and the partially
					// written file stays on disk.
					if (buf == null) {
						serviceVO.setError("文件接收不完整!");
						return;
					}
					n = buf.length;
					fos.write(buf);
					hasReceivedFileSize += n;

					// 每接收5个包向服务器应答一次
					if (++i == 5) {
						packet = "1";
						conn.sendString(packet);
						i = 0;

					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				log.error("系统错误，错误信息", ex);
				serviceVO.setError("Exception at file send: " + ex.getMessage());
				return;
			} finally {
				fos.close();
			}

			// A final "1" follows the data, then a 100 ms sleep runs before the connection is
			// released.
			packet = "1";
			conn.sendString(packet);

			try {
				Thread.currentThread().sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
			log.error("系统错误，错误信息", e);

			serviceVO.setError("通信异常!" + e.getMessage());
			return;

		} finally {
			conn.release();
		}
	}

	@SuppressWarnings("unchecked")
	public void invokeMethod(BaseServiceVO serviceVO) {
		String ip = serviceVO.getRequestParameter("ip");
		int port = Integer.parseInt(serviceVO.getRequestParameter("port"));

		ArrayList request = (ArrayList) serviceVO.getRequestObject("request");

		LogMgr.debug(this.getClass(), "方法远程调用开始,ip:" + ip + ",port:" + port + ",request:" + request + "...");

		Socket sock = SocketUtil.connectServer(ip, port, 3);
		if (sock == null) {
			LogMgr.error(this.getClass(), "连接目标服务器[" + ip + ":" + port + "]失败!");
			serviceVO.setError("连接目标服务器[" + ip + ":" + port + "]失败!");
			return;
		}
		ConnectSession conn = new ConnectSession(sock);

		try {
			// The request is sent as a count followed by one packet per element. Each element must
			// be a byte[]; anything else throws ClassCastException, which the catch below reports.
			conn.sendPduLength(request.size());
			for (int i = 0; i < request.size(); i++) {
				conn.sendSimplePdu((byte[]) request.get(i));
			}

			// The timeout is set to 600,000 after the request is sent, so it applies to receiving
			// the response.
			conn.setTimeOut(10 * 60 * 1000);
			ArrayList response = new ArrayList();
			int num = conn.recvPduLength();
			for (int i = 0; i < num; i++) {
				response.add(conn.recvSimplePdu());
				// Each received packet is acknowledged with "1" before the next one is read.
				conn.sendBytes("1".getBytes());
			}
			serviceVO.setResponseObject("response", response);

			// The response is stored before this check, so the caller gets it on failure too.
			// Element 0 is "1" on success; otherwise element 1 holds the error text. An empty
			// response throws, and the catch reports it.
			String success = new String((byte[]) response.get(0));
			if (success.equals("1")) {
				LogMgr.debug(this.getClass(), "方法远程调用成功!");
			} else {
				String error = new String((byte[]) response.get(1));
				LogMgr.debug(this.getClass(), "方法远程调用失败:" + error + "!");
				serviceVO.setError(error);
			}

		} catch (Exception ex) {
			log.error("系统错误，错误信息", ex);

			ex.printStackTrace();
			serviceVO.setError("方法远程调用失败:" + ex.getMessage());
			return;
		} finally {
			conn.release();
		}
	}

	public static void main(String[] args) {
		SocketService obj = new SocketService();
		BaseServiceVO vo = new BaseServiceVO();
		vo.setRequestObject("ip", "192.168.2.55");
		vo.setRequestObject("port", "6518");
		vo.setRequestObject("body", "demo");
		vo.setRequestObject("timeout", "5");

		obj.send(vo);
		
		System.out.println(vo.getResponseDataMap());
	}

}
