/*
 * Base class for the logic handlers: each subclass implements handle, which takes a configuration
 * string and a BaseVO. getDaoParamList turns a comma-separated list of request parameter names
 * into the parameter structure a DAO task expects. reset does nothing here.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOEnv;
import cn.com.lanbemex.foundation.dao.SqlDomain;
import cn.com.lanbemex.foundation.logic.ILogicHandler;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;

/**
 * AbstractLogicHandler
 */
public abstract class AbstractLogicHandler implements ILogicHandler {
	
	public AbstractLogicHandler() {
		super();
	}

	/**
	 * <p>方法描述: 根据参数名列表从请求中取值, 构造DAO执行参数</p>
	 * @param vo
	 * @param paramNameList
	 * @param taskName
	 * @param taskIndex
	 * @return
	 */
	public ArrayList getDaoParamList(BaseVO vo, String paramNameList, String taskName, int taskIndex) {
		ArrayList paramList = SysUtil.translateStringToArrayList(paramNameList, ",");
		// A null or empty name list is returned unchanged, so the caller gets null or an empty
		// list.
		if (paramList == null || paramList.size() == 0) {
			return paramList;
		}
		for (int i=0; i<paramList.size(); i++) {
			paramList.set(i, vo.getRequestObject(((String)paramList.get(i)).trim()));
		}
		if (paramList.size() > 0) {
			// 多记录构造
			if (paramList.get(0) instanceof String[]) {
				// Multi-record case: every value must be a String[] at least as long as the first
				// one, and the values are regrouped into one row per index. For example,
				// a={"1","2"} and b={"x","y"} with names "a,b" give [[1,x],[2,y]].
				ArrayList multiSqlParamList = new ArrayList();
				for (int i=0; i<((String[])paramList.get(0)).length; i++) {
					ArrayList recordParamList = new ArrayList();
					for (int j=0; j<paramList.size(); j++) {
						recordParamList.add(((String[])paramList.get(j))[i]);
					}
					multiSqlParamList.add(recordParamList);
				}
				return multiSqlParamList;
			}
			// 批量填写一个SQL
			else if (((SqlDomain)DAOEnv.getInstance().getTaskDomain(taskName).getSqlList().get(taskIndex)).isRepeat()) {
				// Single-record values for a SQL entry marked repeat are wrapped as one record, so
				// [v1,v2] becomes [[v1,v2]]. Otherwise the flat list is returned.
				ArrayList recordParamList = new ArrayList();
				recordParamList.add(paramList);
				paramList = recordParamList;
			}
		}
		return paramList;
	}
	
	public void reset() {
	}
	
	@Override
	public abstract void handle(String configStr, BaseVO vo);
}
