<html><head><meta charset="UTF-8"><title>SOA服务调用</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>SOA服务调用</h1><table><tr><th>序号</th><th>服务</th><th>服务器</th><th>端口</th><th>耗时</th><th>申请令牌</th><th>执行</th><th>结果</th><th>开始时间</th></tr>
<iterator value="services"><tr><td>${index}</td><td>${serviceid}</td><td>${serverip}</td><td>${serverport}</td><td>${wastetime}</td><td>${requesttoken}</td><td>${exectime}</td><td>${success}</td><td>${startime}</td></tr></iterator>
</table></body></html>
