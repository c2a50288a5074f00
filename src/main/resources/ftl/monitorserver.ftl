<html><head><meta charset="UTF-8"><title>监控服务列表</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>监控服务列表</h1><table>
<iterator value="servers"><tr><iterator value="row"><td><a href="http://${address}/">${name}</a><br>${address}<br>${des}</td></iterator></tr></iterator>
</table></body></html>
