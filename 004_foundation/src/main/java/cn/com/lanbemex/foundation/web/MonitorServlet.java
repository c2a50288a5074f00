/*
 * Serves a monitoring web page, routing each GET or POST on the "type" request parameter to one of
 * three renderers. By default it asks a backend command handler for the real-time and static
 * monitor item maps, then fills the list template with one checkbox row per real-time item and one
 * option per static item and parameter. For "show_realtime" it turns the checked values back into
 * table rows that each embed a graph applet. For "show_static" it asks the handler for one item's
 * data and renders it through the chart template. The three templates are loaded once into static
 * fields, and a request may replace any of them, for that request only, with a file found under
 * the web root.
 */
package cn.com.lanbemex.foundation.web;

import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.MonitorItemDomain;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.webfaster.ActionHandlerForCommand;
import cn.com.lanbemex.foundation.webfaster.RequestUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MonitorServlet extends HttpServlet {
  /**
   * Read once during class initialization from a resource next to this class; classForName turns
   * the checked ClassNotFoundException into an Error so it can be called from a static field
   * initializer.
   */
  public static String MONITOR_LIST_MOD = FileUtil.readFile(MonitorServlet.classForName("cn.com.lanbemex.foundation.web.MonitorServlet").getResourceAsStream(
      "monitor_list.htm"));
  public static String MONITOR_SHOW_MOD = FileUtil.readFile(MonitorServlet.classForName("cn.com.lanbemex.foundation.web.MonitorServlet").getResourceAsStream(
      "monitor_show.htm"));
  public static String MONITOR_STATIC_CHAT = FileUtil.readFile(MonitorServlet.classForName("cn.com.lanbemex.foundation.web.MonitorServlet").getResourceAsStream(
      "chart.htm"));

  /**
   * Writes the routing keys the command handler expects (action name, logic name, query type) into
   * the caller's request map, so that map is changed in place; the item code is passed in as
   * "zbdm".
   */
  private void showStatic(HashMap requestMap, PrintWriter out, String chartMod)
      throws ServletException, IOException {
    String zbdm = (String) requestMap.get("zbdm");
    requestMap.put("mapping-action-name", "CommonAction");
    requestMap.put("logic-name", "statistical");
    requestMap.put("type", "query_jkxx");
    LogMgr.debug(getClass(), "正在从后台获取监控指标[" + zbdm + "]的数据...");
    HashMap outputMap = new ActionHandlerForCommand().handle(requestMap);
    String error = (String) outputMap.get("error");
    // Only an "error" value of "0" counts as success; any other value is echoed in a small error
    // page.
    if (error.equals("0")) {
      LogMgr.debug(getClass(),"获取监控指标数据成功!");
      String result="";
      // If translation throws, the stack trace is printed and an empty string is written instead
      // of the chart.
      try {
          result=ParserUtil.translate(outputMap, chartMod);
      }catch(Exception e) {
          e.printStackTrace();
      }
      out.println(StringUtil.convertString(result,"GB2312","ISO8859_1"));
    }else {
      LogMgr.debug(getClass(),"获取监控指标数据失败,错误为["+error+"]!");
      out.println("<html>");
      out.println("<head><title>Servlet1</title></head>");
      out.println("<body bgcolor=\"#ffffff\">");
      out.println("<p>出现错误,详细信息是["+error+"]!</p>");
      out.println("</body></html>");
    }
  }
  
  /**
   * Builds one table row per checked item and puts them in place of [%TABLE_TR%] in the show
   * template.
   */
  private void showRealTime(HashMap requestMap, PrintWriter out, String showMod)
      throws ServletException, IOException {
    // With nothing selected there is nothing to plot, so a page linking back to the selection list
    // is written instead.
    if(!requestMap.containsKey("selChecked")) {
      out.println("<html>");
      out.println("<head><title>Servlet1</title></head>");
      out.println("<body bgcolor=\"#ffffff\">");
      out.println("<p>请先<a href=\"monitorservlet\">选择</a>需要监控的指标项目!</p>");
      out.println("</body></html>");
      return;
    }
    LogMgr.debug(getClass(), "正在显示实时监控台...");
    String[] selChecked = null;
    // A parameter sent several times arrives as a String array and a single one as a String; both
    // become an array here.
    if (requestMap.get("selChecked") instanceof String[])
      selChecked = (String[]) requestMap.get("selChecked");
    else {
      selChecked = new String[1];
      selChecked[0] = (String) requestMap.get("selChecked");
    }
    StringBuffer showList = new StringBuffer();
    ArrayList list, paramList;
    String itemId, temp2, graphType, item2;
    int i;
    StringBuffer samplekey;
    String name;
    for (i = 0; i < selChecked.length; i++) {
      // each selected value is "id:name:graphType:param1;param2;..."
      list = SysUtil.translateStringToArrayList(selChecked[i], ":");
      // The value was built by showList. For example, "7:CPU:line:host;port;" gives id "7", name
      // "CPU", graph type "line" and parameter list "host;port;".
      itemId = (String) list.get(0);
      temp2 = (String) list.get(1);
      graphType = (String) list.get(2);
      item2 = (String) list.get(3);
      paramList = SysUtil.translateStringToArrayList(item2, ";");
      samplekey = new StringBuffer("");
      // Names come from the selected value, and values come from the text inputs of the same name
      // on the list page. For example, with host=db1 and port=80 the key becomes
      // "7::=host=db1;port=80;". Empty names from a trailing separator are skipped.
      samplekey.append(itemId + "::=");
      for (int j = 0; j < paramList.size(); j++) {
        name = (String) paramList.get(j);
        if (StringUtil.isNullString(name))
          continue;
        samplekey.append(name + "="
            + StringUtil.nvl((String) requestMap.get(name)) + ";");
      }

      showList.append("<tr class=\"tr\">");
      // Rows are numbered from 1 in selection order.
      showList.append("  <td>" + (i + 1) + "</td>");
      showList.append("  <td>" + escapeHtml(temp2) + "</td>");
      showList.append("  <td><div align=\"center\">");
      // The applet's class, archive, size and polling settings are fixed; only samplekey and type
      // vary per item, and both are escaped because they come from request values.
      showList.append("<applet");
      showList.append("\t\tcodebase = \".\"");
      showList.append("\t\tcode     = \"cn.com.lanbemex.foundation.web.GraphApplet\"");
      showList.append("\t\tname     = \"GraphApplet_thread\"");
      showList.append("\t\tarchive  = \"GraphApplet.jar\" ");
      showList.append("\t\twidth    = \"700\"");
      showList.append("\t\theight   = \"100\"");
      showList.append("\t\thspace   = \"0\"");
      showList.append("\t\tvspace   = \"0\"");
      showList.append("\t\talign    = \"middle\"");
      showList.append("\t>");
      showList.append("\t\t<param name=\"debug\" value=\"false\">");
      showList.append("\t\t<param name=\"servlet\" value=\"statisticalservlet\">");
      showList.append("\t\t<param name=\"min\" value=\"0\">");
      showList.append("\t\t<param name=\"max\" value=\"100\">");
      showList.append("\t\t<param name=\"gridsize\" value=\"10\">");
      showList.append("\t\t<param name=\"samplekey\" value=\""+ escapeHtml(samplekey.toString())+"\">");
      showList.append("\t\t<param name=\"type\" value=\"" + escapeHtml(graphType) + "\">");
      showList.append("\t\t<param name=\"poll\" value=\"500\">");
      showList.append("\t\t<param name=\"store\" value=\"1000\">");
      showList.append("\t</applet></div></td>");
      showList.append("</tr>  ");
    }
    out.println(StringUtil.replaceStr(showMod, "[%TABLE_TR%]",showList.toString()));
  }

  /**
   * Fetches both item maps in a single handler call and fills two placeholders in the list
   * template, [%TABLE_TR%] first and then [%STATIC_ITEM_OPTION%].
   */
  private void showList(HashMap requestMap, PrintWriter out, String listMod)
      throws ServletException, IOException {
    requestMap.put("mapping-action-name", "CommonAction");
    requestMap.put("logic-name", "statistical");
    requestMap.put("type", "getList");
    LogMgr.debug(getClass(), "正在从后台获取监控指标项目列表信息...");
    HashMap outputMap = new ActionHandlerForCommand().handle(requestMap);
    String error = (String) outputMap.get("error");
    if (error.equals("0")) {
      LogMgr.debug(getClass(), "获取监控指标项目列表信息成功!");
      HashMap realTimeMonitorItemMap = (HashMap) outputMap
          .get("realTimeMonitorItemMap");
      HashMap staticMonitorItemMap = (HashMap) outputMap
          .get("staticMonitorItemMap");
      LogMgr.debug(getClass(), "实时监控指标项目列表为[" + realTimeMonitorItemMap
          + "]!");
      LogMgr.debug(getClass(), "静态监控指标项目列表为["
          + staticMonitorItemMap + "]!");
      Iterator iterator, iterator2;
      MonitorItemDomain monitorItemDomain;
      StringBuffer temp = new StringBuffer();
      StringBuffer row;
      ArrayList paramList;
      Object keyObj;
      String paramField, paramDesc;
      ArrayList item;
      String tempStr;
      String valueStr;
      int i;
      // Rows follow the HashMap's key iteration, so their order on the page is not fixed.
      for ( iterator = realTimeMonitorItemMap.keySet().iterator(); iterator.hasNext();) {
        keyObj = iterator.next();
        monitorItemDomain = (MonitorItemDomain)realTimeMonitorItemMap.get(keyObj);
        row = new StringBuffer();
        row.append("<tr class=\"tr\">");
        // [%VALUE%] is filled after the parameter loop because the checkbox value needs the list
        // of parameter fields.
        row.append("  <td><input type=\"checkbox\" name=\"selChecked\" value=\"[%VALUE%]\" onClick=\"unselectAll(this.form,this.form.allChecked,this.form.selChecked,'selChecked')\"></td>");
        row.append("  <td>" + monitorItemDomain.getName() + "</td>");
        row.append("  <td>" + monitorItemDomain.getDescription()+ "</td>");
        paramList = monitorItemDomain.getParamList();
        if (paramList.size() > 0)
          row.append("  <td>");
        else
          row.append("  <td><div align=\"right\">无&nbsp;&nbsp;</div>");
        tempStr = "";
        // Each parameter entry is a list of field name then label; the field name becomes the
        // input's name, which is how showRealTime later finds the typed value.
        for ( i = 0; i < paramList.size(); i++) {
          item = (ArrayList) paramList.get(i);
          paramField = (String) item.get(0);
          paramDesc = (String) item.get(1);
          tempStr += paramField+";";
          row.append("<div align=\"right\">" + paramDesc + ":<input name=\"" + paramField + "\" type=\"text\" size=\"30\" class=\"body\"></input>&nbsp;&nbsp;</div>");
        }
        row.append("  </td>");
        row.append("</tr>");
        // This colon-separated form is exactly what showRealTime splits; the parameter part keeps
        // its trailing ";".
        valueStr = monitorItemDomain.getId() + ":" + monitorItemDomain.getName()+ ":" + monitorItemDomain.getGraphType() + ":" + tempStr;
        temp.append(StringUtil.replaceStr(row.toString(), "[%VALUE%]",valueStr));
      }
      String listPage=StringUtil.replaceStr(listMod, "[%TABLE_TR%]",temp.toString());
      // The buffer is cleared and reused for the static options after the real-time rows have been
      // placed.
      temp.setLength(0);
      String value;
      String name;
      for ( iterator = staticMonitorItemMap.keySet().iterator(); iterator.hasNext();) {
        keyObj = iterator.next();
        monitorItemDomain = (MonitorItemDomain)staticMonitorItemMap.get(keyObj);
        // An item with no static parameters gets one option whose third field is empty; otherwise
        // it gets one option per parameter key.
        if(monitorItemDomain.getStaticMonitorParamMap().size()==0){
          value = monitorItemDomain.getId() + ":" + monitorItemDomain.getName()+ ":";
          name = monitorItemDomain.getName()+"(参数为:无)";
          temp.append("<option value=\""+value+"\">"+name+"</option>");
        }else{
          for ( iterator2 = monitorItemDomain.getStaticMonitorParamMap().keySet().iterator(); iterator2.hasNext();) {
            paramField = (String)iterator2.next();
            value = monitorItemDomain.getId() + ":" + monitorItemDomain.getName()+ ":" + paramField;
            name = monitorItemDomain.getName()+"(参数为:"+paramField+")";
            temp.append("<option value=\""+value+"\">"+name+"</option>");
          }
        }
      }
      out.println(StringUtil.replaceStr(listPage, "[%STATIC_ITEM_OPTION%]",temp.toString()));
    } else {
      LogMgr.debug(getClass(), "获取监控指标项目列表信息失败,错误为["+ error + "]!");
      out.println("<html>");
      out.println("<head><title>Servlet1</title></head>");
      out.println("<body bgcolor=\"#ffffff\">");
      out.println("<p>出现错误,详细信息是[" + error + "]!</p>");
      out.println("</body></html>");
    }
  }

  public void init() throws ServletException {

  }

  public void destroy() {
  }

  /**
   * Converts ClassNotFoundException into NoClassDefFoundError so callers, including static
   * initializers, need not catch a checked exception.
   */
  static Class classForName(String className) {
    Class loadedClass = null;
    try{
      loadedClass = Class.forName(className);
    } catch (ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }
    return loadedClass;
  }

  private static final String HTML_CONTENT_TYPE = "text/html; charset=GBK";

  /**
   * String.valueOf turns null into the text "null", so filterForHtml always receives a non-null
   * string.
   */
  private static String escapeHtml(String s) {
    return StringUtil.filterForHtml(String.valueOf(s));
  }

  /**
   * The comparison is upper-cased, so "web-inf" or "Meta-Inf" at the start of the relative path
   * also count as protected.
   */
  private static boolean isProtectedPath(String relative) {
    String upper = relative.toUpperCase();
    return upper.startsWith("WEB-INF" + File.separator) || upper.startsWith("META-INF" + File.separator);
  }

  /**
   * Returns the first candidate that exists, whose canonical path lies under the canonical web
   * root, and that does not start with WEB-INF or META-INF relative to that root. It returns null
   * when none qualifies or the name is null.
   */
  private static String resolveTemplateFile(String serverRoot, String name) throws IOException {
    if (name == null) {
      return null;
    }
    String rootPath = new File(serverRoot).getCanonicalPath();
    // The trailing separator keeps a root such as "/srv/app" from prefix-matching "/srv/app2/x".
    if (!rootPath.endsWith(File.separator)) {
      rootPath += File.separator;
    }
    // The name is tried as given first, then appended to the web root. For example, "tpl/list.htm"
    // with root "/srv/app/" usually fails as given but passes as "/srv/app/tpl/list.htm".
    String[] candidates = { name, serverRoot + name };
    for (int i = 0; i < candidates.length; i++) {
      if (FileUtil.exists(candidates[i])
          && new File(candidates[i]).getCanonicalPath().startsWith(rootPath)
          && !isProtectedPath(new File(candidates[i]).getCanonicalPath().substring(rootPath.length()))) {
        return candidates[i];
      }
    }
    return null;
  }

  /**
   * GET and POST share one handler, so parameters work the same either way.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    doPost(request, response);
  }

//Process the HTTP Post request
  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    HashMap requestMap = RequestUtils.getRequestParameterMap(request);
    LogMgr.debug(this.getClass(),"*******************************************");
    LogMgr.debug(this.getClass(),"请求的数据参数:"+requestMap);
    // The trailing "/" lets resolveTemplateFile append a relative name directly.
    String serverRoot =((GenericServlet) this).getServletContext().getRealPath("") + "/";
    String file;
    // Request-supplied templates replace these locals only, so the static defaults stay unchanged
    // for later requests.
    String listMod = MONITOR_LIST_MOD, showMod = MONITOR_SHOW_MOD, chartMod = MONITOR_STATIC_CHAT;
    // template files may be given as a path inside the web root or relative to the web root; they serve this request only
    if (requestMap.containsKey("monitor_list_file")){
      // If the file cannot be resolved, the default template is kept and nothing is logged.
      file = resolveTemplateFile(serverRoot, (String) requestMap.get("monitor_list_file"));
      if (file != null){
        LogMgr.debug(this.getClass(),"monitor_list_file是[" + file+ "]");
        listMod = FileUtil.readFile(file);
      }
    }
    if (requestMap.containsKey("monitor_show_file")){
      file = resolveTemplateFile(serverRoot, (String) requestMap.get("monitor_show_file"));
      if (file != null){
        LogMgr.debug(this.getClass(),"monitor_show_file是[" + file+ "]");
        showMod = FileUtil.readFile(file);
      }
    }
    if (requestMap.containsKey("chart_file")){
      file = resolveTemplateFile(serverRoot, (String) requestMap.get("chart_file"));
      if (file != null){
        LogMgr.debug(this.getClass(),"chart_file是[" + file+ "]");
        chartMod = FileUtil.readFile(file);
      }
    }
    // "type" is matched case-insensitively; a missing or unknown type falls through to the list
    // page.
    if ("show_realtime".equalsIgnoreCase((String) requestMap.get("type"))) {
      response.setContentType(HTML_CONTENT_TYPE);
      showRealTime(requestMap, response.getWriter(), showMod);
    }else if ("show_static".equalsIgnoreCase((String) requestMap.get("type"))){
      // The static view is sent with an Excel content type, while the other two views use GBK
      // HTML.
      response.setContentType("application/vnd.ms-excel");
      showStatic(requestMap, response.getWriter(), chartMod);
    }else {
      response.setContentType(HTML_CONTENT_TYPE);
      showList(requestMap, response.getWriter(), listMod);
    }
    LogMgr.debug(this.getClass(),"*******************************************\r\n");
  }

}
