/*
 * Runs one configured insert, update or delete task and reports the outcome on the request object.
 * The first dao element in configStr supplies the task and database names, and each nested sql
 * element yields one parameter list built from the request by getDaoParamList. All lists go to the
 * DAO in a single update call. On success the per-statement row counts are summed, optionally
 * written under a configured key, and error is set to "0"; on failure the DAO error is logged and
 * returned as the error entry.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

/** 
 * Title: EditLogicHandler 
 * Description:  实现增删改操作的逻辑编辑
 */
public class EditLogicHandler extends AbstractLogicHandler
{
	/**
	 * 处理方法
	 * @param configStr String
	 * @param vo BaseVO
	 */
	public void handle(String configStr, BaseVO vo)
	{
		IDAO dao = (IDAO)DAOFactory.getInstance().getDao("IDAO");

		XmlNode node = XmlUtil.getFirstElementNode(configStr,"dao");
		String task_name = node.getAttribute("task-name");
		String dbname = node.getAttribute("database-name");

		ArrayList main = new ArrayList();

		// Parameter lists are added in sql-element order, and index i tells getDaoParamList which
		// statement of the task each list belongs to.
		XmlNode[] nodes = XmlUtil.getElementNodeList(node.getValueStr(),"sql");
		if (nodes!=null)
		{
			for (int i=0; i<nodes.length; i++)
			{
				main.add(super.getDaoParamList(vo, nodes[i].getAttribute("param-name-list"),task_name, i));
			}
		}

		DAOResult drs = dao.updateByDatabase(dbname,task_name, main);

		int updateCount = 0;

		if (drs.isSuccess())
		{
			// Only Integer entries are counted, so a result of [2, 0, 3] gives updateCount 5, and
			// any other entry type adds nothing.
			if (drs.getResultValue() instanceof ArrayList)
			{
				for (int i=0; i<((ArrayList)drs.getResultValue()).size(); i++)
				{
					Object obj = ((ArrayList)drs.getResultValue()).get(i);
					if (obj instanceof Integer)
					{
						updateCount+= ((Integer)obj).intValue();
					}
				}
			}

			// The element is optional; without it the summed count is discarded and only the error
			// flag is reported.
			if (XmlUtil.getFirstElementNode(configStr, "update-recordcount-name")!=null)
			{
				String update_recordcount_name = XmlUtil.getFirstElementNode(configStr, "update-recordcount-name").getValueStr();
				vo.setResponseObject(update_recordcount_name, String.valueOf(updateCount));
			}
			vo.setResponseObject("error", "0");
		}
		else
		{
			String errorMsg = "EditLogicHandler执行DAO-TASK["+task_name+"]时出现错误:["+drs.getError()+"]!";
			LogMgr.debug(getClass(), errorMsg);
			vo.setResponseObject("error", errorMsg);
		}
	}
}
