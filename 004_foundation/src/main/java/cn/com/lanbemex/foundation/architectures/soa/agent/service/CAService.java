/*
 * CA operations reached through BaseService dispatch by method name. Each method reads the CA
 * address (ip, port) and the ids from request parameters and gets a JdlsCAInvoker for that
 * address. It calls one CA operation and copies the result message into the value object on
 * failure. The file-based methods read their input file as bytes, and encrypt and decrypt also
 * write the output bytes to a file. Any exception becomes an "未知错误" error, so none escapes to the
 * broker.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.security.JdlsCAInvoker;
import cn.com.lanbemex.foundation.security.SecurityResult;
import cn.com.lanbemex.foundation.util.FileUtil;

/**
 * CA相关服务构件类<br>
 * <service id="uploadUserCert" desc="根据客户号上传用户证书"><br>
		<implementation-class>cn.com.lanbemex.foundation.architectures.soa.agent.service.CAService</implementation-class><br>
		<implementation-method>uploadUserCert</implementation-method> <br>
	</service><br>
<br>
 * 请求参数格式如下：<br>
 * <br>
 * requestData=<br>
 * <root><br>
	<command-id></command-id><br>
	<ip>xxx</ip><br>
	<port>xxx</port><br>
	<serverId>xxx</serverId><br>
	<clientId>xxx</clientId><br>
	<certFile>xxx</certFile><br>
   </root>
 * 
 */
public class CAService extends BaseService {
	
	public void uploadUserCert(BaseServiceVO serviceVO){
		try{
			String ip=serviceVO.getRequestParameter("ip");
			// The port is parsed as a double and truncated, so "8080" and "8080.0" both give 8080;
			// a missing or non-numeric value throws and ends up in the catch below.
			int port=new Double(serviceVO.getRequestParameter("port")).intValue();
			String serverId=serviceVO.getRequestParameter("serverId");
			String clientId=serviceVO.getRequestParameter("clientId");
			String certFile=serviceVO.getRequestParameter("certFile");
			// A missing certificate file is reported before any contact with the CA.
			if (!FileUtil.exists(certFile)){
				serviceVO.setError("证书文件["+certFile+"]不存在!");
				return;
			}
			byte[] data=FileUtil.readFileToBytes(certFile);
			
			JdlsCAInvoker ca=JdlsCAInvoker.getInstance(ip, port);
			SecurityResult sr=ca.uploadUserCert(serverId, clientId, data);
			// On success nothing is added to the response, and the request counts as successful.
			if(!sr.isSuccess()){
				serviceVO.setError(sr.getResultMsg());
			}
			return;
		}catch(Exception e){
			serviceVO.setError("未知错误："+e);
			log.error(e);
			e.printStackTrace();
			return;
		}
	}
	
	public void encrypt(BaseServiceVO serviceVO){
		try{
			String ip=serviceVO.getRequestParameter("ip");
			int port=new Double(serviceVO.getRequestParameter("port")).intValue();
			String serverId=serviceVO.getRequestParameter("serverId");
			String clientId=serviceVO.getRequestParameter("clientId");
			String inFile=serviceVO.getRequestParameter("inFile");
			// The input file is checked before the output path is read; outFile itself is not
			// checked here.
			if (!FileUtil.exists(inFile)){
				serviceVO.setError("源文件["+inFile+"]不存在!");
				return;
			}
			String outFile=serviceVO.getRequestParameter("outFile");
			byte[] data=FileUtil.readFileToBytes(inFile);
			
			JdlsCAInvoker ca=JdlsCAInvoker.getInstance(ip, port);
			SecurityResult sr=ca.encrypt(serverId, clientId, data);
			if(!sr.isSuccess()){
				serviceVO.setError(sr.getResultMsg());
			}else{
				// Output is written only when the CA reports success, so a failed call leaves any
				// existing output file untouched.
				FileUtil.writeBytesToFile(outFile, sr.getOutData());
			}
			return;
		}catch(Exception e){
			serviceVO.setError("未知错误："+e);
			log.error(e);
			e.printStackTrace();
			return;
		}
	}
	
	public void decrypt(BaseServiceVO serviceVO){
		try{
			String ip=serviceVO.getRequestParameter("ip");
			int port=new Double(serviceVO.getRequestParameter("port")).intValue();
			String serverId=serviceVO.getRequestParameter("serverId");
			String clientId=serviceVO.getRequestParameter("clientId");
			String inFile=serviceVO.getRequestParameter("inFile");
			// Same input check as encrypt.
			if (!FileUtil.exists(inFile)){
				serviceVO.setError("源文件["+inFile+"]不存在!");
				return;
			}
			String outFile=serviceVO.getRequestParameter("outFile");
			byte[] data=FileUtil.readFileToBytes(inFile);
			
			JdlsCAInvoker ca=JdlsCAInvoker.getInstance(ip, port);
			SecurityResult sr=ca.decrypt(serverId, clientId, data);
			if(!sr.isSuccess()){
				serviceVO.setError(sr.getResultMsg());
			}else{
				// As with encrypt, the decrypted bytes are written to outFile only on success.
				FileUtil.writeBytesToFile(outFile, sr.getOutData());
			}
			return;
			
		}catch(Exception e){
			serviceVO.setError("未知错误："+e);
			log.error(e);
			e.printStackTrace();
			return;
		}
		
	}
	/**
	 * Unlike the other operations, this one sends no client id and no file, only the old and new
	 * passwords for the server id.
	 */
	public void changePassword(BaseServiceVO serviceVO){
		try{
			String ip=serviceVO.getRequestParameter("ip");
			int port=new Double(serviceVO.getRequestParameter("port")).intValue();
			String serverId=serviceVO.getRequestParameter("serverId");
			String oldPassword=serviceVO.getRequestParameter("oldPassword");
			String newPassword=serviceVO.getRequestParameter("newPassword");
			
			JdlsCAInvoker ca=JdlsCAInvoker.getInstance(ip, port);
			SecurityResult sr=ca.changePassword(serverId, oldPassword, newPassword);
			if(!sr.isSuccess()){
				serviceVO.setError(sr.getResultMsg());
			}
			return;
			
		}catch(Exception e){
			serviceVO.setError("未知错误："+e);
			log.error(e);
			e.printStackTrace();
			return;
		}
		
	}
	/*
	 * 返回结果result必须是字符串。
	 */
	public void getStringExtension(BaseServiceVO serviceVO){
		try{
			String ip=serviceVO.getRequestParameter("ip");
			int port=new Double(serviceVO.getRequestParameter("port")).intValue();
			String serverId=serviceVO.getRequestParameter("serverId");
			String clientId=serviceVO.getRequestParameter("clientId");
			String oid=serviceVO.getRequestParameter("oid");
			
			JdlsCAInvoker ca=JdlsCAInvoker.getInstance(ip, port);
			// The oid parameter selects which extension the CA returns.
			SecurityResult sr=ca.GetStringExtension(serverId, clientId, oid);
			if(!sr.isSuccess()){
				serviceVO.setError(sr.getResultMsg());
			}else{
				// The returned bytes are decoded with the platform default charset and stored
				// under "result".
				serviceVO.setResponseObject("result", new String(sr.getOutData()));
			}
			return;
			
		}catch(Exception e){
			serviceVO.setError("未知错误："+e);
			log.error(e);
			e.printStackTrace();
			return;
		}
		
	}
	
}
