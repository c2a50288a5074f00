<html><head><meta charset="UTF-8"><title>SCTP服务</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>SCTP服务</h1>
<table><tr><th>状态</th></tr>
<iterator value="servers"><tr><td><pre>${status}</pre></td></tr></iterator>
</table></body></html>
