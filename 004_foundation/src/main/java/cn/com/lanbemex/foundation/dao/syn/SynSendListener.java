/*
 * Each pass of work() turns pending SQL change records into one XML package, ships it as a zip
 * file and records it in the database. The pass locks pending records, reads the locked rows and a
 * package id pair, and writes one SQL element per row with its LOB column values. It then writes
 * and zips the file in tempPath and moves it to transferPath. Only after the move succeeds does it
 * insert the zip bytes inside a transaction, and only if that insert succeeds does it run the
 * send-status update. The dao, databaseName, transferPath and tempPath come from the superclass,
 * and most failed steps log and end the pass early.
 */
package cn.com.lanbemex.foundation.dao.syn;

import cn.com.lanbemex.foundation.dao.DAOParamGenerator;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.DataRow;
import cn.com.lanbemex.foundation.dao.DataSet;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>Title: SynSendListener</p>
 * <p>Description: 构造一个SQL发送监听器线程,定期监控需要同步的SQL记录并且通过数据库通信</p>
 */
public class SynSendListener extends AbstractSynControlListener
{
  /**
   * Passes the poll interval and transfer directory to the superclass, then sets tempPath to
   * syn_control_temp_path/send under the working directory, normalized by FileUtil, where the XML
   * and zip are built before the move.
   */
  public SynSendListener(long listenTimer, String transferPath)
  {
    super(listenTimer, transferPath);
    this.setTempPath(FileUtil.getUnixFilePath(FileUtil.formatFilePath(new StringBuffer().append(System.getProperty("user.dir")).append("/syn_control_temp_path/send/").toString())));
  }
  public void work()
  {
    //1、更新需要同步的SQL记录锁定标记
    DAOResult daoResult = super.dao.update("syn_control_lock_send_sql", null);
    // The lock update has to run before the select that reads the locked rows; if it fails the
    // pass ends before anything is read.
    if (!daoResult.isSuccess())
    {
      LogMgr.debug(this.getClass(), daoResult.getError());
      return;
    }

    //2、获取所有需要同步的SQL记录
    DAOResult sqlListResult = super.dao.select("syn_control_select_lock_send_sql", null);
    if (!sqlListResult.isSuccess())
    {
      LogMgr.debug(this.getClass(), sqlListResult.getError());
      return;
    }
    //若没有需要同步的记录
    int sqlCount = sqlListResult.getFirstSqlResultList().size();
    // With zero rows no package id is fetched and no file is written.
    if (sqlCount == 0)
    {
      LogMgr.debug(this.getClass(), "没有发现需要同步的SQL记录!");
      return;
    }
    LogMgr.debug(this.getClass(), new StringBuffer().append("系统发现总共有[").append(sqlCount).append("]条需要同步的SQL记录,正在组织SQL包...").toString());

    //3、获取包头信息
    daoResult = super.dao.select("syn_control_select_package_id", null);
    if (!daoResult.isSuccess())
    {
      LogMgr.debug(this.getClass(), daoResult.getError());
      return;
    }
    // Column 0 of the first row is this package's id and column 1 the previous one; both go into
    // the HEAD element, the file name and the insert parameters.
    String packageId = daoResult.getFirstSqlResultCell(0, 0);
    String prePackageId = daoResult.getFirstSqlResultCell(0, 1);
    // Taken once so the header, the three file paths and the stored name all carry the same
    // timestamp.
    String cssjStr = SysUtil.getSysDate("yyyyMMddHHmmss");

    //4、利用XML组织SQL包
    //XML头定义
    StringBuffer xmlBuf = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\"?>\r\n\r\n");

    //包定义
    xmlBuf.append("<PACKAGE>\r\n");
    //包头
    xmlBuf.append(new StringBuffer("  ").append("<HEAD").append(" id=\"").append(packageId).append("\"").append(" pre_id=\"").append(prePackageId).append("\"").append(" row_count=\"").append(sqlCount).append("\"").append(" cssj=\"").append(cssjStr).append("\"").append("/>\r\n").toString());
    //包体
    xmlBuf.append("  ").append("<BODY>\r\n");
    DataSet dataSet = sqlListResult.toDataSet(0);
    DataRow dataRow;
    String tableName;
    String updateWhereClause;
    String updateClob;
    String updateBlob;
    String updateLob = "";
    ArrayList updateClobList;
    ArrayList updateBlobList;

    while (dataSet.hasNext())
    {
      dataRow = (DataRow) dataSet.next();
      tableName = dataRow.getFieldValueByName("table_name");
      updateWhereClause = dataRow.getFieldValueByName("condition_clause");

      //获取lob字段
      updateClob = dataRow.getFieldValueByName("update_clob_fields");
      updateBlob = dataRow.getFieldValueByName("update_blob_fields");
      // Reset for each row; the CLOB and BLOB lists are joined into one select list, e.g. clob
      // "A,B" and blob "C" give "A,B,C", blob "C" alone gives "C", and both empty leave "" so no
      // LOB query runs.
      updateLob = "";
      if (!StringUtil.isNullString(updateClob)) updateLob = updateClob;
      if (!StringUtil.isNullString(updateBlob))
      {
        if (StringUtil.isNullString(updateLob)) updateLob = updateBlob;
        else updateLob = new StringBuffer().append(updateLob).append(",").append(updateBlob).toString();
      }
      // These split lists drive the two output loops below, so CLOB fields are always written
      // before BLOB fields.
      updateClobList = SysUtil.translateStringToArrayList(updateClob, ",");
      updateBlobList = SysUtil.translateStringToArrayList(updateBlob, ",");

      //SQL记录,写入XML
      xmlBuf.append(new StringBuffer("      ").append("<SQL")
            .append(" id=\"").append(dataRow.getFieldValueByName("id")).append("\"")
            .append(" table_name=\"").append(tableName).append("\"")
            .append(" action_type=\"").append(dataRow.getFieldValueByName("action_type")).append("\"")
            .append(" condition_clause=\"").append(StringUtil.toEncodedXml(updateWhereClause)).append("\"")
            .append(" sql_clause=\"").append(StringUtil.toEncodedXml(dataRow.getFieldValueByName("sql_clause"))).append("\"")
            .append(" update_clob_fields=\"").append(updateClob).append("\"")
            .append(" update_blob_fields=\"").append(updateBlob).append("\"")
            .append(" update_date=\"").append(dataRow.getFieldValueByName("update_date")).append("\"").append(" >\r\n").toString());

      // LOB values are re-read from the source table with the row's condition clause; a failed
      // query abandons the whole package before any file is written.
      if (!StringUtil.isNullString(updateLob))
      {
        //获取Lob字段值
        daoResult = super.dao.executeSelectSqlClause("syn_control_select_package_id",
                                                     new StringBuffer().append("select ").append(updateLob).append(" from ").append(tableName).append(" where ").append(updateWhereClause).toString());
        if (!daoResult.isSuccess())
        {
          LogMgr.debug(this.getClass(), daoResult.getError());
          return;
        }
        DataSet lobDataSet = daoResult.toDataSet(0);
        // Only the first matching row is used; when none exists the SQL element is still written,
        // just without LOB_FIELDS_VALUE.
        if (lobDataSet.hasNext())
        {
          DataRow lobDataRow = (DataRow) lobDataSet.next();
          String fieldName;
          xmlBuf.append("              ").append("<LOB_FIELDS_VALUE>\r\n");
          //Clob.
          for (int j = 0; j < updateClobList.size(); j++)
          {
            fieldName = (String) updateClobList.get(j);
            if (StringUtil.isNullString(fieldName)) continue;
            xmlBuf.append(new StringBuffer().append("                      ")
                  .append("<LOB")
                  .append(" name=\"").append(fieldName).append("\"")
                  .append(" type=\"").append("CLOB").append("\"")
                  .append(" value=\"").append(StringUtil.toEncodedXml(lobDataRow.getFieldValueByName(fieldName))).append("\"")
                  .append("/>\r\n").toString());
          }
          //Blob.
          for (int j = 0; j < updateBlobList.size(); j++)
          {
            // BLOB values are read as raw objects through the data list rather than
            // getFieldValueByName, so the value's type can be checked.
            fieldName = (String) updateBlobList.get(j);
            if (StringUtil.isNullString(fieldName)) continue;
            //若是字符串,直接写入
            if (lobDataRow.getDataList().get(lobDataRow.getFieldIndex(fieldName)) instanceof String)
            {
              // A String value is written as XML-encoded text.
              xmlBuf.append(new StringBuffer().append("                      ")
                    .append("<LOB")
                    .append(" name=\"").append(fieldName).append("\"")
                    .append(" type=\"").append("BLOB").append("\"")
                    .append(" value=\"").append(StringUtil.toEncodedXml((String) lobDataRow.getDataList().get(lobDataRow.getFieldIndex(fieldName)))).append("\"")
                    .append("/>\r\n").toString());
            }
            else
            { //若是数组，转换为base64编码
              // Any other value is cast to byte[], Base64-encoded and then XML-encoded so binary
              // content fits in an attribute.
              xmlBuf.append(new StringBuffer().append("                      ")
                    .append("<LOB")
                    .append(" name=\"").append(fieldName).append("\"")
                    .append(" type=\"").append("BLOB").append("\"")
                    .append(" value=\"").append(StringUtil.toEncodedXml(Base64.encodeToString((byte[]) lobDataRow.getDataList().get(lobDataRow.getFieldIndex(fieldName))))).append("\"")
                    .append("/>\r\n").toString());
            }
          }
          xmlBuf.append("              ").append("</LOB_FIELDS_VALUE>\r\n");
        }
        else
        {
          LogMgr.debug(this.getClass(), new StringBuffer().append("SQL[").append(packageId).append("]有LOB字段[").append(updateLob).append("]更新但是没有发现记录可能后来被删除了!").toString());
        }
      }
      // Closes the SQL element for every row, whether or not LOB values were found.
      xmlBuf.append("      ").append("</SQL>\r\n");
    }

    //XML文件结束
    xmlBuf.append("  ").append("</BODY>\r\n");
    xmlBuf.append("</PACKAGE>");
    LogMgr.debug(this.getClass(), "组织SQL包成功!正在压缩包并写入传输目录...");

    //5、保存XML到文件并且进行ZIP压缩
    //文件名
    String xmlFilePath = new StringBuffer().append(this.tempPath).append("/").append("SqlPackage_").append(packageId).append("_").append(prePackageId).append("_").append(sqlCount).append("_").append(cssjStr).append(".xml").toString();
    // The three paths share one name built from id, previous id, row count and timestamp, e.g.
    // package 12 after 11 with 3 rows gives SqlPackage_12_11_3_ followed by cssjStr; the same name
    // is stored in the database.
    String zipFilePath = new StringBuffer().append(this.tempPath).append("/").append("SqlPackage_").append(packageId).append("_").append(prePackageId).append("_").append(sqlCount).append("_").append(cssjStr).append(".zip").toString();
    String transferZipFilePath = new StringBuffer().append(this.transferPath).append("/").append("SqlPackage_").append(packageId).append("_").append(prePackageId).append("_").append(sqlCount).append("_").append(cssjStr).append(".zip").toString();

    //写入XML文件
    FileUtil.writeFile(xmlFilePath, xmlBuf.toString());

    //ZIP压缩XML文件
    FileUtil.zipFile(zipFilePath, xmlFilePath);

    //读取ZIP压缩文件到内存以便保存到数据库
    byte[] zipFileBytes = FileUtil.readFileToBytes(zipFilePath);

    //删除临时XML文件
    FileUtil.deleteFile(xmlFilePath);

    //移动ZIP压缩文件到传输目录
    File zipFile = new File(zipFilePath);
    File transferZipFile = new File(transferZipFilePath);
    // The zip bytes were read before the move so they can still be stored once the file leaves
    // tempPath; if renameTo returns false the local zip is deleted and the pass ends before any
    // database write.
    if (!zipFile.renameTo(transferZipFile))
    {
      //若移动文件失败则删除本地文件
      FileUtil.deleteFile(zipFilePath);
      LogMgr.debug(this.getClass(), new StringBuffer().append("写文件[").append(zipFilePath).append("]到传输目录失败!").toString());
      return;
    }

    LogMgr.debug(this.getClass(), "SQL包写入传输目录成功,开始保存SQL包到数据库并更新数据库状态...");

    //6、保存SQL包到数据库并且更新数据库状态(开始事务)
    boolean commit = false;
    // commit becomes true only once beginTransaction returns; if it throws, the pass ends with the
    // zip already in the transfer directory and no package row inserted.
    try
    {
      super.dao.beginTransaction(super.databaseName);
      commit = true;
    }
    catch (Exception ex)
    {
      LogMgr.debug(this.getClass(), ex.getMessage());
      ex.printStackTrace();
      return;
    }

    try
    {
      //保存包并更新状态
      DAOParamGenerator paramGen = super.dao.getDAOParamGenerator();
      // Six values go to statement 0 and packageId alone to statement 1; the stored file name is
      // rebuilt from the same parts as the paths above.
      paramGen.addSqlParam(0, packageId);
      paramGen.addSqlParam(0, prePackageId);
      paramGen.addSqlParam(0, String.valueOf(sqlCount));
      paramGen.addSqlParam(0, new StringBuffer().append("SqlPackage_").append(packageId).append("_").append(prePackageId).append("_").append(sqlCount).append("_").append(cssjStr).append(".zip").toString());
      paramGen.addSqlParam(0, zipFileBytes);
      paramGen.addSqlParam(0, packageId);
      paramGen.addSqlParam(1, packageId);
      daoResult = super.dao.insert("syn_control_insert_package_and_update_status", paramGen.getDAOParam());
      if (!daoResult.isSuccess())
      {
        // A failed insert clears commit so endTransaction receives false.
        commit = false;
        LogMgr.debug(this.getClass(), daoResult.getError());
      }
      else
      {
        LogMgr.debug(this.getClass(), "保存SQL包到数据库并更新数据库状态成功!");
      }
    }
    finally
    {
      //7、更新同步包状态(结束事务)
      try
      {
        // Runs in the finally block and receives true only when the transaction began and the
        // insert succeeded; only in that case does the send-status update keyed by prePackageId
        // run, after endTransaction returns.
        super.dao.endTransaction(super.databaseName, commit);
        if (commit)
        {
          //更新包状态为发送
          DAOParamGenerator updataParamGen = super.dao.getDAOParamGenerator();
          //add Where
          updataParamGen.addFirstSqlParam(prePackageId);
          daoResult = super.dao.update("syn_control_send_to_ls", updataParamGen.getDAOParam());
          if (!daoResult.isSuccess())
          {
            LogMgr.debug(this.getClass(), daoResult.getError());
          }
        }
      }
      catch (Exception ex)
      {
        // Exceptions from ending the transaction or from the status update are logged and not
        // rethrown.
        LogMgr.debug(this.getClass(), ex.getMessage());
        ex.printStackTrace();
      }
    }
  }
}
