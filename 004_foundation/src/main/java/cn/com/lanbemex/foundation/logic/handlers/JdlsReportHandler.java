/*
 * Fills a compiled JasperReports template with parameters and a database connection and returns
 * the filled report in the response map. handle first resolves the template path. It then gathers
 * parameters from the request map, fixed param elements and an optional builder class, in that
 * order, so later sources override earlier ones. Only a database known to DAOManager is used, and
 * any connection taken from it is handed back in the finally block whether filling succeeds or
 * not. Every failure is written under the error key.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import dori.jasper.engine.JasperFillManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * 模块名称: <br>
 * 功能说明：JasperReport逻辑处理Handler <br>
 * 配置:<br>
 * 
 * <pre>
 *                                     &lt;mod-file-name&gt;模板文件名&lt;/mod-file-name&gt;			
 *                                     &lt;database-name&gt;数据库名&lt;/database-name&gt;
 *                                     &lt;report-param-list&gt;
 *                                                 &lt;param name=&quot;参数名1&quot;	value=&quot;参数值1&quot;/&gt;
 * 										           &lt;param name=&quot;参数名2&quot; value=&quot;参数值2&quot;/&gt;
 * 										           &lt;param name=&quot;参数名3&quot;	  value=&quot;参数值3&quot;/&gt;
 *                                     &lt;/report-param-list&gt;	
 *                                     &lt;report-param-list builder=&quot;实现cn.com.jdls.foundation.logic.handlers.IReportParamBuilder类的类名&quot;/&gt;
 *                         
 * 
 * </pre>
 * 
 * 
 */
public class JdlsReportHandler extends AbstractLogicHandler {

  public void handle(String logicXml, BaseVO vo) {
    HashMap paramMap = vo.getRequestDataMap();
    String modFileName = XmlUtil.getFirstElementNode(logicXml, "mod-file-name")
        .getValueStr();
    // 优先使用配置目录下print中的模板,不存在时按原路径查找
    String modFilePath = new StringBuffer(String.valueOf(AppEnv.getConfigFilePath())).append(
        "/print/").append(modFileName).toString();
    if (!FileUtil.exists(modFilePath)) {
      modFilePath = modFileName;
    }
    if (!FileUtil.exists(modFilePath)) {
      String tmp = new StringBuffer("编译好的模板文件[").append(modFilePath)
          .append("]和[")
          .append(modFileName).append("]都不存在!").toString();
      LogMgr.debug(getClass(), tmp);
      vo.setResponseObject("error", tmp);
      return;
    }
    // database-name must be present, because getValueStr is called on the lookup result without a
    // null check.
    String databaseName = XmlUtil.getFirstElementNode(logicXml, "database-name")
        .getValueStr();
    XmlNode paramNode = XmlUtil.getFirstElementNode(logicXml,
        "report-param-list");
    if (paramNode != null) {
      XmlNode[] paramList = XmlUtil.getElementNodeList(paramNode
          .getValueStr(), "param");
      if (paramList != null) {
        String paramName = "";
        for (int i = 0; i < paramList.length; i++) {
          paramName = "";
          if (!StringUtil
              .isNullString(paramName = paramList[i].getAttribute("name"))) {
            // Values are XML-unescaped and nvl guards a missing value attribute, while params
            // without a name are skipped. These entries overwrite request values of the same name.
            paramMap.put(paramName, StringUtil.toUnEncodedXml(StringUtil
                .nvl(paramList[i].getAttribute("value"))));
          }
        }
      }
      // The builder is loaded by reflection with its no-argument constructor and sees the
      // parameters gathered so far plus the database name. Its non-null result is merged last and
      // wins on key clashes. Any failure, including a class of the wrong type, returns before a
      // connection is opened.
      String builderName = paramNode.getAttribute("builder");
      if (!StringUtil.isNullString(builderName)) {
        try {
          Class cla = Class.forName(builderName);
          IReportParamBuilder builder = (IReportParamBuilder) cla
              .newInstance();
          HashMap ret = builder.build(paramMap, databaseName);
          if (ret != null) {
            paramMap.putAll(ret);
          }
        } catch (Exception ex) {
          vo.setResponseObject("error", new StringBuffer("配置的builder类[")
              .append(builderName).append(
                  "]非法,正确是[cn.com.lanbemex.foundation.logic.handlers.IReportParamBuilder]类型,请检查!")
              .append(ex.getMessage()).toString());
          LogMgr.getLog(getClass()).error(ex);
          ex.printStackTrace();
          return;
        }
      }
    }
    Connection con = null;
    try {
      // 确保DAOManager已初始化
      DAOManager.getInstance();
      if (DAOManager.existDatabase(databaseName)) {
        con = DAOManager.getInstance().getConnectionByDatabaseName(databaseName);
        vo.setResponseObject("result", JasperFillManager.fillReport(
            modFilePath, paramMap, con));
      } else {
        String tmp = new StringBuffer("数据库[").append(databaseName).append("]不存在!").toString();
        LogMgr.debug(getClass(), tmp);
        vo.setResponseObject("error", tmp);
      }

    } catch (Exception ex) {
      vo.setResponseObject("error", ex.getMessage());
      LogMgr.getLog(getClass()).error(ex);
      ex.printStackTrace();
    } finally {
      // con is non-null only once a connection was obtained, so the close runs just for
      // connections actually opened. A close failure overwrites any earlier error in the response.
      if (con != null) {
        try {
          DAOManager.getInstance().closeConnectionByDatabaseName(databaseName,
              con);
        } catch (SQLException sqle) {
          vo.setResponseObject("error", sqle.getMessage());
          LogMgr.getLog(getClass()).error(sqle);
          sqle.printStackTrace();
        }
      }
    }
  }

  /**
   * Manual run: loads the DAO configuration, fills a sample template against one database and
   * prints the response map.
   */
  public static void main(String[] args) {
    DAOManager.getInstance("E:\\MyJavaProject\\TemplateProject\\deploy\\JdlsApp\\config\\DAOConfig");
    JdlsReportHandler handler = new JdlsReportHandler();
    String logicXml = "<mod-file-name>C:\\Documents and Settings\\Administrator\\桌面\\ireport\\aaa.jdls</mod-file-name>"
        + "<database-name>jdlsdb</database-name>";
    BaseVO vo = new BaseVO();
    handler.handle(logicXml, vo);
    System.out.println(vo.getResponseDataMap());
  }
}
