/*
 * Serves the bytes of a file fetched through a command action, or a script alert when the action
 * reports an error. GET and POST take the same path. Request parameters become a map, the action
 * and logic defaults are filled in, and the map goes to ActionHandlerForCommand. The result's
 * "error" and "data" entries then choose the response: raw octet-stream bytes, optionally narrowed
 * to one XML element's text, or a small HTML page.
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
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpenFileServlet extends HttpServlet {
  private static final String HTML_CONTENT_TYPE = "text/html; charset=GBK";

  public void destroy() {
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    HashMap inputMap = RequestUtils.getRequestParameterMap(request);
    String xmlNodeName = (String) inputMap.get("xml_node_name");
    // The action name is always overwritten, so a client-supplied value has no effect; logic-name
    // is set to ReadFile only when the client left it empty.
    inputMap.put("mapping-action-name", "CommonAction");
    if (StringUtil.isNullString((String) inputMap.get("logic-name"))) {
      inputMap.put("logic-name", "ReadFile");
    }
    LogMgr.debug(getClass(), "inputMap:" + inputMap);
    // This one flag picks both the attachment header below and the history.go(-1) navigation on
    // error.
    boolean saveFile = SysUtil.getBoolean((String)inputMap.get("save_file_name"));
    HashMap outputMap = new ActionHandlerForCommand().handle(inputMap);
    String errorStr = (String) outputMap.get("error");
    byte[] bytes = (byte[]) outputMap.get("data");
    // An "error" of "0" marks success; any other text is shown to the user in an alert.
    if (errorStr.equals("0")) {
      response.setContentType("APPLICATION/OCTET-STREAM");
      if (saveFile) {
        // Only the last path segment is sent, so "/data/out/report.txt" becomes report.txt.
        response.setHeader("Content-Disposition","attachment; filename=\""+ new File((String)inputMap.get("file")).getName()+"\"");
      }
      if (bytes != null) {
        // optionally send only the unescaped text of one XML element
        if(!StringUtil.isNullString(xmlNodeName)){
          // This decoding and the getBytes call below both use the platform default charset.
          String tempXml = new String(bytes);
          tempXml = XmlUtil.getFirstElementNode(tempXml,xmlNodeName).getValueStr();
          bytes = StringUtil.toUnEncodedXml(tempXml).getBytes();
        }
        OutputStream toClient = response.getOutputStream();
        toClient.write(bytes);
      }
    }else{
      response.setContentType(HTML_CONTENT_TYPE);
      PrintWriter out = response.getWriter();
      out.println("<script language=\"JavaScript\" >");
      out.println("alert(\""+escapeJsString(errorStr)+"\");");
      if(saveFile){
        out.println("history.go(-1);");
      }else{
        out.println("window.close();");
      }
      out.println("</script>");
      out.close();
    }
  }

  /** the text as the inside of a JavaScript string in double quotes */
  private static String escapeJsString(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Angle brackets and ampersand are escaped so the message cannot close the script tag, and
      // U+2028/U+2029 because they end a JavaScript string literal.
      if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<'
          || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
        String h = Integer.toHexString(c);
        sb.append("\\u");
        for (int j = h.length(); j < 4; j++) {
          sb.append('0');
        }
        sb.append(h);
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void init() throws ServletException {
  }

}
