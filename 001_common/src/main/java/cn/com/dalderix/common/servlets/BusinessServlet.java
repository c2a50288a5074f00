/*
 * Accepts POST bodies that start with a fixed 40-byte text header followed by an optional payload.
 * It splits each body into a map of header fields plus a "data" byte array and hands that map to
 * BusinessReceiver.handle. The map it gets back is written to the client in the same
 * header-plus-payload layout. GET requests are only logged, and every value stays local to one
 * request.
 */
package cn.com.dalderix.common.servlets;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.dalderix.common.receivers.BusinessReceiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 业务服务接口类.
 * <p>描述：处理所有外部请求</p>
 */
public class BusinessServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	//Initialize the servlet
	public void init() throws ServletException {
		System.out.println("服务启动,开始监听...");
	}
	//Process the HTTP Get request
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {
		System.out.println("");
		System.out.println("****************************************************");
		System.out.println("====成功收到用户["+request.getRemoteAddr()+"]的GET请求...");
		System.out.println("本次交易结束!");
		System.out.println("****************************************************");
	}
	//Process the HTTP Post request
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {
		System.out.println("");
		System.out.println("****************************************************");
		//判断数据包是否合法
		int contentLength = request.getContentLength();
		// getContentLength gives -1 when the length is unknown, so such bodies are refused too; a
		// body must be longer than the 40-byte header, so 41 bytes is the smallest accepted.
		if(contentLength<=40){
			System.out.println("====用户["+request.getRemoteAddr()+"]在向服务器发非法数据包格式,POST请求,服务器拒绝处理...");
			System.out.println("本次交易结束!");
			System.out.println("****************************************************");
			return;
		}
		System.out.println("====成功收到用户["+request.getRemoteAddr()+"]的POST请求...");
		response.setContentType("text/html; charset=GBK");
		//读取请求的数据,直到读满内容长度或流结束
		InputStream in = request.getInputStream();
		ByteArrayOutputStream recvStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int offset = 0;
		// Reads at most contentLength bytes in chunks of up to 4096, e.g. 5000 declared gives a
		// 4096 read then one of up to 904; a -1 from read stops early, so recvBytes can be shorter
		// than declared.
		while(offset<contentLength){
			int count = in.read(buffer,0,Math.min(buffer.length,contentLength-offset));
			if(count<0)break;
			recvStream.write(buffer,0,count);
			offset += count;
		}
		byte[] recvBytes = recvStream.toByteArray();
		//分解字节数据,整理成HashMap对象
		BusinessReceiver recv = new BusinessReceiver();
		HashMap result = recv.handle(this.bytesToHashMap(recvBytes));
		//业务处理后,整理成字节数组返回给客户端
		byte[] sendBytes = this.hashMapToBytes(result);
		System.out.println("正在反馈数据给客户端...");
		// A null map from handle makes hashMapToBytes return null, and then the response body
		// stays empty.
		if(sendBytes!=null)response.getOutputStream().write(sendBytes);
		System.out.println("本次交易结束!");
		System.out.println("****************************************************");

	}
	//Called when the servlet is taken out of service
	public void destroy() {
		System.out.println("服务退出!");
	}

	/**
	 * 将字节解释成HashMap对象
	 * @param bytes byte[]
	 * @return HashMap
	 */
	private HashMap bytesToHashMap(byte[] bytes){
		// Header offsets: sender 0-21, type_code 22-25, is_crypt 26, is_compress 27, reserve
		// 28-31, create_date 32-39, which is 40 bytes in total; everything after that is data.
		HashMap result = null;
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		try{
			result = new HashMap();
			byte[] temp = new byte[40];
			bis.read(temp,0,22);//sender
			result.put("sender",new String(temp,0,22).trim());//22
			bis.read(temp,0,4);//type_code
			result.put("type_code",new String(temp,0,4).trim());//4
			bis.read(temp,0,1);//is_crypt
			// Only the exact character "1" counts as true; any other byte gives false.
			String crypt = new String(temp,0,1);boolean is_crypt=false;
			if(crypt.equals("1"))is_crypt = true;
			result.put("is_crypt",new Boolean(is_crypt));//1
			bis.read(temp,0,1);//is_compress
			String compress = new String(temp,0,1);boolean is_compress=false;
			if(compress.equals("1"))is_compress = true;
			result.put("is_compress",new Boolean(is_compress));//1
			bis.read(temp,0,4);//reserve
			result.put("reserve",new String(temp,0,4).trim());//4
			bis.read(temp,0,8);//create_date
			result.put("create_date",new String(temp,0,8).trim());//8
			// Exactly 40 bytes means no payload, so "data" is stored as null and the reply can be
			// the header alone.
			if(bytes.length==40){
				result.put("data",null);
			}else{
				//解释数据成byte[]
				temp = new byte[bytes.length-40];
				bis.read(temp,0,bytes.length-40);//data
				result.put("data",temp);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{
				bis.close();
			}
			catch(Exception ex){ex.printStackTrace(); }
		}
		return result;
	}
	/**
	 * 将HashMap整理成字节数据流传送
	 * @param map HashMap
	 * @return byte[]
	 */
	private byte[] hashMapToBytes(HashMap map){
		byte[] result = null;
		// Null input yields null, which doPost treats as nothing to send.
		if(map==null)return result;
		// The widths 22, 4, 4 and 8 plus two one-byte flags rebuild the 40-byte header that
		// bytesToHashMap parses.
		String sender = StringUtil.padRightSpace((String)SysUtil.getObjectFromHashMap(map,"sender","unknown"),22);
		String type_code = StringUtil.padRightSpace((String)SysUtil.getObjectFromHashMap(map,"type_code","9999"),4);
		boolean is_crypt = ((Boolean)(SysUtil.getObjectFromHashMap(map,"is_crypt",new Boolean(true)))).booleanValue();
		boolean is_compress = ((Boolean)(SysUtil.getObjectFromHashMap(map,"is_compress",new Boolean(true)))).booleanValue();
		String reserve = StringUtil.padRightSpace((String)SysUtil.getObjectFromHashMap(map,"reserve",""),4);
		String create_date = StringUtil.padRightSpace((String)(SysUtil.getObjectFromHashMap(map,"create_date",SysUtil.getSysDate())),8);
		Object tempObj = map.get("data");
		byte[] data=null;ByteArrayOutputStream bos=null;
		if (tempObj != null) {
			data = (byte[]) tempObj;
			// The buffer is presized to header plus payload so it need not grow while writing.
			bos = new ByteArrayOutputStream(40 + data.length);
		}
		else {
			bos = new ByteArrayOutputStream(40);
		}
		try{
			// Fields must be written in the same order and widths that bytesToHashMap reads them;
			// getBytes uses the platform default charset.
			bos.write(sender.getBytes());//sender
			bos.write(type_code.getBytes());//type_code
			if(is_crypt)bos.write("1".getBytes());//is_crypt
			else bos.write("1".getBytes());
			if(is_compress)bos.write("1".getBytes());//is_compress
			else bos.write("1".getBytes());
			bos.write(reserve.getBytes());//reserve
			bos.write(create_date.getBytes());//create_date
			if(data!=null)
			bos.write(data);
			// If a write throws, result stays null and no reply body is sent.
			result = bos.toByteArray();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{
				bos.close();
			}
			catch(Exception ex){ex.printStackTrace(); }
		}
		return result;
	}

}
