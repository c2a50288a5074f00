/*
 * Keeps a bounded set of JDBC connections for one DbPara, sized by a PoolPara whose queue holds
 * the idle ones, and reports its counts to the monitoring base class. total counts connections
 * created and not yet closed, idle counts those in the queue, and concurrent is their difference.
 * getConnection waits while the pool is at max with none idle, grows the pool in steps, and takes
 * a connection from the queue, replacing it if it fails a test. Callers hand it back through
 * returnConnection, which either queues it and wakes one waiter or closes it.
 */
package cn.com.lanbemex.foundation.pool.connectionpool;

import cn.com.lanbemex.foundation.dao.DbPara;
import cn.com.lanbemex.foundation.dao.DbUtil;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolPara;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectionPool extends cn.com.lanbemex.foundation.monitor.AbstractMonitor {
	/**
	 * 池名,同时作为监控别名
	 */
	public void setName(String name) {
		// The name is stored as the monitor alias and read back through getAlias for the monitor
		// data.
		setAlias(name);
	}

	/**
	 * 池的监控值:名称、总数、空闲数、并发数及池参数
	 */
	public java.util.Map getMonitorDatas(java.util.Map context) {
		java.util.Map datas = cn.com.lanbemex.foundation.pool.PoolPara.monitorDatas(getAlias(), getTotal(), getIdle(), getConcurrent(), getPoolPara());
		// getDbPara is null after releasePool, so this throws on a released pool.
		datas.put("url", getDbPara().getUrl());
		return datas;
	}

	public boolean isDebug() {
		return debugEnabled;
	}

	private DbPara dbPara = null;

	private PoolPara poolPara = null;

	private int total = 0;

	private int idle = 0;

	private boolean debugEnabled = false;
	
	public ConnectionPool(DbPara dbPara) {
		this(dbPara, new PoolPara());
	}

	/**
	 * 创建连接池
	 * 本构造函数在创建时即按Initial值建立连接
	 * @param dbPara
	 * @param poolPara
	 */
	public ConnectionPool(DbPara dbPara, PoolPara poolPara) {
		this.poolPara = poolPara;
		this.dbPara = dbPara;
		// Connections are opened here in the constructor; createConnections queues each one
		// through returnConnection.
		fillToInitial();
	}

	/**
     * 补充新连接，使总数达到Initial值
     */
	private void fillToInitial() {
		// k is the shortfall below initial; for example initial 10 with total 7 opens 3, and a
		// total at or above initial only logs.
		int k = poolPara.getInitial() - total;
		if (k > 0) {
			createConnections(k);
		} else {
			debug(new StringBuffer("pool has total_connections:").append(total).toString());
		}
	}

	/**
     * 用于建立新连接。
     * @param num
     */
	private synchronized void createConnections(int num) {
		for (int x = 0; x < num; x++) {
			Connection conn = null;
			if ((conn = DbUtil.getConnection(dbPara)) != null){
				// Init SQL runs once per new connection; if it fails the error is printed and the
				// connection is still pooled.
				if (!StringUtil.isNullString(dbPara.getInitSqlClause())) {
					try {
						executeSql(conn,dbPara.getInitSqlClause());
					} catch (Exception initE) {
						System.out.println(new StringBuffer("createNewConnection Exception: ").append(initE).toString());
						initE.printStackTrace();
					}
				}
			}
			// total is raised before returnConnection, so the new connection is already counted
			// when returnConnection compares total with max.
			total++;
			returnConnection(conn);
		}
		debug(new StringBuffer("created new Connection:").append(num).toString());
	}

	/**
     * 测试连接是否已失效
     * @param conn
     * @return
     */
	private boolean testConnection(Connection conn) {
		// Null and closed connections fail without running SQL; with no test SQL, an open
		// connection passes with no database round trip.
		if (conn == null) {
			return false;
		}
		try {
			if (conn.isClosed()) {
				return false;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer("Exception at conn.isClosed(): ").append(e).toString());
			e.printStackTrace();
			return false;
		}
		if (dbPara.getTestSqlClause() == null || dbPara.getTestSqlClause().length() == 0) {
			return true;
		}
		try {
			executeSql(conn, dbPara.getTestSqlClause());
			return true;
		} catch (Exception e) {
			try {
				// A connection that fails the test SQL is closed here, so the caller gets false
				// for a connection that is already closed.
				conn.close();
			} catch (Exception err) {
				debug(new StringBuffer("testConnection close Exception:").append(err).toString());
			}
			debug(new StringBuffer("testConnection Exception:").append(e).toString());
			return false;
		}
	}

	/**
     * 用本连接执行sql语句
     * @param conn
     * @param sqlClause
     */
	private synchronized void executeSql(Connection conn,String sqlClause) throws Exception {
		Statement stmt = null;
		// Exceptions from createStatement or execute reach the caller: testConnection treats them
		// as a failed test and createConnections only logs them.
		stmt = conn.createStatement();
		stmt.execute(sqlClause);
		stmt.close();
		stmt = null;
	}

	/**
	 * Returns true when no idle connection exists.
	 */
	public boolean busy() {
		if (this.getIdle() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	protected void debug(Object msg) {
		// Each message is built only when debug is on, and goes to both standard output and
		// LogMgr, prefixed with the parameters and the idle and total counts.
		if (debugEnabled) {
			System.out.println(new StringBuffer("ConnectionPool").append(poolPara.toString()).append(
					"current status:[idle:").append(idle).append("/total:").append(total).append("]").append(msg).toString());
			LogMgr.debug(getClass(),new StringBuffer("ConnectionPool").append(poolPara.toString()).append(
					"current status:[idle:").append(idle).append("/total:").append(total).append("]").append(msg).toString());
		}
	}

	public int getConcurrent() {
		// Connections handed out and not yet returned; for example total 8 and idle 3 gives 5.
		return (getTotal() - getIdle());
	}

	/**
     * 用于提取连接。该连接池客户应该需执行return操作
     */
	public synchronized Connection getConnection() {
		try {
			// A loop rather than a single wait, because returnConnection calls notify once per
			// queued connection and another caller may take it first. An interrupt ends the wait
			// and makes the method return null.
			while (idle == 0 && total >= poolPara.getMax()) {
				debug("has exceed max");
				this.wait();
			}
		} catch (Exception localException1) {
			localException1.printStackTrace();
			return null;
		}
		if (idle == 0 && total < poolPara.getMax()) {
			// Growth step is the smallest of the room under max, stepIdle and maxIdle minus idle,
			// but at least 1. For example max 50, total 48, stepIdle 5, maxIdle 10 and idle 0 give
			// 2.
			int i = poolPara.getMax() - total;
			if (i >= poolPara.getStep_idle()) {
				i = poolPara.getStep_idle();
			}
			int j = poolPara.getMax_idle() - idle;
			if (j < i) {
				i = j;
			}
			if (i < 1) {
				i = 1;
			}
			createConnections(i);
		}
		// Once total has fallen to min or below, the pool is topped back up to initial before a
		// connection is handed out.
		if (total <= poolPara.getMin()) {
			fillToInitial();
		}
		Connection conn = (Connection) poolPara.getPool_queue().removeFirst();
		// A failed connection is swapped for a new one from DbUtil and total is left unchanged,
		// since the new one takes its place; if the init SQL fails, the caller gets null.
		if (!testConnection(conn)) {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
			conn = DbUtil.getConnection(dbPara);
			if (!StringUtil.isNullString(dbPara.getInitSqlClause())) {
				try {
					executeSql(conn,dbPara.getInitSqlClause());
				} catch (Exception initE) {
					conn = null;
				}
			}
		}
		idle -= 1;
		debug("removed idle Connection (job scheduled)");
		return conn;
	}

	public DbPara getDbPara() {
		return dbPara;
	}

	public int getIdle() {
		return idle;
	}

	public PoolPara getPoolPara() {
		return poolPara;
	}

	public int getTotal() {
		return total;
	}

	public boolean noSpace() {
		// Needs total to equal max exactly, while the wait in getConnection uses total at or above
		// max.
		if (getTotal() == poolPara.getMax() && getIdle() == 0) {
			return true;
		}
		return false;
	}

	/**
     * 关闭连接
     * @param obj
     */
	protected void releaseConnection(Connection obj) {
		try {
			// total drops before close, so the count falls even if closing throws; the exception
			// is only logged.
			total -= 1;
			obj.close();
			obj.close();
		} catch (Exception e) {
			debug(new StringBuffer("releaseObject Exception:").append(e).toString());
		}
		obj = null;
	}

	/**
     * 释放连接池 注意：释放前要确认无其他进程使用该连接池。
     */
	public void releasePool() {
		// Only queued connections are closed; connections still held by callers are not in the
		// queue.
		while (!poolPara.getPool_queue().isEmpty()) {
			Connection conn = (Connection) poolPara.getPool_queue().removeFirst();
			if (conn != null) {
				releaseConnection(conn);
			}
		}
		// Afterwards the queue and DbPara are null, so toString and getMonitorDatas throw
		// NullPointerException, and with max at zero getConnection blocks.
		poolPara.reset();
		total = 0;
		idle = 0;
		dbPara = null;
		debugEnabled = false;
	}

	/**
     * 归还一个连接
     * @param obj
     */
	public synchronized void returnConnection(Connection obj) {
		// With nothing counted yet, the database's advertised connection limit lowers max; JDBC
		// reports 0 when no limit is known. A metadata failure returns before the connection is
		// queued or counted.
		if (total == 0) {
			try {
				DatabaseMetaData m = obj.getMetaData();
				int k = m.getMaxConnections();
				if (k > 0 && poolPara.getMax() > k) {
					poolPara.setMax(k);
				}
			} catch (Exception e) {
				debug(new StringBuffer("DatabaseMetaData Exception:").append(e).toString());
				return;
			}
		}
		// The check is strict: with maxIdle 10 a connection is closed only once idle is already
		// 11, so idle can reach maxIdle plus one.
		if (idle > poolPara.getMax_idle()) {
			releaseConnection(obj);
			debug("Telling Connection to exit (too many idle)");
		} else if (total > poolPara.getMax() && idle != 0) {
			releaseConnection(obj);
			debug("Telling Connection to exit (has exceed max!)");
		} else {
			// Queuing, counting and notify happen together under the lock, so a woken
			// getConnection sees idle above zero.
			poolPara.getPool_queue().add(obj);
			idle += 1;
			notify();
			debug("added idle Connection");
		}
	}

	public void setDebug(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	public void setPoolPara(PoolPara poolPara) {
		this.poolPara = poolPara;
		// The new parameters take effect at once: the pool is filled to their initial count,
		// measured against the current total.
		fillToInitial();
	}

	public String toString() {
		return new StringBuffer("ThreadPool").append(poolPara.toString()).append("current status:[idle:").append(idle).append("/total:").append(
				total).append("]").toString();
	}

}
