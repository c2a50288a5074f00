/*
 * Runs an update-type DAO task from a dao element and reports the total number of rows changed.
 * Parameters are built per sql element with the inherited getDaoParamList, and the task runs
 * through updateByDatabase. On success the value object gets a row count plus error "0"; otherwise
 * it gets an error message.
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
 * 实现任意数据库的增加、修改或删除的逻辑处理
 */
public class EditLogicHandler extends AbstractLogicHandler {
  public void handle(String logicXml, BaseVO vo) {
    IDAO dao = (IDAO) DAOFactory.getInstance().getDao("IDAO");

    // 处理数据库操作模板
    XmlNode daoNode = XmlUtil.getFirstElementNode(logicXml, "dao");
    // There is no null check on daoNode, so logicXml must contain a dao element.
    String taskName = daoNode.getAttribute("task-name");
    String databaseName = daoNode.getAttribute("database-name");
    ArrayList paramList = new ArrayList();
    // 取得参数列表
    XmlNode[] sqlList = XmlUtil.getElementNodeList(daoNode.getValueStr(), "sql");
    if (sqlList != null) {
      for (int i = 0; i < sqlList.length; i++) {
        //处理SQL参数列表
        paramList.add(super.getDaoParamList(vo, sqlList[i]
            .getAttribute("param-name-list"),taskName,i));
      }
    }
    // 执行更新操作
    DAOResult result = dao.updateByDatabase(databaseName, taskName, paramList);

    // 处理更新操作的返回结果
    int updateRecordCount = 0;
    if (result.isSuccess()) {
      // Only Integer entries count toward the total, so a result of [2, 3] gives 5. A result value
      // that is not an ArrayList leaves the count at 0.
      if (result.getResultValue() instanceof ArrayList) {
        Object obj = null;
        for (int i = 0; i < ((ArrayList) result.getResultValue()).size(); i++) {
          obj = ((ArrayList) result.getResultValue()).get(i);
          if (obj instanceof Integer) {
            updateRecordCount += ((Integer) obj).intValue();
          }
        }
      }
      // The response key is the text of an update-recordcount-name element, which must be present
      // for success to be reported.
      vo.setResponseObject(XmlUtil.getFirstElementNode(logicXml,
          "update-recordcount-name").getValueStr(), String
          .valueOf(updateRecordCount));
      vo.setResponseObject("error", "0");
    } else {
      String tmp = new StringBuffer("EditLogicHandler执行DAO-TASK[").append(
          taskName).append("]时出现错误:[").append(result.getError()).append("]!")
          .toString();
      LogMgr.debug(getClass(), tmp);
      vo.setResponseObject("error", tmp);
    }
  }
}
