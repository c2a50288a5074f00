/*
 * Turns every pending row of the sync control table into one zipped XML SQL package and hands it
 * on, one pass per call of work. The pass locks the rows and reads them back, then takes the
 * package id and the previous package id. It writes a HEAD and one SQL element per row, with
 * current LOB values read from the source table. It zips the XML in a private temp directory and
 * moves the zip into the transfer directory. It stores the zip bytes and updates row status in one
 * transaction, and only then runs the send statement.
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
 * <p>Title: 发送监听器线程</p>
 *
 * <p>Description: 监控同步控制表是否有需要同步的记录,如果有则将这些记录全部取出并按照XML的格式加以组织,然后ZIP压缩并写入传输目录,成功后将ZIP包保存到数据库并更新这些记录的同步状态,最后发送SQL包</p>
 *
 */
public class SynSendListener extends AbstractSynControlListener {
  /**
   * Pending packages are moved into the transfer path. The temp path is reset to the "send"
   * subfolder of syn_control_temp_path under the working directory, so half-built files never sit
   * in the transfer directory.
   */
  public SynSendListener(long waittime, String transferpath) {
    super(waittime,transferpath);
    //重新设置临时目录为本线程专用目录
    this.setTempPath(FileUtil.getUnixFilePath(FileUtil.formatFilePath(System.getProperty("user.dir")+"/syn_control_temp_path/send/")));
  }

  /**
   * Every failure before the transaction logs the error and returns. The pass then ends without
   * storing a package row, and the steps must run in this order: lock, read, take ids, build,
   * file, store, send.
   */
  @Override
  public void work(){
    //尝试锁定需要发送的SQL记录
    DAOResult drs = dao.update("syn_control_lock_send_sql", null);
    //如果执行失败,打印执行错误并返回
    if(!drs.isSuccess()){
      LogMgr.debug(this.getClass(), drs.getError());
      return;
    }
    // Reads back the rows marked by the lock statement. The size of the first result becomes
    // row_count in the HEAD, in the file names and in the stored row.
    drs = dao.select("syn_control_select_lock_send_sql",null);
    //如果执行失败,打印执行错误并返回
    if(!drs.isSuccess()){
      LogMgr.debug(this.getClass(), drs.getError());
      return;
    }
    //已锁定的需要同步的SQL记录数
    int need_syn_row_count = drs.getFirstSqlResultList().size();
    //如果没有需要同步的SQL则继续扫描
    if(need_syn_row_count == 0){
      LogMgr.debug(this.getClass(), "没有发现需要同步的SQL记录!");
      return;
    }
    //有需要同步的SQL则获取SQL包ID和上一个SQL包ID并组织SQL包
    LogMgr.debug(this.getClass(), "系统发现总共有[" + need_syn_row_count + "]条需要同步的SQL记录,正在组织SQL包...");
    //获取SQL包ID和上一个SQL包ID
    DAOResult id_drs = dao.select("syn_control_select_package_id", null);
    //如果执行失败,打印执行错误并返回
    if(!id_drs.isSuccess()){
      LogMgr.debug(this.getClass(), id_drs.getError());
      return;
    }
    // Row 0 of the id query holds this package's id in column 0 and the previous package's id in
    // column 1. pre_id goes into the HEAD, the file name and the stored row, and it is the only
    // parameter of the final send statement.
    String id = id_drs.getFirstSqlResultCell(0,0);
    String pre_id = id_drs.getFirstSqlResultCell(0,1);
    // A 14-digit timestamp down to the second. It is cssj in the HEAD and the last part of every
    // file name.
    String cssj = SysUtil.getSysDate("yyyyMMddHHmmss");
    //准备包头封装同步包
    StringBuffer sb_package = new StringBuffer("<?xml version="+'"'+"1.0"+'"'+" encoding="+'"'+"GBK"+'"'+"?>\r\n\r\n");
    sb_package.append("<PACKAGE>"+"\r\n");
    sb_package.append("  <HEAD id="+'"'+id+'"'+" pre_id="+'"'+pre_id+'"'+" row_count="+'"'+need_syn_row_count+'"'+" cssj="+'"'+cssj+'"'+"/>\r\n");
    sb_package.append("  <BODY>\r\n");
    //处理所有SQL记录的封装信息,特别是LOB字段
    DataSet dataSet = drs.toDataSet(0);
    // Each control row becomes one SQL element. Only condition_clause and sql_clause are
    // XML-escaped here; table_name, the field lists and update_date are written as read.
    while(dataSet.hasNext()){
      DataRow dataRow = (DataRow)dataSet.next();
      //取出封装所需信息
      String table_name = dataRow.getFieldValueByName("table_name");
      String condition_clause = dataRow.getFieldValueByName("condition_clause");
      String update_clob_fields = dataRow.getFieldValueByName("update_clob_fields");
      String update_blob_fields = dataRow.getFieldValueByName("update_blob_fields");
      //统一LOB字段信息
      String lob_field_list = "";
      // The two ifs are independent, so both lists are joined. Clob "C1" and blob "B1,B2" give
      // "C1,B1,B2", and an empty clob list with blob "B1" gives "B1". Both empty leave "", and the
      // LOB lookup is skipped.
      if(!StringUtil.isNullString(update_clob_fields)){
        lob_field_list = update_clob_fields;
      }if(!StringUtil.isNullString(update_blob_fields)){
        if(StringUtil.isNullString(lob_field_list)){
          lob_field_list = update_blob_fields;
        }else{
          lob_field_list += ","+update_blob_fields;
        }
      }
      //开始封装同步包
      ArrayList clob_field_list = SysUtil.translateStringToArrayList(update_clob_fields, ",");
      ArrayList blob_field_list = SysUtil.translateStringToArrayList(update_blob_fields, ",");
      sb_package.append("      <SQL id="+'"'+dataRow.getFieldValueByName("id")+'"'+" table_name="+'"'+table_name+'"'+" action_type="+'"'+dataRow.getFieldValueByName("action_type")+'"'+" condition_clause="+'"'+StringUtil.toEncodedXml(condition_clause)+'"'+" sql_clause="+'"'+StringUtil.toEncodedXml(dataRow.getFieldValueByName("sql_clause"))+'"'+" update_clob_fields="+'"'+update_clob_fields+'"'+" update_blob_fields="+'"'+update_blob_fields+'"'+" update_date="+'"'+dataRow.getFieldValueByName("update_date")+'"'+" >\r\n");
      //如果有LOB字段更新则取出该LOB字段对应的值
      if(!StringUtil.isNullString(lob_field_list)){
        //借用SQL包ID的SQL配置执行一个查询取出对应的LOB字段值
        DAOResult lob_result = dao.executeSelectSqlClause("syn_control_select_package_id", "select " + lob_field_list + " from " + table_name + " where "+condition_clause);
        //如果执行失败,打印执行错误并返回
        if(!lob_result.isSuccess()){
          LogMgr.debug(this.getClass(), lob_result.getError());
          return;
        }
        // The lookup text is "select <lob_field_list> from <table_name> where <condition_clause>",
        // for example "select C1,B1 from T where ID=5". Only the first returned row is read, and a
        // failed lookup ends the whole pass with no file written.
        DataSet tmp_dataset = lob_result.toDataSet(0);
        if(tmp_dataset.hasNext()){
          sb_package.append("              <LOB_FIELDS_VALUE>\r\n");
          DataRow tmp_row = (DataRow)tmp_dataset.next();
          //处理CLOB字段
          for(int i=0;i<clob_field_list.size();i++){
            String tmp_name = (String)clob_field_list.get(i);
            if(!StringUtil.isNullString(tmp_name)){
              sb_package.append("                      <LOB name="+'"'+tmp_name+'"'+" type="+'"'+"CLOB"+'"'+" value="+'"'+StringUtil.toEncodedXml(tmp_row.getFieldValueByName(tmp_name))+'"'+"/>\r\n");
            }
          }
          //处理BLOB字段,字节数组进行BASE64编码
          for(int i=0;i<blob_field_list.size();i++){
            String tmp_name = (String)blob_field_list.get(i);
            if(!StringUtil.isNullString(tmp_name)){
              // A BLOB value that comes back as a String is only XML-escaped. Any other value is
              // cast to byte[] and Base64-encoded before escaping.
              if(tmp_row.getDataList().get(tmp_row.getFieldIndex(tmp_name)) instanceof String){
                sb_package.append("                      <LOB name="+'"'+tmp_name+'"'+" type="+'"'+"BLOB"+'"'+" value="+'"'+StringUtil.toEncodedXml((String)tmp_row.getDataList().get(tmp_row.getFieldIndex(tmp_name)))+'"'+"/>\r\n");
              }else{
                sb_package.append("                      <LOB name="+'"'+tmp_name+'"'+" type="+'"'+"BLOB"+'"'+" value="+'"'+StringUtil.toEncodedXml(Base64.encodeToString((byte[])tmp_row.getDataList().get(tmp_row.getFieldIndex(tmp_name))))+'"'+"/>\r\n");
              }
            }
          }
          sb_package.append("              </LOB_FIELDS_VALUE>\r\n");
        }else{
          LogMgr.debug(this.getClass(), "SQL[" + id + "]有LOB字段[" + lob_field_list + "]更新但是没有发现记录可能后来被删除了!");
        }
      }
      sb_package.append("      </SQL>\r\n");
    }
    sb_package.append("  </BODY>\r\n");
    sb_package.append("</PACKAGE>");
    LogMgr.debug(this.getClass(), "组织SQL包成功!正在压缩包并写入传输目录...");
    // All three names share one pattern. For example, id 12, pre_id 11 and 3 rows give
    // SqlPackage_12_11_3_<cssj>, plus .xml or .zip.
    String temp_package_xml_file = tempPath + "/" + "SqlPackage_" + id + "_" + pre_id + "_" + need_syn_row_count + "_" + cssj + ".xml";
    String temp_package_zip_file = tempPath + "/" + "SqlPackage_" + id + "_" + pre_id + "_" + need_syn_row_count + "_" + cssj + ".zip";
    String transfer_package_zip_file = transferPath + "/" + "SqlPackage_" + id + "_" + pre_id + "_" + need_syn_row_count + "_" + cssj + ".zip";
    FileUtil.writeFile(temp_package_xml_file, sb_package.toString());
    FileUtil.zipFile(temp_package_zip_file, temp_package_xml_file);
    // The zip is read into memory before the move, because these bytes are stored in the database
    // after the file has left tempPath.
    byte[] package_bytes = FileUtil.readFileToBytes(temp_package_zip_file);
    FileUtil.deleteFile(temp_package_xml_file);
    // The rename is the step that exposes the package in the transfer directory. If it fails, the
    // temp zip is deleted and the insert is never reached.
    if(!(new File(temp_package_zip_file).renameTo(new File(transfer_package_zip_file)))){
      FileUtil.deleteFile(temp_package_zip_file);
      LogMgr.debug(this.getClass(), "写文件[" + temp_package_zip_file + "]到传输目录失败!");
      return;
    }
    LogMgr.debug(this.getClass(), "SQL包写入传输目录成功,开始保存SQL包到数据库并更新数据库状态...");
    //封装包成功并已经放置到传输目录,此时在一个事务控制下保存SQL包并更新控制表各选取行的同步状态
    boolean succ = true;
    // The package insert and the status update share one transaction on databaseName. If the
    // transaction cannot start, the pass ends before either write.
    try {
      //事务开始
      dao.beginTransaction(this.databaseName);
    } catch (Exception ex) {
      //无法开始事务
      LogMgr.debug(this.getClass(), ex.getMessage());
      ex.printStackTrace();
      return;
    }
    //无论成败均结束事务
    try {
      //没有发生异常,准备参数数据
      DAOParamGenerator dpg = dao.getDAOParamGenerator();
      // Group 0 takes six values in placeholder order: id, pre_id, the row count as text, the zip
      // file name, the zip bytes, and id again. Group 1 takes only id, and both orders must match
      // the configured statements.
      dpg.addSqlParam(0, id);
      dpg.addSqlParam(0, pre_id);
      dpg.addSqlParam(0, "" + need_syn_row_count);
      dpg.addSqlParam(0, "SqlPackage_" + id + "_" + pre_id + "_" + need_syn_row_count + "_" + cssj + ".zip");
      dpg.addSqlParam(0, package_bytes);
      dpg.addSqlParam(0, id);
      dpg.addSqlParam(1, id);
      //然后保存SQL包
      DAOResult insert_drs = dao.insert("syn_control_insert_package_and_update_status", dpg.getDAOParam());
      //检查执行是否成功
      succ = insert_drs.isSuccess();
      if (succ) {
        LogMgr.debug(this.getClass(), "保存SQL包到数据库并更新数据库状态成功!");
      }else{
        LogMgr.debug(this.getClass(), insert_drs.getError());
      }
    } finally {
      try {
        // succ decides how the transaction ends. The send statement runs only after that, and only
        // when the insert succeeded, so nothing is sent before it is stored.
        dao.endTransaction(this.databaseName, succ);
        if (succ) {
          //如果本地保存SQL包成功,那么发送SQL包
          DAOParamGenerator paramGen = dao.getDAOParamGenerator();
          // pre_id is the single send parameter. A failed send is only logged, because the package
          // is already stored and the transaction already ended.
          paramGen.addFirstSqlParam(pre_id);
          DAOResult ls_drs = dao.update("syn_control_send_to_ls", paramGen.getDAOParam());
          //检查执行是否成功
          if(!ls_drs.isSuccess()){
            LogMgr.debug(this.getClass(), ls_drs.getError());
          } 
        }
      } catch (Exception ex1) {
        //无法结束事务
        LogMgr.debug(this.getClass(), ex1.getMessage());
        ex1.printStackTrace();
      }
    }
  }
}
