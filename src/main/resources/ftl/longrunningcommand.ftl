<html><head><meta charset="UTF-8"><title>长时间执行的命令</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>长时间执行的命令</h1>
<table><tr><th>逻辑</th><th>操作</th><th>接收者</th><th>方法</th><th>耗时</th><th>成功</th><th>输入</th></tr>
<iterator value="actions"><tr><td>${logicName}</td><td>${actionName}</td><td>${receiver}</td><td>${method}</td><td>${timeSpan}</td><td>${isSuncess}</td><td>${inParam}</td></tr></iterator>
</table></body></html>
