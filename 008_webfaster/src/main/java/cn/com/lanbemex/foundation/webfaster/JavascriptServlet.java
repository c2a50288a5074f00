/*
 * Serves JavaScript files over HTTP. GET and POST both read a fileName parameter, look for the
 * file under a js/ folder in the configured path, and fall back to a js/ resource beside this
 * class. The text is written back uncached, and startup and shutdown only log banners.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JavascriptServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void init() throws ServletException {
		LogMgr.debug(this.getClass(),"\r\n*******************************************");
		LogMgr.debug(this.getClass(),"JavascriptServlet服务已经启动...");
		LogMgr.debug(this.getClass(),"*******************************************");
	}

	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		doPost(request,response);
	}

	//Process the HTTP request
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		// Only the fileName entry of the parameter map is used.
		HashMap requestDataMap = RequestUtils.getRequestParameterMap(request);
		String fileName = (String) requestDataMap.get("fileName");
		LogMgr.debug(this.getClass(),"用户["+request.getRemoteAddr()+"]正在远程获取JS文件["+fileName+"]...");
		String fileContent = getJavascriptFileContent(fileName);
		response.setContentType(CONTENT_TYPE);
		// no-cache makes clients fetch the script again on each request instead of reusing a
		// stored copy.
		response.setHeader("Cache-Control","no-cache");
		PrintWriter out = response.getWriter();
		// println adds a line separator after the file text.
		out.println(fileContent);
		out.flush();
	}

	private String getJavascriptFileContent(String fileName) {
		String result = "";
		//不允许跳出js目录
		if (fileName != null && fileName.contains("..")) {
			// A rejected name gets an empty body, not an error status.
			return result;
		}
		// A file under the configured path takes precedence over the packaged resource of the same
		// name.
		String outerFile = AppEnv.getConfigFilePath()+"js/" +fileName;
		if (FileUtil.exists(outerFile)) {
			result = FileUtil.readFile(outerFile);
		}
		else {
			result = FileUtil.readFile(this.getClass().getResourceAsStream("js/" +fileName));
		}
		return result;
	}

	public void destroy() {
		LogMgr.debug(this.getClass(),"\r\n*******************************************");
		LogMgr.debug(this.getClass(),"JavascriptServlet服务停止!");
		LogMgr.debug(this.getClass(),"*******************************************");
	}
}
