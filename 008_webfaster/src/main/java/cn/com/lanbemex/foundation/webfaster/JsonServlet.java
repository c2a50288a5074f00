/*
 * Serves JSON answers to GET and POST alike. doPost gathers the request parameters, the request
 * URI and a fixed set of session attributes into one map. It then sends that map to
 * ActionHandlerForCommand, or to SoaServiceInvoker when a _jdlsSoaServiceId parameter is present.
 * transResponseToJson, with getJsonValue and escapeJson, turns the returned map into JSON text,
 * which is written with caching disabled. The servlet keeps no per-request fields, and init and
 * destroy only log.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * JSON服务的Servlet
 */
public class JsonServlet extends HttpServlet {
    private static final long serialVersionUID = 9018936193154334536L;

	private static final Logger log = Logger.getLogger(JsonServlet.class);
	
	/**
	 * The body is JSON text but is declared as text/html in GBK, so clients must decode it as GBK.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
   
    /**
     *构造方法
     */
    public JsonServlet() {
    }
    
    /** 
     * Servlet初始化
     * @throws ServletException
     */
    public void init() throws ServletException {
    	LogMgr.debug(this.getClass(),"\r\n*******************************************");
    	LogMgr.debug(this.getClass(),"JSON服务已经启动...");
    	LogMgr.debug(this.getClass(),"*******************************************");
    }

    /**
     * 处理Get方法的请求
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException {
        // GET and POST share one path, so query-string calls behave exactly like form posts.
        doPost(request,response);
    }

    /**
     * 处理Post方法的请求
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     *
     * 请求有两种格式
     * 一种是不带_jdlsSoaServiceId参数-->最终调用ActionHandlerForCommand
     * 二种是带_jdlsSoaServiceId参数(&_soa_userId&_soa_password&_soa_globalTransaction)
     *       -->最终调用SoaServiceInvoker
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
        String path = request.getRequestURI();
        if (log.isDebugEnabled()) {
        	log.debug(
                "[" + SysUtil.getSysDate24() +
                "]收到来自用户[" +request.getRemoteAddr()+
                "]的JSON请求,URL为::" +
                path);
        }

        HashMap requestDataMap = RequestUtils.getRequestParameterMap(request);
        // Added after the parameters, so a client parameter named requestURL is replaced by the
        // real URI.
        requestDataMap.put("requestURL", path);
        
        //从session中取
        	requestDataMap.put("global_user_id", request.getSession().getAttribute("global_user_id"));
        	// Session values are put after the parameters and override client parameters of the
        	// same names. A missing attribute is stored as a key with a null value, not left out.
        	// request.getSession() creates a session if none exists.
        	requestDataMap.put("current_group_id", request.getSession().getAttribute("current_group_id"));
            requestDataMap.put("current_group_name", request.getSession().getAttribute("current_group_name"));
            requestDataMap.put("current_swry_dm", request.getSession().getAttribute("current_swry_dm"));
            requestDataMap.put("current_department_id", request.getSession().getAttribute("current_department_id"));
            requestDataMap.put("current_department_name", request.getSession().getAttribute("current_department_name"));
            requestDataMap.put("current_user_id", request.getSession().getAttribute("current_user_id"));
            requestDataMap.put("current_user_name", request.getSession().getAttribute("current_user_name"));
            requestDataMap.put("qx_swjg_dm", request.getSession().getAttribute("qx_swjg_dm"));
            requestDataMap.put("qx_swjg_mc", request.getSession().getAttribute("qx_swjg_mc"));
            requestDataMap.put("qx_swjg_jc", request.getSession().getAttribute("qx_swjg_jc"));
            requestDataMap.put("current_swjg_dm", request.getSession().getAttribute("current_swjg_dm"));
            requestDataMap.put("current_qxswjg_lev_name", request.getSession().getAttribute("current_qxswjg_lev_name"));
            
        
        HashMap responseDataMap = null;
        
	 	// remove() takes the control parameter out, so it is never passed on to the handler or
	 	// service. The command path is taken when StringUtil.isNullString accepts the id.
	 	String _jdlsSoaServiceId = (String) requestDataMap.remove("_jdlsSoaServiceId");
        if (StringUtil.isNullString(_jdlsSoaServiceId)) {
    	    //执行to-do的请求
	    	responseDataMap = doCommand(requestDataMap);
        } else {
        	//执行SOA服务的请求
        	String userId = (String) requestDataMap.remove("_soa_userId");
        	String password = (String) requestDataMap.remove("_soa_password");
        	// These removes also strip the credentials and flag from the map the service receives;
        	// userId and password stay null when not sent.
        	boolean globalTransaction = SysUtil.getBoolean((String) requestDataMap.remove("_soa_globalTransaction"));
        	responseDataMap = doService(_jdlsSoaServiceId,requestDataMap,userId,password,globalTransaction);
        }
        // doCommand may return null, in which case the client receives an empty line.
        String responseText = transResponseToJson(responseDataMap);

        response.setContentType(CONTENT_TYPE);
        response.setHeader("Cache-Control", "no-cache");
        PrintWriter out = response.getWriter();
        out.println(responseText);
        out.flush();
    }
    
    /**
     * 执行to-do的请求
     * @param requestDataMap
     * @return
     */
    private HashMap doCommand(HashMap requestDataMap) {
    	// A caller-supplied mapping-action-name wins; otherwise CommonAction is used.
    	if (!requestDataMap.containsKey("mapping-action-name")) {
    		requestDataMap.put("mapping-action-name", "CommonAction");
    	}

    	if (log.isDebugEnabled()) {
    		log.debug("JsonServlet请求的数据参数::" + requestDataMap);
    	}
    	HashMap responseDataMap = new ActionHandlerForCommand().handle(requestDataMap);
    	if (log.isDebugEnabled()) {
    		log.debug("返回的数据参数::" + responseDataMap);
    	}
    	return responseDataMap;
    }
    
    /**
     * 执行SOA服务
     * @param serviceId
     * @param requestDataMap
     * @param userId
     * @param password
     * @param globalTransaction
     * @return
     */
    private HashMap doService(String serviceId,HashMap requestDataMap,String userId,String password,boolean globalTransaction) {
		// The result map is returned unchanged either way; BaseServiceVO.isSuccess on its "error"
		// entry only decides whether the outcome is logged as an error or a debug message.
		HashMap responseDataMap = SoaServiceInvoker.getInstance().doService(serviceId,requestDataMap,userId,password,globalTransaction);
    	String error = (String) responseDataMap.get("error");
    	if (!BaseServiceVO.isSuccess(error)) {
    		log.error("服务" + serviceId + "执行失败,错误为:" + error);
    	} else {
    		if (log.isDebugEnabled()) {
    			log.debug("服务" + serviceId + "执行成功,返回为:" + responseDataMap);
    		}
    	}
    	return responseDataMap;
    }
    
    
    /**
     * 把返回的数据转换为JSON字串
     * @param map
     * @return
     */
    private String transResponseToJson(HashMap map) {
    	StringBuffer sb = new StringBuffer("");
    	if (map != null) {
	    	Iterator it = map.entrySet().iterator();
	    	//数据集或记录集数据
	    	if (map.size()==2) {//有DATA和error项
		        while(it.hasNext()) {
		        	Map.Entry entry=(Map.Entry)it.next();
		        	if (!entry.getKey().equals("error")) {
		        		sb.append(entry.getValue());
		        		return sb.toString();
		        	}
		        }
	        }

	    	//非数据集或记录集数据
	    	sb.append("{");
	        // Every other map becomes "key" : value pairs in HashMap iteration order. Keys are not
	        // escaped.
	        while(it.hasNext()) {
	        	Map.Entry entry=(Map.Entry)it.next();
	        	sb.append("\"").append(String.valueOf(entry.getKey())).append("\" : ");
	        	sb.append(getJsonValue(entry.getValue()));
	        	sb.append(",");
	        }
	        // A length of 1 means only "{" was written (empty map), so there is no trailing comma
	        // to remove and the result is {}. For {a=1, b=null} the text is {"a" : "1","b" : ""}.
	        if (sb.length() != 1) {
	        	sb.deleteCharAt(sb.length()-1);
			}
	    	sb.append("}");
    	}
    	// A null map yields an empty string.
    	return sb.toString();
    }
    
    /**
     * 把返回的数据value转换为JSON字串
     * @param value
     * @return
     */
    private String getJsonValue(Object value) {
    	if (value==null) {
    		// null becomes an empty JSON string, never JSON null.
    		return "\"\"";
    	}

    	String valueStr = String.valueOf(value);
    	if (valueStr.length()>0) {
    		// Text whose trimmed form starts with "{" is treated as nested JSON and inserted
    		// unescaped.
    		if (valueStr.trim().startsWith("{")) {
    			return valueStr;
    		}
    	}
    	if (valueStr.length()>2) {
    		// Likewise "[{" marks an array of objects. Other arrays, such as [1,2], fall through
    		// and are quoted.
    		if (valueStr.trim().startsWith("[{")) {
    			return valueStr;
    		}
    	}
    	// All remaining values are quoted, so Integer 5 becomes "5" and Boolean true becomes
    	// "true".
    	return "\"" + escapeJson(valueStr) + "\"";
    	
    }

    /**
     * 转义JSON字串中的特殊字符
     * @param s
     * @return
     */
    private String escapeJson(String s) {
    	StringBuffer sb = new StringBuffer(s.length() + 16);
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		switch (c) {
    		case '"': sb.append("\\\""); break;
    		case '\\': sb.append("\\\\"); break;
    		case '\n': sb.append("\\n"); break;
    		case '\r': sb.append("\\r"); break;
    		case '\t': sb.append("\\t"); break;
    		default:
    			if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
    				String hex = Integer.toHexString(c);
    				sb.append("\\u");
    				for (int j = hex.length(); j < 4; j++) {
    					sb.append('0');
    				}
    				sb.append(hex);
    			} else {
    				sb.append(c);
    			}
    		}
    	}
    	return sb.toString();
    }
 

    /**
     * Servlet销毁操作
     */
    public void destroy() {
    	LogMgr.debug(this.getClass(),"\r\n*******************************************");
    	LogMgr.debug(this.getClass(),"JSON服务停止!");
    	LogMgr.debug(this.getClass(),"*******************************************");
    }

  
}
