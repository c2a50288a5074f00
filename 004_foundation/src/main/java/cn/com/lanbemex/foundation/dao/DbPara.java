package cn.com.lanbemex.foundation.dao;

import java.io.Serializable;

/**
 * Database parameters
 */
public final class DbPara implements Serializable
{
	private String driverName   = null; 
	private String url          = null;
	private String user         = null;
	private String password     = null;

	private String testSqlClause = null;
	private String   initSqlClause;
	/**
	 * Interval in milliseconds, 0 by default; it can only be set, this class has no getter for it.
	 */
	private long     listenTimer  = 0; // 连接检测间隔(毫秒)
	/**
	 * Constructor for DbPara.
	 */
	public DbPara()
	{
		// All fields stay null and listenTimer 0 until set.
		super();
	}
	
	/**
	 * Constructor for DbPara.
	 */
	public DbPara(String DriverName,
	              String Url,
	              String user,
	              String password,
	              String testSqlClause,
	              String initSqlClause)
	{
		// This constructor leaves listenTimer at 0 and sets every other field from its arguments.
		super();
		this.driverName     = DriverName;
		this.url            = Url;
		this.user           = user;
		this.password       = password;
		this.testSqlClause  = testSqlClause;
		this.initSqlClause  = initSqlClause;
	}

	/**
	 * Returns the driverName.
	 * @return String
	 */
	public String getDriverName()
	{
		return driverName;
	}

	/**
	 * Returns the initSqlClause.
	 * @return String
	 */
	public String getInitSqlClause()
	{
		return initSqlClause;
	}

	/**
	 * Returns the password.
	 * @return String
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Returns the testSqlClause.
	 * @return String
	 */
	public String getTestSqlClause()
	{
		return testSqlClause;
	}

	/**
	 * Returns the dbUrl.
	 * @return String
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * Returns the dbUser.
	 * @return String
	 */
	public String getUser()
	{
		return user;
	}

	/**
	 * Sets the driverName.
	 * @param driverName The driverName to set
	 */
	public void setDriverName(String driverName)
	{
		this.driverName = driverName;
	}

	/**
	 * Sets the initSqlClause.
	 * @param initSqlClause The initSqlClause to set
	 */
	public void setInitSqlClause(String initSqlClause)
	{
		this.initSqlClause = initSqlClause;
	}

	/**
	 * Sets the password.
	 * @param password The password to set
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Sets the testSqlClause.
	 * @param testSqlClause The testSqlClause to set
	 */
	public void setTestSqlClause(String testSqlClause)
	{
		this.testSqlClause = testSqlClause;
	}

	/**
	 * Sets the dbUrl.
	 * @param dbUrl The dbUrl to set
	 */
	public void setUrl(String dbUrl)
	{
		this.url = dbUrl;
	}

	/**
	 * Sets the dbUser.
	 * @param dbUser The dbUser to set
	 */
	public void setUser(String dbUser)
	{
		this.user = dbUser;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
	    // Output looks like DatabasePara(driverName[d] -- url[u] -- user[x] -- password[p]); null
	    // fields print as null and the password appears as stored. testSqlClause, initSqlClause
	    // and listenTimer are left out.
	    StringBuffer result = new StringBuffer();
	
	    result.append("DatabasePara(");
	    result.append(new StringBuffer("driverName[").append(driverName).append("] -- ").toString());
	    result.append(new StringBuffer("url[").append(url).append("] -- ").toString());
	    result.append(new StringBuffer("user[").append(user).append("] -- ").toString());
	    result.append(new StringBuffer("password[").append(password).append("]").toString());
	    result.append(")");
	
	    return result.toString();
	}

	public void setListenTimer(long listenTimer)
	{
		this.listenTimer = listenTimer;
	}
}
