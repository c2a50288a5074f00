/*
 * Static helpers for socket work on both sides of a connection. They test reachability (ping, HTTP
 * GET, TCP connect, port bind), connect with retries, and wrap socket streams in readers, writers
 * and data streams. They also read and write line-based text and send or receive raw byte arrays.
 * Line reads take one byte at a time, and receive(socket, length) uses a one-byte buffer, so
 * neither takes bytes beyond the data it returns.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

/**
 *用于套接口一些常用操作
 */
public class SocketUtil {

	/**
	 * Handshake text that hasEndSignal looks for anywhere in a received line.
	 */
	public final static String END_MARK = "ok";
	public final static String BUSY_MARK = "busy";
	public final static int MAX_PACKAGE_LENGTH = 4096;

	/**
	 *检查套接口是否失效
	 */
	public static boolean invalidSocket(Socket socket){
		return (socket==null || socket.isClosed() );
	}

	/**
	 *关闭并释放套接口
	 */
	public static void releaseSocket(Socket socket) {
		try {
			if (!invalidSocket(socket)){
				socket.close();
			}
			socket = null;
		}
		catch (Exception e) {
			System.out.println("Exception at releaseSocket: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 *ping测试一个IP地址是否可达
	 */
	public static boolean testPing(String ip) {
		Process ppp = null;
		try {
			// Sends a single echo request. Any failure to start the process counts as unreachable.
			ppp = Runtime.getRuntime().exec(new String[] {"ping", ip, "-n", "1"});
		}
		catch (Exception ex) {
			return false;
		}
		InputStream stdoutStream = new BufferedInputStream(ppp.getInputStream());
		StringBuffer buffer = new StringBuffer();
		try {
			while (true) {
				int c = stdoutStream.read();
				if (c == -1) {
					break;
				}
				buffer.append( (char) c);
			}
			String outputText = new String(buffer);
			stdoutStream.close();
			// Reachability is judged only by whether the command output contains the text "Reply
			// from".
			int pos = outputText.indexOf("Reply from");
			if (pos == -1) {
				return false;
			}
			else {
				return true;
			}
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 *测试一个HTTP地址是否可到达
	 */
	public static boolean testHttpURL(String httpURL) {
		int state = -1; //返回的响应码
		try {
			URL url = new URL(httpURL);
			HttpURLConnection connect = (HttpURLConnection) url.openConnection();
			connect.setRequestMethod("GET");
			state = connect.getResponseCode();
			connect.disconnect();
			// Only status 200 counts as reachable. Any other code, or any exception, gives false.
			return ( (200 == state)); //if resquest is successful,return true
		}
		catch (Exception ex) { //if have exception, return false
			return false;
		}
	}

	/**
	 *测试一个TCP连接是否可到达
	 */
	public static boolean testConnect(String ip, int port) {
		// Makes one attempt, so the wait is bounded by the 2000 ms connect timeout.
		Socket socket = connectServer(ip,port,1);
		if(socket==null) return false;
		try{
			socket.close();
		}catch(IOException ex){
		}
		return true;
	}

	public  static boolean isBinded(int port){
		try{
			// A port counts as bound when opening a server socket on it throws IOException.
			// Otherwise the socket is closed at once and false is returned.
			ServerSocket socket = new ServerSocket(port);
			if(socket==null){
				return true;
			}else{
				socket.close();
				return false;
			}
		}catch(IOException ex){
			return true;
		}
	}

	/**
	 *连接到某个服务器IP并返回Socket引用
	 *可设置连接尝试次数
	 */
	public static Socket connectServer(String ip,int port,int times){
		Socket s = null;
		// Each attempt resolves the host and waits up to 2000 ms to connect, then sleeps 100 ms
		// after a failure. With times=3, that is roughly 6.3 s at worst. A times value of zero or
		// less returns null without trying.
		for(int i=0;i<times;i++){
			try {
				InetAddress addr = java.net.InetAddress.getByName(ip);
				SocketAddress sockaddr = new InetSocketAddress(addr,port);
				s = new  Socket();
				int timeoutMs = 2000;   // 2 seconds
				s.connect(sockaddr, timeoutMs);
			}catch(Exception ex){
				s = null;
			}
			if(s!=null) return s;
			try {
				Thread.currentThread().sleep(100);
			}
			catch (InterruptedException ex1) {
			}
		}
		return s;
	}

	public static Socket connectServer(String ip,int port){
		return connectServer(ip,port,1);
	}

	public static InputStream getInputStream(Socket s) throws IOException {
		return s.getInputStream();
	}

	public static OutputStream getOutputStream(Socket s) throws IOException {
		return s.getOutputStream();
	}

	public static DataInputStream getDataInputStream(Socket s) throws IOException {
		return new DataInputStream(s.getInputStream());
	}

	public static DataOutputStream getDataOutputStream(Socket s) throws IOException {
		return new DataOutputStream(s.getOutputStream());
	}

	public static BufferedReader getReader(Socket s) throws IOException {
		// Returns null instead of throwing when the socket is null or closed.
		if (invalidSocket(s)) {
			System.out.println("getReader error! Socket has been disconnected by client!");
			return null;
		}
		InputStream is = s.getInputStream();
		// Decodes with the platform default charset.
		return new BufferedReader(new InputStreamReader(is));
	}

	public static PrintWriter getWriter(Socket s) throws IOException {
		if (invalidSocket(s)) {
			System.out.println("getWriter error! Socket has been disconnected by client!");
			return null;
		}
		OutputStream os = s.getOutputStream();
		// Auto-flush is on, so each println reaches the socket without an explicit flush.
		return new PrintWriter(os, true);
	}

	public static BufferedReader getReader(InputStream is) throws IOException {
		return new BufferedReader(new InputStreamReader(is));
	}

	public static PrintWriter getWriter(OutputStream os) throws IOException {
		return new PrintWriter(os, true);
	}

	public static boolean hasEndSignal(String str) {
		//客户端传来的信号，用于通知服务器，该它是否可以读取,"ok"是结束的标志
		return (str != null && str.length() >= END_MARK.length() && str.indexOf(END_MARK) != -1);
	}

//===========================规范数据格式的读写方法=================================//
	public static String readLine(InputStream is) throws IOException {
		if (is == null) return null;
		StringBuffer sb = new StringBuffer("");
		String line = null;
		// Lines are read until an empty line or end of stream and joined without separators. Bytes
		// are read one at a time, so nothing past that point is taken from the stream.
		while ( (line = readRawLine(is)) != null) {
			// For example, "ab\r\ncd\r\n\r\n" gives "abcd". If the stream ends before a blank
			// line, whatever was gathered is returned, possibly "".
			if(line.length()==0) break;
			sb.append(line);
		}
		return sb.toString();
	}

	private static String readRawLine(InputStream is) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		while ((c = is.read()) != -1 && c != '\n') buf.write(c);
		// Null signals end of stream only when no byte was read. A final line with no newline is
		// still returned.
		if (c == -1 && buf.size() == 0) return null;
		byte[] b = buf.toByteArray();
		int n = b.length;
		// Drops a trailing carriage return so that CRLF and LF endings read the same. Bytes are
		// decoded with the default charset.
		if (n > 0 && b[n - 1] == '\r') n--;
		return new String(b, 0, n);
	}

	public static String readLine(BufferedReader in) {
		if (in == null) return null;
		String str = null;
		try {
			// Returns null at end of stream, and also after an exception, which is logged here
			// instead of thrown.
			str = in.readLine();
			if (hasEndSignal(str)) //判断是够读到握手坐标,
			{
				System.out.println("Client please server quit......");
			}
		}
		catch (Exception ex) {
			System.out.println("Exception at readLine: " + ex.getMessage());
			ex.printStackTrace();
		}
		return str;
	}

	public static void writeLine(OutputStream os, String str) {
		if (os == null) return;
		try {
			// A new auto-flushing writer is made on each call, so the line is flushed at once.
			// println ends it with the platform line separator.
			getWriter(os).println(str);
		}
		catch (Exception ex) {
			System.out.println("Exception at writeLine: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public static void writeLine(PrintWriter out, String str) {
		if (out == null) return;
		try {
			out.println(str);
		}
		catch (Exception ex) {
			System.out.println("Exception at writeLine: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	protected void sendEndSignal() {

	}


	public static void send(Socket socket,String s) throws IOException{
		// The string is encoded with the platform default charset.
		send(socket,s.getBytes());
	}

	/**
	 *发送一个字节数组
	 */
	public static void send(Socket socket,byte[] b) throws IOException {
		// The buffer is flushed before returning, so all bytes are handed to the socket on each
		// call.
		BufferedOutputStream output = new BufferedOutputStream(socket.getOutputStream());
		output.write(b);
		output.flush();
	}

	public static byte[] receive(Socket socket,int length) throws IOException {
		// Each call wraps the stream in a one-byte buffer, so it reads no further than what
		// readFromStream consumes.
		BufferedInputStream input = new BufferedInputStream(socket.getInputStream(), 1);
		return SysUtil.readFromStream(input,length);
	}

	public static byte[] receive(Socket socket) throws IOException {
		// Unlike the length variant, this wrapper has the default buffer size, so bytes it reads
		// ahead beyond what readFromStream consumes stay in this local wrapper.
		BufferedInputStream input = new BufferedInputStream(socket.getInputStream());
		return SysUtil.readFromStream(input);
	}



}
