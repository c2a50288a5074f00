/*
 * Uploads the public-key files found in the request's data directory to a CA server, reached
 * through a JdlsCAInvoker built from the CaServerIP and CaServerPort parameters in AppEnv. A
 * single file is uploaded under the request's client cert user id. With several files, each is
 * uploaded under its own name minus the ".der" suffix. Processing stops at the first empty file or
 * failed upload, logging the message and appending it to the request's handle result. Success sets
 * the response value "is_crypt" to "0".
 */
package cn.com.lanbemex.foundation.slpt.executors;

import cn.com.lanbemex.foundation.action.ExecutorResult;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.security.JdlsCAInvoker;
import cn.com.lanbemex.foundation.security.SecurityResult;
import cn.com.lanbemex.foundation.slpt.BaseSlptVO;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.File;

public class UploadUserCertActionExecutor extends BaseActionExecutor {

	public UploadUserCertActionExecutor() {
		super();
	}
	
	public ExecutorResult executeEtaxAction(BaseSlptVO requestVO,Object argObj) {
		LogMgr.debug(this.getClass(),"\r\n===================================================");
		LogMgr.debug(this.getClass(),"进入UploadUserCertActionExecutor...");
		ExecutorResult result = new ExecutorResult() ;
		String error = "" ;
		try {
			//读取文件,得到文件列表数组
			File fileDir = new File(requestVO.getRequestDataPath());
			// If the path is not a directory, list() returns null and the length check throws; the
			// catch block at the end turns that into a failed result.
			String[] files = fileDir.list();
			if(files.length == 0){
				result.setSuccess(false);
				error = "未上传公钥文件,拒绝处理!";
				LogMgr.debug(this.getClass(),error);
				requestVO.getHandleResult().appendUnknownError(error);
				return result ;
			}
			String caServerIP = AppEnv.getParameter("CaServerIP");
			// A missing or non-numeric CaServerPort makes parseInt throw, which is also reported
			// through the catch block.
			int caServerPort = Integer.parseInt(AppEnv.getParameter("CaServerPort"));
			JdlsCAInvoker caInvoker = JdlsCAInvoker.getInstance(caServerIP,caServerPort);
			
			if(files.length == 1){
				System.out.println("==1");
				String sFile = this.readFirstFileToString(requestVO.getRequestDataPath());
				if(StringUtil.isNullString(sFile)){
					result.setSuccess(false);
					error = "上传公钥数据为空,拒绝处理!";
					LogMgr.debug(this.getClass(),error);
					requestVO.getHandleResult().appendUnknownError(error);
					return result ;
				}
				
				// The file content is taken as Base64 text; the decoded bytes are what the CA
				// receives.
				byte[] certData = Base64.decode(sFile);
				SecurityResult ret = caInvoker.uploadUserCert(requestVO.getServerCertUserID(),requestVO.getClientCertUserID(),certData);
				if(ret.isSuccess()){
					result.setSuccess(true);
					requestVO.setResponseObject("is_crypt","0");
					return result ;
				}
				else{
					result.setSuccess(false);
					error = "上传公钥失败,错误为["+ret.getResultMsg()+"]!";
					requestVO.getHandleResult().appendUnknownError(error);
					LogMgr.debug(this.getClass(),error);
					return result ;
				}
			}else{	
				System.out.println("总文件数："+files.length);		
				// Files are processed in the order list() returns them, and uploads completed
				// before a failing file are not undone.
				for(int i = 0; i < files.length; i++){
					System.out.println("文件名："+files[i]);
					String fileName = fileDir.getAbsolutePath()+"/"+files[i];
					String sFile = FileUtil.readFile(fileName);
					if(StringUtil.isNullString(sFile)){
						result.setSuccess(false);
						error = "上传公钥数据为空,拒绝处理!";
						LogMgr.debug(this.getClass(),error);
						requestVO.getHandleResult().appendUnknownError(error);
						return result ;
					}
					
					byte[] certData = Base64.decode(sFile);
					// the file name without its ".der" suffix is used as the client cert user id
					SecurityResult ret = caInvoker.uploadUserCert(requestVO.getServerCertUserID(),getFileRealName(files[i],".der"),certData);
					if(!ret.isSuccess()){
						result.setSuccess(false);
						error = "上传公钥失败,错误为["+ret.getResultMsg()+"]!";
						requestVO.getHandleResult().appendUnknownError(error);
						LogMgr.debug(this.getClass(),error);
						return result ;
					}
				}
				result.setSuccess(true);
				requestVO.setResponseObject("is_crypt","0");
				return result ;
			}			
		}catch(Exception e) {
			result.setSuccess(false);
			requestVO.getHandleResult().appendUnknownError(e.getMessage());
			e.printStackTrace();
		}
		return result ;
	}

	/**
	 * Cuts the name at the last case-insensitive occurrence of subName, so "123456789.123.DER"
	 * with ".der" gives "123456789.123". The suffix need not be at the end, so "a.der.bak" gives
	 * "a". When it is absent, lastIndexOf yields -1, substring throws, and that becomes an
	 * IllegalArgumentException.
	 */
	private static String getFileRealName(String oldName,String subName){
		String newName="";
		try{	
			int inx = oldName.toLowerCase().lastIndexOf(subName.toLowerCase());
			newName = oldName.substring(0,inx);
		}catch(Exception e){
			// suffix not found: the name cannot be used as a client cert user id
			throw new IllegalArgumentException("公钥文件名["+oldName+"]缺少后缀"+subName+",拒绝处理!");
		}
		return newName;
	}
	
	/**
	 * Prints "result:123456789.123", exercising getFileRealName with an upper-case suffix.
	 */
	public static void main(String args[]){
		String fileName = "123456789.123.DER";
		String ret = getFileRealName(fileName,".der");
		System.out.println("result:"+ret);
	}
}
