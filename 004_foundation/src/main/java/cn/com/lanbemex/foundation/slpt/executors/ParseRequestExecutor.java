/*
 * First step of request handling. It creates fresh request and response directory paths, records
 * them on the value object for the later executors, and turns the request's data bytes into files
 * in the request directory. Encrypted data is decrypted through the CA server and saved as
 * request.zip; plain data is saved as _request.xml or under the name given in reserve. When
 * is_compress is set, the saved file is unzipped into the same directory and then removed. Every
 * failure marks both the returned result and the value object's handle result as unsuccessful, and
 * records an error of the matching category.
 */
package cn.com.lanbemex.foundation.slpt.executors;

import cn.com.lanbemex.foundation.action.ExecutorResult;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.security.JdlsCAInvoker;
import cn.com.lanbemex.foundation.security.SecurityResult;
import cn.com.lanbemex.foundation.slpt.BaseSlptVO;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.io.IOException;

/**
 * 解析请求信息，主要做二件事。<br>
 * 一是生成存放请求与反馈数据的目录，二是对数据进行解析(解密、解压)。
 */
public class ParseRequestExecutor extends BaseActionExecutor
{

	/**
	 * 解析请求信息。
	 * @param vo BaseSlptVO
	 * @param obj Object
	 * @return ExecutorResult
	 */
	public ExecutorResult executeEtaxAction(BaseSlptVO vo, Object obj)
	{
        LogMgr.debug(getClass(),"\r\n===================================================");
        LogMgr.debug(getClass(),"进入ParseRequestExecutor...");

		ExecutorResult result = new ExecutorResult();
		try
		{
            String sender = vo.getRequestParameter("sender");
            
            // Both helpers throw IllegalArgumentException when the built path escapes its root;
            // that lands in the catch as an unknown error.
            String requestFilePath = super.getRequestDataPath(vo);
            String responseFilePath = super.getResponseDataPath(vo);
            
            // Later steps such as HeadXmlBuilderExecutor and BuildupResponseExecutor read these
            // paths back from the value object, so they must be set before any early return.
            vo.setRequestDataPath(requestFilePath);
            vo.setResponseDataPath(responseFilePath);
            // This is the default name for decrypted data; the plain branch replaces it before
            // writing.
            String requestZipFile = new StringBuffer().append(requestFilePath).append("request.zip").toString();

            LogMgr.debug(getClass(),new StringBuffer().append("收到用户[")
							.append(sender).append("]的请求,正在进行处理...").toString());
            //如果有请求文件，才进行解压和解密操作
            if(SysUtil.getBoolean(vo.getRequestParameter("has_body")))
            {
                //解密
                if(SysUtil.getBoolean(vo.getRequestParameter("is_crypt")))
                {
                	String caServerIP = AppEnv.getParameter("CaServerIP"); // 获取ca信息
                	// CaServerPort must parse as an int; otherwise the catch reports an unknown
                	// error.
                	int caServerPort = Integer.parseInt(AppEnv.getParameter("CaServerPort"));
                	JdlsCAInvoker caInvoker = JdlsCAInvoker.getInstance(caServerIP,caServerPort);
                    
                    LogMgr.debug(getClass(),new StringBuffer().append("开始解密[Sender:")
                                       .append(vo.getSender())
                                       .append(",ClientCertUserID:")
                                       .append(vo.getClientCertUserID())
                                       .append(",ServerCertUserID:")
                                       .append(vo.getServerCertUserID())
                                       .append("]...").toString());
                    // Decrypts with the server certificate ID first and the client second, the
                    // same order BuildupResponseExecutor uses to encrypt.
                    SecurityResult sr = caInvoker.decrypt(vo.getServerCertUserID(),vo.getClientCertUserID(),(byte[]) vo.getRequestObject("data"));
                    if( !sr.isSuccess() )
                    {
                        LogMgr.debug(getClass(),new StringBuffer().append("数据解密失败[")
                                           .append(sr.getResultMsg())
                                           .append("]!").toString());
                        // A false handle result makes HeadXmlBuilderExecutor write the failure
                        // header listing this decrypt error.
                        vo.getHandleResult().setSuccess(false);
                        vo.getHandleResult().appendDecryptError(new StringBuffer().append("数据解密失败[")
                							.append(sr.getResultMsg())
                							.append("]!").toString());
                        result.setSuccess(false);
                        return result;
                    }

                    LogMgr.debug(getClass(),"解密成功!");
                    byte data[] = sr.getOutData();
                    //写到文件里
                    FileUtil.writeBytesToFile(requestZipFile, data);
                }
                else {//未加密时
            		// reserve holds a file name sent with the request, just as
            		// BuildupResponseExecutor stores one for uncompressed responses.
            		String requestType = (String) vo.getRequestObject("reserve");
                	//当请求类型存在时，存储为请求类型，否则，存储为 _request.xml
                	if(StringUtil.isNullString(requestType)) {
                		requestZipFile = new StringBuffer().append(requestFilePath).append("_request.xml").toString();
                	}else {
                		requestZipFile = new StringBuffer().append(requestFilePath).append(vo.getRequestObject("reserve")).toString();                	
                		// A reserve such as ../../x.xml canonicalizes outside the request
                		// directory and is refused before anything is written.
                		if (!isInsideDir(requestFilePath, requestZipFile))
                		{
                			throw new IllegalArgumentException("请求文件名不在请求目录内!");
                		}
                	}
                	
                    //直接将bytes保存成文件
                    FileUtil.writeBytesToFile(requestZipFile, (byte[])vo.getRequestObject("data"));
                }

                //需要解压
                if(SysUtil.getBoolean(vo.getRequestParameter("is_compress")) )
                {
                    LogMgr.debug(getClass(),"正在解压缩...");
                    // The archive is whichever file was written above, so a compressed but
                    // unencrypted request is unzipped from its _request.xml or reserve-named file.
                    if (!FileUtil.unzipFile(requestZipFile, requestFilePath) )
                    {
                        LogMgr.debug(getClass(),"解压缩失败!");
                        vo.getHandleResult().setSuccess(false);
                        vo.getHandleResult().appendDecompressError("数据解压缩失败!");
                        result.setSuccess(false);
                        return result;
                    }
                    LogMgr.debug(getClass(),"解压缩成功!");
                    // The archive is removed once extracted, leaving only its contents in the
                    // request directory.
                    FileUtil.deleteFile(requestZipFile);
                }
            }
            // A request with has_body false succeeds here with the paths recorded and no file
            // written.
            result.setSuccess(true);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // The exception is reported both on standard error and through the LogMgr log.
            LogMgr.getLog(getClass()).error(ex.getMessage(), ex);
            vo.getHandleResult().setSuccess(false);
            vo.getHandleResult().appendUnknownError(new StringBuffer().append("不明错误[")
            						.append(ex.getMessage()).append("]!").toString());
            result.setSuccess(false);
        }
        return result;
    }

	/**
	 * 判断路径是否位于指定目录之内。
	 * @param base String
	 * @param path String
	 * @return boolean
	 */
	private static boolean isInsideDir(String base, String path)
	{
		try
		{
			// Unlike the base class copy, the directory itself does not count as inside, so a
			// reserve that resolves to the request directory is refused.
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			String prefix = b.endsWith(File.separator) ? b : b + File.separator;
			return p.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
