/*
 * Runs one configured DAO task and copies its results into the vo's response. handle reads the dao
 * element's task name and database, rejects empty or unknown tasks, and builds per-statement
 * parameters, response names and result types from its sql children. Select or query tasks store
 * each result set, while other tasks store each statement's affected-row count as a string. main
 * is a standalone demo run.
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

public class DAOTaskHandler extends AbstractLogicHandler {

  public DAOTaskHandler() {
  }

  public void handle(String configStr, BaseVO vo) {
    IDAO dao = (IDAO) DAOFactory.getInstance().getDao("IDAO");

    XmlNode node = XmlUtil.getFirstElementNode(configStr, "dao");
    // Without a dao element it returns without writing any response.
    if (node == null) {
      return;
    }
    String task_name = node.getAttribute("task-name");
    if (StringUtil.isNullString(task_name)) {
      String errorMsg = "DAO-TASK[" + task_name + "]为空,拒绝执行!";
      LogMgr.debug(getClass(), errorMsg);
      vo.setResponseObject("error", errorMsg);
      return;
    }
    if (!DAOManager.existTask(task_name)) {
      String errorMsg = "DAO-TASK[" + task_name + "]不存在,拒绝执行!";
      LogMgr.debug(getClass(), errorMsg);
      vo.setResponseObject("error", errorMsg);
      return;
    }
    String dbname = node.getAttribute("database-name");
    // 每条SQL结果在响应中使用的名称
    ArrayList resultCodeNameList = new ArrayList();
    // 返回的类型
    ArrayList typeList = new ArrayList();
    // 定义自定义的参数传入DAO的参数名称列表
    ArrayList main = new ArrayList();

    // The three lists are parallel: index i holds the parameters, response name and type of the
    // i-th sql child.
    XmlNode[] nodes = XmlUtil.getElementNodeList(node.getValueStr(), "sql");
    if (nodes != null) {
      for (int i = 0; i < nodes.length; i++) {
        main.add(super.getDaoParamList(vo, nodes[i].getAttribute("param-name-list"), task_name, i));
        resultCodeNameList.add(nodes[i].getAttribute("result-code-name"));
        typeList.add(nodes[i].getAttribute("type"));
      }
    }
    DAOResult drs = null;

    TaskDomain taskDomain = DAOManager.getInstance().getTaskDomain(task_name);
    // The task's configured type picks the select or update path, and any type other than select
    // or query is run as an update.
    if (taskDomain.getType().equalsIgnoreCase("select") ||
        "query".equalsIgnoreCase(taskDomain.getType())) {
      drs = dao.selectByDatabase(dbname, task_name, main);
      if (!drs.isSuccess()) {
        String errorMsg = "DAOTaskHandler执行DAO-TASK[" + task_name + "]时出现错误:[" + drs.getError() + "]!";
        LogMgr.debug(getClass(), errorMsg);
        vo.setResponseObject("error", errorMsg);
        return;
      }
      // Result set i is stored under the i-th result-code-name, as a DataSet when that sql's type
      // is DataSet and as the raw row list otherwise, so there must be at least as many sql
      // children as result sets.
      for (int i = 0; i < drs.getResultList().size(); i++) {
        if ("DataSet".equalsIgnoreCase( (String) typeList.get(i))) {
          vo.setResponseObject( (String) resultCodeNameList.get(i), drs.toDataSet(i));
        }
        else {
          vo.setResponseObject( (String) resultCodeNameList.get(i), drs.getResultList().get(i));
        }
      }
    }
    else {
      drs = dao.updateByDatabase(dbname, task_name, main);
      if (!drs.isSuccess()) {
        String errorMsg = "DAOTaskHandler执行DAO-TASK[" + task_name + "]时出现错误:[" + drs.getError() + "]!";
        LogMgr.debug(getClass(), errorMsg);
        vo.setResponseObject("error", errorMsg);
        return;
      }
      // Each statement's count is stored under its result-code-name, and non-Integer entries
      // become "0".
      ArrayList al = (ArrayList) drs.getResultValue();
      // 逐个设置所有result_code_name的值
      for (int i = 0; i < al.size(); i++) {
        Object obj = al.get(i);
        String updateCount = "0";
        if (obj instanceof Integer) {
          updateCount = String.valueOf( ( (Integer) obj).intValue());
        }
        vo.setResponseObject( (String) resultCodeNameList.get(i), updateCount);
      }
    }
  }

  /**
   * Demo that loads pool and DAO configuration from fixed local paths, runs a task with one
   * request parameter and prints the response map.
   */
  public static void main(String[] args) {
    PoolManager.getPoolManagerInstance("E:\\MyJavaProject\\TemplateProject\\deploy\\JdlsApp\\config\\poolconfig.xml");
    DAOManager.getInstance("E:\\MyJavaProject\\TemplateProject\\deploy\\JdlsApp\\config\\DAOCONFIG\\");
    DAOTaskHandler handler = new DAOTaskHandler();
    // 配置信息
    String configStr = "            <dao task-name=\"deleteYhxx\" database-name=\"\">               <sql param-name-list=\"nsdjh\" result-code-name=\"a3\"/>       </dao>";

    BaseVO vo = new BaseVO();
    // The nsdjh value fills the sql's param-name-list, giving a single-statement parameter list.
    vo.setRequestObject("nsdjh", "1111111111");
    // 执行方法反馈结果到data
    handler.handle(configStr, vo);
    System.out.println(vo.getResponseDataMap());
  }

}
