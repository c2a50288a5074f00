<html><head><meta charset="UTF-8"><title>SOA容器状态</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>SOA容器状态</h1>
<form action="/update_soaparam.do">最长持有令牌(秒)<input name="maxtime" value="${maxtime}"> 隔离最少令牌<input name="maxtoken" value="${maxtoken}"> 释放最多令牌<input name="mintoken" value="${mintoken}"><input type="submit" value="修改"></form>
<table><tr><th>容器</th><th>状态</th><th>运行数</th><th></th></tr>
<iterator value="servers"><tr><td>${containername}</td><td>${status}</td><td>${runcount}</td><td><a href="/updateContainerStatus.do?cname=${containername}">隔离/解除隔离</a></td></tr></iterator>
</table></body></html>
