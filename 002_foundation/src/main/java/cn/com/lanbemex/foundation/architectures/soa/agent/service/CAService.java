/*
 * Exposes CA operations as dispatch targets for BaseService.doService: certificate upload, file
 * encryption and decryption, password change and certificate extension lookup. Each method reads
 * string request parameters, obtains a JdlsCAInvoker for the given ip and port, makes one call,
 * and turns the SecurityResult into either an error or output. Output leaves through the VO's
 * error, a response object, or a file written to disk. No exception escapes, because each body
 * catches Exception and records it as an unknown error.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.security.JdlsCAInvoker;
import cn.com.lanbemex.foundation.security.SecurityResult;
import cn.com.lanbemex.foundation.util.FileUtil;

public class CAService extends  BaseService{

	/**
	 * 置客户证书<br>
	 * <b>调用示例：</b><br>
	 * ServiceAgent serviceAgent = new ServiceAgent();<br>
	 * BaseServiceVO serviceVO = new BaseServiceVO();<br>
	 * serviceVO.setURL("CAService.uploadUserCert");<br>
	 * serviceVO.setRequestProperty("ip" , "192.168.2.212");<br>
	 * serviceVO.setRequestProperty("port" , "35999");<br>
	 * serviceVO.setRequestProperty("serverId" , "SCID@666666000000001");<br>
	 * serviceVO.setRequestProperty("clientId" , "123456789@jdls");<br>
	 * serviceVO.setRequestProperty("certFile" , "e:\\zr123456789.cer");<br>
	 * serviceAgent.execute(serviceVO,"CA");
	 */
	public void uploadUserCert(BaseServiceVO serviceVO){
		try{
			String ip = serviceVO.getRequestParameter("ip");
			// The port passes through Double, so "35999" and "35999.0" both give 35999 and
			// "35999.7" truncates to 35999. A missing value throws NullPointerException and a
			// non-number throws NumberFormatException; both are caught below as unknown errors.
			int port = new Double(serviceVO.getRequestParameter("port")).intValue();
			String serverId = serviceVO.getRequestParameter("serverId");
			String clientId = serviceVO.getRequestParameter("clientId");
			String certFile = serviceVO.getRequestParameter("certFile");
			// The certificate file is checked before any contact with the CA server, so a wrong
			// path returns early with its own message and no connection is attempted.
			if(!FileUtil.exists(certFile)){
				serviceVO.setError("证书文件["+certFile+"]不存在!");
				return;
			}
			byte[] data = FileUtil.readFileToBytes(certFile);
			JdlsCAInvoker ca = JdlsCAInvoker.getInstance(ip , port);
			SecurityResult sr = ca.uploadUserCert(serverId,clientId,data);
			// On success nothing is put in the response; callers treat the absence of an error as
			// success.
			if(!sr.isSuccess()){
				serviceVO.setError(sr.getResultMsg());
			}
		}catch(Exception e){
			// The error text is the exception's toString, which includes its class name, after the
			// unknown-error label.
			serviceVO.setError("未知错误："+e);
			log.error("系统错误，错误信息",e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 加密<br>
	 * <b>调用示例：</b><br>
	 * ServiceAgent serviceAgent = new ServiceAgent();<br>
	 * BaseServiceVO serviceVO = new BaseServiceVO();<br>
	 * serviceVO.setURL("CAService.encrypt");<br>
	 * serviceVO.setRequestProperty("ip" , "192.168.2.212");<br>
	 * serviceVO.setRequestProperty("port" , "35999");<br>
	 * serviceVO.setRequestProperty("serverId" , "SCID@666666000000001");<br>
	 * serviceVO.setRequestProperty("clientId" , "123456789@jdls");<br>
	 * serviceVO.setRequestProperty("inFile" , "e:\\raw.doc");<br>
	 * serviceVO.setRequestProperty("outFile" , "e:\\enc.doc");<br>
	 * serviceAgent.execute(serviceVO,"CA");
	 */
	public void encrypt(BaseServiceVO serviceVO){
		try{
			String ip = serviceVO.getRequestParameter("ip");
			int port = new Double(serviceVO.getRequestParameter("port")).intValue();
			String serverId = serviceVO.getRequestParameter("serverId");
			String clientId = serviceVO.getRequestParameter("clientId");
			String inFile = serviceVO.getRequestParameter("inFile");
			if(!FileUtil.exists(inFile)){
				serviceVO.setError("源文件["+inFile+"]不存在!");
				return;
			}
			// outFile is not validated here; it is only used after the CA call reports success.
			String outFile = serviceVO.getRequestParameter("outFile");
			byte[] data = FileUtil.readFileToBytes(inFile);
			JdlsCAInvoker ca = JdlsCAInvoker.getInstance(ip , port);
			SecurityResult sr = ca.encrypt(serverId,clientId,data);
			// The output file is written only when encryption succeeds, so a failed call writes
			// nothing to outFile.
			if(!sr.isSuccess()){
				serviceVO.setError(sr.getResultMsg());
			}else{
				FileUtil.writeBytesToFile(outFile,sr.getOutData());
			}
		}catch(Exception e){
			serviceVO.setError("未知错误："+e);
			log.error("系统错误，错误信息",e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 解密<br>
	 * <b>调用示例：</b><br>
	 * ServiceAgent serviceAgent = new ServiceAgent();<br>
	 * BaseServiceVO serviceVO = new BaseServiceVO();<br>
	 * serviceVO.setURL("CAService.decrypt");<br>
	 * serviceVO.setRequestProperty("ip" , "192.168.2.212");<br>
	 * serviceVO.setRequestProperty("port" , "35999");<br>
	 * serviceVO.setRequestProperty("serverId" , "SCID@666666000000001");<br>
	 * serviceVO.setRequestProperty("clientId" , "123456789@jdls");<br>
	 * serviceVO.setRequestProperty("inFile" , "e:\\enc.doc");<br>
	 * serviceVO.setRequestProperty("outFile" , "e:\\raw.doc");<br>
	 * serviceAgent.execute(serviceVO,"CA");
	 */
	public void decrypt(BaseServiceVO serviceVO){
		// Same flow as encrypt, but with the CA decrypt call: the input file must exist, and the
		// decrypted bytes are written to outFile only on success.
		try{
			String ip = serviceVO.getRequestParameter("ip");
			int port = new Double(serviceVO.getRequestParameter("port")).intValue();
			String serverId = serviceVO.getRequestParameter("serverId");
			String clientId = serviceVO.getRequestParameter("clientId");
			String inFile = serviceVO.getRequestParameter("inFile");
			if(!FileUtil.exists(inFile)){
				serviceVO.setError("源文件["+inFile+"]不存在!");
				return;
			}
			String outFile = serviceVO.getRequestParameter("outFile");
			byte[] data = FileUtil.readFileToBytes(inFile);
			JdlsCAInvoker ca = JdlsCAInvoker.getInstance(ip , port);
			SecurityResult sr = ca.decrypt(serverId,clientId,data);
			if(!sr.isSuccess()){
				serviceVO.setError(sr.getResultMsg());
			}else{
				FileUtil.writeBytesToFile(outFile,sr.getOutData());
			}
		}catch(Exception e){
			serviceVO.setError("未知错误："+e);
			log.error("系统错误，错误信息",e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改SCID@权限密码<br>
	 * <b>调用示例：</b><br>
	 * ServiceAgent serviceAgent = new ServiceAgent();<br>
	 * BaseServiceVO serviceVO = new BaseServiceVO();<br>
	 * serviceVO.setURL("CAService.changePassword");<br>
	 * serviceVO.setRequestProperty("ip" , "192.168.2.212");<br>
	 * serviceVO.setRequestProperty("port" , "35999");<br>
	 * serviceVO.setRequestProperty("serverId" , "SCID@666666000000001");<br>
	 * serviceVO.setRequestProperty("oldPassword" , "OLD_PASSWORD");<br>
	 * serviceVO.setRequestProperty("newPassword" , "NEW_PASSWORD");<br>
	 * serviceAgent.execute(serviceVO,"CA");
	 */
	public void changePassword(BaseServiceVO serviceVO){
		try{
			String ip = serviceVO.getRequestParameter("ip");
			int port = new Double(serviceVO.getRequestParameter("port")).intValue();
			String serverId = serviceVO.getRequestParameter("serverId");
			String oldPassword = serviceVO.getRequestParameter("oldPassword");
			String newPassword = serviceVO.getRequestParameter("newPassword");
			// No file or clientId is involved; only the server identity and the two passwords are
			// sent to the CA server.
			JdlsCAInvoker ca = JdlsCAInvoker.getInstance(ip , port);
			SecurityResult sr = ca.changePassword(serverId,oldPassword,newPassword);
			if(!sr.isSuccess()){
				serviceVO.setError(sr.getResultMsg());
			}
		}catch(Exception e){
			serviceVO.setError("未知错误："+e);
			log.error("系统错误，错误信息",e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取证书扩展ID<br>
	 * <b>调用示例：</b><br>
	 * ServiceAgent serviceAgent = new ServiceAgent();<br>
	 * BaseServiceVO serviceVO = new BaseServiceVO();<br>
	 * serviceVO.setURL("CAService.getStringExtension");<br>
	 * serviceVO.setRequestProperty("ip" , "192.168.2.212");<br>
	 * serviceVO.setRequestProperty("port" , "35999");<br>
	 * serviceVO.setRequestProperty("serverId" , "SCID@666666000000001");<br>
	 * serviceVO.setRequestProperty("clientId" , "123456789@jdls");<br>
	 * serviceVO.setRequestProperty("oid" , "1.2.86.21.1.1");<br>
	 * serviceAgent.execute(serviceVO,"CA");<br>
	 * System.out.println(serviceVO.getResponseObject("result"));
	 */
	public void getStringExtension(BaseServiceVO serviceVO){
		try{
			String ip = serviceVO.getRequestParameter("ip");
			int port = new Double(serviceVO.getRequestParameter("port")).intValue();
			String serverId = serviceVO.getRequestParameter("serverId");
			String clientId = serviceVO.getRequestParameter("clientId");
			// oid selects which certificate extension to read; it is passed through without
			// checking.
			String oid = serviceVO.getRequestParameter("oid");
			JdlsCAInvoker ca = JdlsCAInvoker.getInstance(ip , port);
			SecurityResult sr = ca.GetStringExtension(serverId,clientId,oid);
			if(!sr.isSuccess()){
				serviceVO.setError(sr.getResultMsg());
			}else{
				// The returned bytes are decoded with the JVM's default charset, so non-ASCII
				// extension values depend on the platform encoding.
				serviceVO.setResponseObject("result" , new String(sr.getOutData()));
			}
		}catch(Exception e){
			serviceVO.setError("未知错误："+e);
			log.error("系统错误，错误信息",e);
			e.printStackTrace();
		}
	}
	
}
