/*
 * Handles configured action URLs. doPost finds an ActionMapping for the request path and builds a
 * request map from the mapping defaults, request parameters, selected session attributes and
 * global_user_id. It runs the mapping's handler and picks the success or fail target from the
 * handler's "error" value, copying configured values into the session on success. It then writes
 * either a script redirect to a translated action path or a forward template rendered through
 * ParserUtil.translate. The WebfasterConfigManager sits in a static field shared by all instances
 * and set through setWebfasterConfigManager. Requests are refused until it is set.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Webfaster的Action请求处理的Servlet
 */
public class SimpleActionControlServlet extends ActionControlServlet {

    private static final Logger log = Logger.getLogger(SimpleActionControlServlet.class);
    private static final long serialVersionUID = 6791260531839327266L;
    /**
     * Static, so it is one value for every instance; null means Webfaster is not yet initialised.
     */
    private static WebfasterConfigManager config;

    /**
     * 构造方法
     *
     */
    public SimpleActionControlServlet() {
	}

   /**
     * 处理Post方法的请求
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String path = request.getRequestURI();
        if (log.isDebugEnabled()) {
            log.debug(
                    "[" + SysUtil.getSysDate24() +
                    "]收到来自用户[" + request.getRemoteAddr() +
                    "]的WEBFASTER请求,URL为::" +
                    path );
        }

        if (config == null) {
            throw new RuntimeException("Webfaster服务尚未初始化完成，请稍候。");
        }

        ActionMapping actionMapping = null;
        if (config.existAction(path)) {
            actionMapping = config.getActionMapping(path);
        } else {
            // The second lookup uses the path after StringUtil.deleteStr with the context path, so
            // mappings may be keyed with or without the context prefix.
            String tempPath = StringUtil.deleteStr(path,request.getContextPath());
            if (config.existAction(tempPath)) {
            	actionMapping = config.getActionMapping(tempPath);
            }
        }
        if (actionMapping==null) {
            log.info("非法请求URL["+path+"],系统拒绝处理!");
            response.setContentType(config.getContentType());
            PrintWriter out = response.getWriter();
            // The path is logged raw but HTML-escaped before it is echoed to the browser.
            out.println("非法请求URL["+escapeHtml(path)+"],系统拒绝处理!");
            return;
        }

        // The mapping's defaults are cloned so per-request puts never change the shared mapping.
        // Request parameters are added afterwards and override defaults of the same name.
        HashMap requestDataMap = (HashMap) actionMapping.getParamMap().clone();
        requestDataMap.putAll(RequestUtils.getRequestParameterMap(request));
        requestDataMap.put("requestURL", path);
        HashMap sessionDataMap = RequestUtils.getSessionParameterMap(request);
        // Listed session attributes override parameters of the same name; absent ones are stored
        // as null values. The common list from the config is applied after this and wins on
        // duplicates.
        for (int i=0; i<actionMapping.getPassedSessionAttributeList().size(); i++) {
        	String name = (String) actionMapping.getPassedSessionAttributeList().get(i);
        	requestDataMap.put(name, sessionDataMap.get(name));
        }

        ArrayList tmpCommonList = config.getCommonPassSessionAttributeList();
        if (tmpCommonList != null) {
        	for (int i=0; i<tmpCommonList.size(); i++) {
        		String name = (String) tmpCommonList.get(i);
        		requestDataMap.put(name, sessionDataMap.get(name));
        	}
        }
        
        //从session中取
        requestDataMap.put("global_user_id", request.getSession().getAttribute("global_user_id"));

        // Keeps a supplied action name; otherwise CommonAction is used.
        if (!requestDataMap.containsKey("mapping-action-name")) {
        	requestDataMap.put("mapping-action-name", "CommonAction");
        }

        if (config.isDebug()) {
            log.debug("请求的数据参数::" + requestDataMap);
        }

        // A content-type entry from a parameter, mapping default or session overrides the
        // configured type. It must be set before getWriter, or the writer's charset would not
        // follow it.
        String new_content_type = (String)requestDataMap.get("content-type"); 
        if(!StringUtil.isNullString(new_content_type)){
        	response.setContentType(new_content_type);
        }else{
        	response.setContentType(config.getContentType());
        }
        
        PrintWriter out = response.getWriter();

        HashMap responseDataMap = null;
        // Without a handler the response map is empty, so "error" is null and the success targets
        // are used.
        if (!StringUtil.isNullString(actionMapping.getHandler())) {
            responseDataMap = config.getActionHandlerObject(actionMapping.getHandler()).handle(requestDataMap);

            if (log.isDebugEnabled()) {
                log.debug("返回的数据参数::" + responseDataMap);
            }
            // With session scope, every response entry except the listed control keys is copied
            // into the session.
            if ("session".equalsIgnoreCase(actionMapping.getScope())) {
                Iterator iter = responseDataMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    if (!key.equals("requestURL2") 
                    		&& !key.equals("pageId")
                    		&& !key.equals("p")
                    		&& !key.equals("mapping-action-name") 
                    		&& !key.equals("logic-name")
                    		&& !key.equals("pageLines")
                    		&& !key.equals("requestURL") 
                    		&& !key.equals("action-name")
                    		&& !key.equals("error")) {
                    	request.getSession().setAttribute(key, responseDataMap.get(key));
                    }
                }
            }
        } else {
			responseDataMap = new HashMap();
		}

        String forwardName = "";
        String forwardActionPath = "";
        // Success means "error" is absent or equal to the String "0". Any other value takes the
        // fail targets, including Integer 0, since "0".equals(Integer 0) is false.
        if (responseDataMap.get("error") != null && !"0".equals(responseDataMap.get("error"))) {
            forwardName = actionMapping.getFailForward();
            forwardActionPath = actionMapping.getFailAction();
        } else {
            forwardName = actionMapping.getSuccessForward();
            forwardActionPath = actionMapping.getSuccessAction();
            //存session
            String key;
            // The save-to-session lists are applied only on success.
            for (int i = 0; i < actionMapping.getSaveRequestToSessionAttributeList().size(); i++) {
                key = (String) actionMapping.getSaveRequestToSessionAttributeList().get(i);
                request.getSession().setAttribute(key, requestDataMap.get(key));
            }
            for (int i = 0; i < actionMapping.getSaveResponseToSessionAttributeList().size(); i++) {
                key = (String) actionMapping.getSaveResponseToSessionAttributeList().get(i);
                request.getSession().setAttribute(key, responseDataMap.get(key));
            }
        }

        // 动态FORWARD处理
        HashMap tempMap = new HashMap();
        // Context for template translation. Later putAll calls win, so response values override
        // request values, request values override session values, and all three override the four
        // fixed entries on name clashes.
        String realPath = getServletContext().getRealPath("/");
        tempMap.put("ServletContextPath",realPath);
        tempMap.put("HttpServletRequest",request);
        tempMap.put("HttpServletResponse",response);
        tempMap.put("SESSION_ATTRIBUTE_NAME_SET",sessionDataMap.keySet());
        tempMap.putAll(sessionDataMap);
        tempMap.putAll(requestDataMap);
        tempMap.putAll(responseDataMap);

        // An empty forward name means a browser-side redirect to the translated action path; a
        // translation failure renders the error page instead.
        if (StringUtil.isNullString(forwardName)) {
        	try {
				dispatchToNextAction(out, ParserUtil.translate(tempMap,forwardActionPath));
			} catch (Exception ex) {
				log.error(ex);
    			dispatchToError(out, ex.getMessage());
			}
        } else {
        	translateForwardHtmlToBrowser(config, actionMapping, out, requestDataMap, responseDataMap, tempMap,forwardName);
        }
    }
    
    /**
     * Writes a minimal HTML error page; the message is HTML-escaped first.
     */
    private void dispatchToError(PrintWriter out, String msg) {
    	StringBuffer sb = new StringBuffer("");
        sb.append("<HTML><HEAD><TITLE>错误</TITLE></HEAD>");
        sb.append(escapeHtml(msg));
        sb.append("</HTML>");
        out.println(sb.toString());
    }
    
    private static String escapeHtml(String s) {
        return StringUtil.filterForHtml(String.valueOf(s));
    }

    /**
     * A null string becomes the text null.
     */
    private static String escapeJs(String s) {
        if (s == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') sb.append("\\\\");
            else if (c == '"') sb.append("\\\"");
            else if (c < 0x20 || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c == 0x2028 || c == 0x2029) {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            } else sb.append(c);
        }
        return sb.toString();
    }

    private void dispatchToNextAction(PrintWriter out, String actionPath) {
    	StringBuffer sb = new StringBuffer("");
        sb.append("<HTML><HEAD><TITLE>重定向主页面</TITLE></HEAD>");
        sb.append("  <SCRIPT LANGUAGE=\"JavaScript\">");
    	// Escaping keeps the path inside the double-quoted JavaScript string.
    	sb.append("    location=\"").append(escapeJs(actionPath)).append("\";");
        sb.append("  </SCRIPT>");
        sb.append("</HTML>");
        out.println(sb.toString());
    }
    
    private void translateForwardHtmlToBrowser(WebfasterConfigManager webfasterConfigManager,
                                               ActionMapping actionMapping,
                                               PrintWriter out,
                                               HashMap requestDataMap,
                                               HashMap responseDataMap,
                                               HashMap transDataMap,
                                               String forwardName) throws
            ServletException, IOException {
        // A forward name containing "[%" is itself translated first, so the chosen template can
        // depend on request or response data.
        if (forwardName.indexOf("[%") != -1) {
            try {
            	forwardName = ParserUtil.translate(transDataMap, forwardName);
			} catch (Exception ex) {
				log.error(ex);
    			dispatchToError(out, ex.getMessage());
    			return;
			}
        }
        // An unknown forward name is logged and reported to the browser instead of rendering.
        if (!webfasterConfigManager.existForward(forwardName)) {
            log.error(
                "FORWARD[" + forwardName + "]不存在!");
            dispatchToError(out, "FORWARD[" + forwardName + "]不存在!");
            return;
        }

        String responseHtmlString = webfasterConfigManager.getForwardHtmlModString(forwardName);
        if (transDataMap != null) {
        	try
			{
        		// The template is filled from the merged context; any translation exception ends
        		// with the error page and nothing else is written.
        		responseHtmlString = ParserUtil.translate(transDataMap, responseHtmlString);
			}
			catch (Exception ex)
			{
				log.error(ex);
    			dispatchToError(out, ex.getMessage());
    			return;
			}
        }

        String out_charset = (String)requestDataMap.get("out-charset");
        if(!StringUtil.isNullString(out_charset)){
        	// With out-charset set, the text is converted from the static config's encoding, which
        	// doPost also passes as webfasterConfigManager. The response content type is left
        	// unchanged.
        	out.println(StringUtil.convertString(responseHtmlString, 
        			config.getEncoding(), out_charset));
        }else{
        	 out.println(responseHtmlString);
        }
        out.flush();
    }
    

    /**
     * 获取Webfaster配置档
     *
     * @return
     */
    public WebfasterConfigManager getWebfasterConfigManager() {
        return config;
    }

    /**
     * 设置Webfaster配置档
     *
     * @param webfasterConfigManager
     */
    public void setWebfasterConfigManager(WebfasterConfigManager webfasterConfigManager) {
        // Assigns the shared static field, so the last call affects every instance.
        SimpleActionControlServlet.config = webfasterConfigManager;
    }

}
