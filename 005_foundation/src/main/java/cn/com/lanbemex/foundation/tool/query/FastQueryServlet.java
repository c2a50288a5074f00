/*
 * Serves query pages over HTTP by handing each request to QueryManager. init reads servlet
 * parameters once into static fields that every request shares: session attributes to drop, an
 * optional waiting page and an optional error URL. doGet defers to doPost. doPost merges session
 * and request values into one map, adds the request URI and a rebuilt full URL, then shows,
 * executes or reloads the query named by queryId. Failures are caught and answered either with a
 * script redirect to the error URL or with an escaped message.
 */
package cn.com.lanbemex.foundation.tool.query;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.webfaster.RequestUtils;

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
 * FastQueryServlet
 *
 * <p>Title: fastquery</p>
 *
 * <p>Description: fast query model for web!</p>
 *
 */
public class FastQueryServlet
    extends HttpServlet
{
  // Class Variables
  //----------------------------------------------------------------------
  private static final String CONTENT_TYPE = "text/html; charset=GBK";
  /**
   * Names of session attributes that doPost removes before merging, so they never reach the query
   * parameters; filled from a comma-separated init parameter.
   */
  private static ArrayList ignoreSessionAttributeList = null;

  /**
   * Contents of the forwardFile page, read once at init. When set, it is sent before an execute
   * runs so the client sees it while waiting, and a script blanks it afterwards.
   */
  private static String forwardHtml = null;
  private static String errorUrl = null;

  // Constructors
  //----------------------------------------------------------------------
  /**
   * 构造函数
   */
  public FastQueryServlet()
  {
    // 构造函数
  }

  // Public Methods
  //----------------------------------------------------------------------
  /**
   * Reads the servlet init parameters: the session attributes to ignore,
   * the optional forward page and the optional error page URL.
   *
   * @throws ServletException If an exception occurs that interrupts the
   *                          servlet's normal operation.
   */
  public void init()
      throws ServletException
  {

    String s = getServletConfig().getInitParameter("ignore-session-attribute-list");
    ignoreSessionAttributeList = SysUtil.translateStringToArrayList(s, ",");

    String forwardFile = getServletConfig().getInitParameter("forwardFile");

    if (!StringUtil.isNullString(forwardFile))
    {
      forwardHtml = FileUtil.readFile(super.getServletContext().getRealPath(
          forwardFile));
    }

    // When errorUrl is configured, query failures redirect there instead of printing the exception
    // message.
    errorUrl = getServletConfig().getInitParameter("errorUrl");
  }

  /**
   * Process the "GET" request from the client by calling
   * <code>doPost()</code>.
   * The method is included to conform to the <code>Servlet</code>
   * interface.
   *
   * @param request The client's request.
   * @param response The servlet's response.
   * @throws ServletException If an exception occurs that interferes with the
   *                          servlet's normal operation.
   * @throws IOException      If an I/O error occurs.
   */
  public void doGet(
      HttpServletRequest request,
      HttpServletResponse response)
    throws ServletException, IOException
  {
    doPost(request, response);
  }

  /**
   * Rebuilds the request as a GET URL from the merged map, which includes session values. It
   * starts at requestURL and appends every other String or String[] value as an encoded name=value
   * pair, repeating the name for multi-valued ones. Example: requestURL "/q" with queryId "a b"
   * gives "/q?p=1&queryId=a+b", with pairs in HashMap iteration order.
   */
  private String getRequestFullURL(HashMap requestDataMap)
  {
    // 依分析情况构造成URL
    StringBuffer strbuf = new StringBuffer();
    String requestURL = (String) requestDataMap.get("requestURL");

    strbuf.append(requestURL);

    // A placeholder p=1 starts the query string so that every later pair can begin with "&".
    if (requestURL.indexOf("?") == -1)
    {
      strbuf.append("?p=1");
    }

    for (Iterator i = requestDataMap.keySet().iterator(); i.hasNext(); )
    {
      // 得到参数名
      String sParam = (String) i.next();

      // Keys that doPost adds itself or that are used for routing are left out of the rebuilt URL.
      if (sParam.equals("requestURL")
          || sParam.equals("requestURL2")
          || sParam.equals("_targetName")
          || sParam.equals("logic-name")
          || sParam.equals("mapping-action-name"))
      {
        continue;
      }

      Object value = requestDataMap.get(sParam);

      if (value != null)
      {
        if (value instanceof String)
        {
          //得到参数值
          String sValue = (String) value;
          // The one-argument URLEncoder.encode uses the platform default charset, so whatever
          // decodes the URL must match it.
          strbuf.append("&" + sParam + "=" + URLEncoder.encode(sValue));
        }
        else if (value instanceof String[])
        {
          String[] temp = (String[]) value;

          for (int j = 0; j < temp.length; j++)
          {
            //得到参数值
            String sValue = temp[j];
            strbuf.append("&" + sParam + "=" + URLEncoder.encode(sValue));
          }
        }
      }
    }

    return strbuf.toString();
  }

  // 转义HTML特殊字符
  private static String escapeHtml(String s)
  {
    // Replaces the five HTML-special characters with entities so the queryId and exception text
    // echoed to the page show as plain text; all other characters pass unchanged.
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);

      switch (c)
      {
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '&':
          sb.append("&amp;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\'':
          sb.append("&#39;");
          break;
        default:
          sb.append(c);
      }
    }

    return sb.toString();
  }

  /**
   * Process the HTTP "POST" request, show, execute or reload the query
   * and send response
   *
   * @param request The client's request.
   * @param response The servlet's response.
   * @throws ServletException If an exception occurs that interferes with the
   *                          servlet's normal operation.
   * @throws IOException      If an I/O error occurs.
   */
  public void doPost(
      HttpServletRequest request,
      HttpServletResponse response)
      throws ServletException, IOException
  {
    response.setContentType(CONTENT_TYPE);
    response.setHeader("Cache-Control", "no-cache");

    PrintWriter out = response.getWriter();

    // debug信息
    LogMgr.debug(getClass(), "\r\n*******************************************");
    String path = request.getRequestURI();
    LogMgr.debug(
        getClass(),
        "FastQueryServlet[" + SysUtil.getSysDate24() + "]收到来自用户[" +
        request.getRemoteAddr() + "]的查询请求,它的URL为::" + path);

    try
    {
      // 得到request中的参数
      HashMap requestDataMap = RequestUtils.getRequestParameterMap(request);

      // 得到session中的参数
      HashMap sessionDataMap = RequestUtils.getSessionParameterMap(request);

      // 处理忽略参数
      for (int i = 0; i < ignoreSessionAttributeList.size(); i++)
      {
        // 删除会话中的属性
        sessionDataMap.remove(ignoreSessionAttributeList.get(i));
      }

      // 存储数据
      HashMap map = new HashMap();
      // Session values go in first and request values second, so a request parameter overrides a
      // session attribute with the same name; requestURL must then be put before getRequestFullURL
      // runs, since the URL starts from it.
      map.putAll(sessionDataMap);
      map.putAll(requestDataMap);

      // 设置当前url
      map.put("requestURL", path);

      // 设置全请求串
      map.put("requestURL2", getRequestFullURL(map));

      LogMgr.debug(
          getClass(),
          "\r\n请求的数据参数::" + map + "\r\n");

      String queryId = (String) map.get("queryId");
      String queryAction = (String) map.get("queryAction");

      if (StringUtil.isNullString(queryId))
      {
        out.println("清传递queryId参数!");
        LogMgr.debug(
            getClass(), "*******************************************");
        return;
      }

      // The id is checked before any action, so even reload needs an existing queryId.
      // QueryManager's show and execute rely on this check, because they look the query up without
      // a null test.
      if (!QueryManager.getInstance().existQuery(queryId))
      {
        out.println("queryId[" + escapeHtml(queryId) + "]不存在!");
        LogMgr.debug(
            getClass(), "*******************************************");
        return;
      }

      // An absent queryAction means show, and any value other than execute or reload also falls
      // through to show.
      if (StringUtil.isNullString(queryAction))
      {
        queryAction = "show";
      }

      String responseHtml = "";

      if ("execute".equalsIgnoreCase(queryAction))
      {
        // Flushing the waiting page before the query runs lets the browser render it during a long
        // execution; the script afterwards empties the page body so only the result that follows
        // stays visible.
        if (!StringUtil.isNullString(forwardHtml))
        {
          out.println(forwardHtml);
          out.flush();
        }

        responseHtml = QueryManager.getInstance().executeQuery(queryId, map);

        if (!StringUtil.isNullString(forwardHtml))
        {
          out.println("<script language = \"JavaScript\" >");
          out.println("    document.body.innerHTML = \"\";");
          out.println("</script >");
        }
      }
      else if ("reload".equalsIgnoreCase(queryAction))
      {
        // Reload re-reads the configuration files into the shared maps; the queryId only had to
        // exist beforehand.
        QueryManager.getInstance().reload();
        responseHtml = "query重新初始化成功";
      }
      else
      {
        responseHtml = QueryManager.getInstance().showQuery(queryId, map);
      }

      out.println(responseHtml);
      out.flush();
      LogMgr.debug(getClass(), "*******************************************");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // An execute may already have sent the waiting page, so it is cleared here too before the
      // error output.
      if (!StringUtil.isNullString(forwardHtml))
      {
        out.println("<script language = \"JavaScript\" >");
        out.println("    document.body.innerHTML = \"\";");
        out.println("</script >");
      }
      // 配置了错误页面时跳转过去
      if (!StringUtil.isNullString(errorUrl))
      {
        String url = "";

        String msg = "查询执行异常";

        // The error text is joined with "?" or "&" depending on whether errorUrl already has a
        // query string, e.g. "/err.jsp" becomes "/err.jsp?error=...".
        if (errorUrl.indexOf("?") == -1)
        {
          url = errorUrl +
              "?error=" + URLEncoder.encode(msg);
        }
        else
        {
          url = errorUrl +
              "&error=" + URLEncoder.encode(msg);
        }

        // 返回错误页面
        StringBuffer sb = new StringBuffer("");

        // A small page whose script sets location performs the redirect from inside the body
        // already being written.
        sb.append(
            "<HTML><HEAD><TITLE>重定向主页面</TITLE></HEAD>");

        sb.append(
            "  <SCRIPT LANGUAGE=\"JavaScript\">"
            );

        sb.append("    location=\"" + url + "\";");

        sb.append(
            "  </SCRIPT>"
            );

        sb.append("</HTML>");

        out.println(sb.toString());
      }
      else
      {
        // String.valueOf turns a null exception message into the text "null" before escaping.
        out.println("查询执行异常:" + escapeHtml(String.valueOf(ex.getMessage())));
        out.flush();
      }
    }
  }

  public void destroy()
  {
    // 什么也不做
  }

}
