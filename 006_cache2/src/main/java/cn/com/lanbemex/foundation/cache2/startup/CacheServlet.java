/*
 * Plain-text HTTP admin endpoint for the CacheBridge. POST is handled as GET, and the action
 * parameter, matched case-insensitively, selects clearing caches or rebuilding the bridge. Any
 * other value is answered with an error line. Each branch writes a short status line and closes
 * the writer.
 */
package cn.com.lanbemex.foundation.cache2.startup;

import cn.com.lanbemex.foundation.cache2.core.CacheBridge;
import cn.com.lanbemex.foundation.cache2.core.ConfigPathBean;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 缓存管理工具
 * 提供缓存重置，缓存数据清理功能
 */
public class CacheServlet extends HttpServlet {
	private Logger log = Logger.getLogger(CacheServlet.class);
    @Override
    protected void doPost(HttpServletRequest request,
    		HttpServletResponse response)  throws ServletException, IOException {
    	doGet(request,response);
    }

    @Override
    protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
    	String action = request.getParameter("action");
    	log.debug("收到["+request.getRemoteAddr()+"]的请求Action："+action);
    	response.setContentType("text/plain");
    	// nosniff keeps browsers from treating the plain-text reply as another content type.
    	response.setHeader("X-Content-Type-Options", "nosniff");
    	if("clear".equalsIgnoreCase(action)){
    		String id = request.getParameter("id");
    		clear(id,response);
    	}else if("init".equalsIgnoreCase(action)){
    		rebuild(response);
    	}else{
        	// Failures while writing the error reply are ignored.
        	try{
        		PrintWriter out = response.getWriter();
        		out.println("request illigel!");
        		out.flush();
        		out.close();
        	}catch(Exception e){
        		
        	}
        }
    }
    
    //清空id指定的缓存，id为空时清空所有缓存
    private void clear(String id,HttpServletResponse response){
    	try{
    		PrintWriter out = response.getWriter();
    		// An absent or empty id, as judged by StringUtil.isNullString, clears every cache in
    		// the bridge.
    		if(StringUtil.isNullString(id)){
    			//清空所有的缓存资源
    			CacheBridge.getInstance().clear();
    			out.println("common cache cleaded!");
    			out.flush();
    		}else{
    			try{
    				// Looks the cache up by id with a null second argument and clears only that
    				// one.
    				CacheBridge.getInstance().getCache(id,null).clear();
    				out.println("cache["+id+"] cleaned!");
        			out.flush();
    			}catch(Exception ex){
    				// A NullPointerException from the lookup or the clear is reported as no such
    				// cache; any other exception echoes its message.
    				out.println((ex instanceof NullPointerException)?"no such cache!":ex.getMessage());
        			out.flush();
    			}
    			
    		}
    		out.close();
    	}catch(IOException e){
    		// Only getWriter throws here, so on failure nothing is sent and the trace is just
    		// printed.
    		e.printStackTrace();
    	}
    }
    
    private void rebuild(HttpServletResponse response){
    	log.debug("initing commonCahce...");
    	try{
    		PrintWriter out = response.getWriter();
    		//处理缓存桥
    		//从配置文件中读取参数并初始化缓存桥。
    		ConfigPathBean p = new ConfigPathBean();
    		// Always rebuilds from this fixed path paired with the application file path, not from
    		// any bridgeConfigPath given to CacheBridgeLoader.
    		p.setConfigPath("mconfig/CacheBridgeConfig.xml");
    		p.setWebInfPath(AppEnv.getAppFilePath());
    		if(CacheBridge.getInstance().build(p)){
    			out.println("init succed!");
    			out.flush();
    			log.debug("yes!");
    		}else{
    			out.println("init failed!");
    			out.flush();
    			log.debug("sorry!");
    		}
    		out.close();
    	}catch(IOException e){
    		e.printStackTrace();
    	}
    }
    
}
