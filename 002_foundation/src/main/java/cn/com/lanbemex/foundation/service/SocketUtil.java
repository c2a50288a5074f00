/*
 * Static helpers for plain TCP work: reachability probes (ping, HTTP GET, socket connect, local
 * port bind), connecting with retries, wrapping a socket's streams in readers and writers,
 * line-based text exchange, and raw byte send and receive. The probes and connectServer signal
 * failure through false or null rather than exceptions, and testConnect is built on connectServer.
 * Line reads and writes print exceptions to standard output and carry on, while the byte send and
 * receive methods pass IOException to the caller. No state is kept between calls; writeLine, send
 * and receive each wrap the socket's own streams afresh on every call.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.log.LogMgr;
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

public class SocketUtil {
	
	public final static String END_MARK = "ok";
	public final static String BUSY_MARK = "busy";
	
	//单个数据包的最大长度
	public final static int  MAX_PACKAGE_LENGTH = 4096;

	/**
	 * 判断指定的socket是否无效
	 * @param s
	 * @return
	 */
	public static boolean invalidSocket(Socket s){
		// Null and closed sockets both count as invalid; a socket that was never connected is not
		// closed and so passes this check.
		return (s == null) || s.isClosed();
	}
	
	/** 
	 释放socket连接
	 */
	 public static void releaseSocket(Socket s){
	     try {
	         // Closing goes through invalidSocket so a null or already closed socket is skipped; a
	         // failure from close is logged, not thrown.
	         if(!(invalidSocket(s))) {
	             s.close();
	         }
	         s = null;
	     }catch(Exception ex) {
	    	 LogMgr.error(SocketUtil.class, "释放socket连接出错，错误信息", ex);
	     }
	 }

	/** 
	 测试与指定 ip 的连通性。
	 */
	public static boolean testPing(String ip){
		Process ppp = null;
		try {
			// Sends a single echo request; if the process cannot be started, the host counts as
			// unreachable.
			ppp = Runtime.getRuntime().exec("ping " + ip + " -n 1");
		}catch (Exception e) {
			return false;
		}

		InputStream stdoutStream = new BufferedInputStream(ppp.getInputStream());  
		StringBuffer buffer = new StringBuffer();  
		try{  
		    int c;  
		    // All output is read to end of stream before it is examined. Bytes are cast straight
		    // to chars, so only ASCII text is matched reliably.
		    while ((c = stdoutStream.read()) != -1) {  
		        buffer.append((char)c);  
		    }  
		    String outputText = new String(buffer);  
		    stdoutStream.close();  
		      
		    // Reachable means the output contains the English text "Reply from"; any other output,
		    // including a reply worded differently, gives false.
		    int pos = outputText.indexOf("Reply from");  
		      
		    return (pos != -1);  
		}catch(Exception e){  
		    return false;  
		}  
	}

	/**
	 	测试 http 路径
	 */
	public static boolean testHttpURL(String httpURL){
		try{
			URL url = new URL(httpURL);
			HttpURLConnection connect = (HttpURLConnection) url.openConnection();
			connect.setRequestMethod("GET");
			// Only status 200 counts; any other code, or any exception from a malformed URL or a
			// failed connection, yields false.
			int code = connect.getResponseCode();
			connect.disconnect();
			return (200 == code);
		}catch(Exception ex){
			return false;
		}
	}

	/**
	 测试与指定的主机地址及端口的连接情况。
	 */
	public static boolean testConnect(String ip,int port){
		// One connect attempt with connectServer's two-second limit; a successful socket is closed
		// at once and an error from close is ignored, because only reaching the port matters.
		Socket socket = connectServer(ip,port,1);
		if(socket == null){
			return false;
		}
		
		try{
			socket.close();
		}catch(IOException ex){
		}

		return true;
	}

	/**
	 测试本地端口是否被占用了。
	 */
	public static boolean isBinded(int port){
		try{
			// Binding succeeds only if the port is free, so success means not bound and the probe
			// socket is closed again; any IOException on bind is read as the port being in use.
			ServerSocket socket = new ServerSocket(port);
			if(socket == null){
				return true;
			}
			
			socket.close();
			return false;
		}catch(IOException ex){
			return true;
		}
	}

	/**
	 * Makes up to times attempts, each resolving the host and connecting with a two-second limit;
	 * a failed attempt sets s back to null and pauses 100 ms. Example: times 3 against a dead port
	 * gives three timeouts and three pauses, then null. A times of zero or less returns null
	 * without trying.
	 */
	public static Socket connectServer(String ip, int port,int times){
		
		Socket s = null;
		for(int i=0;i<times;i++){
			try{
				// Create a socket with a timeout
				InetAddress addr = InetAddress.getByName(ip);
				SocketAddress sockaddr = new InetSocketAddress(addr, port);

				// Create an unbound socket
				s = new Socket();

				// This method will block no more than timeoutMs.
				// If the timeout occurs, SocketTimeoutException is thrown.
				int timeoutMs = 2000;   // 2 seconds
				s.connect(sockaddr, timeoutMs);
				if(s != null){
					// A connect that returns normally has succeeded, so the loop exits here and
					// skips the pause.
					break;
				}
			}
			catch(Exception ex){
				s = null;
			}
			
			try{
				Thread.currentThread().sleep(100);
			}
			catch(InterruptedException ex){
			}
		}
		
		return s;
	}

	public static Socket connectServer(String ip, int port){
		// A single attempt, so the caller waits about two seconds at most before getting null.
		return connectServer(ip,port,1);
	}
	
	public static InputStream getInputStream(Socket s) throws IOException{
		return s.getInputStream();
	}
	
	public static OutputStream getOutputStream(Socket s) throws IOException{
		return s.getOutputStream();
	}
	
	public static DataInputStream getDataInputStream(Socket s) throws IOException{
		return new DataInputStream(s.getInputStream());
	}

	public static DataOutputStream getDataOutputStream(Socket s) throws IOException{
		return new DataOutputStream(s.getOutputStream());
	}

	public static BufferedReader getReader(Socket s) throws IOException{
		// Returns null after a console message when the socket is null or closed; callers must
		// check for null before reading.
		if(invalidSocket(s)){
			System.out.println("getReader error! Socket has been disconnected by client!");
			return null;
		}
		
		InputStream is = s.getInputStream();
		return new BufferedReader(new InputStreamReader(is));
	}
	
	public static PrintWriter getWriter(Socket s) throws IOException{
		if(invalidSocket(s)){
			System.out.println("getWriter error! Socket has been disconnected by client!");
			return null;
		}
		
		OutputStream os = s.getOutputStream();
		// Auto-flush is on, so every println is sent at once without an explicit flush.
		return new PrintWriter(os,true);
	}

	public static BufferedReader getReader(InputStream is) throws IOException{
		return new BufferedReader(new InputStreamReader(is));
	}
	
	public static PrintWriter getWriter(OutputStream os) throws IOException{
		return new PrintWriter(os,true);
	}

	public static boolean hasEndSignal(String str){
		// Null gives false; otherwise the result is true whenever END_MARK appears anywhere, e.g.
		// "ck:1:ok" is true.
		return ((str != null) && (str.length() >= END_MARK.length()) && (str.indexOf(END_MARK) != -1));
	}

	/**
	 * 逐行读取，直到遇到空行或流结束，返回拼接后的内容
	 * @param is
	 * @return
	 * @throws java.io.IOException
	 */
	public static String readLine(InputStream is) throws IOException{
		if(is == null)
			return null;
		
		StringBuffer sb = new StringBuffer("");
		String line = null;
		// Joins raw lines without separators until the first empty line or end of stream; e.g.
		// bytes "ab\r\ncd\r\n\r\n" give "abcd". An empty stream or an empty first line gives an
		// empty string, never null.
		while((line = readRawLine(is)) != null && line.length() != 0){
			sb.append(line);
		}
		return sb.toString();
	}

	private static String readRawLine(InputStream is) throws IOException{
		// Reads one byte at a time so nothing past the newline is taken from the stream; the
		// caller's next read starts right after this line.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		while((c = is.read()) != -1 && c != '\n'){
			buf.write(c);
		}
		// Null only when the stream ended before any byte; a last line without a newline is still
		// returned.
		if(c == -1 && buf.size() == 0)
			return null;
		// Bytes are decoded with the platform default charset, and a trailing carriage return is
		// dropped so CRLF and LF lines read alike.
		String line = buf.toString();
		if(line.endsWith("\r"))
			line = line.substring(0, line.length() - 1);
		return line;
	}

	public static String readLine(BufferedReader in){
		if(in == null)
			return null;
		
		String str = null;
		try{
			// Returns null at end of stream or when readLine throws, since str is still null then;
			// the end signal only prints a console message and the line is returned as is.
			str = in.readLine();
			if(hasEndSignal(str)){
				//ck:123321:MWES110:CNCC000000000002:1:ok
				System.out.println("Client please server quit......");
			}
		}
		catch(Exception ex){
			System.out.println("Exception at readLine: " + ex.getMessage());
			ex.printStackTrace();
		}
		
		return str;
	}

	public static void writeLine(OutputStream os,String str){
		if(os == null)
			return ;
		
		try{
			// A new auto-flush writer on each call sends the line at once; PrintWriter records
			// write errors for checkError instead of throwing, so a failed write does not reach
			// the catch.
			getWriter(os).println(str);
		}
		catch(Exception ex){
			System.out.println("Exception at writeLine: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public static void writeLine(PrintWriter out,String str){
		if(out == null)
			return ;
		
		try{
			out.println(str);
		}
		catch(Exception ex){
			System.out.println("Exception at writeLine: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	protected void sendEndSignal(){
	}

	/**
	 * 通过给定的Socket发送一段字符串信息。
	 * @param socket  socket 会话连接
	 * @param s 字符串信息
	 * @throws java.io.IOException
	 */
    public static void send(Socket socket, String s) throws IOException {
	    // The string is converted to bytes with the platform default charset.
	    send(socket, s.getBytes());
	}

	/**
	 * 通过给定的Socket发送一段字节信息。
	 * 只是简单发送字节信息，无格式包装.
	 * 
	 * @param socket  socket 会话连接
	 * @param b 字节信息
	 * @throws java.io.IOException
	 */
	public static void send(Socket socket, byte[] b) throws IOException {
		// A fresh buffer wraps the socket stream; the flush pushes all of b out before returning,
		// and the wrapper is not closed, so the socket stays open.
		BufferedOutputStream output = new BufferedOutputStream(socket.getOutputStream());
		output.write(b);  
		output.flush();  
	}

	/**
	 * 通过socket的fd读取规定长度的字节信息。是从InputStream流读取规定长度的字节信息。
	 * @param socket socket 会话连接
	 * @param length 需要从Socket流中读取出来的字节数 - 存放在 byte[]  中的长度
	 * @throws java.io.IOException
	 * @return
	 */
    public static byte[] receive(Socket socket, int length) throws IOException {
    	// A one-byte buffer keeps the wrapper, which is dropped when the method returns, from
    	// holding bytes past the requested length that later reads on the socket would then miss.
    	BufferedInputStream input = new BufferedInputStream(socket.getInputStream(), 1);
    	return SysUtil.readFromStream(input, length ); 
    }

    /**
     * 通过socket的fd读取直到IO流通道关闭的字节信息。
     * @param socket
     * @return
     * @throws java.io.IOException
     */
   public static byte[] receive(Socket socket) throws IOException {
	   BufferedInputStream input = new BufferedInputStream(socket.getInputStream());
	   return SysUtil.readFromStream(input ); 
   }

}
