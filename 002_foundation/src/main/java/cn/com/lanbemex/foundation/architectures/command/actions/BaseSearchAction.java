/*
 * Struts action for search pages. It runs the form's configured action through
 * execActionPassHashMap, then copies each result set in the returned output map into the form with
 * its row count and page number. It forwards to queryOk, or to the error page when the output
 * reports an error. Subclasses can override execSearchAction to change how results reach the form.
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

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 基础查询Action类. 规定各种类型查询Action的执行步骤和相关操作.包括:普通查询、详细查询、导出Excel表等
 * 
 */
public class BaseSearchAction extends BaseAction {
	/**
	 * 根据不同的情况,选择调用不同的辅助方法
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws IOException
	 * @throws ServletException
	 * @return ActionForward 转发路径
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		BaseSearchForm bsForm = (BaseSearchForm) form;
		// Session attribute USERREVENUES is put on the form before execActionPassHashMap converts
		// the form into the command input.
		bsForm.setUserRevenues((String)request.getSession().getAttribute("USERREVENUES") );
		String actionName = bsForm.getActionMapping();
		Clientcommand command = execActionPassHashMap(bsForm, actionName);
            
		// A failed query shows the error page with the backend's error.
		if (execSearchAction(request, bsForm, command))
			return mapping.findForward("queryOk");
		else
			return gotoErrorPage(command.getOutPutDataMap(), "查询失败!", request, mapping);
	}


	/**
	 * 执行查询Action,填充FORM,以便下次再显示
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param form
	 *            BaseSearchForm
	 * @param command
	 *            Clientcommand
	 * @return true 查询成功，输出查询结果 false 查询失败，输出错误结果
	 */
	protected boolean execSearchAction(HttpServletRequest request, BaseSearchForm form, Clientcommand command) {
		form.getPageLines();
		int resultCount = 0;
		int pageId = 0;

		// 设置页面id
		try {
			// A missing or non-numeric page id is logged and leaves pageId at 0.
			pageId = Integer.parseInt(form.getPageId());
		} catch (NumberFormatException ex) {
			log.error("总记录数或页码转换成整数时出错!", ex);
		}

		// 遍历,找到ArrayList
		HashMap map = command.getOutPutDataMap();
		// 后台执行失败时结果中只有错误信息
		if (map.containsKey("error") && !"0".equals(map.get("error")) && !"00000000".equals(map.get("error")))
			return false;
		// An error entry other than 0 or 00000000 has already made the method return false, while
		// error 0 still lets results be read. Each key containing result_ but not _rowCount is a
		// result set, and its count sits under the same key plus _rowCount. For example,
		// result_list pairs with result_list_rowCount, and a value of 125 gives resultCount 125.
		Iterator i = map.keySet().iterator();
		String resultName;
		while (i.hasNext()) {
			resultName = (String) (i.next());
			if ((resultName.indexOf("result_") != -1) && (resultName.indexOf("_rowCount") == -1)) {
				resultCount = Integer.parseInt((String) map.get(resultName + "_rowCount"));
				Object alResult = null;
				try {
					alResult = map.get(resultName);
				} catch (Exception ex1) {
					log.error("转换结果集对象出错!", ex1);
				}
				// An ArrayList goes to setResult. Any other value, including null, is cast and
				// passed on as a DataSet.
				if (alResult instanceof ArrayList) {
					form.setResult(request, resultName, (ArrayList) alResult, resultCount, pageId);
				} else {
					form.setResultDataSet(request, resultName, (DataSet) alResult, resultCount, pageId);
				}
			}
		}

		return true;
	}
}
