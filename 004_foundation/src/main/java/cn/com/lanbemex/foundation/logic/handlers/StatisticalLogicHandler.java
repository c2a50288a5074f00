/*
 * Serves statistics requests, branching on the "type" request parameter. getList copies the
 * real-time and static monitor item maps from the MonitorManager singleton into the response.
 * query_jkxx splits zbdm into indicator code, display name and parameter, then reads matching
 * XT_JKSJ rows in a time window from the monitor database. Any other type falls through to
 * processRequestItems, which evaluates every non-control request value through getJkzbValue. Each
 * branch reports through the "error" response entry, "0" meaning success.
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

/**
 * Title: 统计信息逻辑处理器<br>
 * <br>
 * 
 * type=getList：返回实时监控项和静态监控项列表<br>
 * type=query_jkxx：按zbdm（指标代码:指标名称:参数）及时间范围scsj_s、scsj_z查询监控数据<br>
 * 
 * 其他情况下，每个请求参数的值格式为：指标代码::=参数名1=参数值1;参数名2=参数值2 <br>
 * 计算结果以该参数值为键放入响应中（mapping-action-name、logic-name、_targetName除外）<br>
 */

public class StatisticalLogicHandler extends AbstractLogicHandler {
	
	
	
    /**
     * Splits on ";" and then each entry at its first "=", trimming both sides, so "a=1; b = 2;"
     * becomes {a=1, b=2}. A repeated key keeps its last value. Each non-blank entry is expected to
     * contain "=", since indexOf returning -1 makes substring throw, and processRequestItems
     * catches that.
     */
    private HashMap parseKeyValue(String parameterString) {
    		HashMap hash=new HashMap();
    		ArrayList pArray=SysUtil.translateStringToArrayList(parameterString,";");
    		for (int i=0;i<pArray.size();i++){
    			String a=(String)pArray.get(i);
    			a=a.trim();
    			// Skips the empty piece left by a trailing or doubled ";".
    			if(!StringUtil.isNullString(a)){
    				int pos=a.indexOf("=");
    				String k=a.substring(0,pos).trim();
    				String v=a.substring(pos+1).trim();
    				hash.put(k, v);	
    			}
    		}
    		return hash;
    }


    private void processRequestItems(String requestActionName,
                                     BaseVO inputVO) {
        HashMap requestDateMap = inputVO.getRequestDataMap();

        try {
        		Iterator it=requestDateMap.keySet().iterator();
        		while (it.hasNext()){
        			String simpleKey=(String)it.next();
        			// These keys carry routing data, not indicator expressions, so they are never
        			// evaluated.
        			if (simpleKey.equalsIgnoreCase("mapping-action-name") || 
        					simpleKey.equalsIgnoreCase("logic-name")||
        					simpleKey.equalsIgnoreCase("_targetName")){
        				continue;
        			}
        			// String.valueOf turns a null value into "null", which has no "::=" and is
        			// skipped just below.
        			String request=String.valueOf(requestDateMap.get(simpleKey));
        			int p=request.indexOf("::=");
        			if (p==-1){
        				LogMgr.debug(getClass(),"非法的simpleKey["+request+"]!");
        				continue;
        			}
        			// For "CPU::=host=a;n=2" the code is "CPU" and the parameters are {host=a,
        			// n=2}. The result is stored under the whole string "CPU::=host=a;n=2", so the
        			// caller looks it up by the value it sent.
        			String c=request.substring(0,p);   
        			HashMap hash=parseKeyValue(request.substring(p+3));
        			inputVO.setResponseObject(request, getJkzbValue(c,hash));	
        		}
            // Reached only if every key was processed without throwing. An exception skips this
            // and leaves results stored so far in place.
            inputVO.setResponseObject("error", "0");
            
        }
        catch (Exception ex) {
            ex.printStackTrace();
            inputVO.setRequestObject("error", ex.getMessage());
            return;
        }  
    }
    
	public String getJkzbValue(String jkzbCode,HashMap param) {
		// Delegates to the MonitorManager singleton, which owns the indicator definitions.
		return MonitorManager.getInstance().getMonitorValue(jkzbCode,param);
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSqlValue(String value) {
		// Doubling quotes keeps a value such as O'B inside the SQL string literal as O''B. A null
		// passes through, and StringBuffer.append then writes the text "null".
		return value == null ? null : value.replace("'", "''");
	}
    
    
    /**
     * handle
     *
     * @param s String
     * @param inputVO BaseVO
     * @override handle in class AbstractLogicHandler
     */
    public void handle(String s, BaseVO inputVO) {
        if ("getList".equalsIgnoreCase(inputVO.getRequestParameter("type"))) {
            inputVO.getResponseDataMap().put("realTimeMonitorItemMap",
                                             MonitorManager.getInstance().
                                             getRealTimeMonitorItemMap());
            inputVO.getResponseDataMap().put("staticMonitorItemMap",
                                             MonitorManager.getInstance().
                                             getStaticMonitorItemMap());
            inputVO.setResponseObject("error", "0");
			return;
		} 
		else if ("query_jkxx".equalsIgnoreCase(inputVO.getRequestParameter("type"))) {
			//查询某个参数的监控信息
			//参数:zbdm=FEMSTPO:凝结水温度:A
			String zbdm=inputVO.getRequestParameter("zbdm");
			// get(2) needs at least three elements. A shorter list throws out of handle, because
			// this branch has no catch.
			ArrayList alParams=SysUtil.translateStringToArrayList(zbdm,":");
			String jkzbdm=(String)alParams.get(0);
			String jkzbmc=(String)alParams.get(1);
			String jkcs=(String)alParams.get(2);
			// "lhy" is the same marker the query's nvl applies to rows with a null jkcs, so an
			// empty parameter selects those rows.
			if (StringUtil.isNullString(jkcs)){
				jkcs="lhy";
			}
			String startTimeValue=inputVO.getRequestParameter("scsj_s");
			String endTimeValue=inputVO.getRequestParameter("scsj_z");
            IDAO dao = DAOFactory.getInstance().getDao();
            DAOResult daoResult = null;
            // Bounds are compared as yyyyMMddhh24miss text, so scsj_s and scsj_z must be 14-digit
            // strings in that format for text order to match time order. The second column renders
            // scsj as Chinese date text, and rows come back in time order.
            daoResult = dao.executeSelectSqlClauseByDatabase(MonitorManager.getInstance().getDatabaseName(), "",
                                                             new StringBuffer(
                                     "select  jkzb, to_char(scsj,'yyyy')||'年'||to_char(scsj,'MM')||'月'||to_char(scsj,'dd')||'日'||to_char(scsj,'hh24')||'时'||to_char(scsj,'mi')||'分'||to_char(scsj,'ss')||'秒',jksj from XT_JKSJ t where jkzb='").append(
                    escapeSqlValue(jkzbdm))
                    .append("' and nvl(jkcs,'lhy')='").append(escapeSqlValue(jkcs))
                    .append("' and to_char(t.scsj,'yyyyMMddhh24miss')>='").
                    append(escapeSqlValue(startTimeValue))
                    .append("' and to_char(t.scsj,'yyyyMMddhh24miss')<='").
                    append(escapeSqlValue(endTimeValue))
                    .append("' order by scsj")
                    .toString());
            // On failure only "error" is set, and zbmc and queryresult are left absent.
            if (daoResult.isSuccess() == false) {
                LogMgr.debug(getClass(), daoResult.getError());
                inputVO.setResponseObject("error", daoResult.getError());
                return;
            }
            // The display name becomes "name(参数:无)" for the default marker and "name(参数:A)" for
            // parameter A.
            if (jkcs.equals("lhy")){
            		inputVO.getResponseDataMap().put("zbmc",new StringBuffer(String.valueOf(jkzbmc)).append("(参数:无)").toString());
            }
            else{
            		inputVO.getResponseDataMap().put("zbmc",new StringBuffer(String.valueOf(jkzbmc)).append("(参数:").append(jkcs).append(")").toString());
            }
            inputVO.getResponseDataMap().put("queryresult",daoResult.getFirstSqlResultList());
            inputVO.setResponseObject("error", "0");
			return;
		} 
        processRequestItems(s, inputVO);
    }
}
