<html><head><meta charset="UTF-8"><title>命令配置</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>命令配置</h1>
<table><tr><th>命令</th><th>名称</th><th>接收者</th><th>方法</th><th>最后执行时间</th></tr>
<iterator value="actions"><tr><td>${command}</td><td>${name}</td><td>${receiver}</td><td>${method}</td><td>${lastexectime}</td></tr></iterator>
</table></body></html>
