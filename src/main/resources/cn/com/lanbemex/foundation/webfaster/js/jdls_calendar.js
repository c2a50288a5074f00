/*
 * jdls_calendar.js: 日期选择(由JavascriptServlet输出)
 * fPopUpCalendarDlg(field) 在输入项下方弹出月历(id为jdlsCalendar),从输入项中的日期所在月(没有时为本月)开始,
 * 可翻到上月、下月;点选一天后按yyyy-mm-dd写入输入项并关闭月历.
 * WebfasterScriptParser为keyType="date"的输入项、查询条件(Condition)为type="date"的条件生成其onclick调用.
 */
var fPopUpCalendarDlg = (function() {
  var WEEK = ["日", "一", "二", "三", "四", "五", "六"];
  var calendar = null;

  function pad(n) {
    return n < 10 ? "0" + n : "" + n;
  }

  function close() {
    if (calendar != null) {
      calendar.parentNode.removeChild(calendar);
      calendar = null;
    }
  }

  function cell(row, text, onclick) {
    var td = row.insertCell(row.cells.length);
    td.appendChild(document.createTextNode(text));
    td.style.textAlign = "center";
    if (onclick != null) {
      td.style.cursor = "pointer";
      td.onclick = onclick;
    }
    return td;
  }

  function dayClick(field, year, month, day) {
    return function() {
      field.value = year + "-" + pad(month + 1) + "-" + pad(day);
      close();
    };
  }

  // 显示year年month月(0起)的月历
  function show(field, year, month) {
    close();
    var left = 0, top = field.offsetHeight;
    for (var e = field; e != null; e = e.offsetParent) {
      left += e.offsetLeft;
      top += e.offsetTop;
    }
    calendar = document.createElement("div");
    calendar.id = "jdlsCalendar";
    calendar.style.cssText = "position:absolute;left:" + left + "px;top:" + top + "px;z-index:1000;background:#fff;border:1px solid #888;font-size:12px";
    var table = document.createElement("table");
    var head = table.insertRow(0);
    cell(head, "<", function() { show(field, month == 0 ? year - 1 : year, (month + 11) % 12); });
    cell(head, year + "-" + pad(month + 1)).colSpan = 5;
    cell(head, ">", function() { show(field, month == 11 ? year + 1 : year, (month + 1) % 12); });
    var row = table.insertRow(1);
    for (var i = 0; i < 7; i++) cell(row, WEEK[i]);
    var first = new Date(year, month, 1).getDay(), days = new Date(year, month + 1, 0).getDate();
    row = table.insertRow(2);
    for (var i = 0; i < first; i++) cell(row, "");
    for (var day = 1; day <= days; day++) {
      if (row.cells.length == 7) row = table.insertRow(table.rows.length);
      cell(row, String(day), dayClick(field, year, month, day));
    }
    calendar.appendChild(table);
    document.body.appendChild(calendar);
  }

  return function(field) {
    var match = /^(\d{4})-(\d{2})-(\d{2})$/.exec(field.value), today = new Date();
    if (match != null) {
      show(field, parseInt(match[1], 10), parseInt(match[2], 10) - 1);
    } else {
      show(field, today.getFullYear(), today.getMonth());
    }
  };
})();
