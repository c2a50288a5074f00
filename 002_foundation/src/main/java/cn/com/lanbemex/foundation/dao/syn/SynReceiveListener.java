/*
 * Receives sync packages in two stages on each pass. First, incoming zips are moved to a local zip
 * folder, unzipped to XML, and saved by savePackageToDb, together with their HEAD and SQL entries,
 * into receive tables. Then unhandled package records are replayed one at a time through doHandle,
 * which runs each SQL entry, rewrites its LOB columns, and records statement and package flags in
 * one transaction. The XML unzipped in the first stage is read again in the second, so it stays on
 * disk until its replay succeeds.
 */
package cn.com.lanbemex.foundation.dao.syn;

import cn.com.lanbemex.foundation.dao.DAOParamGenerator;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

public class SynReceiveListener extends AbstractSynControlListener {
	/**
	 * Working folders under the receive temp path: zip holds packages waiting to be saved, xml
	 * holds unzipped XML until its package is replayed, and error holds zips that could not be
	 * unzipped.
	 */
	private String tempZipFilePath;
	private String tempXmlFilePath;
	private String tempErrorFilePath;

	public SynReceiveListener(long waittime, String transferPath) {
		super(waittime, transferPath);
		// Replaces the base class default with a receive subfolder before the three folder paths
		// are derived from tempPath, so this call must come first.
		super.setTempPath(FileUtil.getUnixFilePath(FileUtil.formatFilePath(System.getProperty("user.dir")+"/syn_control_temp_path/receive/")));
		tempZipFilePath = FileUtil.formatFilePath(tempPath + "zip/");
		tempXmlFilePath = FileUtil.formatFilePath(tempPath + "xml/");
		tempErrorFilePath = FileUtil.formatFilePath(tempPath + "error/");
	}

	public void work() {
		// The rename result is not checked, so a file that cannot be moved stays in the transfer
		// directory and is tried again on the next pass.
		File[] files = new File(this.transferPath).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i].renameTo(new File(this.tempZipFilePath + files[i].getName()));
			}
		}

		// Listing the zip folder also picks up zips left from earlier passes whose save failed.
		files = new File(this.tempZipFilePath).listFiles();
		if (files == null || files.length == 0) {
			LogMgr.debug(this.getClass(), "没有发现需要接收的SQL包文件!");
		} else {
			LogMgr.debug(this.getClass(), "系统发现总共有[" + files.length + "]个需要接收的SQL包文件,正在将其保存到数据库...");
			// 逐个处理
			for (int i = 0; i < files.length; i++) {
				LogMgr.debug(this.getClass(), "    正在处理SQL包文件[" + files[i] + "]...");
				// 解压缩
				if (!FileUtil.unzipFile2(files[i].getPath(), this.tempXmlFilePath)) {
					// A zip that fails to unzip goes to the error folder and is not retried.
					files[i].renameTo(new File(this.tempErrorFilePath + files[i].getName()));
					LogMgr.debug(this.getClass(), "    解压缩失败!");
					continue;
				} else {
					LogMgr.debug(this.getClass(), "    解压缩成功!开始保存到数据库..");
				}

				// 解析xml
				String xmlFile = this.tempXmlFilePath + files[i].getName().substring(0, files[i].getName().indexOf(".")) + ".xml";
				String xmlData = FileUtil.readFile(xmlFile);
				byte[] zipBytes = FileUtil.readFileToBytes(files[i].getPath());
				String error = savePackageToDb(files[i].getName(), zipBytes, xmlData);
				// 成功，删除zip文件
				if (StringUtil.isNullString(error)) {
					LogMgr.debug(this.getClass(), "    保存成功!");
					// Only a saved zip is deleted; on failure it stays in the zip folder and is
					// saved again on the next pass.
					FileUtil.deleteFile(files[i]);
				} else {
					LogMgr.debug(this.getClass(), "    保存失败!错误为[" + error + "]!");
				}
			}
		}

		LogMgr.debug(this.getClass(), "开始检查没有处理的SQL包记录...");
		// Only the first row of this query is used, read as id, pre_id and file_name.
		DAOResult drs = dao.select("syn_control_select_not_handled_package", null);
		if (!drs.isSuccess()) {
			LogMgr.debug(this.getClass(), drs.getError());
			return;
		}

		boolean b = (drs.getFirstSqlResultList() != null && drs.getFirstSqlResultList().size() > 0);
		if (!b) {
			LogMgr.debug(this.getClass(), "没有发现需要立即处理的SQL包记录!");
			return;
		}

		// Replays one package per round, then re-queries. The loop ends when the query fails,
		// returns no rows, or still returns the same id first, which means doHandle left that
		// record unhandled and another round would repeat it endlessly.
		while (b) {
			String id = drs.getFirstSqlResultCell(0, 0);
			String pre_id = drs.getFirstSqlResultCell(0, 1);
			String file_name = drs.getFirstSqlResultCell(0, 2);
			LogMgr.debug(this.getClass(), "    发现SQL包记录[" + id + "]需要处理,正在处理...");

			String error = doHandle(id, pre_id, file_name);
			if (StringUtil.isNullString(error)) {
				LogMgr.debug(this.getClass(), "    处理成功!");
			} else {
				LogMgr.debug(this.getClass(), "    处理失败!错误为[" + error + "]!");
			}

			drs = dao.select("syn_control_select_not_handled_package", null);
			if (!drs.isSuccess()) {
				LogMgr.debug(this.getClass(), drs.getError());
				return;
			}
			b = (drs.getFirstSqlResultList() != null && drs.getFirstSqlResultList().size() > 0);
			if (b && id != null && id.equals(drs.getFirstSqlResultCell(0, 0))) {
				LogMgr.debug(this.getClass(), "    SQL包记录[" + id + "]状态未改变,停止本次处理!");
				b = false;
			}
		}
	}

	/**
	 * Replays one stored package in a single transaction: statements, LOB columns, a flag and
	 * error per statement, then the package flag. Returns the collected error text, which is empty
	 * when nothing failed.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private String doHandle(String id, String pre_id, String file_name) {
		DAOResult tmp_sq_drs = null;
		StringBuffer errorSb = new StringBuffer("");
		boolean succ = false;
		// Starts as "1" and turns "2" once any statement or LOB step fails. It is stored on the
		// package and decides whether syn_control_receive_to_ls runs.
		String package_handle_flag = "1";

		// 读取XML文件
		String xml_file = this.tempXmlFilePath + file_name.substring(0, file_name.indexOf(".")) + ".xml";
		String xmlData = FileUtil.readFile(xml_file);

		// 开启事务
		try {
			dao.beginTransaction(databaseName);
			succ = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage();
		}

		try {
			// 获得头信息
			XmlUtil.getFirstElementNode(xmlData, "HEAD");

			// 获得所有的SQL节点
			XmlNode[] nodes = XmlUtil.getElementNodeList(xmlData, "SQL");
			LogMgr.debug(this.getClass(), "        总共有[" + nodes.length + "]条记录!");
			for (int i = 0; i < nodes.length; i++) {
				// 获得SQL节点值
				String sql_id = nodes[i].getAttribute("id");
				String table_name = nodes[i].getAttribute("table_name");
				String condition_clause = StringUtil.toUnEncodedXml(nodes[i].getAttribute("condition_clause"));
				String sql_clause = StringUtil.toUnEncodedXml(nodes[i].getAttribute("sql_clause"));

				String handle_flag = "1";
				LogMgr.debug(this.getClass(), "        正在处理第[" + (i + 1) + "]条记录[id:" + sql_id + ",action_type:" + nodes[i].getAttribute("action_type") + ",table_name:" + table_name + "]...");

				// 初始化执行
				boolean sql_clause_exec_succ = true;

				String handle_error = "";
				// An empty sql_clause is not a failure: the flag stays "1" and the LOB step below
				// still runs.
				if (!StringUtil.isNullString(sql_clause)) {
					// 执行该SQL
					DAOResult update_rs = dao.executeUpdateSqlClauseByDatabase(databaseName, "", sql_clause);
					if (!update_rs.isSuccess()) {
						errorSb.append("SQL记录[" + sql_id + "]执行失败,原因为:" + update_rs.getError() + "\r\n");
						handle_error = update_rs.getError();
						handle_flag = "2";
						package_handle_flag = "2";
						sql_clause_exec_succ = false;
					}
				} else {
					LogMgr.debug(this.getClass(), "        当前的sql_clause为空,拒绝执行!");
				}

				// 更新大字段
				// LOB
				if (sql_clause_exec_succ) {
					XmlNode[] lobNodes = XmlUtil.getElementNodeList(nodes[i].getValueStr(), "LOB");
					if (lobNodes != null && lobNodes.length > 0) {
						HashMap typeMap = new HashMap();
						ArrayList dataList = new ArrayList();
						ArrayList field_list = new ArrayList();
						String field_list_str = "";
						for (int j = 0; j < lobNodes.length; j++) {
							String field_name = lobNodes[j].getAttribute("name");
							String field_type = lobNodes[j].getAttribute("type");
							String field_value = StringUtil.toUnEncodedXml(lobNodes[j].getAttribute("value"));

							// 首先clob置空
							if (field_type.equalsIgnoreCase("CLOB")) {
								// Each listed LOB column is first reset to an empty CLOB or BLOB
								// on the rows matching condition_clause, so a LOB sent without a
								// value ends up empty. Any type other than CLOB takes the BLOB
								// branch.
								DAOResult my_update_rs = dao.executeUpdateSqlClauseByDatabase(databaseName, "", "update " + table_name + " set " + field_name + "= EMPTY_CLOB() where " + condition_clause);
								if (!my_update_rs.isSuccess()) {
									errorSb.append("SQL记录[" + sql_id + "]执行失败,原因为:" + my_update_rs.getError() + "\r\n");
									handle_error = my_update_rs.getError();
									handle_flag = "2";
									package_handle_flag = "2";
								}

							}
							// 否则blob置空
							else {
								DAOResult my_update_rs = dao.executeUpdateSqlClauseByDatabase(databaseName, "", "update " + table_name + " set " + field_name + "= EMPTY_BLOB() where " + condition_clause);
								if (!my_update_rs.isSuccess()) {
									errorSb.append("SQL记录[" + sql_id + "]执行失败,原因为:" + my_update_rs.getError() + "\r\n");
									handle_error = my_update_rs.getError();
									handle_flag = "2";
									package_handle_flag = "2";
								}
							}

							// 如果有值
							if (!StringUtil.isNullString(field_value)) {
								// Only non-empty values are collected, and entry k maps to result
								// column k+1. For example, fields A (empty), B and C give the
								// select list "B,C", with B in column 1.
								typeMap.put(field_name, field_type);
								field_list.add(field_name);
								if (field_type.equalsIgnoreCase("CLOB")) {
									dataList.add(field_value);
								} else {
									// BLOB values arrive Base64-encoded in the XML and are kept as
									// decoded bytes.
									dataList.add(Base64.decode(field_value));
								}
								if (field_list_str.length() == 0) {
									field_list_str = field_name;
								} else {
									field_list_str += "," + field_name;
								}
							}
						}
						if (!StringUtil.isNullString(field_list_str)) {
							LogMgr.debug(this.getClass(), "        发现当前记录还有非空的LOB字段[" + field_list_str + "]更新,正在处理...");
							Connection conn = null;
							Statement stmt = null;
							try {
								conn = dao.getConnectionByDatabaseName(databaseName);
								stmt = conn.createStatement();
								// 执行查询
								String current_sql = "select " + field_list_str + " from " + table_name + " where " + condition_clause + " for update";
								ResultSet temp_rs = stmt.executeQuery(current_sql);
								while (temp_rs.next()) {
									for (int k = 0; k < field_list.size(); k++) {
										String tmp_type = (String) typeMap.get(field_list.get(k));
										if ("CLOB".equalsIgnoreCase(tmp_type)) {
											// 大字段处理
											if ("weblogic.jdbc.wrapper.Clob_oracle_sql_CLOB".equals(temp_rs.getClob(k + 1).getClass().getName())) {
												Method method = temp_rs.getClob(k + 1).getClass().getMethod("getVendorObj");
												CLOB clob = (CLOB) method.invoke(temp_rs.getClob(k + 1), null);
												BufferedWriter out = new BufferedWriter(clob.getCharacterOutputStream());
												out.write((String) dataList.get(k));
												out.close();
											} else {
												CLOB clob = (CLOB) temp_rs.getClob(k + 1);
												BufferedWriter out = new BufferedWriter(clob.getCharacterOutputStream());
												out.write((String) dataList.get(k));
												out.close();
											}
										} else if ("BLOB".equalsIgnoreCase(tmp_type)) {
											// 大字段处理
											if ("weblogic.jdbc.wrapper.Blob_oracle_sql_BLOB".equals(temp_rs.getBlob(k + 1).getClass().getName())) {
												Method method = temp_rs.getBlob(k + 1).getClass().getMethod("getVendorObj");
												BLOB blob = (BLOB) method.invoke(temp_rs.getBlob(k + 1), null);
												BufferedOutputStream out = new BufferedOutputStream(blob.getBinaryOutputStream());
												InputStream in = new ByteArrayInputStream((byte[]) dataList.get(k));
												SysUtil.readWriteData(in, out);
												out.close();
											} else {
												BLOB blob = (BLOB) temp_rs.getBlob(k + 1);
												BufferedOutputStream out = new BufferedOutputStream(blob.getBinaryOutputStream());
												InputStream in = new ByteArrayInputStream((byte[]) dataList.get(k));
												SysUtil.readWriteData(in, out);
												out.close();
											}
										}
									}

								}
							} catch (Exception ex1) {
								// A LOB failure marks the statement and the package as failed but
								// does not stop the remaining statements.
								errorSb.append("SQL记录[" + sql_id + "]执行失败,原因为:" + ex1.getMessage() + "\r\n");
								handle_error = ex1.getMessage();
								handle_flag = "2";
								package_handle_flag = "2";
								ex1.printStackTrace();
							} finally {
								try {
									if (stmt != null)
										stmt.close();
								} catch (Exception ex2) {
									ex2.printStackTrace();
								}
								try {
									dao.closeConnectionByDatabaseName(databaseName, conn);
								} catch (Exception ex3) {
									ex3.printStackTrace();
								}
							}
						}
					}
				}

				// 更新处理结果
				ArrayList main = new ArrayList();
				ArrayList sub = new ArrayList();
				main.add(sub);
				sub.add(handle_flag);
				sub.add(handle_error);
				sub.add(sql_id);
				tmp_sq_drs = dao.update("syn_control_update_sql_handle_flag", main);
				if (!tmp_sq_drs.isSuccess()) {
					errorSb.append("SQL记录[" + sql_id + "]执行失败,原因为:" + tmp_sq_drs.getError() + "\r\n");
					// A failure to record a statement's flag is the one per-statement error that
					// aborts. The remaining statements are skipped, and endTransaction later gets
					// false.
					succ = false;
					break;
				}
			}

			// 更新SQL包状态
			if (succ) {
				// The package flag is written only after every statement was recorded, as "2" if
				// any of them failed.
				ArrayList main = new ArrayList();
				ArrayList sub = new ArrayList();
				main.add(sub);
				sub.add(package_handle_flag);
				sub.add(id);
				tmp_sq_drs = dao.update("syn_control_update_package_handle_flag", main);
				if (!tmp_sq_drs.isSuccess()) {
					errorSb.append("SQL包[" + id + "]执行失败,原因为:" + tmp_sq_drs.getError() + "\r\n");
					succ = false;
				}
			}
		} catch (Exception ex) {
			succ = false;
			errorSb.append("SQL包[" + id + "]执行失败,原因为:" + ex.getMessage() + "\r\n");
			ex.printStackTrace();
		} finally {
			// 删除XML文件
			if (succ) {
				// The XML is kept when the transaction fails, so the package can be replayed from
				// it later.
				FileUtil.deleteFile(xml_file);
			}

			// 结束事务
			try {
				// Statement failures flagged "2" still leave succ true, so their flags and the
				// package flag are kept.
				dao.endTransaction(databaseName, succ);
				// 如果成功且没有出现错误，则导入本次数据
				if (succ && package_handle_flag.equals("1")) {
					DAOParamGenerator paramGen = dao.getDAOParamGenerator();
					paramGen.addFirstSqlParam(pre_id);
					DAOResult ls_drs = dao.update("syn_control_receive_to_ls", paramGen.getDAOParam());
					if (!ls_drs.isSuccess()) {
						LogMgr.debug(this.getClass(), ls_drs.getError());
					}
				}
			} catch (Exception ex1) {
				LogMgr.debug(this.getClass(), ex1.getMessage());
				ex1.printStackTrace();
			}
		}
		return errorSb.toString();
	}

	/**
	 * Saves one unzipped package in a single transaction through the insert
	 * syn_control_save_package_to_receive_table. The HEAD attributes plus zip bytes go in as the
	 * package row, and each SQL node as a detail row. Returns empty text on success, otherwise the
	 * insert's error.
	 */
	private String savePackageToDb(String file_name, byte[] zipBytes, String xmlData) {
		boolean succ = false;

		// 开启事务
		try {
			dao.beginTransaction(databaseName);
			succ = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage();
		}

		try {
			DAOParamGenerator dpg = dao.getDAOParamGenerator();
			// 获得头信息
			XmlNode headNode = XmlUtil.getFirstElementNode(xmlData, "HEAD");
			String id = headNode.getAttribute("id");
			String pre_id = headNode.getAttribute("pre_id");
			String row_count = headNode.getAttribute("row_count");
			// Package row parameters in this order: id, pre_id, row_count, file name, zip bytes,
			// and id again.
			dpg.addSqlParam(0, id);
			dpg.addSqlParam(0, pre_id);
			dpg.addSqlParam(0, row_count);
			dpg.addSqlParam(0, file_name);
			dpg.addSqlParam(0, zipBytes);
			dpg.addSqlParam(0, id);

			// 获得所有的SQL节点
			XmlNode[] nodes = XmlUtil.getElementNodeList(xmlData, "SQL");
			for (int i = 0; i < nodes.length; i++) {
				// 获得SQL节点值
				ArrayList row_list = new ArrayList();
				// Each SQL node adds one detail row to parameter list 1, with the decoded clauses
				// and, last, the package id that ties it to the package row.
				dpg.addSqlParam(1, row_list);
				row_list.add(nodes[i].getAttribute("id"));
				row_list.add(nodes[i].getAttribute("table_name"));
				row_list.add(nodes[i].getAttribute("action_type"));
				row_list.add(StringUtil.toUnEncodedXml(nodes[i].getAttribute("condition_clause")));
				row_list.add(StringUtil.toUnEncodedXml(nodes[i].getAttribute("sql_clause")));
				row_list.add(nodes[i].getAttribute("update_clob_fields"));
				row_list.add(nodes[i].getAttribute("update_blob_fields"));
				row_list.add(id);
			}

			// 存储包文件及其详细数据到接收表
			DAOResult insert_drs = dao.insert("syn_control_save_package_to_receive_table", dpg.getDAOParam());

			succ = insert_drs.isSuccess();

			if (succ) {
				return "";
			} else {
				return insert_drs.getError();
			}
		} finally {
			try {
				dao.endTransaction(databaseName, succ);
			} catch (Exception ex1) {
				LogMgr.debug(this.getClass(), ex1.getMessage());
				ex1.printStackTrace();
			}
		}
	}
}
