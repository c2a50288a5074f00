/*
 * Receives SQL packages as zip archives, stores them in the database, then replays their SQL
 * statements. work() runs three stages in order. First it moves archives from the transfer path
 * into a local zip folder. Then it unzips each into the xml folder and hands the XML to
 * savePackage, which inserts the package header and its SQL rows in one transaction. Last, it
 * repeatedly selects the next unhandled package and calls applyPackage, which executes each SQL
 * entry, writes LOB values, and records per-statement and per-package handle flags; the xml folder
 * and its base-name rule link the last two stages.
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
import java.io.FilterOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import weblogic.jdbc.common.OracleBlob;
import weblogic.jdbc.common.OracleClob;

/**
 * All database access goes through the static dao and databaseName of AbstractSynControlListener;
 * transferPath and tempPath are inherited fields.
 */
public class SynReceiveListener extends AbstractSynControlListener {
	/**
	 * Folder of received archives waiting to be unzipped and saved; an archive whose save fails
	 * stays here and is retried on the next work() call.
	 */
	private String zipPath;

	/**
	 * Folder where archives are unzipped; applyPackage later reads the package XML from here, so a
	 * file must stay until its package is applied.
	 */
	private String xmlPath;

	/**
	 * Folder for archives whose unzip failed, which takes them out of later cycles.
	 */
	private String errorPath;
	

	/**
	 * All three folders are built from this.tempPath, so setTempPath must run first; with working
	 * directory /app, tempPath is built from /app/syn_control_temp_path/receive/ and the zip
	 * folder from that path plus zip/.
	 */
	public SynReceiveListener(long sleepTime, String databaseName) {
		super(sleepTime, databaseName);
		this.setTempPath(FileUtil.getUnixFilePath(FileUtil.formatFilePath(new StringBuffer(String.valueOf(System.getProperty("user.dir"))).append("/syn_control_temp_path/receive/").toString())));
		this.zipPath = FileUtil.formatFilePath(new StringBuffer(String.valueOf(this.tempPath)).append("zip/").toString());
		this.xmlPath = FileUtil.formatFilePath(new StringBuffer(String.valueOf(this.tempPath)).append("xml/").toString());
		this.errorPath = FileUtil.formatFilePath(new StringBuffer(String.valueOf(this.tempPath)).append("error/").toString());
	}

	/**
	 * Replays one stored package inside a single transaction and returns a log of failures, where
	 * an empty string means success. The XML file name is the third argument up to its first dot
	 * plus .xml, e.g. pk.1.zip gives pk.xml, and a name with no dot makes substring throw before
	 * the transaction starts. A failing statement does not stop the loop: it sets that statement's
	 * flag and the package flag to 2, and the transaction still ends with true unless a flag
	 * update or an outer exception fails.
	 */
	private String applyPackage(String sqlPackageId, String packageRowId, String fileName) {
		StringBuffer processPackageLog = new StringBuffer("");
		String xmlFilePath = new StringBuffer(String.valueOf(this.xmlPath)).append(fileName.substring(0, fileName.indexOf("."))).append(".xml").toString();
		String xmlFileContent = FileUtil.readFile(xmlFilePath);
		boolean isSuccess = true;
		// Package handle flag: stays 1 only while every statement ends with flag 1, and becomes 2
		// once one does not.
		String isAllHandleSuc = "1";
		try {
			AbstractSynControlListener.dao.beginTransaction(AbstractSynControlListener.databaseName);
		}
		catch (Exception e) {
			e.printStackTrace();
			// If the transaction cannot start, the message is returned and nothing else runs, so
			// the XML file stays for a later attempt.
			return e.getMessage();
		}
		try {
			XmlUtil.getFirstElementNode(xmlFileContent, "HEAD");
			XmlNode[] sqlNodeList = XmlUtil.getElementNodeList(xmlFileContent, "SQL");
			LogMgr.debug(this.getClass(), new StringBuffer("        总共有[").append(sqlNodeList.length).append("]条记录!").toString());
			for (int i = 0; i < sqlNodeList.length; i++) {
				String sqlId = sqlNodeList[i].getAttribute("id");
				String tableName = sqlNodeList[i].getAttribute("table_name");
				String condition = StringUtil.toUnEncodedXml(sqlNodeList[i].getAttribute("condition_clause"));
				String sql = StringUtil.toUnEncodedXml(sqlNodeList[i].getAttribute("sql_clause"));
				// Per-statement flag written back below: 1 for success, 2 once the SQL or any LOB
				// step fails; an empty sql_clause keeps 1 and only skips execution.
				String sqlHandleFlag = "1";
				LogMgr.debug(this.getClass(), new StringBuffer("        正在处理第[").append(i + 1).append("]条记录[id:").append(sqlId).append(",action_type:").append(sqlNodeList[i].getAttribute("action_type")).append(",table_name:").append(tableName).append("]...").toString());
				boolean isSqlHandleSuc = true;
				String error = "";
				if (StringUtil.isNullString(sql)) {
					LogMgr.debug(this.getClass(), "        当前的sql_clause为空,拒绝执行!");
				} else {
					// The SQL is XML-decoded from sql_clause and run as-is against the configured
					// database.
					DAOResult sqlHandleResult = AbstractSynControlListener.dao.executeUpdateSqlClauseByDatabase(AbstractSynControlListener.databaseName, "", sql);
					if (!sqlHandleResult.isSuccess()) {
						isSqlHandleSuc = false;
						processPackageLog.append(new StringBuffer("SQL记录[").append(sqlId).append("]执行失败,原因为:").append(sqlHandleResult.getError()).append("\r\n").toString());
						error = sqlHandleResult.getError();
						sqlHandleFlag = "2";
					}
				}
				//处理clob、blob应用
				if (isSqlHandleSuc) {
					//需要按条件clob、blob字段进行更新
					XmlNode[] lobNodeList = XmlUtil.getElementNodeList(sqlNodeList[i].getValueStr(), "LOB");
					// LOB columns are filled in two passes: each is first reset to an empty
					// locator by an UPDATE using the node's condition_clause, then those with a
					// non-empty value are selected FOR UPDATE and streamed into.
					if (lobNodeList != null && lobNodeList.length > 0) {
						HashMap lobMap = new HashMap();
						ArrayList lobObjList = new ArrayList();
						ArrayList lobNameList = new ArrayList();
						String updateLobFieldsClause = "";
						for (int j = 0; j < lobNodeList.length; j++) {
							String lobName = lobNodeList[j].getAttribute("name");
							String lobType = lobNodeList[j].getAttribute("type");
							String lobValue = StringUtil.toUnEncodedXml(lobNodeList[j].getAttribute("value"));
							// Any type other than CLOB, case-insensitively, gets EMPTY_BLOB here,
							// while the writing pass below acts only on CLOB and BLOB.
							if (lobType.equalsIgnoreCase("CLOB")) {
								DAOResult createClobResult = AbstractSynControlListener.dao.executeUpdateSqlClauseByDatabase(AbstractSynControlListener.databaseName, "", new StringBuffer("update ").append(tableName).append(" set ").append(lobName).append("= EMPTY_CLOB() where ").append(condition).toString());
								if (!createClobResult.isSuccess()) {
									processPackageLog.append(new StringBuffer("SQL记录[").append(sqlId).append("]执行失败,原因为:").append(createClobResult.getError()).append("\r\n").toString());
									error = createClobResult.getError();
									sqlHandleFlag = "2";
								}
							} else {
								DAOResult createBlobResult = AbstractSynControlListener.dao.executeUpdateSqlClauseByDatabase(AbstractSynControlListener.databaseName, "", new StringBuffer("update ").append(tableName).append(" set ").append(lobName).append("= EMPTY_BLOB() where ").append(condition).toString());
								if (!createBlobResult.isSuccess()) {
									processPackageLog.append(new StringBuffer("SQL记录[").append(sqlId).append("]执行失败,原因为:").append(createBlobResult.getError()).append("\r\n").toString());
									error = createBlobResult.getError();
									sqlHandleFlag = "2";
								}
							}
							// An empty value leaves the column as the empty locator and is not
							// added to the write lists.
							if (!StringUtil.isNullString(lobValue)) {
								// lobNameList, lobObjList and updateLobFieldsClause grow in the
								// same order, so result-set column j+1 below matches list entry j;
								// names A then B give the clause A,B.
								lobMap.put(lobName, lobType);
								lobNameList.add(lobName);
								if (lobType.equalsIgnoreCase("CLOB")) {
									lobObjList.add(lobValue);
								} else {
									// BLOB values arrive Base64-encoded in the XML and are kept as
									// decoded bytes; CLOB values stay strings.
									lobObjList.add(Base64.decode(lobValue));
								}
								if (StringUtil.isNullString(updateLobFieldsClause)) {
									updateLobFieldsClause = lobName;
								} else {
									updateLobFieldsClause = new StringBuffer(updateLobFieldsClause).append(",").append(lobName).toString();
								}
							}
						}
						if (!StringUtil.isNullString(updateLobFieldsClause)) {
							LogMgr.debug(this.getClass(), new StringBuffer("        发现当前记录还有非空的LOB字段[").append(updateLobFieldsClause).append("]更新,正在处理...").toString());
							Connection con = null;
							Statement sm = null;
							try {
								// The write pass takes its own connection from the dao and hands
								// it back in finally; the FOR UPDATE select locks the matched rows
								// while the locators are written.
								con = AbstractSynControlListener.dao.getConnectionByDatabaseName(AbstractSynControlListener.databaseName);
								sm = con.createStatement();
								ResultSet rs = sm.executeQuery(new StringBuffer("select ").append(updateLobFieldsClause).append(" from ").append(tableName).append(" where ").append(condition).append(" for update").toString());
								// Every row matched by the condition receives the same values.
								while (rs.next()) {
									for (int j = 0; j < lobNameList.size(); j++) {
										String curLobType = (String)lobMap.get(lobNameList.get(j));
										if ("CLOB".equalsIgnoreCase(curLobType)) {
											// Both branches write the same way; the instanceof
											// check only picks the WebLogic wrapper type or the
											// Oracle driver type for the cast.
											if (rs.getClob(j + 1) instanceof OracleClob) {
												OracleClob clob = (OracleClob)rs.getClob(j + 1);
												BufferedWriter bw = new BufferedWriter(clob.getCharacterOutputStream());
												bw.write((String)lobObjList.get(j));
												bw.close();
											} else {
												CLOB clob = (CLOB)rs.getClob(j + 1);
												BufferedWriter bw = new BufferedWriter(clob.getCharacterOutputStream());
												bw.write((String)lobObjList.get(j));
												bw.close();
											}
										} else if ("BLOB".equalsIgnoreCase(curLobType)) {
											if (rs.getBlob(j + 1) instanceof OracleBlob) {
												OracleBlob blob = (OracleBlob)rs.getBlob(j + 1);
												FilterOutputStream out = new BufferedOutputStream(blob.getBinaryOutputStream());
												ByteArrayInputStream in = new ByteArrayInputStream((byte[])lobObjList.get(j));
												// readWriteData copies the decoded bytes into the
												// locator stream; closing the buffered stream
												// flushes them.
												SysUtil.readWriteData(in, out);
												out.close();
											} else {
												BLOB blob = (BLOB)rs.getBlob(j + 1);
												FilterOutputStream out = new BufferedOutputStream(blob.getBinaryOutputStream());
												ByteArrayInputStream in = new ByteArrayInputStream((byte[])lobObjList.get(j));
												SysUtil.readWriteData(in, out);
												out.close();
											}
										}
									}
								}
							} catch (Exception e) {
								// An exception here marks only this statement as failed; the
								// package loop goes on.
								processPackageLog.append(new StringBuffer("SQL记录[").append(sqlId).append("]执行失败,原因为:").append(e.getMessage()).append("\r\n").toString());
								error = e.getMessage();
								sqlHandleFlag = "2";
								e.printStackTrace();
							} finally {
								try {
									if (sm != null) {
										sm.close();
									}
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								try {
									AbstractSynControlListener.dao.closeConnectionByDatabaseName(AbstractSynControlListener.databaseName, con);
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
					}
				}
				// The update receives one parameter row in the order flag, error text, statement
				// id.
				ArrayList updateSqlList = new ArrayList();
				ArrayList sqlParamList = new ArrayList();
				updateSqlList.add(sqlParamList);
				sqlParamList.add(sqlHandleFlag);
				sqlParamList.add(error);
				sqlParamList.add(sqlId);
				DAOResult updateSqlResult = AbstractSynControlListener.dao.update("syn_control_update_sql_handle_flag", updateSqlList);
				// If the flag itself cannot be saved, the loop stops and isSuccess becomes false,
				// so the package flag is not written and endTransaction gets false.
				if (!updateSqlResult.isSuccess()) {
					isSuccess = false;
					processPackageLog.append(new StringBuffer("SQL记录[").append(sqlId).append("]执行失败,原因为:").append(updateSqlResult.getError()).append("\r\n").toString());
					break;
				}
				if (sqlHandleFlag.equals("2")) {
					isAllHandleSuc = "2";
				}
			}
			// The package flag is written only after every statement's flag was saved.
			if (isSuccess) {
				ArrayList updatePackageList = new ArrayList();
				ArrayList packageParamList = new ArrayList();
				updatePackageList.add(packageParamList);
				packageParamList.add(isAllHandleSuc);
				packageParamList.add(sqlPackageId);
				DAOResult updatePackageResult = AbstractSynControlListener.dao.update("syn_control_update_package_handle_flag", updatePackageList);
				if (!updatePackageResult.isSuccess()) {
					isSuccess = false;
					processPackageLog.append(new StringBuffer("SQL包[").append(sqlPackageId).append("]执行失败,原因为:").append(updatePackageResult.getError()).append("\r\n").toString());
				}
			}
		} catch (Exception e) {
			isSuccess = false;
			processPackageLog.append(new StringBuffer("SQL包[").append(sqlPackageId).append("]执行失败,原因为:").append(e.getMessage()).append("\r\n").toString());
			e.printStackTrace();
		} finally {
			// The XML file is deleted only when the transaction ends with true; otherwise it stays
			// for the next attempt.
			if (isSuccess) {
				FileUtil.deleteFile(xmlFilePath);
			}
			try {
				AbstractSynControlListener.dao.endTransaction(AbstractSynControlListener.databaseName, isSuccess);
				// The move via syn_control_receive_to_ls runs after endTransaction and only when
				// every statement got flag 1; its failure is only logged and is not added to the
				// returned log.
				if ((isSuccess) && isAllHandleSuc.equals("1")) {
					DAOParamGenerator paramGenerator = AbstractSynControlListener.dao.getDAOParamGenerator();
					paramGenerator.addFirstSqlParam(packageRowId);
					DAOResult moveToLsResult = AbstractSynControlListener.dao.update("syn_control_receive_to_ls", paramGenerator.getDAOParam());
					if (!moveToLsResult.isSuccess()) {
						LogMgr.debug(this.getClass(), moveToLsResult.getError());
					}
				}
			}
			catch (Exception e) {
				LogMgr.debug(this.getClass(), e.getMessage());
				e.printStackTrace();
			}
		}
		// Empty when nothing failed; work() treats any non-empty text as a failure.
		return processPackageLog.toString();
	}

	/**
	 * Stores one unzipped package in a single transaction and returns an empty string on success
	 * or the error text. Parameter group 0 holds six header values: id, pre_id, row_count, archive
	 * name, archive bytes and id again. Group 1 gets one eight-value row per SQL node, each ending
	 * with the package id, and one insert call takes both groups.
	 */
	private String savePackage(String sqlPackageFileName, byte[] zipContent, String xmlFileContent) {
		boolean isSuccess = true;
		try {
			AbstractSynControlListener.dao.beginTransaction(AbstractSynControlListener.databaseName);
		}
		catch (Exception e) {
			e.printStackTrace();
			// A failed transaction start returns the exception message and nothing is written to
			// the database.
			return e.getMessage();
		}
		String error = null;
		try {
			DAOParamGenerator paramGenerator = AbstractSynControlListener.dao.getDAOParamGenerator();
			XmlNode headNode = XmlUtil.getFirstElementNode(xmlFileContent, "HEAD");
			String packageRowId = headNode.getAttribute("id");
			String packagePreId = headNode.getAttribute("pre_id");
			String packageRowCount = headNode.getAttribute("row_count");
			paramGenerator.addSqlParam(0, packageRowId);
			paramGenerator.addSqlParam(0, packagePreId);
			paramGenerator.addSqlParam(0, packageRowCount);
			paramGenerator.addSqlParam(0, sqlPackageFileName);
			paramGenerator.addSqlParam(0, zipContent);
			paramGenerator.addSqlParam(0, packageRowId);
			XmlNode[] sqlNodeList = XmlUtil.getElementNodeList(xmlFileContent, "SQL");
			for (int i = 0; i < sqlNodeList.length; i++) {
				ArrayList sqlParamRow = new ArrayList();
				// The row list is registered before it is filled; the values below are added to
				// that same list.
				paramGenerator.addSqlParam(1, sqlParamRow);
				sqlParamRow.add(sqlNodeList[i].getAttribute("id"));
				sqlParamRow.add(sqlNodeList[i].getAttribute("table_name"));
				sqlParamRow.add(sqlNodeList[i].getAttribute("action_type"));
				// condition_clause and sql_clause are XML-decoded before storage, while the LOB
				// field lists are stored as given.
				sqlParamRow.add(StringUtil.toUnEncodedXml(sqlNodeList[i].getAttribute("condition_clause")));
				sqlParamRow.add(StringUtil.toUnEncodedXml(sqlNodeList[i].getAttribute("sql_clause")));
				sqlParamRow.add(sqlNodeList[i].getAttribute("update_clob_fields"));
				sqlParamRow.add(sqlNodeList[i].getAttribute("update_blob_fields"));
				sqlParamRow.add(packageRowId);
			}
			DAOResult savePackageToReceiveTableResult = AbstractSynControlListener.dao.insert("syn_control_save_package_to_receive_table", paramGenerator.getDAOParam());
			if (savePackageToReceiveTableResult.isSuccess()) {
				// Returning here still runs finally, which ends the transaction with isSuccess
				// true.
				return "";
			}
			isSuccess = false;
			error = savePackageToReceiveTableResult.getError();
		} finally {
			try {
				// Ends the transaction with the insert's outcome; a failure here is only logged
				// and does not change the return value.
				AbstractSynControlListener.dao.endTransaction(AbstractSynControlListener.databaseName, isSuccess);
			}
			catch (Exception e) {
				LogMgr.debug(this.getClass(), e.getMessage());
				e.printStackTrace();
			}
		}
		return error;
	}

	/**
	 * Runs one receive cycle in three fixed stages: move, unzip and save, then apply. Stage two
	 * comes before stage three because applyPackage reads the XML files that the unzip step leaves
	 * in the xml folder.
	 */
	public void work() {
		// 1、把外部路径的zip包文件移到当前工作路径下的待接收文件路径.
		File[] needReceiveFile = new File(this.transferPath).listFiles();
		if (needReceiveFile != null) {
			for (int i = 0; i < needReceiveFile.length; i++) {
				// The renameTo result is not checked; a file that fails to move stays in the
				// transfer path and is listed again on the next cycle.
				needReceiveFile[i].renameTo(new File(new StringBuffer(String.valueOf(this.zipPath)).append(needReceiveFile[i].getName()).toString()));
			}
		}
		// 2、遍历zip路径下的zip文件，并逐个进行解压缩，然后保存到数据库中
		File[] fileList = new File(this.zipPath).listFiles();
		if ((fileList != null) && (fileList.length != 0)) {
			LogMgr.debug(this.getClass(), new StringBuffer("系统发现总共有[").append(fileList.length).append("]个需要接收的SQL包文件,正在将其保存到数据库...").toString());
			for (int i = 0; i < fileList.length; i++) {
				LogMgr.debug(this.getClass(), new StringBuffer("    正在处理SQL包文件[").append(fileList[i]).append("]...").toString());
				// A failed unzip moves the archive to the error folder so it is not retried.
				if (!FileUtil.unzipFile2(fileList[i].getPath(), this.xmlPath)) {
					fileList[i].renameTo(new File(new StringBuffer(String.valueOf(this.errorPath)).append(fileList[i].getName()).toString()));
					LogMgr.debug(this.getClass(), "    解压缩失败!");
				} else {
					LogMgr.debug(this.getClass(), "    解压缩成功!开始保存到数据库..");
					// Same base-name rule as applyPackage: the text before the first dot plus
					// .xml, so a.b.zip maps to a.xml.
					String xmlFilePath = new StringBuffer(String.valueOf(this.xmlPath)).append(fileList[i].getName().substring(0, fileList[i].getName().indexOf("."))).append(".xml").toString();
					String xmlFileContent = FileUtil.readFile(xmlFilePath);
					byte[] zipContent = FileUtil.readFileToBytes(fileList[i].getPath());
					String savePackageError = this.savePackage(fileList[i].getName(), zipContent, xmlFileContent);
					// Only a saved archive is deleted; on failure it stays in the zip folder and
					// is unzipped and saved again on the next cycle.
					if (StringUtil.isNullString(savePackageError)) {
						LogMgr.debug(this.getClass(), "    保存成功!");
						FileUtil.deleteFile(fileList[i]);
					} else {
						LogMgr.debug(this.getClass(), new StringBuffer("    保存失败!错误为[").append(savePackageError).append("]!").toString());
					}
				}

			}
		} else {
			LogMgr.debug(this.getClass(), "没有发现需要接收的SQL包文件!");
		}
		// 3、应用数据库中的记录
		LogMgr.debug(this.getClass(), "开始检查没有处理的SQL包记录...");
		// Applying works on database rows, so packages saved in earlier cycles are picked up here
		// too.
		DAOResult selectPackageResult = AbstractSynControlListener.dao.select("syn_control_select_not_handled_package", null);
		if (!selectPackageResult.isSuccess()) {
			LogMgr.debug(this.getClass(), selectPackageResult.getError());
			return;
		}
		boolean hasRecord = false;
		if ((selectPackageResult.getFirstSqlResultList() != null) && (selectPackageResult.getFirstSqlResultList().size() > 0)) {
			hasRecord = true;
		}
		if (!hasRecord) {
			LogMgr.debug(this.getClass(), "没有发现需要立即处理的SQL包记录!");
			return;
		}
		while (hasRecord) {
			// Only the first row of each select is used, and its columns 0, 1 and 2 are read; the
			// loop relies on applyPackage changing that row's state so the next select returns
			// another package.
			String sqlPackageId = selectPackageResult.getFirstSqlResultCell(0, 0);
			String sqlPackageFileName = selectPackageResult.getFirstSqlResultCell(0, 1);
			String packageRowId = selectPackageResult.getFirstSqlResultCell(0, 2);
			LogMgr.debug(this.getClass(), new StringBuffer("    发现SQL包记录[").append(sqlPackageId).append("]需要处理,正在处理...").toString());
			String error = this.applyPackage(sqlPackageId, sqlPackageFileName, packageRowId);
			if (StringUtil.isNullString(error)) {
				LogMgr.debug(this.getClass(), "    处理成功!");
			} else {
				LogMgr.debug(this.getClass(), new StringBuffer("    处理失败!错误为[").append(error).append("]!").toString());
			}
			// Re-reading after each package picks up the flag changes made by applyPackage.
			selectPackageResult = AbstractSynControlListener.dao.select("syn_control_select_not_handled_package", null);
			if (!selectPackageResult.isSuccess()) {
				LogMgr.debug(this.getClass(), selectPackageResult.getError());
				return;
			}
			if ((selectPackageResult.getFirstSqlResultList() == null) || (selectPackageResult.getFirstSqlResultList().size() <= 0)) {
				hasRecord = false;
			} else {
				hasRecord = true;
			}
			// If the first row is still the package just processed, its state did not change, for
			// example after a rollback, so the loop stops instead of retrying it forever; it is
			// tried again on the next cycle.
			if (hasRecord && sqlPackageId != null && sqlPackageId.equals(selectPackageResult.getFirstSqlResultCell(0, 0))) {
				LogMgr.debug(this.getClass(), new StringBuffer("    SQL包记录[").append(sqlPackageId).append("]状态未改变,停止本次处理!").toString());
				hasRecord = false;
			}
		}
	}
}
