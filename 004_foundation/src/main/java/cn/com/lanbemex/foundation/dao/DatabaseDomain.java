/*
 * Holds the configuration of one named database as plain properties: JDBC driver, URL and
 * credentials, a pair of charset names, an optional DataSource or connection pool with its name, a
 * channel type and two tuning values. Every member is a field with a getter and setter and no
 * further logic. The defaults are false for inited, true for the charset-conversion flag and 1000
 * for batchCommit.
 */
package cn.com.lanbemex.foundation.dao;

import cn.com.lanbemex.foundation.pool.connectionpool.ConnectionPool;

import java.io.Serializable;

import javax.sql.DataSource;

public class DatabaseDomain implements Serializable
{
    private String name;//数据库名称
    private String driver;//数据库驱动名称
    private String url;//数据库jdbc URL

    /**
     * Charset name on the application side, paired with db_charset on the database side; both stay
     * null until set.
     */
    private String app_charset;
    private String db_charset;
    
    private String user;//用户名
    private String password;//用户密码
    private String dataSourceName;//数据源名称

    private String description;//描述信息

    /**
     * Starts false and changes only through setInited; no method in this class reads it.
     */
    private boolean inited = false;//数据源是否已经初始化

    /**
     * Stored as given; this class does not decide whether dataSource or jdlsConnectionPool
     * supplies connections.
     */
    private DataSource dataSource;//数据源

    private String connectChannel;//连接通道类型

    private String jdlsConnectionPoolName;//使用的连接池名称
    private ConnectionPool jdlsConnectionPool;//使用的连接池

    public DatabaseDomain()
    {

    }

    public String getApp_charset() {
		return app_charset;
	}

	public String getConnectChannel()
    {
        return connectChannel;
    }

    public DataSource getDataSource()
    {
        return dataSource;
    }

    public String getDataSourceName()
    {
        return dataSourceName;
    }

	/**
	 * Returns the db_charset.
	 * @return String
	 */
	public String getDb_charset() {
		return db_charset;
	}

	public String getDescription()
    {
        return description;
    }

    public String getDriver()
    {
        return driver;
    }

    public ConnectionPool getJdlsConnectionPool()
    {
        return jdlsConnectionPool;
    }

    public String getJdlsConnectionPoolName()
    {
        return jdlsConnectionPoolName;
    }

    public String getName()
    {
        return name;
    }

    public String getPassword()
    {
        return password;
    }

    public String getUrl()
    {
        return url;
    }

    public String getUser()
    {
        return user;
    }

    public boolean isInited()
    {
        return inited;
    }

	/**
	 * Sets the app_charset.
	 * @param app_charset The app_charset to set
	 */
	public void setApp_charset(String app_charset) {
		this.app_charset = app_charset;
	}

	public void setConnectChannel(String connectChannel)
    {
        this.connectChannel = connectChannel;
    }

    public void setDataSource(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public void setDataSourceName(String dataSourceName)
    {
        this.dataSourceName = dataSourceName;
    }

	/**
	 * Sets the db_charset.
	 * @param db_charset The db_charset to set
	 */
	public void setDb_charset(String db_charset) {
		this.db_charset = db_charset;
	}

	public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDriver(String driver)
    {
        this.driver = driver;
    }

    public void setInited(boolean inited)
    {
        this.inited = inited;
    }

    public void setJdlsConnectionPool(ConnectionPool jdlsConnectionPool)
    {
        this.jdlsConnectionPool = jdlsConnectionPool;
    }

    public void setJdlsConnectionPoolName(String jdlsConnectionPoolName)
    {
        this.jdlsConnectionPoolName = jdlsConnectionPoolName;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setUser(String user)
    {
        this.user = user;
    }


    /**
     * Defaults to true, so the conversion applies unless a configuration sets it to false.
     */
    private boolean formatLAppCharsetToDBCharset = true;//是否进行应用字符集到数据库字符集的转换
    /**
     * Number of statements per batch between commits; defaults to 1000, and the setter stores any
     * int without a range check.
     */
    private int batchCommit = 1000;//批处理每多少条提交一次
    public boolean isFormatLAppCharsetToDBCharset() {
        return formatLAppCharsetToDBCharset;
    }
    public void setFormatLAppCharsetToDBCharset(boolean b) {
        this.formatLAppCharsetToDBCharset = b;
    }
    public int getBatchCommit() {
        return batchCommit;
    }
    public void setBatchCommit(int batchCommit) {
        this.batchCommit = batchCommit;
    }
}
