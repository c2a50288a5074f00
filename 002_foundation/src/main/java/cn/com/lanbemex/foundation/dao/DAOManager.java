/*
 * Routes every DAO task and ad hoc SQL string through a shared DAOManager singleton. The singleton
 * opens connections over one of four configured channels (jdbc, appserver, appsource or a named
 * pool), runs the statements, and turns result sets into lists of converted Java objects inside a
 * DAOResult. The public select, insert, update and delete calls all go through execute(), which
 * hands the task to a configured executor, runs it as a batch, or walks its SQL list and sends
 * each entry to the query, update or procedure path. Each path borrows a connection with
 * getConnectionByDatabaseName and hands it back with closeConnectionByDatabaseName, so a
 * connection that beginTransaction registered for the current thread is reused and stays open
 * until endTransaction. Static maps shared by all threads hold a per-database open-connection
 * counter and the per-thread transaction connections. The static daoEnv that most methods read is
 * set only by getInstance, so getInstance must run first.
 */
package cn.com.lanbemex.foundation.dao;

import cn.com.lanbemex.foundation.appserver.AppServerMgr;
import cn.com.lanbemex.foundation.appsource.AppDataSourceMgr;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.connectionpool.ConnectionPool;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.NamingException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: DAOManager
 * </p>
 * <p>
 * Description: 完成数据库连接的管理，对DAO对象维护的数据库连接的获取和关闭操作
 * 系统增加连接可以允许通过不同的通道连接当前的数据库dbDomain.getConnectChannel()
 * 这些参数是:jdbc,appserver,appsource,jdls
 * jdbc:jdbc连接,是通过DriverManager来获得的连接
 * appserver:通过JNDI获得的连接
 * appsource:通过JDLS公用平台的JDLSDataSource获得的连接
 * jdls:从连接池中获得数据链接,需要配置连接池
 * </p>
 */
public class DAOManager implements IDAO {

    /**
     * 当前的数据库连接数
     */
    private static HashMap current_connection_count_map = new HashMap();

    /**
     * 当前的事务链接 结构如下: current_connection_map:HashMap(数据库名称->HashMap) HashMap:(线程名称->连接)
     */
    private static HashMap current_transaction_connection_map = new HashMap();

    /**
     * 系统配置的环境(静态变量)
     */
    private static DAOEnv daoEnv = null;

    /**
     * Log对象
     */
    private static final transient Log log = LogFactory
            .getLog(DAOManager.class.getName());

    /**
     * Logger under a fixed name, separate from the class logger. writeDAOLogFile sends generated
     * SQL text here in debug mode, and failing statements log their clause and parameters here as
     * well.
     */
    private static final Log sqlLog = LogFactory.getLog("_dao_executor_log");

    /**
     * DAOManager对象
     */
    private static DAOManager daoManager = null;

    /**
     * 获得当前的数据库连接数目
     * 
     * @param databaseName
     *            String
     * @return int
     */
    public int getCurrentConnectionCount(String databaseName) {
        // Reads the counter without taking the map's lock. A database that incConnection has never
        // seen reports 0.
        if (current_connection_count_map.containsKey(databaseName)) {
            return ((Integer) current_connection_count_map.get(databaseName))
                    .intValue();
        } else {
            return 0;
        }
    }

    /**
     * 增加某个数据库的数据库连接
     * 
     * @param databaseName
     *            String
     */
    private void incConnection(String databaseName) {
        // The lock makes read-then-put a single atomic step, so two threads opening connections on
        // the same database cannot both read 3 and both write 4. The first call for a database
        // stores 1.
        synchronized (current_connection_count_map) {
            int now_count = 0;
            if (current_connection_count_map.containsKey(databaseName)) {
                now_count = ((Integer) current_connection_count_map
                        .get(databaseName)).intValue();
            }
            current_connection_count_map.put(databaseName, new Integer(
                    now_count + 1));
        }
    }

    /**
     * 数据库减少一个连接
     * 
     * @param databaseName
     *            String
     */
    private void decConnection(String databaseName) {
        // Same lock and same pattern as incConnection. The value is not clamped at zero, so a
        // close for a database that was never counted stores -1.
        synchronized (current_connection_count_map) {
            int now_count = 0;
            if (current_connection_count_map.containsKey(databaseName)) {
                now_count = ((Integer) current_connection_count_map
                        .get(databaseName)).intValue();
            }
            current_connection_count_map.put(databaseName, new Integer(
                    now_count - 1));
        }
    }

    /**
     * 取得并发连接数
     * 
     * @param databaseName
     *            String
     * @return int
     */
    public int getConcurrentConnectionCount(String databaseName) {
        // Takes the same lock as incConnection and decConnection, so the value it returns is never
        // read in the middle of an update.
        int now_count = 0;
        synchronized (current_connection_count_map) {
            if (current_connection_count_map.containsKey(databaseName)) {
                now_count = ((Integer) current_connection_count_map
                        .get(databaseName)).intValue();
            }
        }
        return now_count;
    }

    /**
     * <p>
     * Title: DAOManager
     * </p>
     * <p>
     * Description: 构造函数
     * </p>
     */
    protected DAOManager() {
    }

    /**
     * Gives a shallow copy. The static maps and environment stay shared between copies. If
     * Object.clone rejects the object as not Cloneable, null is returned.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * 判断DAOManager对象有没有进行过初始化
     * 
     * @return boolean
     */
    public static boolean isInited() {
        // The singleton field is only assigned in getInstance(String), so this stays false until
        // some getInstance call has run.
        return daoManager != null;
    }

    /**
     * 判断系统中有没有定义一个数据库的名称
     * 
     * @param databaseName
     *            String
     * @return boolean
     */
    public static boolean existDatabase(String databaseName) {
        // Before initialisation daoEnv is still null, so the answer is false without touching it.
        // After that, the answer is whether DAOEnv holds a DatabaseDomain under the name.
        if (isInited()) {
            if (daoEnv.getDatabaseDomain(databaseName) != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断系统种有没有定义当前的任务对象
     * 
     * @param taskName
     *            String
     * @return boolean
     */
    public static boolean existTask(String taskName) {
        // Same guard as existDatabase, applied to the task definitions held by DAOEnv.
        if (isInited()) {
            if (daoEnv.getTaskDomain(taskName) != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 获得DAOManager的实例
     * 
     * @return DAOManager
     */
    public static DAOManager getInstance() {
        // On the first use this initialises with a null configuration path. Later calls return the
        // existing instance and do not reload configuration.
        if (daoManager == null) {
            return getInstance(null);
        } else {
            return daoManager;
        }
    }

    /**
     * 获得配置文件DAO配置文件所在的目录的DAOManager,然后调用init()获得初始化的 DAOManager对象
     * 
     * @param configFilePath
     *            String
     * @return DAOManager
     */
    public static DAOManager getInstance(String configFilePath) {
        // Every call builds a new instance and reloads DAOEnv, replacing the shared singleton. The
        // counters and transaction maps are static, so they survive the replacement. init() skips
        // any DatabaseDomain whose isInited flag is already set.
        daoManager = new DAOManager();
        daoEnv = DAOEnv.getInstance(configFilePath);
        daoManager.init();
        return daoManager;
    }

    /**
     * 根据BEAN配置文件内容进行初始化
     */
    private void init() {
        // Visits every configured database in list order. A failure on one database is logged
        // inside the per-domain init and does not stop the rest.
        ArrayList al = daoEnv.getDatabaseList();
        for (int i = 0; i < al.size(); i++) {
            init((DatabaseDomain) al.get(i));
        }
    }

    /**
     * 根据BEAN配置文件内容根据不同的连接通道进行初始化
     * 
     * @param dbDomain
     *            DatabaseDomain
     */
    private void init(DatabaseDomain dbDomain) {
        // Already-initialised domains are skipped. Channel names are compared ignoring case. Any
        // value other than jdbc, appserver or appsource is treated as the pool channel, and that
        // branch never sets the inited flag, so the domain is checked again on every later init
        // pass.
        if (dbDomain.isInited()) {
            // 如果已经被初始化了,就不应该被再次初始化
            return;
        } else {
            if (dbDomain.getConnectChannel().equalsIgnoreCase("jdbc")) {
                initDriver(dbDomain);
            } else if (dbDomain.getConnectChannel().equalsIgnoreCase(
                    "appserver")) {
                initDataSource(dbDomain);
            } else if (dbDomain.getConnectChannel().equalsIgnoreCase(
                    "appsource")) {
                initAppDataSource(dbDomain);
            } else {
                // jdls的情况,只检查PoolConfig中是否配置了对应的连接池
                if (!PoolManager.existConnectionPool(dbDomain
                        .getJdlsConnectionPoolName())) {
                    // A missing pool is only logged at debug level and nothing is thrown, so
                    // initialisation of the other databases carries on.
                    LogMgr
                            .debug(
                                    this.getClass(),
                                    "严重警告::在初始化Database["
                                            + dbDomain.getName()
                                            + "]的连接方式时,系统发现"
                                            + "JdlsConnectionPoolName["
                                            + dbDomain
                                                    .getJdlsConnectionPoolName()
                                            + "]在PoolConfig中不存在或PoolManager没有被实例化!"
                                            + "请详细检查配置信息!");
                } else {
                    // Keeps a direct reference to the named pool on the domain, so
                    // getJdlsPoolConnection and closeTrueConnectionByDatabaseName do not have to
                    // look it up in PoolManager again.
                    dbDomain.setJdlsConnectionPool(PoolManager.getPoolManagerInstance()
                            .getConnectionPool(dbDomain.getJdlsConnectionPoolName()));
                }
            }
        }
    }

    /**
     * 根据BEAN配置文件内容装载Driver(JDBC直接连接)
     * 
     * @param dbDomain
     *            DatabaseDomain
     */
    private void initDriver(DatabaseDomain dbDomain) {
        // Loading the driver class lets a JDBC driver register itself with DriverManager, and
        // newInstance also builds one instance of it.
        log.debug("initing... Driver:" + dbDomain.getDriver());
        try {
            Class.forName(dbDomain.getDriver()).newInstance();
            log.debug("success inited Driver !!!");
            // The flag is set only when loading and instantiation both succeed, so a driver that
            // failed to load is tried again on the next init pass.
            dbDomain.setInited(true);
        } catch (InstantiationException e) {
            // Each failure is logged and swallowed. The domain stays uninitialised, and
            // getDriverConnection will later fail inside DriverManager.getConnection.
            log.error("cannot register driver:" + dbDomain.getDriver()
                    + "  InstantiationException:" + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            log.error("cannot register driver:" + dbDomain.getDriver()
                    + "  ClassNotFoundException:" + e.getMessage(), e);
        } catch (IllegalAccessException e) {
            log.error("cannot register driver:" + dbDomain.getDriver()
                    + "  IllegalAccessException:" + e.getMessage(), e);
        }
    }

    /**
     * 装载DataSource
     * 
     * @param dbDomain
     *            DatabaseDomain
     */
    private void initAppDataSource(DatabaseDomain dbDomain) {
        log.debug("loading... App DataSource:" + dbDomain.getDataSource());
        // Looks up the data source by its configured name through AppDataSourceMgr and stores it
        // on the domain. The domain is then marked inited whatever the lookup returned.
        dbDomain.setDataSource(AppDataSourceMgr.getDataSource(dbDomain
                .getDataSourceName()));
        log.debug("success loaded App DataSource !!!");
        dbDomain.setInited(true);
    }

    /**
     * 根据BEAN配置文件内容装载DataSource(应用服务器)
     * 
     * @param dbDomain
     *            DatabaseDomain
     */
    private void initDataSource(DatabaseDomain dbDomain) {
        log.debug("loading... server DataSource:" + dbDomain.getDataSource());
        try {
            // JNDI lookup through AppServerMgr. A NamingException leaves the domain uninitialised
            // and without a data source.
            dbDomain.setDataSource(AppServerMgr.getDataSource(dbDomain
                    .getDataSourceName()));
            log.debug("success loaded server DataSource !!!");
            dbDomain.setInited(true);
        } catch (NamingException ne) {
            log.error(
                    "cannot get connection from server datasource:" + ne, ne);
        }
    }

    /**
     * 通过JDBC获得数据库驱动
     * 
     * @param dbDomain
     *            DatabaseDomain
     * @throws SQLException
     * @return Connection
     */
    private Connection getDriverConnection(DatabaseDomain dbDomain)
            throws SQLException {
        // Every call opens a new physical connection with the configured URL, user and password.
        // Nothing is pooled on this channel.
        Connection conn = DriverManager.getConnection(dbDomain.getUrl(),
                dbDomain.getUser(), dbDomain.getPassword());
        log.debug("get connection from Driver:" + conn);
        return conn;
    }

    /**
     * 从AppDataSource获得数据库连接
     * 
     * @param dbDomain
     *            DatabaseDomain
     * @throws SQLException
     * @return Connection
     */
    private Connection getAppDataSourceConnection(DatabaseDomain dbDomain)
            throws SQLException {
        Connection conn = null;
        // Uses the data source that initAppDataSource stored on the domain.
        conn = dbDomain.getDataSource().getConnection();
        log.debug("get connection from datasource:" + dbDomain.getDataSource());
        return conn;
    }

    /**
     * 从DataSource获得数据库连接
     * 
     * @param dbDomain
     *            DatabaseDomain
     * @throws SQLException
     * @return Connection
     */
    private Connection getDataSourceConnection(DatabaseDomain dbDomain)
            throws SQLException {
        Connection conn = null;
        // Uses the data source that initDataSource found through JNDI.
        conn = dbDomain.getDataSource().getConnection();
        log.debug("get connection from datasource:" + conn);
        return conn;
    }

    /**
     * 从JDLS的连接池获得连接
     * 
     * @param dbDomain
     *            DatabaseDomain
     * @throws SQLException
     * @return Connection
     */
    private Connection getJdlsPoolConnection(DatabaseDomain dbDomain)
            throws SQLException {
        // The pool reference was set by init(DatabaseDomain) from the configured pool name.
        ConnectionPool pool = dbDomain.getJdlsConnectionPool();
        long start = System.currentTimeMillis();
        // Polls every 10 ms while the pool reports no free space. An interrupt during the sleep is
        // swallowed and polling goes on.
        while (pool.noSpace()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
            }
            long wasteTime = System.currentTimeMillis() - start;
            // The wait is measured in milliseconds from entry to this method. For example, with a
            // pool time_out of 3000 the loop gives up after about 300 polls and throws a
            // SQLException.
            if (wasteTime >= pool.getPoolPara().getTime_out()) {
                // 如果当前时刻和开始进入的时刻相隔的时间超过了连接池设定的超时时间,就抛出异常;
                throw new SQLException("从连接池["
                        + pool
                        + "]获取数据库["
                        + dbDomain.getName()
                        + "]连接超时! 连接池中连接数为：");
            }
        }
        Connection conn = null;
        conn = pool.getConnection();
        // A null or already-closed connection is first given back to the pool, and then a
        // SQLException reports the database as unreachable.
        if (conn == null || conn.isClosed()) {
            pool.returnConnection(conn);
            throw new SQLException("数据库[" + dbDomain.getName() + "]连接不上!");
        } else {
            log.debug("get connection from JdlsConnectionPool:" + conn);
            return conn;
        }
    }

    /**
     * 根据当前的任务名称获得相应数据库的链接
     * 
     * @param taskName
     *            String
     * @throws SQLException
     * @return Connection
     */
    public Connection getConnectionByTaskName(String taskName)
            throws SQLException {
        // Resolves the task's configured database and delegates, so an open transaction on that
        // database is honoured here too.
        TaskDomain task = this.getTaskDomain(taskName);
        return this.getConnectionByDatabaseName(task.getDatabaseName());
    }

    /**
     * 根据任务名称找到任务对象
     * 
     * @param taskName
     *            String
     * @return TaskDomain
     */
    public TaskDomain getTaskDomain(String taskName) {
        // Reads through DAOEnv.getInstance() instead of the static daoEnv field.
        return DAOEnv.getInstance().getTaskDomain(taskName);
    }

    /**
     * 获得相应数据库的连接
     * 
     * @param databaseName
     *            String
     * @throws SQLException
     * @return Connection
     */
    public Connection getConnectionByDatabaseName(String databaseName)
            throws SQLException {
        // 当前线程上存在对应数据库的事务连接时,直接使用该事务连接
        if (existCurrentTransactionConnection(databaseName)) {
            // The transaction connection is shared by every DAO call on this thread. Callers must
            // release it through closeConnectionByDatabaseName, which leaves it open.
            Connection conn = getCurrentTransactionConnection(databaseName);
            return conn;
        } else {
            return getTrueConnectionByDatabaseName(databaseName);
        }
    }

    /**
     * 获得相应数据库的连接(这个方法取得的是不是事务链接)
     * 
     * @param databaseName
     *            String
     * @throws SQLException
     * @return Connection
     */
    public Connection getTrueConnectionByDatabaseName(String databaseName)
            throws SQLException {
        // Looks up the database configuration map directly. An unknown name is logged and raised
        // as a SQLException before any channel is touched.
        DatabaseDomain dbDomain = (DatabaseDomain) DAOEnv.getInstance()
                .getDatabaseMap().get(databaseName);
        if (dbDomain == null) {
            LogMgr.debug(this.getClass(), "没有找到数据库[" + databaseName + "]对应的配置,"
                    + "请检查配置文件,然后重新初始化!");
            throw new SQLException("没有找到数据库[" + databaseName + "]对应的配置,"
                    + "请检查配置文件,然后重新初始化!");
        } else {
            Connection result = null;
            // Same channel dispatch as init(DatabaseDomain): any value other than the three named
            // channels is served by the pool.
            if (dbDomain.getConnectChannel().equalsIgnoreCase("jdbc")) {
                result = getDriverConnection(dbDomain);
            } else if (dbDomain.getConnectChannel().equalsIgnoreCase(
                    "appserver")) {
                result = getDataSourceConnection(dbDomain);
            } else if (dbDomain.getConnectChannel().equalsIgnoreCase(
                        "appsource")) {
                result = getAppDataSourceConnection(dbDomain);
            } else {
                result = getJdlsPoolConnection(dbDomain);
            }
            long start = System.currentTimeMillis();
            // The counter only goes up after a connection was actually obtained, so a failed open
            // is never counted. Every successful call must be matched by
            // closeTrueConnectionByDatabaseName to keep the counter balanced.
            incConnection(databaseName);
            if (log.isDebugEnabled()) {
                log.debug("get connection[autoCommit is "+result.getAutoCommit()+"] from database[" + databaseName
                        + "],current connections is "
                        + this.getCurrentConnectionCount(databaseName)
                        + " incConnection wastetime:"
                        + (System.currentTimeMillis() - start) + ";\r\n");
            }
            return result;
        }
    }

    /**
     * 根据当前的任务名称找到相应的数据库名称关闭数据库的连接
     * 
     * @param taskName
     *            String
     * @param conn
     *            Connection
     * @throws SQLException
     */
    public void closeConnectionByTaskName(String taskName, Connection conn)
            throws SQLException {
        // Resolves the task's database and delegates, so transaction connections are left open in
        // the same way.
        TaskDomain task = getTaskDomain(taskName);
        closeConnectionByDatabaseName(task.getDatabaseName(), conn);
    }

    /**
     * 关闭数据库连接(如果当前的线程中已经有事务连接,返回)
     * 
     * @param databaseName
     *            String
     * @param conn
     *            Connection
     * @throws SQLException
     */
    public void closeConnectionByDatabaseName(String databaseName,
            Connection conn) throws SQLException {
        // When the current thread holds a transaction connection for this database, nothing is
        // closed, whichever connection was passed in. The transaction connection lives on until
        // endTransaction releases it.
        if (existCurrentTransactionConnection(databaseName)) {
            return;
        } else {
            closeTrueConnectionByDatabaseName(databaseName, conn);

        }
    }

    /**
     * 关闭真实的数据库连接(不论当前的线程中有没有事务连接)
     * 
     * @param databaseName
     *            String
     * @param conn
     *            Connection
     * @throws SQLException
     */
    public void closeTrueConnectionByDatabaseName(String databaseName,
            Connection conn) throws SQLException {
        // Reads the configuration through DAOEnv.getInstance(), like
        // getTrueConnectionByDatabaseName.
        DatabaseDomain dbDomain = DAOEnv.getInstance().getDatabaseDomain(databaseName);
        boolean autocommit = true;
        // The auto-commit state is captured only for the debug line below, and only while the
        // connection can still answer.
        if (conn != null && !conn.isClosed()) {
            autocommit = conn.getAutoCommit();
        }
        // Only the literal channel jdls hands the connection back to the pool. Every other channel
        // value closes it outright.
        if (dbDomain.getConnectChannel().equalsIgnoreCase("jdls")) {
            dbDomain.getJdlsConnectionPool().returnConnection(conn);
        } else {
            conn.close();
        }
        long start = System.currentTimeMillis();
        // The counter goes down after the release, whichever branch ran.
        decConnection(databaseName);
        if (log.isDebugEnabled()) {
            log.debug("close connection[autoCommit is "+autocommit+"] from database[" + databaseName
                    + "],current connections is "
                    + this.getCurrentConnectionCount(databaseName)
                    + " decConnection wastetime:"
                    + (System.currentTimeMillis() - start) + ";\r\n");
        }
    }

    /**
     * 寻找字符串s中包含指定字符串t的个数
     * 
     * @param s
     *            String
     * @param t
     *            String
     * @return int
     */
    private int findStrCount(String s, String t) {
        // Counts non-overlapping occurrences by cutting the string after each match. For example,
        // s = "a=? and b=?" with t = "?" gives 2. Prepared statements use this count to decide how
        // many parameters to bind, so a ? inside a quoted literal counts as well.
        int result = 0;
        int i = s.indexOf(t);
        while (i != -1) {
            result++;
            s = s.substring(i + t.length());
            i = s.indexOf(t);
        }
        return result;
    }

    /**
     * 为PreparedStatement对象设置最终执行的参数
     * 
     * @param pstmt
     *            PreparedStatement
     * @param param
     *            ArrayList
     * @param type
     *            ArrayList
     * @param size
     *            int
     * @throws SQLException
     */
    private void setParam(String databaseName, PreparedStatement pstmt,
            ArrayList param, ArrayList type, int size) throws SQLException {
        // type与param必须一致,如果有type就接受type中的数据类型,如果没有,就默认按字符串处理
        String temp1 = "String";
        // The declared type carries over. When the type list is shorter than size, the last type
        // read keeps applying to later parameters, except after the default branch, which resets
        // it to String. For example, types ["Integer"] with size 3 bind all three values as
        // Integer.
        if (param != null) {
            for (int i = 0; i < size; i++) {
                // A null type list means every parameter takes the default character-stream
                // branch.
                if (type != null && type.size() >= i + 1) {
                    temp1 = (String) type.get(i);
                }
                if (temp1.equalsIgnoreCase("Integer")) {
                    // JDBC parameter indexes start at 1, hence i + 1 against the 0-based list.
                    // Each branch casts the value to the declared wrapper type, so a mismatch
                    // raises ClassCastException.
                    pstmt.setInt(i + 1, ((Integer) param.get(i)).intValue());
                } else if (temp1.equalsIgnoreCase("Long")) {
                    pstmt.setLong(i + 1, ((Long) param.get(i)).longValue());

                } else if (temp1.equalsIgnoreCase("Date")) {
                    // The value must already be a java.sql.Date. No conversion from strings
                    // happens here.
                    pstmt.setDate(i + 1, (Date) param.get(i));

                } else if (temp1.equalsIgnoreCase("Float")) {
                    pstmt.setFloat(i + 1, ((Float) param.get(i)).floatValue());
                } else if (temp1.equalsIgnoreCase("Double")) {
                    pstmt
                            .setDouble(i + 1, ((Double) param.get(i))
                                    .doubleValue());
                } else if (temp1.equalsIgnoreCase("Clob")) {
                    // Text is first converted to the database charset, then sent as a character
                    // stream whose length is the converted string's char count.
                    String temp = (String) formatAppCharsetToDBCharset(
                            databaseName, (String) param.get(i));
                    pstmt.setCharacterStream(i + 1, new StringReader(temp),
                            temp.length());
                } else if (temp1.equalsIgnoreCase("Blob")) {
                    // The bytes are streamed whole. The length passed is the array length.
                    byte[] temp = (byte[]) param.get(i);
                    pstmt.setBinaryStream(i + 1, new ByteArrayInputStream(temp),
                            temp.length);
                } else if (temp1.equalsIgnoreCase("Reader")) {
                    // Same handling as Clob: charset-converted text bound as a character stream.
                    String temp = (String) formatAppCharsetToDBCharset(
                            databaseName, (String) param.get(i));
                    pstmt.setCharacterStream(i + 1, new StringReader(temp),
                            temp.length());
                } else if (temp1.equalsIgnoreCase("Stream")) {
                    // Same handling as Blob: raw bytes bound as a binary stream.
                    byte[] temp = (byte[]) param.get(i);
                    pstmt.setBinaryStream(i + 1, new ByteArrayInputStream(temp),
                            temp.length);
                } else if (temp1.equalsIgnoreCase("Boolean")) {
                    pstmt.setBoolean(i + 1, ((Boolean) param.get(i))
                            .booleanValue());
                } else {
                    // Every other type name, String included, lands here. The value must be a
                    // String or null. formatAppCharsetToDBCharset turns null into an empty string,
                    // so a null parameter binds as "".
                    String value = (String) formatAppCharsetToDBCharset(
                            databaseName, (String) param.get(i));
                    pstmt.setCharacterStream(i + 1, new StringReader(value),
                            value.length());
                    temp1 = "String";
                }
            }
        }
    }

    /**
     * Chooses each binding from the value's runtime class rather than from a declared type list.
     * Integer, Long, Float, Double and Boolean bind natively. Everything else is cast to String
     * and bound as a charset-converted character stream, with null becoming "".
     */
    private void setParamByValue(String databaseName,
            PreparedStatement pstmt, ArrayList paramList) throws SQLException {
        if (paramList != null) {
            // 参数按照对象的实际类型被set进去
            Object obj = null;
            int size = paramList.size();
            for (int i = 0; i < size; i++) {
                obj = paramList.get(i);
                if (obj instanceof Integer) {
                    pstmt.setInt(i + 1, ((Integer) obj).intValue());
                } else if (obj instanceof Long) {
                    pstmt.setLong(i + 1, ((Long) obj).longValue());
                } else if (obj instanceof Float) {
                    pstmt.setFloat(i + 1, ((Float) obj).floatValue());
                } else if (obj instanceof Double) {
                    pstmt.setDouble(i + 1, ((Double) obj).doubleValue());
                } else if (obj instanceof Boolean) {
                    pstmt.setBoolean(i + 1, ((Boolean) obj).booleanValue());
                } else {
                    String value = (String) formatAppCharsetToDBCharset(
                            databaseName, (String) obj);
                    pstmt.setCharacterStream(i + 1, new StringReader(value),
                            value.length());
                }
            }
        }
    }

    /**
     * 获得输入参数的类型,主要是为如何正确转换为SQL语句的参数进行服务
     * 
     * @param param
     *            Object
     * @return String
     */
    private String getInputParamType(Object param) {
        // Used by replaceSqlParam when no declared type exists for a position. A java.sql.Date
        // maps to "Date", which transParam has no branch for, so dates end up as quoted text.
        if (param instanceof String) {
            return "String";
        } else if (param instanceof Integer) {
            return "Integer";
        } else if (param instanceof Double) {
            return "Double";
        } else if (param instanceof Float) {
            return "Float";
        } else if (param instanceof Long) {
            return "Long";
        } else if (param instanceof Date) {
            return "Date";
        } else {
            return "unknown";
        }
    }

    /**
     * 将输入参数按照数据类型进行转换
     * 
     * @param param
     *            Object
     * @param type
     *            String
     * @return String
     */
    private String transParam(Object param, String type) {
        // SQL NULL is emitted for a null value. The text type inserts the value's toString
        // verbatim, with no quoting.
        if (param == null) {
            return "null";
        } else if (type.equalsIgnoreCase("text")) {
            return param.toString();
        } else if (type.equalsIgnoreCase("Clob")) {
            // Clob and Blob values become empty-LOB constructors in the SQL.
            // executeUpdateByStatement writes their real content afterwards through the LOB
            // locators.
            return "EMPTY_CLOB()";
        } else if (type.equalsIgnoreCase("Blob")) {
            return "EMPTY_BLOB()";
        } else if (type.equalsIgnoreCase("Integer")) {
            // Goes through Double and truncates toward zero: "3.7" gives 3 and "-2.5" gives -2. A
            // non-numeric value throws NumberFormatException out of replaceSqlParam.
            return String.valueOf(new Double(param.toString()).intValue());
        } else if (type.equalsIgnoreCase("Long")) {
            // Long, Float and Double all share one check, so "12" and "12.5" are accepted alike
            // for any of them.
            return toNumericLiteral(param);
        } else if (type.equalsIgnoreCase("Float")) {
            return toNumericLiteral(param);
        } else if (type.equalsIgnoreCase("Double")) {
            return toNumericLiteral(param);
        } else {
            // In the default branch, the text null in any letter case also becomes an unquoted SQL
            // NULL rather than a string.
            if (String.valueOf(param).equalsIgnoreCase("null")) {
                return "null";
            }
            // The value is passed through SqlFormat.analyseString before it is wrapped in single
            // quotes.
            return "'"
                    + SqlFormat.analyseString(String.valueOf(param)) + "'";
        }
    }

    /**
     * 将数值参数转换为SQL中的数值常量,参数内容必须是合法的数字
     * 
     * @param param
     *            Object
     * @return String
     */
    private String toNumericLiteral(Object param) {
        // A Number is emitted through its own toString.
        if (param instanceof Number) {
            return param.toString();
        }
        String value = param.toString().trim();
        // The BigDecimal is built only to check the text and is then dropped. The trimmed original
        // text is returned, so " 42.5 " gives "42.5", "1e3" stays "1e3", and "abc" throws
        // NumberFormatException.
        new BigDecimal(value);
        return value;
    }

    /**
     * 把含有参数的SQL语句和参数数组合成最终的SQL语句;调试状态下会记录生成的SQL
     * 
     * @param sql
     *            String
     * @param param
     *            ArrayList
     * @param type
     *            ArrayList
     * @return String
     */
    public String replaceSqlParam(String sql, ArrayList param, ArrayList type) {
        // Replaces each ? from left to right with the matching parameter rendered as a SQL
        // literal. For example, "where a=? and b=?" with params [5, 7L] and no types gives "where
        // a=5 and b=7". Parameters beyond the number of ? marks are ignored.
        StringBuffer result = new StringBuffer();
        String temp = sql;
        int index = temp.indexOf("?");
        int i = 0;
        String temp_type = null;
        // Stops when the parameters run out, so any remaining ? marks stay in the SQL as they are.
        while (index != -1 && param != null && param.size() >= i + 1) {
            result.append(temp.substring(0, index));

            // A declared type wins over the value's runtime class. Without one, the type is
            // inferred per value.
            if (type != null && type.size() >= i + 1) {
                temp_type = (String) type.get(i);
            } else {
                temp_type = getInputParamType(param.get(i));
            }
            result.append(transParam(param.get(i), temp_type));
            // Scanning resumes after the replaced ?, so a ? inside an inserted value is never
            // treated as a placeholder.
            temp = temp.substring(index + 1, temp.length());
            index = temp.indexOf("?");
            i++;
        }
        result.append(temp);
        // In debug mode the fully substituted SQL goes to the separate SQL log.
        if (AppEnv.isDebug()) {
            writeDAOLogFile(result.toString() + ";\r\n");
        }
        return result.toString();
    }

    /**
     * 进行批处理
     * 
     * @param databaseName
     *            String
     * @param task
     *            TaskDomain
     * @param param
     *            Object
     * @param result
     *            DAOResult
     */
    private void executeBatch(String databaseName, TaskDomain task,
            ArrayList param, DAOResult result) {
        // Runs every SQL of a batch task on one connection. param.get(i) is the parameter list for
        // the i-th SQL, so param needs an entry for every SQL. A missing entry throws inside the
        // try block and is handled like any other failure.
        Connection conn = null;
        String current_sql = "";

        // An empty database name falls back to the task's configured database.
        if (StringUtil.isNullString(databaseName)) {
            // 从当前的批处理任务中去取得数据库的连接
            databaseName = task.getDatabaseName();
        }

        try {
            // 获得数据库的连接对象
            conn = this.getConnectionByDatabaseName(databaseName);
        } catch (SQLException ex1) {
            result.setSuccess(false);
            result.appendError("无法拿到数据库[" + databaseName + "]的连接!"
                    + "错误信息["
                    + formatDBCharsetToAppCharset(databaseName, SysUtil
                            .getStackTraceAsString(ex1)) + "]");
            log
                    .error("无法拿到数据库[" + databaseName + "]的连接!" + "错误信息["
                            + formatDBCharsetToAppCharset(databaseName, SysUtil
                                    .getStackTraceAsString(ex1)) + "]", ex1);
            return;
        }
        boolean old_autocommit = false;
        // A local transaction is used only when the task asks for one and the connection is in
        // auto-commit mode.
        boolean localTransaction = task.isTransaction();
        try {
            old_autocommit = conn.getAutoCommit();
            if (!old_autocommit) {
                // 如果当前连接的AutoCommit已经被设置为false,也就是说明当前的连接已经在一个事务中
                // 此时,我们就不应该继续设置Task级的事务处理
                localTransaction = false;
            }
            // Turning auto-commit off makes every SQL of the batch commit or roll back together.
            if (localTransaction) {
                conn.setAutoCommit(!localTransaction);
            }
            // Each SQL is prepared, bound and executed by executeSqlClause. The first exception
            // skips the remaining SQLs and goes to the handler below.
            for (int i = 0; i < task.getSqlList().size(); i++) {
                log.debug("执行批次更新任务 Execute task[" + task.getName()
                        + "] sql clause:"
                        + ((SqlDomain) task.getSqlList().get(i)).getClause()
                        + ",param:" + (ArrayList) param.get(i));
                executeSqlClause(conn,
                        (SqlDomain) task.getSqlList().get(i),
                        (ArrayList) param.get(i), databaseName);
            }
            // A connection that was already in a transaction, for example one registered by
            // beginTransaction, is not committed here; its owner commits it.
            if (localTransaction) {
                conn.commit();
            }
        } catch (Exception ex) {
            // Only a transaction started here is rolled back. An outer transaction is left for its
            // owner to end.
            if (localTransaction) {
                // 如果当前不是一个被外部设置了的事务且批处理过程中发现异常,需要进行回滚操作
                LogMgr.debug(this.getClass(), "正在回滚...");
                try {
                    conn.rollback();
                } catch (Exception ex2) {
                    LogMgr.debug(this.getClass(), "回滚失败");
                    ex2.printStackTrace();
                }
                LogMgr.debug(this.getClass(), "回滚成功!");
            }
            // Failures are reported through the result and the log, not thrown, so callers must
            // check isSuccess.
            result.setSuccess(false);
            result.appendError("批处理任务[" + "name:" + task.getName()
                    + ",sql:" 
                    + current_sql + "]执行失败!" 
                    + "错误信息["
                    + formatDBCharsetToAppCharset(databaseName, SysUtil
                            .getStackTraceAsString(ex)) + "]");
            log.error("批处理任务[" + "name:" + task.getName() + ",sql:"
                    + current_sql + "]执行失败!"
                    + "错误信息["
                    + formatDBCharsetToAppCharset(databaseName, SysUtil
                            .getStackTraceAsString(ex)) + "]", ex);
        } finally {
            // Runs even after a failed commit or rollback and restores the flag read before the
            // batch started.
            try {
                // 执行完毕后,恢复连接原来的自动提交状态
                conn.setAutoCommit(old_autocommit);
            } catch (Exception ex) {
                result.setSuccess(false);
                result.appendError("批处理任务[" + "name:" + task.getName() + ",sql:"
                        + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("批处理任务[" + "name:" + task.getName() + ",sql:"
                        + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
            try {
                // Hands the connection back. A transaction connection stays open.
                closeConnectionByDatabaseName(databaseName, conn);
            } catch (Exception ex) {
                result.setSuccess(false);
                result.appendError("批处理任务[" + "name:" + task.getName() + ",sql:"
                        + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("批处理任务[" + "name:" + task.getName() + ",sql:"
                        + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
        }
    }

    /**
     * Prepares one batch SQL on the shared connection and binds it. Any exception is logged with
     * its clause and parameters and then rethrown, so executeBatch can roll back. The statement is
     * closed in every case.
     */
    private void executeSqlClause(Connection conn, SqlDomain sql,
            ArrayList curSqlParams, String databaseName) throws Exception {
        PreparedStatement statement = null;
        try {
                if (AppEnv.isDebug()) {
                    sqlLog.info(sql.getClause()
                                + "\r\n                              " + curSqlParams);
                }
                // The per-database batch size decides how many parameter rows are queued before
                // each executeBatch call.
                int batchLines=daoEnv.getDatabaseDomain(databaseName).getBatchCommit();
                statement = conn.prepareStatement(sql.getClause());
                // A timeout of zero or less leaves the driver default in place.
                if(sql.getTimeout()>0){
                    statement.setQueryTimeout(sql.getTimeout());
                }
                if (curSqlParams!=null && curSqlParams.size()>0) {
                    executeBatchWithParams(sql, curSqlParams, databaseName, statement,batchLines);
                }else{
                    // A SQL that has placeholders but no parameters is skipped with a debug note
                    // instead of failing. A SQL without placeholders runs directly.
                    if (sql.getClause().indexOf("?")!=-1){
                        LogMgr.debug(this.getClass(),"系统发现没有传递批处理SQL语句["+sql.getClause()+"]的参数信息,系统将自动过滤,不再执行该SQL语句!");
                    }else{
                        statement.execute();
                    }
                }
        } catch (Exception ex) {
                sqlLog.error(sql.getClause()
                        + "\r\n                              "
                        + curSqlParams);
            throw ex;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Binds and runs one batch SQL. The index test is <= 0, so a clause whose first character is ?
     * counts as having no placeholder and is skipped.
     */
    private void executeBatchWithParams(SqlDomain sql, ArrayList curSqlParams,
            String databaseName, PreparedStatement statement,int maxbatchline)
            throws SQLException {
        if (sql.getClause().indexOf("?")<=0) {
            LogMgr.debug(this.getClass(),"系统发现需要行批处理SQL语句["+sql.getClause()+"]没有配置相应的参数占位符'?',系统将自动过滤,不再执行该SQL语句!");
            return;
        }else  if (sql.isRepeat() && sql.getClause().indexOf("?")>0) {
            boolean isneedCommit = true;
            for (int j = 0; j < curSqlParams.size(); j++) {
                if (!(curSqlParams.get(j) instanceof ArrayList)) {
                    throw new SQLException("系统发现需要重执行批处理SQL语句["+sql.getClause()+"]但是参加不是一个参数集合，");
                }
                isneedCommit = true;
                ArrayList rowData = (ArrayList) curSqlParams.get(j);
                if (rowData != null && rowData.size() > 0) {
                    this.setParam(databaseName, statement, rowData, sql
                            .getParameterTypeList(), rowData.size());
                    statement.addBatch();
                }else{
                    LogMgr.debug(this.getClass(),"系统发现没有传递批处理SQL语句["+sql.getClause()+"]的参数信息,系统将自动过滤,不再执行该SQL语句!");
                    break;
                }
                // Flushes once every maxbatchline rows. With 100 per batch and 250 rows, rows
                // 1-100 and 101-200 are flushed inside the loop and rows 201-250 at the end. With
                // exactly 200 rows, the last flush happens inside the loop and the final flush is
                // skipped. The j > 0 test means that with a batch size of 1 the first row waits
                // for the second.
                if (j > 0 && (j + 1) % maxbatchline == 0) {
                    // 每隔maxbatchline条执行一次批处理
                    statement.executeBatch();
                    isneedCommit = false;
                }
            }
            if (isneedCommit) {
                statement.executeBatch();
            }
        } else {
            // Outside repeat mode the whole list is a single row, bound by position and run once.
            setParam(databaseName, statement, curSqlParams, sql
                    .getParameterTypeList(), curSqlParams.size());
            statement.execute(); // 返回的是true or false
        }
    }

    /**
     * 进行更新操作
     * 
     * @param databaseName
     *            String
     * @param task
     *            TaskDomain
     * @param sql
     *            SqlDomain
     * @param param
     *            ArrayList
     * @param result
     *            DAOResult
     */
    private void executeUpdate(String databaseName, TaskDomain task,
            SqlDomain sql, ArrayList param, DAOResult result) {
        // An empty database name falls back to the task's configured database.
        if (StringUtil.isNullString(databaseName)) {
            databaseName = task.getDatabaseName();
        }
        // 系统环境参数"usePreparedStatement"为默认值,sql的参数"usePreparedStatement"不为空时sql优先;
        boolean usePreparedStatement = SysUtil.getBoolean(AppEnv
                .getParameter("usePreparedStatement"));
        if (!StringUtil.isNullString(sql.getUsePreparedStatement())) {
            usePreparedStatement = SysUtil.getBoolean(sql
                    .getUsePreparedStatement());
        }

        boolean isBlobClobUpdate = false;
        boolean isReadStreamUpdate=false;
        ArrayList blobClobDataList = new ArrayList();

        // 判断当前的sql语句是不是更新Blob,Clob类型字段的SQL语句
        if (sql.getParameterTypeList() != null) {
            // Declared type i pairs with param.get(i). execute() clones the outer list only
            // shallowly, so writing defaults into param here changes the caller's own nested list.
            for (int i = 0; i < sql.getParameterTypeList().size(); i++) {
                String temp_type = (String) sql.getParameterTypeList().get(i);
                if ("clob".equalsIgnoreCase(temp_type)) {
                    ArrayList data = new ArrayList();
                    data.add("clob");
                    if (param.get(i) == null) {
                        LogMgr.debug(this.getClass(),"系统发现有传入的CLOB内容为NULL的情况,系统将自动置为空!----1.0.003");
                        // A null CLOB value becomes an empty string so that the LOB content write
                        // below has text to write.
                        param.set(i,"");
                    }
                    // CLOB content is stored already converted to the database charset, ready for
                    // the LOB write after the UPDATE.
                    data.add(formatAppCharsetToDBCharset(databaseName, param
                            .get(i)));
                    blobClobDataList.add(data);
                    isBlobClobUpdate = true;
                } else if ("blob".equalsIgnoreCase(temp_type)) {
                    ArrayList data = new ArrayList();
                    data.add("blob");
                    if (param.get(i) == null) {
                        LogMgr.debug(this.getClass(),"系统发现有传入的BLOB内容为NULL的情况,系统将自动置为空!");
                        // A null BLOB value becomes a zero-length byte array.
                        param.set(i,"".getBytes());
                    }
                    data.add(param.get(i));
                    blobClobDataList.add(data);
                    isBlobClobUpdate = true;
                }else if ("Reader".equalsIgnoreCase(temp_type) || "Stream".equalsIgnoreCase(temp_type)) {
                    isReadStreamUpdate = true;
                }
            }
        }
        
        // 如果当前的SQL语句含有Blob或者Clob字段,并且不是oracle数据库的Blob,Clob更新的话,系统就应该将当前的更新sql改变为preparestatement
        if (isBlobClobUpdate || isReadStreamUpdate) {
            // On Oracle, CLOB/BLOB updates without Reader or Stream values use the plain-statement
            // path, which writes empty LOBs and then fills them through the locators. Every other
            // LOB case is bound through a prepared statement.
            if (isOracleDb(databaseName) && !isReadStreamUpdate)
                usePreparedStatement = false;
            else
                usePreparedStatement = true;
        }

        if (usePreparedStatement)
            executeUpdateByPreparedStatement(databaseName, task, sql, param,
                    result);
        else
            executeUpdateByStatement(databaseName, task, sql, param, result,
                    isBlobClobUpdate, blobClobDataList);
    }

    /**
     * 执行更新语句
     * 
     * @param databaseName
     *            String
     * @param task
     *            TaskDomain
     * @param sql
     *            SqlDomain
     * @param param
     *            ArrayList
     * @param result
     *            DAOResult
     */
    private void executeUpdateByPreparedStatement(String databaseName,
            TaskDomain task, SqlDomain sql, ArrayList param, DAOResult result) {
        // Runs one update through a PreparedStatement and appends its row count to the result's
        // value list. A task with several SQLs therefore collects one count per statement, in
        // execution order.
        Connection conn = null;
        PreparedStatement stmt = null;
        String current_sql = "";
        boolean need_manual_commit = false;
        try {
            // 拿到真实数据库参数连接
            conn = this.getConnectionByDatabaseName(databaseName);
        } catch (SQLException ex1) {
            result.setSuccess(false);
            result.appendError("无法拿到数据库[" + databaseName + "]的连接!"
                    + "错误信息["
                    + formatDBCharsetToAppCharset(databaseName, SysUtil
                            .getStackTraceAsString(ex1)) + "]");
            log
                    .error("无法拿到数据库[" + databaseName + "]的连接!" + "错误信息["
                            + formatDBCharsetToAppCharset(databaseName, SysUtil
                                    .getStackTraceAsString(ex1)) + "]", ex1);
            return;
        }
        try {
            try {
                current_sql = sql.getClause();
                // The SQL text is converted to the database charset before preparing. The
                // parameter count comes from the unconverted clause.
                stmt = conn.prepareStatement(formatSQLAppCharsetToDBCharset(
                        databaseName, sql.getClause()));
                setStatementTimeOut(stmt,sql.getTimeout());
                int size = findStrCount(sql.getClause(), "?");
                // setParam binds exactly as many values as the clause has ? marks. param must hold
                // at least that many, or the lookup throws and the statement fails.
                setParam(databaseName, stmt, param, sql.getParameterTypeList(),
                        size);
                log.debug("Use PreparedStatement Execute task[" + task.getName()
                        + "] sql clause:" + current_sql + ",param:" + param);
                // The count list is created the first time a count is added, and later SQLs of the
                // same task append to it.
                int count = stmt.executeUpdate(); // 返回的是一个int
                if (result.getResultValue() == null) {
                    result.setResultValue(new ArrayList());
                }
                ((ArrayList) result.getResultValue())
                        .add(new Integer(count));
            } catch (Exception ex) {
                // Catches any Exception, so a ClassCastException from a mismatched parameter type
                // is reported the same way as a database error.
                sqlLog.error(sql.getClause()
                        + "\r\n                              "
                        + param);
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息["
                        + formatDBCharsetToAppCharset(databaseName,
                                SysUtil.getStackTraceAsString(ex)) + "]");
                log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                        + formatDBCharsetToAppCharset(databaseName,
                                SysUtil.getStackTraceAsString(ex)) + "]", ex);
                if (need_manual_commit) {
                    try {
                        // 做过autocommit=false的操作,就需要手动回滚
                        conn.rollback();
                    } catch (Exception ex0) {
                        result.setSuccess(false);
                        result.appendError("SQL语句[" + current_sql + "]执行失败!"
                                + "错误信息["
                                + SysUtil.getStackTraceAsString(ex0) + "]");
                        log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                                + SysUtil.getStackTraceAsString(ex0) + "]",
                                ex0);
                    }
                }
            }
        } finally {
            // Statement and connection are released in separate try blocks, so a failure closing
            // the statement still lets the connection go back.
            try {
                // 在任何情况下,都需要关闭当前的更新statement
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息[" + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
            try {
                closeConnectionByDatabaseName(databaseName, conn);
            } catch (Exception ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息[" + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
        }
    }

    /**
     * 执行更新语句
     * 
     * @param databaseName
     *            String
     * @param task
     *            TaskDomain
     * @param sql
     *            SqlDomain
     * @param param
     *            ArrayList
     * @param result
     *            DAOResult
     */
    private void executeUpdateByStatement(String databaseName,
            TaskDomain task, SqlDomain sql, ArrayList param, DAOResult result,
            boolean isBlobClobUpdate, ArrayList blobClobDataList) {
        // Runs one update as literal SQL built by replaceSqlParam. LOB content cannot be embedded
        // in that literal SQL, so for LOB updates it runs an UPDATE that writes empty LOBs, then a
        // SELECT that returns the LOB locators, and streams the saved content into them.
        Connection conn = null;
        Statement stmt = null;
        String current_sql = "";
        boolean need_manual_commit = false;
        try {
            // 拿到真实数据库参数连接
            conn = this.getConnectionByDatabaseName(databaseName);
        } catch (SQLException ex1) {
            result.setSuccess(false);
            result.appendError("无法拿到数据库[" + databaseName + "]的连接!" + "错误信息["
                    + formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(ex1)) + "]");
            log.error("无法拿到数据库[" + databaseName + "]的连接!" + "错误信息["
                    + formatDBCharsetToAppCharset(databaseName, SysUtil.getStackTraceAsString(ex1)) + "]", ex1);
            return;
        }
        try {
            try {
                if (isBlobClobUpdate) {
                    // 更新Clob,Blob字段的语句仅在当前连接的AutoCommit为
                    // true的情况下才需要设置为false;其他情况下不对Connection上的
                    // autocommit属性进行设置
                    if (conn.getAutoCommit()) {
                        conn.setAutoCommit(false);
                        need_manual_commit = true;
                    }
                }
                stmt = conn.createStatement();
                setStatementTimeOut(stmt,sql.getTimeout());
                // Parameters are rendered as literals first, and the whole statement is then
                // converted to the database charset.
                current_sql = replaceSqlParam(sql.getClause(), param, sql
                        .getParameterTypeList());
                current_sql=this.formatSQLAppCharsetToDBCharset(databaseName,current_sql);

                if (isBlobClobUpdate) {
                    // For LOB updates the substituted clause must contain an UPDATE_CLAUSE element
                    // and a SELECT_CLAUSE element. Each element's text is XML-unescaped before it
                    // runs.
                    String update_clob_blob_clause = StringUtil
                            .toUnEncodedXml(XmlUtil.getFirstElementNode(
                                    current_sql, "UPDATE_CLAUSE")
                                    .getValueStr());
                    String select_clob_blob_clause = StringUtil
                            .toUnEncodedXml(XmlUtil.getFirstElementNode(
                                    current_sql, "SELECT_CLAUSE")
                                    .getValueStr());
                    current_sql = update_clob_blob_clause;
                    LogMgr.debug(this.getClass(), "Execute task[" + task.getName()
                            + "] sql clause:" + current_sql);
                    // The UPDATE's row count is recorded before the LOB content is written.
                    int count = stmt.executeUpdate(current_sql); // 返回的是一个int
                    if (result.getResultValue() == null) {
                        result.setResultValue(new ArrayList());
                    }
                    ((ArrayList) result.getResultValue())
                            .add(new Integer(count));

                    // 如果当前是进行Blob,Clob字段更新,就需要进行大字段的访问操作
                    current_sql = select_clob_blob_clause;
                    log.debug("Execute task[" + task.getName() + "] sql clause:"
                            + current_sql);
                    // The SELECT must return the LOB columns in the same order as the clob and
                    // blob entries of the parameter type list, because column i+1 receives
                    // blobClobDataList.get(i). If several rows come back, each row gets the same
                    // content.
                    ResultSet temp_rs = stmt.executeQuery(current_sql); // 返回的是一个数据集
                    while (temp_rs.next()) {
                        for (int i = 0; i < blobClobDataList.size(); i++) {
                            ArrayList dataList = (ArrayList) blobClobDataList
                                    .get(i);
                            if ("clob".equalsIgnoreCase((String) dataList
                                    .get(0))) {
                                // When the driver hands back a wrapper class, reflection calls its
                                // getVendorObj method to reach the underlying oracle.sql.CLOB,
                                // which is then written through its character output stream.
                                if ("weblogic.jdbc.wrapper.Clob_oracle_sql_CLOB"
                                        .equals(temp_rs.getClob(i + 1)
                                                .getClass().getName())) {
                                    Method method = temp_rs
                                            .getClob(i + 1)
                                            .getClass()
                                            .getMethod("getVendorObj");
                                    CLOB clob = (CLOB) method
                                            .invoke(temp_rs.getClob(i + 1),
                                                    null);
                                    BufferedWriter out = new BufferedWriter(clob
                                            .getCharacterOutputStream());
                                    out.write((String) dataList.get(1));
                                    out.close();
                                } else if ("oracle.sql.CLOB"
                                        .equals(temp_rs.getClob(i + 1)
                                                .getClass().getName())) {
                                    // A plain oracle.sql.CLOB is written directly through the same
                                    // character-stream route.
                                    CLOB clob = (CLOB) temp_rs
                                            .getClob(i + 1);
                                    BufferedWriter out = new BufferedWriter(clob
                                            .getCharacterOutputStream());
                                    out.write((String) dataList.get(1));
                                    out.close();
                                } else {
                                    // Any other Clob goes through the standard java.sql.Clob API.
                                    // A null value skips the write.
                                    String value = (String) dataList.get(1);
                                    if (value != null) {
                                        Clob clob = temp_rs
                                                .getClob(i + 1);
                                        BufferedWriter out = new BufferedWriter(
                                                clob.setCharacterStream(0));
                                        out.write(value);
                                        out.close();
                                    }
                                }
                            } else if ("blob".equalsIgnoreCase((String) dataList
                                    .get(0))) {
                                // BLOB writes follow the same three-way choice as CLOB: wrapper
                                // through reflection, direct oracle.sql.BLOB, or the standard
                                // java.sql.Blob API.
                                if ("weblogic.jdbc.wrapper.Blob_oracle_sql_BLOB"
                                        .equals(temp_rs.getBlob(i + 1)
                                                .getClass().getName())) {
                                    Method method = temp_rs
                                            .getBlob(i + 1)
                                            .getClass()
                                            .getMethod("getVendorObj");
                                    BLOB blob = (BLOB) method
                                            .invoke(temp_rs.getBlob(i + 1),
                                                    null);
                                    BufferedOutputStream out = new BufferedOutputStream(
                                            blob.getBinaryOutputStream());
                                    InputStream in = new ByteArrayInputStream(
                                            (byte[]) dataList.get(1));
                                    // Copies the saved byte array into the LOB's output stream,
                                    // which is closed right after.
                                    SysUtil.readWriteData(in, out);
                                    out.close();
                                } else if ("oracle.sql.BLOB"
                                        .equals(temp_rs.getBlob(i + 1)
                                                .getClass().getName())) {
                                    BLOB blob = (BLOB) temp_rs
                                            .getBlob(i + 1);
                                    BufferedOutputStream out = new BufferedOutputStream(
                                            blob.getBinaryOutputStream());
                                    InputStream in = new ByteArrayInputStream(
                                            (byte[]) dataList.get(1));
                                    SysUtil.readWriteData(in, out);
                                    out.close();
                                } else {
                                    Blob blob = temp_rs.getBlob(i + 1);
                                    BufferedOutputStream out = new BufferedOutputStream(
                                            blob.setBinaryStream(0));
                                    InputStream in = new ByteArrayInputStream(
                                            (byte[]) dataList.get(1));
                                    SysUtil.readWriteData(in, out);
                                    out.close();
                                }
                            }
                        }
                    }
                } else {
                    // Without LOBs, the substituted SQL runs once and only its row count is
                    // recorded.
                    log.debug("Execute task[" + task.getName() + "] sql clause:"
                            + current_sql);
                    int count = stmt.executeUpdate(current_sql); // 返回的是一个int
                    if (result.getResultValue() == null) {
                        result.setResultValue(new ArrayList());
                    }
                    ((ArrayList) result.getResultValue())
                            .add(new Integer(count));
                }
                // Commits the UPDATE and the LOB writes together, only when auto-commit was
                // switched off above.
                if (need_manual_commit) {
                    conn.commit();
                }
            } catch (Exception ex) {
                sqlLog.error(sql.getClause()
                        + "\r\n                              " + param);
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息["
                        + formatDBCharsetToAppCharset(databaseName, SysUtil
                                .getStackTraceAsString(ex)) + "]");
                log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                        + formatDBCharsetToAppCharset(databaseName, SysUtil
                                .getStackTraceAsString(ex)) + "]", ex);
                // Rolls back only when this method opened the transaction, so a failed LOB write
                // does not leave empty LOBs behind.
                if (need_manual_commit) {
                    try {
                        conn.rollback(); // 如果当前语句是执行Blob,Clob字段的语句,并且做过
                        // autocommit=false的操作,就需要手动回滚
                    } catch (Exception ex0) {
                        result.setSuccess(false);
                        result.appendError("SQL语句[" + current_sql + "]执行失败!"
                                + "错误信息["
                                + SysUtil.getStackTraceAsString(ex0) + "]");
                        log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                                + SysUtil.getStackTraceAsString(ex0) + "]",
                                ex0);
                    }
                }
            }
        } finally {
            try {
                // 在任何情况下,都需要关闭当前的更新statement
                if (stmt != null) {
                    stmt.close();
                }
                // 如果当前autocommit为false,我们也需要将当前的autocommit状态恢复为true
                if (need_manual_commit && conn != null && !conn.isClosed()) {
                    conn.setAutoCommit(true);
                }
            } catch (Exception ex) {
                sqlLog.error(sql.getClause()
                        + "\r\n                              " + param);
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息[" + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
            try {
                // Hands the connection back. A transaction connection stays open.
                closeConnectionByDatabaseName(databaseName, conn);
            } catch (Exception ex) {
                sqlLog.error(sql.getClause()
                        + "\r\n                              " + param);
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息[" + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
        }
    }

    public boolean isSybaseDb(String databaseName) {
        // Classifies by looking for SYBASE in the upper-cased driver class name of the configured
        // database.
        DatabaseDomain dd = DAOEnv.getInstance().getDatabaseDomain(databaseName);
        String driver = dd.getDriver().toUpperCase();
        if (driver.indexOf("SYBASE") != -1) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isOracleDb(String databaseName) {
        // Classifies by looking for ORACLE in the upper-cased driver class name of the configured
        // database.
        DatabaseDomain dd = DAOEnv.getInstance().getDatabaseDomain(databaseName);
        String driver = dd.getDriver().toUpperCase();
        if (driver.indexOf("ORACLE") != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据数据库类型生成计算记录总数的sql语句
     * 
     * @param sql
     *            String
     * @return String
     */
    public String transToCountSql(String sql, String databaseName, String otherSumFieldClause) {
        // Chooses a builder by the driver class name. The Sybase, MySQL and fallback builders
        // shown here all delegate to the Oracle one, so the choice does not currently change the
        // output.
        String result = sql;
        DatabaseDomain dd = DAOEnv.getInstance().getDatabaseDomain(databaseName);
        String driver = dd.getDriver().toUpperCase();
        if (driver.indexOf("ORACLE") != -1) {
            result = transToCountSql_oracledb(sql, otherSumFieldClause);
        } else if (driver.indexOf("SYBASE") != -1) {
            result = transToCountSql_sybasedb(sql, otherSumFieldClause);
        } else if (driver.indexOf("MYSQL") != -1) {
            result = transToCountSql_mysqldb(sql, otherSumFieldClause);
        } else {
            result = transToCountSql_sqldb(sql, otherSumFieldClause);
        }
        return result;
    }
    
    /**
     * 删除sql语句中的order by字句
     * @param sql String
     * @return String
     */
    public String deleteOrderBySql(String sql) {
        // Cuts the last top-level ORDER BY so the count query does not sort. For example, "select
        // a from t where x=1 order by a" becomes "select a from t where x=1".
        String tempSql = sql.toUpperCase();
        int idx = tempSql.lastIndexOf(" ORDER BY");
        int idx_where = tempSql.lastIndexOf("WHERE ");
        int idx_kh = tempSql.lastIndexOf(")");
        if (idx != -1) {
            // A WHERE or a closing parenthesis after the last ORDER BY means that ORDER BY belongs
            // to a subquery, so the SQL is kept. For example, "select * from (select a from t
            // order by a) v" is returned unchanged.
            if (idx_where != -1 && idx_where >= idx) {
//               说明Order By并不在最关键的一个SQL语句中,不能删除当前最下面的order by 语句
               return sql;
            } else if (idx_kh != -1 && idx_kh >= idx) {
//             说明Order By并不在最关键的一个SQL语句中,不能删除当前最下面的order by 语句
                return sql;
            } else {
                return sql.substring(0, idx);
            }
        } else {
            return sql;
        }
    }

    /**
     * 生成分页条数sql语句：oracle
     * 
     * @param sql
     *            String
     * @return String
     */
    public String transToCountSql_oracledb(String sql, String otherSumFieldClause) {
        // Builds the count query: drop the trailing ORDER BY, strip the outer select list, and
        // prefix a count. For example, "select a,b from t where c=1" becomes "select count(*)
        // rowcount_lhy from  t where c=1".
        sql=deleteOrderBySql(sql);

        sql = deleteSqlSelectFieldList(sql);
        String result = "";
        // Extra aggregate expressions are appended after the count, so they come back as columns
        // 2, 3 and so on of the count row.
        if (StringUtil.isNullString(otherSumFieldClause)) {
            result = "select count(*) rowcount_lhy from " + sql;
        } else {
            result = "select count(*) rowcount_lhy," + otherSumFieldClause
                    + "  from " + sql;
        }
        if (AppEnv.isDebug()) {
            writeDAOLogFile(result + ";\r\n");
        }
        return result;
    }
    
    /**
     * Returns the part of the SQL after the FROM that belongs to the outermost SELECT, or the
     * whole SQL wrapped as a subquery when stripping the select list would change the result.
     */
    public  String deleteSqlSelectFieldList(String sql){
        String tempSql=sql.toUpperCase();
        // Tabs, line breaks and parentheses are each replaced by a single space. This keeps
        // positions in tempSql aligned with sql and lets the keyword searches below match around
        // brackets.
        tempSql=StringUtil.replaceStr(tempSql,"\t"," ");
        tempSql=StringUtil.replaceStr(tempSql,"\r"," ");
        tempSql=StringUtil.replaceStr(tempSql,"\n"," ");
        tempSql=StringUtil.replaceStr(tempSql,"("," ");
        tempSql=StringUtil.replaceStr(tempSql,")"," ");
        if(tempSql.indexOf(" UNION ")!=-1 || //如果当前的SQL语句含有union,因为union会对多个SQL语句汇总查询,所以必须给整个sql语句一个别名
                tempSql.indexOf(" GROUP ")!=-1 || //如果当前的SQL语句含有group by,因为分组需要别名
                tempSql.indexOf(" DISTINCT ")!=-1 || //如果当前的SQL语句含有distinct,因为截取字段列表后查询结果显然不对
                tempSql.indexOf(" MINUS ")!=-1){ //如果当前的SQL语句含有minus,因为查询结果也不对
            // For example, "select distinct a from t" becomes " (select distinct a from t)
            // countSqlAlias". The keywords are matched with spaces on both sides.
            return " ("+sql+") countSqlAlias";
        }else{
            // 找到与第一个SELECT对应的FROM,截掉其前面的字段列表
            int idx=0;
            // find counts SELECTs opened but not yet matched with a FROM. idx tracks the matching
            // offset in the original SQL.
            int find=1;
            int selectIdx=tempSql.indexOf("SELECT ");
            tempSql=tempSql.substring(selectIdx+6);
            idx=idx+selectIdx+6;
            // Each SELECT met before the next FROM opens one more level, and each FROM closes one.
            // For example, in "select a,(select max(b) from u) m from t" the inner SELECT brings
            // find to 2, the FROM u brings it to 1, and FROM t ends the loop.
            while(find!=0){
                selectIdx=tempSql.indexOf(" SELECT ");
                int fromIdx=tempSql.indexOf(" FROM ");
                if(selectIdx!=-1 &&
                        selectIdx<fromIdx){
                    find++;
                    idx=idx+selectIdx+7;
                    tempSql=tempSql.substring(selectIdx+7);
                }else{
                    find--;
                    idx=idx+fromIdx+5;
                    tempSql=tempSql.substring(fromIdx+5);
                }
            }
            // For "select a,b from t where c=1", idx ends at 15 and the method returns " t where
            // c=1".
            return sql.substring(idx);
        }
    }

    /**
     * 生成分页条数sql语句：sql server
     * 
     * @param sql
     *            String
     * @return String
     */
    public String transToCountSql_sqldb(String sql, String otherSumFieldClause) {
        // Uses the same count query as the Oracle builder.
        return transToCountSql_oracledb(sql, otherSumFieldClause);
    }

    /**
     * 生成分页条数sql语句：mysql
     * 
     * @param sql
     *            String
     * @return String
     */
    public String transToCountSql_mysqldb(String sql, String otherSumFieldClause) {
        // Uses the same count query as the Oracle builder.
        return transToCountSql_oracledb(sql, otherSumFieldClause);
    }

    /**
     * 生成分页条数sql语句：sybase
     * 
     * @param sql
     *            String
     * @return String
     */
    public String transToCountSql_sybasedb(String sql, String otherSumFieldClause) {
        // Uses the same count query as the Oracle builder.
        return transToCountSql_oracledb(sql, otherSumFieldClause);
    }

    /**
     * 根据数据库类型生成分页的sql语句
     * 
     * @param sql
     *            String
     * @param page_record
     *            int
     * @param curpage
     *            int
     * @param databaseName
     *            String
     * @return String
     */
    public String transToDivPageSql(String sql, int page_record, int curpage,
            String databaseName) {
        // Chooses the paging rewrite by the driver class name of the configured database. Sybase
        // gets the SQL unchanged, and the readers skip rows instead.
        String result = sql;
        DatabaseDomain dd = DAOEnv.getInstance().getDatabaseDomain(databaseName);
        String driver = dd.getDriver().toUpperCase();
        // H2以Oracle模式运行(MODE=Oracle),不认select top,分页按Oracle的rownum生成
        if (driver.indexOf("ORACLE") != -1 || driver.indexOf("H2") != -1) {
            result = transToDivPageSql_oracledb(sql, page_record, curpage);
        } else if (driver.indexOf("SYBASE") != -1) {
            result = transToDivPageSql_sybasedb(sql, page_record, curpage);
        } else if (driver.indexOf("MYSQL") != -1) {
            result = transToDivPageSql_mysqldb(sql, page_record, curpage);
        } else {
            result = transToDivPageSql_sqldb(sql, page_record, curpage);
        }
        return result;
    }

    /**
     * 生成sql语句分页查询语句：sybase;不做处理,分页在读取结果集时进行
     * 
     * @param sql
     *            String
     * @param page_record
     *            int
     * @param curpage
     *            int
     * @return String
     */
    public String transToDivPageSql_sybasedb(String sql, int page_record,
            int curpage) {
        // Paging for this dialect happens while reading the result set: the callers skip rows
        // before the requested page and stop after its last row.
        return sql;
    }

    /**
     * 生成sql语句分页查询语句：oracle
     * 
     * @param sql
     *            String
     * @param page_record
     *            int
     * @param curpage
     *            int
     * @return String
     */
    public String transToDivPageSql_oracledb(String sql, int page_record,
            int curpage) {
        // A page number of zero or less is corrected to 1, with a console warning.
        if (curpage <= 0) {
            System.out.println("警告::传入的当前页参数非法[" + curpage + "],系统自动格式化为1!");
            curpage = 1;
        }
        // Row bounds are 1-based and inclusive. For example, 20 rows per page on page 3 gives rows
        // 41 to 60.
        int startRow = page_record * (curpage - 1) + 1;
        int endRow = page_record * curpage;
        String result = "";
        // The optimizer hint is added only when USE_ORACLE_FIRST_ROWS is true and the SQL does not
        // contain the text "not use first_rows". The hint body comes from ORACLE_OPTIMIZER_CLAUSE
        // and defaults to first_rows.
        if (SysUtil.getBoolean(AppEnv.getParameter("USE_ORACLE_FIRST_ROWS"))
               && sql.indexOf("not use first_rows")==-1) {
            String optimizerClause=AppEnv.getParameter("ORACLE_OPTIMIZER_CLAUSE");
            if(StringUtil.isNullString(optimizerClause))
                optimizerClause="first_rows";
            // rownum is assigned in the middle query and filtered in the outer one, so numbering
            // comes before the range test. The extra autorowno column appears in every returned
            // row.
            result = "select * from ( select /*+"+optimizerClause+"*/ z_results.*,rownum autorowno from ("
                    + sql + " ) z_results ) " + " z_results where autorowno<="
                    + endRow + " and  autorowno>= " + startRow;
        } else {
            result = "select * from ( select z_results.*,rownum autorowno from ("
                    + sql + " ) z_results ) " + " z_results where autorowno<="
                    + endRow + " and  autorowno>= " + startRow;
        }
        if (AppEnv.isDebug()) {
            writeDAOLogFile(result + ";\r\n");
        }
        return result;
    }

    /**
     * 生成sql语句分页查询语句：sql server
     * 
     * @param param_sql
     *            String
     * @param page_record
     *            int
     * @param curpage
     *            int
     * @return String
     */
    public String transToDivPageSql_sqldb(String param_sql, int page_record,
            int curpage) {
        // Builds a TOP/NOT IN page. For example, "select id,name from t where x=1 order by id"
        // with 10 rows on page 3 becomes "select top 10  id,name from t where x=1  and id not
        // in(select top 20 id from t where x=1  order by id) order by id".
        if (curpage <= 0) {
            System.out.println("警告::传入的当前页参数非法[" + curpage + "],系统自动格式化为1!");
            curpage = 1;
        }
        // The page number becomes zero-based here, so the inner query skips page_record * curpage
        // keys.
        curpage--;
        String temp_sql = param_sql.toUpperCase();
        int index1 = temp_sql.indexOf("ORDER BY");
        int index2 = temp_sql.indexOf("GROUP BY");
        // 9999 serves as the marker for no ORDER BY or GROUP BY found. The earlier of the two
        // clauses is split off and later appended to both queries.
        int i = 9999;
        if (index1 != -1 && index1 < i) {
            i = index1;
        }
        if (index2 != -1 && index2 < i) {
            i = index2;
        }
        String order_by_sql = "";
        String sql = param_sql;
        if (i != 9999) {
            order_by_sql = " " + param_sql.substring(i);
            sql = param_sql.substring(0, i);
        }
        StringBuffer result = new StringBuffer("");
        String temp = sql.toLowerCase();
        index1 = temp.indexOf("select");
        index2 = temp.indexOf("from");
        int index3 = temp.indexOf("where");
        // The first selected column is the key that excludes earlier pages. It is cut at the first
        // comma, so it must be a plain column usable in NOT IN.
        String firstFieldStr = sql.substring(index1 + 6, index2).trim();
        int index4 = firstFieldStr.indexOf(",");
        if (index4 != -1) {
            firstFieldStr = firstFieldStr.substring(0, index4).trim();
        }
        String rightStr1 = sql.substring(index1 + 6, sql.length());
        String rightStr2 = sql.substring(index2, sql.length());
        result.append("select top ");
        result.append(String.valueOf(page_record)).append(" ");
        result.append(rightStr1);
        // An existing WHERE gets the exclusion added with AND. Otherwise a new WHERE is started.
        if (index3 != -1) {
            result.append(" and ").append(firstFieldStr).append(" not in(");
        } else {
            result.append(" where ").append(firstFieldStr).append(" not in(");
        }

        result.append("select top ").append(
                String.valueOf(page_record * curpage));
        result.append(" ").append(firstFieldStr).append(" ").append(rightStr2);
        result.append(order_by_sql);
        result.append(")");
        result.append(order_by_sql);
        if (AppEnv.isDebug()) {
            writeDAOLogFile(result.toString() + ";\r\n");
        }
        return result.toString();
    }

    /**
     * 生成sql语句分页查询语句：mysql
     * 
     * @param param_sql
     *            String
     * @param page_record
     *            int
     * @param curpage
     *            int
     * @return String
     */
    public String transToDivPageSql_mysqldb(String param_sql, int page_record,
            int curpage) {
        // A page number of zero or less is corrected to 1, with a console warning.
        if (curpage <= 0) {
            System.out.println("警告::传入的当前页参数非法[" + curpage + "],系统自动格式化为1!");
            curpage = 1;
        }
        int startRow = page_record * (curpage - 1);
        int endRow = page_record;
        // LIMIT takes an offset and a row count. For example, 20 rows per page on page 3 gives "
        // limit 40, 20".
        String result = param_sql + " limit " + startRow + ", " + endRow;
        if (AppEnv.isDebug()) {
            writeDAOLogFile(result + ";\r\n");
        }
        return result;
    }

    /**
     * 执行查询,需要考虑分页显示的问题
     * 
     * @param databaseName
     *            String
     * @param task
     *            TaskDomain
     * @param sql
     *            SqlDomain
     * @param param
     *            ArrayList
     * @param isDividePageDisplay
     *            boolean 是不是要做分页显示
     * @param page_record
     *            int
     * @param curPage
     *            int
     * @param result
     *            DAOResult
     */
    private void executeQuery(String databaseName, TaskDomain task,
            SqlDomain sql, ArrayList param, boolean isDividePageDisplay,
            int page_record, int curPage, DAOResult result) {
        // An empty database name falls back to the task's configured database.
        if (StringUtil.isNullString(databaseName)) {
            databaseName = task.getDatabaseName();
        }
        // 系统环境参数"usePreparedStatement"为默认值,sql的参数"usePreparedStatement"不为空时sql优先;
        boolean usePreparedStatement = SysUtil.getBoolean(AppEnv
                .getParameter("usePreparedStatement"));
        if (!StringUtil.isNullString(sql.getUsePreparedStatement())) {
            usePreparedStatement = SysUtil.getBoolean(sql
                    .getUsePreparedStatement());
        }

        // Paging needs extra SQL built around the literal text, so a paged query always uses the
        // plain-statement path.
        if (isDividePageDisplay) {
            usePreparedStatement = false;
        }

        if (usePreparedStatement)
            executeQueryByPreparedStatement(databaseName, task, sql, param,
                    result);
        else
            executeQueryByStatement(databaseName, task, sql, param,
                    isDividePageDisplay, page_record, curPage, result);
    }

    /**
     * 采用PreparedStatement的方式执行查询
     * 
     * @param databaseName
     *            String
     * @param task
     *            TaskDomain
     * @param sql
     *            SqlDomain
     * @param param
     *            ArrayList
     * @param result
     *            DAOResult
     */
    private void executeQueryByPreparedStatement(String databaseName,
            TaskDomain task, SqlDomain sql, ArrayList param, DAOResult result) {
        // Runs one query through a PreparedStatement. It appends the row count to the result's
        // value list and the rows to the result list. The rows are appended in a finally block, so
        // every executed query adds one list even on failure, keeping result positions aligned
        // with SQL order.
        Connection conn = null; // 连接对象
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        String current_sql = "";
        try {
            // 拿到真实数据库参数连接
            conn = this.getConnectionByDatabaseName(databaseName);
        } catch (SQLException ex1) {
            result.setSuccess(false);
            result.appendError("无法拿到数据库[" + databaseName + "]的连接!"
                    + "错误信息["
                    + formatDBCharsetToAppCharset(databaseName, SysUtil
                            .getStackTraceAsString(ex1)) + "]");
            log
                    .error("无法拿到数据库[" + databaseName + "]的连接!" + "错误信息["
                            + formatDBCharsetToAppCharset(databaseName, SysUtil
                                    .getStackTraceAsString(ex1)) + "]", ex1);
            return;
        }
        try {
            try {
                current_sql = sql.getClause();
                stmt = conn.prepareStatement(formatSQLAppCharsetToDBCharset(
                        databaseName, sql.getClause()));
                // A timeout of zero or less leaves the driver default in place.
                setStatementTimeOut(stmt,sql.getTimeout());
                int size = findStrCount(sql.getClause(), "?");
                // Binds exactly as many values as the clause has ? marks, by declared type.
                setParam(databaseName, stmt, param, sql.getParameterTypeList(),
                        size);
                if (result.getResultValue() == null) {
                    result.setResultValue(new ArrayList());
                }

                ArrayList temp_arraylist = (ArrayList) result.getResultValue();
                log.debug("Use PreparedStatement Execute task["
                        + task.getName() + "] sql clause:" + current_sql+",param:"+param);
                rs = stmt.executeQuery(); // 返回的是一个结果集

                    ResultSetMetaData rsmd = rs.getMetaData();

                    // Metadata is appended per query, so metadata entries line up with result
                    // lists.
                    result.appendDAOResultMetaData(this
                            .transDBResultSetMetaDataToDAOResultMetaData(rsmd));

                    int colCount = rsmd.getColumnCount();
                    // Every cell goes through transResultSetObjectToUserObject. Nulls become empty
                    // strings, LOBs become byte arrays or text, and other values become
                    // charset-converted strings.
                    while (rs.next()) {
                        ArrayList row_obj = new ArrayList();
                        for (int i = 0; i < colCount; i++) {
                            row_obj
                                    .add(transResultSetObjectToUserObject(
                                            databaseName, rs.getObject(i + 1)));
                        }
                        al.add(row_obj);
                    }
                    temp_arraylist.add(new Integer(al.size()));
            } catch (SQLException ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息["
                        + formatDBCharsetToAppCharset(databaseName, SysUtil
                                .getStackTraceAsString(ex)) + "]");
                log
                        .error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                                + formatDBCharsetToAppCharset(databaseName, SysUtil
                                        .getStackTraceAsString(ex)) + "]", ex);
            }
        } finally {
            // 设置返回结果
            result.appendResult(al);

            // The result set and statement are closed in one try block, so a failure closing the
            // result set skips closing the statement.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息[" + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
            try {
                closeConnectionByDatabaseName(databaseName, conn);
            } catch (Exception ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息[" + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
        }
    }

    /**
     * 采用普通Statement的方式执行查询,需要考虑分页显示的问题
     * 
     * @param databaseName
     *            String
     * @param task
     *            TaskDomain
     * @param sql
     *            SqlDomain
     * @param param
     *            ArrayList
     * @param isDividePageDisplay
     *            boolean
     * @param page_record
     *            int
     * @param curPage
     *            int
     * @param result
     *            DAOResult
     */
    private void executeQueryByStatement(String databaseName, TaskDomain task,
            SqlDomain sql, ArrayList param, boolean isDividePageDisplay,
            int page_record, int curPage, DAOResult result) {
        // Runs one query as literal SQL. With paging it first runs a count query, stores the total
        // as the first value, clamps the page number, and then runs the paged SQL for the database
        // type.
        Connection conn = null; // 连接对象
        Statement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        String current_sql = "";
        String temp_sql = null;
        try {
            // 拿到真实数据库参数连接
            conn = this.getConnectionByDatabaseName(databaseName);
        } catch (SQLException ex1) {
            result.setSuccess(false);
            result.appendError("无法拿到数据库[" + databaseName + "]的连接!" + "错误信息["
                    + formatDBCharsetToAppCharset(databaseName, SysUtil
                            .getStackTraceAsString(ex1)) + "]");
            log
                    .error("无法拿到数据库[" + databaseName + "]的连接!" + "错误信息["
                            + formatDBCharsetToAppCharset(databaseName, SysUtil
                                    .getStackTraceAsString(ex1)) + "]", ex1);
            return;
        }
        try {
            try {
                stmt = conn.createStatement();
                setStatementTimeOut(stmt,sql.getTimeout());
                // Parameters are rendered as literals once, and both the count and the page SQL
                // are built from this text.
                temp_sql = replaceSqlParam(sql.getClause(), param, sql
                        .getParameterTypeList());
                if (result.getResultValue() == null) {
                    result.setResultValue(new ArrayList());
                }
                ArrayList temp_arraylist = (ArrayList) result.getResultValue();
                if (isDividePageDisplay) {
                    // 需要分页时先计算记录总数
                    current_sql = formatSQLAppCharsetToDBCharset(databaseName,
                            transToCountSql(temp_sql, databaseName, ""));
                    log.debug("Execute task[" + task.getName()
                            + "] sql clause:" + current_sql);
                    // The total row count is read from column 1 of the count query. An empty count
                    // result counts as 0.
                    rs = stmt.executeQuery(current_sql); // 返回的是一个结果集
                    int int1 = 0;
                    if (rs.next()) {
                        int1 = rs.getInt(1);
                    }
                    temp_arraylist.add(new Integer(int1));
                    rs.close();
                    // For example, 45 rows at 20 per page give 2 full pages plus a remainder, so 3
                    // pages, and a requested page 5 is clamped to 3. With 15 rows the division
                    // gives 0, so the page becomes 1.
                    int totalPageCount = int1 / page_record;
                    if (totalPageCount == 0) {
                        curPage = 1;
                    } else {
                        if (int1 % page_record != 0) {
                            totalPageCount++;
                        }
                        if (curPage >= totalPageCount) {
                            curPage = totalPageCount;
                        }
                    }
                    // The paged SQL is built from the substituted text with the clamped page
                    // number.
                    current_sql = formatSQLAppCharsetToDBCharset(databaseName,
                            transToDivPageSql(temp_sql, page_record, curPage,
                                    databaseName));
                    log.debug("Execute task[" + task.getName()
                            + "] sql clause:" + current_sql);

                    rs = stmt.executeQuery(current_sql);
                } else {
                    current_sql = formatSQLAppCharsetToDBCharset(databaseName,
                            temp_sql);
                    log.debug("Execute task[" + task.getName()
                            + "] sql clause:" + current_sql);
                    rs = stmt.executeQuery(current_sql);
                }

                    ResultSetMetaData rsmd = rs.getMetaData();
                    result.appendDAOResultMetaData(this
                            .transDBResultSetMetaDataToDAOResultMetaData(rsmd));
                    int colCount = rsmd.getColumnCount();

                    boolean is_SybaseDb = isSybaseDb(databaseName);
                    // Sybase SQL is not rewritten for paging, so rows are numbered from 1 while
                    // reading and only rows in the page range are kept. For example, 10 rows per
                    // page on page 3 reads rows 1 to 30 and keeps 21 to 30. Reading stops after
                    // the last row of the page.
                    if (is_SybaseDb && isDividePageDisplay) {
                        // sybase分页时,分页SQL没有经过转换,需要在读取结果集时跳过当前页之前的记录
                        int tmp_num = 1;
                        int start_num = page_record * (curPage - 1) + 1;
                        int end_num = page_record * curPage;
                        do {
                            if (!rs.next()) {
                                break;
                            }
                            if (tmp_num >= start_num && tmp_num <= end_num) {
                                ArrayList row_obj = new ArrayList();
                                for (int i = 0; i < colCount; i++) {
                                    row_obj
                                            .add(transResultSetObjectToUserObject(
                                                    databaseName, rs
                                                            .getObject(i + 1)));
                                }
                                al.add(row_obj);
                            }
                        } while (++tmp_num <= end_num);
                    } else {
                        while (rs.next()) {
                            ArrayList row_obj = new ArrayList();
                            for (int i = 0; i < colCount; i++) {
                                row_obj
                                        .add(transResultSetObjectToUserObject(
                                                databaseName, rs
                                                        .getObject(i + 1)));
                            }
                            al.add(row_obj);
                        }
                    }
                    // In paging mode the first value already holds the total count, so the page
                    // size is not added as well.
                    if (!isDividePageDisplay) {
                        temp_arraylist.add(new Integer(al.size()));
                    }
            } catch (SQLException ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息["
                        + formatDBCharsetToAppCharset(databaseName, SysUtil
                                .getStackTraceAsString(ex)) + "]");
                log
                        .error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                                + formatDBCharsetToAppCharset(databaseName, SysUtil
                                        .getStackTraceAsString(ex)) + "]", ex);
            }
        } finally {
            // 设置返回结果
            result.appendResult(al);

            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息[" + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
            try {
                closeConnectionByDatabaseName(databaseName, conn);
            } catch (Exception ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息[" + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
        }
    }

    /**
     * 根据客户端的编码格式,转换为所需要的数据库编码格式
     * 
     * @param databaseName
     *            String
     * @param sql
     *            String
     * @return Object
     */
    public String formatSQLAppCharsetToDBCharset(String databaseName, String sql) {
        DatabaseDomain domain = daoEnv.getDatabaseDomain(databaseName);
        // Conversion happens only when the domain's flag is on and the application and database
        // charset names differ, ignoring case. Otherwise the SQL passes through unchanged.
        if (!domain.isFormatLAppCharsetToDBCharset())
            return sql;
        if (domain == null) {
                log
                        .debug("配置错误，在配置的dao-task中指定的数据库，在Database的配置文件中没有找到");
        }

        if (domain.getApp_charset().equalsIgnoreCase(domain.getDb_charset())) {
            return sql;
        } else {
            return StringUtil.convertString(sql,
                    domain.getApp_charset(),
                    domain.getDb_charset());
        }
    }

    //根据数据类型定义过程参数的赋值
    private void setProcedureInFieldValue(String databaseName, CallableStatement cStmt,
            int pos, String type, Object value) throws SQLException {
        //type统一转为大写
        String fieldType = type.trim().toUpperCase();
        // Numeric types are parsed from the value's string form, so "12.5" for NUMERIC binds 12.5.
        // For BOOLEAN only the text true, in any case, gives true. DATE needs a java.sql.Date,
        // while DATE_YYYYMMDD takes a string that SysUtil.getSqlDate converts.
        if ("NUMERIC".equals(fieldType)) {   cStmt.setDouble(pos, new Double(String.valueOf(value)).doubleValue());}
        else if ("DOUBLE".equals(fieldType)) {   cStmt.setDouble(pos, new Double(String.valueOf(value)).doubleValue());}
        else if ("FLOAT".equals(fieldType)) {cStmt.setFloat(pos, new Float(String.valueOf(value)).floatValue());}
        else if ("INTEGER".equals(fieldType)) {cStmt.setInt(pos, new Integer(String.valueOf(value)).intValue());}
        else if ("BOOLEAN".equals(fieldType)) {cStmt.setBoolean(pos, Boolean.valueOf(String.valueOf(value)).booleanValue());}
        else if ("DATE".equals(fieldType)) {cStmt.setDate(pos, (Date) value);}else if ("DATE_YYYYMMDD".equals(fieldType)) {cStmt.setDate(pos, SysUtil.getSqlDate(String.valueOf(value)));}
        else {
            // Every other type is bound as charset-converted text. A null value reaches this point
            // as the string "null" through String.valueOf.
            String temp = (String) formatAppCharsetToDBCharset(databaseName,String.valueOf(value));
            cStmt.setCharacterStream(pos, new StringReader(temp), temp.length());
        }
    }


    //根据数据类型注册过程的输出参数
    private void setProcedureOutField(CallableStatement cStmt,
                                      int pos, String type) throws SQLException {
        //type统一转为大写
        String fieldType = type.trim().toUpperCase();
        // Only the named types get matching JDBC types. Everything else, BOOLEAN and DATE_YYYYMMDD
        // included, is registered as VARCHAR.
        if ("CHAR".equals(fieldType))
            cStmt.registerOutParameter(pos, java.sql.Types.CHAR);
        else if ("NUMERIC".equals(fieldType))
            cStmt.registerOutParameter(pos, java.sql.Types.NUMERIC);
        else if ("DOUBLE".equals(fieldType))
            cStmt.registerOutParameter(pos, java.sql.Types.DOUBLE);
        else if ("FLOAT".equals(fieldType))
            cStmt.registerOutParameter(pos, java.sql.Types.FLOAT);
        else if ("INTEGER".equals(fieldType))
            cStmt.registerOutParameter(pos, java.sql.Types.INTEGER);
        else if ("DATE".equals(fieldType))
            cStmt.registerOutParameter(pos, java.sql.Types.DATE);
        else cStmt.registerOutParameter(pos, java.sql.Types.VARCHAR);
    }


    private Object getProcedureOutFieldValue(String databaseName,CallableStatement cStmt, int pos,
                                             String type) throws SQLException {
        String fieldType = type.trim().toUpperCase();
        // Numeric outputs come back as Strings, for example an INTEGER 7 as "7". DATE comes back
        // as a java.sql.Date, and every other type as charset-converted text.
        if ("NUMERIC".equals(fieldType))
            return String.valueOf(cStmt.getDouble(pos));
        else if ("DOUBLE".equals(fieldType))
            return String.valueOf(cStmt.getDouble(pos));
        else if ("FLOAT".equals(fieldType))
            return String.valueOf(cStmt.getFloat(pos));
        else if ("INTEGER".equals(fieldType))
            return String.valueOf(cStmt.getInt(pos));
        else if ("DATE".equals(fieldType))
            return cStmt.getDate(pos);
        else
            return formatDBCharsetToAppCharset(databaseName,cStmt.getString(pos));
    }


    /**
     * 执行存储过程
     * @param sql SqlDomain
     * @param param ArrayList
     * @param result DAOResult
     */
    private void executeProcedure(String databaseName,TaskDomain task,SqlDomain sql, ArrayList param,
                                  DAOResult result) {
        // Calls a stored procedure. It binds IN values, registers OUT types, and collects the OUT
        // values followed by every update count and result set the call produces, each as one list
        // inside a single result entry.
        Connection conn = null; // 连接对象
        CallableStatement cStmt = null;
        ArrayList al = new ArrayList();
        String current_sql = "";
        // An empty database name falls back to the task's configured database.
        if (StringUtil.isNullString(databaseName)) {
            databaseName = task.getDatabaseName();
        }

        try {
            // 拿到真实数据库参数连接
            conn = this.getConnectionByDatabaseName(databaseName);
        } catch (SQLException ex1) {
            result.setSuccess(false);
            result.appendError("无法拿到数据库[" + databaseName + "]的连接!"
                    + "错误信息["
                    + formatDBCharsetToAppCharset(databaseName, SysUtil
                            .getStackTraceAsString(ex1)) + "]");
            log
                    .error("无法拿到数据库[" + databaseName + "]的连接!" + "错误信息["
                            + formatDBCharsetToAppCharset(databaseName, SysUtil
                                    .getStackTraceAsString(ex1)) + "]", ex1);
            return;
        }
        try {
            try {
                // The clause goes to prepareCall unchanged, without charset conversion, so it must
                // already be a form the driver accepts, such as the JDBC escape {call name(?,?)}.
                current_sql = sql.getClause().trim();
                cStmt = conn.prepareCall(current_sql);
                //out_field_list:OUT字段在SQL语句中的位置和下面定义的类型
                ArrayList out_field_list = new ArrayList();
                ArrayList tmp=null;
                int in_data_index=0;
                // Each type entry reads like IN.INTEGER, OUT.NUMERIC or INOUT.CHAR, and entry i
                // describes placeholder i+1. For example, [IN.INTEGER, OUT.NUMERIC, INOUT.CHAR]
                // with param [5, "x"] binds 5 at position 1, registers position 2, binds "x" at
                // position 3 and registers it too.
                for (int i = 0; i < sql.getParameterTypeList().size(); i++) {
                    String type = ((String) sql.getParameterTypeList().get(i)).
                                  trim();
                    // Every entry must contain a dot separating the direction from the data type.
                    int idx = type.indexOf(".");
                    String in_out = type.substring(0, idx).trim();
                    String data_type = type.substring(idx + 1).trim();
                    if ("IN".equalsIgnoreCase(in_out)||"INOUT".equalsIgnoreCase(in_out)) {
                        // Input values are consumed in order, only by IN and INOUT positions, so
                        // param holds inputs only and no placeholders for OUT slots.
                        setProcedureInFieldValue(databaseName,cStmt, i + 1, data_type,param.get(in_data_index));
                        in_data_index++;
                    }
                    if ("OUT".equalsIgnoreCase(in_out)||"INOUT".equalsIgnoreCase(in_out)) {
                        setProcedureOutField(cStmt,i + 1, data_type);
                        tmp = new ArrayList();
                        tmp.add(String.valueOf(i + 1));
                        tmp.add(data_type);
                        out_field_list.add(tmp);
                    }
                }
                cStmt.execute(); // 返回的是一个ResultSet或updateCount
                int rowCount = 0;
                // OUT values are read right after execution and stored as the first list in the
                // entry, in parameter order.
                if (out_field_list.size() > 0) {
                    ArrayList tmp_result_list = new ArrayList();
                    for (int i = 0; i < out_field_list.size(); i++) {
                        tmp = (ArrayList) out_field_list.get(i);
                        tmp_result_list.add(getProcedureOutFieldValue(databaseName,cStmt,
                                new Integer( (String) tmp.get(0)).intValue(),
                                (String) tmp.get(1)));
                    }
                    al.add(tmp_result_list);
                }
                // 依次读取过程返回的更新记录数和结果集,直到没有更多结果为止
                while (true) {
                    // An update count of 0 or more is stored as a one-element list and the loop
                    // moves to the next result. A count of -1 means the current result is a result
                    // set or there are no more results.
                    rowCount = cStmt.getUpdateCount();
                    if (rowCount > 0) {
                        ArrayList tmp_result_list = new ArrayList();
                        tmp_result_list.add(String.valueOf(rowCount));
                        //把更新返回的值放到结果集里面
                        al.add(tmp_result_list);
                        cStmt.getMoreResults();
                        continue;
                    }
                    if (rowCount == 0) {
                        ArrayList tmp_result_list = new ArrayList();
                        tmp_result_list.add(String.valueOf(rowCount));
                        //把更新返回的值放到结果集里面
                        al.add(tmp_result_list);
                        cStmt.getMoreResults();
                        continue;
                    }
                    // Every result set is turned into its own list of rows, with metadata appended
                    // per set.
                    ResultSet rs = cStmt.getResultSet();
                    if (rs != null) {
                        ResultSetMetaData rsmd = rs.getMetaData();
                        result.appendDAOResultMetaData(this.
                              transDBResultSetMetaDataToDAOResultMetaData(rsmd));
                        int colCount = rsmd.getColumnCount();
                        ArrayList tmp_result_list = new ArrayList();
                        while (rs.next()) {
                            ArrayList row_obj = new ArrayList();
                            for (int i = 0; i < colCount; i++) {
                                row_obj.add(transResultSetObjectToUserObject(databaseName,
                                        rs.getObject(i + 1)));
                            }
                            tmp_result_list.add(row_obj);
                        }
                        al.add(tmp_result_list);
                    }
                    // This is the standard JDBC end condition: no further result set and no
                    // further update count.
                    if (!cStmt.getMoreResults() &&
                        cStmt.getUpdateCount() == -1) {
                        break;
                    }
                }
            } catch (SQLException ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息["
                        + formatDBCharsetToAppCharset(databaseName, SysUtil
                                .getStackTraceAsString(ex)) + "]");
                log
                        .error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                                + formatDBCharsetToAppCharset(databaseName, SysUtil
                                        .getStackTraceAsString(ex)) + "]", ex);
            }
        } finally {
            // 设置返回结果
            result.appendResult(al);

            try {
                if (cStmt != null) {
                    cStmt.close();
                }
            } catch (Exception ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息[" + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
            try {
                closeConnectionByDatabaseName(databaseName, conn);
            } catch (Exception ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + current_sql + "]执行失败!"
                        + "错误信息[" + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
        }
    }

    /**
     * Expands repeat SQLs so that each parameter row gets its own entry, and rewrites paramList in
     * place to match. For example, SQLs [A(repeat), B] with params [[[1],[2],[3]], [9]] become [A,
     * A, A, B] with params [[1], [2], [3], [9]].
     */
    public ArrayList getCurrentSqlList(ArrayList sqlList, ArrayList paramList) {
        ArrayList result = new ArrayList();
        ArrayList newParamList = new ArrayList();
        for (int i = 0; i < sqlList.size(); i++) {
            SqlDomain sql = (SqlDomain) sqlList.get(i);
            // No entry at position i counts as no parameters.
            boolean isEmptyParam = (paramList == null || paramList.size() <= i);
            // 需要重复执行的sql语句,按参数集合中的每组参数展开为多个sql语句
            if (sql.isRepeat()) {
                // A repeat SQL with no parameter entry is kept once, and no parameter is added for
                // it.
                if (isEmptyParam) {
                    result.add(sql);
                } else {
                    ArrayList al = (ArrayList) paramList.get(i);
                    // A null parameter set on a repeat SQL keeps the SQL once with a null
                    // parameter list.
                    if (al == null) {
                        result.add(sql);
                        newParamList.add(null);
                    } else {
                        for (int j = 0; j < al.size(); j++) {
                            result.add(sql);
                            newParamList.add(al.get(j));
                        }
                    }
                }
            } else {
                // A non-repeat SQL keeps its own parameter list, or null if it has none, as one
                // position.
                result.add(sql);
                if (isEmptyParam) {
                    newParamList.add(null);
                } else {
                    newParamList.add(paramList.get(i));
                }
            }
        }
        // The caller's list is cleared and refilled, so its positions now match the returned SQL
        // list.
        if (paramList != null) {
            paramList.clear();
            paramList.addAll(newParamList);
            newParamList = null;
        }
        return result;
    }

    /**
     * 执行任务
     * 
     * @param databaseName
     *            String
     * @param taskName
     *            String
     * @param mySqlParamList
     *            ArrayList
     * @param myPageParaList
     *            ArrayList
     * @return DAOResult
     */
    private DAOResult execute(String databaseName, String taskName,
            ArrayList mySqlParamList, ArrayList myPageParaList) {
        // Shallow clones keep getCurrentSqlList from rewriting the caller's outer lists. The
        // nested parameter lists are still shared with the caller.
        ArrayList param = null;
        ArrayList pageParaList = null;
        if (mySqlParamList != null) {
            param = (ArrayList) mySqlParamList.clone();
        } else {
            param = new ArrayList();
        }
        if (myPageParaList != null) {
            pageParaList = (ArrayList) myPageParaList.clone();
        }

        DAOResult result = new DAOResult();
        // An unknown task name is reported in the result without touching any database.
        TaskDomain task = daoEnv.getTaskDomain(taskName);
        if (task == null) {
            result.setSuccess(false);
            result.appendError("找不到任务[" + taskName + "],系统拒绝执行!");
            return result;
        } else {
            if (StringUtil.isNullString(databaseName)) {
                // Without an explicit name, the task is asked for a database name given the
                // parameters.
                databaseName = task.getDatabaseName(param);
            }
            if (StringUtil.isNullString(databaseName)) {
                result.setSuccess(false);
                result.appendError("没有找到DAO任务[" + taskName + "]对应的任何数据库,系统拒绝执行!");
                return result;
            } else {
                // An executor set on the task takes over the whole call. An IDAO executor gets the
                // full interface, and any other executor is cast to the single-operation interface
                // that matches the task type. The ByDatabase variants receive the resolved
                // database name.
                if (task.getExecutor() != null) {
                    if (task.getExecutor() instanceof IDAO) {
                        if (task.getType().equalsIgnoreCase("select")) {
                            if (StringUtil.isNullString(databaseName)) {
                                if (pageParaList == null) {
                                    return ((IDAO) task.getExecutor()).select(
                                            taskName, param);
                                } else {
                                    return ((IDAO) task.getExecutor()).select(
                                            taskName, param, pageParaList);
                                }
                            } else {
                                if (pageParaList == null) {
                                    return ((IDAO) task.getExecutor())
                                            .selectByDatabase(databaseName,
                                                    taskName, param);
                                } else {
                                    return ((IDAO) task.getExecutor())
                                            .selectByDatabase(databaseName,
                                                    taskName, param,
                                                    pageParaList);
                                }
                            }
                        } else if (task.getType().equalsIgnoreCase("insert")) {
                            if (StringUtil.isNullString(databaseName)) {
                                return ((IDAO) task.getExecutor()).insert(
                                        taskName, param);
                            } else {
                                return ((IDAO) task.getExecutor())
                                        .insertByDatabase(databaseName,
                                                taskName, param);
                            }
                        } else if (task.getType().equalsIgnoreCase("update")) {
                            if (StringUtil.isNullString(databaseName)) {
                                return ((IDAO) task.getExecutor()).update(
                                        taskName, param);
                            } else {
                                return ((IDAO) task.getExecutor())
                                        .updateByDatabase(databaseName,
                                                taskName, param);
                            }
                        } else if (task.getType().equalsIgnoreCase("delete")) {
                            if (StringUtil.isNullString(databaseName)) {
                                return ((IDAO) task.getExecutor()).delete(
                                        taskName, param);
                            } else {
                                return ((IDAO) task.getExecutor())
                                        .deleteByDatabase(databaseName,
                                                taskName, param);
                            }
                        } else {
                            result.setSuccess(false);
                            result.appendError("任务[" + taskName + "]的类型["
                                    + task.getType() + "]非法,系统拒绝执行!");
                            return result;
                        }
                    } else {
                        if (task.getType().equalsIgnoreCase("select")) {
                            if (StringUtil.isNullString(databaseName)) {
                                if (pageParaList == null) {
                                    return ((ISelect) task.getExecutor()).select(
                                            taskName, param);
                                } else {
                                    return ((ISelect) task.getExecutor()).select(
                                            taskName, param, pageParaList);
                                }
                            } else {
                                if (pageParaList == null) {
                                    return ((ISelect) task.getExecutor())
                                            .selectByDatabase(databaseName,
                                                    taskName, param);
                                } else {
                                    return ((ISelect) task.getExecutor())
                                            .selectByDatabase(databaseName,
                                                    taskName, param,
                                                    pageParaList);
                                }
                            }
                        } else if (task.getType().equalsIgnoreCase("insert")) {
                            if (StringUtil.isNullString(databaseName)) {
                                return ((IInsert) task.getExecutor()).insert(
                                        taskName, param);
                            } else {
                                return ((IInsert) task.getExecutor())
                                        .insertByDatabase(databaseName,
                                                taskName, param);
                            }
                        } else if (task.getType().equalsIgnoreCase("update")) {
                            if (StringUtil.isNullString(databaseName)) {
                                return ((IUpdate) task.getExecutor()).update(
                                        taskName, param);
                            } else {
                                return ((IUpdate) task.getExecutor())
                                        .updateByDatabase(databaseName,
                                                taskName, param);
                            }
                        } else if (task.getType().equalsIgnoreCase("delete")) {
                            if (StringUtil.isNullString(databaseName)) {
                                return ((IDelete) task.getExecutor()).delete(
                                        taskName, param);
                            } else {
                                return ((IDelete) task.getExecutor())
                                        .deleteByDatabase(databaseName,
                                                taskName, param);
                            }
                        } else {
                            result.setSuccess(false);
                            result.appendError("任务[" + taskName + "]的类型["
                                    + task.getType() + "]非法,系统拒绝执行!");
                            return result;
                        }
                    }
                } else if (task.isBatch()) {
                    // Batch tasks run all their SQLs on one connection, with optional task-level
                    // transaction handling.
                    executeBatch(databaseName, task, param, result);
                } else {
                    boolean isDividePageDisplay = false;
                    int page_record = 0;
                    int curPage = 1;
                    // Repeat SQLs are expanded here, and param is rewritten to line up with the
                    // returned list.
                    ArrayList sqlList = getCurrentSqlList(task.getSqlList(), param);
                    if (task.getType().equalsIgnoreCase("select") &&
                        pageParaList != null) {
                        int pageParamListSize = 0;
                        if (pageParaList != null) {
                            pageParamListSize = pageParaList.size();
                        }
                        // The value list is reset once for the whole task, so counts from every
                        // SQL of the task collect in it.
                        result.setResultValue(new ArrayList());
                        SqlDomain sql;
                        ArrayList temp_param;
                        for (int i = 0; i < sqlList.size(); i++) {
                            sql = (SqlDomain) sqlList.get(i);
                            // A SQL without a parameter entry runs with null parameters.
                            if(param==null || param.size()<i+1){
                                temp_param=null;
                            }else{
                                temp_param=(ArrayList)param.get(i);
                            }
                            if (sql.getType().
                                    equalsIgnoreCase("procedure")) {
                               executeProcedure(databaseName,task,sql, temp_param,result);
                            }else if (sql.getType().
                                    equalsIgnoreCase("update")) {
                               executeUpdate(databaseName,task,sql, temp_param,result);
                            }else if (sql.getType().
                                           equalsIgnoreCase("query")) {
                                // 第i个SQL语句是查询语句
                                // 并且当前用户把分页的信息设置在了分页参数中
                                // 分页信息格式为:page_record1, curPage1, page_record2,curPage2 ...
                                if (pageParamListSize >= (i + 1) * 2 &&
                                    pageParaList.get( (i + 1) * 2 - 2) !=
                                    null) {
                                    // Paging information comes in pairs by SQL position: rows per
                                    // page at 2i and page number at 2i+1. For example, [20, 3,
                                    // null, null] pages the first SQL at 20 rows on page 3 and
                                    // runs the second one unpaged.
                                    isDividePageDisplay = true;
                                    page_record = ( (Integer) pageParaList.
                                                   get( (i + 1) * 2 - 2)).
                                            intValue();
                                    curPage = ( (Integer) pageParaList.get( (i + 1) *
                                            2 - 1)).intValue();
                                    // A page number of zero or less becomes 1 before the query
                                    // runs.
                                    if (curPage <= 0) {
                                        curPage = 1;
                                    }
                                } else {
                                    isDividePageDisplay = false;
                                }
                                executeQuery(databaseName, task, sql, temp_param,
                                             isDividePageDisplay, page_record,
                                             curPage, result);
                            }
                        }
                    } else {
                        SqlDomain sql;
                        ArrayList temp_param;
                        // Without paging every query runs unpaged. An unknown SQL type is reported
                        // on the console and skipped; in the paged branch above such a type is
                        // skipped silently.
                        for (int i = 0; i < sqlList.size(); i++) {
                            sql = (SqlDomain) sqlList.get(i);
                            if(param==null || param.size()<i+1){
                                temp_param=null;
                            }else{
                                temp_param=(ArrayList)param.get(i);
                            }
                            if (sql.getType().
                                    equalsIgnoreCase("procedure")) {
                               executeProcedure(databaseName,task,sql, temp_param,result);
                            }else if (sql.getType().
                                    equalsIgnoreCase("update")) {
                               executeUpdate(databaseName,task,sql, temp_param,result);
                            }else if (sql.getType().
                                           equalsIgnoreCase("query")) {
                                isDividePageDisplay = false;
                                executeQuery(databaseName, task, sql, temp_param, isDividePageDisplay,
                                                 page_record, curPage, result);
                            }else{
                                System.out.println("非法SQL 类型[task:"+task.getName()+",SQL-TYPE:" + sql.getType()+
                                        "],应为[query,update,procedure]中之一,系统退出不进行处理!");
                            }
                        }
                    }
                }
            }
        }
        // Reached only by the batch and per-SQL paths. Executor delegation returns its own result
        // earlier.
        return result;
    }

    /**
     * 对一个数据库进行DAO的select操作
     * 
     * @param databaseName
     *            String
     * @param taskName
     *            String
     * @param param
     *            ArrayList
     * @return Object
     */
    public DAOResult selectByDatabase(String databaseName, String taskName,
            ArrayList param) {
        // Passes no paging information, so every query of the task runs unpaged.
        return execute(databaseName, taskName, param, null);
    }

    /**
     * 对一个数据库进行DAO的select分页操作
     * 
     * @param databaseName
     *            String
     * @param taskName
     *            String
     * @param param
     *            ArrayList
     * @param pageParaList
     *            ArrayList
     * @return Object
     */
    public DAOResult selectByDatabase(String databaseName, String taskName,
            ArrayList param, ArrayList pageParaList) {
        // pageParaList holds the per-SQL pairs of rows per page and page number that execute()
        // reads.
        return execute(databaseName, taskName, param, pageParaList);
    }

    /**
     * select操作
     * 
     * @param taskName
     *            String
     * @param param
     *            ArrayList
     * @return Object
     */
    public DAOResult select(String taskName, ArrayList param) {
        // A null database name lets execute() resolve the database from the task and its
        // parameters.
        return execute(null, taskName, param, null);
    }

    /**
     * select分页操作
     * 
     * @param taskName
     *            String
     * @param param
     *            ArrayList
     * @param pageParaList
     *            ArrayList
     * @return Object
     */
    public DAOResult select(String taskName, ArrayList param, ArrayList pageParaList) {
        // Same paging handling as the database-specific variant, with the database resolved from
        // the task.
        return execute(null, taskName, param, pageParaList);
    }

    /**
     * 对一个数据库进行DAO的Insert操作
     * 
     * @param databaseName
     *            String
     * @param taskName
     *            String
     * @param param
     *            Object
     * @return Object
     */
    public DAOResult insertByDatabase(String databaseName, String taskName,
            ArrayList param) {
        // Insert, update and delete all share execute(). What runs is decided by the task's SQL
        // definitions and executor, not by which method was called.
        return execute(databaseName, taskName, param, null);
    }

    /**
     * DAO的Insert操作
     * 
     * @param taskName
     *            String
     * @param param
     *            Object
     * @return Object
     */
    public DAOResult insert(String taskName, ArrayList param) {
        // Resolves the database from the task and runs it through execute().
        return execute(null, taskName, param, null);
    }

    /**
     * 对一个数据库进行DAO的update操作
     * 
     * @param databaseName
     *            String
     * @param taskName
     *            String
     * @param param
     *            Object
     * @return Object
     */
    public DAOResult updateByDatabase(String databaseName, String taskName,
            ArrayList param) {
        // Same path as insertByDatabase. The method name does not restrict what the task executes.
        return execute(databaseName, taskName, param, null);
    }

    /**
     * DAO的update操作
     * 
     * @param taskName
     *            String
     * @param param
     *            Object
     * @return Object
     */
    public DAOResult update(String taskName, ArrayList param) {
        // Resolves the database from the task and runs it through execute().
        return execute(null, taskName, param, null);
    }

    /**
     * 对一个数据库进行DAO的delete操作
     * 
     * @param databaseName
     *            String
     * @param taskName
     *            String
     * @param param
     *            Object
     * @return Object
     */
    public DAOResult deleteByDatabase(String databaseName, String taskName,
            ArrayList param) {
        // Same path as insertByDatabase. The method name does not restrict what the task executes.
        return execute(databaseName, taskName, param, null);
    }

    /**
     * DAO的delete操作
     * 
     * @param taskName
     *            String
     * @param param
     *            Object
     * @return Object
     */
    public DAOResult delete(String taskName, ArrayList param) {
        // Resolves the database from the task and runs it through execute().
        return execute(null, taskName, param, null);
    }

    /**
     * 执行一个临时的SqlClause,执行的是查询操作;这种情况下传入进来的SQLClause没有参数,并且执行的是一个标准的查询操作,
     * 系统可以自动进行分页
     * 
     * @param taskName
     *            String
     * @param sqlClause
     *            String
     * @param curpage
     *            int
     * @return DAOResult
     */
    public DAOResult executeSelectSqlClause(String taskName, String sqlClause,
            int page_record, int curpage) {
        // The task only supplies the database. The SQL text runs as given, paged when page_record
        // is greater than 0.
        return executeSelectSqlClauseByDatabase(null, taskName, sqlClause,
                page_record, curpage);
    }

    /**
     * 执行一个临时的SqlClause,执行的是查询操作;这种情况下传入进来的SQLClause没有参数,并且执行的是一个标准的查询操作,
     * 系统可以自动进行分页
     * 
     * @param databaseName
     *            String
     * @param taskName
     *            String
     * @param sqlClause
     *            String
     * @param curpage
     *            int
     * @return DAOResult
     */
    public DAOResult executeSelectSqlClauseByDatabase(String databaseName,
            String taskName, String sqlClause, int page_record, int curpage) {
        // A row count of -1 makes the paged path run its own count query.
        return executeSelectSqlClauseByDatabase(databaseName, taskName,
                sqlClause, page_record, curpage, -1);
    }
    

    /**
     * 取得计算sql记录条数的sql语句
     * @param databaseName String
     * @param taskName String
     * @param sqlClause String
     * @return String
     */
    public String getTotalRowCountSql(String databaseName,
                                         String taskName, String sqlClause) {
        // No extra aggregate expressions are added to the count query.
        return getTotalRowCountSql(databaseName, taskName, sqlClause,"");
    }

    /**
     * 取得计算sql记录条数的sql语句
     * @param databaseName String
     * @param taskName String
     * @param sqlClause String
     * @return String
     */
    public String getTotalRowCountSql(String databaseName,
                                      String taskName, String sqlClause,String otherSumFieldClause) {
        // The task name is used only to find a database when none is given.
        if (StringUtil.isNullString(databaseName)) {
            databaseName = daoEnv.getTaskDomain(taskName).getDatabaseName();
        }
        String countSql = transToCountSql(sqlClause, databaseName,otherSumFieldClause);
        return countSql;
    }

    /**
     * 取得无分页的sql的记录条数
     * @param databaseName String
     * @param taskName String
     * @param sqlClause String
     * @return int
     */
    public int getTotalRowCount(String databaseName,
                                String taskName, String sqlClause){
        // Runs the count query unpaged and parses the first cell of the first result. Parsing
        // through Double accepts "45" as well as "45.0".
        String countSql=this.getTotalRowCountSql(databaseName,
                taskName, sqlClause);
        DAOResult drs=this.executeSelectSqlClauseByDatabase(databaseName,
                taskName, countSql);
        if(drs.isSuccess()){
            String s=drs.getFirstSqlResultFirstCell();
            return new Double(s).intValue();
        }else{
//          返回负数,说明查询发生了异常
            log.error(drs.getError());
            // -1 signals that the count query failed. The error details go to the log.
            return -1;
        }
    }

    /**
     * 执行一个临时的SqlClause,执行的是查询操作;这种情况下传入进来的SQLClause没有参数,并且执行的是一个标准的查询操作,
     * 系统可以自动进行分页;记录总数可以由参数rowcount指定
     * 
     * @param databaseName
     *            String
     * @param taskName
     *            String
     * @param sqlClause
     *            String
     * @param curpage
     *            int
     * @return DAOResult
     */
    public DAOResult executeSelectSqlClauseByDatabase(String databaseName,
            String taskName, String sqlClause, int page_record, int curpage,
            int rowcount) {
        // No extra aggregate expressions are requested.
        return executeSelectSqlClauseByDatabase(databaseName, taskName,
                sqlClause, page_record, curpage, rowcount, "");
    }

    /**
     * 执行一个临时的SqlClause,执行的是查询操作;这种情况下传入进来的SQLClause没有参数,并且执行的是一个标准的查询操作,
     * 系统可以自动进行分页;记录总数可以由参数rowcount指定
     * 
     * @param databaseName
     *            String
     * @param taskName
     *            String
     * @param sqlClause
     *            String
     * @param curpage
     *            int
     * @return DAOResult
     */
    public DAOResult executeSelectSqlClauseByDatabase(String databaseName,
            String taskName, String sqlClause, int page_record, int curpage,
            int rowcount, String otherSumFieldClause) {
        // No bind parameters and no timeout, so a paged or plain statement runs with literal SQL.
        return executeSelectSqlClauseByDatabase(databaseName, taskName,
                sqlClause, page_record, curpage, rowcount, otherSumFieldClause,
                null,0);
    }

    /**
     * 执行一个临时的SqlClause,执行的是查询操作;
     * 系统可以自动进行分页;记录总数可以由参数rowcount指定
     * 
     * @param databaseName
     *            String
     * @param taskName
     *            String
     * @param sqlClause
     *            String
     * @param curpage
     *            int
     * @param timeout int
     * @return DAOResult
     */
    public DAOResult executeSelectSqlClauseByDatabase(String databaseName,
            String taskName, String sqlClause, int page_record, int curpage,
            int rowcount, String otherSumFieldClause, ArrayList paramList, int timeout) {
        // Runs ad hoc SQL. With page_record greater than 0 it pages. A rowcount of -1 makes it
        // compute the total itself; any other rowcount is used as the total. Without paging, bind
        // parameters select a PreparedStatement. The value list starts with the total and any sums
        // when paging, or the row count otherwise.
        if (AppEnv.isDebug()) {
            writeDAOLogFile(sqlClause + ";\r\n");
        }

        DAOResult result = new DAOResult();
        result.setSuccess(true);
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        if (StringUtil.isNullString(databaseName)) {
            databaseName = daoEnv.getTaskDomain(taskName).getDatabaseName();
        }
        try {
            // 拿到真实数据库参数连接
            conn = this.getConnectionByDatabaseName(databaseName);
        } catch (SQLException ex1) {
            result.setSuccess(false);
            result.appendError("无法拿到数据库[" + databaseName + "]的连接!"
                    + "错误信息["
                    + formatDBCharsetToAppCharset(databaseName, SysUtil
                            .getStackTraceAsString(ex1)) + "]");
            log
                    .error("无法拿到数据库[" + databaseName + "]的连接!" + "错误信息["
                            + formatDBCharsetToAppCharset(databaseName, SysUtil
                                    .getStackTraceAsString(ex1)) + "]", ex1);
            return result;
        }
        try {
            try {
                String current_sql = "";
                // 作为总的结果集的LIST,一般只会有一个结果出现
                result.setResultValue(new ArrayList());
                boolean isDividePageDisplay = false;
                // Zero or negative page sizes mean no paging.
                if (page_record > 0) {
                    isDividePageDisplay = true;
                }

                if (isDividePageDisplay) {
                    stmt = conn.createStatement();
                    setStatementTimeOut(stmt,timeout);
                    // 是statement分页模式
                    int int1 = 0;
                    // The count query also returns the extra aggregates, when given, after column
                    // 1.
                    if (rowcount == -1) {
                        // 没有指定记录条数时,自动计算相应的记录条数
                        current_sql = formatSQLAppCharsetToDBCharset(
                                databaseName,
                                transToCountSql(sqlClause, databaseName,
                                                otherSumFieldClause));
                        log.debug("用Statement执行计算总记录数sql clause:" +
                                        current_sql);
                        rs = stmt.executeQuery(current_sql);

                        if (rs.next()) {
                            ArrayList tempResultValue = (ArrayList) result.
                                    getResultValue();
                            int1 = rs.getInt(1);
                            tempResultValue.add(new Integer(int1));
                            // Each comma-separated item of the aggregate clause is read as a
                            // double from column 2 onward. For example, "sum(a) sa, sum(b) sb"
                            // adds the values of columns 2 and 3 after the total.
                            if (!StringUtil.isNullString(otherSumFieldClause)) {
                                // 说明当前有汇总字段语句传过来了,需要对返回的结果集进行处理下
                                ArrayList tempAl123 = SysUtil.
                                        translateStringToArrayList(
                                                otherSumFieldClause, ",");
                                for (int i = 0; i < tempAl123.size(); i++) {
                                    double tempDouble = rs.getDouble(i + 2);
                                    tempResultValue.add(new Double(tempDouble));
                                }
                            }
                        }
                        rs.close();
                    } else {
                        // 如果已经明确设定了记录条数,就不用做DB层面的获取rowcount的工作了
                        int1 = rowcount;
                        ( (ArrayList) result.getResultValue()).add(new Integer(
                                int1));
                    }

                    // A negative preset total skips clamping, and the page number is used as
                    // given. Otherwise the clamping works as in executeQueryByStatement: for
                    // example, 45 rows at 20 per page allow at most page 3.
                    if (int1 >= 0) {
                        int totalPageCount = int1 / page_record;
                        if (totalPageCount == 0) {
                            curpage = 1;
                        } else {
                            if (int1 % page_record != 0) {
                                totalPageCount++;
                            }
                            if (curpage >= totalPageCount) {
                                curpage = totalPageCount;
                            }
                        }
                    }
                    current_sql = formatSQLAppCharsetToDBCharset(databaseName,
                            transToDivPageSql(sqlClause, page_record, curpage,
                                              databaseName));
                    log.debug("用Statement执行分页查询sql clause:" +
                            current_sql);

                    rs = stmt.executeQuery(current_sql);
                } else {
                    current_sql = formatSQLAppCharsetToDBCharset(databaseName,
                            sqlClause);
                    // Bind parameters are used only on the unpaged path. The paging path runs the
                    // SQL text as given and ignores paramList.
                    if (paramList!=null && paramList.size()>0){
                        stmt=conn.prepareStatement(current_sql);
                        // Values are bound by their runtime class through setParamByValue, in list
                        // order.
                        setParamByValue(databaseName, (PreparedStatement)stmt, paramList);
                        setStatementTimeOut(stmt,timeout);
                        // 不是Statement分页模式
                        log.debug("用PreparedStatement执行查询sql clause:" +
                                current_sql+" paramList:"+paramList);
                        rs = ((PreparedStatement)stmt).executeQuery();

                    }else{
                        stmt = conn.createStatement();
                        setStatementTimeOut(stmt,timeout);
                        // 不是Statement分页模式
                        log.debug("用Statement执行查询sql clause:" +
                                current_sql);
                        rs = stmt.executeQuery(current_sql);
                    }
                }

                    ResultSetMetaData rsmd = rs.getMetaData();
                    result
                            .appendDAOResultMetaData(transDBResultSetMetaDataToDAOResultMetaData(rsmd));
                    int colCount = rsmd.getColumnCount();

                    boolean is_SybaseDb = this.isSybaseDb(databaseName);
                    // Sybase paging skips rows while reading, exactly as in
                    // executeQueryByStatement.
                    if (is_SybaseDb && isDividePageDisplay) {
                        // sybase分页时,分页SQL没有经过转换,需要在读取结果集时跳过当前页之前的记录
                        int tmp_num = 1;
                        int start_num = page_record * (curpage - 1) + 1;
                        int end_num = page_record * curpage;
                        do {
                            if (!rs.next()) {
                                break;
                            }
                            if (tmp_num >= start_num && tmp_num <= end_num) {
                                ArrayList row_obj = new ArrayList();
                                for (int i = 0; i < colCount; i++) {
                                    row_obj
                                            .add(transResultSetObjectToUserObject(
                                                    databaseName, rs
                                                            .getObject(i + 1)));
                                }
                                al.add(row_obj);
                            }
                        } while (++tmp_num <= end_num);
                    } else {
                        while (rs.next()) {
                            ArrayList row_obj = new ArrayList();
                            for (int i = 0; i < colCount; i++) {
                                row_obj
                                        .add(transResultSetObjectToUserObject(
                                                databaseName, rs
                                                        .getObject(i + 1)));
                            }
                            al.add(row_obj);
                        }
                    }
                    // Unpaged queries record how many rows came back. Paged ones already recorded
                    // the total.
                    if (page_record <= 0) {
                        ( (ArrayList) result.getResultValue()).add(new Integer(
                                al.size()));
                    }
            } catch (SQLException ex) {
                // Only SQLException is caught. The rows read so far are still appended by the
                // finally block.
                result.setSuccess(false);
                result.appendError("SQL语句[" + sqlClause + "]执行失败!"
                        + "错误信息["
                        + formatDBCharsetToAppCharset(databaseName, SysUtil
                                .getStackTraceAsString(ex)) + "]");
                log.error("SQL语句[" + sqlClause + "]执行失败!" + "错误信息["
                        + formatDBCharsetToAppCharset(databaseName, SysUtil
                                .getStackTraceAsString(ex)) + "]", ex);
            }
        } finally {
            // 设置返回结果
            result.appendResult(al);

            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + sqlClause + "]执行失败!"
                        + "错误信息[" + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("SQL语句[" + sqlClause + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
            try {
                closeConnectionByDatabaseName(databaseName, conn);
            } catch (Exception ex) {
                result.setSuccess(false);
                result.appendError("SQL语句[" + sqlClause + "]执行失败!"
                        + "错误信息[" + SysUtil.getStackTraceAsString(ex) + "]");
                log.error("SQL语句[" + sqlClause + "]执行失败!" + "错误信息["
                        + SysUtil.getStackTraceAsString(ex) + "]", ex);
            }
        }
        // Failures are reported through isSuccess and the error text, not thrown.
        return result;
    }

    /**
     * 执行一个临时的SqlClause,执行的是查询操作
     * 
     * @param taskName
     *            String
     * @param sqlClause
     *            String
     * @return DAOResult
     */
    public DAOResult executeSelectSqlClause(String taskName, String sqlClause) {
        // A page size of -1 turns paging off, so the SQL runs once as given.
        return executeSelectSqlClause(taskName, sqlClause, -1, 0);
    }

    /**
     * 执行一个临时的SqlClause,执行的是查询操作
     * 
     * @param databaseName
     *            String
     * @param taskName
     *            String
     * @param sqlClause
     *            String
     * @return DAOResult
     */
    public DAOResult executeSelectSqlClauseByDatabase(String databaseName,
            String taskName, String sqlClause) {

        // No bind parameters, so the SQL runs through a plain Statement.
        return executeSelectSqlClauseByDatabase(databaseName, taskName,
                sqlClause,null);
    }

    /**
     *    执行查询
     * @param databaseName String
     * @param taskName String
     * @param sqlClause String
     * @param paramList ArrayList paramList的类型是ArrayList,其中的对象应该是元素类型,例如String,int,float等类型
     * @param timeout int
     * @return DAOResult
     */
    public DAOResult executeSelectSqlClauseByDatabase(String databaseName,
                                                      String taskName, String sqlClause,ArrayList paramList,int timeout) {
        // Unpaged, with no preset count or aggregates. The parameters and timeout are passed
        // through.
        return executeSelectSqlClauseByDatabase(databaseName, taskName,
                                                sqlClause, -1, 0, -1, "",paramList,timeout);
    }
    
    /**
     * 执行查询
     * @param databaseName String
     * @param taskName String
     * @param sqlClause String
     * @param paramList ArrayList paramList的类型是ArrayList,其中的对象应该是元素类型,例如String,int,float等类型
     * @return DAOResult
     */
    public DAOResult executeSelectSqlClauseByDatabase(String databaseName,
                                                      String taskName, String sqlClause,ArrayList paramList) {
        // A timeout of 0 leaves the driver default in place.
        return executeSelectSqlClauseByDatabase(databaseName, taskName,
                                                sqlClause, -1, 0, -1, "",paramList,0);
    }

    /**
     * Reads the whole LOB into an array sized by blob.length() cast to int. The loop handles reads
     * that return fewer bytes than asked for. Any error is logged and null is returned.
     */
    private byte[] readBlob(Blob blob) {
        try {
                InputStream in = blob.getBinaryStream();
                int length = (int) blob.length();
                byte[] buffer = new byte[length];
                int offset = 0;
                int count;
                // Stops at the declared length or at end of stream, whichever comes first.
                while (offset < length
                        && (count = in.read(buffer, offset, length - offset)) != -1) {
                    offset += count;
                }
                in.close();
                return buffer;
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            return null;
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Reads the character stream in 1024-char chunks. Any error is logged and an empty string is
     * returned.
     */
    private String readClob(Clob clob) {
        StringBuffer result = null;
        try {
                char[] buffer = new char[1024];
                int length;
                Reader reader = clob.getCharacterStream();
                result = new StringBuffer();
                while ( (length = reader.read(buffer)) != -1) {
                    result.append(new String(buffer, 0, length));
                }
                reader.close();
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
            return "";
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            return "";
        }
        return result.toString();
    }

    /**
     * 将从数据库取得的数据转换为应用层的对象,自动进行字符编码格式的转换
     * 
     * @param databaseName
     *            String
     * @param rs_obj
     *            Object
     * @return Object
     */
    private Object transResultSetObjectToUserObject(String databaseName, Object rs_obj) {
        // A SQL NULL becomes an empty string, so callers cannot tell NULL from empty text. Byte
        // arrays and BLOBs come back as byte arrays. Everything else, numbers and dates included,
        // becomes a charset-converted string.
        if (rs_obj == null) {
            return "";
        } else {
            if (rs_obj instanceof byte[]) {
                return rs_obj;
            } else if ("weblogic.jdbc.wrapper.Blob_oracle_sql_BLOB"
                    .equals(rs_obj.getClass().getName())) {
                try {
                    Method method=rs_obj.getClass().getMethod("getVendorObj");
                    BLOB blob=(BLOB)method.invoke(rs_obj, null);
                    return readBlob(blob);
                } catch (Exception exp) {
                    return null;
                }
            } else if (rs_obj instanceof Blob) {
                return readBlob((Blob) rs_obj);
            } else {
                return formatDBCharsetToAppCharset(databaseName,
                        transResultSetObjectToString(rs_obj));
            }
        }
    }

    /**
     * Oracle CLOBs, directly or inside the named wrapper, are read in full as text. Any other
     * object becomes its String.valueOf form. A reflection failure returns null.
     */
    private String transResultSetObjectToString(Object obj) {
        if (obj == null) {
            return "";
        } else if (obj instanceof CLOB) {
            CLOB clob = (CLOB) obj;
            return readClob(clob);
        } else if ("weblogic.jdbc.wrapper.Clob_oracle_sql_CLOB"
                .equals(obj.getClass().getName())) {
            try {
                Method method=obj.getClass().getMethod("getVendorObj");
                CLOB clob=(CLOB)method.invoke(obj, null);
                return readClob(clob);
            } catch (Exception exp) {
                return null;
            }
        } else {
            return String.valueOf(obj);
        }
    }

    /**
     * Every SQL text logged from this class in debug mode goes to the separate SQL logger.
     */
    private void writeDAOLogFile(String sql) {
        sqlLog.info(sql);
    }

    /**
     * 执行一个临时的SqlClause,执行的是更新操作
     * 
     * @param taskName
     *            String
     * @param sqlClause
     *            String
     * @return DAOResult
     */
    public DAOResult executeUpdateSqlClause(String taskName, String sqlClause) {
        // The task only supplies the database. The SQL runs as given with no parameters.
        return executeUpdateSqlClauseByDatabase(null, taskName, sqlClause);
    }

    /**
     * 执行一个临时的SqlClause,执行的是更新操作
     * 
     * @param databaseName
     *            String
     * @param taskName
     *            String
     * @param sqlClause
     *            String
     * @return DAOResult
     */
    public DAOResult executeUpdateSqlClauseByDatabase(String databaseName,
            String taskName, String sqlClause) {
        // A null parameter list selects a plain Statement.
        return executeUpdateSqlClauseByDatabase(databaseName, taskName, sqlClause,null);
    }

    public DAOResult executeUpdateSqlClauseByDatabase(String databaseName, String taskName, String sqlClause,ArrayList paramList){
        // A timeout of 0 leaves the driver default in place.
        return executeUpdateSqlClauseByDatabase(databaseName, taskName, sqlClause,paramList,0);

    }

     /**
      * Runs one ad hoc update and stores its row count as the only entry of the value list. Bind
      * parameters, when present, select a PreparedStatement and are bound by runtime class.
      */
     public DAOResult  executeUpdateSqlClauseByDatabase(String databaseName,
                                   String taskName,
                                   String sqlClause,
                                   ArrayList paramList,
                                   int timeout){
      if (AppEnv.isDebug()) {
           writeDAOLogFile(sqlClause + ";\r\n");
       }
      DAOResult result = new DAOResult();
      result.setSuccess(true);
      Connection conn = null;
      Statement stmt = null;
      String current_sql = "";
      if (StringUtil.isNullString(databaseName)) {
          databaseName = daoEnv.getTaskDomain(taskName).getDatabaseName();
      }
      try {
          // 拿到真实数据库参数连接
          conn = this.getConnectionByDatabaseName(databaseName);
      } catch (SQLException ex1) {
          result.setSuccess(false);
          result.appendError("无法拿到数据库[" + databaseName + "]的连接!"
                             + "错误信息["
                             + formatDBCharsetToAppCharset(databaseName, SysUtil.
                getStackTraceAsString(ex1)) + "]");
          log.
                  error("无法拿到数据库[" + databaseName + "]的连接!" + "错误信息[" +
                        formatDBCharsetToAppCharset(databaseName, SysUtil.
                getStackTraceAsString(ex1)) + "]", ex1);
          return result;
      }
      try {
          try {
              current_sql = formatSQLAppCharsetToDBCharset(databaseName,
                      sqlClause);

              int count=-1;
              // An empty parameter list counts as none and runs the SQL text directly.
              if (paramList!=null && paramList.size()>0){
                  stmt=conn.prepareStatement(current_sql);
                  setStatementTimeOut(stmt, timeout);
                  setParamByValue(databaseName, (PreparedStatement)stmt, paramList);
                  log.debug("用PreparedStatement执行更新语句sql clause:" + current_sql+" paramList:"+paramList);
                  count = ( (PreparedStatement)stmt).executeUpdate();

              }else{
                  stmt = conn.createStatement();
                  setStatementTimeOut(stmt, timeout);
                  log.debug("用Statement执行更新语句sql clause:" + current_sql);
                  count = stmt.executeUpdate(current_sql); // 返回的是一个int
              }

              if (result.getResultValue()==null){
                  result.setResultValue(new ArrayList());
              }
              ( (ArrayList) result.getResultValue()).add(new Integer(count));
          } catch (SQLException ex) {
              // Failing SQL is logged on the separate SQL logger as well as in the result.
              sqlLog.error(current_sql);
              result.setSuccess(false);
              result.appendError("SQL语句[" + current_sql + "]执行失败!" + "错误信息[" +
                                 formatDBCharsetToAppCharset(databaseName, SysUtil.
                      getStackTraceAsString(ex)) + "]");
              log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息[" +
                        formatDBCharsetToAppCharset(databaseName, SysUtil.
                      getStackTraceAsString(ex)) + "]", ex);
          }
      } finally {
          // Statement and connection are released separately, so a failure closing the statement
          // still lets the connection go back.
          try {
              // 在任何情况下,都需要关闭当前的更新statement
              if (stmt != null) {
                  stmt.close();
              }
          } catch (Exception ex) {
              result.setSuccess(false);
              result.appendError("SQL语句[" + current_sql + "]执行失败!" + "错误信息[" +
                                 SysUtil.getStackTraceAsString(ex) + "]");
              log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息[" +
                        SysUtil.getStackTraceAsString(ex) + "]", ex);
          }
          try {
              closeConnectionByDatabaseName(databaseName, conn);
          } catch (Exception ex) {
              result.setSuccess(false);
              result.appendError("SQL语句[" + current_sql + "]执行失败!" + "错误信息[" +
                                 SysUtil.getStackTraceAsString(ex) + "]");
              log.error("SQL语句[" + current_sql + "]执行失败!" + "错误信息[" +
                        SysUtil.getStackTraceAsString(ex) + "]", ex);
          }
      }
      return result;
  }


    /**
     * 根据客户端的编码格式,转换为所需要的数据库编码格式
     * 
     * @param databaseName
     *            String
     * @param obj
     *            Object
     * @return Object
     */
    public Object formatAppCharsetToDBCharset(String databaseName, Object obj) {
        // A null input becomes an empty string before any charset check, which is how null
        // parameters bind as "".
        if (obj == null) {
            return "";
        }
        DatabaseDomain domain = daoEnv.getDatabaseDomain(databaseName);
        // When the charset names match, ignoring case, the value is returned unchanged.
        if (domain.getApp_charset().equalsIgnoreCase(domain.getDb_charset())) {
            if (obj == null) {
                return "";
            } else {
                return obj;
            }
        } else {
            // Strings are converted from the application charset to the database charset.
            if (obj instanceof String) {
                return StringUtil.convertString( (String) obj,
                        domain.getApp_charset(),
                        domain.getDb_charset());
            } else if (obj instanceof ArrayList) {
                // Lists are converted element by element in place, including nested lists. The
                // list passed in is modified and returned.
                ArrayList temp = (ArrayList) obj;
                for (int i = 0; i < temp.size(); i++) {
                    temp.set(i, formatAppCharsetToDBCharset(databaseName, temp
                            .get(i)));
                }
                return obj;
            } else {
                return obj;
            }
        }
    }

    /**
     * 根据数据库的编码格式,转换为应用所需要的编码格式
     * 
     * @param databaseName
     *            String
     * @param obj
     *            Object
     * @return Object
     */
    public Object formatDBCharsetToAppCharset(String databaseName, Object obj) {
        // An unknown database is logged and the value is returned as it came. Unlike the opposite
        // direction, null stays null here.
        DatabaseDomain domain = daoEnv.getDatabaseDomain(databaseName);
        if (domain == null) {
                log
                        .debug("配置错误，在配置的dao-task中指定的数据库，在Database的配置文件中没有找到");
                return obj;
        }
        if (domain.getApp_charset().equalsIgnoreCase(domain.getDb_charset())) {
            return obj;
        } else {
            // Strings are converted from the database charset back to the application charset.
            // Lists are converted in place, as in formatAppCharsetToDBCharset.
            if (obj instanceof String) {
                return StringUtil.convertString( (String) obj,
                        domain.getDb_charset(),
                        domain.getApp_charset());
            } else if (obj instanceof ArrayList) {
                ArrayList temp = (ArrayList) obj;
                for (int i = 0; i < temp.size(); i++) {
                    temp.set(i, formatDBCharsetToAppCharset(databaseName, temp
                            .get(i)));
                }
                return obj;
            } else {
                return obj;
            }
        }
    }

    /**
     * 将数据库的结果集元数据转换为系统自己的DAOResultMetaData对象
     * 
     * @param rsmd
     *            ResultSetMetaData
     * @return DAOResultMetaData
     */
    public DAOResultMetaData transDBResultSetMetaDataToDAOResultMetaData(
            ResultSetMetaData rsmd) {
        // Copies every column property through 1-based JDBC indexes.
        try {
            DAOResultMetaData daoResultMetaData = new DAOResultMetaData();
            daoResultMetaData.setColumnCount(rsmd.getColumnCount());
            ColumnMetaData[] columnMetaDataArray = new ColumnMetaData[daoResultMetaData
                    .getColumnCount()];
            int j;
            for (int i = 0; i < columnMetaDataArray.length; i++) {
                j = i + 1;
                ColumnMetaData columnMetaData = new ColumnMetaData();
                columnMetaData.setAutoIncrement(rsmd.isAutoIncrement(j));
                columnMetaData.setCaseSensitive(rsmd.isCaseSensitive(j));
                columnMetaData.setCatalogName(rsmd.getCatalogName(j));
                columnMetaData.setClassName(rsmd.getColumnClassName(j));
                columnMetaData.setCurrency(rsmd.isCurrency(j));
                columnMetaData.setDefinitelyWritable(rsmd.isDefinitelyWritable(j));
                columnMetaData.setDisplaySize(rsmd.getColumnDisplaySize(j));
                columnMetaData.setLabel(rsmd.getColumnLabel(j));
                columnMetaData.setName(rsmd.getColumnName(j));
                columnMetaData.setNullable(rsmd.isNullable(j));
                columnMetaData.setReadOnly(rsmd.isReadOnly(j));
                columnMetaData.setSchemaName(rsmd.getSchemaName(j));
                columnMetaData.setSearchable(rsmd.isSearchable(j));
                columnMetaData.setSigned(rsmd.isSigned(j));
                columnMetaData.setTableName(rsmd.getTableName(j));
                columnMetaData.setType(rsmd.getColumnType(j));
                columnMetaData.setTypeName(rsmd.getColumnTypeName(j));
                columnMetaData.setWritable(rsmd.isWritable(j));
                columnMetaDataArray[i] = columnMetaData;
            }
            daoResultMetaData.setColumnMetaDataArray(columnMetaDataArray);
            return daoResultMetaData;
        } catch (Exception ex) {
            // Any failure is logged and null is returned, and callers pass that null on to
            // appendDAOResultMetaData.
            log.error(ex);
            return null;
        }
    }

    /**
     * Returns a new generator on every call. Nothing is cached.
     */
    public DAOParamGenerator getDAOParamGenerator() {
        return new DAOParamGenerator();
    }

    /**
     * Returns a new executor on every call. Nothing is cached.
     */
    public DAOTransactionExecutor getDAOTransactionExecutor() {
        return new DAOTransactionExecutor();
    }

    /**
     * 当前线程开始进行数据库的事务的处理
     * 
     * @param databaseName
     *            String
     * @throws Exception
     */
    public void beginTransaction(String databaseName) throws Exception{
       // A timeout of -1 is passed to the two-argument form.
       this.beginTransaction(databaseName,-1);
    }
    
    /**
     * 判断指定的数据库在当前的线程上是否存在事务连接
     * @param databaseName String
     * @return boolean
     */
    public boolean existCurrentTransactionConnection(String databaseName){
        // Transaction connections are keyed first by database name and then by the current
        // thread's name. A lookup only matches while the thread keeps the same name between
        // beginTransaction and endTransaction.
        HashMap tx_map=null;
        synchronized (current_transaction_connection_map) {
            if (!current_transaction_connection_map.containsKey(databaseName)) {
                return false;
            }else{
                tx_map = (HashMap) current_transaction_connection_map.get(databaseName);
            }
        }
        String name = Thread.currentThread().getName();
        // The per-database map has its own lock, so threads working on different databases do not
        // block each other here.
        synchronized (tx_map) {
            return tx_map.containsKey(name);
        }
    }
    
    /**
     * 获得事务链接
     * @param databaseName String
     * @return Connection
     * @throws SQLException
     */
    public Connection getCurrentTransactionConnection(String databaseName)throws SQLException{
        // Throws rather than returning null when no transaction connection exists, so callers
        // should check existCurrentTransactionConnection first.
        String name = Thread.currentThread().getName();
        HashMap tx_map = null;
        synchronized (current_transaction_connection_map) {
            tx_map = (HashMap) current_transaction_connection_map.
                         get(databaseName);
        }
        if (tx_map == null) {
           throw new SQLException("当前线程["+name+"]上没有发现数据库[" +
                                 databaseName + "]上的事务连接");
        } else {
            synchronized (tx_map) {
            if (tx_map.containsKey(name)) {
                return (Connection) tx_map.get(name);
            }else{
                throw new SQLException("当前线程["+name+"]上没有发现数据库[" +
                                      databaseName + "]上的事务连接");
            }
            }
        }
    }

    /**
     * 当前线程开始进行数据库的事务的处理
     * 
     * @param databaseName
     *            String
     * @throws Exception
     */
    public void beginTransaction(String databaseName,int timeout) throws Exception {
        // 获取当前线程上对应的数据库的事务连接map
        HashMap tx_map = null;
        // The per-database map is created under the outer lock, so two threads starting the first
        // transaction on a database share one map.
        synchronized (current_transaction_connection_map) {
            if (!current_transaction_connection_map.containsKey(databaseName)) {
                tx_map = new HashMap();
                current_transaction_connection_map.put(databaseName, tx_map);
            } else {
                tx_map = (HashMap) current_transaction_connection_map.
                         get(databaseName);
            }
        }
        String name = Thread.currentThread().getName();
        // A second begin on the same thread and database does nothing. Begins are not counted, so
        // the first endTransaction ends the whole transaction.
        if (tx_map.containsKey(name)) {
            // 如果当前线程上当前的database已经有事务的连接,就不再重复启动事务
            if (AppEnv.isDebug()) {
                LogMgr.warn(this.getClass(),"当前线程[" + name + "]已经启动了数据库[" + databaseName +
                        "]上的事务,不能重复启动!");
            }
            return;
        } else {
            // A new connection is taken through the non-transactional path, which also increments
            // the open-connection counter.
            Connection conn = this.getTrueConnectionByDatabaseName(
                    databaseName);
            if (conn == null || conn.isClosed()) {
                // Unusable connections are released through the true close, so the pool slot and
                // the counter are restored before the exception.
                closeTrueConnectionByDatabaseName(databaseName, conn);
                throw new Exception("数据库[" +
                                    databaseName + "]上的连接获取出现异常,无法启动事务!");
            }
            boolean autocommit=true;
            try{
                autocommit=conn.getAutoCommit();
            }catch(SQLException ex1){
                closeTrueConnectionByDatabaseName(databaseName, conn);
                if (log.isDebugEnabled()) {
                    log.error("数据库[" +
                                     databaseName + "]上的连接获取出现异常,无法启动事务!错误为:["+ex1.getMessage()+"]", ex1);
                }
                throw new Exception("数据库[" +
                                    databaseName + "]上的连接获取出现异常,无法启动事务!错误为:["+ex1.getMessage()+"]");
            }
            // A connection that already has auto-commit off is refused, because its commits are
            // not controlled here.
            if(!autocommit){
                //说明当前的连接已经被设置了事务自管理,那么此时我们应该关闭这个连接,然后抛出异常
                closeTrueConnectionByDatabaseName(databaseName, conn);
                throw new Exception("当前获取的数据库[" +
                                    databaseName + "]上的连接已经是事务连接[可能是容器管理事务],你不能再启动事务!");
            }
            try {
                // A failure to switch auto-commit off also releases the connection before the
                // exception is thrown.
                conn.setAutoCommit(false);
            } catch (java.sql.SQLException ex) {
                closeTrueConnectionByDatabaseName(databaseName, conn);
                if (log.isDebugEnabled()) {
                    log.error("数据库[" +
                                     databaseName + "]上的连接获取出现异常,无法启动事务!错误为:["+ex.getMessage()+"]", ex);
                }
                throw new Exception("数据库[" +
                                    databaseName + "]上的连接获取出现异常,无法启动事务!错误为:["+ex.getMessage()+"]");
            }
            synchronized (tx_map) {
                // Registering the connection makes getConnectionByDatabaseName return it to every
                // DAO call on this thread for this database.
                tx_map.put(name, conn);
                if (AppEnv.isDebug()) {
                    LogMgr.debug(this.getClass(),"当前线程[" + name + "]数据库[" +
                            databaseName + "]上的事务情况为[" + tx_map + "]!");
                }
            }
            if (AppEnv.isDebug()) {
                LogMgr.debug(this.getClass(),"当前线程[" + name + "]上启动了一个数据库[" +
                        databaseName + "]上的DAO事务...");
            }
        }
    }

    /**
     * 当前线程结束数据库的事务的处理
     * 
     * @param databaseName
     *            String
     * @param commit
     *            boolean
     * @throws Exception
     */
    public void endTransaction(String databaseName, boolean commit) throws
            Exception {
        // 获取当前线程上对应的数据库的事务连接map
        String name = Thread.currentThread().getName();
        // With no map for the database, the call only logs in debug mode and returns.
        HashMap tx_map = null;
        synchronized (current_transaction_connection_map) {
            if (!current_transaction_connection_map.containsKey(databaseName)) {
                if (AppEnv.isDebug()) {
                    LogMgr.error(this.getClass(),"无效的endTransaction操作,没有发现当前线程[" + name +
                            "]数据库[" + databaseName + "]上的任何事务连接!");
                }
                return ;
            }
            tx_map = (HashMap) current_transaction_connection_map.get(
                    databaseName);
        }
        if (tx_map.containsKey(name)) {
            Connection conn = (Connection) tx_map.get(name);
            try {
                // A closed connection is neither committed nor rolled back, but it is still
                // released and unregistered below.
                if (conn != null && !conn.isClosed()) {
                    if (commit) {
                        conn.commit();
                        if (AppEnv.isDebug()) {
                            LogMgr.debug(this.getClass(),"当前线程[" + name + "]上执行的数据库[" +
                                    databaseName + "]上的DAO事务退出,提交成功!");
                        }
                    } else {
                        conn.rollback();
                        if (AppEnv.isDebug()) {
                            LogMgr.debug(this.getClass(),"当前线程[" + name + "]上执行的数据库[" +
                                    databaseName + "]上的DAO事务退出,回滚成功!");
                        }
                    }
                }
            } catch (Exception ex) {
                // The commit or rollback failure is logged only in debug mode and then rethrown
                // after the cleanup below.
                String info = "";
                if (commit) {
                    info = "提交";
                } else {
                    info = "回滚";
                }
                if (AppEnv.isDebug()) {

                    String error="当前线程[" + name + "]上执行的数据库[" +
                            databaseName + "]上的DAO事务退出," + info +
                            "失败!错误为[" + ex.getMessage() + "]!";
                    LogMgr.error(this.getClass(),error,ex);
                    log.error(error,ex);                }
                throw ex;
            } finally {
                // The nested finally blocks run in a fixed order: auto-commit back on, connection
                // closed or returned to the pool, registration removed. Each step runs even if the
                // one before it throws.
                try {
                    if (conn != null && !conn.isClosed()) {
                        conn.setAutoCommit(true);
                    }
                } finally {
                    try {
                        closeTrueConnectionByDatabaseName(databaseName, conn);
                    } finally {
                        synchronized (tx_map) {
                            tx_map.remove(name);
                            if (AppEnv.isDebug()) {
                                LogMgr.debug(this.getClass(),"当前线程[" + name + "]数据库[" +
                                                    databaseName + "]上的事务情况为[" + tx_map +
                                                    "]!");
                            }
                        }
                    }
                }
            }
        } else {
            if (AppEnv.isDebug()) {
                LogMgr.error(this.getClass(),"无效的endTransaction操作,没有发现当前线程[" + name +
                        "]数据库[" + databaseName + "]上的任何事务连接!");
            }
            return ;
        }
    }
    
    /**
     * Only positive values set a query timeout. Zero and negatives leave the driver default.
     */
    private void setStatementTimeOut(Statement stmt, int timeout) throws SQLException {
        if(timeout>0)
            stmt.setQueryTimeout(timeout);
    }
    
    public DAOResult[] executeParallelDAOTask(ParallelDAOTask[] taskList){
        // Runs the tasks through the pool manager's default thread pool, then reads each task's
        // result in taskList order.
        PoolManager.getPoolManagerInstance().executeFJTask(taskList);
        DAOResult[] results=new DAOResult[taskList.length];
        for(int i=0;i<taskList.length;i++){
            results[i]=(DAOResult)taskList[i].getResult();
        }
        return results;
    }
    
    public DAOResult[] executeParallelDAOTask(String threadPoolName,ParallelDAOTask[] taskList){
        // Same as executeParallelDAOTask with one task array, but on the named thread pool.
        PoolManager.getPoolManagerInstance().executeFJTask(threadPoolName,taskList);
        DAOResult[] results=new DAOResult[taskList.length];
        for(int i=0;i<taskList.length;i++){
            results[i]=(DAOResult)taskList[i].getResult();
        }
        return results;
    }    
    
    public static void main(String[] s){
        // Prints the result of converting a fixed string from one named charset to another. It
        // does not touch the DAO setup.
        System.out.println(StringUtil.convertString("A\u7287","GB2312","GBK"));
    }

    /**
     * @return the daoEnv
     */
    public static DAOEnv getDaoEnv() {
        // Returns null until getInstance has loaded the environment.
        return daoEnv;
    }
}
