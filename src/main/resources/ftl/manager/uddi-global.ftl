<html><head><meta charset="UTF-8"><title>流控全局参数</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>流控全局参数(${type})</h1><form action="/manager/uddiglobal"><input type="hidden" name="action" value="update"><table>
<tr><td>令牌总数</td><td><input name="totalTokenNum" value="${totalTokenNum}" ${disable}></td></tr>
<tr><td>申请令牌超时</td><td><input name="tokenRequestTimeout" value="${tokenRequestTimeout}" ${disable}></td></tr>
<tr><td>归还令牌超时</td><td><input name="tokenReturnTimeout" value="${tokenReturnTimeout}" ${disable}></td></tr>
<tr><td>最长持有令牌(秒)</td><td><input name="maxHoldTokentime" value="${maxHoldTokentime}" ${disable}></td></tr>
<tr><td>隔离最少令牌</td><td><input name="isolationMinToken" value="${isolationMinToken}" ${disable}></td></tr>
<tr><td>释放最多令牌</td><td><input name="releaseMaxToken" value="${releaseMaxToken}" ${disable}></td></tr>
</table><input type="submit" value="保存" ${disable}></form>
<p><a href="/manager/uddiclientmanager">客户端</a> | <a href="/manager/uddiservicelist">服务列表</a> | <a href="/manager/uddirule">业务规则</a> | <a href="/manager/uddidatarule">数据规则</a></p></body></html>
