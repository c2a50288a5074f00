/*
 * Exposes the shared DAO as dispatch targets for BaseService.doService. Transaction control, raw
 * SQL queries and updates, and configured DAO tasks are each one method. Every method first checks
 * that the named database or task is configured through DAOManager, then calls the single static
 * IDAO. Query results go into the VO under "result" and update counts under "recordcount"; any
 * failure becomes the VO's error. Whether a transaction commits is decided only when
 * endTransaction is called with the same databaseName passed to beginTransaction.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.dao.DAOEnv;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.util.ClassUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

/**
 * 系统公共DAO数据逻辑处理代理服务 
 * 
 *
 */
public class DAOService extends BaseService {

	/**
	 * Resolved once at class initialization and shared by every DAOService instance, so all calls
	 * go through one DAO object.
	 */
	private static IDAO dao = DAOFactory.getInstance().getDao();

	private boolean existDatabase(String dbName) {
		return DAOManager.existDatabase(dbName);
	}
	/**
	 * 启动事务<br>
	 * 调用示例：<br>
	 * ServiceAgent serviceAgent = new ServiceAgent();<br>
	 * BaseServiceVO serviceVO = new BaseServiceVO();<br>
	 * serviceVO.setURL("DAOService.beginTransaction");<br>
	 * serviceVO.setRequestProperty("databaseName" , "JdbcDemo");<br>
	 * serviceAgent.execute(serviceVO,"DAO");
	 */
	public void beginTransaction(BaseServiceVO serviceVO) {
		String databaseName = serviceVO.getRequestParameter("databaseName");
		// The configuration check comes before the DAO call, so an unknown database name yields a
		// clear configuration error instead of a DAO exception.
		if(!existDatabase(databaseName)) {
			serviceVO.setError("没有找到数据库["+databaseName+"]的配置信息!");
			return;
		}
		try {
			dao.beginTransaction(databaseName);
		} catch(Exception ex) {
			// Only the message is recorded; this failure is not logged.
			serviceVO.setError("启动事务失败" + ex.getMessage());
			return;
		}
	}

	/**
	 * 结束事务<br>
	 * 调用示例：<br>
	 * ServiceAgent serviceAgent = new ServiceAgent();<br>
	 * BaseServiceVO serviceVO = new BaseServiceVO();<br>
	 * serviceVO.setURL("DAOService.endTransaction");<br>
	 * serviceVO.setRequestProperty("databaseName" , "JdbcDemo");<br>
	 * serviceVO.setRequestProperty("commit" , "true");<br>
	 * serviceAgent.execute(serviceVO,"DAO");
	 */
	public void endTransaction(BaseServiceVO serviceVO) {
		String databaseName = serviceVO.getRequestParameter("databaseName");
		if(!existDatabase(databaseName)) {
			serviceVO.setError("没有找到数据库["+databaseName+"]的配置信息!");
			return;
		}
		String commit = serviceVO.getRequestParameter("commit");
		// Commit defaults to false: an absent or empty commit parameter passes false to
		// endTransaction, and only a value that SysUtil.getBoolean reads as true passes true.
		boolean succ = false;
		if(!StringUtil.isNullString(commit)){
			succ = SysUtil.getBoolean(commit);
		}
		try {
			dao.endTransaction(databaseName,succ);
		} catch(Exception ex) {
			serviceVO.setError("结束事务失败" + ex.getMessage());
			return;
		}
	}

	/**
	 * SO控件SQL查询<br>
	 * <b>调用示例：</b><br>
	 * ServiceAgent serviceAgent = new ServiceAgent();<br>
	 * BaseServiceVO serviceVO = new BaseServiceVO();<br>
	 * serviceVO.setURL("DAOService.executeSelectSqlClause");<br>
	 * serviceVO.setRequestProperty("databaseName" , "JdbcDemo");<br>
	 * serviceVO.setRequestProperty("sqlClause" , "select name,age,love from user");<br>
	 * serviceVO.setRequestProperty("pageLines" , "100");<br>
	 * serviceVO.setRequestProperty("pageId" , "1");<br>
	 * serviceVO.setRequestProperty("resultType" , "dataSet"); //dataSet | xml | javabean | DAOResult | 其它值返回List<br>
	 * serviceAgent.execute(serviceVO,"DAO");<br>
	 * System.out.println(serviceVO.getResponseObject("result"));
	 */
	public void executeSelectSqlClause(BaseServiceVO serviceVO) {
		try {
			String databaseName = serviceVO.getRequestParameter("databaseName");
			if(!existDatabase(databaseName)) {
				serviceVO.setError("没有找到数据库["+databaseName+"]的配置信息!");
				return;
			}
			String sqlClause = serviceVO.getRequestParameter("sqlClause");
			String resultType = serviceVO.getRequestParameter("resultType");
			String beanClass = serviceVO.getRequestParameter("beanClass");
			// When pageLines is absent, -1 is passed to the DAO. Values go through Double, so
			// "100" and "100.0" both give 100.
			int pageLines = -1;
			if(!StringUtil.isNullString(serviceVO.getRequestParameter("pageLines"))){
				pageLines = new Double(serviceVO.getRequestParameter("pageLines")).intValue();
			}
			// Without a pageId the first page, 1, is requested; "2.9" would truncate to 2.
			int pageId = 1;
			if(!StringUtil.isNullString(serviceVO.getRequestParameter("pageId"))){
				pageId = new Double(serviceVO.getRequestParameter("pageId")).intValue();
			}
			DAOResult drs = dao.executeSelectSqlClauseByDatabase(databaseName , "" , sqlClause , pageLines , pageId);
			if(!drs.isSuccess()) {
				serviceVO.setError(drs.getError());
				return;
			}
			// resultType is matched ignoring case, so "XML" selects toXml(0). Index 0 is the first
			// SQL result. A null or unrecognised type falls through to the plain list of the first
			// result.
			if("dataSet".equalsIgnoreCase(resultType)) {
				serviceVO.setResponseObject("result", drs.toDataSet(0));
			}else if("xml".equalsIgnoreCase(resultType)){
				serviceVO.setResponseObject("result", drs.toXml(0));
			}else if("javabean".equalsIgnoreCase(resultType)){
				// The javabean form needs beanClass; an empty name sets an error, and a class that
				// fails to load throws and is caught below.
				if(!StringUtil.isNullString(beanClass)){
					serviceVO.setResponseObject("result", drs.toJavaBeanList(0,ClassUtil.loadClass(beanClass)));
				}else{
					serviceVO.setError("beanClass不能为空!");
				}
			}else if("DAOResult".equalsIgnoreCase(resultType)){
				serviceVO.setResponseObject("result", drs);
			}else{
				serviceVO.setResponseObject("result", drs.getFirstSqlResultList());
			}
		} catch(Exception ex) {
			log.error("系统错误，错误信息", ex);
			// The stored error is ex.getMessage(), which can be null for exceptions built without
			// a message.
			serviceVO.setError(ex.getMessage());
		}
	}

	/**
	 * 更新SQL语句<br>
	 * <b>调用示例：</b><br>
	 * ServiceAgent serviceAgent = new ServiceAgent();<br>
	 * BaseServiceVO serviceVO = new BaseServiceVO();<br>
	 * serviceVO.setURL("DAOService.executeUpdateSqlClause");<br>
	 * serviceVO.setRequestProperty("databaseName" , "JdbcDemo");<br>
	 * serviceVO.setRequestProperty("sqlClause" , "insert into user(name,age,love) values('abc','100','jeje')");<br>
	 * serviceAgent.execute(serviceVO,"DAO");
	 */
	public void executeUpdateSqlClause(BaseServiceVO serviceVO) {
		try {
			String databaseName = serviceVO.getRequestParameter("databaseName");
			if(!existDatabase(databaseName)) {
				serviceVO.setError("没有找到数据库["+databaseName+"]的配置信息!");
				return;
			}
			String sqlClause = serviceVO.getRequestParameter("sqlClause");
			DAOResult drs = dao.executeUpdateSqlClauseByDatabase(databaseName , "" , sqlClause);
			if(!drs.isSuccess()) {
				serviceVO.setError(drs.getError());
			}else{
				// The count comes from the first SQL result value of the update.
				serviceVO.setResponseObject("recordcount" , drs.getSqlResultValue(0));
			}
		} catch(Exception ex) {
			log.error("系统错误，错误信息", ex);
			serviceVO.setError(ex.getMessage());
		}
	}
	/**
	 * 执行任务SQL查询或更新<br>
	 * <b>调用示例：</b><br>
	 * ServiceAgent serviceAgent = new ServiceAgent();<br>
	 * BaseServiceVO serviceVO = new BaseServiceVO();<br>
	 * String param = "<ROW RECORDTYPE=\"D\"><FIELD name=\"IP\" value=\"192.168.2.158\"></FIELD></ROW>";<br>
	 * serviceVO.setURL("DAOService.executeTask");<br>
	 * serviceVO.setRequestProperty("taskName" , "getResultSet");<br> 
	 * serviceVO.setRequestProperty("resultType" , "");//"xml"返回字符串,其它值返回DAOResult<br>	 
	 * serviceVO.setRequestProperty("param" , param);<br>//或 ArrayList arrayList; serviceVO.setRequestProperty("param" , arrayList);
	 * serviceAgent.execute(serviceVO,"DAO");<br>
	 * System.out.println(serviceVO.getResponseObject("result"));
	 */
	public void executeTask(BaseServiceVO serviceVO) {
		try {
			String taskName = serviceVO.getRequestParameter("taskName");
			if(!DAOManager.existTask(taskName)) {
				serviceVO.setError("没有找到DAOTask["+taskName+"]的配置信息!");
				return;
			}
			// param may be an XML string or an ArrayList. A null param is not a String, so it
			// reaches the cast below and a null list is passed to the DAO; any other type fails
			// the cast and is caught as an error.
			Object obj = serviceVO.getRequestObject("param");
			String resultType = serviceVO.getRequestParameter("resultType");
			ArrayList paramList = null;
			if(obj instanceof String) {
				String paramXml = (String)obj;
				// Each ROW becomes an inner list holding its FIELD value attributes in document
				// order. For example, one ROW with FIELDs valued "a" and "b" gives [[a, b]]. An
				// empty string gives an empty outer list.
				paramList = new ArrayList();
				if(!StringUtil.isNullString(paramXml)){
					XmlNode[] nodes = XmlUtil.getElementNodeList(paramXml , "ROW");
					if(nodes != null && nodes.length > 0){
						for(int i = 0; i < nodes.length; i++){
							ArrayList temp = new ArrayList();
							XmlNode[] fieldNodes = XmlUtil.getElementNodeList(nodes[i].getValueStr() , "FIELD");
							for(int j = 0; j < fieldNodes.length; j++){
								fieldNodes[j].getAttribute("name");
								String value = fieldNodes[j].getAttribute("value");
								temp.add(value);
							}
							paramList.add(temp);
						}
					}
				}
			} else {
				paramList = (ArrayList)obj;
			}
			DAOResult drs = null;
			// The configured task type decides the call: "select" in any case runs dao.select, and
			// every other type runs dao.update.
			if("select".equalsIgnoreCase(DAOEnv.getInstance().getTaskDomain(taskName).getType())){
				drs = dao.select(taskName, paramList);				
			}else{
				drs = dao.update(taskName, paramList);
			}
			
			if(!drs.isSuccess()) {
				serviceVO.setError(drs.getError());
				return;
			}
			// "xml" returns drs.toString(); any other resultType, including none, returns the
			// DAOResult object itself.
			if("xml".equalsIgnoreCase(resultType)){
				serviceVO.setResponseObject("result" , drs.toString());
			}else{
				serviceVO.setResponseObject("result" , drs);
			}
		} catch(Exception ex) {
			log.error("系统错误，错误信息", ex);
			serviceVO.setError(ex.getMessage());
		}
	}


}
