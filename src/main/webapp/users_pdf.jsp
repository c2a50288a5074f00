<%@ page import="java.util.HashMap,cn.com.lanbemex.foundation.webfaster.ActionHandlerForCommand,cn.com.lanbemex.foundation.webfaster.RequestUtils" %><%
    // 用户列表打印PDF:执行logic user_query(条件name、min_age),结果XML作为xmlcontent转交PDFServlet,按pdfconfig/users.xsl生成;查询出错时没有xmlcontent,PDFServlet答错误页
    HashMap requestDataMap = RequestUtils.getRequestParameterMap(request);
    requestDataMap.put("mapping-action-name", "CommonAction");
    requestDataMap.put("logic-name", "user_query");
    HashMap responseDataMap = new ActionHandlerForCommand().handle(requestDataMap);
    request.setAttribute("xmlcontent", responseDataMap.get("users"));
    request.setAttribute("xslt", "users.xsl");
    request.getRequestDispatcher("/pdfservlet").forward(request, response);
%>
