/*
 * Resolves one template variable written as `TYPE.field[.op]` against a HashMap of page data and
 * returns the text to put in its place. The first dot-separated segment picks a branch. The TEXT
 * family reads a scalar and optionally escapes it for HTML, JS or URL use. SESSION changes the
 * HTTP session and outputs nothing. ARRAY, TABLE and DATASET index into collections, with a third
 * segment selecting a size or an element. OPTION and TOXML build markup from row lists. INCLUDE
 * reads a file and runs the full template translation on it again with the same data map, so
 * nested variables resolve against the same values. An unknown type raises an exception, and
 * parseComplex is not supported.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.compiler.AbstractVarParser;
import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.dao.DataSet;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class HtmlVarParser extends AbstractVarParser {

//  把内容转义成符合html输出规范的格式,从而在浏览器页面正常显示
    public String encodeHTML(String content) {
        // The output of toHTMLRtnStr is the input to toHTMLOutStr, so the two conversions run in
        // this fixed order. No method in this class calls encodeHTML.
        String rtn = StringUtil.toHTMLRtnStr(content);
        rtn = StringUtil.toHTMLOutStr(rtn);
        return rtn;
    }

    public String parseSingle(Object data, String var) throws Exception {

        HashMap map = (HashMap) data;

        // For example, `TABLE.rows.value[1,2]` splits into `TABLE`, `rows` and `value[1,2]`. Fewer
        // than two segments is rejected below. The third segment is read only by the branches that
        // need it.
        ArrayList paramList = SysUtil.translateStringToArrayList(var, ".");
        if (paramList.size() < 2) {
            throw new Exception("系统发现非法变元:" + var + ",拒绝解析!");
        }

        String type = (String) paramList.get(0);
        String fieldname = (String) paramList.get(1);

        if ("TEXT".equalsIgnoreCase(type)) {
            if (map.containsKey(fieldname)) {
                String value=StringUtil.nvl((String) map.get(fieldname));
                // An `error` field equal to "0" renders as empty, so only non-zero error values
                // appear on the page. Every TEXT variant below repeats this rule.
                if("error".equals(fieldname)){
                    //处理一下通信层错误机制
                    if("0".equals(value)){
                        return "";
                    }else{
                        return value;
                    }
                }else{
                    return value;
                }
            }
            else {
                // A field that is missing from the map renders as an empty string rather than
                // raising an error.
                return "";
            }
        }
        else if ("TEXT_HTML".equalsIgnoreCase(type)) {
            if (map.containsKey(fieldname)) {
                String value=StringUtil.nvl((String) map.get(fieldname));
                if("error".equals(fieldname)){
                    //处理一下通信层错误机制
                    if("0".equals(value)){
                        return "";
                    }else{
                        // This variant differs from TEXT only in passing the value through
                        // filterForHtml.
                        return StringUtil.filterForHtml(value);
                    }
                }else{
                    return StringUtil.filterForHtml(value);
                }
            }
            else {
                return "";
            }
        }
        else if ("TEXT_JS".equalsIgnoreCase(type)) {
            if (map.containsKey(fieldname)) {
                String value=StringUtil.nvl((String) map.get(fieldname));
                if("error".equals(fieldname)){
                    //处理一下通信层错误机制
                    if("0".equals(value)){
                        return "";
                    }else{
                        // This variant differs from TEXT only in passing the value through
                        // filterForJS.
                        return StringUtil.filterForJS(value);
                    }
                }else{
                    return StringUtil.filterForJS(value);
                }
            }
            else {
                return "";
            }
        }
  
        else if ("TEXT_JS2".equalsIgnoreCase(type)) {
            if (map.containsKey(fieldname)) {
                
                String value=StringUtil.nvl((String) map.get(fieldname));
         
                if("error".equals(fieldname)){
                    //处理一下通信层错误机制
                    if("0".equals(value)){
                        return "";
                    }else{
                        // filterForJS runs twice, so the characters added by the first pass are
                        // escaped again by the second.
                        return StringUtil.filterForJS(StringUtil.filterForJS(value));
                    }
                }else{
                    return StringUtil.filterForJS(StringUtil.filterForJS(value));
                }
       
            }
            else {
                return "";
            }
        }
        
        else if ("TEXT_URL".equalsIgnoreCase(type)) {
            if (map.containsKey(fieldname)) {
                String value=StringUtil.nvl((String) map.get(fieldname));
                if("error".equals(fieldname)){
                    //处理一下通信层错误机制
                    if("0".equals(value)){
                        return "";
                    }else{
                        // The one-argument URLEncoder.encode uses the platform default charset, so
                        // the encoded bytes depend on the JVM setting.
                        return URLEncoder.encode(value);
                    }
                }else{
                    return URLEncoder.encode(value);
                }
            }
            else {
                return "";
            }
        }
        else if ("SESSION".equalsIgnoreCase(type)) {
            // The request is read from the data map under the key `HttpServletRequest`, so callers
            // must put it there before parsing. Every SESSION branch returns "" and exists only
            // for its side effect.
            HttpServletRequest request = (HttpServletRequest) map.get(
                    "HttpServletRequest");
            //1 清空SESSION内容的
            if ("clear".equalsIgnoreCase(fieldname)) {
                //取得当前的session变量名列表
                Set names = (Set) map.get("SESSION_ATTRIBUTE_NAME_SET");
                // The names to clear come from `SESSION_ATTRIBUTE_NAME_SET` in the data map, not
                // from enumerating the session. Attributes missing from that set survive.
                Iterator i = names.iterator();
                while (i.hasNext()) {
                    String paramName = (String) i.next();
                    //移除SESSION
                    request.getSession().removeAttribute(paramName);
                }
            }
            else if (fieldname.startsWith("remove")) { //2 remove变元
                //解析出参数上的value内容
                int index1 = fieldname.indexOf("[");
                // The text between the first `[` and the first `]` is split on commas. For
                // example, `SESSION.remove[a,b]` removes attributes a and b.
                int index2 = fieldname.indexOf("]");
                ArrayList names = SysUtil.translateStringToArrayList(fieldname.
                        substring(index1 + 1, index2).trim(), ",");
            	
                for (int i = 0; i < names.size(); i++) {
                    request.getSession().removeAttribute((String) names.get(i));
                }
            }
            else if (fieldname.startsWith("put")) { //3 put变元
                //解析出参数上的value内容
                int index1 = fieldname.indexOf("[");
                int index2 = fieldname.indexOf("]");
                ArrayList names = SysUtil.translateStringToArrayList(fieldname.
                        substring(index1 + 1, index2).trim(), ",");
            	
                // For `put[x,y]`, session attribute x receives the data-map value stored under key
                // y, not the literal text y. Entries after the second one are ignored.
                request.getSession().setAttribute((String) names.get(0),
                        map.get(names.get(1)));
            }

            return "";
        }
        else if ("ARRAY".equalsIgnoreCase(type)) {

            if (map.containsKey(fieldname)) {

                // The field must hold a String[]. The third segment chooses either the length or
                // an element addressed by a zero-based index.
                String[] array = (String[]) (String[]) map.get(fieldname);
                String temp = (String) paramList.get(2);
                //1 返回元素个数
                if ("size".equalsIgnoreCase(temp)) {
                    return String.valueOf(array.length);
                }
                //2 返回某个元素
                else if (temp.startsWith("value[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf("]");
                    // The index sits between the first `[` and the first `]`, so for
                    // `value_html[2]` the prefix does not affect it and pos is 2.
                    int pos = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    return array[pos];
                }
                else if (temp.startsWith("value_html[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf("]");
                    int pos = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    return StringUtil.filterForHtml(array[pos]);
                }
                else if (temp.startsWith("value_js[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf("]");
                    int pos = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    return StringUtil.filterForJS(array[pos]);
                }
                else if (temp.startsWith("value_js2[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf("]");
                    int pos = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    return StringUtil.filterForJS(StringUtil.filterForJS(array[pos]));
                }
                
                else if (temp.startsWith("value_url[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf("]");
                    int pos = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    return URLEncoder.encode(array[pos]);
                }
                else {
                    throw new Exception("系统发现非法变元:" + var + ",拒绝解析!");
                }
            }
            else {
                // For a missing array field, `size` yields "0" and any other operation yields "".
                if ("size".equalsIgnoreCase( (String) paramList.get(2))) {
                    return "0";
                }
                else {
                    return "";
                }
            }
        }
        else if ("TABLE".equalsIgnoreCase(type)) {

            if (map.containsKey(fieldname)) {

                // A TABLE field is a list of rows, and each row is itself a list whose cells are
                // read as Strings.
                ArrayList al = (ArrayList) map.get(fieldname);
                String temp = (String) paramList.get(2);
                //1 返回元素个数
                if ("size".equalsIgnoreCase(temp)) {
                    return String.valueOf(al.size());
                }
                //2 返回某行元素的个数
                else if (temp.startsWith("row")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf("]");
                    int pos = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    // `row[n]` returns the number of columns in row n, not the row's content.
                    return String.valueOf( ( (ArrayList) al.get(pos)).size());
                }
                //3 返回某个元素
                else if (temp.startsWith("value[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    // In `value[1,2]` the first comma separates row from column, giving row 1 and
                    // column 2, both zero-based.
                    int index2 = temp.indexOf(",");
                    int index3 = temp.indexOf("]");
                    int row = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    int col = Integer.parseInt(temp.substring(index2 + 1,
                            index3).trim());
                    return (String) ( (ArrayList) al.get(row)).get(col);
                }else if (temp.startsWith("value_html[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf(",");
                    int index3 = temp.indexOf("]");
                    int row = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    int col = Integer.parseInt(temp.substring(index2 + 1,
                            index3).trim());
                    return StringUtil.filterForHtml((String) ( (ArrayList) al.get(row)).get(col));
                }
                else if (temp.startsWith("value_js[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf(",");
                    int index3 = temp.indexOf("]");
                    int row = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    int col = Integer.parseInt(temp.substring(index2 + 1,
                            index3).trim());
                    return StringUtil.filterForJS((String) ( (ArrayList) al.get(row)).get(col));
                }
                else if (temp.startsWith("value_js2[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf(",");
                    int index3 = temp.indexOf("]");
                    int row = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    int col = Integer.parseInt(temp.substring(index2 + 1,
                            index3).trim());
                    return StringUtil.filterForJS(StringUtil.filterForJS((String) ( (ArrayList) al.get(row)).get(col)));
                }
                
                else if (temp.startsWith("value_url[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf(",");
                    int index3 = temp.indexOf("]");
                    int row = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    int col = Integer.parseInt(temp.substring(index2 + 1,
                            index3).trim());
                    return URLEncoder.encode((String) ( (ArrayList) al.get(row)).get(col));
                }
                
                else {
                    throw new Exception("系统发现非法变元:" + var + ",拒绝解析!");
                }
            }
            else {
                // For a missing table field, any operation beginning with `value` yields "", while
                // `size` and `row[n]` yield "0".
                if ( ( (String) paramList.get(2)).startsWith("value")) {
                    return "";
                }
                else {
                    return "0";
                }
            }
        }
        else if ("DATASET".equalsIgnoreCase(type)) {

            if (map.containsKey(fieldname)) {

                DataSet dataSet = (DataSet) map.get(fieldname);
                String temp = (String) paramList.get(2);
                //1 返回元素个数
                if ("size".equalsIgnoreCase(temp)) {
                    // The size reported is the DataSet's getReturnRowNum count.
                    return String.valueOf(dataSet.getReturnRowNum());
                }
                //2 返回某个元素
                else if (temp.startsWith("value[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf(",");
                    int index3 = temp.indexOf("]");
                    int row = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    // Unlike TABLE, the second index is a field name. For example, `value[0,NAME]`
                    // reads field NAME of row 0.
                    String fieldName = temp.substring(index2 + 1, index3).trim();
                    return dataSet.getDataRow(row).getFieldValueByName(
                            fieldName);
                }
                else if (temp.startsWith("value_html[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf(",");
                    int index3 = temp.indexOf("]");
                    int row = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    String fieldName = temp.substring(index2 + 1, index3).trim();
                    return StringUtil.filterForHtml(dataSet.getDataRow(row).getFieldValueByName(
                            fieldName));
                }
                else if (temp.startsWith("value_js[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf(",");
                    int index3 = temp.indexOf("]");
                    int row = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    String fieldName = temp.substring(index2 + 1, index3).trim();
                    return StringUtil.filterForJS(dataSet.getDataRow(row).getFieldValueByName(
                            fieldName));
                }
                
                else if (temp.startsWith("value_js2[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf(",");
                    int index3 = temp.indexOf("]");
                    int row = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    String fieldName = temp.substring(index2 + 1, index3).trim();
                    return StringUtil.filterForJS(StringUtil.filterForJS(dataSet.getDataRow(row).getFieldValueByName(
                            fieldName)));
                }
                else if (temp.startsWith("value_url[")) {
                    //解析出参数上的value内容
                    int index1 = temp.indexOf("[");
                    int index2 = temp.indexOf(",");
                    int index3 = temp.indexOf("]");
                    int row = Integer.parseInt(temp.substring(index1 + 1,
                            index2).trim());
                    String fieldName = temp.substring(index2 + 1, index3).trim();
                    return URLEncoder.encode(dataSet.getDataRow(row).getFieldValueByName(
                            fieldName));
                }
                
                
                else {
                    throw new Exception("系统发现非法变元:" + var + ",拒绝解析!");
                }
            }
            else {
                // For a missing DataSet, this follows the same missing-field rule as TABLE.
                if ( ( (String) paramList.get(2)).startsWith("value")) {
                    return "";
                }
                else {
                    return "0";
                }
            }
        } else if ("OPTION".equalsIgnoreCase(type)) { // 转成option格式
            if (map.containsKey(fieldname)) {
                ArrayList options = (ArrayList) map.get(fieldname);
                if (options == null) {
                    return "";
                } else {
                    StringBuffer sb = new StringBuffer("");
                    for (int i = 0; i < options.size(); i++) {
                        // 每行格式为:选项值,显示文本
                        ArrayList temp = (ArrayList) options.get(i);
                        sb.append("<option value=\"").append(
                                new StringBuffer().append(StringUtil.toEncodedXml(String.valueOf(temp.get(0)))).append(
                                        "\" ").toString()).append("").append(">").append(
                                StringUtil.filterForHtml(String.valueOf(temp.get(1)))).append("</option>");
                    }
                    return sb.toString();
                }
            } else {
                return "";
            }
        } else if ("TOXML".equalsIgnoreCase(type)) { // 转成xml格式
            if (map.containsKey(fieldname)) {
                ArrayList options = (ArrayList) map.get(fieldname);
                if (options == null) {
                    return "";
                } else {
                    // Each row becomes an empty `row` element with attributes col0, col1 and so
                    // on, numbered by column position. For example, ["a","b"] gives `<row col0="a"
                    // col1="b"  />`.
                    StringBuffer sb = new StringBuffer(
                            "<?xml version=\"1.0\" encoding=\"GBK\"?>");
                    sb.append("<root>");
                    for (int i = 0; i < options.size(); i++) {
                        // 对于结果集中每一行数据
                        sb.append("<row ");
                        ArrayList temp = (ArrayList) options.get(i);
                        for (int k = 0; k < temp.size(); k++) {
                            // 对于每一行中的一列
                            sb.append(new StringBuffer().append("col").append(
                                    k).append("=\"").append(
                                    StringUtil.toEncodedXml(
                                            String.valueOf(temp.get(k)))).append(
                                    "\" ").toString());
                        }
                        sb.append(" />");
                    }
                    sb.append("</root>");
                    // The whole XML text is run through filterForJS before it is returned, so the
                    // caller receives the JS-filtered form rather than raw XML.
                    return StringUtil.filterForJS(sb.toString());
                }
            } else {
                return "";
            }
        } else if ("INCLUDE".equalsIgnoreCase(type)) { //INCLUDE文件内容
            if (map.containsKey(fieldname)) {
                //取得指定文件的路径
                String path = (String) map.get(fieldname);
                if (StringUtil.isNullString(path)) {
                    return "";
                }
                //取得根路径
                String rootPath = (String)map.get("ServletContextPath");
                //取得文件内容
                String content = FileUtil.readFile(new StringBuffer().append(rootPath).append(path).toString());
                //如果有扩展列,则是取xml文件中的部分内容
                if(paramList.size()==3){
                    // A third segment names an element, and the value of that element's first node
                    // replaces the file content.
                    content = XmlUtil.getFirstElementNode(content,(String)paramList.get(2)).getValueStr();
                }
                //取得被包含的模板
                HttpServletRequest request = (HttpServletRequest) map.get("HttpServletRequest");
                WebfasterConfigManager wcm = WebfasterFactory.getInstance().getWebfasterConfigManager(request.getSession().getServletContext());
                content = wcm.translateContent(content);
                //解析该文件自己内部的变元
                String result = ParserUtil.translate(data,content);
                return result;
            }
            else {
                return "";
            }
        }
        else {
            throw new Exception("系统发现非法变元:" + var + ",拒绝解析!");
        }
    }

    /**
     * The class keeps no fields, so there is nothing to reset.
     */
    public void reset() {
    }

    /**
     * This parser handles only single variables; any complex variable fails here at runtime.
     */
    public ArrayList parseComplex(Object data, String var) throws Exception {
        throw new UnsupportedOperationException(
                "Method HtmlVarParser.parseComplex() not yet implemented.");
    }

}
