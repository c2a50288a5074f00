/*
 * Base logic handler whose getDaoParamList maps comma-separated request parameter names to DAO
 * parameters for one SQL statement of a task.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOEnv;
import cn.com.lanbemex.foundation.dao.SqlDomain;
import cn.com.lanbemex.foundation.logic.ILogicHandler;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;

public abstract class AbstractLogicHandler implements ILogicHandler {

  public void reset() {
  }

  public ArrayList getDaoParamList(BaseVO vo, String param_name_list, String taskName, int index) {
    ArrayList al = SysUtil.translateStringToArrayList(param_name_list, ",");
    if ( (al == null) || (al.size() == 0)) {
      return al;
    }
    for (int i = 0; i < al.size(); i++) {
      al.set(i, vo.getRequestObject( ( (String) al.get(i)).trim()));
    }
    // 看是否包含数组
    if (!al.isEmpty() && (al.get(0) instanceof String[])) {
      ArrayList result = new ArrayList();
      for (int i = 0; i < ( (String[]) al.get(0)).length; i++) {
        ArrayList temp = new ArrayList();
        for (int j = 0; j < al.size(); j++) {
          temp.add( ( (String[]) al.get(j))[i]);
        }
        result.add(temp);
      }
      return result;
    }
    // 如果循环
    if ( ( (SqlDomain) DAOEnv.getInstance().getTaskDomain(taskName).getSqlList().get(index)).isRepeat()) {
      ArrayList result = new ArrayList();
      result.add(al);
      return result;
    }
    return al;
  }

}
