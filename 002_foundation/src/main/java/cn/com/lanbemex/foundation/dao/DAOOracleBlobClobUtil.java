/*
 * Wraps the connection-taking operations of OracleBlobClobUtil so callers pass only SQL. Each
 * method borrows a connection for the configured database name from the IDAO, delegates to the
 * inherited overload, and returns the connection in a finally block. SQLException is logged
 * through the inherited log and becomes false or null instead of being thrown.
 */
package cn.com.lanbemex.foundation.dao;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * 为了方便使用OracleBlobClobUtil编写的包装类,该封装类是基于DAO框架
 */
public class DAOOracleBlobClobUtil extends OracleBlobClobUtil {
    protected IDAO dao = null;
    protected String dbName = null;

    /**
     * Private, so every instance is created with a dao and a database name.
     */
    private DAOOracleBlobClobUtil() {
    }
    
    public DAOOracleBlobClobUtil(IDAO dao, String dbName) {
        this.dao=dao;
        this.dbName=dbName;
    }
    
    public boolean appendBlob(String sql, InputStream in) {
        Connection conn;
        try {
            conn=dao.getConnectionByDatabaseName(dbName);
        } catch (SQLException ex) {
            log.error("获取数据库连接失败"+ex.getMessage(),ex);
            // When no connection is obtained the method returns before the try whose finally
            // closes it, so close is only called on a connection that was handed out.
            return false;
        }
        try {
            return appendBlob(sql,in,conn);
        } catch (SQLException ex1) {
            log.error(ex1.getMessage(),ex1);
            return false;
        }finally {
            // The connection goes back through the dao by database name; a failure there is logged
            // and does not change the result already chosen.
            try {
                dao.closeConnectionByDatabaseName(dbName,conn);
            } catch (SQLException ex2) {
                log.error(ex2.getMessage(),ex2);                
            }
        }
    }

    public byte[] readBlob(String sql) {
        Connection conn;
        try {
            conn=dao.getConnectionByDatabaseName(dbName);
        } catch (SQLException ex) {
            log.error("获取数据库连接失败"+ex.getMessage(),ex);
            return null;
        }
        try {
            // A null result here means a failed connection, an SQL error, or a null from the
            // inherited readBlob.
            return readBlob(sql,conn);
        } catch (SQLException ex1) {
            log.error(ex1.getMessage(),ex1);
            return null;
        }finally {
            try {
                dao.closeConnectionByDatabaseName(dbName,conn);
            } catch (SQLException ex2) {
                log.error(ex2.getMessage(),ex2);                
            }
        }
    }

    public boolean replaceBlob(String sql, InputStream in) {
        Connection conn;
        try {
            conn=dao.getConnectionByDatabaseName(dbName);
        } catch (SQLException ex) {
            log.error("获取数据库连接失败"+ex.getMessage(),ex);
            return false;
        }
        try {
            return replaceBlob(sql,in,conn);
        } catch (SQLException ex1) {
            log.error(ex1.getMessage(),ex1);
            return false;
        }finally {
            try {
                dao.closeConnectionByDatabaseName(dbName,conn);
            } catch (SQLException ex2) {
                log.error(ex2.getMessage(),ex2);                
            }
        }        
    }

    public boolean updateBlob(String sqlBlobLob, String updateSql,
        InputStream in) {
            Connection conn;
            try {
                conn=dao.getConnectionByDatabaseName(dbName);
            } catch (SQLException ex) {
                log.error("获取数据库连接失败"+ex.getMessage(),ex);
                return false;
            }
            try {
                // Both statements go, in this order, to the inherited updateBlob on one shared
                // connection.
                return updateBlob(sqlBlobLob,updateSql,in,conn);
            } catch (SQLException ex1) {
                log.error(ex1.getMessage(),ex1);
                return false;
            }finally {
                try {
                    dao.closeConnectionByDatabaseName(dbName,conn);
                } catch (SQLException ex2) {
                    log.error(ex2.getMessage(),ex2);                
                }
            }
    }    
}
