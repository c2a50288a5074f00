/*
 * Returns file contents produced by ActionHandlerForCommand to the browser. The request parameters
 * go to it as a map, with the action name fixed to CommonAction and the logic name defaulting to
 * ReadFile. When it reports error "0", its data bytes are written as an octet stream, optionally
 * as a named attachment or cut down to the text of one XML node; otherwise an HTML page with a
 * JavaScript alert of the error text is returned.
 */
package cn.com.lanbemex.foundation.web;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.webfaster.ActionHandlerForCommand;
import cn.com.lanbemex.foundation.webfaster.RequestUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 读取文件的servlet，get请求交给post处理。
 * save_file_name为真时以下载框方式返回并带上文件名；
 * 指定xml_node_name时只返回该xml节点的内容。
 */
public class OpenFileServlet extends HttpServlet
{
  private static final String CONTENT_TYPE = "text/html; charset=GBK";

  public void init() throws ServletException
  {
  }

  /**Process the HTTP Get request*/
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    doPost(request, response);
  }

  /**Process the HTTP Post request*/
  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    HashMap inputMap = RequestUtils.getRequestParameterMap(request);
    String xml_node_name = (String) inputMap.get("xml_node_name");
    ActionHandlerForCommand action;
    // Always overrides any action name from the request.
    inputMap.put("mapping-action-name", "CommonAction");
    if (StringUtil.isNullString((String) inputMap.get("logic-name")))
        inputMap.put("logic-name", "ReadFile");
    LogMgr.debug(this.getClass(), "inputMap:" + inputMap);
    // save_file_name switches both the attachment header and the page's behaviour after an error.
    boolean saveFileName = SysUtil.getBoolean((String) inputMap
            .get("save_file_name"));
    action = new ActionHandlerForCommand();

    HashMap outPutMap = action.handle(inputMap);
    String error = (String) outPutMap.get("error");
    byte[] data = (byte[]) outPutMap.get("data");

    // "0" is the only error value treated as success.
    if (error.equals("0"))
    {

      response.setContentType("APPLICATION/OCTET-STREAM");
      // The download name is the last path element of the "file" parameter, e.g.
      // "/data/a/report.xml" gives report.xml.
      if (saveFileName)
        response.setHeader("Content-Disposition",
                "attachment; filename=\""
                        + (new File((String) inputMap.get("file"))).getName()
                        + "\"");
      if (data != null)
      {
        if (!StringUtil.isNullString(xml_node_name))
        {
          // Bytes are decoded and re-encoded with the platform default charset, and the first
          // element with that name supplies the text.
          data = StringUtil.toUnEncodedXml(
                  XmlUtil.getFirstElementNode(new String(data), xml_node_name)
                          .getValueStr()).getBytes();
        }
        response.getOutputStream().write(data);
      }
    }
    else
    {
      response.setContentType(CONTENT_TYPE);
      PrintWriter out = response.getWriter();

      out.println("<script language=\"JavaScript\" >");
      out.println("alert(\"" + escapeJsString(error) + "\");");
      // For a download the page goes back in history; otherwise it closes the window.
      if (saveFileName)
        out.println("history.go(-1);");
      else
        out.println("window.close();");
      out.println("</script>");
      out.close();
    }

  }

  /**把文本转成可放进JavaScript双引号字符串的形式*/
  private static String escapeJsString(String s)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<'
              || c == '>' || c == '&' || c == 0x2028 || c == 0x2029)
      {
        String h = Integer.toHexString(c);
        sb.append("\\u");
        for (int j = h.length(); j < 4; j++)
          sb.append('0');
        sb.append(h);
      }
      else
        sb.append(c);
    }
    return sb.toString();
  }

  /**Clean up resources*/
  public void destroy()
  {
  }
}
