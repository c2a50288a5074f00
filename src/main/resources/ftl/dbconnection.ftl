<html><head><meta charset="UTF-8"><title>数据库连接</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>数据库连接</h1>
<table><tr><th>数据库</th><th>通道</th><th>当前连接数</th></tr>
<iterator value="databases"><tr><td>${name}</td><td>${channel}</td><td>${connections}</td></tr></iterator>
</table></body></html>
