/*
 * Serves monitoring data chosen by the type request parameter. getList returns the real-time and
 * static monitor item maps from MonitorManager. query_jkxx reads recorded samples for one
 * indicator and time range from the XT_JKSJ table of the monitor database. Any other type treats
 * each remaining request parameter as an indicator request, evaluates it through MonitorManager
 * and returns each value under the request string itself.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.MonitorManager;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class StatisticalLogicHandler extends AbstractLogicHandler
{
	public void handle(String configStr,BaseVO vo)
	{
		if("getList".equalsIgnoreCase(vo.getRequestParameter("type")))
		{
			vo.getResponseDataMap().put("realTimeMonitorItemMap",MonitorManager.getInstance().getRealTimeMonitorItemMap());
			vo.getResponseDataMap().put("staticMonitorItemMap",MonitorManager.getInstance().getStaticMonitorItemMap());
			vo.setResponseObject("error","0");
		}
		else if("query_jkxx".equalsIgnoreCase(vo.getRequestParameter("type")))
		{
			String zbkey = vo.getRequestParameter("zbdm");

			// zbdm must hold at least three colon-separated parts, taken as id, display name and
			// parameter.
			ArrayList al = SysUtil.translateStringToArrayList(zbkey,":");
			String id = (String)al.get(0);
			String name = (String)al.get(1);
			String param = (String)al.get(2);
			if (StringUtil.isNullString(param))
			{
				// The same placeholder is used by nvl(jkcs,'lhy') in the query, so an empty
				// parameter matches rows whose jkcs is null.
				param = "lhy";//空值特殊
			}
			String scsj_s = vo.getRequestParameter("scsj_s");
			String scsj_z = vo.getRequestParameter("scsj_z");
			IDAO dao = DAOFactory.getInstance().getDao();

			// Times are compared as yyyyMMddhh24miss strings, so scsj_s and scsj_z need that
			// 14-digit form for the text comparison to follow time order; each value is
			// quote-escaped before being placed in the SQL.
			DAOResult drs = dao.executeSelectSqlClauseByDatabase(
				MonitorManager.getInstance().getDatabaseName(),
				"",
				"select  jkzb, to_char(scsj,'yyyy')||'年'||to_char(scsj,'MM')||'月'||to_char(scsj,'dd')||'日'||to_char(scsj,'hh24')||'时'||to_char(scsj,'mi')||'分'||to_char(scsj,'ss')||'秒',jksj from XT_JKSJ t where jkzb='"+escapeSql(id)+"' and nvl(jkcs,'lhy')='"+escapeSql(param)+"' and to_char(t.scsj,'yyyyMMddhh24miss')>='"+escapeSql(scsj_s)+"' and to_char(t.scsj,'yyyyMMddhh24miss')<='"+escapeSql(scsj_z)+"' order by scsj");

			if (!drs.isSuccess())
			{
				LogMgr.debug(getClass(), drs.getError());
				vo.setResponseObject("error",drs.getError());
			}
			else
			{
				// The placeholder is shown as "无" in the display name, never as the raw value.
				if(param.equals("lhy"))
				{
					vo.getResponseDataMap().put("zbmc",name+"(参数:"+"无)");
				}else{
					vo.getResponseDataMap().put("zbmc",name+"(参数:"+param+")");
				}
				vo.getResponseDataMap().put("queryresult",drs.getFirstSqlResultList());
				vo.setResponseObject("error","0");
			}

		}
		else
		{
			getMonitorData(configStr,vo);
		}
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 * @param s String
	 * @return String
	 */
	private static String escapeSql(String s)
	{
		// Doubles each single quote, so O'Neil becomes O''Neil inside a quoted SQL literal; null
		// passes through.
		return s == null ? null : s.replace("'", "''");
	}

	private void getMonitorData(String configStr,BaseVO vo)
	{
		HashMap inputMap = vo.getRequestDataMap();
		try
		{
			Iterator i = (inputMap.keySet()).iterator();
			while (i.hasNext())
			{
				String key = (String)i.next();
				// Routing parameters are skipped; every other parameter value is an indicator
				// request.
				if (key.equalsIgnoreCase("mapping-action-name")||
					key.equalsIgnoreCase("logic-name")||
					key.equalsIgnoreCase("_targetName"))
				{
					continue;
				}

				String value = String.valueOf(inputMap.get(key));

				// A request has the form indicator::=params, for example "X::=a=1;b=2" gives
				// indicator "X" and params {a=1, b=2}; values without "::=" are logged and
				// skipped.
				int idx = value.indexOf("::=");
				if (idx==-1)
				{
					LogMgr.debug(getClass(), "非法的simpleKey["+value+"]!");
					continue;
				}
				String jkzb = value.substring(0,idx);

				HashMap param = transStrToJkparam(value.substring(idx+3));

				// The whole request string is the response key, so the caller looks up each value
				// by what it sent.
				vo.setResponseObject(value,getJkzbValue(jkzb,param));
			}
			vo.setResponseObject("error","0");
		}
		catch (Exception ex)
		{
			// Any exception ends the loop; values already stored remain and error holds the
			// exception message.
			ex.printStackTrace();
			vo.setResponseObject("error",ex.getMessage());
		}
	}

	private HashMap transStrToJkparam(String s)
	{
		HashMap result = new HashMap();
		// Splits on ";", trims each part and splits it at the first "=", so "a = 1; b=2" gives
		// {a=1, b=2}; blank parts are ignored, and each non-blank part must contain "=".
		ArrayList al = SysUtil.translateStringToArrayList(s,";");
		for (int i=0; i<al.size(); i++)
		{
			String temp = ((String)al.get(i)).trim();

			if (StringUtil.isNullString(temp))
			{
				continue;
			}

			int idx = temp.indexOf("=");
			result.put(temp.substring(0,idx).trim(),
								 temp.substring(idx+1).trim());
		}
		return result;
	}

	/**
	 * 获取监控指标值
	 * @param jkzb String
	 * @param args HashMap
	 * @return String
	 */
	public String getJkzbValue(String jkzb,HashMap args)
	{
		// Delegates to the MonitorManager singleton.
		return MonitorManager.getInstance().getMonitorValue(jkzb,args);
	}
}
