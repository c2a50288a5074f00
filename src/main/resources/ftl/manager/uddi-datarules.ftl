<html><head><meta charset="UTF-8"><title>流控规则</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>流控规则 ${ruletype}(${type})</h1><table><tr><th>值</th><th>优先级</th><th>最少令牌</th><th>令牌数</th><th>容器</th><th>状态</th></tr>
<iterator value="rule"><tr><td>${value}</td><td>${priority}</td><td>${minTokenNum}</td><td>${tokenNum}</td><td>${containerList}</td><td>${status}</td></tr></iterator>
</table></body></html>
