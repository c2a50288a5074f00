/*
 * A singleton keeps a static map of WebfasterConfigManager objects under string keys.
 * initWebfaster(ServletContext) uses the context's real root path as key, while the
 * WebfasterLoader variant uses the config file or folder path, so lookups must use the matching
 * kind of key. initWebfaster(ServletContext, String) loads more config into the manager already
 * registered for the context, so the single-argument form must run first.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.log.LogMgr;

import java.io.File;
import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * WebfasterFactory
 */
public class WebfasterFactory {
	private static WebfasterFactory instance=null;
	private static HashMap webfasterMap=new HashMap();
	protected WebfasterFactory() {}

	public boolean existWebfaster(ServletContext servletContext){
		String rootPath=servletContext.getRealPath("/");

		return webfasterMap.containsKey(rootPath);
	}
	public static synchronized WebfasterFactory getInstance(){
		if(instance==null){
			instance = new WebfasterFactory();
		}
		return instance;
	}
	public WebfasterConfigManager getWebfasterConfigManager(ServletContext servletContext){
		String rootPath=servletContext.getRealPath("/");
		return (WebfasterConfigManager)webfasterMap.get(rootPath);
	}
	/**
	 * 按配置路径取管理器(WebfasterLoader加载的)
	 */
	public WebfasterConfigManager getWebfasterConfigManager(String configFilePath){
		return (WebfasterConfigManager)webfasterMap.get(configFilePath);
	}
	/**
	 * WebfasterLoader:按应用根路径建立管理器,读入configFilePath(文件或文件夹)下的配置
	 */
	public void initWebfaster(String appFilePath,String configFilePath){
		WebfasterConfigManager webfasterConfigManager=new WebfasterConfigManager(appFilePath);
		// A folder path gets a trailing "/" because initializePath appends file names directly.
		if(new File(configFilePath).isDirectory()){
			webfasterConfigManager.initializePath(configFilePath+"/");
		}else{
			webfasterConfigManager.initializeConfig(configFilePath);
		}
		// Keyed by configFilePath, not appFilePath; this path does not run checkIntegrity.
		webfasterMap.put(configFilePath,webfasterConfigManager);
	}
	public HashMap getWebfasterMap() {
		return webfasterMap;
	}
	public void initWebfaster(ServletContext servletContext){
		String rootPath=servletContext.getRealPath("/");
		WebfasterConfigManager webfasterConfigManager=new WebfasterConfigManager(rootPath);
		webfasterConfigManager.initialize();
		webfasterMap.put(rootPath,webfasterConfigManager);
	}
	public void initWebfaster(ServletContext servletContext,String path){
		WebfasterConfigManager webfasterConfigManager=getWebfasterConfigManager(servletContext);
		String rootPath=servletContext.getRealPath("/");
		// Resolved below the context root, and a folder is walked recursively.
		String fileIncludePath=rootPath+"/"+path;
		File tempPath=new File(fileIncludePath);
		if(tempPath.isDirectory()){
			webfasterConfigManager.initializePath(fileIncludePath+"/");
		}else{
			webfasterConfigManager.initializeConfig(fileIncludePath);
		}

		LogMgr.debug(getClass(),"恭喜!恭喜!初始化["+fileIncludePath+"]下的WEBFASTER配置文件成功!");
	}
}
