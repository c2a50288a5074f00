/*
 * Answers a request for the server certificate by writing a small XML file into the response
 * directory, with the certificate file inside it encoded as Base64. The XML text is built once and
 * kept in the application-wide AppEnv store under CERT_ plus the configured file name. Later calls
 * write the cached text without reading the certificate file again. The output file takes the
 * certificate's own base name, and failures are recorded on the value object's handle result.
 */
package cn.com.lanbemex.foundation.slpt.executors;

import cn.com.lanbemex.foundation.action.ExecutorResult;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.slpt.BaseSlptVO;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.FileUtil;

import java.io.File;

/**
 * 获取服务器证书信息。
 */
public class GetCertInfoExecutor extends BaseActionExecutor
{

	/**
	 * 获取服务器证书信息。
	 * @param vo BaseSlptVO
	 * @param obj Object
	 * @return ExecutorResult
	 */
	public ExecutorResult executeEtaxAction(BaseSlptVO vo, Object obj)
	{
        LogMgr.debug(getClass(),"\r\n===================================================");
        LogMgr.debug(getClass(),"进入GetCertInfoExecutor...");
		ExecutorResult result = new ExecutorResult();
		try
		{
			String nsrsbh = vo.getRequestParameter("sender");
			vo.getServerCertUserID();
			String responseFilePath = vo.getResponseDataPath();
            String uniqueHandleID = vo.getUniqueHandleID();

			LogMgr.debug(getClass(),new StringBuffer().append("系统收到受理ID[")
							.append(uniqueHandleID).append("]用户[")
							.append(nsrsbh).append("]的请求,系统正在执行的获取服务器证书信息操作...").toString());
			//从配置中获取证书文件名
			String certfilename = AppEnv.getParameter("CertFileName");
            // Only the last path element names the output; for example, a CertFileName of
            // /opt/certs/server.cer gives server.cer in the response directory.
            String backFileName = new File(certfilename).getName();
            
            //先从缓存中取服务器证书，如没有则生产
            if (AppEnv.getObject(new StringBuffer()
            		.append("CERT_").append(certfilename).toString()) != null)
            {
                // Cached text is reused as it is, so a replaced certificate file is not read again
                // while the cache entry exists.
                String str = (String) AppEnv.getObject(new StringBuffer()
                		.append("CERT_").append(certfilename).toString());
                
                //将信息写成证书生成地址。
                FileUtil.writeFile(new StringBuffer().append(responseFilePath).append(backFileName).toString(), str);
                result.setSuccess(true);
                LogMgr.debug(getClass(), "从缓存中生产反馈信息成功！");
                return result;
            }
                        
            //判断证书文件是否存在
			if(!FileUtil.exists(certfilename) )
			{
				LogMgr.debug(getClass(),new StringBuffer().append("服务器公钥文件[")
						.append(certfilename).append("]不存在!").toString());
				// A missing certificate fails the step and adds an unknown-type error that the
				// response header can report.
				result.setSuccess(false);
				vo.getHandleResult().appendUnknownError(new StringBuffer().append("服务器公钥文件[")
						.append(certfilename).append("]不存在!").toString());
				return result;
			}

            //读取证书  
			String certContent = Base64.encodeToString(FileUtil.readFileToBytes(certfilename));
			LogMgr.debug(getClass(),"获取服务器公钥成功、开始生成反馈文件...");
			//生成证书反馈文件	

			StringBuffer sb = new StringBuffer("");
			sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
			sb.append("<DZSBB>");
			sb.append("<!-- ");
			sb.append("文件类型");
			sb.append("证书信息(BASE64编码)");
			sb.append("  --> ");
			// WJLX holds the fixed file type code and ZSXX the Base64 certificate text.
			sb.append("  <WJLX>0001</WJLX>");
			sb.append("  <ZSXX>").append(certContent).append("</ZSXX>");
			sb.append("</DZSBB>");
			FileUtil.writeFile(new StringBuffer().append(responseFilePath)
							   .append(backFileName).toString(), sb.toString());

			// The cache is filled only on this path, after the file has been written.
			result.setSuccess(true);
			//把反馈信息放入缓存中
            AppEnv.setObject(new StringBuffer().append("CERT_").append(certfilename).toString(), sb.toString());
			LogMgr.debug(getClass(),"反馈信息生成成功！");
		}
		catch(Exception ex)
		{
			// Any exception, including a null CertFileName reaching new File, fails the step and
			// records its message as an unknown error.
			result.setSuccess(false);
			vo.getHandleResult().appendUnknownError(ex.getMessage());
			LogMgr.debug(getClass(),new StringBuffer().append("服务器公钥获取出现异常[")
								.append(ex.getMessage()).append("]！").toString());
			ex.printStackTrace();
		}
		return result;
	}
}
