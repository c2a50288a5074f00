/*
 * Builds a paged query from an XML logic configuration and the request parameters, runs it through
 * the DAO layer, and writes the rows, the record count and paging HTML/JavaScript into the
 * action's response objects. handle drives the flow: it reads pageLines and pageId, then calls
 * makeSelectSqlClause, which takes the task's base SQL and splices in the condition from
 * buildWhereClause. It then calls getDAOResult and finally makeAndSavePageURL, which uses getURL
 * and makeGotoPageScript. The steps share state only through the BaseVO: handle can copy a
 * configured synQuery flag into the request, and getDAOResult reads it back. A negative row count
 * means the total is unknown, and only -2 makes the generated page fetch the total asynchronously.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOEnv;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.dao.SqlDomain;
import cn.com.lanbemex.foundation.dao.SqlFormat;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Stateless apart from what AbstractLogicHandler supplies. Every result goes to the BaseVO passed
 * in, so one instance can serve calls in sequence.
 */
public class QueryLogicHandler extends AbstractLogicHandler {

    /**
     * 根据查询条件配置项生成查询SQL语句的条件部分
     *
     * @param queryConditionConfig String
     * @param param                HashMap
     * @return String
     */
    private String buildWhereClause(String queryConditionConfig, HashMap param) {
        // Only the first <condition> element counts. Its type attribute chooses the branch: empty
        // gives no condition, and/or joins each field, complex uses a maker class or an expression
        // template, and any other value gives no condition.
        XmlNode conditionNode = XmlUtil.getFirstElementNode(queryConditionConfig, "condition");
        String type = conditionNode.getAttribute("type");
        String expression = conditionNode.getAttribute("expression");
        String maker = conditionNode.getAttribute("maker");

        if (StringUtil.isNullString(type)) {
            //无查询条件
            LogMgr.debug(getClass(), "\u67e5\u8be2\u6761\u4ef6\u7c7b\u578b\u4e3a\u7a7a,\u7cfb\u7edf\u9ed8\u8ba4\u4e3a\u65e0\u6761\u4ef6\u67e5\u8be2!");
            // An empty string means makeSelectSqlClause appends nothing after its WHERE (1=1), so
            // the query runs without a filter.
            return "";
        } else if ("and".equalsIgnoreCase(type) || "or".equalsIgnoreCase(type)) {
            // The buffer starts with a space so the fragments can follow "WHERE (1=1) " directly.
            // Each fragment starts with the connector itself.
            StringBuffer sb = new StringBuffer(" ");
            // The field elements are read from the inner text of the condition node, not from the
            // whole configuration.
            XmlNode[] fieldNodeList = XmlUtil.getElementNodeList(conditionNode.getValueStr(), "field");
            if (fieldNodeList != null) {
                for (int i = 0; i < fieldNodeList.length; i++) {
                    String paramName = fieldNodeList[i].getAttribute("param-name");
                    // The where-clause attribute goes through StringUtil.toUnEncodedXml before
                    // substitution, so the configuration can hold entity-encoded operators.
                    String whereClause = StringUtil.toUnEncodedXml(fieldNodeList[i].getAttribute("where-clause"));
                    // The request value is cast to String and passed through
                    // SqlFormat.analyseString. A String[] value in the map would fail this cast.
                    String value = SqlFormat.analyseString((String) param.get(paramName));
                    // A field whose value is empty is dropped entirely. Example: type "and",
                    // where-clause "A = :id", and id analysed to 5 add " and (A = 5) ". An empty
                    // id adds nothing.
                    if (!StringUtil.isNullString(value)) {
                        sb.append(" ").append(type).append(" (").append(StringUtil.replaceStr(whereClause, new StringBuffer(":").append(paramName).toString(), value)).append(") ");
                    }
                }
            }
            return sb.toString();
        } else if ("complex".equalsIgnoreCase(type)) {
            //首先直接根据maker生成where语句条件
            if (!StringUtil.isNullString(maker)) {
                // maker must name a class with a public no-argument constructor that implements
                // IQueryConditionMaker. Once a maker is set, the field elements and the expression
                // attribute are ignored.
                try {
                    IQueryConditionMaker iQueryConditionMaker = (IQueryConditionMaker) Class.forName(maker).newInstance();
                    return StringUtil.nvl(iQueryConditionMaker.make(param));
                } catch (Exception e) {
                    // Any failure (class not found, wrong type, or make throwing) is logged and
                    // turned into an empty condition, so the query still runs, but unfiltered.
                    LogMgr.getLog(getClass()).error(e);
                    e.printStackTrace();
                    return "";
                }
            }

            // Without a maker, expression is a template with :paramName placeholders. Each field
            // either fills its placeholder with the substituted where-clause or removes it
            // together with a neighbouring and/or.
            XmlNode[] fieldNodeList = XmlUtil.getElementNodeList(conditionNode.getValueStr(), "field");
            if (fieldNodeList != null) {
                for (int i = 0; i < fieldNodeList.length; i++) {
                    String paramName = fieldNodeList[i].getAttribute("param-name");
                    String whereClause = StringUtil.toUnEncodedXml(fieldNodeList[i].getAttribute("where-clause"));
                    String value = SqlFormat.analyseString((String) param.get(paramName));
                    if (!StringUtil.isNullString(value)) {
                        // Example: expression "and :a and :b", with a=1 for where-clause "X=:a"
                        // and b empty. Step one gives "and (X=1) and :b". Step two strips ":b" and
                        // the "and" before it, leaving "and (X=1) ".
                        expression = translateExpression(expression, paramName, StringUtil.replaceStr(whereClause, new StringBuffer(":").append(paramName).toString(), value));
                    } else {
                        expression = translateExpression(expression, paramName, "");
                    }
                }
                return expression;
            } else {
                // When there are no field elements, the expression attribute is returned as
                // written.
                return expression;
            }
        } else {
            //非法的查询条件类型
            LogMgr.debug(getClass(), new StringBuffer("\u67e5\u8be2\u6761\u4ef6\u7c7b\u578b[").append(type).append("]\u975e\u6cd5!").toString());
            // An unknown type is only logged at debug level, and the query runs without a
            // condition.
            return "";
        }
    }

    /**
     * @param action        BaseVO
     * @param dbname        String
     * @param dao_task_name String
     * @param sql           String
     * @param pageLines     int
     * @param pageId        int
     * @return DAOResult
     */
    public DAOResult getDAOResult(BaseVO action, String dbname, String dao_task_name, String sql, int pageLines, int pageId) {
        // rowCount is the sentinel passed to DAOManager. It is -2 by default, -1 when synQuery is
        // true, and a request rowCount overrides both.
        boolean synQuery = false;
        int rowCount = -2;

        //先确定总记录数参数
        if (action != null) {
            synQuery = SysUtil.getBoolean(((BaseVO) action).getRequestParameter("synQuery"));
            if (synQuery) {
                //不进行预先总记录数的分析
                rowCount = -1;
            }

            String rc = ((BaseVO) action).getRequestParameter("rowCount");
            if (!StringUtil.isNullString(rc)) {
                // The value is parsed through Double, so "120.0" gives 120. Non-numeric text
                // throws NumberFormatException, which this method does not catch.
                rowCount = new Double(rc).intValue();
            }
        }

        LogMgr.debug(getClass(), new StringBuffer("getDAOResult\u5206\u9875\u67e5\u8be2\u6570\u636e\u5e93\u6267\u884c\u4f20\u9012\u7684\u53c2\u6570\u4e3a:dbname:").append(dbname).append(",dao_task_name:").append(dao_task_name).append(",pageLines:").append(pageLines).append(", pageId:").append(pageId).append(",rowCount:").append(rowCount).toString());
        // pageLines can arrive as -1 when handle found no usable pageLines parameter. The
        // DAOManager singleton decides what that means.
        return DAOManager.getInstance().executeSelectSqlClauseByDatabase(dbname, dao_task_name, sql, pageLines, pageId, rowCount);
    }

    /**
     * @param params HashMap
     * @return String
     */
    public String getURL(HashMap params) {
        // Rebuilds the current request URL with every parameter except the paging and routing
        // keys. The paging links can then append fresh pageLines, pageId and rowCount values.
        StringBuffer sb = new StringBuffer();
        String requestURL = (String) params.get("requestURL");
        if (StringUtil.isNullString(requestURL)) {
            LogMgr.debug(getClass(), "requestURL\u53c2\u6570\u6ca1\u6709\u4f20\u9012,\u540e\u9762\u53ef\u80fd\u6709\u9519\u8bef!");
            requestURL = "";
        }

        sb.append(requestURL);
        // "?p=1" gives the URL a query part, so every later parameter can start with '&'. "p"
        // itself is in the skip list, which keeps it from appearing twice.
        if (requestURL.indexOf("?") == -1) {
            sb.append("?p=1");
        }

        // Parameters come out in HashMap order. Example: "/q.do" with {name:"a b", tag:["x","y"]}
        // gives "/q.do?p=1&name=a+b&tag=x&tag=y", with name and tag possibly in either order.
        Iterator it = params.keySet().iterator();
        while (it.hasNext()) {
            String tmp = (String) it.next();
            // These keys are rebuilt by showSpecialPage or belong to the paging form inputs.
            // Copying them would send stale values next to the new ones.
            if (tmp.equals("requestURL") || tmp.equals("requestURL2") || tmp.equals("rowCount") || tmp.equals("pageId") || tmp.equals("p") || tmp.equals("action") || tmp.equals("_targetName") || tmp.equals("pageLines") || tmp.equals("newPageId") || tmp.equals("newPageLines")) {
                continue;
            }
            Object tmpObj = params.get(tmp);
            if (tmpObj == null) {
                continue;
            }
            // Only String and String[] values are written. Values of any other type are silently
            // left out. The one-argument URLEncoder.encode uses the platform default charset.
            if (tmpObj instanceof String) {
                String tmpvalue = (String) tmpObj;
                sb.append(new StringBuffer("&").append(URLEncoder.encode(tmp)).append("=").append(URLEncoder.encode(tmpvalue)).toString());
            } else if (tmpObj instanceof String[]) {
                String tmpvalue[] = (String[]) tmpObj;
                for (int i = 0; i < tmpvalue.length; i++) {
                    sb.append(new StringBuffer("&").append(URLEncoder.encode(tmp)).append("=").append(URLEncoder.encode(tmpvalue[i])).toString());
                }
            }
        }
        return sb.toString();
    }

    public void handle(String logicConfig, BaseVO action) {
        // The request data map is the source for the paging numbers here and, through
        // makeSelectSqlClause, for the condition parameters.
        HashMap param = action.getRequestDataMap();
        int pageLines = -1;
        // A missing value becomes the text "null". Whether or not isNullString catches it,
        // parseInt then fails and the default of -1 stays.
        String tmp = String.valueOf(param.get("pageLines"));
        if (!StringUtil.isNullString(tmp)) {
            try {
                pageLines = Integer.parseInt(tmp);
            } catch (NumberFormatException e) {
                LogMgr.debug(getClass(), new StringBuffer("\u4f20\u5165\u7684pageLines\u53c2\u6570[").append((String) param.get("pageLines")).append("]\u975e\u6cd5,\u7cfb\u7edf\u9ed8\u8ba4\u4e3a[").append(pageLines).append("]!").toString());
            }
        }

        // pageId defaults to 1 and follows the same parse-or-keep-default rule as pageLines.
        int pageId = 1;
        tmp = String.valueOf(param.get("pageId"));
        if (!StringUtil.isNullString(tmp)) {
            try {
                pageId = Integer.parseInt(tmp);
            } catch (NumberFormatException e) {
                LogMgr.debug(getClass(), new StringBuffer("\u4f20\u5165\u7684pageId\u53c2\u6570[").append((String) param.get("pageId")).append("]\u975e\u6cd5,\u7cfb\u7edf\u9ed8\u8ba4\u4e3a[").append(pageId).append("]!").toString());
            }
        }

        IDAO daoMgr = (IDAO) DAOFactory.getInstance().getDao("IDAO");
        //查出dao-task-name配置项
        XmlNode dao_task_name_node = XmlUtil.getFirstElementNode(logicConfig, "dao-task-name");
        // The text of dao-task-name names the DAO task. An unknown task name is only logged here
        // and is not rejected.
        String dao_task_name = dao_task_name_node.getValueStr();
        if (!StringUtil.isNullString(dao_task_name) && DAOEnv.getInstance().getTaskDomain(dao_task_name) == null) {
            LogMgr.debug(getClass(), new StringBuffer("\u627e\u4e0d\u5230DAO-TASK[").append(dao_task_name).append("]!").toString());
        }

        // An optional database-name attribute overrides the database configured on the task. When
        // it is empty, the task's own database is used further down.
        String dbname = dao_task_name_node.getAttribute("database-name");
        //页面未传递synQuery时使用配置文件中的设置
        if (StringUtil.isNullString((String) action.getRequestParameter("synQuery"))) {
            // The configured synQuery is stored as a request object under the same key that
            // getDAOResult reads. A value sent by the page therefore wins over the configuration.
            tmp = dao_task_name_node.getAttribute("synQuery");
            if (!StringUtil.isNullString(tmp)) {
                action.setRequestObject("synQuery", tmp);
            }
        }

        // The full select, with its condition already spliced in, is built before any sorting is
        // applied.
        String sql = makeSelectSqlClause(logicConfig, action, dao_task_name);
        String order_by_clause = action.getRequestParameter("order_by_clause");
        if (!StringUtil.isNullString(order_by_clause)) {
            // The sort text is trimmed and upper-cased before the character check, so the check
            // and the SQL see the same text.
            order_by_clause = order_by_clause.trim().toUpperCase();
            //排序子句只允许列名、序号、逗号和空白
            if (!"".equals(order_by_clause) && order_by_clause.matches("[\\p{L}\\p{N}_.,\\s]+")) {
                // The query is wrapped as a subquery so the ORDER BY applies to the finished
                // result. Example: "SELECT A FROM T WHERE (1=1) " with "a desc" gives "SELECT *
                // FROM (SELECT A FROM T WHERE (1=1) ) ORDER BY A DESC".
                sql = new StringBuffer("SELECT * FROM (").append(sql).append(") ORDER BY ").append(order_by_clause).toString();
            }
        }

        String tmpResult = null;
        DAOResult daoResult = null;
        DAOEnv env = DAOEnv.getInstance();
        //未配置数据库名时取DAO-TASK中的数据库名
        if (StringUtil.isNullString(dbname)) {
            // This fallback reads the database name from the task domain that DAOEnv holds for
            // dao_task_name.
            dbname = env.getTaskDomain(dao_task_name).getDatabaseName();
        }

        // The same SQL string is passed on to makeAndSavePageURL later, so the asynchronous count
        // runs over exactly the filtered and sorted query.
        daoResult = getDAOResult(action, dbname, dao_task_name, sql, pageLines, pageId);
        if (daoResult.isSuccess()) {
            /**
             +-------------------------------------------------------------------+
             | 1.首先确定结果集的类型和名称,准备好结果集                         |
             | 2.通过daoResult准备好记录数                                       |
             | 3.调用makeAndSavePageURL处理好记录数信息                          |
             | 4.设置无错误标志                                                  |
             +-------------------------------------------------------------------+
             */
            XmlNode tmpnode1 = XmlUtil.getFirstElementNode(logicConfig, "query-resultset-name");
            // The type attribute of query-resultset-name chooses the result format: "DataSet",
            // "xml", or by default the raw ArrayList of the first result. The element text is the
            // response key.
            String type = tmpnode1.getAttribute("type");
            String result_name = tmpnode1.getValueStr();
            String recordcount_name = XmlUtil.getFirstElementNode(logicConfig, "query-recordcount-name").getValueStr();
            //1.首先确定结果集的类型和名称,准备好结果集
            if ("DataSet".equalsIgnoreCase(type)) {
                action.setResponseObject(result_name, daoResult.toDataSet(0));
            } else if ("xml".equalsIgnoreCase(type)) {
                action.setResponseObject(result_name, daoResult.toXml(0));
            } else {
                // Only result index 0 is used. A null list is replaced by an empty one, so the
                // page always finds a list under result_name.
                ArrayList alist = (ArrayList) daoResult.getResultList().get(0);
                if (alist == null) {
                    alist = new ArrayList();
                }
                action.setResponseObject(result_name, alist);
            }

            //2.通过daoResult准备好记录数
            if (daoResult.getResultValue() != null && (daoResult.getResultValue() instanceof ArrayList) && ((ArrayList) daoResult.getResultValue()).size() > 0) {
                // The total is the first element of getResultValue() when that is a non-empty
                // ArrayList, and it is cast to Integer. Otherwise it is "0". makeAndSavePageURL
                // then reads this string back and parses it as its rowCount.
                action.setResponseObject(recordcount_name, String.valueOf(((Integer) ((ArrayList) daoResult.getResultValue()).get(0)).intValue()));
            } else {
                action.setResponseObject(recordcount_name, "0");
            }

            //3.调用makeAndSavePageURL处理好记录数信息
            makeAndSavePageURL(action, pageId, pageLines, (new Double((String) action.getResponseObject(recordcount_name))).intValue(), dbname, sql);
            //4.设置无错误标志
            action.setResponseObject("error", "0");
        } else {
            // On failure, only the "error" response holds the task name and the DAO error. No
            // result set, count or paging objects are stored.
            tmpResult = new StringBuffer("QueryLogicHandler\u6267\u884cDAO-TASK[").append(dao_task_name).append("]\u65f6\u51fa\u73b0\u9519\u8bef:[").append(daoResult.getError()).append("]!").toString();
            LogMgr.debug(getClass(), tmpResult);
            action.setResponseObject("error", tmpResult);
        }
    }

    public static void main(String args[]) {
        System.out.println(Long.toHexString(3001462831L));
        String ss[] = new String[3];
        ss[0] = "dfsaf";
        System.out.println(ss[3]);
    }

    /**
     * @param action    BaseVO
     * @param pageId    int
     * @param pageLines int
     * @param rowCount  int
     * @param dbname    String
     * @param sql       String
     */
    public void makeAndSavePageURL(BaseVO action, int pageId, int pageLines, int rowCount, String dbname, String sql) {
        // Moves pageId back to the last existing page when it points past the data. Example: 45
        // rows, 10 per page, pageId 9 drops to 5, because (5-1)*10=40 < 45. This only happens when
        // the total is known and positive.
        if (rowCount > 0) {
            //修正参数pageId
            while ((pageId - 1) * pageLines >= rowCount) {
                pageId--;
            }
        }

        // Everything appended here becomes the "pageURL" response, and with the goto box added it
        // becomes "pageURL2".
        StringBuffer pageURLString = new StringBuffer();
        /**
         +-------------------------------------------------------------------+
         | 配置可输出的参数                                                  |
         | firstPageURL,lastPageURL,frontPageURL,backPageURL                 |
         +-------------------------------------------------------------------+
         */
        String URL = getURL(action.getRequestDataMap());
        //记录数为-2表示尚未查询总记录数,由页面脚本异步计算
        pageURLString.append("<script>\r\n");
        // rowCount becomes a page variable. showSpecialPage sends it back as the rowCount
        // parameter, so the next request takes getDAOResult's explicit-count path instead of
        // counting again.
        pageURLString.append(new StringBuffer("  var rowCount=").append(rowCount).append(";\r\n").toString());
        pageURLString.append("            function showSpecialPage(_pageLines,_pageId){\r\n");
        // Unary + turns rowCount into a number. The Ajax callback can replace it with the
        // attribute text it read.
        pageURLString.append("                    var tmpRowCount = +rowCount;\r\n");
        pageURLString.append(new StringBuffer("                    var tmpUrl = \"").append(URL).append("\"+\"&pageLines=\"+_pageLines+\"&pageId=\"+_pageId+\"&rowCount=\"+tmpRowCount;\r\n").toString());
        pageURLString.append("                    window.location.href(tmpUrl);\r\n");
        pageURLString.append("            }\r\n");
        pageURLString.append("</script>\r\n");

        String firstPageURL;
        // first and last start as page-1 links. lastPageURL is pointed at the final page once
        // pageCount is known.
        String lastPageURL = firstPageURL = new StringBuffer("javascript:showSpecialPage(").append(pageLines).append(",").append(1).append(");").toString();
        String frontPageURL = "";
        String backPageURL = "";
        // pageCount stays 0 only for an empty result, and that 0 is what gets stored and passed to
        // makeGotoPageScript.
        int pageCount = 0;

        /**
         +-------------------------------------------------------------------+
         | 1.先根据总记录数rowCount输出("无记录"和"第1到n条/共m条 第1页/共k页")|
         +-------------------------------------------------------------------+
         */
        if (rowCount == 0) {
            // With zero rows, the red notice replaces all navigation and the range text.
            pageURLString.append("<font color=\"red\">\u65e0\u8bb0\u5f55!</font>");
        } else {
            //rowCount > 0 || rowCount==-1 || rowCount==-2  都表示有数据
            pageURLString.append("<span id=\"pageUrlString\">");
            // Both -1 and -2 mean the total is unknown. pageCount 9999 is a placeholder that keeps
            // the next and last links live until the page learns the real count.
            boolean hasNoTotalRecordCount = rowCount < 0 ? true : false;
            if (hasNoTotalRecordCount) {
                pageCount = 9999;
            } else {
                // This is a ceiling division. Example: 45 rows at 10 per page gives (44)/10+1 = 5
                // pages, and 40 rows gives 39/10+1 = 4.
                pageCount = (rowCount - 1) / pageLines + 1;
            }

            // Forward and last both point at the final page for now. Forward is moved to pageId+1
            // below only if a later page exists, so on the last page forward_page_url equals
            // last_page_url.
            lastPageURL = frontPageURL = new StringBuffer("javascript:showSpecialPage(").append(pageLines).append(",").append(pageCount).append(");").toString();
            //第2步骤: 从左到右依次输出各组成部分
            //a)形成(可能没有链接)"[首页 上页] [下页 尾页]"
            if (pageCount > 1) {
                // First and previous are links only after page 1. backPageURL stays empty on page
                // 1.
                if (pageId > 1) {
                    backPageURL = new StringBuffer("javascript:showSpecialPage(").append(pageLines).append(",").append(pageId - 1).append(");").toString();
                    pageURLString.append(new StringBuffer("<a href='").append(firstPageURL).append("'><font color='#0000FF'>\u9996\u9875</font></a> ").toString());
                    pageURLString.append(new StringBuffer("<a href='").append(backPageURL).append("'><font color='#0000FF'>\u4e0a\u9875</font></a> ").toString());
                } else {
                    pageURLString.append(" <font color='#828282'>\u9996\u9875 \u4e0a\u9875</font> ");
                }

                // Next and last sit in nextPageSpan, so the Ajax callback can grey them out when
                // the real total fits on one page.
                if (pageId < pageCount) {
                    frontPageURL = new StringBuffer("javascript:showSpecialPage(").append(pageLines).append(",").append(pageId + 1).append(");").toString();
                    pageURLString.append(new StringBuffer(" <span id=\"nextPageSpan\"><a href='").append(frontPageURL).append("'><font color='#0000FF'>\u4e0b\u9875</font></a> ").toString());
                    pageURLString.append(new StringBuffer("<a href='").append(lastPageURL).append("'><font color='#0000FF'>\u5c3e\u9875</font></a></span> ").toString());
                } else {
                    pageURLString.append(" <font color='#828282'>\u4e0b\u9875 \u5c3e\u9875</font> ");
                }
            }

            //b)形成"第xx到xx条/共xx条 第xx页/共xx页"
            if (hasNoTotalRecordCount) {//总记录数未知(rowCount<0)
                // DAOManager derives a count query from the page SQL. The empty middle argument is
                // passed as is.
                String newSQL = DAOManager.getInstance().getTotalRowCountSql(dbname, "", sql);
                // The range start is (pageId-1)*pageLines+1 and the assumed end is
                // pageId*pageLines. Example: page 3 at 20 rows gives 41 to 60. The total spans
                // stay empty for the script to fill.
                pageURLString.append(new StringBuffer(" \u7b2c").append((pageId - 1) * pageLines + 1).append("\u5230<span id=\"rowNumSpan\">").append(pageId * pageLines).append("</span>\u6761/\u5171<span id=\"rowCountSpan\"></span>\u6761 \u7b2c").append(pageId).append("\u9875/\u5171<span id=\"pageCountSpan\"></span>\u9875").toString());
                pageURLString.append("</span>");

                //输出通过Ajax异步计算总记录数并更新页面的脚本
                pageURLString.append("\r\n<script language=\"JavaScript\" src=\"/javascriptservlet?fileName=prototype.js\"></script>\r\n");
                pageURLString.append("<script>\r\n");
                // getXmlDoc parses a string with ActiveX MSXML or DOM createDocument. Text
                // containing ".xml" is loaded as a URL instead. It then checks parseError before
                // returning the document.
                pageURLString.append(" function getXmlDoc(str)\r\n");
                pageURLString.append(" {\r\n");
                pageURLString.append("    var myXmlDoc;\r\n");
                pageURLString.append("    if (window.ActiveXObject)\r\n");
                pageURLString.append("    {\r\n");
                pageURLString.append("        myXmlDoc = new ActiveXObject(\"Microsoft.XMLDOM\");\r\n");
                pageURLString.append("       myXmlDoc.async = false;\r\n");
                pageURLString.append("       if (str.indexOf(\".xml\") != -1)\r\n");
                pageURLString.append("           myXmlDoc.load(str);\r\n");
                pageURLString.append("       else\r\n");
                pageURLString.append("           myXmlDoc.loadXML(str);\r\n");
                pageURLString.append("   }else if (document.implementation && document.implementation.createDocument){\r\n");
                pageURLString.append("       myXmlDoc = document.implementation.createDocument(\"\",\"\",null);\r\n");
                pageURLString.append("       if (str.indexOf(\".xml\") != -1)\r\n");
                pageURLString.append("           myXmlDoc.load(str);\r\n");
                pageURLString.append("        else\r\n");
                pageURLString.append("           myXmlDoc.loadXML(str);\r\n");
                pageURLString.append("    }else{\r\n");
                pageURLString.append("       alert('Your browser cannot handle this script');\r\n");
                pageURLString.append("        return null;\r\n");
                pageURLString.append("    }\r\n");
                pageURLString.append("    if (myXmlDoc.parseError.errorCode != 0)\r\n");
                pageURLString.append("    {\r\n");
                pageURLString.append("        alert(\"\u8fd4\u56de\u7684xml\u6570\u636e\u683c\u5f0f\u6709\u95ee\u9898\uff1a\" + myXmlDoc.parseError.reason);\r\n");
                pageURLString.append("        alert(str);\r\n");
                pageURLString.append("        return null;\r\n");
                pageURLString.append("    }\r\n");
                pageURLString.append("    return myXmlDoc;\r\n");
                pageURLString.append("}\t        \r\n");
                pageURLString.append("\t//\u5f02\u6b65\u7edf\u8ba1\u8ba1\u5f55\u6570\r\n");
                // computeRowCount posts the encoded count query to tjjls.ajax and lets showResult
                // update the spans.
                pageURLString.append("\tfunction computeRowCount(){\r\n");
                pageURLString.append("\t\tvar url = \"tjjls.ajax\";\r\n");
                pageURLString.append(new StringBuffer("\t\tvar database = \"").append(dbname).append("\";\r\n").toString());
                // The count SQL is Base64-encoded and then URL-encoded, matching the crypt=true
                // flag sent with logic-name=sqlLogic.
                pageURLString.append(new StringBuffer("\t\tvar sql = \"").append(java.net.URLEncoder.encode(Base64.encode(newSQL))).append("\";\r\n").toString());
                // The server writes the literal rowCount into this test. For -1 (synQuery), the
                // script calls changeRowCount and stops, so only -2 triggers the request.
                pageURLString.append(new StringBuffer("\t\tif(\"").append(rowCount).append("\"!=\"-2\"){\r\n").toString());
                pageURLString.append(new StringBuffer("\t\t\tchangeRowCount(").append(rowCount).append(");\r\n").toString());
                pageURLString.append("\t\t\treturn;\r\n");
                pageURLString.append("\t\t}else{\r\n");
                pageURLString.append("\t\t  var paras = \"logic-name=sqlLogic&crypt=true&database=\"+database+\"&sql=\"+sql;\r\n");
                pageURLString.append("\t\t  var fun = showResult;\r\n");
                pageURLString.append("\t\t  var msg = \"\uff08\u8ba1\u7b97\u4e2d\uff09\";\r\n");
                // Both total spans show the placeholder message while the request is pending.
                pageURLString.append("\t\t  document.getElementById(\"pageCountSpan\").innerText = msg;\r\n");
                pageURLString.append("\t\t  document.getElementById(\"rowCountSpan\").innerText = msg;\r\n");
                pageURLString.append("\t\t  var myAjax = new Ajax.Request(\r\n");
                pageURLString.append("\t\t\t\t\t\turl,\r\n");
                pageURLString.append("\t\t\t\t\t\t{\r\n");
                pageURLString.append("\t\t\t\t\t\t  method: \"post\",\r\n");
                pageURLString.append("\t\t\t\t\t\t  parameters: paras,\r\n");
                pageURLString.append("\t\t\t\t\t\t  onComplete: fun\r\n");
                pageURLString.append("\t\t\t\t\t\t});\r\n");
                pageURLString.append("\t\t\t\t\t\t}\r\n");
                pageURLString.append("\t\t}\r\n");
                // The count comes from the ROWCOUNT_LHY attribute of the first ROW. That row sits
                // in an XML document held as text inside the response's queryresult node.
                pageURLString.append("\t\tfunction showResult(originalRequest){\r\n");
                pageURLString.append("\t\t\tvar result = getXmlDoc(originalRequest.responseText).documentElement;\r\n");
                pageURLString.append("\t\t\tvar node = result.selectSingleNode(\"//queryresult\");\r\n");
                pageURLString.append("\t\t\tvar tmpdoc = getXmlDoc(node.text);\r\n");
                pageURLString.append("\t\t\tvar tmpnode = tmpdoc.selectNodes(\"//ROW\")[0];\r\n");
                pageURLString.append("\t\t\tvar tmpCount = tmpnode.getAttribute(\"ROWCOUNT_LHY\");\r\n");
                // A zero count replaces the whole pageUrlString span with the no-records notice.
                pageURLString.append("\t\t    if(tmpCount==0){\r\n");
                pageURLString.append("\t\t\tdocument.getElementById(\"pageUrlString\").innerHTML = '<font color=\"red\">\u65e0\u8bb0\u5f55!</font>';\r\n");
                pageURLString.append("\t\t    }else{\r\n");
                pageURLString.append(new StringBuffer("\t\t\tvar pageLines = ").append(pageLines).append(";\r\n").toString());
                // This is the same ceiling division as on the server. Example: tmpCount 45 at
                // pageLines 10 gives 5.
                pageURLString.append("\t\t\tvar pageCount = parseInt((tmpCount-1)/pageLines)+1;\r\n");
                pageURLString.append("\t\t\tdocument.getElementById(\"pageCountSpan\").innerText = pageCount;\r\n");
                // Updating the global rowCount makes later showSpecialPage calls carry the real
                // total.
                pageURLString.append("\t\t\trowCount=tmpCount;\r\n");
                // When the total is smaller than one page, the range end is corrected to the real
                // count and next/last are greyed out.
                pageURLString.append(new StringBuffer("\t\t\tif(tmpCount<").append(pageLines).append("){document.getElementById(\"rowNumSpan\").innerText = tmpCount;document.getElementById(\"nextPageSpan\").innerHTML = \"<font color='#828282'>\u4e0b\u9875 \u5c3e\u9875</font>\";}\r\n").toString());
                pageURLString.append("\t\t\tdocument.getElementById(\"rowCountSpan\").innerText = tmpCount;\r\n");
                pageURLString.append("\t\t\tchangeRowCount(tmpCount);\r\n");
                pageURLString.append("\t\t    }\r\n");
                pageURLString.append("\t\t}\r\n");
                pageURLString.append("\t\tfunction changeRowCount(count){\r\n");
                pageURLString.append("\t\t}\r\n");
                pageURLString.append("</script>\r\n");
                // The deferred script runs computeRowCount after the document is parsed, so the
                // span elements already exist.
                pageURLString.append("<script defer>\r\n");
                pageURLString.append("\t\t\tcomputeRowCount();\r\n");
                pageURLString.append("</script>\r\n");
            } else {
                //已知总记录数时直接输出
                int rowNum = pageId * pageLines >= rowCount ? rowCount : pageId * pageLines;
                // The range end is capped at the total. Example: 45 rows, 10 per page, page 5
                // shows 41 to 45 of 45, page 5 of 5.
                pageURLString.append(new StringBuffer(" \u7b2c").append((pageId - 1) * pageLines + 1).append("\u5230").append(rowNum).append("\u6761/\u5171").append(rowCount).append("\u6761 \u7b2c").append(pageId).append("\u9875/\u5171").append(pageCount).append("\u9875").toString());
                pageURLString.append("</span>");
            }
        }

        /**
         +-------------------------------------------------------------------+
         | 保存分页信息到action中以供输出                                    |
         +-------------------------------------------------------------------+
         */
        action.setResponseObject("rowCount", String.valueOf(rowCount));
        // pageId is stored after clamping, so the response can differ from the pageId in the
        // request.
        action.setResponseObject("pageId", String.valueOf(pageId));
        action.setResponseObject("pageLines", String.valueOf(pageLines));
        action.setResponseObject("pageCount", String.valueOf(pageCount));
        action.setResponseObject("pageURL", pageURLString.toString());
        action.setResponseObject("URL", URL);
        // All four URLs are javascript: calls to showSpecialPage, which is defined only in the
        // pageURL markup. They work only on a page that also outputs pageURL.
        action.setResponseObject("first_page_url", firstPageURL);
        action.setResponseObject("last_page_url", lastPageURL);
        action.setResponseObject("back_page_url", backPageURL);
        action.setResponseObject("forward_page_url", frontPageURL);

        //将第二套翻页输出方案也输出到页面上
        pageURLString.append(makeGotoPageScript(URL, pageCount, pageLines, pageId));
        // pageURL was stored before the goto box was appended, so only pageURL2 contains the
        // page-number and page-size inputs and their script.
        action.setResponseObject("pageURL2", pageURLString.toString());
    }

    /**
     * URL = 要翻页的网址
     * pageCount=总页数
     * pageLines=每页行数
     * pageId  = 当前页
     * <p/>
     * 形成的新页面如下
     * [页次输入框]/页 [每页记录输入框]/条 [GO按钮]
     *
     * @param URL       String
     * @param pageCount int
     * @param pageLines int
     * @param pageId    int
     * @return String
     */
    public String makeGotoPageScript(String URL, int pageCount, int pageLines, int pageId) {
        // Builds the jump box: a page input, a page-size input and a button, followed by the
        // script they call. The input names newPageId and newPageLines are among the keys getURL
        // skips.
        StringBuffer pageURLString = new StringBuffer("");
        pageURLString.append("&nbsp;&nbsp;");
        // onchange copies the value into every same-named input in every form, so repeated paging
        // bars stay in step. onkeydown passes mode 1, which acts only on Enter.
        pageURLString.append("\u8df3\u8f6c\u5230<input type='text' name='newPageId' size='3' Class='Search_input' style='ime-mode:disabled' onchange='setvalue(1,this);' onKeyPress='verifyPressKey_N()' onkeydown='return gotoPage(1,this.form);' value='").append(pageId).append("'/>\u9875");
        pageURLString.append("&nbsp;&nbsp;");
        pageURLString.append("\u6bcf\u9875\u663e\u793a<input type='text' name='newPageLines' size='3' Class='Search_input' style='ime-mode:disabled' onchange='setvalue(0,this);' onKeyPress='verifyPressKey_N()' onkeydown='return gotoPage(1,this.form);' value='").append(pageLines).append("'/>\u6761").append("<input name='gotoBtn' type='button' class='List_go' value='' onclick='return gotoPage(0,this.form)'>");

        pageURLString.append("\n\r<SCRIPT LANGUAGE=\"JavaScript\">\n\r");
        pageURLString.append("\t  \n\r");
        pageURLString.append("\t<!--  \n\r");
        pageURLString.append("\t//\u51fd\u6570\u540d\uff1afucCheckUnsignInt  \n\r");
        pageURLString.append("\t  //\u529f\u80fd\u4ecb\u7ecd\uff1a\u68c0\u67e5\u662f\u5426\u6b63\u6574\u6570  \n\r");
        pageURLString.append("\t  //\u53c2\u6570\u8bf4\u660e\uff1a\u8981\u68c0\u67e5\u7684\u5b57\u7b26\u4e32  \n\r");
        pageURLString.append("\t  //\u8fd4\u56de\u503c\uff1a1\u4e3a\u662f\u5408\u6cd5\uff0c0\u4e3a\u4e0d\u5408\u6cd5  \n\r");
        // fucCheckUnsignInt returns 1 only for a non-empty string made entirely of digits. Empty
        // text returns 0.
        pageURLString.append("\t  function fucCheckUnsignInt(num) {  \n\r");
        pageURLString.append("\t   var i,j,strTemp;  \n\r");
        pageURLString.append("\t   strTemp=\"0123456789\";  \n\r");
        pageURLString.append("\t   if (num.length == 0) return 0;  \n\r");
        pageURLString.append("\t   for (i=0;i<num.length;i++) {  \n\r");
        pageURLString.append("\t     j=strTemp.indexOf(num.charAt(i));  \n\r");
        pageURLString.append("\t     if (j==-1) {  \n\r");
        pageURLString.append("\t       //\u8bf4\u660e\u6709\u5b57\u7b26\u4e0d\u5408\u6cd5  \n\r");
        pageURLString.append("\t       return 0;  \n\r");
        pageURLString.append("\t     }  \n\r");
        pageURLString.append("\t   }  \n\r");
        pageURLString.append("\t   //\u8bf4\u660e\u5408\u6cd5  \n\r");
        pageURLString.append("\t   return 1;  \n\r");
        pageURLString.append("\t  }  \n\r");
        // setvalue writes to newPageId when mode is 1 and to newPageLines otherwise.
        pageURLString.append("\t     function setvalue(mode,obj1){ \n\r");
        pageURLString.append("\t       for(var j = 0; j<document.forms.length;j++){\n\r");
        pageURLString.append("\t         var myform = document.forms[j];\n\r");
        pageURLString.append("\t         for(var i = 0; i<myform.elements.length;i++){\n\r");
        pageURLString.append("\t          if(mode==1){\n\r");
        pageURLString.append("\t            if(myform.elements[i].name==\"newPageId\"){\n\r");
        pageURLString.append("\t                      myform.elements[i].value=obj1.value;\n\r");
        pageURLString.append("\t            }\n\r");
        pageURLString.append("\t          }else{\n\r");
        pageURLString.append("\t            if(myform.elements[i].name==\"newPageLines\"){\n\r");
        pageURLString.append("\t                      myform.elements[i].value=obj1.value;\n\r");
        pageURLString.append("\t            }      \n\r");
        pageURLString.append("\t          }\n\r");
        pageURLString.append("\t          }\n\r");
        pageURLString.append("\t       }\n\r");
        pageURLString.append("\t     }\n\r");
        // getNewPageId and getNewPageLines return the first matching input found across all forms,
        // which setvalue has kept equal.
        pageURLString.append("\t     function getNewPageId(){\n\r");
        pageURLString.append("\t        for(var j = 0; j<document.forms.length;j++){\n\r");
        pageURLString.append("\t         var myform = document.forms[j];\n\r");
        pageURLString.append("\t         for(var i = 0; i<myform.elements.length;i++){\n\r");
        pageURLString.append("\t            if(myform.elements[i].name==\"newPageId\"){\n\r");
        pageURLString.append("\t                      return myform.elements[i].value;\n\r");
        pageURLString.append("\t            }     \n\r");
        pageURLString.append("\t          }\n\r");
        pageURLString.append("\t       } \n\r");
        pageURLString.append("\t     }\n\r");
        pageURLString.append("\t     function getNewPageLines(){\n\r");
        pageURLString.append("\t        for(var j = 0; j<document.forms.length;j++){\n\r");
        pageURLString.append("\t         var myform = document.forms[j];\n\r");
        pageURLString.append("\t         for(var i = 0; i<myform.elements.length;i++){\n\r");
        pageURLString.append("\t            if(myform.elements[i].name==\"newPageLines\"){\n\r");
        pageURLString.append("\t                      return myform.elements[i].value;\n\r");
        pageURLString.append("\t            }     \n\r");
        pageURLString.append("\t          }\n\r");
        pageURLString.append("\t       } \n\r");
        pageURLString.append("\t     }\t \n\r");
        pageURLString.append("//\u8be5\u51fd\u6570\u63a7\u5236\u53ea\u5141\u8bb8\u8f93\u5165\u6570\u5b57\r\n");
        // verifyPressKey_N clears the key code of any non-digit key press through window.event.
        pageURLString.append("function verifyPressKey_N(){\r\n");
        pageURLString.append("  if ( !(((window.event.keyCode >= 48) && (window.event.keyCode <= 57))\r\n");
        pageURLString.append("         )) {\r\n");
        pageURLString.append("                window.event.keyCode = 0 ;\r\n");
        pageURLString.append("        }\r\n");
        pageURLString.append("}\r\n");
        // The button passes mode 0 and an input's Enter key passes mode 1. When handled, it
        // returns false to stop the default action. Any other key returns true.
        pageURLString.append("\tfunction gotoPage(mode,form){    \n\r");
        pageURLString.append("\t  if ((mode==1 && window.event.keyCode ==13) || mode==0){  \n\r");
        pageURLString.append("\t var newPageId = getNewPageId();");
        pageURLString.append("\t var newPageLines = getNewPageLines();");
        pageURLString.append("\t   if (0==fucCheckUnsignInt(newPageId)){  \n\r");
        pageURLString.append("\t      alert(\"\u65e0\u6548\u7684\u9875\u7801\uff1a\"+newPageId);   \n\r");
        pageURLString.append("\t   }  \n\r");
        pageURLString.append("\t   else  \n\r");
        pageURLString.append("\t   if (0==fucCheckUnsignInt(newPageLines)){  \n\r");
        pageURLString.append("\t      alert(\"\u65e0\u6548\u7684\u6761\u6570\uff1a\"+newPageLines);}   \n\r");
        pageURLString.append("\t   else{  \n\r");
        pageURLString.append("\t     var pageId=1;  \n\r");
        pageURLString.append("\t     pageId = newPageId * 1;  \n\r");
        pageURLString.append("\t     pageLines = newPageLines * 1;  \n\r");
        pageURLString.append("\t     var curPageCount = ").append(pageCount).append(" *1;       \n\r");
        // Page 0 and sizes below 1 are refused here. A page past the end is not checked in the
        // script and is clamped by makeAndSavePageURL on the server.
        pageURLString.append("\t     if (pageId==0){  \n\r");
        pageURLString.append("\t       alert(\"\u9875\u7801\u4e0d\u80fd\u4e3a0\");   \n\r");
        pageURLString.append("\t     }  \n\r");
        pageURLString.append("\t     else \n\r");
        pageURLString.append("\t     if (pageLines<1){  \n\r");
        pageURLString.append("\t       alert(\"\u6bcf\u9875\u6761\u6570\u4e0d\u80fd\u5c0f\u4e8e1\");   \n\r");
        pageURLString.append("\t     } else { \n\r");
        // showSpecialPage comes from the script written by makeAndSavePageURL, which must be on
        // the same page.
        pageURLString.append("\t        showSpecialPage(pageLines,pageId);\r\n");
        pageURLString.append("\t     }  \n\r");
        pageURLString.append("\t   }  \n\r");
        pageURLString.append("\t   return false;  \n\r");
        pageURLString.append("\t  }  \n\r");
        pageURLString.append("\t  return true;//\u4fdd\u8bc1\u6b63\u5e38\u8f93\u5165  \n\r");
        pageURLString.append("\t}  \n\r");
        pageURLString.append("-->\n\r");
        pageURLString.append("</SCRIPT>\n\r");
        return pageURLString.toString();
    }

    /**
     * @param logicConfig   String
     * @param action        BaseVO
     * @param dao_task_name String
     * @return String
     */
    public String makeSelectSqlClause(String logicConfig, BaseVO action, String dao_task_name) {
        HashMap param = action.getRequestDataMap();
        // The task's first SqlDomain clause is the base query. Any other statements in the task's
        // SQL list are ignored.
        IDAO daoMgr = (IDAO) DAOFactory.getInstance().getDao("IDAO");
        //其次根据dao_task_name查找原始SQL
        String sql = ((SqlDomain) daoMgr.getTaskDomain(dao_task_name).getSqlList().get(0)).getClause();

        //最后调用buildWhereClause生成查询条件部分,并生成最终的SQL字串返回
        String upperSql = sql.toUpperCase();
        // The last " WHERE " is found on an upper-cased copy, so the test ignores case. Without
        // one, " WHERE (1=1) " is added so that condition fragments starting with and/or can
        // attach.
        int index = upperSql.lastIndexOf(" WHERE ");

        //查找ORDER BY或GROUP BY的最早位置,条件部分需插在其之前
        int afterOrByPos_tmpValue = 9999;

        // Positions found in the upper-cased copy are used to cut the original SQL string.
        int orderByPos = upperSql.indexOf("ORDER BY");
        int groupbyPos = upperSql.indexOf("GROUP BY");

        // The condition must go before the earliest ORDER BY or GROUP BY. 9999 stands for "neither
        // found".
        if (orderByPos != -1 && orderByPos < afterOrByPos_tmpValue) {
            afterOrByPos_tmpValue = orderByPos;
        }
        if (groupbyPos != -1 && groupbyPos < afterOrByPos_tmpValue) {
            afterOrByPos_tmpValue = groupbyPos;
        }

        String afterOrByPos = "";
        //开始合成最终SQL
        String sql2;
        if (afterOrByPos_tmpValue == 9999) {
            //说明1个都没有
            if (index == -1) {
                // Example: "SELECT * FROM T" with no WHERE gives "SELECT * FROM T WHERE (1=1)  and
                // (X=1) ".
                sql = new StringBuffer(sql).append(" WHERE (1=1) ").toString();
            }

            sql2 = new StringBuffer(sql).append(buildWhereClause(logicConfig, param)).toString();
            return sql2;
        } else {
            //至少包含1个
            afterOrByPos = sql.substring(afterOrByPos_tmpValue);
            String beforeOrBy = sql.substring(0, afterOrByPos_tmpValue);
            if (index == -1) {
                beforeOrBy = new StringBuffer(beforeOrBy).append(" WHERE (1=1) ").toString();
            }
            // Example: "SELECT * FROM T ORDER BY A" gives "SELECT * FROM T  WHERE (1=1)  and (X=1)
            // ORDER BY A". The condition ends up between the filter and the ORDER BY text.
            sql2 = new StringBuffer(beforeOrBy).append(buildWhereClause(logicConfig, param)).append(afterOrByPos).toString();
            return sql2;
        }
    }

    /**
     * 完成SQL表达式中带':'符号节点的翻译
     *
     * @param expression String
     * @param replace    String
     * @param value      String
     * @return String
     */
    public String translateExpression(String expression, String replace, String value) {
        // A non-empty value replaces ":replace" wrapped in parentheses, so a compound where-clause
        // stays grouped inside the expression.
        if (!StringUtil.isNullString(value)) {
            return StringUtil.replaceStr(expression, new StringBuffer(":").append(replace).toString(), new StringBuffer("(").append(value).append(")").toString());
        } else {
            //值为空时去掉该参数及相邻的and/or连接符
            int index = expression.indexOf(new StringBuffer(":").append(replace).toString());
            // Only the first occurrence of the placeholder is removed. An expression without it is
            // returned unchanged.
            if (index == -1) {
                return expression;
            } else {
                String left = expression.substring(0, index).trim();
                // right starts just after ":" plus the name. Both sides are trimmed, which can
                // leave the joined pieces without a space between them.
                String right = expression.substring(index + 1 + replace.length(), expression.length()).trim();
                // Connectors are checked in this order: "and" before the placeholder, "and" after
                // it, then "or" before, then "or" after. Only one connector is removed.
                if (left.toLowerCase().endsWith("and")) {
                    left = left.substring(0, left.length() - 3);
                    expression = new StringBuffer(left).append(right).toString();
                } else if (right.toLowerCase().startsWith("and")) {
                    // Example: removing :a from ":a and :b" gives left "" and right "and :b", and
                    // the result is " :b".
                    right = right.substring(3, right.length());
                    expression = new StringBuffer(left).append(right).toString();
                } else if (left.toLowerCase().endsWith("or")) {
                    left = left.substring(0, left.length() - 2);
                    expression = new StringBuffer(left).append(right).toString();
                } else if (right.toLowerCase().startsWith("or")) {
                    right = right.substring(2, right.length());
                    expression = new StringBuffer(left).append(right).toString();
                } else {
                    // With no connector on either side, the placeholder is simply cut out and the
                    // two sides are joined.
                    expression = new StringBuffer(left).append(right).toString();
                }
            }
        }
        return expression;
    }
}
