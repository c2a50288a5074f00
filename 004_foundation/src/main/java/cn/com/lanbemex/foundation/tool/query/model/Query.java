/*
 * Holds one configured report query read from an XML node: its data set, condition set, column
 * set, optional chart set and optional name/value parameters. From it, callers build a SELECT
 * statement, either through a generator class named in the configuration or by splicing the
 * condition set's clause into the data set's SQL. Callers also render a pager: HTML links plus
 * inline JavaScript that reload the page through a URL rebuilt from the request parameters. A
 * negative row count makes the pager show an unknown total and, for the value -2, count rows in
 * the browser through an Ajax call.
 */
package cn.com.lanbemex.foundation.tool.query.model;

import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.tool.query.QueryManager;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Mutable model. Setters let a query be built without XML, but getSqlClause dereferences dataSet
 * and conditionSet directly, so both must be set before building SQL.
 */
public class Query {
	private String id;
    private String name;
    private String template;
    private DataSet dataSet;
    private ConditionSet conditionSet;
    private ColumnSet columnSet;
    private ChartSet chartSet;
    /**
     * Parameter name to String value; stays null unless the XML holds a paramSet section whose
     * param list is non-null. A later param with a duplicate name overwrites the earlier one.
     */
    private HashMap paramMap;
    /**
     * Fully qualified class name of an ISqlGenerator; when null or empty, makeSelectSqlClause
     * falls back to getSqlClause.
     */
    private String sqlGenerator;
    
    public Query(){        
    }
    
    /**
     * Reads the four attributes, then looks up each child section by tag name in the node's value
     * text. dataSet, conditionSet and columnSet are constructed from whatever the lookup returns,
     * while chartSet and paramMap are assigned only when their section is found.
     */
    public Query(XmlNode node)
    {
    	id = node.getAttribute("id");
    	name = node.getAttribute("name");
    	template = node.getAttribute("template");
        sqlGenerator = node.getAttribute("sqlGenerator");
        
        dataSet = new DataSet(XmlUtil.getFirstElementNode(node.getValueStr(), "dataSet"));
        conditionSet = new ConditionSet(XmlUtil.getFirstElementNode(node.getValueStr(), "conditionSet"));
        columnSet = new ColumnSet(XmlUtil.getFirstElementNode(node.getValueStr(), "columnSet"));
        XmlNode chartNode = XmlUtil.getFirstElementNode(node.getValueStr(), "chartSet");
        if (chartNode != null)
           chartSet = new ChartSet(chartNode);
        
        XmlNode paramSetNode = XmlUtil.getFirstElementNode(node.getValueStr(), "paramSet");
        if (paramSetNode != null)
        {
            XmlNode[] nodes = XmlUtil.getElementNodeList(paramSetNode.getValueStr(), "param");
            if (nodes != null){
                paramMap = new HashMap();
                for (int i = 0; i < nodes.length; i++)
                {
                    // This local name shadows the field, so the query's own name read above is not
                    // changed by the parameter loop.
                    String name = nodes[i].getAttribute("name");
                    String value = nodes[i].getAttribute("value");
                    paramMap.put(name, value);
                }
            }
        }      
    }
    
    public void setId(String id)
    {
    	this.id = id;
    }
    
    public void setName(String name)
    {
    	this.name = name;
    }
    
    public void setTemplate(String template)
    {
    	this.template = template;
    }
    
    public void setDataSet(DataSet dataSet)
    {
    	this.dataSet = dataSet;
    }
    
    public void setConditionSet(ConditionSet conditionSet)
    {
    	this.conditionSet = conditionSet;
    }
    
    public void setColumnSet(ColumnSet columnSet)
    {
    	this.columnSet= columnSet;
    }
    
    public void setChartSet(ChartSet chartSet){
    	this.chartSet = chartSet;
    }
    
    public void setParamMap(HashMap paramMap){
        this.paramMap = paramMap;
    }

    public void setSqlGenerator(String sqlGenerator) {
        this.sqlGenerator = sqlGenerator;
    }
    
    public String getId()
    {
    	return id;
    }
    
    public String getName()
    {
    	return name;
    }
    
    public String getTemplate()
    {
    	return template;
    }

    public DataSet getDataSet()
    {
    	return dataSet;
    }
    
    public ConditionSet getConditionSet()
    {
    	return conditionSet;
    }
    
    public ColumnSet getColumnSet()
    {
    	return columnSet;
    }
    
    public ChartSet getChartSet(){
    	return chartSet;
    }
    
    public HashMap getParamMap(){
        return paramMap;
    }

    public String getSqlGenerator() {
        return sqlGenerator;
    }
    
    /**
     * Rebuilds an XML-like text of the query. The child sets are appended through their own
     * toString; a null chartSet appends the literal text "null". Only parameter values pass
     * through StringUtil.toEncodedXml; id, name, template and keys are inserted as they are.
     */
    public String toString()
    {
    	StringBuffer sb = new StringBuffer("");
    	sb.append("<query id=\""+id+"\" name=\""+name+"\" template=\""+template+"\">\r\n");
    	sb.append(dataSet);
    	sb.append(conditionSet);
    	sb.append(columnSet);
    	sb.append(chartSet);
        sb.append("<paramSet>\r\n");
        if (paramMap != null && !paramMap.isEmpty()){
            Iterator iterator = paramMap.keySet().iterator();
            while (iterator.hasNext()){
                Object key = iterator.next();
                // Each value is cast to String, so a map installed through setParamMap with
                // non-String values throws ClassCastException here.
                sb.append("<param name=\""+key+"\" value=\""+StringUtil.toEncodedXml((String)paramMap.get(key))+"\"\r\n");
            }
        }
        sb.append("</paramSet>\r\n");
    	sb.append("</query>\r\n");
    	return sb.toString();    	
    }
    

    /**
     * With sqlGenerator set, a new generator instance is created by reflection on every call,
     * which needs a public no-argument constructor. It is handed this query and the parameters.
     * Any exception, from a missing class, a failed cast or the generator itself, is printed and
     * turns into an empty string, so callers see "" instead of an exception.
     */
    public String makeSelectSqlClause(HashMap param)
    {
        if (!StringUtil.isNullString(sqlGenerator))
        {
            try
            {
                ISqlGenerator sqlBuilder = (ISqlGenerator)Class.forName(sqlGenerator).newInstance();
                return sqlBuilder.makeSelectSqlClause(this, param);
            }catch(Exception ex)
            {
            	ex.printStackTrace();
                return "";
            }
        }else
        {
            return getSqlClause(param);
        }
    }
  
    
    /**
     * Substitutes parameters into the configured SQL, then inserts the condition set's clause
     * before the first GROUP BY or ORDER BY, or at the end when there is neither. Example: "SELECT
     * a FROM t ORDER BY a" has no " WHERE " and ORDER BY at index 16. It becomes "SELECT a FROM t
     * " + " WHERE (1=1) " + subCond + "ORDER BY a". The clause therefore has to start with its own
     * connector such as AND.
     */
    public String getSqlClause(HashMap param)
    {
        String configSqlClause = getDataSet().getSql();
        //替换SQL中的参数
        configSqlClause = QueryManager.translate(configSqlClause, param); 
	    // The upper-cased copy is used only to find keywords without regard to case; the indexes
	    // found are then applied to the original text for cutting.
	    String temp = configSqlClause.toUpperCase();
        // Any " WHERE " with spaces on both sides counts, including one inside a subquery, and it
        // suppresses the added "WHERE (1=1)".
        int lastWhereIndex = temp.lastIndexOf(" WHERE ");
        int orderByIndex = temp.indexOf("ORDER BY");
        int groupByIndex = temp.indexOf("GROUP BY");
        // 9999 marks "no GROUP BY or ORDER BY". A keyword found at or beyond index 9999 is treated
        // as absent. When both keywords exist, the smaller index wins, so "GROUP BY x ORDER BY y"
        // is split before GROUP BY.
        int i = 9999;
        if ((orderByIndex!= -1) && (orderByIndex < i ))
            i = orderByIndex ; 
        if ((groupByIndex!= -1) && (groupByIndex < i ))
            i = groupByIndex ;                 
        // The condition clause is built from the same parameter map that filled the placeholders.
        String subCond = getConditionSet().makeSubConditionClause(param);
        String result = "";        
        if (i == 9999)
        { 
            if (lastWhereIndex == -1)
                configSqlClause += " WHERE (1=1) ";
            configSqlClause += subCond;
        }
        else
        {           
           String right = configSqlClause.substring(i);
           String left = configSqlClause.substring(0, i);
           if (lastWhereIndex == -1)
        	   left += " WHERE (1=1) ";
           configSqlClause = left + subCond + right;
        }
        
        //加上order_by_clause
        String order_by_clause = (String)param.get("order_by_clause");
        if (!StringUtil.isNullString(order_by_clause))
        {
        	order_by_clause = order_by_clause.trim().toUpperCase();
    		// Also skips a value that is blank once trimmed.
    		if (!"".equals(order_by_clause)){
                configSqlClause =  "SELECT * FROM (" + configSqlClause + ") ORDER BY " +order_by_clause;
    		}
        }
         
        return configSqlClause;
    }
    

    /**
     * Rebuilds the current request URL from input's requestURL plus every other entry except
     * paging and control keys. showSpecialPage can then append fresh pageLines, pageId and
     * rowCount without duplicates. requestURL must be present, or indexOf throws
     * NullPointerException.
     */
    public String getURL(HashMap input)
    {
        StringBuffer strbuf = new StringBuffer();
        String requestURL = (String)input.get("requestURL");
        strbuf.append(requestURL);
        // Adding "?p=1" when there is no query string lets every later pair start with "&"; p
        // itself is skipped below so it is not repeated.
        if (requestURL.indexOf("?")== -1){        
		   strbuf.append("?p=1");
        }
        Iterator iterator = input.keySet().iterator();
        while (iterator.hasNext())
        {
            String sParam = (String)iterator.next();        
            if (sParam.equals("requestURL")) continue;
            if (sParam.equals("requestURL2")) continue;
            if (sParam.equals("rowCount")) continue;
            if (sParam.equals("pageId")) continue;
            if (sParam.equals("p")) continue;                
            if (sParam.equals("action")) continue;  
            if (sParam.equals("_targetName")) continue; 
            if (sParam.equals("pageLines")) continue;             
            if (sParam.equals("afterScript")) continue;
            if (sParam.equals("newPageId")) continue;
            if (sParam.equals("newPageLines")) continue;
            // Null values and values that are neither String nor String[] are left out; pair order
            // follows HashMap iteration, which is unspecified.
            Object value = input.get(sParam);                        
            if (value ==null) continue;
            if (value instanceof String)
            {
                String sValue = (String)value;
                // The single-argument URLEncoder.encode uses the platform default charset;
                // parameter names are appended without encoding.
                strbuf.append("&"+sParam+"="+URLEncoder.encode(sValue));

            }else
            if (value instanceof String[])
            {
                String[] values = (String[])value;
                // A multi-valued parameter becomes one name=value pair per element, which keeps
                // checkbox-style lists intact.
                for (int j = 0 ; j < values.length ; j++)
                {
                    String sValue = values[j];
                    strbuf.append("&"+sParam+"="+URLEncoder.encode(sValue));
                }
            }
        }
        return strbuf.toString();
    }
    
    /**
     * Renders the pager HTML plus its scripts for the given page. rowCount > 0 is a known total, 0
     * means no records, and a negative value means the total is unknown. pageLines must be
     * positive whenever rowCount is positive, because the page count divides by it.
     */
    public String getPageURL(HashMap param,int pageId, int pageLines, int rowCount, String sql)
    {
        if (rowCount > 0)
        { 
            // Steps pageId back until the page's first row falls inside the total. Example:
            // rowCount 25, pageLines 10, pageId 5: offsets 40 and 30 are at or past 25, so pageId
            // settles at 3 (offset 20).
            while (true)
            {
                if ((pageId-1)*pageLines >= rowCount) 
                    pageId--;
                else
                    break;
            }
            
        }
        
        StringBuffer strBuf = new StringBuffer(); 
        String url = getURL(param); 
        strBuf.append("<script>\r\n");
        strBuf.append("  var rowCount="+rowCount+";\r\n");
        // Every navigation link goes through showSpecialPage. It reads the page-level rowCount
        // variable, which the async count later overwrites, so subsequent requests carry the real
        // total.
        strBuf.append("            function showSpecialPage(_pageLines,_pageId){\r\n");
        strBuf.append("                    var tmpRowCount = +rowCount;\r\n");
	    strBuf.append("                    var tmpUrl = \""+url+"\"+\"&pageLines=\"+_pageLines+\"&pageId=\"+_pageId+\"&rowCount=\"+tmpRowCount;\r\n");
        strBuf.append("                    location.href=tmpUrl;\r\n");
        strBuf.append("            }\r\n");
        strBuf.append("</script>\r\n"); 
  
        // last_page_url starts equal to the first-page link and is recomputed once a page count is
        // known.
        String first_page_url = "javascript:showSpecialPage("+pageLines+","+1+");" ;
        String last_page_url = first_page_url;
        String back_page_url = "";
        String forward_page_url =  "" ;
        
        int iPageNum = 0;// 如果iPageNum为0是不输出页码连接的。如果rowCount < 0,iPageNum=9999
        
        // With no rows, iPageNum stays 0 and no navigation links are written; the jump controls
        // below are still appended.
        if (rowCount == 0)
        {
            strBuf.append("<font color=\"red\">无记录!</font>");
        }else
        {
            strBuf.append("<span id=\"pageUrlString\">");
            
            boolean isAsynComputeRowCount = (rowCount < 0);
            
            // An unknown total uses 9999 as the page count. That lets the next and last links
            // appear, and the last link points at page 9999.
            if (isAsynComputeRowCount){//rowCount为负时异步统计
                iPageNum = 9999;
            }else
                iPageNum = ((rowCount-1)/pageLines)+1;
            last_page_url = "javascript:showSpecialPage("+pageLines+","+iPageNum+");" ; 
            forward_page_url = last_page_url;  
            // Links appear only when there is more than one page. Next and last sit in
            // nextPageSpan so the async script can grey them out once the total turns out to fit
            // one page.
            if (iPageNum > 1)
            {            
               if (pageId>1)
               {
                   back_page_url = "javascript:showSpecialPage("+pageLines+","+(pageId-1)+");" ;
                   strBuf.append("<a href='"+first_page_url + "'><font color='#0000FF'>首页</font></a> ");
                   strBuf.append("<a href='"+back_page_url + "'><font color='#0000FF'>上页</font></a> "); 
               }
               else
               {
                   strBuf.append(" <font color='#828282'>首页 上页</font> ");
               }
        
               if (pageId<iPageNum)
               {
                   forward_page_url = "javascript:showSpecialPage("+pageLines+","+ (pageId+1) +");" ;             
                   strBuf.append(" <span id=\"nextPageSpan\"><a href='"+forward_page_url +"'><font color='#0000FF'>下页</font></a> ");
                   strBuf.append("<a href='"+last_page_url +"'><font color='#0000FF'>尾页</font></a></span> ");
               }else
               {
                   strBuf.append(" <font color='#828282'>下页 尾页</font> ");
               }
            }
            
            if (isAsynComputeRowCount){
                // The count SQL comes from DAOManager for this data set's database and the page
                // SQL passed in. It is embedded Base64-encoded and then URL-encoded, matching the
                // crypt=true flag sent with it.
                String countSql = DAOManager.getInstance().getTotalRowCountSql(getDataSet().getDatabase(), "", sql);
                // The end row shown is pageId*pageLines until the count arrives; rowCountSpan and
                // pageCountSpan start empty.
                strBuf.append(" 第"+((pageId-1)*pageLines+1)+"到<span id=\"rowNumSpan\">"+(pageId*pageLines)
                	+ "</span>条/共<span id=\"rowCountSpan\"></span>条 第"+pageId+"页/共<span id=\"pageCountSpan\"></span>页");
              
                strBuf.append("</span>");
               
                // prototype.js supplies the Ajax.Request used by computeRowCount.
                strBuf.append("\r\n<script language=\"JavaScript\" src=\"/javascriptservlet?fileName=prototype.js\"></script>\r\n");
                strBuf.append("<script>\r\n");
                
                // getXmlDoc treats a string containing ".xml" as a document location to load; any
                // other string is parsed as XML text. It returns null on parse errors or when
                // neither XML API exists.
                strBuf.append(" function getXmlDoc(str)\r\n");
                strBuf.append(" {\r\n");
                strBuf.append("    var myXmlDoc;\r\n");
                strBuf.append("    if (window.ActiveXObject)\r\n");
                strBuf.append("    {\r\n");
                strBuf.append("        myXmlDoc = new ActiveXObject(\"Microsoft.XMLDOM\");\r\n");
                strBuf.append("       myXmlDoc.async = false;\r\n");
                strBuf.append("       if (str.indexOf(\".xml\") != -1)\r\n");
                strBuf.append("           myXmlDoc.load(str);\r\n");
                strBuf.append("       else\r\n");
                strBuf.append("           myXmlDoc.loadXML(str);\r\n");
                strBuf.append("   }else if (document.implementation && document.implementation.createDocument){\r\n");
                strBuf.append("       myXmlDoc = document.implementation.createDocument(\"\",\"\",null);\r\n");
                strBuf.append("       if (str.indexOf(\".xml\") != -1)\r\n");
                strBuf.append("           myXmlDoc.load(str);\r\n");
                strBuf.append("        else\r\n");
                strBuf.append("           myXmlDoc.loadXML(str);\r\n");
                strBuf.append("    }else{\r\n");
                strBuf.append("       alert('Your browser cannot handle this script');\r\n");
                strBuf.append("        return null;\r\n");
                strBuf.append("    }\r\n");
                strBuf.append("    if (myXmlDoc.parseError.errorCode != 0)\r\n");
                strBuf.append("    {\r\n");
                strBuf.append("        alert(\"返回的xml数据格式有问题：\" + myXmlDoc.parseError.reason);\r\n");
                strBuf.append("        alert(str);\r\n");
                strBuf.append("        return null;\r\n");
                strBuf.append("    }\r\n");
                strBuf.append("    return myXmlDoc;\r\n");
                strBuf.append("}\t        \r\n");
                
                strBuf.append("\t//异步统计计录数\r\n");
                strBuf.append("\tfunction computeRowCount(){\r\n");
                strBuf.append("\t\tvar url = \"tjjls.ajax\";\r\n");
                strBuf.append("\t\tvar database = \""+getDataSet().getDatabase()+"\";\r\n");
                strBuf.append("\t\tvar sql = \""+URLEncoder.encode(Base64.encode(countSql))+"\";\r\n");
                // rowCount is fixed into the script at render time. Only -2 sends the count
                // request; any other negative value goes straight to changeRowCount and leaves the
                // total spans empty.
                strBuf.append("\t\tif(\""+rowCount+"\"!=\"-2\"){\r\n");
                strBuf.append("\t\t\tchangeRowCount("+rowCount+");\r\n");
                strBuf.append("\t\t\treturn;\r\n");
                strBuf.append("\t\t}else{\r\n");
                strBuf.append("\t\t  var paras = \"logic-name=sqlLogic&crypt=true&database=\"+database+\"&sql=\"+sql;\r\n");
                strBuf.append("\t\t  var fun = showResult;\r\n");
                strBuf.append("\t\t  var msg = \"（计算中）\";\r\n");
                strBuf.append("\t\t  document.getElementById(\"pageCountSpan\").innerText = msg;\r\n");
                strBuf.append("\t\t  document.getElementById(\"rowCountSpan\").innerText = msg;\r\n");
                strBuf.append("\t\t  var myAjax = new Ajax.Request(\r\n");
                strBuf.append("\t\t\t\t\t\turl,\r\n");
                strBuf.append("\t\t\t\t\t\t{\r\n");
                strBuf.append("\t\t\t\t\t\t  method: \"post\",\r\n");
                strBuf.append("\t\t\t\t\t\t  parameters: paras,\r\n");
                strBuf.append("\t\t\t\t\t\t  onComplete: fun\r\n");
                strBuf.append("\t\t\t\t\t\t});\r\n");
                strBuf.append("\t\t\t\t\t\t}\r\n");
                strBuf.append("\t\t}\r\n");
                
                // The response is parsed twice: the queryresult node's text is itself XML, and the
                // first ROW's ROWCOUNT_LHY attribute holds the total.
                strBuf.append("\t\tfunction showResult(originalRequest){\r\n");
                strBuf.append("\t\t\tvar result = getXmlDoc(originalRequest.responseText).documentElement;\r\n");
                strBuf.append("\t\t\tvar node = result.selectSingleNode(\"//queryresult\");\r\n");
                strBuf.append("\t\t\tvar tmpdoc = getXmlDoc(node.text);\r\n");
                strBuf.append("\t\t\tvar tmpnode = tmpdoc.selectNodes(\"//ROW\")[0];\r\n");
                strBuf.append("\t\t\tvar tmpCount = tmpnode.getAttribute(\"ROWCOUNT_LHY\");\r\n");
                // A zero count replaces the whole pager with the no-records message and clears the
                // jump controls.
                strBuf.append("\t\t    if(tmpCount==0){\r\n");
                //记录数为0的特殊处理
                strBuf.append("\t\t\tdocument.getElementById(\"pageUrlString\").innerHTML = '<font color=\"red\">无记录!</font>';\r\n");
                strBuf.append("\t\t\tdocument.getElementById(\"gotoPageString\").innerHTML = '';\r\n");
                strBuf.append("\t\t    }else{\r\n");
                strBuf.append("\t\t\tvar pageLines = "+pageLines+";\r\n");
                // Same page-count formula as the server-side iPageNum.
                strBuf.append("\t\t\tvar pageCount = parseInt((tmpCount-1)/pageLines)+1;\r\n");
                strBuf.append("\t\t\tdocument.getElementById(\"pageCountSpan\").innerText = pageCount;\r\n");
                strBuf.append("\t\t\trowCount=tmpCount;\r\n");
                // When the total fits one page, the end row is clamped to the total and next/last
                // are greyed out. The jump box becomes the hidden newPageId input, as
                // makeGotoPageScript renders it for a known single-page total.
                strBuf.append("\t\t\tif(tmpCount<="+pageLines+"){");                 
                strBuf.append("                    document.getElementById(\"rowNumSpan\").innerText = tmpCount;document.getElementById(\"nextPageSpan\").innerHTML = \"<font color='#828282'>下页 尾页</font>\";");                                                              
                strBuf.append("\t\t\tdocument.getElementById(\"gotoPageString2\").innerHTML = \"<input type='hidden' name='newPageId' size='3' Class='Search_input' style='ime-mode:disabled' onchange='setvalue(1,this);' onKeyPress='verifyPressKey_N()' onkeydown='return gotoPage(1,this.form);' value='"+pageId+"'/>\";}\r\n");                                               
                strBuf.append("\t\t\tdocument.getElementById(\"rowCountSpan\").innerText = tmpCount;\r\n");
                strBuf.append("\t\t\tchangeRowCount(tmpCount);\r\n"); 
                strBuf.append("\t\t    }\r\n");
                strBuf.append("\t\t}\r\n");
                
                // Defined with an empty body; both the preset-count path and the counted path call
                // it with the total.
                strBuf.append("\t\tfunction changeRowCount(count){\r\n");
                strBuf.append("\t\t}\r\n");
                strBuf.append("</script>\r\n");	
                // Deferred so the count starts only after the spans it writes into have been
                // parsed.
                strBuf.append("<script defer>\r\n");
                strBuf.append("\t\t\tcomputeRowCount();\r\n");
                strBuf.append("</script>\r\n");	
            }else{
                // Example: rowCount 25, pageLines 10, pageId 3: 30 ≥ 25, so the range shows rows
                // 21 to 25 of 25, page 3 of 3.
                int endRow = pageId*pageLines>=rowCount? rowCount:pageId*pageLines;
                strBuf.append(" 第"+((pageId-1)*pageLines+1)+"到"+(endRow)+"条/共"+rowCount+"条 第"+pageId+"页/共"+iPageNum+"页");
                strBuf.append("</span>");
            }
       }
       // Appended in every case. With zero rows the script receives a page count of 0.
       strBuf.append(makeGotoPageScript(url, iPageNum, pageLines, pageId, rowCount));
       return strBuf.toString(); 
    }
    
    /**
     * Writes the page-jump and page-size inputs plus their scripts. For a known total that fits
     * one page, newPageId is a hidden input holding the current page, so there is no jump box;
     * otherwise it is a visible text box.
     */
    private String makeGotoPageScript(String url, int pageCount, int pageLines, int pageId, int rowCount){
        StringBuffer gotoFunc = new StringBuffer("");
        
        //添加页面跳转的控件
        gotoFunc.append("<span id=\"gotoPageString\"><span id=\"gotoPageString2\">");
        if(rowCount>0 && rowCount<=pageLines){
            gotoFunc.append("<input type='hidden' name='newPageId' size='3' Class='Search_input' style='ime-mode:disabled' onchange='setvalue(1,this);' onKeyPress='verifyPressKey_N()' onkeydown='return gotoPage(1,this.form);' value='"+pageId+"'/></span>");
        }else{
            gotoFunc.append("&nbsp;&nbsp;跳转到<input type='text' name='newPageId' size='3' Class='Search_input' style='ime-mode:disabled' onchange='setvalue(1,this);' onKeyPress='verifyPressKey_N()' onkeydown='return gotoPage(1,this.form);' value='"+pageId+"'/>页</span>");
        }
        gotoFunc.append("&nbsp;&nbsp;");
        // Both inputs call setvalue so that every element of the same name across all forms holds
        // the typed value; getNewPageId and getNewPageLines then return the first match found.
        gotoFunc.append("每页显示<input type='text' name='newPageLines' size='3' Class='Search_input' style='ime-mode:disabled' onchange='setvalue(0,this);' onKeyPress='verifyPressKey_N()' onkeydown='return gotoPage(1,this.form);' value='"+pageLines+"'/>条");
        gotoFunc.append("<input name='gotoBtn' type='button' class='List_go' value='' onclick='return gotoPage(0,this.form)'>");
        gotoFunc.append("</span>");
        gotoFunc.append("\n\r<SCRIPT LANGUAGE=\"JavaScript\">\n\r");
        gotoFunc.append("\t  \n\r");
        gotoFunc.append("\t<!--  \n\r");
        gotoFunc.append("\t//函数名：fucCheckUnsignInt  \n\r");
        gotoFunc.append("\t  //功能介绍：检查是否正整数  \n\r");
        gotoFunc.append("\t  //参数说明：要检查的字符串  \n\r");
        gotoFunc.append("\t  //返回值：1为是合法，0为不合法  \n\r");
        // Accepts only strings made of digits; an empty string fails. "0" passes, which is why
        // gotoPage checks for page 0 separately.
        gotoFunc.append("\t  function fucCheckUnsignInt(num) {  \n\r");
        gotoFunc.append("\t   var i,j,strTemp;  \n\r");
        gotoFunc.append("\t   strTemp=\"0123456789\";  \n\r");
        gotoFunc.append("\t   if (num.length == 0) return 0;  \n\r");
        gotoFunc.append("\t   for (i=0;i<num.length;i++) {  \n\r");
        gotoFunc.append("\t     j=strTemp.indexOf(num.charAt(i));  \n\r");
        gotoFunc.append("\t     if (j==-1) {  \n\r");
        gotoFunc.append("\t       //说明有字符不合法  \n\r");
        gotoFunc.append("\t       return 0;  \n\r");
        gotoFunc.append("\t     }  \n\r");
        gotoFunc.append("\t   }  \n\r");
        gotoFunc.append("\t   //说明合法  \n\r");
        gotoFunc.append("\t   return 1;  \n\r");
        gotoFunc.append("\t  }  \n\r");
        
        gotoFunc.append("\t     function setvalue(mode,obj1){ \n\r");
        gotoFunc.append("\t       for(var j = 0; j<document.forms.length;j++){\n\r");
        gotoFunc.append("\t         var myform = document.forms[j];\n\r");
        gotoFunc.append("\t         for(var i = 0; i<myform.elements.length;i++){\n\r");
        gotoFunc.append("\t          if(mode==1){\n\r");
        gotoFunc.append("\t            if(myform.elements[i].name==\"newPageId\"){\n\r");
        gotoFunc.append("\t                      myform.elements[i].value=obj1.value;\n\r");
        gotoFunc.append("\t            }\n\r");
        gotoFunc.append("\t          }else{\n\r");
        gotoFunc.append("\t            if(myform.elements[i].name==\"newPageLines\"){\n\r");
        gotoFunc.append("\t                      myform.elements[i].value=obj1.value;\n\r");
        gotoFunc.append("\t            }      \n\r");
        gotoFunc.append("\t          }\n\r");
        gotoFunc.append("\t          }\n\r");
        gotoFunc.append("\t       }\n\r");
        gotoFunc.append("\t     }\n\r");
        gotoFunc.append("\t     function getNewPageId(){\n\r");
        gotoFunc.append("\t        for(var j = 0; j<document.forms.length;j++){\n\r");
        gotoFunc.append("\t         var myform = document.forms[j];\n\r");
        gotoFunc.append("\t         for(var i = 0; i<myform.elements.length;i++){\n\r");
        gotoFunc.append("\t            if(myform.elements[i].name==\"newPageId\"){\n\r");
        gotoFunc.append("\t                      return myform.elements[i].value;\n\r");
        gotoFunc.append("\t            }     \n\r");
        gotoFunc.append("\t          }\n\r");
        gotoFunc.append("\t       } \n\r");
        gotoFunc.append("\t     }\n\r");
        gotoFunc.append("\t     function getNewPageLines(){\n\r");
        gotoFunc.append("\t        for(var j = 0; j<document.forms.length;j++){\n\r");
        gotoFunc.append("\t         var myform = document.forms[j];\n\r");
        gotoFunc.append("\t         for(var i = 0; i<myform.elements.length;i++){\n\r");
        gotoFunc.append("\t            if(myform.elements[i].name==\"newPageLines\"){\n\r");
        gotoFunc.append("\t                      return myform.elements[i].value;\n\r");
        gotoFunc.append("\t            }     \n\r");
        gotoFunc.append("\t          }\n\r");
        gotoFunc.append("\t       } \n\r");
        gotoFunc.append("\t     }\t \n\r");
        gotoFunc.append("//该函数控制只允许输入数字\r\n");
        // Zeroes window.event.keyCode for any key outside codes 48 to 57, the digit keys, to block
        // non-digit input.
        gotoFunc.append("function verifyPressKey_N(){\r\n");
        gotoFunc.append("  if ( !(((window.event.keyCode >= 48) && (window.event.keyCode <= 57))\r\n");
        gotoFunc.append("         )) {\r\n");
        gotoFunc.append("                window.event.keyCode = 0 ;\r\n");
        gotoFunc.append("        }\r\n");
        gotoFunc.append("}\r\n");
        // Mode 1 comes from keydown and acts only on Enter (13); other keys return true so typing
        // goes on. Mode 0 comes from the button. After handling, it returns false to stop the form
        // submitting. Page ids beyond the page count are passed on as they are; getPageURL clamps
        // them when it receives a positive rowCount.
        gotoFunc.append("\tfunction gotoPage(mode,form){    \n\r");
        
        gotoFunc.append("\t  if ((mode==1 && window.event.keyCode ==13) || mode==0){  \n\r");
        gotoFunc.append("\t var newPageId = getNewPageId();");
        gotoFunc.append("\t var newPageLines = getNewPageLines();");
        gotoFunc.append("\t   if (0==fucCheckUnsignInt(newPageId)){  \n\r");
        gotoFunc.append("\t      alert(\"无效的页码：\"+newPageId);   \n\r");
        gotoFunc.append("\t   }  \n\r");
        gotoFunc.append("\t   else  \n\r");
        gotoFunc.append("\t   if (0==fucCheckUnsignInt(newPageLines)){  \n\r");
        gotoFunc.append("\t      alert(\"无效的条数：\"+newPageLines);}   \n\r");
        gotoFunc.append("\t   else{  \n\r");
        gotoFunc.append("\t     var pageId=1;  \n\r");
        gotoFunc.append("\t     pageId = newPageId * 1;  \n\r");
        gotoFunc.append("\t     pageLines = newPageLines * 1;  \n\r");
        gotoFunc.append("\t     var curPageCount = "+pageCount+" *1;       \n\r");
        gotoFunc.append("\t     if (pageId==0){  \n\r");
        gotoFunc.append("\t       alert(\"页码不能为0\");   \n\r");
        gotoFunc.append("\t     }  \n\r");
        gotoFunc.append("\t     else \n\r");
        gotoFunc.append("\t     if (pageLines<1){  \n\r");
        gotoFunc.append("\t       alert(\"每页条数不能小于1\");   \n\r");
        gotoFunc.append("\t     } else \n\r");
        // Page size is limited to 1 through 99999; pageId only has to be non-zero.
        gotoFunc.append("\t     if (pageLines>99999){  \n\r");
        gotoFunc.append("\t       alert(\"每页条数不能太大\");   \n\r");        
        gotoFunc.append("\t     } else { \n\r");
        gotoFunc.append("\t        showSpecialPage(pageLines,pageId);\r\n");                
        gotoFunc.append("\t     }  \n\r");
        gotoFunc.append("\t   }  \n\r");
        gotoFunc.append("\t   return false;  \n\r");
        gotoFunc.append("\t  }  \n\r");
        gotoFunc.append("\t  return true;//保证正常输入  \n\r");
        gotoFunc.append("\t}  \n\r");
        gotoFunc.append("-->\n\r");
        gotoFunc.append("</SCRIPT>\n\r");
        return gotoFunc.toString();
    }
    
    /**
     * Demonstrates ParserUtil.getSubStringList with "[%" and "%]" markers. substring(2, length-2)
     * strips two characters from each end, which assumes each list element still carries both
     * markers.
     */
    public static void main(String[] args)
    {
        ArrayList al = ParserUtil.getSubStringList("asdf[%abc2%]safsafas[%abc1%]f", "[%", "%]");
        String t = (String)al.get(0);
        System.out.println(t.substring(2,t.length()-2));
    }
}
