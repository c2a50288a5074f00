/*
 * jdls_validation_framework.js: 表单验证框架(由JavascriptServlet输出)
 * WebfasterScriptParser把type="validation"的webfaster:script翻译为:
 *   ValidationRoot="..."; ValidationFailCssStyle="...";   (可选)
 *   ValidationFramework.init("配置文件") 或 ValidationFramework.initByXmlContent("<validation-config>...</validation-config>");
 *   ValidationFramework.initAllFieldTitle();
 * 配置中每个form(id,show-error,show-type)下的field(name,display-name,onfail)各有若干depend(name,param0):
 *   required 必填; date 日期,param0为格式(如yyyy-mm-dd); nonSpecialChar 只含数字,字母和汉字;
 *   nsrsbh 纳税人识别号,只含数字,字母和-; double 数字. 其余depend不检查,空值只检查required.
 * 表单提交前逐项验证:不通过时不提交,show-error为alert时以display-name提示错误(show-type为all时列出全部,
 * 否则只列第一个),失败的输入项加上ValidationFailCssStyle并执行其onfail,焦点移到第一个失败的输入项.
 */
var ValidationRoot = "";
var ValidationFailCssStyle = "";

var ValidationFramework = (function() {
  // 已加载的表单配置
  var configs = [];

  function trim(s) {
    return s.replace(/^\s+|\s+$/g, "");
  }

  // 按格式(yyyy,mm,dd及其间的字符)判断是否为有效日期
  function isDate(value, format) {
    var order = [];
    var pattern = format.replace(/[.*+?^${}()|[\]\\\/]/g, "\\$&").replace(/yyyy|mm|dd/gi, function(token) {
      order.push(token.toLowerCase());
      return token.length == 4 ? "(\\d{4})" : "(\\d{2})";
    });
    var match = new RegExp("^" + pattern + "$").exec(value);
    if (match == null) return false;
    var part = {};
    for (var i = 0; i < order.length; i++) part[order[i]] = parseInt(match[i + 1], 10);
    var date = new Date(part.yyyy, part.mm - 1, part.dd);
    return date.getFullYear() == part.yyyy && date.getMonth() == part.mm - 1 && date.getDate() == part.dd;
  }

  // 一个depend的检查,不通过时返回提示(接在display-name后),通过时返回null
  function check(depend, value) {
    if (depend.name == "required") return trim(value) == "" ? "不能为空!" : null;
    if (trim(value) == "") return null;
    if (depend.name == "date") {
      var format = depend.param0 || "yyyy-mm-dd";
      return isDate(value, format) ? null : "不是有效的日期(" + format + ")!";
    }
    if (depend.name == "nonSpecialChar") return /^[0-9A-Za-z\u4e00-\u9fa5]*$/.test(value) ? null : "只能输入数字、字母和汉字!";
    if (depend.name == "nsrsbh") return /^[0-9A-Za-z\-]*$/.test(value) ? null : "只能输入数字、字母和-!";
    if (depend.name == "double") return /^-?([0-9]+\.?[0-9]*|\.[0-9]+)$/.test(value) ? null : "必须是数字!";
    return null;
  }

  function findForm(id) {
    return document.getElementById(id) || document.forms[id];
  }

  // 验证一个表单,全部通过时返回true
  function validate(config) {
    for (var i = 0; i < config.failed.length; i++) config.failed[i].element.style.cssText = config.failed[i].cssText;
    config.failed = [];
    var messages = [], first = null;
    for (var i = 0; i < config.fields.length; i++) {
      var field = config.fields[i], element = config.form.elements[field.name];
      if (element == null) continue;
      for (var j = 0; j < field.depends.length; j++) {
        var message = check(field.depends[j], element.value == null ? "" : String(element.value));
        if (message == null) continue;
        messages.push(field.displayName + message);
        if (first == null) first = element;
        if (ValidationFailCssStyle != "" && element.style) {
          config.failed.push({element: element, cssText: element.style.cssText});
          element.style.cssText += ";" + ValidationFailCssStyle;
        }
        if (field.onfail != "") new Function(field.onfail).call(element);
        break;
      }
      if (messages.length > 0 && config.showType != "all") break;
    }
    if (messages.length == 0) return true;
    if (config.showError == "alert") alert(messages.join("\n"));
    if (first.focus) first.focus();
    return false;
  }

  return {
    /** 读取ValidationRoot下的配置文件file并加载 */
    init: function(file) {
      var request = new XMLHttpRequest();
      request.open("GET", ValidationRoot + file, false);
      request.send(null);
      this.initByXmlContent(request.responseText);
    },

    /** 加载XML配置中的各form:表单提交前先验证,不通过时不提交 */
    initByXmlContent: function(xml) {
      var formNodes = new DOMParser().parseFromString(xml, "text/xml").getElementsByTagName("form");
      for (var i = 0; i < formNodes.length; i++) {
        var node = formNodes[i], form = findForm(node.getAttribute("id"));
        if (form == null) continue;
        var config = {form: form, showError: node.getAttribute("show-error"), showType: node.getAttribute("show-type"), fields: [], failed: []};
        var fieldNodes = node.getElementsByTagName("field");
        for (var j = 0; j < fieldNodes.length; j++) {
          var field = {name: fieldNodes[j].getAttribute("name"), displayName: fieldNodes[j].getAttribute("display-name"),
            onfail: fieldNodes[j].getAttribute("onfail") || "", depends: []};
          var dependNodes = fieldNodes[j].getElementsByTagName("depend");
          for (var k = 0; k < dependNodes.length; k++) {
            field.depends.push({name: dependNodes[k].getAttribute("name"), param0: dependNodes[k].getAttribute("param0")});
          }
          config.fields.push(field);
        }
        configs.push(config);
        form.onsubmit = (function(config, submit) {
          return function() {
            if (!validate(config)) return false;
            return submit ? submit.apply(this, arguments) : true;
          };
        })(config, form.onsubmit);
      }
    },

    /** 已加载的各输入项没有title时,以其display-name为title */
    initAllFieldTitle: function() {
      for (var i = 0; i < configs.length; i++) {
        for (var j = 0; j < configs[i].fields.length; j++) {
          var element = configs[i].form.elements[configs[i].fields[j].name];
          if (element != null && element.title == "") element.title = configs[i].fields[j].displayName;
        }
      }
    }
  };
})();
