/*
 * Exposes zip, unzip and directory listing as service operations that read their paths from a
 * BaseServiceVO's request parameters and hand the work to FileUtil. Each checks that its input
 * path exists before doing any work. A missing path, a false result from FileUtil or any exception
 * is reported through setError. Only readFileList writes a response object; zip and unzip signal
 * success solely by leaving no error on the VO.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.util.FileUtil;

import java.util.ArrayList;

public class FileService extends BaseService {
	public void zip(BaseServiceVO serviceVO) {
		try
		{
			String sourcePath = (String) serviceVO.getRequestParameter("sourcePath");
			if(!FileUtil.exists(sourcePath))
			{
				serviceVO.setError(new StringBuffer().append("源目录[").append(sourcePath).append("]不存在!").toString());
				return;
			}
			String zipFileName = (String) serviceVO.getRequestParameter("zipFileName");
			// The zip file name is not checked first, so a false return or an exception is the
			// only sign of failure.
			boolean flag = FileUtil.zipFile(zipFileName, sourcePath);
			if(!flag)
			{
				serviceVO.setError("文件压缩失败!");
			}
		}
		catch(Exception e)
		{
			serviceVO.setError(new StringBuffer().append("未知错误：").append(e).toString());
			log.error(e);
			e.printStackTrace();
		}
	}
	
	public void unzip(BaseServiceVO serviceVO) {
		try
		{
			String zipFileName = (String) serviceVO.getRequestParameter("zipFileName");
			if(!FileUtil.exists(zipFileName))
			{
				serviceVO.setError(new StringBuffer().append("压缩文件[").append(zipFileName).append("]不存在!").toString());
				return;
			}
			String destPath = (String) serviceVO.getRequestParameter("destPath");
			boolean flag = FileUtil.unzipFile2(zipFileName, destPath);
			if(!flag)
			{
				serviceVO.setError("文件解压缩失败!");
			}
		}
		catch(Exception e)
		{
			serviceVO.setError(new StringBuffer().append("未知错误：").append(e).toString());
			log.error(e);
			e.printStackTrace();
		}
	}
	
	public void readFileList(BaseServiceVO serviceVO) {
		try
		{
			String path = (String) serviceVO.getRequestParameter("path");
			if(!FileUtil.exists(path))
			{
				serviceVO.setError(new StringBuffer().append("目录[").append(path).append("]不存在!").toString());
				return;
			}
			ArrayList result = new ArrayList();
			// FileUtil fills the passed list in place, and the list is stored under fileList even
			// when nothing was added.
			FileUtil.readFileList(result, path);
			serviceVO.setResponseObject("fileList", result);
		}
		catch(Exception e)
		{
			serviceVO.setError(new StringBuffer().append("未知错误：").append(e).toString());
			log.error(e);
			e.printStackTrace();
		}
	}
}
