/*
 * Wraps BLOB operations that need a Connection with connection handling for one named database.
 * Each public method takes a connection for dbName from dao, passes it to the overload of the same
 * name that takes a Connection (reached through the parent class), and hands the connection back
 * in finally. A SQLException is logged and becomes false or null rather than being thrown. Both
 * fields come from the public constructor, and every method dereferences dao.
 */
package cn.com.lanbemex.foundation.dao;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * <p>内容摘要：DAO方式操作Oracle的Blob、Clob等大字段的工具类。</p>
 */
public class DAOOracleBlobClobUtil extends OracleBlobClobUtil
{
	/**
	 * <p>内容摘要：IDAO接口类的一个实例。</p>
	 * 
	 */
	protected IDAO dao = null;
	/**
	 * <p>内容摘要：数据库名称。</p>
	 * 
	 */
	protected String dbName = null;
	/**
	 * <p>内容摘要：构造函数。</p>
	 * 
	 */	
	private DAOOracleBlobClobUtil()
	{
		
	}
	/**
	 * <p>内容摘要：构造函数。</p>
	 * 
	 */		
	public DAOOracleBlobClobUtil(IDAO dao, String dbName)
	{
		// The private no-argument constructor leaves dao null, so only instances built here can
		// run the methods.
		this.dao = dao;
		this.dbName = dbName;
	}
	/**
	 * <p>内容摘要：对BLOB字段进行Append操作。</p>
	 * 
	 * @param sql 执行的SQL语句
	 * @param stream BLOB字段的内容
	 * @return 操作成功则返回true，否则返回false
	 */	
	public boolean appendBlob(String sql, InputStream stream)
	{
		Connection conn = null;
		try {
			conn = dao.getConnectionByDatabaseName(dbName);
		} catch (SQLException e) {
			log.error("获取数据库连接失败" + e.getMessage());
			// Returning here, before the second try, means the finally close is never reached when
			// no connection was obtained.
			return false;
		}
	    try {
	    	// The overload does the actual write; any SQLException it throws is logged and
	    	// reported as false.
	    	return this.appendBlob(sql, stream, conn);
	    } catch (SQLException e) {
	    	log.error(e.getMessage());
	    	return false;	        
	    } finally {
	    	try {
				dao.closeConnectionByDatabaseName(dbName, conn);
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
	    }	  
	}
	/**
	 * <p>内容摘要：读取blob中存储的内容。</p>
	 * 
	 * @param sql 执行的SQL语句
	 * @return 执行操作返回的二进制流
	 */	
	public byte[] readBlob(String sql)
	{
		Connection conn = null;
		try {
			conn = dao.getConnectionByDatabaseName(dbName);
		} catch (SQLException e) {
			log.error("获取数据库连接失败" + e.getMessage());
			// null stands for both a missing connection and a failed read, so callers cannot tell
			// the two apart.
			return null;
		}
		try {
			return this.readBlob(sql, conn);
		} catch (SQLException e) {
	    	log.error(e.getMessage());
	    	return null;	        
	    } finally {
	    	try {
				dao.closeConnectionByDatabaseName(dbName, conn);
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
	    }	
	}
	/**
	 * <p>内容摘要：对BLOB字段进行Replace操作。</p>
	 * 
	 * @param sql 执行的SQL语句
	 * @param stream BLOB字段的内容
	 * @return 操作成功则返回true，否则返回false
	 */
	public boolean replaceBlob(String sql, InputStream stream)
	{
		Connection conn = null;
		try {
			conn = dao.getConnectionByDatabaseName(dbName);
		} catch (SQLException e) {
			log.error("获取数据库连接失败" + e.getMessage());
			return false;
		}
	    try {
	    	// Same pattern as appendBlob: failures from the overload become false.
	    	return this.replaceBlob(sql, stream, conn);
	    } catch (SQLException e) {
	    	log.error(e.getMessage());
	    	return false;	        
	    } finally {
	    	try {
				dao.closeConnectionByDatabaseName(dbName, conn);
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
	    }	  
	}	
	/**
	 * <p>内容摘要：更新BLOB字段的值</p>
	 * 
	 * @param sql 执行的SQL语句
	 * @param condition sql的条件中的参数
	 * @param stream BLOB字段内容
	 * @return 处理成功则返回true，否则返回false
	 */
	public boolean updateBlob(String sql, String condition, InputStream stream)
	{
		Connection conn = null;
		try {
			conn = dao.getConnectionByDatabaseName(dbName);
		} catch (SQLException e) {
			log.error("获取数据库连接失败" + e.getMessage());
			return false;
		}
	    try {
	    	// condition is passed through unchanged to the overload alongside the stream.
	    	return this.updateBlob(sql, condition, stream, conn);
	    } catch (SQLException e) {
	    	log.error(e.getMessage());
	    	return false;	        
	    } finally {
	    	try {
				dao.closeConnectionByDatabaseName(dbName, conn);
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
	    }	  
	}
}
