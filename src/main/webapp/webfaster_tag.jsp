<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/webfaster" prefix="webfaster" %>
<%-- webfaster 标签: validation 块在提交前检查表单(name 必填, birthday 为 yyyy-mm-dd 日期), control 块为 birthday 挂上日历 --%>
<html>
<head><title>webfaster tag</title></head>
<body>
<form id="userForm" name="userForm" method="post">
name: <input id="name" name="name"> birthday: <input id="birthday" name="birthday">
<input type="submit" name="savebtn" value="save">
</form>
<webfaster:script type="validation" validationFailCssStyle="background-color:#ffcccc">
<form id="userForm" show-error="alert" show-type="all">
<field name="name" display-name="姓名" onfail=""><depend name="required"/></field>
<field name="birthday" display-name="生日" onfail=""><depend name="date" param0="yyyy-mm-dd"/></field>
</form>
</webfaster:script>
<webfaster:script type="control">
<event type="input" nameList="birthday" keyType="date"/>
</webfaster:script>
</body>
</html>
