/*
 * Routes GET and POST requests to configured actions. The request URI, or else the URI with the
 * context path deleted, selects an ActionMapping from the shared static config. The mapping's
 * fixed parameters, the request parameters and chosen session attributes are merged into one map.
 * A named handler turns that map into a response map, optionally wrapped by a waiting page and
 * optionally copied into the session. The response's error value picks the success or fail route:
 * a script redirect to a translated action path, or a translated forward template followed by a
 * form-refill script.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p/>
 * <p>Title: 框架基础包</p>
 * <p/>
 * <p>Description: 框架的WEBFASTER模块须安放在JSPSERVLET中启动，实现MVC框架，提供模板解析功能</p>
 *
 */
public class ActionControlServlet extends HttpServlet {

    private static final long serialVersionUID = -8044215158683423020L;

    /**
     * Webfaster的总配置管理对象
     */
    private static WebfasterConfigManager config;

    /**
     * Servlet初始化
     *
     * @throws ServletException 初始化异常
     */
    public void init() throws ServletException {
        // The config is static and shared by every instance, so once any init has set it, later
        // init calls skip startup entirely.
        if (config == null) {
            LogMgr.debug(this.getClass(), "正在启动Webfaster服务...");
            try {
                // The factory is initialized with this servlet context first, and the manager is
                // then fetched for the same context.
                WebfasterFactory.getInstance().initWebfaster(this.getServletContext());
                config = WebfasterFactory.getInstance().getWebfasterConfigManager(this.getServletContext());
                LogMgr.debug(this.getClass(), "Webfaster配置初始化成功!");
            } catch (Exception ex) {
                LogMgr.error(this.getClass(), "Webfaster服务启动失败!错误为[" + ex.getMessage() + "]!");
                LogMgr.getLog(this.getClass()).error("Webfaster服务启动失败!错误为[" + ex.getMessage() + "]!", ex);
                ex.printStackTrace();
                // On failure config stays null, so each later request reaches the uninitialized
                // check in doPost and throws there instead of being routed.
                return;
            }
            LogMgr.debug(this.getClass(), "Webfaster服务已经启动...");
        }
    }

    /**
     * 处理GET请求
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET requests take exactly the same path as POST.
        doPost(request, response);
    }

    /**
     * 处理POST请求
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        LogMgr.debug(this.getClass(), "\r\n*******************************************");

        String path = request.getRequestURI();

        LogMgr.debug(this.getClass(), "[" + SysUtil.getSysDate24() + "]收到来自用户[" + request.getRemoteAddr() + "]的WEBFASTER请求,URL为::" + path);

        // Reached when init failed or has not run yet; the RuntimeException propagates to the
        // container.
        if (config == null) {
            throw new RuntimeException("Webfaster服务尚未初始化完成，请稍候。");
        }

        ActionMapping actionMapping = null;

        // The full URI is tried first, then the URI with the context path deleted, so mappings may
        // be keyed either way; e.g. /app/user/list under context /app is looked up as
        // /app/user/list, then as /user/list.
        if (config.existAction(path)) {
            actionMapping = config.getActionMapping(path);
        } else {
            String tempPath = StringUtil.deleteStr(path, request.getContextPath());
            if (config.existAction(tempPath)) {
                actionMapping = config.getActionMapping(tempPath);
            }
        }

        // With no mapping the URI is echoed HTML-escaped and no handler runs.
        if (actionMapping == null) {
            LogMgr.debug(this.getClass(), "非法请求URL[" + path + "],系统拒绝处理!");

            response.setContentType(config.getContentType());
            PrintWriter out = response.getWriter();
            out.println("非法请求URL[" + escapeHtml(path) + "],系统拒绝处理!");

            LogMgr.debug(this.getClass(), "*******************************************");
            return;
        }

        //请求参数处理（包括Session参数）
        HashMap requestDataMap = (HashMap) actionMapping.getParamMap().clone();
        // The mapping's parameter map was cloned (a shallow HashMap copy), so request values
        // override its defaults on duplicate keys without altering the shared mapping.
        requestDataMap.putAll(RequestUtils.getRequestParameterMap(request));
        requestDataMap.put("requestURL", path);
        // requestURL2 is built only after requestURL is stored, because getRequestFullURL reads it
        // from the map; session values merged below are not part of it.
        requestDataMap.put("requestURL2", getRequestFullURL(requestDataMap));
        //合并SESSION属性到请求Request
        HashMap sessionDataMap = RequestUtils.getSessionParameterMap(request);
        // Session attributes named by the mapping, then by the common list, are added only where
        // the key is still absent, so request parameters take precedence; a name missing from the
        // session is stored with a null value.
        for (int i = 0; i < actionMapping.getPassedSessionAttributeList().size(); i++) {
            String name = (String) actionMapping.getPassedSessionAttributeList().get(i);
            if (!requestDataMap.containsKey(name)) requestDataMap.put(name, sessionDataMap.get(name));
        }
        ArrayList tmpCommonList = config.getCommonPassSessionAttributeList();
        if (tmpCommonList != null) {
            for (int i = 0; i < tmpCommonList.size(); i++) {
                String name = (String) tmpCommonList.get(i);
                if (!requestDataMap.containsKey(name)) requestDataMap.put(name, sessionDataMap.get(name));
            }
        }
        // global_user_id always comes from the session, overwriting any request parameter of that
        // name.
        requestDataMap.put("global_user_id", request.getSession().getAttribute("global_user_id"));
        // CommonAction is the fallback when neither the mapping parameters nor the request name an
        // action.
        if (!requestDataMap.containsKey("mapping-action-name")) {
            requestDataMap.put("mapping-action-name", "CommonAction");
        }

        if (config.isDebug())
            LogMgr.debug(this.getClass(), "\r\n请求的数据参数::" + requestDataMap + "\r\n");
        //Handler处理
        String new_content_type = (String) requestDataMap.get("content-type");
        // A content-type value in the merged data overrides the configured one; it is set before
        // getWriter so the writer picks up its charset.
        if (!StringUtil.isNullString(new_content_type)) {
            response.setContentType(new_content_type);
        } else {
            response.setContentType(config.getContentType());
        }
        PrintWriter out = response.getWriter();
        HashMap responseDataMap = null;

        // An empty handler name skips handling and continues with an empty response map, which
        // takes the success route.
        if (!StringUtil.isNullString(actionMapping.getHandler())) {
            // With a waiting forward configured, its translated template is written and flushed
            // before the handler runs, so the browser can show it during a long call; a
            // translation error ends the request with an error page.
            if (actionMapping.isShowWaitingForward() && config.existForward("webfaster-waiting")) {
                String responseHtmlString = config.getForwardHtmlModString("webfaster-waiting");
                try {
                    responseHtmlString = ParserUtil.translate(requestDataMap, responseHtmlString);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                    dispatchToError(out, ex1.getMessage());
                    return;
                }
                out.println(responseHtmlString);
                out.flush();
            }

            // The returned map decides the route below and is also layered into the template data.
            responseDataMap = config.getActionHandlerObject(actionMapping.getHandler()).handle(requestDataMap);

            // Under the same condition that wrote the waiting page, a script clearing the page
            // body is emitted once the handler has returned.
            if (actionMapping.isShowWaitingForward() && config.existForward("webfaster-waiting")) {
                out.println("<script language = \"JavaScript\" >");
                out.println("    document.body.innerHTML = \"\";");
                out.println("</script >");
            }

            if (config.isDebug())
                LogMgr.debug(this.getClass(), "\r\n返回的数据参数::" + responseDataMap + "\r\n");

            // With session scope every response entry except the framework keys listed below is
            // copied into the session.
            if ("session".equalsIgnoreCase(actionMapping.getScope())) {
                //保存返回参数到SESSION
                for (Iterator i = responseDataMap.keySet().iterator(); i.hasNext(); ) {
                    String key = (String) i.next();
                    if (key.equals("requestURL2") ||
                            key.equals("pageId") || key.equals("p") ||
                            key.equals("mapping-action-name") || key.equals("logic-name")
                            || key.equals("pageLines") || key.equals("requestURL")
                            || key.equals("action-name") || key.equals("error") //跳过保留字
                            ) continue;
                    request.getSession().setAttribute(key, responseDataMap.get(key));
                }
            }

        } else {
            responseDataMap = new HashMap();
        }

        String forwardName = "";
        String forwardActionPath = "";

        // A missing error or the string "0" means success; any other value, such as a message set
        // by a handler, takes the fail route.
        if (responseDataMap.get("error") == null || "0".equals(responseDataMap.get("error"))) {
            forwardName = actionMapping.getSuccessForward();
            forwardActionPath = actionMapping.getSuccessAction();

            // Only on success are the listed request and response values stored in the session; a
            // null value removes that attribute, as the servlet API defines for setAttribute.
            for (int i = 0; i < actionMapping.getSaveRequestToSessionAttributeList().size(); i++) {
                String key = (String) actionMapping.getSaveRequestToSessionAttributeList().get(i);
                request.getSession().setAttribute(key, requestDataMap.get(key));
            }
            for (int i = 0; i < actionMapping.getSaveResponseToSessionAttributeList().size(); i++) {
                String key = (String) actionMapping.getSaveResponseToSessionAttributeList().get(i);
                request.getSession().setAttribute(key, responseDataMap.get(key));
            }
        } else {
            forwardName = actionMapping.getFailForward();
            forwardActionPath = actionMapping.getFailAction();
        }

        // Later putAll calls win, so session values are overridden by request values and those by
        // response values; e.g. a key present in both session and response resolves to the
        // response value.
        HashMap tempMap = new HashMap();
        String realPath = this.getServletContext().getRealPath("/");
        tempMap.put("ServletContextPath", realPath);
        tempMap.put("HttpServletRequest", request);
        tempMap.put("HttpServletResponse", response);
        tempMap.put("SESSION_ATTRIBUTE_NAME_SET", sessionDataMap.keySet());
        tempMap.putAll(sessionDataMap);
        tempMap.putAll(requestDataMap);
        tempMap.putAll(responseDataMap);
        // With no forward name the action path is itself translated as a template and the browser
        // is sent there by script.
        if (StringUtil.isNullString(forwardName)) {
            try {
                dispatchToNextAction(out, ParserUtil.translate(tempMap, forwardActionPath));
            } catch (Exception ex) {
                ex.printStackTrace();
                dispatchToError(out, ex.getMessage());
            }
        } else if (forwardName.indexOf("[%") != -1) {
            try {
                forwardName = ParserUtil.translate(tempMap, forwardName);
            } catch (Exception ex) {
                ex.printStackTrace();
                dispatchToError(out, ex.getMessage());
                return;
            }
            // An unknown forward name yields an error page rather than an exception.
            if (!config.existForward(forwardName)) {
                LogMgr.debug(this.getClass(), "FORWARD[" + forwardName + "]不存在!");
                dispatchToError(out, "FORWARD[" + forwardName + "]不存在!");
                return;
            }
            translateForwardHtmlToBrowser(actionMapping, out, requestDataMap, responseDataMap, tempMap, forwardName);
        } else {
            if (!config.existForward(forwardName)) {
                LogMgr.debug(this.getClass(), "FORWARD[" + forwardName + "]不存在!");
                dispatchToError(out, "FORWARD[" + forwardName + "]不存在!");
                return;
            }
            translateForwardHtmlToBrowser(actionMapping, out, requestDataMap, responseDataMap, tempMap, forwardName);
        }
        LogMgr.debug(this.getClass(), "*******************************************");
    }

    /**
     * 处理错误的输出信息
     *
     * @param out PrintWriter
     * @param msg 错误信息
     */
    private void dispatchToError(PrintWriter out, String msg) {
        // escapeHtml returns null for a null message, and StringBuffer appends that as the text
        // null.
        StringBuffer sb = new StringBuffer("");
        sb.append("<HTML><HEAD><TITLE>错误</TITLE></HEAD>");
        sb.append(escapeHtml(msg));
        sb.append("</HTML>");
        out.println(sb.toString());
    }

    /**
     * 将文本转换为HTML文本
     *
     * @param text 文本
     * @return HTML文本
     */
    private static String escapeHtml(String text) {
        // Replaces the five characters significant in HTML text and attributes; e.g. a<b&"c"
        // becomes a&lt;b&amp;&quot;c&quot;.
        if (text == null) return null;
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 重定向到另一个ACTION
     *
     * @param out    PrintWriter
     * @param actionPath ACTION地址
     */
    private void dispatchToNextAction(PrintWriter out, String actionPath) {
        StringBuffer sb = new StringBuffer("");
        sb.append("<HTML><HEAD><TITLE>重定向主页面</TITLE></HEAD>");
        sb.append("  <SCRIPT LANGUAGE=\"JavaScript\">");
        // Navigation is done by assigning location in a script, since an HTTP redirect is
        // impossible once output such as the waiting page has been flushed.
        sb.append("    location=\"").append(actionPath).append("\";");
        sb.append("  </SCRIPT>");
        sb.append("</HTML>");
        out.println(sb.toString());
    }

    /**
     * 避免页面的字段和WEBFASTER字段的冲突
     *
     * @param name
     * @return boolean
     */
    private boolean isReservedWord(String name) {
        // Listed keys are framework fields and are left out of the form-refill script;
        // content-type and out-charset match ignoring case.
        return (
                name.equals("requestURL") ||
                        name.equals("pageId") || name.equals("p") || name.equals("action") ||
                        name.equals("pageLines") || name.equals("rowCount") ||
                        name.equals("_targetName") || name.equals("newPageId") ||
                        name.equals("newPageLines") || name.equals("logic-name") ||
                        name.equals("mapping-action-name") ||
                        name.equals("forward_page_url") ||
                        name.equals("pageCount") || name.equals("first_page_url") ||
                        name.equals("last_page_url") || name.equals("URL") ||
                        name.equals("back_page_url") || name.equals("pageURL") ||
                        name.equals("pageURL2") || name.equalsIgnoreCase("content-type") ||
                        name.equalsIgnoreCase("out-charset") || name.equals("requestURL2") ||
                        name.equals("error") || name.equals("recordcount") ||
                        name.equals("global_user_id")
        );
    }

    /**
     * 从请求参数中获得URL
     *
     * @param requestDataMap 请求Map
     * @return URL字符串
     */
    private String getRequestFullURL(HashMap requestDataMap) {
        StringBuffer strbuf = new StringBuffer();
        // requestURL must already be present as a String; doPost stores it just before calling
        // this.
        String requestURL = (String) requestDataMap.get("requestURL");
        strbuf.append(requestURL);
        // p=1 is added when the URI has no query, so every later parameter can be joined with &;
        // e.g. /user/list with name=a gives /user/list?p=1&name=a.
        if (requestURL.indexOf("?") == -1) {
            strbuf.append("?p=1");
        }
        for (Iterator i = requestDataMap.keySet().iterator(); i.hasNext(); ) {
            String sParam = (String) i.next();
            // Routing keys are skipped; null values and values that are neither String nor
            // String[] are omitted, each array element becomes its own pair, and pair order
            // follows HashMap iteration.
            if (sParam.equals("requestURL") || sParam.equals("requestURL2") ||
                    sParam.equals("_targetName") || sParam.equals("logic-name") ||
                    sParam.equals("mapping-action-name")) continue;
            Object value = requestDataMap.get(sParam);
            if (value == null) continue;
            if (value instanceof String) {
                String sValue = (String) value;
                // The one-argument encode uses the platform default charset.
                strbuf.append("&" + sParam + "=" + URLEncoder.encode(sValue));
            } else if (value instanceof String[]) {
                String[] temp = (String[]) value;
                for (int j = 0; j < temp.length; j++) {
                    String sValue = temp[j];
                    strbuf.append("&" + sParam + "=" + URLEncoder.encode(sValue));
                }
            }
        }
        return strbuf.toString();
    }

    /**
     * 生成客户端HTML页面的Javascript的设置元素属性的语句，以便自动处理页面字段显示自动填写的功能。
     *
     * @param key   元素Key
     * @param name  元素名称
     * @param value 元素值
     * @return 返回的JS语句
     */
    private String transSetElementValueScript(String key, String name, Object value) {
        StringBuffer sb = new StringBuffer("\r\n");
        sb.append("    try{\r\n");
        // key makes each variable name unique inside the generated function; the lookup matches
        // elements by name attribute.
        sb.append("      var elements_" + key + " = document.getElementsByName(\"" + StringUtil.filterForJS(name) + "\");\r\n");
        sb.append("      if(elements_" + key + ".length>0){\r\n");
        if (value instanceof String) {
            // A single value is set on the first element with that name only.
            sb.append("          elements_" + key + "[0].value=\"" + StringUtil.filterForJS((String) value) + "\";\r\n");
        } else if (value instanceof String[]) {
            String[] values = (String[]) value;
            for (int i = 0; i < values.length; i++) {
                // The i-th value goes to the i-th element of that name, so array values map to
                // same-named fields in document order.
                sb.append("          elements_" + key + "[" + i + "].value=\"" + StringUtil.filterForJS(values[i]) + "\";\r\n");
            }
        } else {
            // Other value types produce no fragment at all.
            return "";
        }
        sb.append("      }\r\n");
        // A browser error, e.g. fewer elements than array values, is swallowed per fragment so the
        // remaining fields are still set.
        sb.append("    }catch(ex){}\r\n");
        return sb.toString();
    }

    /**
     * 解析模板HTML，并将其输出输出给客户端浏览器
     *
     * @param actionMapping   ActionMapping
     * @param out             客户端输出
     * @param requestDataMap  请求数据参数Map
     * @param responseDataMap 返回请求数据参数Map
     * @param transDataMap    翻译的数据Map
     * @param forwardName     FORWARD名称
     * @throws ServletException
     * @throws IOException
     */
    public void translateForwardHtmlToBrowser(
            ActionMapping actionMapping, PrintWriter out,
            HashMap requestDataMap, HashMap responseDataMap,
            HashMap transDataMap, String forwardName)
            throws ServletException, IOException {
        String responseHtmlString = config.getForwardHtmlModString(forwardName);
        // With no data map the template is written untranslated and no refill script is added.
        if (transDataMap != null) {
            try {
                responseHtmlString = ParserUtil.translate(transDataMap, responseHtmlString);
            } catch (Exception ex) {
                ex.printStackTrace();
                dispatchToError(out, ex.getMessage());
                return;
            }
            /**处理元素自动显示功能*/
            if (!config.isXmlOutput()) {
                HashMap tmpMap = new HashMap();
                tmpMap.putAll(requestDataMap);
                tmpMap.putAll(responseDataMap);
                StringBuffer javascript = new StringBuffer("");
                String key = "";
                int elementIndex = 1;
                Object value = null;
                javascript.append("<script language=\"JavaScript\" type=\"text/JavaScript\">\r\n\r\n");
                javascript.append("function resetRequestParameter(){\r\n");
                javascript.append("    _resetRequestParameter(true);\r\n");
                javascript.append("}\r\n\r\n");
                javascript.append("function _resetRequestParameter(resetForm){\r\n");
                javascript.append("    for(var j = 0; j<document.forms.length;j++){\r\n");
                javascript.append("       var myform = document.forms[j];\r\n");
                javascript.append("      if(resetForm){ try{myform.reset();}catch(ex){}}\r\n");
                javascript.append("    }\r\n");
                // Each non-reserved key gets a fragment keyed by a running index plus ten random
                // characters, e.g. 1_ followed by the random text.
                for (Iterator i = tmpMap.keySet().iterator(); i.hasNext(); ) {
                    String name = (String) i.next();
                    if (isReservedWord(name)) continue;
                    value = tmpMap.get(name);
                    key = elementIndex + "_" + SysUtil.getRandomStr(10);
                    javascript.append(this.transSetElementValueScript(key, name, value));
                    elementIndex++;
                }
                javascript.append("}\r\n\r\n");
                // When set, the refill routine runs as soon as the script executes, without
                // resetting forms, so fields show the values on load.
                if (actionMapping.isSaveAttributeForward()) {
                    javascript.append("//强制保存参数\r\n_resetRequestParameter(false);\r\n\r\n");
                }
                javascript.append("</script>\r\n");
                responseHtmlString = responseHtmlString + "\r\n" + javascript.toString();
            }
            /**处理结束***************************/
        }
        // An out-charset request value converts the page from the configured encoding before
        // writing; otherwise it is written as is.
        String out_charset = (String) requestDataMap.get("out-charset");
        if (!StringUtil.isNullString(out_charset)) {
            out.println(StringUtil.convertString(responseHtmlString, config.getEncoding(), out_charset));
        } else {
            out.println(responseHtmlString);
        }
        out.flush();
    }

    /**
     * 停止Servlet
     */
    public void destroy() {
        LogMgr.debug(this.getClass(), "\r\n*******************************************");
        LogMgr.debug(this.getClass(), "Webfaster服务停止!");
        LogMgr.debug(this.getClass(), "*******************************************");
    }

    /**
     * 取得WebfasterConfigManager
     *
     * @return WebfasterConfigManager
     */
    public WebfasterConfigManager getWebfasterConfigManager() {
        return config;
    }

    /**
     * 设置WebfasterConfigManager
     *
     * @param webfasterConfigManager WebfasterConfigManager
     */
    public void setWebfasterConfigManager(WebfasterConfigManager webfasterConfigManager) {
        // The config is static, so setting it here changes it for every instance of this servlet.
        config = webfasterConfigManager;
    }
}
