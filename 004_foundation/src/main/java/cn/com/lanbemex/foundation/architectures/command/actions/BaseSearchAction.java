/*
 * Struts action that runs a search through a backend command and publishes its result sets onto
 * the search form. execute copies the session's USERREVENUES attribute into the form and fetches a
 * Clientcommand through execActionPassHashMap, using the form's mapping name. It then hands that
 * command to execSearchAction, which rejects error results and passes each result entry to the
 * form. Finally it forwards to "queryOk" or to the error page.
 */
package cn.com.lanbemex.foundation.architectures.command.actions;

import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.command.forms.BaseSearchForm;
import cn.com.lanbemex.foundation.dao.DataSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BaseSearchAction extends BaseAction {

public BaseSearchAction() {
}

protected boolean execSearchAction(HttpServletRequest request,
                                   		BaseSearchForm bsearchForm,
                                   		Clientcommand clientCommand){
int pageLines = 0;
pageLines = bsearchForm.getPageLines();										//从BaseSearchForm的子类中取出pageLines
int pageId = 0;																	//该参数在选择显示页面时可以使用
try{
  // If pageId is not numeric, the error is logged and pageId stays 0.
  pageId = Integer.parseInt(bsearchForm.getPageId());
}
catch(NumberFormatException nfe){
	log.error("总记录数或页码转换成整数时出错!",nfe);
}
HashMap resultM = clientCommand.getOutPutDataMap();						//从clientCommand中取出OutPutData的HashMap
//后台执行失败时结果中只有错误信息
if(resultM.containsKey("error")&&!"0".equals(resultM.get("error"))&&!"00000000".equals(resultM.get("error"))){
  // Any error code other than "0" or "00000000" counts as failure, while a map with no "error" key
  // counts as success.
  return false;
}
String key;
Iterator it = resultM.keySet().iterator();
while(it.hasNext()){
  key = (String)it.next();
  // Only keys containing "result_" but not "_rowCount" are result sets; e.g. "result_list" reads
  // its total from "result_list_rowCount", which must exist and be numeric or parseInt throws.
  if((key.indexOf("result_")!=-1)&&(key.indexOf("_rowCount")==-1)){
    int rowCount = Integer.parseInt((String)resultM.get(key+"_rowCount"));			//得到总记录数
    Object result = null;
    try{
      result = resultM.get(key);
    }
    catch(Exception e){
      log.error("转换结果集成对象出错!",e);
    }
    		//转换为arrayList类型的结果集
    if(result instanceof ArrayList){
      bsearchForm.setResult(request, key, (ArrayList)result, rowCount , pageId);
    } else{
		  // Any result that is not an ArrayList is cast to DataSet.
		  bsearchForm.setResultDataSet(request,key,(DataSet)result,rowCount,pageId);
    }
  } //end if
} //end while
return true;
}

public ActionForward execute( ActionMapping mapping, ActionForm form,
    HttpServletRequest request, HttpServletResponse response ) throws IOException,ServletException {
    BaseSearchForm bsf = (BaseSearchForm)form;
    HttpSession session = request.getSession();
    bsf.setUserRevenues((String)session.getAttribute("USERREVENUES"));
    String ml_actionName = bsf.getActionMapping();						//从BaseSearchForm中取出actionName的mapping全名
    Clientcommand clientCommand = null;
    clientCommand = execActionPassHashMap(bsf,ml_actionName);	//从后台取出数据，映射到clientCommand表单中！
    boolean ok = execSearchAction(request,bsf,clientCommand);
    if (ok) {
         return (mapping.findForward("queryOk"));
       }
       else {
        // The output map is passed so the error page can use the backend's error entries.
        return gotoErrorPage(clientCommand.getOutPutDataMap(),"查询失败!",request,mapping);
       }
} //End execute()

} //End class BaseSearchAction
