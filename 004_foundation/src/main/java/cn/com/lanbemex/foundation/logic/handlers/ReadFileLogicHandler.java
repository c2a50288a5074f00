/*
 * Returns the bytes of a file named by the request parameter file, limited to files below the
 * application configuration directory. getTruePath resolves the name, and isUnderConfigPath checks
 * the resolved path before handle reads it.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.File;
import java.io.IOException;

/**
 * 模块名称:读取文件内容 <br>
 * 功能说明：文件内容读取 <br>
 */

public class ReadFileLogicHandler extends AbstractLogicHandler {
	public static final String CONST_TEXT_TYPE="text";
	public static final String CONST_BINARY_TYPE="binary";
	
	public String getFileName(String logicXml, BaseVO vo){
		return vo.getRequestParameter("file");
	}
	 
	/**
	 * A name that does not exist as given is prefixed with the configuration path with no
	 * separator added, so such a name needs to begin with one.
	 */
	public String getTruePath(String fileName){
		String returnVal=fileName;
		if (!FileUtil.exists(fileName)){
			returnVal=new StringBuffer(String.valueOf(AppEnv.getConfigFilePath())).append(returnVal).toString();
		}
		return returnVal;
	}
	
	private static boolean isUnderConfigPath(String path){
		try {
			String base=new File(String.valueOf(AppEnv.getConfigFilePath())).getCanonicalPath();
			String target=new File(path).getCanonicalPath();
			// Canonical paths remove .. segments and links. Appending the separator means a base
			// of /cfg accepts /cfg/a but not /cfg2/a.
			return target.equals(base) || target.startsWith(base+File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void handle(String logicXml, BaseVO vo) {
		String filename=getFileName(logicXml, vo);
		// The requested name is echoed back even when it is empty.
		vo.setResponseObject("file",filename);
		if (StringUtil.isNullString(filename)) return;
		// 取得文件的真实路径
		String tmp="";
		if (FileUtil.exists(tmp=getTruePath(filename)) && isUnderConfigPath(tmp)){
			vo.setResponseObject("data", FileUtil.readFileToBytes(tmp));
			vo.setResponseObject("error", "0");
		} else {
			vo.setResponseObject("error", new StringBuffer("文件[").append(tmp).append("]不存在!").toString());
		}
			
	} 

	public static void main(String args[]) {
		String fileName="E:\\MyJavaProject\\shanghai/deploy\\EjbServer\\SbclptApp\\config//database/310048703072000/qqxx/20041109/03/31004870307200020041109213059XyX1.xml";

	}
}
