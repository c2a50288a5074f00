/*
 * Struts action that ignores the form, request and response and always returns the forward named
 * "queryOk" from its mapping, so the page that follows is set entirely by the mapping
 * configuration.
 */
package cn.com.lanbemex.foundation.cache2.test;

import cn.com.lanbemex.foundation.architectures.command.actions.BaseAction;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TestAction extends BaseAction {
	public TestAction() {
	}

	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws ServletException {
		return actionMapping.findForward("queryOk");
	}
}
