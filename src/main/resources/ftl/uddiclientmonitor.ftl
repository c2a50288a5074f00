<html><head><meta charset="UTF-8"><title>流控客户端令牌</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>流控客户端令牌</h1>
<table><tr><th>序号</th><th>客户端</th><th>服务</th><th>业务类型</th><th>数据量</th><th>容器版本</th><th>成功</th><th>耗时</th><th>令牌</th></tr>
<iterator value="clienttokens"><tr><td>${index}</td><td>${clientname}</td><td>${serviceid}</td><td>${businesstypevalue}</td><td>${datasizevalue}</td><td>${soacontainerversion}</td><td>${success}</td><td>${wastetime}</td><td>${token}</td></tr></iterator>
</table></body></html>
