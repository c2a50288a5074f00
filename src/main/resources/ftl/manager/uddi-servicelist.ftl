<html><head><meta charset="UTF-8"><title>流控服务列表</title><link rel="stylesheet" href="/monitor.css"></head>
<body><h1>流控服务列表(${type})</h1><ul><iterator value="serverlist"><li><a href="/manager/uddiservicelist?action=loadservice&containerName=${servername}">${servername}</a></li></iterator></ul>
<h2>${firstServer}</h2><table><iterator value="serviceids"><tr><td>${serviceid}</td></tr></iterator></table></body></html>
