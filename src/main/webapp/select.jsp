<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/cache2" prefix="cache2" %>
<%-- cache2 标签: jsResource 写出带版本号的JS缓存(select.js由JsServlet输出,common.js为静态资源), select 取代码表DM_GY_SFZJLX的各行生成下拉框 --%>
<html>
<head>
<cache2:jsResource src="select.js"/>
<cache2:jsResource src="common.js"/>
</head>
<body>
<cache2:select id="sfzjlx" taskId="DM_GY_SFZJLX">
<select name="sfzjlx">
<% java.util.Collection rows = (java.util.Collection) pageContext.getAttribute("sfzjlx");
   if (rows != null) for (java.util.Iterator i = rows.iterator(); i.hasNext();) { java.util.List row = (java.util.List) i.next(); %>
<option value="<%= row.get(0) %>"><%= row.get(1) %></option>
<% } %>
</select>
</cache2:select>
</body>
</html>
