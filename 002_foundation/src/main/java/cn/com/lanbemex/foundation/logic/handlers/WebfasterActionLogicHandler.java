/*
 * Runs a database action described by the WEBFASTER-ACTION request parameter and writes the
 * outcome back into the value object, either as an XML result or as an error message. handle
 * parses the request XML and, for type dao, passes the node to executeDAOAction. executeDAOAction
 * either runs a single SQL statement or runs a named DAO task. A statement is accepted only if
 * encryptSql produced it earlier in this JVM, because the static ENCRYPTED_SQL set records each
 * encoded string. Task parameters come from nested PARAM and FIELD elements, and update tasks run
 * inside a transaction that is ended with a success flag.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOEnv;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.DataSet;
import cn.com.lanbemex.foundation.dao.DatabaseDomain;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.dao.SqlFormat;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * WEBFASTER ACTION操作的自定义逻辑
 * 
 */

public class WebfasterActionLogicHandler extends AbstractLogicHandler {

	public void handle(String action_log_key, BaseVO vo) {

		try {
			String req_str = (String) vo
					.getRequestParameter("WEBFASTER-ACTION");

			XmlNode actionNode = XmlUtil.getFirstElementNode(req_str,
					"WEBFASTER-ACTION");

			String action_type = actionNode.getAttribute("type");

			LogMgr.debug(
					this.getClass(),
					"\r\n====WebfasterActionLogicHandler正在执行页面传递的类型为["
							+ action_type + "]的操作!");

			// Any other type value is ignored and leaves the value object unchanged.
			if ("dao".equalsIgnoreCase(action_type)) {
				this.executeDAOAction(actionNode, vo);
			}

		} catch (Exception ex) {
			// Any failure ends here, such as a missing parameter or malformed XML, and the
			// exception message is reported under the error key.
			ex.printStackTrace();

			LogMgr.error(this.getClass(), ex.getMessage(), ex);

			vo.setResponseObject("error", ex.getMessage());

		}

	}

    //本系统encryptSql加密后写入页面的语句
    private static final Set ENCRYPTED_SQL = Collections.synchronizedSet(new HashSet());

    /**
     * 是不是加密的语句:只有encryptSql加密过的语句才算,客户端自行编码的语句不算
     */
    public static boolean isEncryptSql(String sql){
    	// Both checks must pass: text starting with a SQL keyword is rejected outright, and any
    	// other text must exactly match an entry added by encryptSql. The lowercased copy is used
    	// only for the prefix test, while the set lookup uses the original string.
    	String t_sql = sql.toLowerCase().trim();
    	return (!t_sql.startsWith("select") && !t_sql.startsWith("delete") 
    			&& !t_sql.startsWith("insert") && !t_sql.startsWith("update")) && ENCRYPTED_SQL.contains(sql);

    }
	
    /**
     * 解码语句
     */
    public static String decryptSql(String sql){
    	// new String(byte[]) decodes the Base64 bytes with the platform default charset.
    	return new String(Base64.decode(sql));
    }
    
    /**
     * 加密语句
     */
    public static String encryptSql(String sql){
    	String encrypted = Base64.encode(sql);
    	// Every encoded string stays in the set for the life of the class, so a page can send it
    	// back later; adding a duplicate changes nothing.
    	ENCRYPTED_SQL.add(encrypted);
    	return encrypted;
    }
	
	private void executeDAOAction(XmlNode actionNode, BaseVO vo) {
		String task = actionNode.getAttribute("task");
		String database = actionNode.getAttribute("database");
		String sql = actionNode.getAttribute("sql");
		
		IDAO dao = DAOFactory.getInstance().getDao();

		DAOResult drs = null;
		boolean isSelect = true;
		// A blank task selects statement mode; otherwise task names a configured DAO task and the
		// sql attribute is not used.
		if (StringUtil.isNullString(task)) {
			if (StringUtil.isNullString(sql)) {
				vo.setResponseObject("error", "sql语句为空");
				return;
			}
			if(!isEncryptSql(sql)){
				vo.setResponseObject("error", "你无法执行明文SQL");
				return;
			}else{
				sql = decryptSql(sql);
			}

			// Without a database attribute, the first configured database is used.
			if (StringUtil.isNullString(database)) {
				DatabaseDomain dbDomain = (DatabaseDomain) DAOEnv
						.getInstance().getDatabaseList().get(0);
				database = dbDomain.getName();
			}
			
			// FIELD children supply positional parameters. Each is XML-unescaped and passed
			// through SqlFormat.analyseString before replaceSqlParam merges it into the statement
			// text.
			XmlNode[] fieldNodes = XmlUtil.getElementNodeList(actionNode
					.getValueStr(), "FIELD");

			ArrayList paramList = new ArrayList();
			if (fieldNodes != null) {
				for (int j = 0; j < fieldNodes.length; j++) {
					paramList.add(SqlFormat.analyseString(StringUtil
							.toUnEncodedXml(fieldNodes[j].getValueStr())));
				}
			}
			
			LogMgr.debug(this.getClass(), "====正在数据库[" + database
					+ "]上执行SQL语句[" + sql + "]");
			LogMgr.debug(this.getClass(), "====传入的参数为[" + paramList
					+ "]\r\n");
			sql = DAOManager.getInstance().replaceSqlParam(sql, paramList,
					null);
			
			//判断一下，如果是select语句就执行select
			if(sql.toLowerCase().trim().startsWith("select ")){
		    	drs = dao.executeSelectSqlClauseByDatabase(database, "",sql);
		    }else{
		    	isSelect = false;		    
		    	drs = dao.executeUpdateSqlClauseByDatabase(database, "",sql);
		    }
		    
		} else {
			// In task mode each top-level PARAM becomes one entry of paramList, and that entry is
			// itself the list built by getSqlParamList.
			ArrayList paramList = new ArrayList();
			XmlNode[] nodes = XmlUtil.getElementNodeList(actionNode
					.getValueStr(), "PARAM");
			if (nodes != null) {
				for (int i = 0; i < nodes.length; i++) {
					ArrayList fieldList = getSqlParamList(nodes[i]
							.getValueStr());
					paramList.add(fieldList);
				}
			}
			LogMgr.debug(this.getClass(), "====开始执行DAOTask[" + task + "]");
			LogMgr.debug(this.getClass(), "====传入的参数为[" + paramList
					+ "]\r\n");

			// The task's configured type, not the request, decides between select and update.
			if (("select".equalsIgnoreCase(DAOEnv.getInstance()
					.getTaskDomain(task).getType()))) {
				drs = dao.select(task,paramList);
			} else {
				isSelect = false;
				boolean transSuccess = true;
				// If the transaction cannot start, the error is reported and the update never
				// runs.
				try {
					dao.beginTransaction(DAOEnv.getInstance()
							.getTaskDomain(task).getDatabaseName());
				} catch (Exception ex) {
					LogMgr.debug(this.getClass(), ex.getMessage());
					vo.setResponseObject("error", "启动事务失败::"
							+ ex.getMessage());
					return;
				}
				try {
						drs = dao.update(task,paramList);
						// transSuccess follows the result flag, so a failed update ends the
						// transaction with false.
						transSuccess = drs.isSuccess();
				} catch (Exception ex) {
					LogMgr.debug(this.getClass(), ex.getMessage());
					vo.setResponseObject("error", ex.getMessage());
					transSuccess = false;
				}finally{
					// The finally block ends the transaction even after update throws. A failure
					// here overwrites any earlier error message.
					try {
						dao.endTransaction(DAOEnv.getInstance()
								.getTaskDomain(task).getDatabaseName(),
								transSuccess);
					} catch (Exception ex) {
						LogMgr.debug(this.getClass(), ex.getMessage());
						vo.setResponseObject("error", "提交事务失败::"
								+ ex.getMessage());
					}
				}


			}

		}

		// 更新失败时错误信息已写入
		if (drs == null) {
			// drs is null only when the update threw or the transaction failed to start, and in
			// both cases the error is already set.
			return;
		}

		if (!drs.isSuccess()) {
			LogMgr.debug(this.getClass(), drs.getError());
			vo.setResponseObject("error", drs.getError());
		} else {
			if(isSelect){
			    StringBuffer buf = new StringBuffer();
			    buf.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n");
			    buf.append("<WEBFASTER-RESULT>\r\n");
	
			    // The output has one RESULT per result list and one ROW per row, with each column
			    // written as an attribute named by its column name. For example, two rows with
			    // columns ID and NAME give two ROW elements, each carrying XML-escaped ID and NAME
			    // attributes.
			    for(int i=0;i<drs.getResultList().size();i++){
			    	buf.append("<RESULT>\r\n");
			    	
			    	DataSet sqlDst = drs.toDataSet(i);
				    int count = sqlDst.getResultMetaData().getColumnCount();
				    
				    int rowNum = drs.getSqlResultList(i).size();
				    
				    String[] name = sqlDst.getResultMetaData().getColumnNameArray();
				    for(int j=0;j<rowNum;j++){
				    	buf.append("<ROW    ");
		
				    	for(int k=0;k<count;k++){
				    		String value = sqlDst.getDataRow(j).getFieldValueByIndex(k);

				    		buf.append(name[k]+"=\""+StringUtil.toEncodedXml(value)+"\"   ");
				    	}
				    	buf.append("/>\r\n");
				    }
			    	
			    	buf.append("</RESULT>\r\n");
			    }
			    
			    buf.append("</WEBFASTER-RESULT>");
		    
				vo.setResponseObject("WEBFASTER-RESULT", buf.toString());
			}else{
			    // For updates, the result value is treated as a list of counts, and each count
			    // becomes a ROW with a recordcount attribute. A null list gives an empty RESULT.
			    ArrayList al = (ArrayList)drs.getResultValue();
			    StringBuffer buf = new StringBuffer();
			    buf.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n");
			    buf.append("<WEBFASTER-RESULT>\r\n");
			    buf.append("<RESULT>\r\n");
			    if(al != null){
				    for(int i=0;i<al.size();i++){
				    	buf.append("<ROW recordcount=\""+al.get(i)+"\" />\r\n");
				    }	
			    }

			    buf.append("</RESULT>\r\n");
			    buf.append("</WEBFASTER-RESULT>");
				vo.setResponseObject("WEBFASTER-RESULT", buf.toString());
			}

		}

	}

	/**
	 * Nested PARAM elements each yield a field list, giving a list of lists; without them, the
	 * content's FIELD elements form one flat list.
	 */
	private ArrayList getSqlParamList(String xml) {
		XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "PARAM");
		if (nodes != null && nodes.length > 0) {
			ArrayList paramList = new ArrayList();
			for (int i = 0; i < nodes.length; i++) {
				ArrayList fieldList = getParamFieldList(nodes[i]
						.getValueStr());
				paramList.add(fieldList);
			}
			return paramList;
		}
		return getParamFieldList(xml);
	}

	/**
	 * Returns an empty list, not null, when there are no FIELD elements.
	 */
	private ArrayList getParamFieldList(String xml) {
		XmlNode[] fieldNodes = XmlUtil.getElementNodeList(xml, "FIELD");
		ArrayList fieldList = new ArrayList();
		if (fieldNodes != null) {
			for (int j = 0; j < fieldNodes.length; j++) {
				fieldList.add(SqlFormat.analyseString(StringUtil
						.toUnEncodedXml(fieldNodes[j].getValueStr())));
			}
		}
		return fieldList;
	}

}
