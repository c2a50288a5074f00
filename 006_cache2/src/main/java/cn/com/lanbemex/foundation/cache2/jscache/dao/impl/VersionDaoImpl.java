/*
 * Reads version rows through named select tasks and turns each row into a Version object. Each
 * public query hands its task id to queryAll, which runs the select on the shared DAOManager and
 * passes the result to parseResult. The typed query also hands over the type, which queryAll sends
 * as the single SQL parameter. parseResult maps every row of the first result set through
 * buildVersionVo.
 */
package cn.com.lanbemex.foundation.cache2.jscache.dao.impl;

import cn.com.lanbemex.foundation.cache2.jscache.Version;
import cn.com.lanbemex.foundation.cache2.jscache.dao.IVersionDao;
import cn.com.lanbemex.foundation.dao.BaseDao;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOParamGenerator;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.DataRow;
import cn.com.lanbemex.foundation.dao.DataSet;
import cn.com.lanbemex.foundation.exception.base.DAOException;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VersionDaoImpl extends BaseDao implements IVersionDao {
	protected static Log log = LogFactory.getFactory().getInstance(VersionDaoImpl.class);



	private static DAOManager dao = DAOManager.getInstance();

	public VersionDaoImpl() {

	}

	public List queryAllVersion() throws DAOException {
		return queryAll(null,"jscache.IVersionDao.queryAllVersion");
	}
	
	public List queryVersionByType(int type)throws DAOException{
		
		return queryAll(String.valueOf(type),"jscache.IVersionDao.queryVersionByType");
	}

	public List queryAllHead() throws DAOException {
		return queryAll(null,"jscache.IVersionDao.queryAllHead");
	}
	
	/**
	 * A null or empty type adds no parameter, so the all-version and head queries run without one.
	 * queryVersionByType always supplies one, because String.valueOf of an int is never empty; for
	 * example, 3 becomes "3".
	 */
	private List queryAll(String type,String taskId) throws DAOException{
		DAOParamGenerator dpg = new DAOParamGenerator();
		if(!StringUtil.isNullString(type))
			dpg.addFirstSqlParam(type);
		DAOResult daoResult = dao.select(taskId, dpg.getDAOParam());
		return parseResult(daoResult);
	}

	/**
	 * 对返回的结果集进行分析，解析，生成对应的Version的List，
	 * 
	 * @param daoResult
	 * @return
	 */
	private List parseResult(DAOResult daoResult) throws DAOException {
		// Failure raises DAOException with code -1. An empty first result set gives a new empty
		// list rather than null, so callers can iterate without a check.
		if (!daoResult.isSuccess())
			throw new DAOException("-1", "查询version表失败：" + daoResult.getError(),
					null, null);
		else
			if (daoResult.isEmpty(0))
				return new ArrayList();
			else {
				DataSet dataset = daoResult.toDataSet(0);
				List versions = new ArrayList();
				while (dataset.hasNext()) {
					DataRow row = (DataRow) dataset.next();
					versions.add(buildVersionVo(row));

				}
				return versions;
			}
	}

	private Version buildVersionVo(DataRow row) {
		Version version = new Version();
		version.setResource(row.getFieldValueByName("MC"));
		// BBH and LX must hold decimal integers. Any other text makes Integer.parseInt throw
		// NumberFormatException, which propagates out of the query methods.
		version.setVersion(Integer.parseInt(row.getFieldValueByName("BBH")));
		version.setType(Integer.parseInt(row.getFieldValueByName("LX")));
		String nr=row.getFieldValueByName("NR");
		// NR is copied only when present and non-empty; otherwise the Version keeps whatever its
		// constructor set.
		if(nr!=null&&!"".equals(nr)){
			version.setNr(row.getFieldValueByName("NR"));
		}
		return version;
	}

}
