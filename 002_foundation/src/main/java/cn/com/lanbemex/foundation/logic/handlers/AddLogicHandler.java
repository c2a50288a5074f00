/*
 * Inserts a record through a configured DAO task, optionally checking first whether it already
 * exists. handle reads flags and task settings from the XML config string and runs the
 * check-exist-dao select when is-check-exist is set. On a hit it either runs the update-dao task
 * or stops with an error. Otherwise it runs insert-dao, sums the affected rows and writes them
 * under the configured name. The outcome is reported through the vo's "error" response entry: "0"
 * on success, a message otherwise.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

public class AddLogicHandler extends AbstractLogicHandler {

  public AddLogicHandler() {
  }

  public void handle(String configStr, BaseVO vo) {
    IDAO dao = (IDAO) DAOFactory.getInstance().getDao("IDAO");
    // 是否需要检查存在
    boolean is_check_exist = false;
    // 是否在检查存在时直接执行更新操作
    boolean is_update_if_exist = false;
    // 定义更新后返回的影响行数的名称.
    String update_recordcount_name = "";
    // 检查存在时使用的DAO任务名称
    String check_exist_task_name = "";
    // 定义自定义的参数传入DAO的参数名称列表
    String check_exist_param_name_list_name = "";

    // Each flag and name keeps its default when its element is missing from the config.
    XmlNode node = XmlUtil.getFirstElementNode(configStr, "is-check-exist");
    if (node != null) {
      is_check_exist = SysUtil.getBoolean(node.getValueStr());
    }
    node = XmlUtil.getFirstElementNode(configStr, "is-update-if-exist");
    if (node != null) {
      is_update_if_exist = SysUtil.getBoolean(node.getValueStr());
    }
    node = XmlUtil.getFirstElementNode(configStr, "update-recordcount-name");
    if (node != null) {
      update_recordcount_name = node.getValueStr();
    }
    if (is_check_exist) {
      node = XmlUtil.getFirstElementNode(configStr, "check-exist-dao");
      // Without a check-exist-dao element the existence check is skipped and the insert runs.
      if (node != null) {
        check_exist_task_name = node.getAttribute("task-name");
        check_exist_param_name_list_name = node
            .getAttribute("param-name-list");
        String dbname = node.getAttribute("database-name");

        ArrayList main = new ArrayList();
        // The check task gets a single statement's parameters, built for SQL index 0.
        main.add(super.getDaoParamList(vo, check_exist_param_name_list_name, check_exist_task_name, 0));
        DAOResult drs = dao.selectByDatabase(dbname, check_exist_task_name, main);
        boolean exist = false;
        // 该SQL语句只返回一个结果，取出第一个结果集即可，然后去判断是否真的存在
        if (!drs.isSuccess()) {
          String errorMsg = "AddLogicHandler执行DAO-TASK[" + check_exist_task_name + "]时出现错误:[" + drs.getError() + "]!";
          LogMgr.debug(getClass(), errorMsg);
          vo.setResponseObject("error", errorMsg);
          return;
        }
        ArrayList al = drs.getResultList();
        // 如果结果集存在
        if ( (al != null) && (al.size() > 0)) {
          ArrayList al_0 = (ArrayList) al.get(0);
          // 如果主结果集合存在数据
          if ( (al_0 != null) && (al_0.size() > 0)) {
            ArrayList al_1 = (ArrayList) al_0.get(0);
            if ( (al_1 != null) && (al_1.size() > 0)) {
              String temp = (String) al_1.get(0);
              // The first column of the first row of the first result set decides: any value other
              // than "0", such as a count of "2", means the record exists, while an empty result
              // means it does not.
              if (!"0".equals(temp)) {
                exist = true;
              }
            }
          }
        }
        // 如果已经存在
        if (exist) {
          if (is_update_if_exist) { // 如果需要直接执行更新操作
            // The update-dao node is used without a null check, so it must be configured whenever
            // is-update-if-exist is true.
            node = XmlUtil.getFirstElementNode(configStr, "update-dao");
            String task_name = node.getAttribute("task-name");
            dbname = node.getAttribute("database-name");

            main = new ArrayList();

            // Each sql child supplies parameters for the statement at the same index in the task.
            XmlNode[] nodes = XmlUtil.getElementNodeList(node.getValueStr(), "sql");
            if (nodes != null) {
              for (int i = 0; i < nodes.length; i++) {
                main.add(super.getDaoParamList(vo, nodes[i].getAttribute("param-name-list"), task_name, i));
              }
            }
            drs = dao.updateByDatabase(dbname, task_name, main);
            // Only Integer entries of the result list count, so per-statement counts [1, 2] report
            // "3".
            int updateCount = 0;
            if (drs.isSuccess()) {
              if (drs.getResultValue() instanceof ArrayList) {
                for (int i = 0; i < ( (ArrayList) drs.getResultValue())
                    .size(); i++) {
                  Object obj = ( (ArrayList) drs.getResultValue()).get(i);
                  if (obj instanceof Integer) {
                    updateCount += ( (Integer) obj).intValue();
                  }
                }
              }
              // The count is written only when update-recordcount-name is configured.
              if (update_recordcount_name.length() > 0) {
                vo.setResponseObject(update_recordcount_name, String
                    .valueOf(updateCount));
              }
              vo.setResponseObject("error", "0");
              return;
            }
            String errorMsg = "AddLogicHandler执行DAO-TASK[" + task_name + "]时出现错误:[" + drs.getError() + "]!";
            LogMgr.debug(getClass(), errorMsg);
            vo.setResponseObject("error", errorMsg);
            return;
          }
          else {
            // Existing data without update permission is rejected and nothing is inserted.
            String errorMsg = "数据已经存在,无法继续增加!";
            vo.setResponseObject("error", errorMsg);
            return;
          }
        }
      }
    }
    // insert-dao must be present in the config, since its node is used without a null check.
    node = XmlUtil.getFirstElementNode(configStr, "insert-dao");
    String task_name = node.getAttribute("task-name");
    String dbname = node.getAttribute("database-name");

    ArrayList main = new ArrayList();
    XmlNode[] nodes = XmlUtil.getElementNodeList(node.getValueStr(), "sql");
    if (nodes != null) {
      for (int i = 0; i < nodes.length; i++) {
        main.add(super.getDaoParamList(vo, nodes[i].getAttribute("param-name-list"), task_name, i));
      }
    }
    DAOResult drs = dao.insertByDatabase(dbname, task_name, main);
    // Affected rows are summed the same way as for the update, from Integer entries only.
    int updateCount = 0;
    if (drs.isSuccess()) {
      if (drs.getResultValue() instanceof ArrayList) {
        for (int i = 0; i < ( (ArrayList) drs.getResultValue()).size(); i++) {
          Object obj = ( (ArrayList) drs.getResultValue()).get(i);
          if (obj instanceof Integer) {
            updateCount += ( (Integer) obj).intValue();
          }
        }
      }
      if (update_recordcount_name.length() > 0) {
        vo.setResponseObject(update_recordcount_name, String.valueOf(updateCount));
      }
      vo.setResponseObject("error", "0");
      return;
    }
    // On failure the DAO error is logged at debug level and returned as the error message.
    String errorMsg = "AddLogicHandler执行DAO-TASK[" + task_name + "]时出现错误:[" + drs.getError() + "]!";
    LogMgr.debug(getClass(), errorMsg);
    vo.setResponseObject("error", errorMsg);
  }

}
