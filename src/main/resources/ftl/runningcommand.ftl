<html><head><meta charset="UTF-8"><title>最近执行的命令</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>最近执行的命令</h1>
<table><tr><th>监控号</th><th>逻辑</th><th>命令</th><th>名称</th><th>接收者</th><th>方法</th><th>开始</th><th>结束</th><th>耗时</th></tr>
<iterator value="actions"><tr><td>${monitorid}</td><td>${logicname}</td><td>${command}</td><td>${name}</td><td>${receiver}</td><td>${method}</td><td>${lastexectime}</td><td>${endtime}</td><td>${exectime}</td></tr></iterator>
</table></body></html>
