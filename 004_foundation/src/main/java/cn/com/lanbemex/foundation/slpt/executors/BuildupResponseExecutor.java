/*
 * Packs the response after a handler has written its files into the response directory. It first
 * fills in response defaults that are still unset (sender, has_body, is_crypt, is_compress). It
 * then either zips the whole response directory or takes one file from it, optionally encrypts the
 * bytes through the CA server, and stores them on the value object under data with a creation
 * date. It relies on the request and response directories already being recorded on the value
 * object, as ParseRequestExecutor does. When the action code is in the configured delete list,
 * both directories are then removed recursively.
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

/**
 * 反馈内容组装。
 * 对反馈路径中的文件进行压缩，然后加密。
 * 另外按配置销毁请求与反馈的临时文件。
 */
public class BuildupResponseExecutor extends BaseActionExecutor
{
	public BuildupResponseExecutor()
	{
	}

	/**
	 * 反馈内容组装。
	 * @param vo BaseSlptVO
	 * @param obj Object
	 * @return ExecutorResult
	 */
    public ExecutorResult executeEtaxAction(BaseSlptVO vo, Object obj)
    {        
        LogMgr.debug(getClass(), "\r\n===================================================");
        LogMgr.debug(getClass(),"进入BuildupResponseExecutor...");
        ExecutorResult result = new ExecutorResult();

        //从config中找出是否需要加密
        try
        {        	
        	// A missing EncryptActionList becomes empty, so no action defaults to encryption;
        	// membership below is a substring test, so a code found anywhere inside this string
        	// counts.
        	String EncryptActionList = StringUtil.nvl(AppEnv.getParameter("EncryptActionList")); 
            //服务接口代码
            String actionCode = vo.getRequestParameter("action_code");
            //压缩的文件名
            String responseZipFile = new StringBuffer()
                    .append(vo.getRequestDataPath())
                    .append(vo.getResponseParameter("sender"))
                    .append(".zip").toString();

            // Stays null when has_body is false, so the response then carries no data.
            byte data[] = null;

            //无反馈时处理
            if( vo.getResponseParameter("sender") == null)
                vo.setResponseObject("sender", vo.getRequestParameter("sender"));
            if( vo.getResponseParameter("has_body") == null)
                vo.setResponseObject("has_body", "1");
            // is_crypt is filled only when no earlier step set it; HeadXmlBuilderExecutor sets it
            // to 0 on failure, so error responses skip encryption.
            if( vo.getResponseParameter("is_crypt") == null)
            	if (EncryptActionList.indexOf(actionCode) == -1) {
            		vo.setResponseObject("is_crypt", "0");
            	} else {
            		vo.setResponseObject("is_crypt", "1");
            	}
            if( vo.getResponseParameter("is_compress") == null)
                vo.setResponseObject("is_compress", "1");
                
            //如果有反馈文件，才进行生成
            if(SysUtil.getBoolean(vo.getResponseParameter("has_body")) )
            {
                //是否需要调用压缩工具  把整个文件夹中的文件都压缩成一个文件
                if(SysUtil.getBoolean(vo.getResponseParameter("is_compress")) )
                {
                    LogMgr.debug(getClass(),"正在压缩数据...");
                    // The zip is built in the request directory and named after the response
                    // sender, so it is not inside the response directory it packs.
                    if (!FileUtil.zipFile(responseZipFile, vo.getResponseDataPath()) )
                    {
                        LogMgr.debug(getClass(),"压缩失败!");
                        result.setSuccess(false);
                        return result;
                    }
                    else
                    {
                        LogMgr.debug(getClass(),"压缩成功!");
                    }
                    data = FileUtil.readFileToBytes(responseZipFile);
                    // The archive is deleted right after reading, so only its bytes remain.
                    FileUtil.deleteFile(responseZipFile);
                }
                else
                {
                    //不需要压缩，取第一个文件存在
                    File tempFile = new File(vo.getResponseDataPath());
                    // Uncompressed responses carry a single file whose name is stored under
                    // reserve beside the bytes; which file counts as first depends on File.list
                    // order.
                    vo.setResponseObject("reserve", tempFile.list()[0]);
                    data = FileUtil.readFileToBytes(new StringBuffer()
                        .append(vo.getResponseDataPath())
                        .append(tempFile.list()[0]).toString());
                }

                //需要加密
                if(SysUtil.getBoolean(vo.getResponseParameter("is_crypt")) )
                {
                	String caServerIP = AppEnv.getParameter("CaServerIP");
                	// CaServerPort must parse as an int; a missing or non-numeric value throws
                	// here and ends in the catch as a failure.
                	int caServerPort = Integer.parseInt(AppEnv.getParameter("CaServerPort"));
                	JdlsCAInvoker caInvoker = JdlsCAInvoker.getInstance(caServerIP,caServerPort);
                    LogMgr.debug(getClass(),new StringBuffer().append("开始加密[Sender:")
                                       .append(vo.getSender())
                                       .append(",ClientCertUserID:")
                                       .append(vo.getClientCertUserID())
                                       .append(",ServerCertUserID:")
                                       .append(vo.getServerCertUserID())
                                       .append("]...").toString());
                    // The server certificate ID goes first and the client second, the same order
                    // ParseRequestExecutor passes to decrypt.
                    SecurityResult sr = caInvoker.encrypt(vo.getServerCertUserID(),vo.getClientCertUserID(), data);
                    if( !sr.isSuccess() )
                    {
                        LogMgr.debug(getClass(),new StringBuffer().append("数据加密失败[")
                                           .append(sr.getResultMsg())
                                           .append("]!").toString());
                        // On compression or encryption failure, neither data nor create_date is
                        // set and the temporary files are kept.
                        result.setSuccess(false);
                        return result;
                    }
                    LogMgr.debug(getClass(),"加密成功!");
                    data = sr.getOutData();
                }
            }

            vo.setResponseObject("create_date", SysUtil.getSysDateYYYYMMDD());
            vo.setResponseObject("data", data);
            
            // Success is set before cleanup, but an exception in delTempFiles still reaches the
            // catch and turns the result back to false.
            result.setSuccess(true);
            
            //生成完毕后判断是否需要销毁相关文件
            delTempFiles(actionCode, vo.getRequestDataPath(), vo.getResponseDataPath());
        }
        catch(Exception ex)
        {
            // Any exception, such as a missing response directory in the single-file branch,
            // reports failure without adding an error to the value object.
            ex.printStackTrace();
            result.setSuccess(false);
        }

        return result;
    }
    
    /**
     * 根据配置信息，销毁相关的服务所产生的临时文件
     * @param actionCode 调用的服务号码
     * @param requestDataPath 请求文件所在的目录
     * @param responseDataPath 响应文件所在的目录
     */
    public static void delTempFiles(String actionCode, String requestDataPath, String responseDataPath) {
    	// A missing DeleteTempFilesActionList means nothing is deleted; otherwise both directories
    	// are removed when the action code occurs anywhere in the string.
    	String DeleteTempFilesActionList = StringUtil.nvl(AppEnv.getParameter("DeleteTempFilesActionList"));
    	if (DeleteTempFilesActionList.indexOf(actionCode) != -1)  //包含
    	{
    		deleteDir(requestDataPath);
    		deleteDir(responseDataPath);
    	}
    }
    
    /**
     *  删除目录及目录下的文件
     *  @param s_dir 要删除的目录
     *  @return 目录不存在返回 false，否则返回删除当前目录的结果。 
     */
    public static boolean deleteDir(String s_dir)
    {
        // The walk is depth-first, removing children before their parent because File.delete
        // cannot remove a non-empty directory; the results of the inner deletes are ignored, so
        // the final return is false if any child remained.
        File dir = new File(s_dir);
        // 如果dir对应的文件不存在，则退出
        if (!dir.exists())
        {
            return false;
        }
        // 删除文件夹中的所有文件包括子目录
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
        {
            // 删除子目录
            if (files[i].isDirectory())
            {
                deleteDir(files[i].getAbsolutePath());
            }
            // 删除子文件
            else
            {
                files[i].delete();
            }
        }
        // 删除当前目录
        return dir.delete();
    }
    
    public static void main(String[] args) {
    	// Prints ten thousand timestamps in the yyyyMMddHHmmssSSS format to standard output.
    	for (int i =0; i < 10000; i++) {
    		System.out.println(SysUtil.getSysDate("yyyyMMddHHmmssSSS"));
    	}
	}

}
