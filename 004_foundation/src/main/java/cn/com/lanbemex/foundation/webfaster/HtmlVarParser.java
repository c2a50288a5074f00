/*
 * Resolves one template variable expression against a HashMap model and returns the text to put in
 * its place. parseSingle uses SysUtil to split the expression on "." and chooses a branch by the
 * first segment, ignoring case. The second segment is a model key. Text values, String arrays,
 * tables held as ArrayLists of ArrayList rows, and DataSet rows are read and may be escaped for
 * HTML, for JavaScript (once or twice) or for URLs. The session branches change the HttpSession
 * taken from the request stored under "HttpServletRequest". The include branch reads a file under
 * "ServletContextPath" and sends its content back through ParserUtil.translate with the same
 * model.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.compiler.AbstractVarParser;
import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.dao.DataSet;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class HtmlVarParser
    extends AbstractVarParser {

  public HtmlVarParser() {
  }

  /**
   * 对某内容进行html流编码。
   */
  public String encodeHTML(String stream){
    // The result is StringUtil.toHTMLOutStr applied to the output of StringUtil.toHTMLRtnStr, in
    // that order; null input is handled however those helpers handle it.
    String ret =null;
    stream = StringUtil.toHTMLRtnStr(stream);
    ret =  StringUtil.toHTMLOutStr(stream);
    return ret;
  }

/**
 * 暂时不予支持,调用时将抛出异常。
 * @param dataModel Object
 * @param key String
 * @throws Exception
 */
public  ArrayList parseComplex(Object dataModel, String key) throws Exception{
	// Always throws UnsupportedOperationException, so callers must resolve each expression through
	// parseSingle.
	throw new UnsupportedOperationException("Method HtmlVarParser.parseComplex() not yet implemented.");
}

/**
 * <p>
 * 解析指定的变元。请遵照以下语法:</p>
 * <p>[text].key				 --------从模型中获取数值直接返回。</p>
 * <p>[text_html].key			 --------从模型中获取数值进行html过滤后返回。</p>
 * <p>[text_js].key				 --------从模型中获取数值进行js过滤后返回。</p>
 * <p>[text_js2].key				 --------从模型中获取数值进行2(可以整合)层js过滤后返回。</p>
 * <p>[text_url].key				 --------从模型中获取数值进行url过滤后返回。</p>
 * <p>[session].put[sessionName, paramName]				 --------将指定变量写入session。</p>
 * <p>[session].remove[paramName]				 --------从session中删除该变量。</p>
 * <p>[session].clear				 --------将所有原有session变量清除。</p>
 * <p>[array].key.size			 --------从模型中获取key指定的数组，获取此数组大小并返回。</p>
 * <p>[array].key.value[i]		 --------从模型中获取key指定的数组，获取此数组第i个数并返回。</p>
 * <p>[array].key.value_html[i]		 --------从模型中获取key指定的数组，获取此数组第i个数并进行html过滤后返回。</p>
 * <p>[array].key.value_js[i]		 --------从模型中获取key指定的数组，获取此数组第i个数并进行js过滤后返回。</p>
 * <p>[array].key.value_js2[i]		 --------从模型中获取key指定的数组，获取此数组第i个数并进行2(可以整合)层js过滤后返回。</p>
 * <p>[array].key.value_url[i]		 --------从模型中获取key指定的数组，获取此数组第i个数并进行url过滤后返回。</p>
  * <p>[table].key.size					     --------从二维数组中获取记录数;</p>
 * <p>[table].key.row[i].size				 --------从二维数组中某个row中获取col个数。</p>
 * <p>[table].key.value[i,j]				 --------从二维数组中获取某个值直接返回。</p>
 * <p>[table].key.value_html[i,j]				 --------从二维数组中获取某个值进行html过滤后返回。</p>
 * <p>[table].key.value_js[i,j]				 --------从二维数组中获取某个值进行js过滤后返回。</p>
 * <p>[table].key.value_js2[i,j]				 --------从二维数组中获取某个值进行2(可以整合)层js过滤后返回。</p>
 * <p>[table].key.value_url[i,j]				 --------从二维数组中获取某个值进行uri过滤后返回。</p>
 * <p>[DATASET].key.size					     --------从dataset中获取记录数;</p>
 * <p>[DATASET].key.value[i,name]				 --------从数据集中获取某个字段名表示的值直接返回。</p>
 * <p>[DATASET].key.value_html[i,name]				 --------从数据集中获取某个字段名表示的值进行html过滤后返回。</p>
 * <p>[DATASET].key.value_js[i,name]				 --------从数据集中获取某个字段名表示的值进行js过滤后返回。</p>
 * <p>[DATASET].key.value_js2[i,name]				 --------从数据集中获取某个字段名表示的值进行2(可以整合)层js过滤后返回。</p>
 * <p>[DATASET].key.value_url[i,name]				 --------从数据集中获取某个字段名表示的值进行URL过滤后返回。</p>
 * <p></p>
 * <p>[toxml].key				 --------从二维数组中将其转化为XML文档后返回。</p>
 * <p>[include].key				 --------将某路径的文档读入并解析后返回。</p>
 * <p>[option].key			 --------将二维数组转变为<option>对象返回。</p>
 * <p></p>
 * <p>***以上key值均为模型中的主键，而非具体变元值</p>
 * @param dataModel Object
 * @param var String
 * @return String
 */
public String parseSingle(Object dataModel, String var) throws Exception {
  // Every branch assigns ret or throws, so "" is only the starting value.
  String ret = "";
  // The model must be a HashMap; any other type fails here with ClassCastException before any
  // parsing.
  HashMap model = (HashMap) dataModel;
  ArrayList varSplit = SysUtil.translateStringToArrayList(var,".");
  // An expression with fewer than two segments, such as "text" alone, has no key and is rejected.
  if (varSplit.size()<2){
    throw new Exception("系统发现非法变元:"+var+",拒绝解析!");
  }
  // Only the type segment is compared ignoring case; varName is used as an exact, case-sensitive
  // model key.
  String type = (String)varSplit.get(0);
  String varName = (String)varSplit.get(1);
  if ("TEXT".equalsIgnoreCase(type)) {
    if (model.containsKey(varName)){
        // The value is cast to String, so a non-String model value under this key throws
        // ClassCastException.
        ret = StringUtil.nvl((String)model.get(varName));
        // error为"0"时表示无错误,输出空串
        if ("error".equals(varName)){
          if ("0".equals(ret)){
            ret = "";
          }
        }
    }
    else{
      ret = "";
    }
  }
  else if ("TEXT_HTML".equalsIgnoreCase(type)) {
    if (model.containsKey(varName)){
        ret = StringUtil.nvl((String)model.get(varName));
        // The "0" check runs before filtering, so a clean error state prints nothing, while any
        // other error value is escaped like an ordinary key.
        if ("error".equals(varName)){
          if ("0".equals(ret)){
            ret = "";
          }
          else{ret = StringUtil.filterForHtml(ret);}
        }
        else{
          ret = StringUtil.filterForHtml(ret);
        }
      }
      else{
        ret = "";
      }
  }
  else if ("TEXT_JS".equalsIgnoreCase(type)) {
    if (model.containsKey(varName)){
        ret = StringUtil.nvl((String)model.get(varName));
        if ("error".equals(varName)){
          if ("0".equals(ret)){
            ret = "";
          }
          else{ret = StringUtil.filterForJS(ret);}
        }
        else{
          ret = StringUtil.filterForJS(ret);
        }
    }
    else{
      ret = "";
    }
  }
  else if ("TEXT_JS2".equalsIgnoreCase(type)) {
    if (model.containsKey(varName)){
        // The JS filter runs twice, so escape characters added by the first pass are themselves
        // escaped by the second.
        ret = StringUtil.nvl((String)model.get(varName));
        if ("error".equals(varName)){
          if ("0".equals(ret)){
            ret = "";
          }
          else{ret = StringUtil.filterForJS(StringUtil.filterForJS(ret));}
        }
        else{
          ret = StringUtil.filterForJS(StringUtil.filterForJS(ret));
        }
      }
      else{
        ret = "";
      }
  }
  else if ("TEXT_URL".equalsIgnoreCase(type)) {
    if (model.containsKey(varName)){
        ret = StringUtil.nvl((String)model.get(varName));
        if ("error".equals(varName)){
          if ("0".equals(ret)){
            ret = "";
          }
          else{ret = java.net.URLEncoder.encode(ret);}
        }
        else{
          ret = java.net.URLEncoder.encode(ret);
        }
      }
      else{
        ret = "";
      }
  }
  else if ("SESSION".equalsIgnoreCase(type)) {
	// Every session operation needs the request stored under "HttpServletRequest"; getSession()
	// creates a session if none exists yet.
	HttpServletRequest request = (HttpServletRequest)model.get("HttpServletRequest");
    if ("clear".equalsIgnoreCase(varName)){
     	// Clear removes only the names listed in the set stored under SESSION_ATTRIBUTE_NAME_SET,
     	// not every session attribute, and that set must be present and non-null.
     	Set<String> sessionNameSet = (Set<String>)model.get("SESSION_ATTRIBUTE_NAME_SET");
     	for (String oneAttriName : sessionNameSet){
     		request.getSession().removeAttribute(oneAttriName);
     	}
   		ret = "";
    }
    else if (varName.startsWith("remove")){
      // Trace for "session.remove[a,b]": varName "remove[a,b]" becomes "a,b", and attributes a and
      // b are removed. Both brackets are required, otherwise substring throws
      // StringIndexOutOfBoundsException.
      varName =varName.substring(varName.indexOf("[")+1, varName.indexOf("]")).trim();
      ArrayList varSplitVa = SysUtil.translateStringToArrayList(varName,",");
      for (int i=0;i<varSplitVa.size();i++){
    	  request.getSession().removeAttribute((String)varSplitVa.get(i));
      }
      ret = "";
    }
    else if (varName.startsWith("put")){
      varName =varName.substring(varName.indexOf("[")+1, varName.indexOf("]")).trim();
      ArrayList varSplitVa = SysUtil.translateStringToArrayList(varName,",");
      // The first name is the session attribute and the second is a model key; the stored object
      // is the raw model value, of any type. A missing key stores null, which the servlet API
      // treats as removing the attribute.
      request.getSession().setAttribute((String)varSplitVa.get(0),model.get(varSplitVa.get(1)));
      ret = "";
    }
    else{
    	// An unrecognised session operation changes nothing and produces "".
    	ret = "";
    }
 }
  else if ("ARRAY".equalsIgnoreCase(type)) {
	// A third segment is required for arrays, so a two-segment array expression throws
	// IndexOutOfBoundsException even when the key is absent.
	String arrType = (String)varSplit.get(2);
    if (model.containsKey(varName)){
    	String[] arr = (String[])model.get(varName);
            if ("size".equalsIgnoreCase(arrType)){
        		ret = String.valueOf(arr.length);
            }
            else if(arrType.startsWith("value[")){
          	  arrType = arrType.substring(arrType.indexOf("[")+1, arrType.indexOf("]")).trim();
          	  // Trace for "array.k.value[2]": arrType "value[2]" becomes "2", and arr[2] is
          	  // returned. An index out of range throws ArrayIndexOutOfBoundsException, and a
          	  // non-numeric index throws NumberFormatException.
          	  ret = arr[Integer.parseInt(arrType)];
    	  	}
            else if (arrType.startsWith("value_html[")){
              	  arrType = arrType.substring(arrType.indexOf("[")+1, arrType.indexOf("]")).trim();
              	  ret = arr[Integer.parseInt(arrType)];
              	  ret = StringUtil.filterForHtml(ret);
                }
            else if (arrType.startsWith("value_js[")){
            	  arrType = arrType.substring(arrType.indexOf("[")+1, arrType.indexOf("]")).trim();
            	  ret = arr[Integer.parseInt(arrType)];
            	  ret = StringUtil.filterForJS(ret);
            }
            else if (arrType.startsWith("value_js2[")){
              	  arrType = arrType.substring(arrType.indexOf("[")+1, arrType.indexOf("]")).trim();
              	  ret = arr[Integer.parseInt(arrType)];
              	  ret = StringUtil.filterForJS(StringUtil.filterForJS(ret));
              }
            else if (arrType.startsWith("value_url[")){
            	  arrType = arrType.substring(arrType.indexOf("[")+1, arrType.indexOf("]")).trim();
            	  ret = arr[Integer.parseInt(arrType)];
            	  ret = java.net.URLEncoder.encode(ret);
            }
    	  	else{
                throw new Exception("系统发现非法变元:"+var+",拒绝解析!");
    	  	}
    }
    else{
	  // When the array key is missing, size reports "0" and any other operation, recognised or
	  // not, yields "" without an error.
	  if ("size".equalsIgnoreCase(arrType)){
		  ret = "0";
	  }
	  else{
		  ret = "";
	  }
    }
  }
  else if ("TABLE".equalsIgnoreCase(type)) {
	String tabType = (String)varSplit.get(2);
    if (model.containsKey(varName)){
    	ArrayList table = (ArrayList)model.get(varName);
        if ("size".equalsIgnoreCase(tabType)){
    		ret = String.valueOf(table.size());
        }
        else if(tabType.startsWith("row")){
      	  // Trace for "table.t.row[3].size": tabType is "row[3]", so row 3 is read and its column
      	  // count returned. The trailing fourth segment is never checked.
      	  tabType = tabType.substring(tabType.indexOf("[")+1, tabType.indexOf("]")).trim();
          ArrayList rowAl = (ArrayList)table.get(Integer.parseInt(tabType));
          ret = String.valueOf(rowAl.size());
	  	}
        else if (tabType.startsWith("value[")){
      	  // Trace for "value[1,2]": after the bracket the text is "1,2]", the comma is at 1, s is
      	  // "1" and e is "2", so row 1, column 2 is returned. A missing comma makes substring
      	  // throw.
      	  tabType = tabType.substring(tabType.indexOf("[")+1);
      	  int comma = tabType.indexOf(",");
      	  String s = tabType.substring(0,comma).trim();
      	  String e = tabType.substring(comma+1,tabType.indexOf("]")).trim();
      	  ArrayList rowAl = (ArrayList)table.get(Integer.parseInt(s));
      	  // Cells must be Strings or the cast throws. Because "value_html[" does not start with
      	  // "value[", the order of these branches does not affect which one matches.
      	  ret = (String)rowAl.get(Integer.parseInt(e));
    	  }
        else if (tabType.startsWith("value_html[")){
      	  tabType = tabType.substring(tabType.indexOf("[")+1);
      	  int comma = tabType.indexOf(",");
      	  String s = tabType.substring(0,comma).trim();
      	  String e = tabType.substring(comma+1,tabType.indexOf("]")).trim();
      	  ArrayList rowAl = (ArrayList)table.get(Integer.parseInt(s));
      	  ret = (String)rowAl.get(Integer.parseInt(e));
      	  ret = StringUtil.filterForHtml(ret);
        }
        else if (tabType.startsWith("value_js[")){
      	  tabType = tabType.substring(tabType.indexOf("[")+1);
      	  int comma = tabType.indexOf(",");
      	  String s = tabType.substring(0,comma).trim();
      	  String e = tabType.substring(comma+1,tabType.indexOf("]")).trim();
      	  ArrayList rowAl = (ArrayList)table.get(Integer.parseInt(s));
      	  ret = (String)rowAl.get(Integer.parseInt(e));
      	  ret = StringUtil.filterForJS(ret);
        }
        else if (tabType.startsWith("value_js2[")){
      	  tabType = tabType.substring(tabType.indexOf("[")+1);
      	  int comma = tabType.indexOf(",");
      	  String s = tabType.substring(0,comma).trim();
      	  String e = tabType.substring(comma+1,tabType.indexOf("]")).trim();
      	  ArrayList rowAl = (ArrayList)table.get(Integer.parseInt(s));
      	  ret = (String)rowAl.get(Integer.parseInt(e));
      	  ret = StringUtil.filterForJS(StringUtil.filterForJS(ret));
        }
        else if (tabType.startsWith("value_url[")){
      	  tabType = tabType.substring(tabType.indexOf("[")+1);
      	  int comma = tabType.indexOf(",");
      	  String s = tabType.substring(0,comma).trim();
      	  String e = tabType.substring(comma+1,tabType.indexOf("]")).trim();
      	  ArrayList rowAl = (ArrayList)table.get(Integer.parseInt(s));
      	  ret = (String)rowAl.get(Integer.parseInt(e));
      	  ret = java.net.URLEncoder.encode(ret);
        }
        else{
            throw new Exception("系统发现非法变元:"+var+",拒绝解析!");
      	  }
    }
    else{
	  // A missing table gives "" for any value* operation and "0" for everything else, including
	  // row[...] and unrecognised operations.
	  if (((String)varSplit.get(2)).startsWith("value")){
		  ret = "";
	  }
	  else{
		  ret = "0";
	  }
    }
  }
  else if ("DATASET".equalsIgnoreCase(type)) {
	String datType = (String)varSplit.get(2);
    if (model.containsKey(varName)){
    	DataSet table = (DataSet)model.get(varName);
        if ("size".equalsIgnoreCase(datType)){
    		// The row count comes from DataSet.getReturnRowNum rather than from counting rows
    		// here.
    		ret = String.valueOf(table.getReturnRowNum());
        }
        else if(datType.startsWith("value[")){
      	  datType = datType.substring(datType.indexOf("[")+1);
      	  int comma = datType.indexOf(",");
      	  String s = datType.substring(0,comma).trim();
      	  String e = datType.substring(comma+1,datType.indexOf("]")).trim();
      	  // Trace for "dataset.d.value[0,NAME]": s is "0" and e is "NAME", so field NAME of row 0
      	  // is read by name rather than by column position.
      	  ret = table.getDataRow(Integer.parseInt(s)).getFieldValueByName(e);
    	  }
        else if (datType.startsWith("value_html[")){
      	  datType = datType.substring(datType.indexOf("[")+1);
      	  int comma = datType.indexOf(",");
      	  String s = datType.substring(0,comma).trim();
      	  String e = datType.substring(comma+1,datType.indexOf("]")).trim();
      	  ret = table.getDataRow(Integer.parseInt(s)).getFieldValueByName(e);
      	  ret = StringUtil.filterForHtml(ret);
        }
        else if (datType.startsWith("value_js[")){
      	  datType = datType.substring(datType.indexOf("[")+1);
      	  int comma = datType.indexOf(",");
      	  String s = datType.substring(0,comma).trim();
      	  String e = datType.substring(comma+1,datType.indexOf("]")).trim();
      	  ret = table.getDataRow(Integer.parseInt(s)).getFieldValueByName(e);
      	  ret = StringUtil.filterForJS(ret);
        }
        else if (datType.startsWith("value_js2[")){
      	  datType = datType.substring(datType.indexOf("[")+1);
      	  int comma = datType.indexOf(",");
      	  String s = datType.substring(0,comma).trim();
      	  String e = datType.substring(comma+1,datType.indexOf("]")).trim();
      	  ret = table.getDataRow(Integer.parseInt(s)).getFieldValueByName(e);
      	  ret = StringUtil.filterForJS(StringUtil.filterForJS(ret));
        }
        else if (datType.startsWith("value_url[")){
      	  datType = datType.substring(datType.indexOf("[")+1);
      	  int comma = datType.indexOf(",");
      	  String s = datType.substring(0,comma).trim();
      	  String e = datType.substring(comma+1,datType.indexOf("]")).trim();
      	  ret = table.getDataRow(Integer.parseInt(s)).getFieldValueByName(e);
      	  ret = java.net.URLEncoder.encode(ret);
        }
        else{
            throw new Exception("系统发现非法变元:"+var+",拒绝解析!");
      	  }
    }
    else{
	  // The same fallback as for tables: value* gives "" and any other operation gives "0".
	  if (((String)varSplit.get(2)).startsWith("value")){
		  ret = "";
	  }
	  else{
		  ret = "0";
	  }
    }
  }
  else if ("OPTION".equalsIgnoreCase(type)) {
    if (model.containsKey(varName)){
    	ArrayList tableAL = (ArrayList)model.get(varName);
    	// A key that is present but holds null returns "" at once, just like a missing key.
    	if (tableAL == null){
    		return "";
    	}
    	StringBuffer tbo = new StringBuffer("");
    	// An empty table produces "". Every row needs at least two columns: column 0 becomes the
    	// value attribute escaped with toEncodedXml, and column 1 becomes the HTML-filtered label.
    	// String.valueOf turns null cells into "null".
    	for (int i=0;i<tableAL.size();i++){
	    	ArrayList rowAl = (ArrayList)tableAL.get(i);
	        tbo.append("<option value=\""+StringUtil.toEncodedXml(String.valueOf(rowAl.get(0)))+"\" ")
	        .append("").append(">")
	        .append(StringUtil.filterForHtml(String.valueOf(rowAl.get(1))))
	        .append("</option>");
    	}
        ret = tbo.toString();
    }
    else{
    	ret = "";
    }
  }
  else if ("TOXML".equalsIgnoreCase(type)) {
    if (model.containsKey(varName)){
    	ArrayList thisTable = (ArrayList)model.get(varName);
    	// A key that is present but holds null returns "" instead of an empty XML document.
    	if (thisTable == null){
    		return "";
    	}
		 // Each row becomes an empty element with one attribute per column, for example ["a","b"]
		 // becomes <row col0="a" col1="b"  />. The header names GBK, but the result here is a Java
		 // string.
		 StringBuffer tbo = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		 tbo.append("<root>");
		 for (int i=0;i<thisTable.size();i++){
			 tbo.append("<row ");
			 ArrayList rowAl = (ArrayList)thisTable.get(i);
			 for (int j=0;j<rowAl.size();j++){
		        tbo.append("col"+j+"=\"")
		        .append(StringUtil.toEncodedXml(String.valueOf(rowAl.get(j))))
		        .append("\" ");

			 }
			 tbo.append(" />");
		 }
		 tbo.append("</root>");
		 ret = tbo.toString();
		 // The whole XML text, header included, is JS-filtered, so the caller receives escaped XML
		 // rather than raw markup.
		 ret = StringUtil.filterForJS(ret);
    }
    else{
    	ret = "";
    }
  }
  else if ("INCLUDE".equalsIgnoreCase(type)) {
    if (model.containsKey(varName)){
    	String path =  (String)model.get(varName);
    	// A path that StringUtil.isNullString treats as empty includes nothing.
    	if (StringUtil.isNullString(path)){
    		return "";
    	}
     	String cp = (String)model.get("ServletContextPath");
     	// The context path and the model path are joined with no separator added, so one of them
     	// must supply the slash.
     	String con =  FileUtil.readFile(cp + path);
     	// An optional third segment names an XML element, for example "include.p.body"; only the
     	// value of the first such element in the file is kept.
     	if (varSplit.size() == 3){
     		String pathType = (String)varSplit.get(2);
     		con = XmlUtil.getFirstElementNode(con,pathType).getValueStr();
     	}
      HttpServletRequest request = (HttpServletRequest)model.get("HttpServletRequest");
      WebfasterConfigManager wfcm = WebfasterFactory.getInstance().getWebfasterConfigManager(request.getSession().getServletContext());
     	// The Webfaster config translation runs before ParserUtil.translate, and the same
     	// dataModel is passed on, so variables in the included content resolve against this model.
     	con = wfcm.translateContent(con);
        ret = ParserUtil.translate(dataModel,con);
    }
    else{
    	ret = "";
    }
  }
  else{
      // Any type not handled above stops parsing with the same illegal-variable error used for
      // malformed expressions.
      throw new Exception("系统发现非法变元:"+var+",拒绝解析!");
  }
  return ret;
}
/**
 * The parser keeps no state between calls, so there is nothing to reset.
 */
public void reset(){
	
}
}
