/*
 * webfaster_action.js: 页面与服务端的交互(由JavascriptServlet输出;WebfasterConfigManager在页面用到
 * webfaster.ExecuteTask,ExecuteSql,ExecuteLogic或SendRequest时加上本文件)
 *   webfaster.SendRequest(url, data, method)    同步发送请求(data为a=1&b=2形式,method缺省为POST),返回应答文本
 *   webfaster.ExecuteSql(sql, params, database) 执行页面中<W:SQL>加密后的语句,params为各?的值
 *   webfaster.ExecuteTask(task, params)         执行DAO配置中的事务task,params每条语句一组值(只有一组时可直接给出)
 *   webfaster.ExecuteLogic(logicName, data)     执行业务逻辑logicName,data为其参数(a=1&b=2形式)
 * 三个Execute都提交到/ajaxservlet:ExecuteSql和ExecuteTask以WEBFASTER-ACTION(type="dao")提交,由
 * WebfasterActionLogicHandler执行,返回其WEBFASTER-RESULT文档(每个RESULT下每行一个ROW);ExecuteLogic返回应答文档.
 * 应答中的error不为0时提示该错误并返回null.
 */
var webfaster = (function() {
  var AJAX_URL = "/ajaxservlet";

  function xmlEncode(value) {
    return String(value).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
  }

  function fields(values) {
    var xml = "";
    for (var i = 0; i < values.length; i++) xml += "<FIELD>" + xmlEncode(values[i]) + "</FIELD>";
    return xml;
  }

  function parseXml(text) {
    return new DOMParser().parseFromString(text, "text/xml");
  }

  // 提交到/ajaxservlet,返回应答文档;出错时提示并返回null
  function execute(data) {
    var answer = parseXml(webfaster.SendRequest(AJAX_URL, data, "POST"));
    var error = answer.getElementsByTagName("error")[0];
    if (error != null && error.textContent != "0") {
      alert(error.textContent);
      return null;
    }
    return answer;
  }

  // 提交WEBFASTER-ACTION,返回WEBFASTER-RESULT文档
  function executeAction(xml) {
    var answer = execute("WEBFASTER-ACTION=" + encodeURIComponent(xml));
    return answer == null ? null : parseXml(answer.getElementsByTagName("WEBFASTER-RESULT")[0].textContent);
  }

  return {
    SendRequest: function(url, data, method) {
      method = (method || "POST").toUpperCase();
      if (method == "GET" && data) url += (url.indexOf("?") == -1 ? "?" : "&") + data;
      var request = new XMLHttpRequest();
      request.open(method, url, false);
      if (method != "GET") request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
      request.send(method == "GET" ? null : data);
      return request.responseText;
    },

    ExecuteSql: function(sql, params, database) {
      return executeAction("<WEBFASTER-ACTION type=\"dao\" database=\"" + xmlEncode(database || "") + "\" sql=\"" + xmlEncode(sql) + "\">"
          + fields(params || []) + "</WEBFASTER-ACTION>");
    },

    ExecuteTask: function(task, params) {
      params = params || [];
      if (params.length > 0 && !(params[0] instanceof Array)) params = [params];
      var xml = "<WEBFASTER-ACTION type=\"dao\" task=\"" + xmlEncode(task) + "\">";
      for (var i = 0; i < params.length; i++) xml += "<PARAM>" + fields(params[i]) + "</PARAM>";
      return executeAction(xml + "</WEBFASTER-ACTION>");
    },

    ExecuteLogic: function(logicName, data) {
      return execute("logic-name=" + encodeURIComponent(logicName) + (data ? "&" + data : ""));
    }
  };
})();
