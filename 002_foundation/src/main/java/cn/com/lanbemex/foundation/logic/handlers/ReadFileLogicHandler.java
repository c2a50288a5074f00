/*
 * Returns the bytes of a requested file, restricted to the application's configuration directory.
 * The file name comes from the request through getFileName, is echoed back, then resolved by
 * getTruePath and checked by isUnderConfigPath before reading. A found file sets data and error
 * "0"; any other case sets an error message naming the path.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import java.io.File;
import java.io.IOException;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

/** 
 * Title: ReadFileLogicHandler 
 * Description: 读文件的逻辑
 */

public class ReadFileLogicHandler extends AbstractLogicHandler
{
	public final static String CONST_TEXT_TYPE="text";
	public final static String CONST_BINARY_TYPE="binary";
	
	
	
	/**
	 * Hook for subclasses; here the name is taken straight from the file request parameter.
	 */
	public String  getFileName(String configStr,BaseVO vo)
	{
		return vo.getRequestParameter("file");
	}
	
	/**
	 * 处理方法
	 * @param configStr String
	 * @param vo BaseVO
	 */
	public void handle(String configStr, BaseVO vo)
	{
		String file = getFileName(configStr,vo);
		// The name is echoed before validation, so it is returned even when empty.
		vo.setResponseObject("file",file);
		if(StringUtil.isNullString(file)){
			return;	
		}
		
		file=getTruePath(file);

		// Both checks must hold, so an existing file outside the configuration directory gets the
		// same not-found message.
		if (FileUtil.exists(file) && isUnderConfigPath(file))
		{
			vo.setResponseObject("data", FileUtil.readFileToBytes(file));
			vo.setResponseObject("error", "0");
		}
		else
		{
			vo.setResponseObject("error", "文件["+file+"]不存在!");
		}

	}

	private static boolean isUnderConfigPath(String path){
		try {
			// Canonical paths resolve ".." and links before comparing, and appending the separator
			// keeps a sibling such as /cfg2 from matching base /cfg; an IOException rejects the
			// path.
			String base=new File(String.valueOf(AppEnv.getConfigFilePath())).getCanonicalPath();
			String target=new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base+File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public String getTruePath(String file){
			String path=file;
			if (!FileUtil.exists(path))
			{
				// A path that does not exist as given is joined to the configuration path by plain
				// concatenation, for example "/cfg/" plus "a.xml" giving "/cfg/a.xml".
				path = AppEnv.getConfigFilePath() + path;
			}
			return path;	
	}
	
	/**
	 * 主程序
	 * @param args String[]
	 */
	public static void main(String[] args)
	{
		String s= "E:\\MyJavaProject\\shanghai/deploy\\EjbServer\\SbclptApp\\config//database/310048703072000/qqxx/20041109/03/31004870307200020041109213059XyX1.xml";
		
	}
}
