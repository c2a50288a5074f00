/*
 * Runs database work requested by a page through the WEBFASTER-ACTION request parameter and puts
 * either an XML result string or an error message into the BaseVO response. handle parses the
 * parameter, ignores any action whose type is not dao, and passes the node to executeDaoTask. With
 * a task attribute, executeDaoTask builds nested value lists through parseParamList and
 * parseFieldList and runs the task, wrapping non-select tasks in begin/endTransaction. Without
 * one, it accepts only a Base64 SQL string that encryptSql registered earlier in the shared static
 * ENCRYPTED_SQL set, so encryptSql must run before that string can come back in a request.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOEnv;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.DataSet;
import cn.com.lanbemex.foundation.dao.DatabaseDomain;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.dao.SqlFormat;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Title: 单语句运行器 <br>
 * <br>
 * 
 * 此处理器处理请求参数WEBFASTER-ACTION中类型为dao的节点，直接执行SQL语句或者数据库事务 <br>
 * <br>
 * 
 * <p>
 * 1、节点带有task属性时，执行对应的事务，PARAM/FIELD子节点作为事务参数传入；
 * select类型的事务执行查询，其余类型的事务在数据库事务中执行更新<br>
 * 
 * 2、节点没有task属性时，执行sql属性中经encryptSql编码(Base64)写入页面的SQL语句，FIELD子节点作为参数；
 * 数据库取database属性，未指定时取第一个数据库。明文SQL语句及客户端自行编码的语句被拒绝执行<br>
 * 
 * 执行结果以WEBFASTER-RESULT为键返回：<br>
 * &lt;WEBFASTER-RESULT&gt;<br>
 * &lt;RESULT&gt;<br>
 * 查询时每行一个ROW节点，更新时为&lt;ROW recordcount="行数" /&gt;<br>
 * &lt;/RESULT&gt;<br>
 * &lt;/WEBFASTER-RESULT&gt;<br>
 * <br>
 */

public class WebfasterActionLogicHandler extends AbstractLogicHandler {

	/**
	 * executeDaoTask
	 * 
	 * @param node
	 *            XmlNode
	 * @param inputVO
	 *            BaseVO
	 */
	private void executeDaoTask(XmlNode node, BaseVO inputVO) {
		// An empty task attribute selects the raw SQL branch; database and sql are read only on
		// that branch.
		String task = node.getAttribute("task");
		String database = node.getAttribute("database");
		String sql = node.getAttribute("sql");

		// 1首先判断是否按照非法的SQL语句进行提交
		IDAO dao = DAOFactory.getInstance().getDao();
		// daoResult stays null when the task update throws, and the check after both branches
		// relies on that to return with the error already set.
		DAOResult daoResult = null;
		// Decides which XML shape is rendered: data rows for select, row counts otherwise.
		boolean isSelect = true;
		if (StringUtil.isNullString(task)) {
			if (StringUtil.isNullString(sql)) {
				inputVO.setResponseObject("error", "sql语句为空");
				return;
			}
			// Only strings that isEncryptSql accepts go on; any other string ends the request with
			// an error response.
			if (!isEncryptSql(sql)) {
				inputVO.setResponseObject("error", "你无法执行明文SQL");
				return;
			}
			sql = decryptSql(sql);
			// With no database attribute, the first configured database is used; an exception from
			// this lookup reaches the catch in handle.
			if (StringUtil.isNullString(database)) {
				DatabaseDomain domain = (DatabaseDomain) DAOEnv.getInstance()
						.getDatabaseList().get(0);
				database = domain.getName();
			}
			// 首先查找参数
			XmlNode[] paramNodes = XmlUtil.getElementNodeList(node.getValueStr(),
					"FIELD");
			// Each FIELD value is XML-unescaped and passed through SqlFormat.analyseString, in
			// document order, before being substituted into the SQL.
			ArrayList alTaskParams = new ArrayList();
			if (paramNodes != null) {
				for (int i = 0; i < paramNodes.length; i++) {
					XmlNode paramNode = paramNodes[i];
					String field = SqlFormat.analyseString(StringUtil
							.toUnEncodedXml(paramNode.getValueStr()));
					alTaskParams.add(field);
				}
			}
			LogMgr.debug(getClass(), new StringBuffer("====正在数据库[").append(database)
					.append("]上执行SQL语句[").append(sql).append("]").toString());
			LogMgr.debug(getClass(), new StringBuffer("====传入的参数为[").append(
					alTaskParams).append("]\r\n").toString());
			sql = DAOManager.getInstance().replaceSqlParam(sql, alTaskParams,
					null);
			// 接着判断是否为select语句，如果不是，则更新
			if (sql.toLowerCase().trim().startsWith("select ")) {
				daoResult = dao.executeSelectSqlClauseByDatabase(database, "",
						sql);
				isSelect = true;
			} else {
				daoResult = dao.executeUpdateSqlClauseByDatabase(database, "",
						sql);
				isSelect = false;
			}
		} else {
			// 首先查找参数
			XmlNode[] paramNodeList = XmlUtil.getElementNodeList(node.getValueStr(),
					"PARAM");
			// One entry per top-level PARAM node, each entry being whatever parseParamList returns
			// for that node's content.
			ArrayList alTaskValues = new ArrayList();
			if (paramNodeList != null) {
				for (int i = 0; i < paramNodeList.length; i++) {
					alTaskValues.add(parseParamList(paramNodeList[i]
							.getValueStr()));
				}
			}
			LogMgr.debug(getClass(), new StringBuffer("====开始执行DAOTask[")
					.append(task).append("]").toString());
			LogMgr.debug(getClass(), new StringBuffer("====传入的参数为[").append(
					alTaskValues).append("]\r\n").toString());
			String type = DAOEnv.getInstance().getTaskDomain(task).getType();

			// The task's configured type, not the SQL text, chooses query or update on this
			// branch.
			if ("select".equalsIgnoreCase(type)) {
				daoResult = dao.select(task, alTaskValues);
				isSelect = true;
			} else {
				isSelect = false;
				// Carries the update outcome into endTransaction in the finally block.
				boolean success = false;
				// 首先需要启动一次事务
				try {
					String databaseName = DAOEnv.getInstance().getTaskDomain(
							task).getDatabaseName();
					// If the transaction cannot start, the method returns before update, so
					// endTransaction is never called for it.
					dao.beginTransaction(databaseName);
					success = true;
				} catch (Exception ex1) {
					LogMgr.debug(getClass(), ex1.getMessage());
					inputVO.setResponseObject("error",
							new StringBuffer("启动事务失败::").append(ex1.getMessage())
									.toString());
					return;
				}
				// 调用事务的更改过程
				try {
					daoResult = dao.update(task, alTaskValues);
					// A result reporting failure is not thrown; it still reaches endTransaction
					// with success false and is reported by the check below.
					if (daoResult.isSuccess() == false) {
						success = false;
					} else {
						success = true;
					}
				} catch (Exception ex) {
					LogMgr.debug(getClass(), ex.getMessage());
					inputVO.setResponseObject("error", ex.getMessage());
					success = false;
				} finally {
					// Runs whether update returned or threw; a failure here replaces any earlier
					// "error" response with the commit message.
					try {
						String databaseName = DAOEnv.getInstance()
								.getTaskDomain(task).getDatabaseName();
						dao.endTransaction(databaseName, success);
					} catch (Exception ex2) {
						LogMgr.debug(getClass(), ex2.getMessage());
						inputVO.setResponseObject("error", new StringBuffer(
								"提交事务失败::").append(ex2.getMessage()).toString());
					}
				}
			}
		}
		// 更新过程抛出异常时错误信息已设置
		if (daoResult == null) {
			return;
		}
		// Reached with a failed result from either branch; the DAO's own error text becomes the
		// response.
		if (daoResult.isSuccess() == false) {
			LogMgr.debug(getClass(), daoResult.getError());
			inputVO.setResponseObject("error", daoResult.getError());
			return;
		}
		if (isSelect == false) {
			// For updates the result value is read as a list of counts, one ROW per entry; for
			// example [3, 0] yields recordcount="3" and recordcount="0".
			ArrayList al = (ArrayList) daoResult.getResultValue();
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n");
			sb.append("<WEBFASTER-RESULT>\r\n");
			sb.append("<RESULT>\r\n");
			if (al != null) {
				for (int i = 0; i < al.size(); i++) {
					sb
							.append(
									new StringBuffer(
											"<ROW recordcount=\"").append(
													al.get(i)).append("\" />\r\n")
											.toString());
				}
			}
			sb.append("</RESULT>\r\n");
			sb.append("</WEBFASTER-RESULT>");
			inputVO.setResponseObject("WEBFASTER-RESULT", sb.toString());
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n");
			sb.append("<WEBFASTER-RESULT>\r\n");
			// One RESULT block per result list; each row becomes a ROW whose attributes are column
			// names with XML-escaped values, while the names themselves are written unescaped.
			for (int j = 0; j < daoResult.getResultList().size(); j++) {
				sb.append("<RESULT>\r\n");
				DataSet ds=daoResult.toDataSet(j);
				int columnCount = ds.getResultMetaData().getColumnCount();
				// Rows are counted from getSqlResultList(j) but their values are read from the
				// DataSet for the same index j.
				int rowCount = daoResult.getSqlResultList(j).size();
				String[] metCol = ds.getResultMetaData().getColumnNameArray();
				
				for (int k = 0; k < rowCount; k++) {
					sb.append("<ROW    ");
					for (int m = 0; m < columnCount; m++) {
						String rowValue = ds.getDataRow(k).getFieldValueByIndex(m);
						sb.append(metCol[m]).append("=\"").append(
								StringUtil.toEncodedXml(rowValue)).append("\"   ");
					}
					sb.append("/>\r\n");
				}
				sb.append("</RESULT>\r\n");
			}
			sb.append("</WEBFASTER-RESULT>");
			inputVO.setResponseObject("WEBFASTER-RESULT", sb.toString());
		}
	}
	/**
	 * parseParamList
	 * 
	 * @param paramList
	 *            String
	 * @return ArrayList
	 */
	private ArrayList parseParamList(String paramList) {
		// When the content holds nested PARAM nodes the result is a list of field lists, one per
		// nested PARAM; otherwise it is the flat field list of this level. For example two nested
		// PARAMs with one FIELD each give two one-element lists.
		XmlNode[] paramNodeList = XmlUtil.getElementNodeList(paramList,
				"PARAM");
		if (paramNodeList != null && paramNodeList.length > 0) {
			ArrayList alParams = new ArrayList();
			for (int i = 0; i < paramNodeList.length; i++) {
				ArrayList p = parseFieldList(paramNodeList[i].getValueStr());
				alParams.add(p);
			}
			return alParams;
		} else {
			return parseFieldList(paramList);
		}
	}

	/**
	 * parseFieldList
	 * 
	 * @param param
	 *            String
	 * @return ArrayList
	 */
	private ArrayList parseFieldList(String param) {
		XmlNode[] paramFieldList = XmlUtil.getElementNodeList(param,
				"FIELD");
		// Returns an empty list rather than null when no FIELD nodes are found.
		ArrayList alParams = new ArrayList();
		if (paramFieldList != null) {
			for (int i = 0; i < paramFieldList.length; i++) {
				XmlNode fieldNode = paramFieldList[i];
				String field = SqlFormat.analyseString(StringUtil
						.toUnEncodedXml(fieldNode.getValueStr()));
				alParams.add(field);
			}
			return alParams;
		} else {
			return alParams;
		}
	}

	/**
	 * decryptSql 一个解密的SQL
	 * 纯采用BASE64进行加密，
	 * @param encryptedStr String
	 * @return String
	 */
	public static String decryptSql(String encryptedStr) {
		// The decoded bytes become a String in the platform default charset.
		return new String(Base64.decode(encryptedStr));
	}

	/**
	 * encryptSql
	 * 
	 * @param sql
	 *            String
	 * @return String
	 */
	public static String encryptSql(String sql) {
		// Every encoded string is remembered in ENCRYPTED_SQL for isEncryptSql; encoding the same
		// SQL twice gives the same string, so the set keeps one copy, and the shown code never
		// removes entries.
		String encrypted = Base64.encode(sql);
		ENCRYPTED_SQL.add(encrypted);
		return encrypted;
	}

	// 本系统encryptSql加密后写入页面的语句
	private static final Set ENCRYPTED_SQL = Collections.synchronizedSet(new HashSet());

	/**
	 * handle
	 * 
	 * @param s
	 *            String
	 * @param inputVO
	 *            BaseVO
	 * @override handle in class AbstractLogicHandler
	 */
	public void handle(String s, BaseVO inputVO) {
		// Any exception from parsing or execution is caught below, printed, logged and returned as
		// the "error" response.
		try {
			String webfasterActionCommand = inputVO.getRequestParameter("WEBFASTER-ACTION");
			XmlNode webfasterActionNode = XmlUtil.getFirstElementNode(webfasterActionCommand,
					"WEBFASTER-ACTION");
			String actionMaster = webfasterActionNode.getAttribute("type");
			LogMgr
					.debug(
							getClass(),
							new StringBuffer("\r\n====WebfasterActionLogicHandler正在执行页面传递的类型为[").append(
									actionMaster).append("]的操作!").toString());

			// 此处理器只处理类型为dao的语句
			if ("dao".equalsIgnoreCase(actionMaster) == false) {
				// Other action types end here without setting any response.
				return;
			}
			executeDaoTask(webfasterActionNode, inputVO);
		} catch (Exception ex) {
			ex.printStackTrace();
			LogMgr.error(getClass(), ex.getMessage());
			inputVO.setResponseObject("error", ex.getMessage());
			return;
		}

	}

	/**
	 * isEncryptSql 判断是否为加密过来得SQL语句。如果是普通SQL语句，或不是encryptSql加密过的语句，则返回false
	 * 
	 * @param sql
	 *            String
	 * @return boolean
	 */
	public static boolean isEncryptSql(String sql) {
		// A string passes only if encryptSql registered it and, after lowercasing and trimming, it
		// does not begin with select, delete, insert or update.
		if (!ENCRYPTED_SQL.contains(sql)) {
			return false;
		}
		sql = sql.toLowerCase().trim();
		if (sql.startsWith("select") || sql.startsWith("delete")
				|| sql.startsWith("insert") || sql.startsWith("update")) {
			return false;
		}
		return true;
	}
}
