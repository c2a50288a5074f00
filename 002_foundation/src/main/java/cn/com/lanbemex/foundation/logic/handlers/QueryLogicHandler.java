/*
 * Runs a paged database query described by an XML config string and returns both the rows and the
 * HTML/JavaScript for paging through them. handle reads pageLines and pageId from the BaseVO
 * request map. It builds the SELECT from the DAO task's first SQL clause plus a WHERE fragment
 * assembled from the "condition" element, substitutes request variables, and may wrap the query in
 * an ORDER BY. getDAOResult then runs it through DAOManager. On success the rows and record count
 * are stored as response objects, and makeAndSavePageURL turns pageId, pageLines and the count
 * into navigation links, a summary, a goto box and, when the count is negative, a script that
 * fetches the total over AJAX. The BaseVO is shared by every step: request parameters go in and
 * response objects come out.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.dao.DAOEnv;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.dao.SqlDomain;
import cn.com.lanbemex.foundation.dao.SqlFormat;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Keeps no fields. All state passes through the BaseVO and the config XML, which must hold
 * dao-task-name, condition, query-resultset-name and query-recordcount-name elements for handle to
 * complete.
 */
public class QueryLogicHandler extends AbstractLogicHandler {

    /**
     * Stops early and only sets "error" when variable translation fails. Sets "error" to the DAO
     * message when the query fails, and to "0" after the result, count and paging data are all
     * stored.
     */
    @Override
    public void handle(String configStr, BaseVO vo) {
        // The live request map: ParserUtil.translate and makeSubConditionClause both read their
        // variable values from it.
        HashMap input = vo.getRequestDataMap();
        // 查询条数
        int pageLines = -1;
        // String.valueOf turns a missing key into the text "null". Whether isNullString rejects it
        // or parseInt throws on it, pageLines keeps its -1 default.
        String strInput = String.valueOf(input.get( "pageLines" ));

        if (!StringUtil.isNullString(strInput)) {
            try {
                pageLines = Integer.parseInt(strInput);
            } catch (NumberFormatException e) {
                // The value shown as the default is whatever pageLines still holds, which is -1
                // when parsing failed.
                LogMgr.debug(getClass(), "传入的pageLines参数[" + (String) input.get( "pageLines" ) + "]非法,系统默认为[" + pageLines + "]!");
            }
        }

        // 页号
        int pageId = 1;
        // Same parsing as pageLines; a missing or non-numeric pageId leaves page 1.
        strInput = String.valueOf(input.get( "pageId" ));
        if (!StringUtil.isNullString(strInput)) {
            try {
                pageId = Integer.parseInt(strInput);
            } catch (NumberFormatException e) {
                LogMgr.debug(getClass(), "传入的pageId参数[" + (String) input.get( "pageId" ) + "]非法,系统默认为[" + pageId + "]!");
            }
        }
        // Only the first dao-task-name element is read. Its text names the task, and its
        // attributes database-name, synQuery and timeout are fallbacks for the request.
        XmlNode tempnode = XmlUtil.getFirstElementNode(configStr, "dao-task-name");
        String dao_task_name = tempnode.getValueStr();

        if (!StringUtil.isNullString(dao_task_name)) {
            DAOEnv daoEnv = DAOEnv.getInstance();
            // An unknown task is only logged here; processing continues.
            if (daoEnv.getTaskDomain(dao_task_name) == null) {
                LogMgr.debug(getClass(), "找不到DAO-TASK[" + dao_task_name + "]!");
            }
        }
        //数据库名
        String dbname = (String) tempnode.getAttribute("database-name");
        //请求中未指定时，读取配置中的同步查询设置
        if(StringUtil.isNullString(vo.getRequestParameter("synQuery"))){
        	// Copied into the request because getDAOResult reads synQuery only from request
        	// parameters. A value already in the request wins over the config.
        	String synQuery = (String) tempnode.getAttribute("synQuery");
        	if(!StringUtil.isNullString(synQuery)){
        		vo.setRequestObject("synQuery", synQuery);
        	}
        }
        //请求中未指定时，读取配置中的超时时间
        String configTimeout = (String) tempnode.getAttribute("timeout");
        // execute_timeout is parsed later by both getDAOResult and makeAndSavePageURL, so the
        // config timeout must be placed in the request to reach them.
        if (StringUtil.isNullString(vo.getRequestParameter("execute_timeout")) && !StringUtil.isNullString(configTimeout)) {
            vo.setRequestObject("execute_timeout", configTimeout);
        }
//      从SQL-CLAUSE-XML转换成真实的SQL语句
        String querySqlClause = makeSelectSqlClause(configStr, vo, dao_task_name);
        // Runs after the condition fragments are spliced in, so variables in both the base clause
        // and the where-clauses are resolved from the request map.
        try {
            //解释并转换querySqlClause中所有的变量,取值来自input
            querySqlClause = ParserUtil.translate(input, querySqlClause);
        } catch (Exception e) {
            // Any exception from translation ends the request here, before the database is
            // touched.
            e.printStackTrace();
            String errorMsg = "QueryLogicHandler解析转换SQL语句[" + querySqlClause + "]时候出现错误:[" + e.getMessage() + "]!";
            LogMgr.error(getClass(), errorMsg, e);
            vo.setResponseObject("error", errorMsg);
            return;
        }

        //拼接排序语句
        String order_by_clause = vo.getRequestParameter("order_by_clause");
        if (!StringUtil.isNullString(order_by_clause)) {
            // Uppercased before the whitelist test so the checked text and the appended text are
            // identical.
            order_by_clause = order_by_clause.trim().toUpperCase();
            if (!"".equals(order_by_clause)) {
                // 只接受字段名、逗号和空白，防止SQL注入
                if (Pattern.matches("[\\w.,\\s]+", order_by_clause)) {
                    // For example "name, id desc" gives "SELECT * FROM (<query>) ORDER BY NAME, ID
                    // DESC". Wrapping means the ordering applies even when the base clause already
                    // ends in GROUP BY or ORDER BY.
                    querySqlClause = "SELECT * FROM (" + querySqlClause + ") ORDER BY " + order_by_clause;
                } else {
                    LogMgr.debug(getClass(), "传入的order_by_clause参数非法,已忽略!");
                }

            }
        }

        DAOResult drs = null;
        //执行查询
        DAOEnv daoEnv = DAOEnv.getInstance();
        // The database-name attribute overrides the database configured on the task domain.
        if (StringUtil.isNullString(dbname)) {
            dbname = daoEnv.getTaskDomain(dao_task_name).getDatabaseName();
        }
        // Paging is delegated to the DAO layer; rowCount and timeout options are read from the
        // request inside getDAOResult.
        drs = getDAOResult(vo, dbname, dao_task_name, querySqlClause, pageLines, pageId);

        if (drs.isSuccess()) {
//          保存结果集
            XmlNode resultNode = (XmlNode) XmlUtil.getFirstElementNode(configStr, "query-resultset-name");
            // The type attribute picks the stored form: "DataSet" and "xml" (case-insensitive) use
            // DAOResult conversions of result 0, and anything else stores the raw first result
            // list.
            String resultType = resultNode.getAttribute("type");
            String query_resultset_name = resultNode.getValueStr();

            //保存recordCount信息
            String query_recordcount_name = ((XmlNode) XmlUtil.getFirstElementNode(configStr, "query-recordcount-name")).getValueStr();
            // Only result set 0 is stored, whatever the task returns.
            if ("DataSet".equalsIgnoreCase(resultType)) {
                vo.setResponseObject(query_resultset_name, drs.toDataSet(0));
            } else if ("xml".equalsIgnoreCase(resultType)) {
                vo.setResponseObject(query_resultset_name, drs.toXml(0));
            } else {
                // A null first result becomes an empty list, so the response key always holds an
                // ArrayList in this branch.
                ArrayList resultlist = (ArrayList) drs.getResultList().get(0);
                if (resultlist == null) {
                    resultlist = new ArrayList();
                }
                vo.setResponseObject(query_resultset_name, resultlist);
            }
            // The count is the first Integer in the result value list. When that list is absent or
            // empty the count is stored as "0", which makeAndSavePageURL renders as "no records".
            if (drs.getResultValue() != null && drs.getResultValue() instanceof ArrayList && ((ArrayList) drs.getResultValue()).size() > 0) {
                Integer num = (Integer) ((ArrayList) drs.getResultValue()).get(0);
                vo.setResponseObject(query_recordcount_name, String.valueOf(num.intValue()));
            } else {
                vo.setResponseObject(query_recordcount_name, "0");
            }
            //生成Page的URL并保存URL相关信息
            makeAndSavePageURL(configStr, vo, pageId,pageLines, new Double((String)vo.getResponseObject(query_recordcount_name)).intValue(),dbname, querySqlClause);
            // "0" is the success marker; both failure paths store a message under the same key.
            vo.setResponseObject("error", "0");

        } else {

            // DAO failures are logged only at debug level; the caller learns of them through
            // "error".
            String errorMsg = "QueryLogicHandler执行DAO-TASK[" + dao_task_name + "]时出现错误:[" + drs.getError() + "]!";
            LogMgr.debug(getClass(), errorMsg);
            vo.setResponseObject("error", errorMsg);
        }
    }

    /**
     * Chooses the rowCount passed to the DAO: -2 by default, -1 when synQuery is true, or an
     * explicit request rowCount, which overrides both. The timeout is 600 unless execute_timeout
     * is given. With a null vo all defaults apply. The DAO receives "" and null for its two
     * remaining arguments.
     */
    public DAOResult getDAOResult(BaseVO vo, final String dbname, final String dao_task_name, final String configSqlClause, final int pageLines, final int pageId) {
        int rowCount = -2;
        int timeout = 600;
        if (vo != null) {
            boolean syn = SysUtil.getBoolean(vo.getRequestParameter("synQuery"));
            if (syn) {
                rowCount = -1;
            }
            String s = (String) vo.getRequestParameter("rowCount");
            if (!StringUtil.isNullString(s)) {
                // Parsed through Double so a value such as "25.0", echoed back by the paging
                // links, still gives 25.
                rowCount = new Double(s).intValue();
            }
            String execute_timeout = vo.getRequestParameter("execute_timeout");
            if (!StringUtil.isNullString(execute_timeout)) {
                // A non-integer execute_timeout throws NumberFormatException out of this method.
                timeout = Integer.parseInt(execute_timeout);
            }
        }
        LogMgr.debug(getClass(), "getDAOResult分页查询数据库执行传递的参数为:dbname:" + dbname + ",dao_task_name:" + dao_task_name + ",pageLines:" + pageLines + ", pageId:" + pageId + ",rowCount:" + rowCount);
        return DAOManager.getInstance().executeSelectSqlClauseByDatabase(dbname, dao_task_name, configSqlClause, pageLines, pageId, rowCount, "", null, timeout);
    }


    /**
     * 生成查询所有数据的sql语句
     */
    public String makeSelectSqlClause(String configStr, BaseVO vo, String daoTaskName) {
        // Builds the unparameterized query: the task's first SqlDomain clause with the condition
        // fragment inserted before any GROUP BY or ORDER BY.
        HashMap input = (HashMap) vo.getRequestDataMap();
        IDAO dao = (IDAO) DAOFactory.getInstance().getDao("IDAO");
        // The clause comes from the first SqlDomain of the task domain, fetched through the "IDAO"
        // DAO.
        String configSqlClause = ((SqlDomain) dao.getTaskDomain(daoTaskName).getSqlList().get(0)).getClause();

        // Keyword search runs on an uppercased copy with CR, LF and TAB turned into spaces. Each
        // replacement swaps one character for one, so positions found in temp index the original
        // clause.
        String temp = configSqlClause.toUpperCase();
        temp = StringUtil.replaceStr(temp, "\r", " ");
        temp = StringUtil.replaceStr(temp, "\n", " ");
        temp = StringUtil.replaceStr(temp, "\t", " ");
        // Any " WHERE " anywhere in the clause, including in a subquery, counts as an existing
        // WHERE, and then no "(1=1)" is added.
        int li = temp.lastIndexOf(" WHERE ");
        int index1 = temp.indexOf("ORDER BY");
        int index2 = temp.indexOf("GROUP BY");
        // 9999 marks "neither ORDER BY nor GROUP BY found"; otherwise i becomes the position of
        // whichever appears first.
        int i = 9999;

        if (index1 != -1 && index1 < i) {
            i = index1;
        }
        if (index2 != -1 && index2 < i) {
            i = index2;
        }

        // With no trailing keyword the fragment goes at the end. For example "select * from t"
        // becomes "select * from t WHERE (1=1)  and (A = 'x') ". The "(1=1)" lets every fragment
        // start with its own and/or.
        if (i == 9999) {
            if (li == -1) {
                configSqlClause += " WHERE (1=1) ";
            }
            configSqlClause = configSqlClause + makeSubConditionClause(configStr, input);
        } else {
            // For "SELECT a FROM t GROUP BY a", left is "SELECT a FROM t ", right is "GROUP BY a",
            // and the result is "SELECT a FROM t  WHERE (1=1) <fragment>GROUP BY a".
            String right = configSqlClause.substring(i);
            String left = configSqlClause.substring(0, i);
            if (li == -1) {
                left = left + " WHERE (1=1) ";
            }
            configSqlClause = left + makeSubConditionClause(configStr, input) + right;
        }

        return configSqlClause;
    }


    /**
     * 生成统计结果记录数的sql语句
     */
    public String makeCountSqlClause(String configStr, BaseVO vo, String dbname, String querySqlClause) {

        //生成总记录数查询语句
        String countSql = DAOManager.getInstance().getTotalRowCountSql(dbname, "", querySqlClause);
        // DAOManager derives the count statement for dbname from the final query text. The
        // asynchronous count script posts this statement.
        return countSql;
    }


    /**
     * Rebuilds the current request as a URL that the paging links extend with
     * "&pageLines=..&pageId=..&rowCount=..". Paging and routing keys are dropped, String values
     * are URL-encoded, each element of a String[] becomes its own pair, and values of other types
     * are left out. For example requestURL "/list.do" with {name:"a b", pageId:"2"} gives
     * "/list.do?p=1&name=a+b".
     */
    public String getURL(HashMap input) {
        StringBuffer strbuf = new StringBuffer();
        String requestURL = (String) input.get("requestURL");
        if (StringUtil.isNullString(requestURL)) {
            LogMgr.debug(getClass(), "requestURL参数没有传递,后面可能有错误!");
            requestURL = "";
        }
        strbuf.append(requestURL);
        // "?p=1" starts a query string so every later parameter, including those added by
        // showSpecialPage, can begin with "&".
        if (requestURL.indexOf("?") == -1) {
            strbuf.append("?p=1");
        }
        // Parameter order follows HashMap iteration and so is not fixed.
        Iterator i = input.keySet().iterator();
        String sParam;

        while (i.hasNext()) {
            sParam = (String) i.next();
            // These keys are skipped because the paging script appends its own pageLines, pageId
            // and rowCount, and the routing keys would otherwise be repeated.
            if (sParam.equals("requestURL")) {
                continue;
            }
            if (sParam.equals("requestURL2")) {
                continue;
            }
            if (sParam.equals("rowCount")) {
                continue;
            }
            if (sParam.equals("pageId")) {
                continue;
            }
            if (sParam.equals("p")) {
                continue;
            }
            if (sParam.equals("action")) {
                continue;
            }
            if (sParam.equals("_targetName")) {
                continue;
            }
            if (sParam.equals("pageLines")) {
                continue;
            }
            if (sParam.equals("newPageId")) {
                continue;
            }
            if (sParam.equals("newPageLines")) {
                continue;
            }
            Object value;
            value = input.get(sParam);
            String sValue;
            if (value != null) {
                if (value instanceof String) {
                    sValue = (String) value;
                    strbuf.append("&" + sParam + "=" + URLEncoder.encode(sValue));
                } else {
                    if (value instanceof String[]) {
                        String temp[] = (String[]) (String[]) value;
                        for (int j = 0; j < temp.length; j++) {
                            sValue = temp[j];
                            strbuf.append("&" + sParam + "=" + URLEncoder.encode(sValue));
                        }

                    }
                }
            }
        }

        return strbuf.toString();
    }

    /**
     * Convenience overload with an empty config string.
     */
    public void makeAndSavePageURL(BaseVO vo, int pageId, int pageLines, int rowCount, String dbname, String configSqlClause) {
        makeAndSavePageURL("", vo, pageId, pageLines, rowCount, dbname, configSqlClause);
    }

    /**
     * Clamps pageId and emits the paging HTML and scripts. Stores rowCount, pageId, pageLines,
     * pageCount, the four link URLs, the base URL and two HTML variants: pageURL, and pageURL2
     * which adds the goto box. A negative rowCount means the total is still unknown.
     */
    public void makeAndSavePageURL(String configStr, BaseVO vo, int pageId, int pageLines, int rowCount, String dbname, String configSqlClause) {
        // Same default and request override as in getDAOResult. This value is passed on to the
        // asynchronous count request.
        int timeout = 600;
        String execute_timeout = vo.getRequestParameter("execute_timeout");
        if (!StringUtil.isNullString(execute_timeout)) {
            timeout = Integer.parseInt(execute_timeout);
        }

        // Only a known positive total clamps the page. For example rowCount 25, pageLines 10,
        // pageId 5 steps down 5→4→3 and stops because 20 < 25.
        if (rowCount > 0) {
            // 如果指定的页号超出了数据结果集的最大页数,就取最后一页;
            while ((pageId - 1) * pageLines >= rowCount) {
                //页码太大,自动调整为最后一页
                pageId--;
            }
        }

        StringBuffer strBuf = new StringBuffer();
        // The base URL for every link: the current request minus its paging keys.
        String url = getURL((HashMap) vo.getRequestDataMap());

        //自定义页面跳转方法
        strBuf.append("<script>\r\n");
        // A page-level JavaScript variable. showSpecialPage sends it back as the rowCount
        // parameter, so the next page can skip recounting, and showResult overwrites it once the
        // total arrives.
        strBuf.append("  var rowCount=" + rowCount + ";\r\n");
        strBuf.append("            function showSpecialPage(_pageLines,_pageId){\r\n");
        strBuf.append("                    var tmpRowCount = +rowCount;\r\n");
        // Every navigation, including the goto box, reloads the page through this URL with the new
        // page size, page number and current count.
        strBuf.append("                    var tmpUrl = \"" + url + "\"+\"&pageLines=\"+_pageLines+\"&pageId=\"+_pageId+\"&rowCount=\"+tmpRowCount;\r\n");
        strBuf.append("                    window.location.href=tmpUrl;\r\n");
        strBuf.append("            }\r\n");
        strBuf.append("</script>\r\n");

        // 构造第一页连接
        String first_page_url = "javascript:showSpecialPage(" + pageLines + "," + 1 + ");";
        // For zero rows no links are built, so the last-page link stays equal to the first-page
        // link.
        String last_page_url = first_page_url; //最后一页连接
        String back_page_url = ""; // 上一页连接
        String forward_page_url = ""; // 下一页连接
        // Stays 0 for an empty result and is stored as pageCount.
        int iPageNum = 0; // 最后一页页码
        // Zero rows produce only the "no records" notice; the summary and links are skipped.
        if (rowCount == 0) {
            strBuf.append("<font color=\"red\">无记录!</font>");
        } else { //拼接最后一页连接

            strBuf.append("<span id=\"pageUrlString\"><span id=\"pageLinkSpan\">");
            // For an unknown total, 999999999 is used as the page count so that pageId < iPageNum
            // holds and the next link stays active.
            boolean isAsynComputeRowCount = rowCount < 0;
            if (isAsynComputeRowCount) { // 异步统计记录数时尾页标签不明显
                iPageNum = 999999999;
            } else {
                // Ceiling division: 25 rows at 10 per page gives 24/10+1 = 3, and 20 rows gives
                // 19/10+1 = 2.
                iPageNum = (rowCount - 1) / pageLines + 1;
            }
            last_page_url = "javascript:showSpecialPage(" + pageLines + "," + iPageNum + ");";
            // Defaults to the last page; it is replaced by pageId+1 only when a later page exists.
            forward_page_url = last_page_url; // 不关心下一页时就是最后一页喽
            // 构造第一页连接和上一页连接
            if (iPageNum > 1) {
                // On page 1 the first and previous labels are plain grey text instead of links.
                if (pageId > 1) {
                    back_page_url = "javascript:showSpecialPage(" + pageLines + "," + (pageId - 1) + ");";
                    strBuf.append("<a href='" + first_page_url + "'><font color='#0000FF'>首页</font></a> ");
                    strBuf.append("<a href='" + back_page_url + "'><font color='#0000FF'>上页</font></a> ");
                } else {
                    strBuf.append(" <font color='#828282'>首页 上页</font> ");
                }
                // The last-page label stays grey while the total is unknown, because 999999999 is
                // not a real page. showResult later rewrites lastPageSpan with a working link.
                if (pageId < iPageNum) {
                    forward_page_url = "javascript:showSpecialPage(" + pageLines + "," + (pageId + 1) + ");";
                    strBuf.append("<a href='" + forward_page_url + "'><font color='#0000FF'>下页</font></a> ");
                    // 构造最后一页连接
                    if (iPageNum == 999999999) {
                        strBuf.append("<span id=\"lastPageSpan\"><font color='#828282'>尾页</font></span>");
                    } else {
                        strBuf.append("<span id=\"lastPageSpan\"><a href='" + last_page_url + "'><font color='#0000FF'>尾页</font></a></span>");
                    }
                } else {
                    strBuf.append(" <font color='#828282'>下页 尾页</font> ");
                }
            }
            // Closes pageLinkSpan. showResult empties this span when the fetched total fits on one
            // page.
            strBuf.append("</span>");

            if (isAsynComputeRowCount) {
                // The count query is built from the final, translated and ordered query, so the
                // total matches the rows being paged.
                String countSql = makeCountSqlClause(configStr, vo, dbname, configSqlClause);
                // While the total is unknown the end row is simply pageId*pageLines. For example
                // page 2 of 10 shows "第11到20条"; rowCountSpan and pageCountSpan are filled in by
                // showResult.
                strBuf.append(" 第" + ((pageId - 1) * pageLines + 1) + "到<span id=\"rowNumSpan\">" + pageId * pageLines + "</span>条/共<span id=\"rowCountSpan\"></span>条 第" + pageId + "页/共<span id=\"pageCountSpan\"></span>页");

                strBuf.append("</span>");
                // Loads the script that defines Ajax.Request, used by computeRowCount.
                strBuf.append("\r\n<script language=\"JavaScript\" src=\"/javascriptservlet?fileName=prototype.js\"></script>\r\n");

                strBuf.append("<script>\r\n");
                // 加载xml字符串
                strBuf.append(" function getXmlDoc(str)\r\n");
                // getXmlDoc parses a string into an XML document through ActiveX or DOMParser. A
                // string containing ".xml" is loaded as a document location instead, and on a
                // parse error it alerts and returns null.
                strBuf.append(" {\r\n");
                strBuf.append("    var myXmlDoc;\r\n");
                strBuf.append("    if (window.ActiveXObject)\r\n");
                strBuf.append("    {\r\n");    // IE
                strBuf.append("        myXmlDoc = new ActiveXObject(\"Microsoft.XMLDOM\");\r\n");
                strBuf.append("       myXmlDoc.async = false;\r\n");
                strBuf.append("       if (str.indexOf(\".xml\") != -1)\r\n");
                strBuf.append("           myXmlDoc.load(str);\r\n");
                strBuf.append("       else\r\n");
                strBuf.append("           myXmlDoc.loadXML(str);\r\n");
                strBuf.append("   }else if (document.implementation && document.implementation.createDocument){\r\n");
                strBuf.append("       myXmlDoc = document.implementation.createDocument(\"\",\"\",null);\r\n");
                strBuf.append("       if (str.indexOf(\".xml\") != -1){\r\n");
                strBuf.append("           myXmlDoc.load(str);\r\n");
                strBuf.append("       }else{\r\n");
                strBuf.append("          var parser = new DOMParser();\r\n");
                strBuf.append("          myXmlDoc = parser.parseFromString(str,\"text/xml\"); \r\n");
                strBuf.append("       }\r\n");
                strBuf.append("    }else{\r\n");  // unknown
                strBuf.append("       alert('Your browser cannot handle this script');\r\n");
                strBuf.append("        return null;\r\n");
                strBuf.append("    }\r\n");
                strBuf.append("    if (myXmlDoc.parseError && myXmlDoc.parseError.errorCode != 0)\r\n");
                strBuf.append("    {\r\n");
                strBuf.append("        alert(\"返回的xml数据格式有问题：\" + myXmlDoc.parseError.reason);\r\n");
                strBuf.append("        return null;\r\n");
                strBuf.append("    }\r\n");
                strBuf.append("    return myXmlDoc;\r\n");
                strBuf.append("}\t        \r\n");

                strBuf.append("\t//异步统计计录数\r\n");
                strBuf.append("\tfunction computeRowCount(){\r\n");

                // The count is requested from "tjjls.ajax" with logic-name sqlLogic.
                strBuf.append("\t\tvar url = \"tjjls.ajax\";\r\n");
                strBuf.append("\t\tvar database = \"" + dbname + "\";\r\n");
                // The count SQL is Base64-encoded and then URL-encoded before it is embedded, and
                // crypt=true is sent with it.
                strBuf.append("\t\tvar sql = \"" + URLEncoder.encode(Base64.encode(countSql)) + "\";\r\n");
                // rowCount is fixed when the script is generated. Here it is always negative, so
                // -2 triggers the AJAX request, while any other negative value goes straight to
                // changeRowCount with no request.
                strBuf.append("\t\tif(\"" + rowCount + "\"!=\"-2\"){\r\n");
                strBuf.append("\t\t\tchangeRowCount(" + rowCount + ");\r\n");
                strBuf.append("\t\t\treturn;\r\n");
                strBuf.append("\t\t}else{\r\n");
                strBuf.append("\t\t  var paras = \"logic-name=sqlLogic&crypt=true&execute_timeout=" + timeout + "&database=\"+database+\"&sql=\"+sql;\r\n");
                strBuf.append("\t\t  var fun = showResult;\r\n");
                strBuf.append("\t\t  var msg = \"（计算中）\";\r\n");
                // Both placeholders show "（计算中）" until showResult replaces them.
                strBuf.append("\t\t  document.getElementById(\"pageCountSpan\").innerHTML = msg;\r\n");
                strBuf.append("\t\t  document.getElementById(\"rowCountSpan\").innerHTML = msg;\r\n");
                strBuf.append("\t\t  var myAjax = new Ajax.Request(\r\n");
                strBuf.append("\t\t\t\t\t\turl,\r\n");
                strBuf.append("\t\t\t\t\t\t{\r\n");
                strBuf.append("\t\t\t\t\t\t  method: \"post\",\r\n");
                strBuf.append("\t\t\t\t\t\t  parameters: paras,\r\n");
                strBuf.append("\t\t\t\t\t\t  onComplete: fun\r\n");
                strBuf.append("\t\t\t\t\t\t});\r\n");
                strBuf.append("\t\t\t\t\t\t}\r\n");
                strBuf.append("\t\t}\r\n\r\n\r\n");
                // selectSingleNode uses the native method when the node has one, and otherwise an
                // XPath snapshot on the owner document. It returns the first match or null.
                strBuf.append("\t\tfunction selectSingleNode(node, xpath) {\r\n");
                strBuf.append("\t\t    if (typeof(node.selectSingleNode) != \"undefined\") {\r\n");
                strBuf.append("\t\t        return node.selectSingleNode(xpath);\r\n");
                strBuf.append("\t\t    }\r\n");
                strBuf.append("\t\t    var document = node;\r\n");
                strBuf.append("\t\t     if (node.ownerDocument) {\r\n");
                strBuf.append("\t\t        document = node.ownerDocument;\r\n");
                strBuf.append("\t\t    }\r\n");
                strBuf.append("\t\t    var nodes = document.evaluate(xpath, document, null, XPathResult.UNORDERED_NODE_SNAPSHOT_TYPE, null);\r\n");
                strBuf.append("\t\t    if (nodes.snapshotLength > 0) {\r\n");
                strBuf.append("\t\t        return nodes.snapshotItem(0);\r\n");
                strBuf.append("\t\t    }\r\n");
                strBuf.append("\t\t        return null;\r\n");
                strBuf.append("\t\t   }        \r\n\r\n\r\n");
                // Reads node text through .text where that property is set, and otherwise through
                // textContent.
                strBuf.append("\t\t   function selectSingleNodeText(node, xpath) {\r\n");
                strBuf.append("\t\t       var element = selectSingleNode(node, xpath);\r\n");
                strBuf.append("\t\t       if (element) {\r\n");
                strBuf.append("\t\t           if (element.text) {\r\n");  // IE
                strBuf.append("\t\t               return element.text;\r\n");
                strBuf.append("\t\t           } else {\r\n");  // FF, Mozilla, Safari
                strBuf.append("\t\t               return element.textContent;\r\n");
                strBuf.append("\t\t           }\r\n");
                strBuf.append("\t\t       }\r\n");
                strBuf.append("\t\t   }\r\n");
                // The response wraps a second XML document as the text of its queryresult element.
                // The total is the ROWCOUNT_LHY attribute of that document's first ROW.
                strBuf.append("\t\tfunction showResult(originalRequest){\r\n");
                strBuf.append("\t\t\tvar result = getXmlDoc(originalRequest.responseText).documentElement;\r\n");
                strBuf.append("\t\t\tvar xmldata = selectSingleNodeText(result,\"//queryresult\");\r\n");
                strBuf.append("\t\t\tvar tmpdoc = getXmlDoc(xmldata);\r\n");
                strBuf.append("\t\t\tvar tmpnode = selectSingleNode(tmpdoc,\"//ROW\");\r\n");
                strBuf.append("\t\t\tvar tmpCount = tmpnode.getAttribute(\"ROWCOUNT_LHY\");\r\n");
                strBuf.append("\t\t    if(tmpCount==0){\r\n");
                strBuf.append("\t\t\tdocument.getElementById(\"pageUrlString\").innerHTML = '<font color=\"red\">无记录!</font>';\r\n");
                strBuf.append("\t\t    }else{\r\n");
                strBuf.append("\t\t\tvar pageLines = " + pageLines + ";\r\n");
                // Same ceiling division as on the server: tmpCount 25 with pageLines 10 gives 3.
                strBuf.append("\t\t\tvar pageCount = parseInt((tmpCount-1)/pageLines)+1;\r\n");
                strBuf.append("\t\t\tdocument.getElementById(\"pageCountSpan\").innerHTML = pageCount;\r\n");
                // Updates the page-level rowCount so later navigation sends the known total and
                // avoids another count.
                strBuf.append("\t\t\trowCount=tmpCount;\r\n");
                // 异步计算的总记录数不超过每页条数时去掉翻页链接，否则更新尾页链接
                strBuf.append("\t\t\tif(tmpCount<=" + pageLines + "){");
                strBuf.append("document.getElementById(\"rowNumSpan\").innerHTML = tmpCount;");
                strBuf.append("\t\t\tdocument.getElementById(\"pageLinkSpan\").innerHTML = \"\";\r\n");
                // Writes into gotoPageString2, which exists only when the page renders pageURL2
                // (the makeGotoPageScript output). The hidden input keeps newPageId readable by
                // gotoPage.
                strBuf.append("\t\t\tdocument.getElementById(\"gotoPageString2\").innerHTML = \"<input type='hidden' name='newPageId' size='3' Class='Search_input' style='ime-mode:disabled' onchange='setvalue(1,this);' onKeyPress='verifyPressKey_N()' onkeydown='return gotoPage(1,this.form);' value='" + pageId + "'/>\";}\r\n");
                strBuf.append("\t\t\telse{");
                // Rebuilds the last-page link with the computed pageCount when the total spans
                // more than one page.
                strBuf.append("document.getElementById(\"lastPageSpan\").innerHTML = \"<span id='lastPageSpan'><a href='javascript:showSpecialPage(" + pageLines + "\"+\",\"+pageCount+\");'><font color='#0000FF'>尾页</font></a>\";}\r\n");
                strBuf.append("\t\t\tdocument.getElementById(\"rowCountSpan\").innerHTML = tmpCount;\r\n");
                strBuf.append("\t\t\tchangeRowCount(tmpCount);\r\n");
                strBuf.append("\t\t    }\r\n");
                strBuf.append("\t\t}\r\n");
                // Defined empty and called with the final total, both here and when a known
                // negative count skips the request.
                strBuf.append("\t\tfunction changeRowCount(count){\r\n");
                strBuf.append("\t\t}\r\n");
                strBuf.append("</script>\r\n");

                // Emitted after all the functions above, so computeRowCount is defined when this
                // call runs.
                strBuf.append("<script defer>\r\n");

                strBuf.append("\t\t\tcomputeRowCount();\r\n");
                strBuf.append("</script>\r\n");

            } else {
                // The end row is capped at the total. For example rowCount 25, pageId 3, pageLines
                // 10 gives "第21到25条/共25条 第3页/共3页".
                int endRow = ((pageId * pageLines) >= rowCount) ? rowCount : (pageId * pageLines);
                strBuf.append(" 第" + ((pageId - 1) * pageLines + 1) + "到" + endRow + "条/共" + rowCount + "条 第" + pageId + "页/共" + iPageNum + "页");
                strBuf.append("</span>");
            }
        }

        // rowCount is stored as received, possibly negative, while pageId is the clamped value.
        vo.setResponseObject("rowCount", String.valueOf(rowCount));

        vo.setResponseObject("pageId", String.valueOf(pageId)); // 当前页号
        vo.setResponseObject("pageLines", String.valueOf(pageLines)); // 每页行数
        vo.setResponseObject("pageCount", String.valueOf(iPageNum)); // 总页数

        // 存放传递的参数
        vo.setResponseObject("pageURL", strBuf.toString());
        // pageURL was stored before the goto box is appended, so it holds only the links and
        // summary. pageURL2 gets both.
        vo.setResponseObject("URL", url);

        vo.setResponseObject("first_page_url", first_page_url);
        vo.setResponseObject("last_page_url", last_page_url);
        vo.setResponseObject("back_page_url", back_page_url);
        vo.setResponseObject("forward_page_url", forward_page_url);
        // Passes the real rowCount so a result that fits one page gets a hidden goto input instead
        // of a visible one.
        strBuf.append(makeGotoPageScript(url, iPageNum, pageLines, pageId, rowCount));
        vo.setResponseObject("pageURL2", strBuf.toString());
    }

    /**
     * Passes 9999 as rowCount, so the goto input is visible unless pageLines is at least 9999.
     */
    public String makeGotoPageScript(String url, int pageCount, int pageLines, int pageId) {
        return makeGotoPageScript(url, pageCount, pageLines, pageId, 9999);
    }

    /**
     * Builds the goto-page and page-size inputs, a go button and the validation script. The page
     * number input is hidden only when a known total, between 1 and pageLines, fits on one page. A
     * zero or negative count shows the visible box.
     */
    public String makeGotoPageScript(String url, int pageCount, int pageLines, int pageId, int rowCount) {
        StringBuffer gotoFunc = new StringBuffer("");
        gotoFunc.append("<span id=\"gotoPageString\"><span id=\"gotoPageString2\">");
        // 记录数不超过每页条数时不显示跳转到的输入框
        if (rowCount > 0 && rowCount <= pageLines) {
            gotoFunc.append("<input type='hidden' name='newPageId' size='3' Class='Search_input' style='ime-mode:disabled' onchange='setvalue(1,this);' onKeyPress='verifyPressKey_N()' onkeydown='return gotoPage(1,this.form);' value='").append(pageId).append("'/>");
            gotoFunc.append("</span>");
        } else {
            gotoFunc.append("&nbsp;&nbsp;跳转到<input type='text' name='newPageId' size='3' Class='Search_input' style='ime-mode:disabled' onchange='setvalue(1,this);' onKeyPress='verifyPressKey_N()' onkeydown='return gotoPage(1,this.form);' value='").append(pageId).append("'/>页");
            gotoFunc.append("</span>");
        }
        gotoFunc.append("&nbsp;&nbsp;");
        gotoFunc.append("每页显示<input type='text' name='newPageLines' size='3' Class='Search_input' style='ime-mode:disabled' onchange='setvalue(0,this);' onKeyPress='verifyPressKey_N()' onkeydown='return gotoPage(1,this.form);' value='").append(pageLines).append("'/>条");
        gotoFunc.append("<input name='gotoBtn' type='button' class='List_go' value='' onclick='return gotoPage(0,this.form)'>");
        gotoFunc.append("</span>");

        // fucCheckUnsignInt returns 1 only for non-empty all-digit text. setvalue copies a value
        // into every same-named field across all forms, keeping repeated boxes in step. gotoPage
        // fires on Enter (mode 1) or the button (mode 0), validates both values and calls
        // showSpecialPage, which makeAndSavePageURL's script must have defined.
        gotoFunc.append(
                "\n\r" +
                        "<SCRIPT LANGUAGE=\"JavaScript\">\n\r" +
                        "\t  \n\r" +
                        "\t<!--  \n\r" +
                        "\t//函数名：fucCheckUnsignInt  \n\r" +
                        "\t  //功能介绍：检查是否正整数  \n\r" +
                        "\t  //参数说明：要检查的字符串  \n\r" +
                        "\t  //返回值：1为是合法，0为不合法  \n\r" +
                        "\t  function fucCheckUnsignInt(num) {  \n\r" +
                        "\t   var i,j,strTemp;  \n\r" +
                        "\t   strTemp=\"0123456789\";  \n\r" +
                        "\t   if (num.length == 0) return 0;  \n\r" +
                        "\t   for (i=0;i<num.length;i++) {  \n\r" +
                        "\t     j=strTemp.indexOf(num.charAt(i));  \n\r" +
                        "\t     if (j==-1) {  \n\r" +
                        "\t       //说明有字符不合法  \n\r" +
                        "\t       return 0;  \n\r" +
                        "\t     }  \n\r" +
                        "\t   }  \n\r" +
                        "\t   //说明合法  \n\r" +
                        "\t   return 1;  \n\r" +
                        "\t  }  \n\r" +
                        "\t     function setvalue(mode,obj1){ \n\r" +
                        "\t       for(var j = 0; j<document.forms.length;j++){\n\r" +
                        "\t         var myform = document.forms[j];\n\r" +
                        "\t         for(var i = 0; i<myform.elements.length;i++){\n\r" +
                        "\t          if(mode==1){\n\r" +
                        "\t            if(myform.elements[i].name==\"newPageId\"){\n\r" +
                        "\t                      myform.elements[i].value=obj1.value;\n\r" +
                        "\t            }\n\r" +
                        "\t          }else{\n\r" +
                        "\t            if(myform.elements[i].name==\"newPageLines\"){\n\r" +
                        "\t                      myform.elements[i].value=obj1.value;\n\r" +
                        "\t            }      \n\r" +
                        "\t          }\n\r" +
                        "\t          }\n\r" +
                        "\t       }\n\r" +
                        "\t     }\n\r" +
                        "\t     function getNewPageId(){\n\r" +
                        "\t        for(var j = 0; j<document.forms.length;j++){\n\r" +
                        "\t         var myform = document.forms[j];\n\r" +
                        "\t         for(var i = 0; i<myform.elements.length;i++){\n\r" +
                        "\t            if(myform.elements[i].name==\"newPageId\"){\n\r" +
                        "\t                      return myform.elements[i].value;\n\r" +
                        "\t            }     \n\r" +
                        "\t          }\n\r" +
                        "\t       } \n\r" +
                        "\t     }\n\r" +
                        "\t     function getNewPageLines(){\n\r" +
                        "\t        for(var j = 0; j<document.forms.length;j++){\n\r" +
                        "\t         var myform = document.forms[j];\n\r" +
                        "\t         for(var i = 0; i<myform.elements.length;i++){\n\r" +
                        "\t            if(myform.elements[i].name==\"newPageLines\"){\n\r" +
                        "\t                      return myform.elements[i].value;\n\r" +
                        "\t            }     \n\r" +
                        "\t          }\n\r" +
                        "\t       } \n\r" +
                        "\t     }\t \n\r" +
                        "//该函数控制只允许输入数字\r\n" +
                        "function verifyPressKey_N(){\r\n" +
                        "  if ( !(((window.event.keyCode >= 48) && (window.event.keyCode <= 57))\r\n" +
                        "         )) {\r\n" +
                        "                window.event.keyCode = 0 ;\r\n" +
                        "        }\r\n" +
                        "}\r\n" +
                        "\tfunction gotoPage(mode,form){    \n\r" +
                        "\t  if ((mode==1 && window.event.keyCode ==13) || mode==0){  \n\r" +
                        "\t var newPageId = getNewPageId();" +
                        "\t var newPageLines = getNewPageLines();" +
                        "\t   if (0==fucCheckUnsignInt(newPageId)){  \n\r" +
                        "\t      alert(\"无效的页码：\"+newPageId);   \n\r" +
                        "\t   }  \n\r" +
                        "\t   else  \n\r" +
                        "\t   if (0==fucCheckUnsignInt(newPageLines)){  \n\r" +
                        "\t      alert(\"无效的条数：\"+newPageLines);}   \n\r" +
                        "\t   else{  \n\r" +
                        "\t     var pageId=1;  \n\r" +
                        "\t     pageId = newPageId * 1;  \n\r" +
                        "\t     pageLines = newPageLines * 1;  \n\r" +
                        "\t     var curPageCount = " + pageCount + " *1;       \n\r" +
                        "\t     if (pageId==0){  \n\r" +
                        "\t       alert(\"页码不能为0\");   \n\r" +
                        "\t     }  \n\r" +
                        "\t     else \n\r" +
                        "\t     if (pageLines<1){  \n\r" +
                        "\t       alert(\"每页条数不能小于1\");form.newPageLines.focus();   \n\r" +
                        "\t     } else \n\r");
        //最大显示条数限制
        String maxLines = getMaxPageLines();
        // The upper page-size bound comes from getMaxPageLines and is checked only in the browser
        // before the page reloads.
        gotoFunc.append("\t     if (pageLines>" + maxLines + "){  \n\r" +
                "\t       alert(\"每页条数不能大于[" + maxLines + "]\");form.newPageLines.focus();   \n\r" +
                "\t     } else { \n\r" +
                "\t        showSpecialPage(pageLines,pageId);\r\n" +
                        "\t     }  \n\r" +
                        "\t   }  \n\r" +
                        "\t   return false;  \n\r" +
                        "\t  }  \n\r" +
                        "\t  return true;//保证正常输入  \n\r" +
                        "\t}  \n\r" +
                        "-->\n\r" +
                        "</SCRIPT>\n\r"
        );
        return gotoFunc.toString();
    }

    //获取页面最大显示条数
    public static String getMaxPageLines() {
        // Defaults to "1000". The _queryMaxPageLinesLimite parameter replaces it only when it
        // parses as an int; otherwise the stack trace is printed and 1000 is kept.
        String result = "1000";
        String s = AppEnv.getParameter("_queryMaxPageLinesLimite");
        if (!StringUtil.isNullString(s)) {
            try {
                Integer.parseInt(s);
                result = s;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns "" for an empty value. Otherwise ":name" in the clause becomes the value formatted
     * by SqlFormat (the LIKE variant when the clause contains a whitespace-delimited lowercase "
     * like "), and ":-name" becomes the raw value. The ":" search never matches ":-name", because
     * the dash sits between the colon and the name.
     */
    private String transFieldWherClause(String param_name, String where_clause, String oriange_value) {
        if (!StringUtil.isNullString(oriange_value)) {
            String param_value = "";
            if (!Pattern.matches(".*\\slike\\s.*", where_clause)) {
                param_value = SqlFormat.analyseString(oriange_value);
            } else {
                param_value = SqlFormat.analyseLikeString(oriange_value);
            }
            String dest_value = StringUtil.replaceStr(where_clause, ":" + param_name, param_value);
            dest_value = StringUtil.replaceStr(dest_value, ":-" + param_name, oriange_value);
            return dest_value;
        } else {
            return "";
        }
    }

    /**
     * Builds the fragment placed after WHERE from the first condition element. For "and" or "or"
     * it joins each field whose request value is non-empty. For "complex" it either delegates to a
     * maker class or fills the expression attribute. A missing or unknown type yields "". The
     * result is appended right after "WHERE (1=1)" or the existing WHERE, so maker output and
     * complex expressions must start with their own connector.
     */
    public String makeSubConditionClause(String configStr1, HashMap input) {
        XmlNode condition = (XmlNode) XmlUtil.getFirstElementNode(configStr1, "condition");

        String type = condition.getAttribute("type");
        String expression = condition.getAttribute("expression");
        String maker = condition.getAttribute("maker");

        if (StringUtil.isNullString(type)) {
            LogMgr.debug(getClass(), "查询条件类型为空,系统默认为无条件查询!");
            return "";
        } else if ("and".equalsIgnoreCase(type) || "or".equalsIgnoreCase(type)) {
            StringBuffer sb = new StringBuffer(" ");
            String param_name, where_clause, oriange_value, dest_value;
            // Fields are read from the condition element's inner XML; a null list leaves the
            // fragment as a single space.
            XmlNode[] nodes = XmlUtil.getElementNodeList(condition.getValueStr(), "field");
            if (nodes != null) {
                for (int i = 0; i < nodes.length; i++) {
                    param_name = nodes[i].getAttribute("param-name");
                    // The where-clause attribute is XML-unescaped, so it can hold operators such
                    // as "<" written as entities.
                    where_clause = StringUtil.toUnEncodedXml(nodes[i].getAttribute("where-clause"));
                    oriange_value = (String) input.get(param_name);
                    if (!StringUtil.isNullString(oriange_value)) {
                        dest_value = transFieldWherClause(param_name, where_clause, oriange_value);
                        // For example param-name "name", where-clause "NAME = :name" and input
                        // "Tom" append " and (NAME = <formatted Tom>) ".
                        sb.append(" ").append(type).append(" (").append(dest_value).append(") ");
                    }
                }
            }
            return sb.toString();
        } else if ("complex".equalsIgnoreCase(type)) {
            if (!StringUtil.isNullString(maker)) {
                try {
                    // The maker class is loaded by name and built with its no-argument
                    // constructor; any failure is logged and yields an empty fragment.
                    IQueryConditionMaker maker_inst = (IQueryConditionMaker) Class.forName(maker).newInstance();
                    return StringUtil.nvl(maker_inst.make(input));
                } catch (Exception e) {
                    LogMgr.getLog(getClass()).error("系统错误，错误信息", e);
                    e.printStackTrace();
                    return "";
                }
            } else {

                String param_name, where_clause, oriange_value, dest_value;
                XmlNode[] nodes = XmlUtil.getElementNodeList(condition.getValueStr(), "field");
                if (nodes != null) {
                    for (int i = 0; i < nodes.length; i++) {
                        param_name = nodes[i].getAttribute("param-name");
                        where_clause = StringUtil.toUnEncodedXml(nodes[i].getAttribute("where-clause"));
                        oriange_value = (String) input.get(param_name);
                        if (!StringUtil.isNullString(oriange_value)) {
                            dest_value = transFieldWherClause(param_name, where_clause, oriange_value);
                            // Each field's clause is substituted into the running expression, so
                            // every field sees the result of the previous substitutions.
                            expression = translateExpression(expression, param_name, dest_value);

                        } else {
                            // 动态翻译表达式
                            expression = translateExpression(expression, param_name, "");
                        }
                    }
                }
                return expression;
            }
        } else {
            LogMgr.debug(getClass(), "查询条件类型[" + type + "]非法!");
            return "";
        }
    }

    /**
     * With a clause, every ":field" becomes "(clause)". Without one, only the first ":field" is
     * cut out, and one connector is removed, checked in this order: trailing "and" before it,
     * leading "and" after it, trailing "or", leading "or". For example "and (:a and :b)" with b
     * empty becomes "and (:a )".
     */
    public String translateExpression(String exp, String fieldName, String fieldClause) {
        if (!StringUtil.isNullString(fieldClause)) {
            // 应该直接动态替换
            return StringUtil.replaceStr(exp, ":" + fieldName, "(" + fieldClause + ")");
        } else {
            // 如果没有传递查询条件进来,就需要动态翻译表达式
            int i = exp.indexOf(":" + fieldName);
            if (i == -1) {
                return exp; //不包含该字段
            }
            String frontPart = exp.substring(0, i).trim(); //前半部
            // The remainder starts just past ":" plus the field name, which is 1 +
            // fieldName.length() characters from i.
            String endPart = exp.substring(i + 1 + fieldName.length(), exp.length()).trim();// 后半部
            // 下面只处理常用逻辑表达式
            if (frontPart.toLowerCase().endsWith("and")) {
                // "and" is three characters, so cutting three from the trimmed front part removes
                // exactly the connector.
                frontPart = frontPart.substring(0, frontPart.length() - 3); // 去掉后部的and
                return frontPart + endPart;
            } else if (endPart.toLowerCase().startsWith("and")) {
                endPart = endPart.substring(3, endPart.length()); // 去掉头部的and
                return frontPart + endPart;
            } else if (frontPart.toLowerCase().endsWith("or")) {
                // Cutting two characters removes the "or" connector in the same way.
                frontPart = frontPart.substring(0, frontPart.length() - 2); // 去掉后部的or
                return frontPart + endPart;
            } else if (endPart.toLowerCase().startsWith("or")) {
                endPart = endPart.substring(2, endPart.length()); // 去掉头部的or
                return frontPart + endPart;
            } else {
                return frontPart + endPart;
            }
        }
    }

    /**
     * A stand-alone entry point; nothing in this class calls it.
     */
    public static void main(String[] args) {
        System.out.println(java.lang.Long.toHexString(3001462831L));
        String[] sss = new String[3];
        sss[0] = "dfsaf";
        System.out.println(sss[3]);
    }

}
