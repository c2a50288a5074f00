<%@ page import="java.util.HashMap,cn.com.lanbemex.foundation.webfaster.ActionHandlerForCommand,cn.com.lanbemex.foundation.webfaster.RequestUtils" %><%
    // 用户列表导出Excel:执行logic user_list(条件name),结果行作为xlsdata转交XLSServlet,按模板xlsfile(请求参数优先)生成
    HashMap requestDataMap = RequestUtils.getRequestParameterMap(request);
    requestDataMap.put("mapping-action-name", "CommonAction");
    requestDataMap.put("logic-name", "user_list");
    HashMap responseDataMap = new ActionHandlerForCommand().handle(requestDataMap);
    request.setAttribute("xlsdata", responseDataMap.get("users"));
    request.setAttribute("xlsfile", "WEB-INF/config/xls/users.htm");
    request.getRequestDispatcher("/xlsservlet").forward(request, response);
%>
