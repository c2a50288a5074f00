/*
 * Executes a SQL statement supplied in the request against a named database and returns the
 * result. Request parameters give the database, the statement, an optional Base64 flag and an
 * optional timeout. The statement's text decides whether the select or the update DAO call is
 * used. On success the result is returned both as XML and as its raw value; on failure only the
 * DAO error is set.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

public class SqlHandler extends AbstractLogicHandler
{
	public void handle(String configStr,BaseVO vo)
	{
		IDAO dao = DAOFactory.getInstance().getDao();

		String crypt = vo.getRequestParameter("crypt");
		String database = vo.getRequestParameter("database");
		String sql = vo.getRequestParameter("sql");
		String execute_timeout = vo.getRequestParameter("execute_timeout");
		// Defaults to 600 when execute_timeout is absent; a non-numeric value throws
		// NumberFormatException out of handle.
		int timeout=600;

		if (!StringUtil.isNullString(execute_timeout))
		{
			timeout = Integer.parseInt(execute_timeout);
		}

		if (SysUtil.getBoolean(crypt))
		{
			// Decoded bytes are turned into text with the platform default charset.
			sql = new String(Base64.decode(sql));
		}

		// Any statement containing "select " anywhere, case-insensitively, takes the select path,
		// including an INSERT ... SELECT.
		boolean isSelect =(sql.toLowerCase().indexOf("select ")!=-1);

		DAOResult drs = null;
		if (isSelect)
		{
			drs = dao.executeSelectSqlClauseByDatabase(database, "", sql,null,timeout);
		}
		else
		{
			drs = dao.executeUpdateSqlClauseByDatabase(database, "", sql,null,timeout);
		}

		if (!drs.isSuccess())
		{
			vo.setResponseObject("error",drs.getError());
			return;
		}

		// No error entry is written on success.
		vo.setResponseObject("queryresult",drs.toXml(0));
		vo.setResponseObject("resultvalue",drs.getResultValue());
	}
}
