/*
 * Runs one configured DAO task described by a dao element and copies its results into the value
 * object's response map. handle reads the task name and database from the element's attributes. It
 * builds one parameter list per nested sql element through the inherited getDaoParamList, then
 * uses the task's configured type to choose between a select and an update. Each result or row
 * count is stored under the result-code-name of the sql element at the same position, so the sql
 * elements must follow the order of the task's statements. Failures stop early and leave a message
 * under the error key.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.dao.TaskDomain;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

/**
 * 模块名称:处理执行DAO-TASK逻辑的Handler <br>
 * 功能说明：用于执行DAO-TASK逻辑 <br>
 * 配置:<br>
 * 
 * <pre>
 * 
 *                          &lt;dao task-name = &quot;CXYHXX&quot; database-name = &quot;LOCAL&quot;&gt;
 *                              &lt;sql param-name-list=&quot;NSDJH&quot;
 *                                   result-code-name=&quot;OUT:DATASET_1&quot;/&gt;
 *                          &lt;/dao&gt;	
 * 
 * </pre>
 * 
 * 
 */

public class DAOTaskHandler extends AbstractLogicHandler {

  public void handle(String logicXml, BaseVO vo) {
    // The DAO is fetched from the factory by the key IDAO before the XML is examined, so it is
    // obtained even when no dao element is present.
    IDAO dao = (IDAO) DAOFactory.getInstance().getDao("IDAO");
    XmlNode daoNode = XmlUtil.getFirstElementNode(logicXml, "dao");
    if (daoNode == null) {
      return;
    }
    String taskName = "";
    if (StringUtil.isNullString(taskName = daoNode.getAttribute("task-name"))) {
      String tmp = new StringBuffer("DAO-TASK[").append(taskName).append(
          "]为空,拒绝执行!").toString();
      LogMgr.debug(getClass(), tmp);
      vo.setResponseObject("error", tmp);
      return;
    }
    // A non-empty name goes on to the task lookup below only if it is registered with DAOManager.
    if (!DAOManager.existTask(taskName)) {
      String tmp = new StringBuffer("DAO-TASK[").append(taskName).append(
          "]不存在,拒绝执行!").toString();
      LogMgr.debug(getClass(), tmp);
      vo.setResponseObject("error", tmp);
      return;
    }
    String databaseName = daoNode.getAttribute("database-name");
    // The three lists are parallel: index i of each describes the i-th sql element.
    ArrayList resultCodeNameList = new ArrayList();
    ArrayList typeList = new ArrayList();
    ArrayList paramList = new ArrayList();

    // 取得参数列表
    XmlNode[] sqlList = XmlUtil.getElementNodeList(daoNode.getValueStr(), "sql");
    if (sqlList != null) {
      for (int i = 0; i < sqlList.length; i++) {
        paramList.add(super.getDaoParamList(vo, sqlList[i]
            .getAttribute("param-name-list"), taskName, i)); // 处理SQL参数列表
        resultCodeNameList.add(sqlList[i].getAttribute("result-code-name")); // 数据库操作结果名
        typeList.add(sqlList[i].getAttribute("type")); // sql类型
      }
    }
    DAOResult result = null;
    TaskDomain taskDomain = DAOManager.getInstance().getTaskDomain(taskName); // 数据库操作任务

    // The branch follows the type stored in the task configuration, not anything in the XML. A
    // type of select or SELECT runs a query, and any other value, such as delete, runs as an
    // update.
    if (taskDomain.getType().equalsIgnoreCase("select")) { // 查询
      result = dao.selectByDatabase(databaseName, taskName, paramList);
      if (!result.isSuccess()) {
        String tmp = new StringBuffer("DAOTaskHandler执行DAO-TASK[").append(
            taskName).append("]时出现错误:[").append(result.getError()).append(
            "]!").toString();
        LogMgr.debug(getClass(), tmp);
        vo.setResponseObject("error", tmp);
        return;
      }
      // Result i is paired with type i and name i. A type of DataSet, in any case, is converted
      // with toDataSet; otherwise the raw result list entry is stored.
      for (int i = 0; i < result.getResultList().size(); i++) {
        if ("DataSet".equalsIgnoreCase((String) typeList.get(i))) { // 如果将其转换为DataSet
          vo.setResponseObject(resultCodeNameList.get(i), result.toDataSet(i));
        } else {
          vo.setResponseObject(resultCodeNameList.get(i), result
              .getResultList().get(i));
        }
      }
    } else {
      // 更新或删除
      result = dao.updateByDatabase(databaseName, taskName, paramList);
      if (!result.isSuccess()) {
        String tmp = new StringBuffer("DAOTaskHandler执行DAO-TASK[").append(
            taskName).append("]时出现错误:[").append(result.getError()).append(
            "]!").toString();
        LogMgr.debug(getClass(), tmp);
        vo.setResponseObject("error", tmp);
        return;
      }
      // For updates the result value is read as a list of per-statement outcomes. An Integer
      // becomes its decimal text and anything else is reported as "0", so [3, null] yields "3" and
      // "0".
      ArrayList tmpList = (ArrayList) result.getResultValue();
      Object obj = null;
      for (int i = 0; i < tmpList.size(); i++) {
        obj = tmpList.get(i);
        String rc = "0";
        if (obj instanceof Integer) {
          rc = String.valueOf(((Integer) obj).intValue());
        }
        vo.setResponseObject(resultCodeNameList.get(i), rc);
      }
    }
  }

  /**
   * Manual run: loads pool and DAO configuration, runs a sample delete task with one request
   * parameter and prints the response map.
   */
  public static void main(String args[]) {
    PoolManager
        .getPoolManagerInstance("E:\\MyJavaProject\\TemplateProject\\deploy\\JdlsApp\\config\\poolconfig.xml");
    DAOManager
        .getInstance("E:\\MyJavaProject\\TemplateProject\\deploy\\JdlsApp\\config\\DAOCONFIG\\");
    DAOTaskHandler t = new DAOTaskHandler();
    String logicXml = "            <dao task-name=\"deleteYhxx\" database-name=\"\">"
        + "               <sql param-name-list=\"nsdjh\" result-code-name=\"a3\"/>"
        + "       </dao>";
    BaseVO vo = new BaseVO();
    vo.setRequestObject("nsdjh", "1111111111");
    t.handle(logicXml, vo);
    System.out.println(vo.getResponseDataMap());
  }
}
