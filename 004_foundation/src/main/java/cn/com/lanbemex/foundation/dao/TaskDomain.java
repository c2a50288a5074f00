package cn.com.lanbemex.foundation.dao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so the object stored in executor must be serializable for a TaskDomain to
 * serialize.
 */
public class TaskDomain implements Serializable{

	private Object				executor;	
	private ArrayList			sqlList;	// sql语句列表
	private String				name;		// 任务名称
	private String				databaseName;// 任务运行的数据库
	private String 				type; 		// 任务分类
	private boolean  			transaction; // 是否为事务任务
	private String              description;
	private boolean             batch;
	
	
	/**
     * @return Returns the batch.
     */
    public boolean isBatch() {
        return batch;
    }
    /**
     * 
     * @param batch batch to set.
     */
    public void setBatch(boolean batch) {
        this.batch = batch;
    }
    public boolean isTransaction() {
        return transaction;
    }
    public void setTransaction(boolean transaction) {
        this.transaction = transaction;
    }
    /**
	 * @return Returns the databaseName.
	 */
	public String getDatabaseName() {
		return databaseName;
	}
	
	public DatabaseDomain getDatabaseDomain(){
		// Looked up in DAOEnv on every call rather than cached, so it reflects the current
		// registration for databaseName.
		return DAOEnv.getInstance().getDatabaseDomain(databaseName);
	}
	
	/**
	 * @param databaseName The databaseName to set.
	 */
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
	/**
	 * @return Returns the executor.
	 */
	public Object getExecutor() {
		return executor;
	}
	/**
	 * @param executor The executor to set.
	 */
	public void setExecutor(Object executor) {
		this.executor = executor;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return Returns the sqlList.
	 */
	public ArrayList getSqlList() {
		return sqlList;
	}
	/**
	 * @param sqlList The sqlList to set.
	 */
	public void setSqlList(ArrayList sqlList) {
		this.sqlList = sqlList;
	}
	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }
    /**
     * 
     * @param description description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

	private String selector;      // 数据库选择器名称(DAOEnv中注册的DATABASE_SELECTOR)
	private String featureParam;  // 传给选择器的参数
	private String nodeXmlBody;   // 任务的配置XML

	/**
	 * 按选择器取任务运行的数据库;没有配置选择器时返回配置的数据库
	 */
	public String getDatabaseName(java.util.ArrayList param) {
		// A null or empty selector name, or a name DAOEnv does not resolve, falls back to the
		// configured databaseName. A selector receives that configured name along with
		// featureParam and the caller's param.
		IDatabaseSelector s = (selector == null || selector.length() == 0) ? null : DAOEnv.getInstance().getDatabaseSelector(selector);
		return s == null ? databaseName : s.selectDatabase(databaseName, featureParam, param);
	}
	public void setSelector(String selector) {
		this.selector = selector;
	}
	public void setFeatureParam(String featureParam) {
		this.featureParam = featureParam;
	}
	public void setNodeXmlBody(String nodeXmlBody) {
		this.nodeXmlBody = nodeXmlBody;
	}
}
