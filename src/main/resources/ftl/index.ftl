<html><head><meta charset="UTF-8"><title>${systemname} 系统监控</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>${systemname} 系统监控</h1>
<p><a href="/navbar">监控管理</a> | <a href="/monitorserver">监控服务列表</a> | <a href="/appenv">系统运行环境</a></p>
<form action="/updatelogLevel.do">当前日志级别：${loglevel} <input name="loglevel" value="${loglevel}"><input type="submit" value="修改"> <a href="/resetinitialloglevel.do">恢复初始日志级别</a></form>
<table><tr><th>监控项目</th><th>描述</th></tr>
<iterator value="monitors"><tr><td><a href="${url}">${alias}</a></td><td>${description}</td></tr></iterator>
</table>
<h2>系统环境</h2><pre>${sysenv}</pre>
</body></html>
