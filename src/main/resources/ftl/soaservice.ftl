<html><head><meta charset="UTF-8"><title>SOA服务执行</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>SOA服务执行</h1><table><tr><th>服务</th><th>描述</th><th>来源</th><th>开始</th><th>耗时</th><th>全局事务</th><th>输入</th></tr>
<iterator value="services"><tr><td>${serviceid}</td><td>${servicedescription}</td><td>${ip}</td><td>${runtime}</td><td>${wastetime}</td><td>${globaltransaction}</td><td>${input}</td></tr></iterator>
</table></body></html>
