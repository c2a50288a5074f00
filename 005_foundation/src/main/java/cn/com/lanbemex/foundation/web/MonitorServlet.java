/*
 * Serves an HTML monitoring console for connection pools, SOA tokens, client monitors and
 * statistical indicators, choosing one view per request from its parameters. doPost reads the
 * parameters into a map and checks three boolean flags in a fixed order; the first one set writes
 * a pool, token or client page and returns. Otherwise it may swap in replacement page templates
 * held in static fields, then branches on "type" to the real-time page, the spreadsheet chart or
 * the default indicator list. The list and real-time views fetch data through handle, which runs
 * StatisticalLogicHandler on the request map. Templates carry placeholders such as [%TABLE_TR%]
 * that the view methods fill with generated rows.
 */
package cn.com.lanbemex.foundation.web;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.Token;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.TokenFactory;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor.ClientMonitor;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor.ClientMonitorManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.logic.handlers.StatisticalLogicHandler;
import cn.com.lanbemex.foundation.monitor.MonitorItemDomain;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.connectionpool.ConnectionPool;
import cn.com.lanbemex.foundation.pool.connectionpool.MonitorConnectionStatus;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.webfaster.RequestUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet <strong>监控管理</strong>&nbsp;&nbsp;<br>
 */
public class MonitorServlet extends HttpServlet {
    /**
     * Template for the indicator list page, read at class load from the resource beside this
     * class. It is static and not final, so a monitor_list_file parameter replaces it for every
     * later request, not only the current one.
     */
    public static String MONITOR_LIST_MOD = FileUtil.readFile(MonitorServlet.class
            .getResourceAsStream("monitor_list.htm"));

    /**
     * Template for the real-time page; its [%TABLE_TR%] placeholder receives one applet row per
     * selected indicator. Replaceable through the monitor_show_file parameter in the same way as
     * the list template.
     */
    public static String MONITOR_SHOW_MOD = FileUtil.readFile(MonitorServlet.class
            .getResourceAsStream("monitor_show.htm"));

    /**
     * Chart template filled by ParserUtil.translate in monitor_show_static; replaceable through
     * the chart_file parameter.
     */
    public static String MONITOR_STATIC_CHAT = FileUtil.readFile(MonitorServlet.class
            .getResourceAsStream("chart.htm"));

    /**
     * Used for every HTML response; only the show_static branch sets a different content type.
     */
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    public void init() throws ServletException {
    }

    // Process the HTTP Get request
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    // Process the HTTP Post request
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The map's values are usually Strings, but a repeated parameter such as selChecked can
        // come back as a String[], which monitor_show_realtime checks for.
        HashMap inputMap = RequestUtils.getRequestParameterMap(request);
        LogMgr.debug(this.getClass(), "*******************************************");
        LogMgr.debug(this.getClass(), "请求的数据参数:" + inputMap);

        // 监控连接池的状态
        boolean monitorConnectionPool = SysUtil.getBoolean((String) inputMap.get("monitorConnectionPool"));
        if (monitorConnectionPool) {
            response.setContentType(CONTENT_TYPE);
            PrintWriter out = response.getWriter();
            this.showMonitorConnectionPool(out, (String) inputMap.get("poolName"));
            return;
        }
        // 监控SOA容器中心的令牌状态
        boolean monitorSoaTokenList = SysUtil.getBoolean((String) inputMap.get("monitorSoaTokenList"));
        if (monitorSoaTokenList) {
            response.setContentType(CONTENT_TYPE);
            PrintWriter out = response.getWriter();
            this.showMonitorTokenList(out, (String) inputMap.get("containerName"));
            return;
        }

        boolean monitorSoaTokenInstanceList = SysUtil.getBoolean((String) inputMap
                .get("monitorSoaTokenInstanceList"));
        if (monitorSoaTokenInstanceList) {
            response.setContentType(CONTENT_TYPE);
            PrintWriter out = response.getWriter();
            this.showMonitorTokenInstanceList(out, (String) inputMap.get("clientName"));
            return;
        }

        // Real path of the web application root with a trailing slash, the base that template
        // paths are resolved and checked against.
        String servletContextPath = this.getServletContext().getRealPath("") + "/";
        // 动态获取模板文件
        if (inputMap.containsKey("monitor_list_file")) {
            String tmpFile = (String) inputMap.get("monitor_list_file");
            if (FileUtil.exists(tmpFile) && isUnderFolder(servletContextPath, tmpFile)) {
                LogMgr.debug(this.getClass(), "monitor_list_file是[" + tmpFile + "]");
                MONITOR_LIST_MOD = FileUtil.readFile(tmpFile);
            } else {
                tmpFile = servletContextPath + tmpFile;
                if (FileUtil.exists(tmpFile) && isUnderFolder(servletContextPath, tmpFile)) {
                    LogMgr.debug(this.getClass(), "monitor_list_file是[" + tmpFile + "]");
                    MONITOR_LIST_MOD = FileUtil.readFile(tmpFile);
                }
            }
        }
        // Same two-step lookup as for monitor_list_file, for the real-time page template.
        if (inputMap.containsKey("monitor_show_file")) {
            String tmpFile = (String) inputMap.get("monitor_show_file");
            if (FileUtil.exists(tmpFile) && isUnderFolder(servletContextPath, tmpFile)) {
                LogMgr.debug(this.getClass(), "monitor_show_file是[" + tmpFile + "]");
                MONITOR_SHOW_MOD = FileUtil.readFile(tmpFile);
            } else {
                tmpFile = servletContextPath + tmpFile;
                if (FileUtil.exists(tmpFile) && isUnderFolder(servletContextPath, tmpFile)) {
                    LogMgr.debug(this.getClass(), "monitor_show_file是[" + tmpFile + "]");
                    MONITOR_SHOW_MOD = FileUtil.readFile(tmpFile);
                }
            }
        }
        // Same two-step lookup, for the chart template used by show_static.
        if (inputMap.containsKey("chart_file")) {
            String tmpFile = (String) inputMap.get("chart_file");
            if (FileUtil.exists(tmpFile) && isUnderFolder(servletContextPath, tmpFile)) {
                LogMgr.debug(this.getClass(), "chart_file是[" + tmpFile + "]");
                MONITOR_STATIC_CHAT = FileUtil.readFile(tmpFile);
            } else {
                tmpFile = servletContextPath + tmpFile;
                if (FileUtil.exists(tmpFile) && isUnderFolder(servletContextPath, tmpFile)) {
                    LogMgr.debug(this.getClass(), "chart_file是[" + tmpFile + "]");
                    MONITOR_STATIC_CHAT = FileUtil.readFile(tmpFile);
                }
            }
        }

        // "type" is compared ignoring case; any other value or no value falls through to the
        // indicator list.
        if ("show_realtime".equalsIgnoreCase((String) inputMap.get("type"))) {
            // 选择列表显示
            response.setContentType(CONTENT_TYPE);
            PrintWriter out = response.getWriter();
            this.monitor_show_realtime(inputMap, out);
        } else if ("show_static".equalsIgnoreCase((String) inputMap.get("type"))) {
            // The chart output is declared as a spreadsheet so the browser offers it to a
            // spreadsheet program instead of rendering it.
            response.setContentType("application/vnd.ms-excel");
            PrintWriter out = response.getWriter();
            this.monitor_show_static(inputMap, out);
        } else {
            response.setContentType(CONTENT_TYPE);
            PrintWriter out = response.getWriter();
            this.monitor_list(inputMap, out);
        }
        LogMgr.debug(this.getClass(), "*******************************************\r\n");
    }

    /**
     * 监控数据请求方式
     *
     * @param inputMap HashMap
     * @param out PrintWriter
     * @throws ServletException
     * @throws IOException
     */
    private void monitor_show_static(HashMap inputMap, PrintWriter out) throws ServletException, IOException {
        String zbkey = (String) inputMap.get("zbdm");
        inputMap.put("mapping-action-name", "MonitorAction");
        inputMap.put("logic-name", "statistical");
        inputMap.put("type", "query_jkxx");
        LogMgr.debug(this.getClass(), "正在从后台获取监控指标[" + zbkey + "]的数据...");
        HashMap outPutMap = this.handle(inputMap);
        String error = (String) outPutMap.get("error");
        if (error.equals("0")) {
            LogMgr.debug(this.getClass(), "获取监控指标数据成功!");
            String data = "";
            try {
                data = ParserUtil.translate(outPutMap, MONITOR_STATIC_CHAT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The filled chart goes through StringUtil.convertString with GB2312 and ISO8859_1
            // before reaching the writer.
            out.println(StringUtil.convertString(data, "GB2312", "ISO8859_1"));
        } else {
            LogMgr.debug(this.getClass(), "获取监控指标数据失败,错误为[" + error + "]!");
            out.println("<html>");
            out.println("<head><title>Servlet1</title></head>");
            out.println("<body bgcolor=\"#ffffff\">");
            out.println("<p>出现错误,详细信息是[" + error + "]!</p>");
            out.println("</body></html>");
        }
    }

    /**
     * Decides whether path lies inside folder by comparing canonical paths, so "..", "." and links
     * are resolved first. The separator is appended to the base so a sibling like /app2 is not
     * taken as inside /app. The remainder is upper-cased so WEB-INF and META-INF are rejected in
     * any letter case. Example with folder "/app/": "/app/tpl/a.htm" gives "TPL/A.HTM" and passes;
     * "/app/web-inf/x" gives "WEB-INF/X" and fails; "/app" itself yields null and fails.
     */
    private static boolean isUnderFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // WEB-INF和META-INF下的受保护文件不能作为模板
        String relative = target.startsWith(prefix) ? target.substring(prefix.length()).toUpperCase() : null;
        return relative != null && !relative.startsWith("WEB-INF" + File.separator) && !relative.startsWith("META-INF" + File.separator);
    }

    /**
     * Replaces the five HTML-special characters with entities so request-derived text can sit in
     * element bodies and quoted attributes; null is returned as null. Example: a<"b" becomes
     * a&lt;&quot;b&quot;.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Runs StatisticalLogicHandler once on a new BaseVO whose request data is the given map and
     * returns the map it answers with. A fresh handler and value object are built per call, so
     * nothing is carried between requests; callers put the routing keys into the map first.
     */
    private HashMap handle(HashMap input) {
        StatisticalLogicHandler hd = new StatisticalLogicHandler();
        BaseVO vo = new BaseVO();
        vo.setRequestDataMap(input);
        hd.handle("", vo);
        return vo.getResponseDataMap();
    }

    /**
     * Without any selChecked value the page only links back to the list view, which has no type
     * parameter.
     */
    private void monitor_show_realtime(HashMap inputMap, PrintWriter out) throws ServletException, IOException {
        if (!inputMap.containsKey("selChecked")) {
            out.println("<html>");
            out.println("<head><title>Servlet1</title></head>");
            out.println("<body bgcolor=\"#ffffff\">");
            out.println("<p>请先<a href=\"monitorservlet\">选择</a>需要监控的指标项目!</p>");
            out.println("</body></html>");
            return;
        }
        LogMgr.debug(this.getClass(), "正在显示实时监控台...");
        String[] ss = null;
        // One ticked box arrives as a String and several as a String[], so both are normalised to
        // an array.
        if (inputMap.get("selChecked") instanceof String[]) {
            ss = (String[]) (String[]) inputMap.get("selChecked");
        } else {
            ss = new String[1];
            ss[0] = (String) inputMap.get("selChecked");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ss.length; i++) {
            // 指标id:指标名称:图形类型:输入参数
            ArrayList al = SysUtil.translateStringToArrayList(ss[i], ":");
            String zbid = (String) al.get(0);
            String displayMc = (String) al.get(1);
            String graphType = (String) al.get(2);
            String tmpstr = (String) al.get(3);
            ArrayList al_1 = SysUtil.translateStringToArrayList(tmpstr, ";");
            // 提取参数值,然后拼装生成指标key
            StringBuffer simpleKey = new StringBuffer("");
            simpleKey.append(zbid + "::=");
            for (int j = 0; j < al_1.size(); j++) {
                String tmp_name = (String) al_1.get(j);
                // Blank entries, such as the one after a trailing ";", are skipped so they add
                // nothing to the key.
                if (!StringUtil.isNullString(tmp_name)) {
                    simpleKey.append(tmp_name + "=" + StringUtil.nvl((String) inputMap.get(tmp_name)) + ";");
                }
            }
            // One table row per selection, numbered from 1, embedding a GraphApplet that polls
            // statisticalservlet with this sample key; the key, name and graph type are escaped
            // because they come from the request.
            sb.append("<tr class=\"tr\">");
            sb.append("  <td>" + (i + 1) + "</td>");
            sb.append("  <td>" + escapeHtml(displayMc) + "</td>");
            sb.append("  <td><div align=\"center\">");
            sb.append("<applet");
            sb.append("\t\tcodebase = \".\"");
            sb.append("\t\tcode     = \"cn.com.lanbemex.foundation.web.GraphApplet\"");
            sb.append("\t\tname     = \"GraphApplet_thread\"");
            sb.append("\t\tarchive  = \"GraphApplet.jar\" ");
            sb.append("\t\twidth    = \"700\"");
            sb.append("\t\theight   = \"100\"");
            sb.append("\t\thspace   = \"0\"");
            sb.append("\t\tvspace   = \"0\"");
            sb.append("\t\talign    = \"middle\"");
            sb.append("\t>");
            sb.append("\t\t<param name=\"debug\" value=\"false\">");
            sb.append("\t\t<param name=\"servlet\" value=\"statisticalservlet\">");
            sb.append("\t\t<param name=\"min\" value=\"0\">");
            sb.append("\t\t<param name=\"max\" value=\"100\">");
            sb.append("\t\t<param name=\"gridsize\" value=\"10\">");
            sb.append("\t\t<param name=\"samplekey\" value=\"" + escapeHtml(simpleKey.toString()) + "\">");
            sb.append("\t\t<param name=\"type\" value=\"" + escapeHtml(graphType) + "\">");
            sb.append("\t\t<param name=\"poll\" value=\"500\">");
            sb.append("\t\t<param name=\"store\" value=\"1000\">");
            sb.append("\t</applet></div></td>");
            sb.append("</tr>  ");
        }
        // All rows replace the [%TABLE_TR%] placeholder of the current real-time template.
        out.println(StringUtil.replaceStr(MONITOR_SHOW_MOD, "[%TABLE_TR%]", sb.toString()));
    }

    /**
     * Builds the indicator selection page from the getList reply: real-time indicators become
     * checkbox rows in [%TABLE_TR%] and static ones become select options in
     * [%STATIC_ITEM_OPTION%]. Rows follow the key order of the returned HashMaps, which is not
     * fixed.
     */
    private void monitor_list(HashMap inputMap, PrintWriter out) throws ServletException, IOException {
        inputMap.put("mapping-action-name", "MonitorAction");
        inputMap.put("logic-name", "statistical");
        inputMap.put("type", "getList");
        LogMgr.debug(this.getClass(), "正在从后台获取监控指标项目列表信息...");
        HashMap outPutMap = this.handle(inputMap);
        String error = (String) outPutMap.get("error");
        if (error.equals("0")) {
            LogMgr.debug(this.getClass(), "获取监控指标项目列表信息成功!");
            HashMap realTimeMonitorItemMap = (HashMap) outPutMap.get("realTimeMonitorItemMap");
            HashMap staticMonitorItemMap = (HashMap) outPutMap.get("staticMonitorItemMap");
            LogMgr.debug(this.getClass(), "实时监控指标项目列表为[" + realTimeMonitorItemMap + "]!");
            LogMgr.debug(this.getClass(), "静态监控指标项目列表为[" + staticMonitorItemMap + "]!");
            StringBuffer main = new StringBuffer();
            Iterator i = realTimeMonitorItemMap.keySet().iterator();
            while (i.hasNext()) {
                MonitorItemDomain tmp = (MonitorItemDomain) realTimeMonitorItemMap.get(i.next());
                StringBuffer sb = new StringBuffer();
                sb.append("<tr class=\"tr\">");
                // The checkbox value is left as [%VALUE%] here because the list of parameter ids
                // it must carry is only known after the parameter loop below.
                sb
                        .append("  <td><input type=\"checkbox\" name=\"selChecked\" value=\"[%VALUE%]\" onClick=\"unselectAll(this.form,this.form.allChecked,this.form.selChecked,'selChecked')\"></td>");
                sb.append("  <td>" + tmp.getName() + "</td>");
                sb.append("  <td>" + tmp.getDescription() + "</td>");
                // Each parameter entry is a list holding the parameter id then its label; the id
                // names the text input, which is how monitor_show_realtime later finds the entered
                // value.
                ArrayList param = tmp.getParamList();
                if (param.size() > 0) {
                    sb.append("  <td>");
                } else {
                    sb.append("  <td><div align=\"right\">无&nbsp;&nbsp;</div>");
                }
                String names = "";
                for (int j = 0; j < param.size(); j++) {
                    ArrayList tmp_ls = (ArrayList) param.get(j);
                    String id = (String) tmp_ls.get(0);
                    String name = (String) tmp_ls.get(1);
                    names = names + id + ";";
                    sb.append("<div align=\"right\">" + name + ":<input name=\"" + id
                            + "\" type=\"text\" size=\"30\" class=\"body\"></input>&nbsp;&nbsp;</div>");
                }
                sb.append("  </td>");
                sb.append("</tr>");
                // Fills the checkbox value as id:name:graphType:ids; with no parameters the ids
                // part is empty, so the value ends in ":".
                main.append(StringUtil.replaceStr(sb.toString(), "[%VALUE%]", tmp.getId() + ":" + tmp.getName() + ":"
                        + tmp.getGraphType() + ":" + names));
            }
            String outputstr = StringUtil.replaceStr(MONITOR_LIST_MOD, "[%TABLE_TR%]", main.toString());
            StringBuffer option = new StringBuffer("");
            Iterator i1 = staticMonitorItemMap.keySet().iterator();
            while (i1.hasNext()) {
                MonitorItemDomain tmp = (MonitorItemDomain) staticMonitorItemMap.get(i1.next());
                // A static indicator without parameter sets yields one option with an empty
                // parameter part; otherwise each key of its parameter map yields its own option.
                if (tmp.getStaticMonitorParamMap().size() == 0) {
                    option.append("<option value=\"" + tmp.getId() + ":" + tmp.getName() + ":\">" + tmp.getName()
                            + "(参数为:无)" + "</option>");
                } else {
                    Iterator t = tmp.getStaticMonitorParamMap().keySet().iterator();
                    while (t.hasNext()) {
                        String paramStr = (String) t.next();
                        option.append("<option value=\"" + tmp.getId() + ":" + tmp.getName() + ":" + paramStr + "\">"
                                + tmp.getName() + "(参数为:" + paramStr + ")" + "</option>");
                    }
                }
            }
            // Applied to the text that already has its rows filled in, so both placeholders come
            // from the same template copy.
            outputstr = StringUtil.replaceStr(outputstr, "[%STATIC_ITEM_OPTION%]", option.toString());
            out.println(outputstr);
        } else {
            LogMgr.debug(this.getClass(), "获取监控指标项目列表信息失败,错误为[" + error + "]!");
            out.println("<html>");
            out.println("<head><title>Servlet1</title></head>");
            out.println("<body bgcolor=\"#ffffff\">");
            out.println("<p>出现错误,详细信息是[" + error + "]!</p>");
            out.println("</body></html>");
        }
    }

    /**
     * showMonitorConnectionPool 显示连接池的监控状态
     *
     * @param out PrintWriter
     * @param poolName String
     * @throws ServletException
     * @throws IOException
     */
    private void showMonitorConnectionPool(PrintWriter out, String poolName) throws ServletException, IOException {
        ConnectionPool pool = PoolManager.getPoolManagerInstance().getConnectionPool(poolName);
        if (pool != null) {
            Hashtable table = pool.getMonitorConnectionStatusTable();
            StringBuffer main = new StringBuffer();
            main.append("<tr class=\"tr\">");
            main.append("  <td>序号</td>");
            main.append("  <td>连接id</td>");
            main.append("  <td>创建时间</td>");
            main.append("  <td>连接对象</td>");
            main.append("  <td>是否正在使用</td>");
            main.append("  <td>已经使用时长</td>");
            main.append("  <td>调用者线程</td>");
            main.append("  <td>详细调用者信息</td>");
            main.append("</tr>");
            // j counts all connections shown and idle those whose isRunning is false; both go into
            // the summary line printed before the rows.
            int j = 0;
            int idle = 0;
            Iterator i = table.keySet().iterator();
            while (i.hasNext()) {
                MonitorConnectionStatus tmp = (MonitorConnectionStatus) table.get(i.next());
                j++;
                if (!tmp.isRunning()) {
                    idle++;
                }

                main.append("<tr class=\"tr\">");
                main.append("  <td>" + j + "</td>");
                main.append("  <td>" + tmp.getId() + "</td>");
                main.append("  <td>" + tmp.getCreateDate() + "</td>");
                main.append("  <td>" + tmp.getConnection() + "</td>");
                main.append("  <td>" + tmp.isRunning() + "</td>");
                main.append("  <td>" + tmp.getRunningTime() + "</td>");
                main.append("  <td>" + tmp.getUserThread() + "</td>");
                main.append("  <td>" + tmp.getUserDetail() + "&nbsp;</td>");
                main.append("</tr>");
            }
            // The closing tags are appended after the rows; the output order is page header with
            // the table opened, summary paragraph, then this buffer.
            main.append("</TABLE></BODY></HTML>");
            out
                    .println("<HTML><META http-equiv=Content-Type content=\"text/html; charset=gb2312\"><STYLE>.tr {FONT-SIZE: 10pt; LINE-HEIGHT: 22px}</STYLE><BODY><TABLE cellSpacing=0 borderColorDark=#ffffff cellPadding=0 width=\"100%\"borderColorLight=#000000 border=1>");
            out.println("<p><div align=\"center\">连接池[" + escapeHtml(poolName) + "]当前监控状态列表信息[总大小:" + j + ",空闲数:" + idle
                    + "]</div></p>");
            out.println(main.toString());
        } else {
            out.println("<html>");
            out.println("<head><title>Servlet1</title></head>");
            out.println("<body bgcolor=\"#ffffff\">");
            out.println("<p>出现错误,详细信息是[" + escapeHtml(poolName) + "]不存在!</p>");
            out.println("</body></html>");
        }
    }

    /**
     * showMonitorTokenList 显示令牌容器的状态
     *
     * @param out PrintWriter
     * @throws ServletException
     * @throws IOException
     */
    private void showMonitorTokenList(PrintWriter out, String containerName) throws ServletException, IOException {
        Hashtable table = TokenFactory.getInstance().getTokenMap();
        StringBuffer main = new StringBuffer();
        main.append("<tr class=\"tr\">");
        main.append("  <td>序号</td>");
        main.append("  <td>容器</td>");
        main.append("  <td>令牌号</td>");
        main.append("  <td>创建时间</td>");
        main.append("  <td>当前状态</td>");
        main.append("  <td>是否正在使用</td>");
        main.append("  <td>已经使用时长</td>");
        main.append("  <td>申请者名称</td>");
        main.append("  <td>服务ID</td>");
        main.append("</tr>");
        int j = 0;
        int idle = 0;
        int notUse = 0;
        Iterator i = table.keySet().iterator();
        while (i.hasNext()) {
            Token tmp = (Token) table.get(i.next());
            String s = tmp.getContainerName();
            if (StringUtil.isNullString(containerName) || s.equalsIgnoreCase(containerName)) {
                j++;
                ContainerDomain cd = UDDIManager.getInstance().getContainerDomain(tmp.getContainerName());
                main.append("<tr class=\"tr\">");
                main.append("  <td>" + j + "</td>");
                main.append("  <td>" + s + "[版本:" + cd.getVersion() + "]</td>");
                main.append("  <td>" + tmp.getTokenNo() + "</td>");
                main.append("  <td>" + tmp.getCreateDate() + "</td>");

                // A token counts as unusable when its container is invalid or stopped; idle is
                // only counted among usable tokens, so an idle token in a stopped container is not
                // in the idle figure.
                if (!cd.isValid() || cd.isStoped()) {
                    main.append("  <td>不可用</td>");
                    notUse++;
                } else {
                    main.append("  <td>可用</td>");
                    if (!tmp.isRunning()) {
                        idle++;
                    }
                }

                main.append("  <td>" + tmp.isRunning() + "</td>");
                main.append("  <td>" + tmp.getWasteTime() + "</td>");
                main.append("  <td>" + tmp.getClientName() + "&nbsp;</td>");
                main.append("  <td>" + tmp.getServiceId() + "&nbsp;</td>");
                main.append("</tr>");
            }
        }
        main.append("</TABLE></BODY></HTML>");
        out
                .println("<HTML><META http-equiv=Content-Type content=\"text/html; charset=gb2312\"><STYLE>.tr {FONT-SIZE: 10pt; LINE-HEIGHT: 22px}</STYLE><BODY><TABLE cellSpacing=0 borderColorDark=#ffffff cellPadding=0 width=\"100%\"borderColorLight=#000000 border=1>");
        // With no filter the total leaves out unusable tokens, while a single-container view
        // reports every matching token. Example: 5 tokens, 2 in stopped containers and 1 usable
        // idle one gives total 3, idle 1 in the unfiltered view.
        if (StringUtil.isNullString(containerName)) {
            out.println("<p><div align=\"center\">UDDIServer上所有令牌状态列表信息[总大小:" + (j - notUse) + ",空闲数:" + idle
                    + "]</div></p>");
        } else {
            ContainerDomain cd = UDDIManager.getInstance().getContainerDomain(containerName);
            out.println("<p><div align=\"center\">UDDIServer上SOA容器[" + escapeHtml(containerName) + "]当前令牌状态列表信息[总大小:" + j
                    + ",空闲数:" + idle + ",异步队列长度为:" + cd.getAsynQueueLength() + "]" + "</div></p>");
        }

        // 打印令牌请求等待队列的状态
        int i1 = UDDIManager.getInstance().getTotalRequestWaitQueueLength();
        int j1 = UDDIManager.getInstance().getCurrentTokenRequestWaitQueueLength();
        String t = "同步";
        if (UDDIManager.getInstance().isAsynMode()) {
            t = "异步";
        }
        String mainPc = "备机";
        if (UDDIManager.getInstance().isMainUDDIServer()) {
            mainPc = "主机";
        }
        out.println("<p><div align=\"center\">UDDIServer目前为[<font color=red>" + mainPc + "</font>],作为主机时长为["
                + UDDIManager.getInstance().getStartWasteTime() + "]毫秒,运行模式为:[<font color=red>" + t + "</font>],"
                + "令牌请求等待队列状态为[总大小:" + i1 + ",空闲数:" + (i1 - j1) + "]" + "</div></p>");

        out.println(main.toString());
    }

    /**
     * showMonitorTokenInstanceList 显示令牌实例的状态
     *
     * @param out PrintWriter
     * @throws ServletException
     * @throws IOException
     */
    private void showMonitorTokenInstanceList(PrintWriter out, String client) throws ServletException, IOException {
        StringBuffer main = new StringBuffer();
        out
                .println("<HTML><META http-equiv=Content-Type content=\"text/html; charset=gb2312\"><STYLE>.tr {FONT-SIZE: 10pt; LINE-HEIGHT: 22px}</STYLE><BODY>");
        if (StringUtil.isNullString(client)) {
            Hashtable clientTable = UDDIManager.getInstance().getClientMap();
            Iterator i = clientTable.keySet().iterator();
            while (i.hasNext()) {
                String clientName = (String) i.next();
                ClientMonitor cm = ClientMonitorManager.getInstance().getClientMonitor(clientName);
                if (cm != null) {
                    main.append(cm);
                }
            }
        } else {
            ClientMonitor cm = ClientMonitorManager.getInstance().getClientMonitor(client);
            if (cm != null) {
                main.append(cm);
            }
        }
        main.append("</BODY></HTML>");
        out.println(main.toString());
    }

    public void destroy() {
    }
}
