<html><head><meta charset="UTF-8"><title>监控管理</title><link rel="stylesheet" href="/monitor.css"></head>
<body><a href="/">首页</a><iterator value="menus"> | <a href="${url}">${name}</a></iterator></body></html>
