<html><head><meta charset="UTF-8"><title>流控令牌</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>流控令牌</h1>
<p>${containerName} ${asyn} ${mainPc} 令牌总数${total} 空闲${idle} 请求队列${requestquenesize} 空闲队列${queneidlesize} 启动耗时${servicetime}</p><p><iterator value="containerlist"><a href="/ftl/uddiserver.ftl?containerName=${containername}">${containername}</a> </iterator></p><table><tr><th>序号</th><th>容器</th><th>版本</th><th>令牌</th><th>创建时间</th><th>状态</th><th>运行</th><th>耗时</th><th>客户端</th><th>服务</th></tr>
<iterator value="tokenList"><tr><td>${index}</td><td>${cname}</td><td>${version}</td><td>${tokenno}</td><td>${createtime}</td><td>${status}</td><td>${isrunning}</td><td>${wastetime}</td><td>${client}</td><td>${serviceid}</td></tr></iterator>
</table></body></html>
