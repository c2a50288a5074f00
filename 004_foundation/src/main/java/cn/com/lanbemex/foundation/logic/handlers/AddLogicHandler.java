/*
 * Inserts records as described by an XML configuration. It can first run a check query and then
 * either refuse the insert or run an update instead. Every outcome writes the "error" response
 * key: "0" for success, or a message. The sum of affected rows can also be written under a
 * configured name. Parameters for each nested sql element come from the request through
 * getDaoParamList, using that element's index.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

/**
 * AddLogicHandler
 */
public class AddLogicHandler extends AbstractLogicHandler {

	public AddLogicHandler() {
		super();
	}
	
	/**
	 * <p>方法描述: 按配置插入记录, 可选先检查记录是否存在并在存在时更新</p>
	 */
	public void handle(String xmlConfig, BaseVO vo) {
		// DAO工厂类
		DAOFactory factory = DAOFactory.getInstance();
		// One DAO instance, looked up by the key "IDAO", serves the check, update and insert
		// tasks.
		IDAO dao = (IDAO)factory.getDao("IDAO");
		// 插入之前是否需要判断已经存在
		boolean isCheckExist = false;
		// 是否在存在的情况下修改记录
		boolean isUpdateIfExist = false;
		XmlNode isCheckExistNode = null;
		// Both flags stay false when their elements are absent, so by default the code goes
		// straight to the insert.
		if ((isCheckExistNode = XmlUtil.getFirstElementNode(xmlConfig, "is-check-exist")) != null) {
			isCheckExist = SysUtil.getBoolean(isCheckExistNode.getValueStr());
		}
		XmlNode isUpdateIfExistNode = null;
		if ((isUpdateIfExistNode = XmlUtil.getFirstElementNode(xmlConfig, "is-update-if-exist")) != null) {
			isUpdateIfExist = SysUtil.getBoolean(isUpdateIfExistNode.getValueStr());
		}
		// 最终更改的记录数量
		String updateRecordCountName = "";
		XmlNode updateRecordCountNameNode = null;
		// When this name stays empty, no row count is written to the response on either the update
		// path or the insert path.
		if ((updateRecordCountNameNode = XmlUtil.getFirstElementNode(xmlConfig, "update-recordcount-name")) != null) {
			updateRecordCountName = updateRecordCountNameNode.getValueStr();
		}
		// 检查是否存在
		if (isCheckExist) {
			String taskName = "";
			String paramNameList = "";
			String databaseName = "";
			XmlNode checkExistDaoNode = null;
			// If is-check-exist is true but there is no check-exist-dao element, the check is
			// skipped and control falls through to the insert.
			if ((checkExistDaoNode = XmlUtil.getFirstElementNode(xmlConfig, "check-exist-dao")) != null) {
				taskName = checkExistDaoNode.getAttribute("task-name");
				paramNameList = checkExistDaoNode.getAttribute("param-name-list");
				databaseName = checkExistDaoNode.getAttribute("database-name");
				// 判断SQL创建参数
				ArrayList checkExistParams = new ArrayList();
				// The check query gets a list of one entry: the parameters for SQL index 0.
				checkExistParams.add(this.getDaoParamList(vo, paramNameList, taskName, 0));
				// 判断SQL返回结果
				DAOResult checkExistResult = dao.selectByDatabase(databaseName, taskName, checkExistParams);
				boolean isExist = false;
				// 执行失败,处理异常
				if (!checkExistResult.isSuccess()) {
					String errorMsg = new StringBuffer("AddLogicHandler执行DAO-TASK[")
						.append(taskName)
						.append("]时出现错误:[")
						.append(checkExistResult.getError())
						.append("]!")
						.toString();
					LogMgr.debug(this.getClass(),errorMsg);
					vo.setResponseObject("error", errorMsg);
					return;
				}
				// 执行未出现错误,解析结果数据
				ArrayList resultList = (ArrayList)checkExistResult.getResultList();
				ArrayList resultValue0 = null;
				ArrayList resultValue1 = null;
				// The record counts as existing unless the first cell of the first row of the
				// first result is the string "0". For example, "3" means it exists. An empty or
				// missing result means it does not exist.
				if (resultList != null
						&& resultList.size() > 0
						&& (resultValue0 = (ArrayList)resultList.get(0)) != null
						&& resultValue0.size() > 0
						&& (resultValue1 = (ArrayList)resultValue0.get(0)) != null
						&& resultValue1.size() > 0) {
					String message = (String)resultValue1.get(0);
					if (!"0".equals(message)) {
						isExist = true;
					}
				}
				// 记录已经存在,更新记录
				if (isExist) {
					if (isUpdateIfExist) {
						// 当记录被发现存在的情况下更改相应的记录
						XmlNode updateDaoNode = XmlUtil.getFirstElementNode(xmlConfig, "update-dao");
						taskName = updateDaoNode.getAttribute("task-name");
						databaseName = updateDaoNode.getAttribute("database-name");
						ArrayList updateParams = new ArrayList();
						XmlNode updateSqlNodes[] = XmlUtil.getElementNodeList(updateDaoNode.getValueStr(), "sql");
						if (updateSqlNodes != null) {
							for (int i=0; i<updateSqlNodes.length; i++) {
								updateParams.add(super.getDaoParamList(vo, updateSqlNodes[i].getAttribute("param-name-list"), taskName, i));
							}
						}
						DAOResult updateResult = dao.updateByDatabase(databaseName, taskName, updateParams);
						// Only Integer entries in the result list are added up, so [1,2] gives 3.
						int updateRecordCount = 0;
						if (updateResult.isSuccess()) {
							if (updateResult.getResultValue() instanceof ArrayList) {
								for (int i=0; i<((ArrayList)updateResult.getResultValue()).size(); i++) {
									Object executeResult = ((ArrayList)updateResult.getResultValue()).get(i);
									if (executeResult instanceof Integer) {
										updateRecordCount += ((Integer)executeResult).intValue();
									}
								}
							}
							if (updateRecordCountName.length() > 0) {
								vo.setResponseObject(updateRecordCountName, String.valueOf(updateRecordCount));
							}
							// A value of "0" under "error" means success, and the insert is not
							// attempted.
							vo.setResponseObject("error", "0");
							return;
						} else {
							String errorMsg = new StringBuffer("AddLogicHandler执行DAO-TASK[")
								.append(taskName)
								.append("]时出现错误:[")
								.append(updateResult.getError())
								.append("]!")
								.toString();
							LogMgr.debug(this.getClass(),errorMsg);
							vo.setResponseObject("error", errorMsg);
							return;
						}
					} else {
						// The record exists and update is not allowed, so nothing is written to
						// the database.
						vo.setResponseObject("error", "数据已经存在,无法继续增加!");
						return;
					}
				}
			}
		}
		// 记录无需判断存在或者判断不存在,则直接插入
		XmlNode insertDaoNode = XmlUtil.getFirstElementNode(xmlConfig, "insert-dao");
		String taskName = insertDaoNode.getAttribute("task-name");
		String databaseName = insertDaoNode.getAttribute("database-name");
		ArrayList insertParams = new ArrayList();
		XmlNode insertSqlNodes[] = XmlUtil.getElementNodeList(insertDaoNode.getValueStr(), "sql");
		if (insertSqlNodes != null) {
			for (int i=0; i<insertSqlNodes.length; i++) {
				insertParams.add(super.getDaoParamList(vo, insertSqlNodes[i].getAttribute("param-name-list"), taskName, i));
			}
		}
		DAOResult insertResult = dao.insertByDatabase(databaseName, taskName, insertParams);
		// The insert row count is summed from the Integer entries in the same way as the update
		// count.
		int insertRecordCount = 0;
		if (insertResult.isSuccess()) {
			if (insertResult.getResultValue() instanceof ArrayList) {
				for (int i=0; i<((ArrayList)insertResult.getResultValue()).size(); i++) {
					Object executeResult = ((ArrayList)insertResult.getResultValue()).get(i);
					if (executeResult instanceof Integer) {
						insertRecordCount += ((Integer)executeResult).intValue();
					}
				}
			}
			if (updateRecordCountName.length() > 0) {
				vo.setResponseObject(updateRecordCountName, String.valueOf(insertRecordCount));
			}
			vo.setResponseObject("error", "0");
			return;
		} else {
			// On failure, a message with the task name and the DAO error is logged and stored
			// under "error".
			String errorMsg = new StringBuffer("AddLogicHandler执行DAO-TASK[")
				.append(taskName)
				.append("]时出现错误:[")
				.append(insertResult.getError())
				.append("]!")
				.toString();
			LogMgr.debug(this.getClass(),errorMsg);
			vo.setResponseObject("error", errorMsg);
			return;
		}
	}
}
