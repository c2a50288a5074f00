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
    inputMap.put("mapping-action-name", "CommonAction");
    if (StringUtil.isNullString((String) inputMap.get("logic-name"))) {
      inputMap.put("logic-name", "ReadFile");
    }
    LogMgr.debug(getClass(), "inputMap:" + inputMap);
    boolean saveFile = SysUtil.getBoolean((String)inputMap.get("save_file_name"));
    HashMap outputMap = new ActionHandlerForCommand().handle(inputMap);
    String errorStr = (String) outputMap.get("error");
    byte[] bytes = (byte[]) outputMap.get("data");
    if (errorStr.equals("0")) {
      response.setContentType("APPLICATION/OCTET-STREAM");
      if (saveFile) {
        response.setHeader("Content-Disposition","attachment; filename=\""+ new File((String)inputMap.get("file")).getName()+"\"");
      }
      if (bytes != null) {
        // optionally send only the unescaped text of one XML element
        if(!StringUtil.isNullString(xmlNodeName)){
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
      out.println("alert(\""+errorStr+"\");");
      if(saveFile){
        out.println("history.go(-1);");
      }else{
        out.println("window.close();");
      }
      out.println("</script>");
      out.close();
    }
  }

  public void init() throws ServletException {
  }

}
