package cn.com.lanbemex.foundation.dao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so every field, including the contents of parameterTypeList, must itself be
 * serializable for an instance to serialize.
 */
public class SqlDomain implements Serializable{
	private String			clause;				// 保存sql语句
	private String			description;		
	private int				index;				// 序列号
	private String			name;				// sql语句名称
	/**
	 * The getter and setter pass this list by reference. Changes a caller makes to it show up in
	 * this SqlDomain.
	 */
	private ArrayList		parameterTypeList;
	private String          type;               // sql语句的组类型
	/**
	 * Held as a String, not a boolean. How its text is read is left to whoever uses this domain.
	 */
	private String          usePreparedStatement;
	
	public boolean isRepeat() {
		return repeat;
	}
	
	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}
	
	/** 
	 * @return Returns the usePreparedStatement.
	 */
	public String getUsePreparedStatement() {
	    return usePreparedStatement;
	}
	/**
	 * 
	 * @param usePreparedStatement usePreparedStatement to set.
	 */
	public void setUsePreparedStatement(String usePreparedStatement) {
	    this.usePreparedStatement = usePreparedStatement;
	}
	
	/**
	 * Declared here, below its accessors; field position does not matter in Java.
	 */
	private boolean         repeat;				// 当前语句执行后是否要反复，重新执行当前语句
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return Returns the parameterTypeList.
	 */
	public ArrayList getParameterTypeList() {
		return parameterTypeList;
	}
	
	/**
	 * @param parameterTypeList The parameterTypeList to set.
	 */
	public void setParameterTypeList(ArrayList parameterTypeList) {
		this.parameterTypeList = parameterTypeList;
	}

	/**
	 * @return Returns the clause.
	 */
	public String getClause() {
		return clause;
	}
	
	/**
	 * @param clause The clause to set.
	 */
	public void setClause(String clause) {
		this.clause = clause;
	}
	
	/**
	 * @return Returns the index.
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * @param index The index to set.
	 */
	public void setIndex(int index) {
		this.index = index;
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
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	private int timeout; // 语句超时(秒),0为不限
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
