/*
 * Executes one SQL statement passed in the request against the named database and returns its
 * result as XML plus the raw result value.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.SysUtil;

public class SqlHandler extends AbstractLogicHandler {
  public void handle(String logicXml, BaseVO vo) {
    IDAO dao = DAOFactory.getInstance().getDao();
    String crypt = vo.getRequestParameter("crypt");
    String database = vo.getRequestParameter("database");
    String sql = vo.getRequestParameter("sql");
    // When the crypt parameter is true, the statement arrives Base64 encoded and is decoded with
    // the platform default charset.
    if (SysUtil.getBoolean(crypt)) {
      sql = new String(Base64.decode(sql));
    }
    boolean sqlIsQueryType = true;
    // Any statement whose lowercase text contains "select " runs as a query; everything else runs
    // as an update.
    sqlIsQueryType = sql.toLowerCase().indexOf("select ") == -1 ? false : true;
    DAOResult result = null;
    if (sqlIsQueryType) {
      result = dao.executeSelectSqlClauseByDatabase(database, "", sql);
    } else {
      result = dao.executeUpdateSqlClauseByDatabase(database, "", sql);
    }
    if (!result.isSuccess()) {
      vo.setResponseObject("error", result.getError());
      return;
    }
    vo.setResponseObject("queryresult", result.toXml(0));
    vo.setResponseObject("resultvalue", result.getResultValue());
  }

}
