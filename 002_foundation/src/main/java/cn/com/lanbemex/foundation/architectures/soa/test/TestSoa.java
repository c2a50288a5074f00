/*
 * Manual experiments with the SOA invoker and the UDDI client. None of the methods has the
 * signature main(String[]), so the JVM cannot launch this class directly. testSoa1 passes UDDI
 * routing hints inside the input map. testSoa2 first requests a token, then calls the service at
 * the container address the token names, and always returns the token afterwards.
 */
package cn.com.lanbemex.foundation.architectures.soa.test;

import cn.com.lanbemex.foundation.architectures.soa.Constants;
import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.architectures.soa.uddi.client.UDDIClient;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

public class TestSoa {
    public static void main5(String[] args){
    	
    	HashMap map = new HashMap();
    	map.put("lastTime","2007-09-18 00:00:00");
    	
    	try {
			// The map is serialized to bytes, Base64-encoded and written to a file. IO and
			// null-pointer failures are swallowed, so no file and no message result.
			FileUtil.writeBytesToFile("c://foundation_licence.txt",Base64.encode(SysUtil.objectToByte(map)));
		} catch (IOException e) {
		} catch (NullPointerException e) {
		}
    }

	public static void main0(String[] args) {
		AppEnv.setDebug(true);
		AppEnv.setObject("SoaManagerIp","192.168.2.194");
		AppEnv.setObject("SoaManagerPort","6518");
		AppEnv.setObject("SoaManagerPassword","<SOA_MANAGER_PASSWORD>");
		for(int i=0;i<10;i++){
		}
	}
	public static void main6666(String args[]){
		String ip = null;
		try {
			// If the lookup fails, ip stays null and the output reads "ip:null".
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
		}
		System.out.println("ip:"+ip);
	}

	public static void main99999(String[] args) {
		AppEnv.setDebug(true);
		AppEnv.setConfigFilePath("E:\\MyJavaProject\\JdlsFoundation\\deploy\\JdlsSoaContainer\\JdlsSoaApp\\WEB-INF\\config\\");
		HashMap input = new HashMap();
		input.put("qylx","1");
		input.put("xxsr","5");
		input.put("jxsr","2");
		input.put("email","1.4");
		input.put("object",new HashMap());
		// Each of the ten calls is timed on its own and printed with its index, so the cost of the
		// first call can be compared with later ones.
		for(int i=0;i<10;i++){
			long s = System.currentTimeMillis();
			HashMap output = SoaServiceInvoker.getInstance().doService("test.lhy",input,"192.168.70.7",6518);
			long waste = System.currentTimeMillis()-s;
			System.out.println(waste+"::"+i); 
			System.out.println(output); 	
		}
	}

	public static void testSoa1() {
		String serviceId = "test.lhy";
		HashMap input = new HashMap();

		String serverId = "server1";
		String businessTypeValue = "jy01";
		String dataSizeValue = "1024";

		// Keys prefixed "_soa_uddi" travel in the same map as the business input and tell the
		// invoker which server, business type, data size and container version to route by.
		input.put("_soa_uddiServerId",serverId);	
		input.put("_soa_uddiServerBusinessTypeValue",businessTypeValue);	
		input.put("_soa_uddiServerDataSizeValue",dataSizeValue);
		input.put("_soa_uddiServerContainerVersion","1.0");
		
		HashMap output = SoaServiceInvoker.getInstance().doService(serviceId,input,"192.168.70.7",6518);
		System.out.println(output); 
		String error = (String)output.get("error");
		// A call counts as successful when error is null or empty, "0", or the eight-zero code
		// "00000000".
		boolean success = StringUtil.isNullString(error) || "0".equals(error) || "00000000".equals(error) ;
		System.out.println(success);
	}
	public static void testSoa2() {
		//首先通过UDDI客户端类申请到访问证书
		//申请到证书必须在后面进行归还UDDI.returnToken(tokenNo)
		UDDIClient uDDIClient = UDDIClient.getInstance(); 
		String serverId = "server1";
		String serviceId = "test.lhy";
		String businessTypeValue = "jy01";
		String dataSizeValue = "1024";
		String version = "1.0";
		// On success, the result map carries the token number under "_soa_tokenNo" and the
		// container address under "_soa_containerServerIp" and "_soa_containerServerPort".
		HashMap tokenResult = uDDIClient.requestToken(serverId,serviceId,businessTypeValue,dataSizeValue,version);
		System.out.println(tokenResult); 
		String error = (String)tokenResult.get("error");
		boolean success = StringUtil.isNullString(error) || "0".equals(error) || "00000000".equals(error) ;
		if(success){
			String tokenNo = (String)tokenResult.get("_soa_tokenNo");
			String soaServerIp = (String)tokenResult.get("_soa_containerServerIp");	
			// The port comes back as a string; if it is missing or not numeric, parseInt throws
			// before the try block, so no token is returned in that case.
			int soaServerPort = Integer.parseInt((String)tokenResult.get("_soa_containerServerPort"));
		    try {
				//实际可以是任意的业务处理
				HashMap request = new HashMap();
				HashMap output = SoaServiceInvoker.getInstance().doService(serviceId,request,soaServerIp,soaServerPort);
				System.out.println(output); 
				error = (String)output.get("error");
				success = StringUtil.isNullString(error) || "0".equals(error) || "00000000".equals(error) ;
				System.out.println(success);
			    try {
					Thread.currentThread().sleep(1000);
				} catch (InterruptedException e) {
				}
			}finally {
				// Placing returnToken in finally releases the token even when doService or the
				// sleep throws.
				uDDIClient.returnToken(tokenNo);
			}
		}else{
			// Errors are laid out as an eight-character code followed by the message, so the error
			// string must be at least eight characters long here.
			String errorCode = error.substring(0,8);
			String errorMsg = error.substring(8);
			System.out.println(errorMsg); 
			if(Constants.JDLS_SOA_ERROR_HANDLE_TOKEN_NOT_FOUND.equals(errorCode)){
			}		
		}
	}
}
