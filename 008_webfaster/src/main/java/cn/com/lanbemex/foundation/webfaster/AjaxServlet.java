/*
 * Turns each AJAX request into a flat XML reply. GET is handled the same way as POST. doPost
 * gathers the request parameters into a map and adds the request URI and the session's user id. It
 * then picks one of two paths. If the map has no `_jdlsSoaServiceId`, doCommand passes the map to
 * ActionHandlerForCommand. Otherwise doService removes the SOA credentials from the map and calls
 * SoaServiceInvoker. Whichever map comes back is written by transResponseToXml as one child
 * element per key under `<response>`.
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AjaxServlet
    extends HttpServlet
{
  /**
   * GBK here must match the encoding declared in transResponseToXml's XML header, so change both
   * together.
   */
  private static final String CONTENT_TYPE = "text/xml; charset=GBK";

  //Initialize global variables
  public void init() throws ServletException
  {
    LogMgr.debug(getClass(), "\r\n*******************************************");
    LogMgr.debug(getClass(), "AJAX服务已经启动...");
    LogMgr.debug(getClass(), "*******************************************");
  }

  //Process the HTTP Get request
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    //我们不区分get请求,当做post请求处理
    doPost(request,response);
  }

  //Process the HTTP Post request
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      LogMgr.debug(getClass(), "\r\n*******************************************");
      String path = request.getRequestURI();
      LogMgr.debug(getClass(),
                   new StringBuffer().append("[").append(SysUtil.getSysDate24()).append("]")
                   .append("收到来自用户[").append(request.getRemoteAddr()).append("]的AJAX请求,URL为::").append(path).toString());
      //获取请求数据
      HashMap requestDataMap = RequestUtils.getRequestParameterMap(request);

      // 记录发出请求的URL
      requestDataMap.put("requestURL", path);

      
      //用户标识从session中取
      Object user_id=request.getSession().getAttribute("global_user_id");
      // This put replaces any `global_user_id` the client sent as a parameter, so handlers only
      // see the session value. getSession() creates a session if none exists, and the value is
      // null when the attribute is unset.
      requestDataMap.put("global_user_id", user_id);


      HashMap responseDataMap = null;

      //未启用中间件
      String _jdlsSoaServiceId = (String) requestDataMap.remove("_jdlsSoaServiceId");
      // remove() takes the routing key out of the map, so the handler or service never receives it
      // as data. A value that isNullString treats as empty selects the local command path.
      if (StringUtil.isNullString(_jdlsSoaServiceId)) {
        responseDataMap = doCommand(requestDataMap);
      }
      else {
        // The SOA credentials and the transaction flag are also removed before the call, so they
        // are not forwarded as ordinary request data.
        String userId = (String) requestDataMap.remove("_soa_userId");
        String password = (String) requestDataMap.remove("_soa_password");
        boolean globalTransaction = SysUtil.getBoolean( (String) requestDataMap.remove(
            "_soa_globalTransaction"));
        responseDataMap = doService(_jdlsSoaServiceId, requestDataMap, userId, password,
                                    globalTransaction);
      }

      // A null map still produces a well-formed document holding an empty `<response>` element.
      String responseXml = transResponseToXml(responseDataMap);

      response.setContentType(CONTENT_TYPE);
      response.setHeader("Cache-Control", "no-cache");
      PrintWriter out = response.getWriter();
      out.println(responseXml);
      out.flush();
      LogMgr.debug(getClass(), "*******************************************");
    }

    //HashMap转xml
  private String transResponseToXml(HashMap map)
  {
    StringBuffer sb = new StringBuffer("");
    sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n");
    sb.append("<response>\r\n");
    if (map != null)
    {
      // Elements come out in HashMap iteration order, not insertion order. Keys become element
      // names without escaping, while values are XML-encoded. A null value is written as the text
      // "null" because of String.valueOf.
      Iterator i = map.keySet().iterator();
      while (i.hasNext())
      {
        String key = (String) i.next();
        sb.append("  <").append(key).append(">");
        sb.append(StringUtil.toEncodedXml(String.valueOf(map.get(key))));
        sb.append("</").append(key).append(">\r\n");
      }
    }
    sb.append("</response>\r\n");
    return sb.toString();
  }

    private HashMap doCommand(HashMap requestDataMap) {
        // The default action name applies only when the key is absent. A key that is present with
        // a null value is left untouched.
        if(!requestDataMap.containsKey("mapping-action-name")){
            requestDataMap.put("mapping-action-name","CommonAction");
        }
      LogMgr.debug(getClass(),
                   new StringBuffer().append("\r\nAjaxServlet请求的数据参数::").append(requestDataMap)
                   .append("\r\n").toString());
      // A new handler is created for every request, so no handler state carries over between
      // requests.
      HashMap responseDataMap = new ActionHandlerForCommand().handle(requestDataMap);
      LogMgr.debug(getClass(),
                   new StringBuffer().append("\r\n返回的数据参数::").append(responseDataMap)
                   .append("\r\n").toString());
      return responseDataMap;
    }

  //短服务
  private HashMap doService(String serviceId, HashMap requestDataMap, String userId,
                            String password, boolean globalTransaction)
  {
    //开始执行服务
    HashMap responseDataMap = SoaServiceInvoker.getInstance().doService(serviceId,
        requestDataMap, userId, password, globalTransaction);
    //查看服务是否执行成功
    String error = (String) responseDataMap.get("error");
    // A failed service is only logged at info level. Its map, including the `error` entry, is
    // still returned and serialized for the client.
    if (!BaseServiceVO.isSuccess(error)) {
      LogMgr.info(getClass(),
                   new StringBuffer().append("服务").append(serviceId).append("执行失败,错误为:").append(error)
                   .toString());
    } else {
      LogMgr.debug(getClass(),
                   new StringBuffer().append("服务").append(serviceId).append("执行成功,返回为:").append(responseDataMap)
                   .toString());
    }
    return responseDataMap;
  }

  //Clean up resources
  public void destroy()
  {
    // Shutdown only logs a message; the servlet holds no resources of its own to release.
    LogMgr.debug(getClass(), "\r\n*******************************************");
    LogMgr.debug(getClass(), "AJAX服务停止!");
    LogMgr.debug(getClass(), "*******************************************");
  }
}
