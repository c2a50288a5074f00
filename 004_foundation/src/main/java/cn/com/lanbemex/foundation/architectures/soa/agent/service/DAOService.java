/*
 * Database operations reached through BaseService dispatch by method name. They begin and end
 * transactions, run raw select and update SQL, and run named DAO tasks. Each one checks that the
 * named database or task is configured before calling the shared DAO. Results go under "result"
 * (or "recordcount" for updates), and failures become errors on the value object.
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
 * DAO过程调用类。<br>
 * 
 */
public class DAOService extends BaseService {
	/**
	 * One IDAO, taken from the factory when the class loads, is shared by every instance and every
	 * request.
	 */
	private static IDAO dao=DAOFactory.getInstance().getDao(); 
	private boolean existDatabase(String dbName){
		return (DAOManager.existDatabase(dbName));
	}
	
	public void beginTransaction(BaseServiceVO serviceVO){
		String databaseName = serviceVO.getRequestParameter("databaseName");
		// An unconfigured database name fails the request before the DAO is touched.
		if (!existDatabase(databaseName)){
			serviceVO.setError("没有找到数据库["+databaseName+"]的配置信息!");
			return ;
		}
		try{
			dao.beginTransaction(databaseName);
		}catch(Exception ex){
			serviceVO.setError("启动事务失败"+ex.getMessage());
		}
	}
	
	public void endTransaction(BaseServiceVO serviceVO){
		String databaseName=serviceVO.getRequestParameter("databaseName");
		if (!existDatabase(databaseName)){
			serviceVO.setError("没有找到数据库["+databaseName+"]的配置信息!");
			return ;
		}
		// The commit flag is false unless a non-empty "commit" parameter converts to true, and
		// that flag is what endTransaction receives.
		String commit=serviceVO.getRequestParameter("commit");
		boolean succ=false;
		if (!StringUtil.isNullString(commit)){
			succ=SysUtil.getBoolean(commit); 
		}
		try{
			dao.endTransaction(databaseName, succ);
		}catch(Exception ex){
			serviceVO.setError("结束事务失败"+ex.getMessage());
		}
	}
	
	/**
	 * 执行SQL语句查询。
	 * 
	 * @param serviceVO
	 */
	public void executeSelectSqlClause(BaseServiceVO serviceVO) {
		try{
			String databaseName=serviceVO.getRequestParameter("databaseName");
			if (!existDatabase(databaseName)){
				serviceVO.setError("没有找到数据库["+databaseName+"]的配置信息!");
				return ;
			}
			
			String sqlClause=serviceVO.getRequestParameter("sqlClause");	
			String resultType=serviceVO.getRequestParameter("resultType");
			String beanClass=serviceVO.getRequestParameter("beanClass");
			// Without paging parameters pageLines stays -1 and pageId 1; values are truncated from
			// doubles, so "20" or "20.0" give 20.
			int pageLines=-1;
			if (!StringUtil.isNullString(serviceVO.getRequestParameter("pageLines"))) pageLines=new Double(serviceVO.getRequestParameter("pageLines")).intValue();
			int pageId=1;
			if (!StringUtil.isNullString(serviceVO.getRequestParameter("pageId"))) pageId=new Double(serviceVO.getRequestParameter("pageId")).intValue();
			
			DAOResult drs=dao.executeSelectSqlClauseByDatabase(databaseName, "", sqlClause, pageLines,pageId);
			if (!drs.isSuccess()){
				serviceVO.setError(drs.getError());
				return;
			}
			
			// A null result type is made empty so it falls through to the default list of the
			// first SQL result.
			if (resultType==null) resultType="";
			if (resultType.equalsIgnoreCase("dataSet")){
				serviceVO.setResponseObject("result",drs.toDataSet(0));
			}else if (resultType.equalsIgnoreCase("xml")){
				serviceVO.setResponseObject("result",drs.toXml(0));
			}else if (resultType.equalsIgnoreCase("javabean")){
				// The "javabean" type requires beanClass, which is loaded and used to map the rows
				// of the first result.
				if (!StringUtil.isNullString(beanClass)){
					serviceVO.setResponseObject("result",drs.toJavaBeanList(0, ClassUtil.loadClass(beanClass)));
				}else{
					serviceVO.setError("beanClass不能为空!");
					return ;
				}
			}else if (resultType.equalsIgnoreCase("DAOResult")){
				serviceVO.setResponseObject("result",drs);				
			}else{//默认为map类型
				serviceVO.setResponseObject("result",drs.getFirstSqlResultList());
			}
		}catch(Exception ex){
			log.error(ex);
			serviceVO.setError(ex.getMessage());
			return ;
		}
	}
	
	/**
	 * 执行SQL语句更新。
	 * 
	 * @param serviceVO
	 */
	public void executeUpdateSqlClause(BaseServiceVO serviceVO) {
		try{
			String databaseName=serviceVO.getRequestParameter("databaseName");
			if (!existDatabase(databaseName)){
				serviceVO.setError("没有找到数据库["+databaseName+"]的配置信息!");
				return ;
			}
			
			String sqlClause=serviceVO.getRequestParameter("sqlClause");
			DAOResult drs=dao.executeUpdateSqlClauseByDatabase(databaseName, "", sqlClause);
			if (!drs.isSuccess()){
				serviceVO.setError(drs.getError());
				return ;
			}
			// The update count is taken from the first SQL result value.
			serviceVO.setResponseObject("recordcount",drs.getSqlResultValue(0));
			return ;
		}catch(Exception ex){
			log.error(ex);
			serviceVO.setError(ex.getMessage());
			return ;
		}
	}
	
	
	/*
	 * 执行DAOTask.
	 */
	public void executeTask(BaseServiceVO serviceVO){
		try{
			String taskName=serviceVO.getRequestParameter("taskName");
			if (!DAOManager.existTask(taskName)){
				serviceVO.setError("没有找到DAOTask["+taskName+"]的配置信息!");
				return ;
			}
			// The "param" object may be an XML string or an ArrayList of parameter rows.
			Object obj=serviceVO.getRequestObject("param");
			String resultType=serviceVO.getRequestParameter("resultType");
			ArrayList paramList=null;
			if (obj instanceof java.lang.String){
				String paramXml=(String)obj;
				//将xml转换为参数数组
				paramList=new ArrayList();
				if (!StringUtil.isNullString(paramXml)){
					// Each ROW element becomes one list of its FIELD value attributes in document
					// order; the name attribute is read but not used. Example: ROW with FIELD
					// value="1" and FIELD value="2" yields [["1","2"]]; an empty string yields an
					// empty list.
					XmlNode root_nodes[] = XmlUtil.getElementNodeList(paramXml, "ROW");
					if (root_nodes != null && root_nodes.length > 0){
			            for(int i = 0; i < root_nodes.length; i++){
			            	ArrayList temp=new ArrayList();
			                XmlNode childNodes[] = XmlUtil.getElementNodeList(root_nodes[i].getValueStr(), "FIELD");
			                for(int j = 0; j < childNodes.length; j++){
			                    childNodes[j].getAttribute("name");
			                    String value = childNodes[j].getAttribute("value");
			                    temp.add(value);
			                }
			                paramList.add(temp);
			            }
					}
				}
			}else{//java.util.ArrayList
				// Any non-string value is cast to ArrayList; a null passes through as null, and
				// other types throw and are reported in the catch below.
				paramList=(ArrayList)obj;
			}
			DAOResult drs=null;
			// The task's configured type chooses the path: "select" in any case runs select, and
			// any other type runs update.
			if ("select".equalsIgnoreCase(DAOEnv.getInstance().getTaskDomain(taskName).getType())){
				 drs=dao.select(taskName, paramList);
			}else{
				drs=dao.update(taskName, paramList);
			}
			if (!drs.isSuccess()){
				serviceVO.setError(drs.getError());
				return ;
			}
			// With "xml" the result is the DAOResult's string form; otherwise the DAOResult object
			// itself is returned.
			if ("xml".equalsIgnoreCase(resultType)){
				serviceVO.setResponseObject("result",drs.toString());
			}else{
				serviceVO.setResponseObject("result",drs);
			}
		}catch(Exception ex){
			log.error(ex);
			serviceVO.setError(ex.getMessage());
			return ;
		}
	}
}
