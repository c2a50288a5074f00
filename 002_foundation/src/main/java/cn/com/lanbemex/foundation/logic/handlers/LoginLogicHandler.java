/*
 * Handles a login request in a fixed order: an optional verify-code check, a credential check
 * through a configured DAO query, then loading base-code lists into the response. Each step reads
 * its settings from elements of configStr and writes its results into the request object. The
 * first two checks stop processing on failure, leaving a message in the error entry. USERNAME is
 * set to "1" only after both checks pass, and readBaseCode runs only after that.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

/**
 * Title: LoginLogicHandler
 * Description: 系统登陆逻辑
 */

public class LoginLogicHandler extends AbstractLogicHandler
{
	/**
	 * Login
	 * @param configStr String
	 * @param vo BaseVO
	 */
	public void handle(String configStr,BaseVO vo)
	{
		if (!checkVerifyCode(configStr,vo))
		{
			String errorMsg = "校验码出错";
			vo.setResponseObject("error",errorMsg);
			return;
		}

		if (!checkLogin(configStr,vo))
		{
			// checkLogin may already have stored a specific DAO error; the generic message
			// replaces the entry only when it is still "0" or empty.
			if ("0".equals(vo.getResponseObject("error"))||StringUtil.isNullString((String)vo.getResponseObject("error")))
			{
				String errorMsg = "登陆失败!用户名或口令错误!";
				vo.setResponseObject("error",errorMsg);
			}
			return;
		}
		vo.setResponseObject("USERNAME", "1");

		readBaseCode(configStr,vo);

		readUserAccess(configStr,vo);
	}

	public boolean checkVerifyCode(String configStr, BaseVO vo)
	{
		// Without a verify-code-name element the check is skipped and any request passes.
		XmlNode node = XmlUtil.getFirstElementNode(configStr, "verify-code-name");
		if (node==null)
		{
			return true;
		}
		// The element's text names the request parameter holding the user's input, which must
		// equal the VERIFYCODE parameter exactly; a missing input fails the check.
		String input = vo.getRequestParameter(node.getValueStr());
		if (input==null)
		{
			return false;
		}
		String verifycode = vo.getRequestParameter("VERIFYCODE");

		return input.equals(verifycode);
	}

	public boolean checkLogin(String configStr, BaseVO vo)
	{
		IDAO dao = (IDAO)DAOFactory.getInstance().getDao("IDAO");
		String check_login_task_name="";
		String check_login_param_name_list_name="";
		{
			// The check-login-dao element is required here, since its attributes are read without
			// a null check.
			XmlNode node =	XmlUtil.getFirstElementNode(configStr,"check-login-dao");
			check_login_task_name = node.getAttribute("task-name");
			check_login_param_name_list_name = node.getAttribute("param-name-list");
			String dbname = node.getAttribute("database-name");

			ArrayList main = new ArrayList();
			// The login query has a single statement, so one parameter list is built with index 0.
			main.add(super.getDaoParamList(vo, check_login_param_name_list_name,check_login_task_name, 0));

			DAOResult drs = dao.selectByDatabase(dbname,check_login_task_name, main);

			boolean success = false;

			if (drs.isSuccess())
			{
				// The result is nested as statements, then rows, then columns; only the first
				// column of the first row of the first statement is read.
				ArrayList al = drs.getResultList();
				if (al != null && al.size() > 0)
				{
					ArrayList al_0 = (ArrayList)al.get(0);
					if (al_0 != null && al_0.size() > 0)
					{
						ArrayList al_1 = (ArrayList)al_0.get(0);
						if (al_1 != null && al_1.size() > 0)
						{
							String temp = (String)al_1.get(0);
							// Any value other than "0" passes, so a count of "1" logs in and "0"
							// or an empty result does not.
							if (!"0".equals(temp))
							{
								success = true;
							}
						}
					}
				}

			}
			else
			{
				String errorMsg = "LoginLogicHandler执行DAO-TASK["+check_login_task_name+"]时出现错误:["+drs.getError()+"]!";
				LogMgr.debug(getClass(), errorMsg);
				vo.setResponseObject("error", errorMsg);
				success = false;
			}

			return success;
		}
	}

	public void readBaseCode(String configStr,BaseVO vo)
	{
		IDAO dao = (IDAO)DAOFactory.getInstance().getDao("IDAO");

		// Base codes are optional: no base-code-dao element or an empty task name leaves the
		// response unchanged.
		XmlNode node = XmlUtil.getFirstElementNode(configStr, "base-code-dao");
		if (node==null)
		{
			return;
		}

		String task_name = node.getAttribute("task-name");
		if (StringUtil.isNullString(task_name))
		{
			return;
		}

		String dbname = node.getAttribute("database-name");

		ArrayList resultCodeNameList = new ArrayList();

		ArrayList main = new ArrayList();
		XmlNode[] nodes = XmlUtil.getElementNodeList(node.getValueStr(),"sql");
		if (nodes!=null)
		{
			for (int i=0; i<nodes.length; i++)
			{
				main.add(super.getDaoParamList(vo, nodes[i].getAttribute("param-name-list"),task_name, i));
				// Result names are collected in step with the parameter lists, so result i is
				// later stored under the result-code-name of sql element i.
				resultCodeNameList.add(nodes[i].getAttribute("result-code-name"));
			}
		}

		DAOResult drs = dao.selectByDatabase(dbname,task_name, main);

		if (drs.isSuccess())
		{
			// Each statement's whole row list goes into the response under its configured name.
			for (int i=0; i<drs.getResultList().size(); i++)
			{
				vo.setResponseObject((String) resultCodeNameList.get(i),drs.getResultList().get(i));
			}
		}
		else
		{
			String errorMsg = "LoginLogicHandler执行DAO-TASK["+task_name+"]时出现错误:["+drs.getError()+"]!";
			LogMgr.debug(getClass(), errorMsg);
			vo.setResponseObject("error", errorMsg);
		}
	}

	public void readUserAccess(String configStr, BaseVO vo)
	{

	}
}
