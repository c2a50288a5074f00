/*
 * Authenticates a login request with configured DAO tasks and, on success, loads base code data
 * into the response. handle checks an optional verification code first, then runs the
 * check-login-dao query. Only when both pass does it set USERNAME and call readBaseCode and
 * readUserAccess. Query errors are reported under the error key, and a plain failed login gets a
 * generic message.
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

public class LoginLogicHandler extends AbstractLogicHandler {

	/**
	 * Runs the check-login-dao task with a single parameter list and treats the first column of
	 * the first row of the first result set as a count. Any value other than "0" means the user
	 * exists, and empty or missing results count as not found.
	 */
	public boolean checkLogin(String logicXml, BaseVO vo) {
		IDAO dao = (IDAO) DAOFactory.getInstance().getDao("IDAO");
		String taskName = "";
		String databaseName = "";
		String paramNameList = "";

		XmlNode daoNode = XmlUtil.getFirstElementNode(logicXml, "check-login-dao");
		taskName = daoNode.getAttribute("task-name");
		paramNameList = daoNode.getAttribute("param-name-list");
		databaseName = daoNode.getAttribute("database-name");

		ArrayList paramList = new ArrayList();
		paramList.add(getDaoParamList(vo, paramNameList,taskName, 0));
		DAOResult result = dao
				.selectByDatabase(databaseName, taskName, paramList);

		if (result.isSuccess()) {
			ArrayList resultTmp = null;
			ArrayList res = null;
			ArrayList result_list = result.getResultList();
			boolean exists = false;
			if (result_list != null && result_list.size() > 0) {
				res = (ArrayList) result_list.get(0);
				if (res != null && res.size() > 0) {
					resultTmp = (ArrayList) res.get(0);
					if (resultTmp != null && resultTmp.size() > 0
							&& !"0".equals((String) resultTmp.get(0))) {
						exists = true;
					}
				}
			}
			return exists;
		} else {
			String tmp = new StringBuffer("LoginLogicHandler执行DAO-TASK[").append(
					taskName).append("]时出现错误:[").append(result.getError())
					.append("]!").toString();
			LogMgr.debug(getClass(), tmp);
			vo.setResponseObject("error", tmp);
			return false;
		}
	}

	/**
	 * With no verify-code-name element the check is skipped. Otherwise the element text names the
	 * request parameter holding the entered code, which must equal the VERIFYCODE parameter; a
	 * missing entered code fails.
	 */
	public boolean checkVerifyCode(String logicXml, BaseVO vo) {
		XmlNode verifyNode = XmlUtil.getFirstElementNode(logicXml, "verify-code-name");
		if (verifyNode == null) {
			return true;
		}
		String paramName = "";
		if ((paramName = vo.getRequestParameter(verifyNode.getValueStr())) == null) {
			return false;
		}
		return paramName.equals(vo.getRequestParameter("VERIFYCODE"));
	}

	public void handle(String logicXml, BaseVO vo) {
		boolean success = false;

		if (!checkVerifyCode(logicXml, vo)) {
			vo.setResponseObject("error", "校验码出错");
			return;
		}
		success = checkLogin(logicXml, vo);
		// An error already set by checkLogin is kept; only an empty error or "0" is replaced by
		// the generic wrong user name or password message.
		if (!success) { // 验证不成功
			if ("0".equals(vo.getResponseObject("error"))
					|| StringUtil.isNullString((String) vo
							.getResponseObject("error"))) {
				vo.setResponseObject("error", "登陆失败!用户名或口令错误!");
			}
			return;
		}
		vo.setResponseObject("USERNAME", "1");
		readBaseCode(logicXml, vo);
		readUserAccess(logicXml, vo);
	}

	/**
	 * Optional step: without a base-code-dao element or a task name, nothing is loaded. Each
	 * result set i is stored raw under the result-code-name of the i-th sql element.
	 */
	public void readBaseCode(String logicXml, BaseVO vo) {
		IDAO dao = (IDAO) DAOFactory.getInstance().getDao("IDAO");

		String databaseName = "";
		ArrayList resultCodeNameList;
		ArrayList paramList;

		XmlNode daoNode = XmlUtil.getFirstElementNode(logicXml, "base-code-dao");
		if (daoNode == null) {
			return;
		}
		String taskName = "";
		if (StringUtil.isNullString(taskName = daoNode
				.getAttribute("task-name"))) {
			return;
		}

		databaseName = daoNode.getAttribute("database-name");
		resultCodeNameList = new ArrayList();
		paramList = new ArrayList();

		// 取得参数列表
		XmlNode[] sqlList = XmlUtil.getElementNodeList(daoNode.getValueStr(),
				"sql");
		if (sqlList != null) {
			for (int i = 0; i < sqlList.length; i++) {
				//处理SQL参数列表
				paramList.add(super.getDaoParamList(vo, sqlList[i]
						.getAttribute("param-name-list"),taskName, i));
				// 数据库操作结果名
				resultCodeNameList.add(sqlList[i]
						.getAttribute("result-code-name"));
			}
		}
		DAOResult result = null;
		result = dao.selectByDatabase(databaseName, taskName, paramList);
		if (!result.isSuccess()) {
			String tmp = new StringBuffer("LoginLogicHandler执行DAO-TASK[")
					.append(taskName).append("]时出现错误:[").append(
							result.getError()).append("]!").toString();
			LogMgr.debug(getClass(), tmp);
			vo.setResponseObject("error", tmp);
			return;
		}
		// 查询
		for (int i = 0; i < result.getResultList().size(); i++) {
			vo.setResponseObject(resultCodeNameList.get(i), result
					.getResultList().get(i));
		}
	}

	public void readUserAccess(String logicXml, BaseVO vo) {

	}
}
