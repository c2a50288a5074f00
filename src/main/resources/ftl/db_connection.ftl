<html><head><meta charset="UTF-8"><title>${name}</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>${name}</h1><table>
<tr><td>总数</td><td>${total}</td></tr><tr><td>空闲</td><td>${idle}</td></tr><tr><td>并发</td><td>${concurrent}</td></tr>
<tr><td>参数</td><td>${poolPara}</td></tr>${url}
</table></body></html>
