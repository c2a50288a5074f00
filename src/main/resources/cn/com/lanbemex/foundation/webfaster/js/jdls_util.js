/*
 * jdls_util.js: WEBFASTER页面的通用脚本(由JavascriptServlet输出)
 * WebfasterScriptParser翻译type="control"的webfaster:script时生成对这里的调用:
 *   SysUtil.setElementEvent       为元素挂事件
 *   FormUtil.selectAllEx          全选框选中/取消时,同名的各选框随之选中/取消
 *   FormUtil.changeStateEx        各选框变化后,全部选中时全选框选中,否则取消
 *   FormUtil.nextFocusEx          表单中回车跳到下一个输入项(按tabIndex顺序)
 *   DomUtil.input*,paste*         输入项的按键及粘贴过滤(keyType为nonSpecialChar,double,custom)
 *   DomUtil.move,moveAll,keyMove  在两个列表框之间移动选项
 * 事件函数按旧式写法从window.event取当前事件,拒绝时取消该事件.
 */
var SysUtil = {
  /**
   * 为名称为name的各元素(没有时为ID为name的元素)挂事件eventName(如onKeyPress),
   * 事件代码为code,代码中的this为该元素
   */
  setElementEvent: function(name, eventName, code) {
    var elements = document.getElementsByName(name);
    if (elements.length == 0 && document.getElementById(name) != null) {
      elements = [document.getElementById(name)];
    }
    var handler = new Function(code);
    for (var i = 0; i < elements.length; i++) {
      elements[i][eventName.toLowerCase()] = handler;
    }
  }
};

var FormUtil = {
  /**
   * 全选框allName选中或取消时,表单中名称为valueName的可用选框随之选中或取消
   */
  selectAllEx: function(form, valueName, allName) {
    var checked = false;
    for (var i = 0; i < form.elements.length; i++) {
      if (form.elements[i].name == allName) {
        checked = form.elements[i].checked;
        break;
      }
    }
    for (var i = 0; i < form.elements.length; i++) {
      var e = form.elements[i];
      if (e.name == valueName && e.type == "checkbox" && !e.disabled) {
        e.checked = checked;
      }
    }
  },

  /**
   * 选框valueName变化后:都已选中时选中全选框allName,否则取消全选框
   */
  changeStateEx: function(form, valueName, allName) {
    var all = true, count = 0;
    for (var i = 0; i < form.elements.length; i++) {
      var e = form.elements[i];
      if (e.name == valueName && e.type == "checkbox") {
        count++;
        if (!e.checked) all = false;
      }
    }
    for (var i = 0; i < form.elements.length; i++) {
      if (form.elements[i].name == allName) form.elements[i].checked = all && count > 0;
    }
  },

  /**
   * 表单的onKeyPress:在输入项上回车时,焦点移到下一个输入项(先按tabIndex,再按表单中的顺序),
   * 按钮和多行文本上的回车照常处理;给出searchAreaId时,只在该区域显示时处理
   */
  nextFocusEx: function(form, searchAreaId) {
    var event = window.event;
    if (event.keyCode != 13) return;
    if (searchAreaId && document.getElementById(searchAreaId).style.display != "") return;
    var source = event.srcElement || event.target;
    if (/^(button|submit|reset)$/.test(source.type) || source.tagName == "TEXTAREA") return;
    var list = [];
    for (var i = 0; i < form.elements.length; i++) {
      var e = form.elements[i];
      if (/^(INPUT|SELECT|TEXTAREA|BUTTON)$/.test(e.tagName) && e.type != "hidden" && !e.disabled) {
        list.push({element: e, order: i});
      }
    }
    list.sort(function(a, b) {
      var x = a.element.tabIndex > 0 ? a.element.tabIndex : 100000, y = b.element.tabIndex > 0 ? b.element.tabIndex : 100000;
      return x != y ? x - y : a.order - b.order;
    });
    for (var i = 0; i < list.length - 1; i++) {
      if (list[i].element == source) {
        list[i + 1].element.focus();
        event.returnValue = false;
        if (event.preventDefault) event.preventDefault();
        return;
      }
    }
  }
};

var DomUtil = (function() {
  var CHINESE = "\u4e00-\u9fa5";

  // 拒绝当前事件(按键不输入,粘贴不粘上)
  function refuse() {
    var event = window.event;
    event.returnValue = false;
    if (event.preventDefault) event.preventDefault();
    return false;
  }

  // 当前按键的字符,控制键(回车,退格等)为null
  function keyChar() {
    var event = window.event, code = event.charCode || event.keyCode;
    return code < 32 ? null : String.fromCharCode(code);
  }

  // 当前粘贴的文本
  function pastedText() {
    var event = window.event;
    return event.clipboardData ? event.clipboardData.getData("text") : window.clipboardData.getData("Text");
  }

  // 文本的每个字符都在chars中或符合pattern(正则的字符集内容)
  function onlyOf(text, chars, pattern) {
    var re = new RegExp("[" + pattern + "]");
    for (var i = 0; i < text.length; i++) {
      var c = text.charAt(i);
      if (chars.indexOf(c) == -1 && !(pattern && re.test(c))) return false;
    }
    return true;
  }

  function filterKey(chars, pattern) {
    var c = keyChar();
    return c == null || onlyOf(c, chars, pattern) ? true : refuse();
  }

  function filterPaste(chars, pattern) {
    return onlyOf(pastedText(), chars, pattern) ? true : refuse();
  }

  // 把from中选中的(all为true时全部)选项移到to中
  function moveOptions(from, to, all) {
    for (var i = 0; i < from.options.length; ) {
      var option = from.options[i];
      if (all || option.selected) {
        to.options[to.options.length] = new Option(option.text, option.value);
        from.remove(i);
      } else {
        i++;
      }
    }
  }

  return {
    /** nonSpecialChar:只能输入数字,字母和汉字,以及exclusion中的字符 */
    inputNumberOrCharOnlyEx: function(exclusion) {
      return filterKey(exclusion, "0-9A-Za-z" + CHINESE);
    },
    /** nonSpecialChar禁用中文时:只能粘贴数字和字母 */
    pasteCommonCharOnly: function() {
      return filterPaste("", "0-9A-Za-z");
    },
    /** nonSpecialChar:只能粘贴汉字,字母和数字 */
    pasteChineseOrCharOrNumberOnly: function() {
      return filterPaste("", "0-9A-Za-z" + CHINESE);
    },
    /** double:只能输入数字,一个小数点,以及开头的负号 */
    inputFloatOnly: function() {
      var c = keyChar(), event = window.event, value = (event.srcElement || event.target).value;
      if (c == null || /[0-9]/.test(c) || (c == "." && value.indexOf(".") == -1) || (c == "-" && value == "")) return true;
      return refuse();
    },
    /** double:只能粘贴数字 */
    pasteFloatOnly: function() {
      return /^-?[0-9]*\.?[0-9]*$/.test(pastedText()) ? true : refuse();
    },
    /** custom:只能输入exclusion中的字符 */
    inputMyDefineChar: function(exclusion) {
      return filterKey(exclusion, "");
    },
    /** custom禁用中文时:只能粘贴exclusion中的字符 */
    pasteCustomCharOnly: function(exclusion) {
      return filterPaste(exclusion, "");
    },
    /** custom:只能粘贴汉字及exclusion中的字符 */
    pasteChineseAndCustomCharOnly: function(exclusion) {
      return filterPaste(exclusion, CHINESE);
    },
    /** 把from中选中的选项移到to中;from没有选项时提示emptyMessage,没有选中时提示noSelectMessage */
    move: function(from, to, noSelectMessage, emptyMessage) {
      if (from.options.length == 0) {
        alert(emptyMessage);
      } else if (from.selectedIndex == -1) {
        alert(noSelectMessage);
      } else {
        moveOptions(from, to, false);
      }
    },
    /** 把from中的全部选项移到to中;from没有选项时提示emptyMessage */
    moveAll: function(from, to, emptyMessage) {
      if (from.options.length == 0) {
        alert(emptyMessage);
      } else {
        moveOptions(from, to, true);
      }
    },
    /** 列表框上回车时同move */
    keyMove: function(from, to, noSelectMessage, emptyMessage) {
      if (window.event.keyCode == 13) this.move(from, to, noSelectMessage, emptyMessage);
    }
  };
})();
