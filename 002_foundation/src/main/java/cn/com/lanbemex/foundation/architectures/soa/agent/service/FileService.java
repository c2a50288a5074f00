/*
 * Exposes file operations driven by named request parameters: zipping a directory, unzipping an
 * archive and optionally deleting it, and listing a directory's files into the response. Each
 * method first checks that its input path exists, and if not it sets an error message and returns
 * early; any other exception is logged and stored as the error text.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.ZipUtil;

import java.util.ArrayList;

/**
 * 文件相关Service:压缩、解压缩、取文件列表等
 */
public class FileService extends BaseService {
	/**
	 * 目录压缩
	 */
	public void zip(BaseServiceVO serviceVO) {
		try {
			String sourcePath = serviceVO.getRequestParameter("sourcePath");
			if (!FileUtil.exists(sourcePath)) {
				serviceVO.setError("源目录[" + sourcePath + "]不存在!");
				return;
			}
			String zipFileName = serviceVO.getRequestParameter("zipFileName");
			// Only the source path is checked; zipFileName is passed on exactly as given.
			ZipUtil.zipDirectory(sourcePath, zipFileName);
		} catch (Exception e) {
			serviceVO.setError("未知错误：" + e);
			log.error(e);
			e.printStackTrace();
		}
	}
	/**
	 * 压缩文件解压
	 */
	public void unzip(BaseServiceVO serviceVO) {
		try {
			String zipFileName = serviceVO.getRequestParameter("zipFileName");
			if (!FileUtil.exists(zipFileName)) {
				serviceVO.setError("压缩文件[" + zipFileName + "]不存在!");
				return;
			}
			String destPath = serviceVO.getRequestParameter("destPath");
			ZipUtil.unzipDirectory(zipFileName, destPath);
			// The archive is deleted only if unzipDirectory returned without throwing, so a failed
			// extraction leaves it in place.
			boolean deleteZipFile = SysUtil.getBoolean(serviceVO.getRequestParameter("deleteZipFile"));
			if (deleteZipFile)
				FileUtil.deleteFile(zipFileName);
		} catch (Exception e) {
			serviceVO.setError("未知错误：" + e);
			log.error(e);
			e.printStackTrace();
		}
	}
	/**
	 * 返回文件列表ArrayList
	 */
	public void readFileList(BaseServiceVO serviceVO) {
		try {
			String path = serviceVO.getRequestParameter("path");
			if (!FileUtil.exists(path)) {
				serviceVO.setError("目录[" + path + "]不存在!");
				return;
			}
			ArrayList fileList = new ArrayList();
			// FileUtil fills the list passed in, which is then stored in the response under
			// "fileList".
			FileUtil.readFileList(fileList, path);
			serviceVO.setResponseObject("fileList", fileList);
		} catch (Exception e) {
			serviceVO.setError("未知错误：" + e);
			log.error(e);
			e.printStackTrace();
		}
	}
}
