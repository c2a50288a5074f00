/*
 * Builds named thread, connection and object pools from XML configuration and gives the rest of
 * the program one shared place to look them up, borrow from them, submit tasks to them and release
 * them. getPoolManagerInstance builds the instance, whose constructor reads a single file or every
 * .xml file in a directory through initPool. initPool fills three static maps keyed by pool name
 * and records which thread and connection pools act as defaults. Lookups, borrowing, task
 * submission and release all go through those maps, so a manager must exist before any instance
 * method that reads them is called. The executeFJTask variants submit tasks and then block the
 * caller, while the executeTask variants return at once.
 */
package cn.com.lanbemex.foundation.pool;

import cn.com.lanbemex.foundation.dao.DbPara;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.connectionpool.ConnectionPool;
import cn.com.lanbemex.foundation.pool.objectpool.IObject;
import cn.com.lanbemex.foundation.pool.objectpool.ObjectPool;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SecurityUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title:资源池管理类
 * </p>
 */
public class PoolManager {
	// 资源池管理类配置文件
	private static final String POOL_CONFIG_FILE_NAME = "PoolConfig.xml";
	/* 在需要同步的时候等待的毫秒数 */
	private static final long SLEEP_TIME = 10L;

	/**
	 * Used by the release, reset and lookup methods; construction and initPool report progress on
	 * System.out instead.
	 */
	private static Log log = LogFactory.getLog(PoolManager.class);

	/**
	 * Null means the constructor falls back to the PoolConfig.xml resource beside this class. A
	 * non-null value may name either one file or a directory of configuration files.
	 */
	private static String poolConfigFilePath = null;
	// 默认的ThreadPool的名称
	private static String defaultThreadPoolName = "";
	// 默认的ConnectionPool的名称
	private static String defaultConnectionPoolName = "";
	// ThreadPool对象
	private static ThreadPool default_thread_pool = null;
	// ConnectionPool对象
	private static ConnectionPool default_connection_pool = null;
	// ThreadPool的Map集
	private static HashMap threadPoolMap;
	// ObjectPool的Map集
	private static HashMap objectPoolMap;
	// ConnectionPool的Map集
	private static HashMap connectionPoolMap;

	/**
	 * The shared instance. It is assigned only after the constructor returns, so isInited and the
	 * exist* checks report false while the configuration is still loading.
	 */
	private static PoolManager poolManager = null;

	/**
	 * The pool maps are static, so building a new manager discards every pool registered by an
	 * earlier instance; getPoolManagerInstance releases those pools first.
	 */
	private PoolManager() {
		// The maps are replaced on every construction, so a pool that is still referenced from an
		// earlier instance is no longer reachable by name.
		threadPoolMap = new HashMap();

		objectPoolMap = new HashMap();

		connectionPoolMap = new HashMap();

		try {

			if (poolConfigFilePath == null) {
				// The relative resource name resolves against this class's package directory. If
				// no such resource exists, the exception is caught below and the manager keeps
				// empty maps.
				poolConfigFilePath = getClass().getResource(POOL_CONFIG_FILE_NAME).getFile();
			}

			System.out.println("begin loading and init pool ...");

			File f = new File(poolConfigFilePath);
			// A path that does not exist ends construction with empty maps, and the default-pool
			// fields are not touched.
			if (!f.exists()) {
				return;
			} else if (f.isDirectory()) {
				// File.list gives no guaranteed order, so when two files in the directory define
				// the same pool name or the same default, which file wins can vary from one run to
				// another.
				String[] ls = f.list();
				for (int i = 0; i < ls.length; i++) {
					// Every directory entry is passed to initPool, which silently skips any name
					// without an xml extension.
					initPool(FileUtil.formatFilePath(poolConfigFilePath) + ls[i]);
				}
			} else {
				initPool(poolConfigFilePath);
			}

			// Defaults are resolved only after all files are loaded, because any file may set the
			// default names and the last one read wins. An empty name leaves the default null.
			if (StringUtil.isNullString(defaultThreadPoolName))
				default_thread_pool = null;
			else
				default_thread_pool = getThreadPool(defaultThreadPoolName);

			if (StringUtil.isNullString(defaultConnectionPoolName))
				default_connection_pool = null;
			else
				default_connection_pool = getConnectionPool(defaultConnectionPoolName);

			System.out.println("pool is inited successfully!");

		} catch (Exception ex) {
			System.out.println("PoolManager create failed!");
			ex.printStackTrace();
		}
	}

	/**
	 * 判断pool管理器是否初始化
	 * 
	 * @return boolean TRUE表示初始化完毕，FALSE表示尚未初始化
	 */
	public static boolean isInited() {
		return (poolManager != null);
	}

	/**
	 * 判断是否存在名为threadPoolName资源池，返回True
	 * 
	 * @param threadPoolName
	 *            String
	 * @return boolean
	 */
	public static boolean existThreadPool(String threadPoolName) {
		// The isInited check comes first, so the map lookup is never reached before a manager
		// exists.
		return (isInited() && threadPoolMap != null && threadPoolMap.containsKey(threadPoolName));
	}

	/**
	 * 判断是否存在名为objectPoolName资源池，返回True
	 * 
	 * @param objectPoolName
	 *            String
	 * @return boolean
	 */
	public static boolean existObjectPool(String objectPoolName) {
		return (isInited() && objectPoolMap != null && objectPoolMap.containsKey(objectPoolName));
	}

	/**
	 * 判断是否存在名为connectionPoolName资源池，返回True
	 * 
	 * @param connectionPoolName
	 *            String
	 * @return boolean
	 */
	public static boolean existConnectionPool(String connectionPoolName) {
		return (isInited() && connectionPoolMap != null && connectionPoolMap.containsKey(connectionPoolName));
	}

	/**
	 * 如果单态模式创建的PoolManager则返回该对象
	 * 
	 * @return PoolManager get PoolManager Instance
	 */
	public static PoolManager getPoolManagerInstance() {
		// The lazy path passes null, so the constructor falls back to the bundled resource file.
		if (poolManager == null)
			return getPoolManagerInstance(null);
		else
			return poolManager;
	}

	/**
	 * 单态模式创建唯一的PoolManager对象
	 * 
	 * @return PoolManager get PoolManager Instance
	 */
	public static PoolManager getPoolManagerInstance(String poolManagerConfigFile) {
		// Every call builds a fresh manager and replaces the shared one and its maps, even when an
		// instance already exists, after releasing that instance's pools. It is not synchronized.
		if (poolManager != null)
			poolManager.releasePool();
		poolConfigFilePath = poolManagerConfigFile;
		poolManager = new PoolManager();
		return poolManager;
	}

	/**
	 * 读取资源池配置文件
	 */
	public void initPool(String poolConfigFilePath) {

		// Only names with an xml extension are read, so other files in a configuration directory
		// are ignored.
		if(!FileUtil.isValidExtendName(poolConfigFilePath, "xml")){
			return;
		}
		
		System.out.println("begin loading config file: " + poolConfigFilePath);
		// The whole file is read into one string, and every later lookup is a text query against
		// it through XmlUtil.
		String configStr = FileUtil.readFile2(poolConfigFilePath);

		XmlNode[] thread_pools = null;
		String pool = null;

		/* 创建ThreadPool */
		thread_pools = XmlUtil.getElementNodeList(configStr, "thread-pool");
		// Each pool element is built inside its own try. A bad value, such as a non-numeric max,
		// skips only that pool; the others still load.
		if (thread_pools != null) {
			for (int i = 0; i < thread_pools.length; i++) {
				try {
					pool = thread_pools[i].getValueStr();

					// 获得池名称
					String name = StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "name").getValueStr().trim());

					// A repeated name replaces the earlier pool. The old pool is released before
					// the remaining fields are parsed, so if a later field fails, no pool is left
					// under that name.
					if (threadPoolMap.containsKey(name)) {
						LogMgr.debug(this.getClass(), "严重警告::系统发现thread_pool[" + name
								+ "]有重复的配置,已经初始化过,系统将释放原来的POOL,并重新创建,以本次的为有效!");
						releaseThreadPool(name);
					}

					// 获得是否为调试模式
					boolean debug = SysUtil.getBoolean(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "debug").getValueStr().trim()));

					// 获得是否为默认的线程池
					boolean useDefault = SysUtil.getBoolean(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "default").getValueStr().trim()));

					// 获得初始创建线程数
					int initial = Integer
							.parseInt(StringUtil.toUnEncodedXml(XmlUtil
									.getFirstElementNode(pool, "initial").getValueStr().trim()));

					// 获得池中最大的线程数
					int max = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "max").getValueStr().trim()));

					// 获得最大的闲置线程数
					int max_idle = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "max_idle").getValueStr().trim()));

					// 获得池中最小的线程数
					int min = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "min").getValueStr().trim()));

					// 获得预备执行线程数（根据池中现有资源和queue中参数确定）
					int step_idle = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "step_idle").getValueStr().trim()));

					// 获得用户请求资源的最大等候时间
					int time_out = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "time_out").getValueStr().trim()));

					// 获得队列的缺省实现
					String pool_queue_str = StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "pool_queue").getValueStr()
									.trim());

					PoolQueue pool_queue = null;
					PoolPara poolPara = null;
					ThreadPool threadPool = null;

					// A non-empty pool_queue names a PoolQueue class that is created through its
					// no-argument constructor. An empty value builds PoolPara without a queue
					// argument.
					if (pool_queue_str != null && pool_queue_str.length() > 0) {
						// 根据配置的类名创建队列实现
						pool_queue = (PoolQueue) (PoolQueue) Class.forName(pool_queue_str)
								.newInstance();
					}
					if (pool_queue != null) {
						poolPara = new PoolPara(pool_queue, initial, max, max_idle, min,
								step_idle, time_out);
					} else {
						poolPara = new PoolPara(initial, max, max_idle, min, step_idle, time_out);
					}

					// 使用默认的设置初始化
					if (useDefault) {
						threadPool = new ThreadPool();
					} else {
						threadPool = new ThreadPool(poolPara);
					}

					// 是否为调试模式
					threadPool.setDebug(debug);

					// 为该池命名
					threadPool.setName(name);

					// The pool is mapped before it is registered for monitoring, so if a
					// registration step throws, the pool stays reachable by name.
					threadPoolMap.put(name,threadPool);
					
					threadPool.setAlias(name);
	                threadPool.setDescription("线程池" + name + "的监控值");
	                threadPool.setFtl("ftl/threadpool.ftl");
	                // The alias and the class name are joined with no separator. For a pool named
	                // main, the URL becomes
	                // /poolmonitor.poo?name=maincn.com.lanbemex.foundation.pool.threadpool.ThreadPool.
	                threadPool.seturl("/poolmonitor.poo?name=" + threadPool.getAlias() + threadPool.getClass().getName());
	                AppEnv.registerIMonitor(threadPool);

					System.out.println("threadPool[" + name + "] is successfully inited!");

				} catch (Exception ex) {
					System.out.println("create threadPool failed!" + ex);
					ex.printStackTrace();
				}
			}
			thread_pools = null;
		}

		XmlNode[] connection_pools = XmlUtil
				.getElementNodeList(configStr, "connection-pool");

		if (connection_pools != null) {
			for (int i = 0; i < connection_pools.length; i++) {
				try {
					pool = connection_pools[i].getValueStr();

					// The enable element is optional; when it is absent, the pool is built. A
					// disabled entry is skipped before its name is read, so it never releases an
					// earlier pool of the same name.
					XmlNode tmpEnableNode = XmlUtil.getFirstElementNode(pool, "enable");
					if (tmpEnableNode != null &&
							!SysUtil.getBoolean(tmpEnableNode.getValueStr().trim())) {
						continue;
					}

					// 获得池名称
					String name = StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "name").getValueStr().trim());

					// A duplicate name releases the earlier connection pool first. As with thread
					// pools, a parse failure after this point leaves the name unmapped.
					if (connectionPoolMap.containsKey(name)) {
						LogMgr.debug(this.getClass(), "严重警告::系统发现connection_pool[" + name
								+ "]有重复的配置,已经初始化过,系统将释放原来的POOL,并重新创建,以本次的为有效!");
						releaseConnectionPool(name);
					}

					// 获得是否为调试模式
					boolean debug = SysUtil.getBoolean(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "debug").getValueStr().trim()));

					// 获得是否为默认的连接池
					boolean useDefault = SysUtil.getBoolean(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "default").getValueStr().trim()));

					// 获得初始创建连接数
					int initial = Integer
							.parseInt(StringUtil.toUnEncodedXml(XmlUtil
									.getFirstElementNode(pool, "initial").getValueStr().trim()));

					// 获得池中最大的连接数
					int max = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "max").getValueStr().trim()));

					// 获得最大的闲置连接数
					int max_idle = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "max_idle").getValueStr().trim()));

					// 获得池中最小的连接数
					int min = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "min").getValueStr().trim()));

					// 获得预备连接数（根据池中现有资源和queue中参数确定）
					int step_idle = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "step_idle").getValueStr().trim()));

					// 获得用户请求资源的最大等候时间
					int time_out = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "time_out").getValueStr().trim()));

					// 获得队列的缺省实现
					String pool_queue_str = StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "pool_queue").getValueStr()
									.trim());

					// 取得数据库驱动名称
					String driverName = StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "driverName")
									.getValueStr().trim());

					// 获得数据库地址
					String url = StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "url").getValueStr().trim());

					// 获得数据库连接用户名
					String user = StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "user").getValueStr().trim());

					//解密的处理Read a password
                    XmlNode passwordNode=XmlUtil.getFirstElementNode(pool,"password");
                    // The configured password passes through SecurityUtil.decryptPassword before
                    // it reaches DbPara, so the file must hold it in the form that method accepts.
                    String password=StringUtil.toUnEncodedXml(passwordNode.getValueStr().trim());
                    password=SecurityUtil.decryptPassword(password);
                    
					// 获得数据库测试SQL
                    XmlNode testSqlNode=XmlUtil.getFirstElementNode(pool,"testSqlClause");
                    String testSqlClause=StringUtil.toUnEncodedXml(testSqlNode.getValueStr().trim());
                    
                    //检测时间
                    String listenTimer = testSqlNode.getAttribute("listenTimer");
                    
                    //连上之后的初始化sql
                    String initSqlClause=StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(pool,"initSqlClause").getValueStr().trim());
                    
                    
					PoolQueue pool_queue = null;
					PoolPara poolPara = null;
					DbPara para = null;
					ConnectionPool connectionPool = null;

					if (pool_queue_str != null && pool_queue_str.length() > 0) {
						// 根据配置的类名创建队列实现
						pool_queue = (PoolQueue) (PoolQueue) Class.forName(pool_queue_str)
								.newInstance();
					}
					if (pool_queue != null) {
						poolPara = new PoolPara(pool_queue, initial, max, max_idle, min,
								step_idle, time_out);
					} else {
						poolPara = new PoolPara(initial, max, max_idle, min, step_idle, time_out);
					}

					// DbPara carries everything needed to open a connection, and
					// resetConnectionPool later reuses it to rebuild the pool.
					para = new DbPara(driverName, url, user, password, testSqlClause,initSqlClause);
					if(!StringUtil.isNullString(listenTimer)){
					    para.setListenTimer(Long.parseLong(listenTimer));
					}

					// 使用默认的设置初始化
					if (useDefault) {
						// With the default flag set, the pool-size settings parsed above are not
						// passed on; only the database parameters are used.
						connectionPool = new ConnectionPool(para);
					} else {
						connectionPool = new ConnectionPool(para, poolPara);
					}

					// 是否为调试模式
					connectionPool.setDebug(debug);

					// 为该池命名
					connectionPool.setName(name);

					// 别名
					connectionPool.setAlias(name);
					connectionPool.setDescription("数据库" + name + "数据连接池的监控值");
					
					connectionPool.seturl("/poolmonitor.poo?name=" + name + connectionPool.getClass().getName());
					
					connectionPool.setFtl("ftl/db_connection.ftl");
					
					// Unlike thread pools, a connection pool is registered for monitoring before
					// it is put in the map, so a registration failure leaves it unmapped.
					AppEnv.registerIMonitor(connectionPool);

					connectionPoolMap.put(name, connectionPool);

					System.out.println("connectionPool[" + name + "," + url
							+ "] is successfully inited!");
				} catch (Exception ex) {
					System.out.println("create connectionPool failed!" + ex);
					ex.printStackTrace();
				}
			}
			connection_pools = null;
		}

		XmlNode[] object_pools = XmlUtil
				.getElementNodeList(configStr, "object-pool");

		if (object_pools != null) {
			for (int i = 0; i < object_pools.length; i++) {
				try {
					pool = object_pools[i].getValueStr();

					// 获得池名称
					String name = StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "name").getValueStr().trim());

					// For object pools, a duplicate only logs the warning. The earlier pool is not
					// released here; the put below replaces it in the map.
					if (objectPoolMap.containsKey(name)) {
						LogMgr.debug(this.getClass(), "严重警告::系统发现object_pool[" + name
								+ "]有重复的配置,已经初始化过,系统将释放原来的POOL,并重新创建,以本次的为有效!");
					}

					// 获得池元素
					String className = StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "class_name").getValueStr()
									.trim());

					// 获得是否为调试模式
					boolean debug = getBoolean(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "debug").getValueStr().trim()));

					// 获得是否为单态
					boolean singleton = getBoolean(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "singleton").getValueStr().trim()));

					// 获得是否为默认的对象池
					boolean useDefault = getBoolean(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "default").getValueStr().trim()));

					// 获得初始创建对象数
					int initial = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "initial").getValueStr().trim()));

					// 获得池中最大的对象数
					int max = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "max").getValueStr().trim()));

					// 获得池中最大的闲置对象数
					int max_idle = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "max_idle").getValueStr().trim()));

					// 获得池中最小的对象数
					int min = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "min").getValueStr().trim()));

					// 获得预备执行对象数（根据池中现有资源和queue中参数确定）
					int step_idle = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "step_idle").getValueStr().trim()));

					// 获得用户请求资源的最大等候时间
					int time_out = Integer.parseInt(StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "time_out").getValueStr().trim()));

					// 获得队列的实现
					String pool_queue_str = StringUtil.toUnEncodedXml(
							XmlUtil.getFirstElementNode(pool, "pool_queue").getValueStr()
									.trim());

					PoolQueue pool_queue = null;
					PoolPara poolPara = null;
					ObjectPool objectPool = null;

					if (pool_queue_str != null && pool_queue_str.length() > 0) {
						// 根据配置的类名创建队列实现
						pool_queue = (PoolQueue) (PoolQueue) Class.forName(pool_queue_str)
								.newInstance();
					}
					if (pool_queue != null) {
						poolPara = new PoolPara(pool_queue, initial, max, max_idle, min,
								step_idle, time_out);
					} else {
						poolPara = new PoolPara(initial, max, max_idle, min, step_idle, time_out);
					}

					// 实现单态
					if (singleton) {
						objectPool = new ObjectPool(className, singleton);
					} else
					// 使用默认的设置初始化
					if (useDefault) {
						objectPool = new ObjectPool(className, singleton);
					} else {
						objectPool = new ObjectPool(className, poolPara);
					}

					// 是否为调试模式
					objectPool.setDebug(debug);

					// 为该池命名
					objectPool.setName(name);
					objectPool.setAlias(name);
					objectPool.setDescription("对象池" + name + "的监控值");
					objectPool.setFtl("ftl/objectpool.ftl");
					objectPool.seturl("/poolmonitor.poo?name=" + name + objectPool.getClass().getName());
					AppEnv.registerIMonitor(objectPool);
					

					objectPoolMap.put(name, objectPool);

					System.out.println("objectPool[" + name + "] is successfully inited!");
				} catch (Exception ex) {
					System.out.println("create objectPool failed!" + ex);
					ex.printStackTrace();
				}
			}
			object_pools = null;
		}

		// 获得缺省的池
		XmlNode tmp_thread_pool_node = XmlUtil.getFirstElementNode(configStr, "default-thread-pool");
		// The default names sit outside the pool elements. Each file that contains one overwrites
		// the name, and the constructor resolves it after all files are read.
		if (tmp_thread_pool_node != null) {
			defaultThreadPoolName = StringUtil.toUnEncodedXml(
					tmp_thread_pool_node.getValueStr().trim());
		}

		XmlNode tmp_connection_pool_node = XmlUtil.getFirstElementNode(configStr,
				"default-connection-pool");
		if (tmp_connection_pool_node != null) {
			defaultConnectionPoolName = StringUtil.toUnEncodedXml(
					tmp_connection_pool_node.getValueStr().trim());
		}
	}

	/**
	 * Rebuilds a connection pool in place with the same DbPara and size settings, points the map
	 * entry and, if needed, the default at the new pool, then closes the idle connections of the
	 * old one. Only the debug flag is carried over; name, alias and monitor registration are not
	 * set on the new pool. Connections that were borrowed from the old pool at the time of the
	 * reset are not in its queue and are not closed here.
	 */
	public void resetConnectionPool(String name) {

		ConnectionPool pool = getConnectionPool(name);
		
		if (pool == null) {
			log.debug("ConnectionPool[" + name + "]不存在！");
			return;
		}

		boolean debug = pool.isDebug();

		// The copy takes only the six numeric settings, not the old pool's queue object, and that
		// old queue is drained below.
		PoolPara poolParaTemp = new PoolPara(pool.getPoolPara().getInitial(),
				pool.getPoolPara().getMax(),
				pool.getPoolPara().getMax_idle(),
				pool.getPoolPara().getMin(),
				pool.getPoolPara().getStep_idle(),
				pool.getPoolPara().getTime_out());

		ConnectionPool newPool = new ConnectionPool(pool.getDbPara(), poolParaTemp);
		newPool.setDebug(debug);
		connectionPoolMap.put(name, newPool);
		// The identity check keeps getConnection() serving from the live pool when the reset pool
		// was the default.
		if (default_connection_pool == pool)
			default_connection_pool = newPool;
		
		log.debug("connectionPool[" + name + "] is successfully reseted!");
		
		//将老的pool中的所有connection全部关闭
		PoolQueue queue = pool.getPoolPara().getPool_queue();
		
		// The loop drains the queue until it is empty. A close that fails is logged and the loop
		// goes on, so one broken connection does not leave the rest open.
		while (!queue.isEmpty()) {
			Connection conn = (Connection) queue.removeFirst();
			if (conn != null) {
				try {
					log.debug("关闭老的pool里的连接" + conn);
					conn.close();
				}
				catch (Exception ex) {
					log.error("系统错误，错误信息", ex);
				}
			}
		}

		log.debug("数据库连接池" + newPool + "已经恢复！");

        pool = null;
	}

	/**
	 * 释放名为poolName的ConnectionPool资源池
	 * 
	 * @param poolName
	 *            String
	 */
	public void releaseConnectionPool(String poolName) {
		// The pool is removed from the map while the map's lock is held, but it is released after
		// the lock is dropped, so a slow release does not block other lookups. An unknown name
		// logs a warning and returns.
		log.debug("正在释放数据库连接池[" + poolName + "]...");

		if (connectionPoolMap == null)
			return;
		ConnectionPool pool;
		
		synchronized (connectionPoolMap) {
			pool = getConnectionPool(poolName);

			if (pool == null)
			{
				log.debug("ConnectionPool[" + poolName + "]不存在！");
				return;
			}else{
				connectionPoolMap.remove(poolName);
			}
		}

		log.debug("要释放的池的当前状态数据为:" + pool);

		pool.releasePool();
		log.debug("connectionPool[" + poolName + "] is successfully released!");

		pool = null;
	}

	/**
	 * 释放名为poolName的ThreadPool资源池
	 * 
	 * @param poolName
	 *            String
	 */
	public void releaseThreadPool(String poolName) {

		// Before any manager has been built, the map is null, and the release does nothing.
		if (threadPoolMap == null)
			return;

		log.debug("正在释放线程池[" + poolName + "]...");
		ThreadPool pool;
		
		synchronized (threadPoolMap) {
			pool = getThreadPool(poolName);
			if (pool == null)
			{
				log.debug("ThreadPool[" + poolName + "]不存在！");
				return;
			}else{
				threadPoolMap.remove(poolName);
			}
		}
		
		log.debug("要释放的池的当前状态数据为:" + pool);
		pool.releasePool();
		log.debug("ThreadPool[" + poolName + "]is successfully released!");
	}

	/**
	 * 释放名为poolName的ObjectPool资源池
	 * 
	 * @param poolName
	 *            String
	 * 
	 */
	public void releaseObjectPool(String poolName) {
		// Same pattern as the other release methods: unmap under the lock, then release outside
		// it.
		if (objectPoolMap == null)
			return;
		log.debug("正在释放对象池[" + poolName + "]...");
		ObjectPool pool;
		
		synchronized (objectPoolMap) {
			pool = getObjectPool(poolName);

			if (pool == null) {
				log.debug("ObjectPool[" + poolName + "]不存在！");
				return;
			}else{
				objectPoolMap.remove(poolName);
			}
		}

		log.debug("要释放的池的当前状态数据为:" + pool);
		pool.releasePool();
		log.debug("ObjectPool[" + poolName + "]is successfully released!");
	}

	/**
	 * The release methods remove entries while releasePool walks the names, so releasePool
	 * iterates this copy instead of the live key set, which would throw
	 * ConcurrentModificationException.
	 */
	private ArrayList keySetToList(Set set) {
		ArrayList al = new ArrayList();
		al.addAll(set);
		return al;
	}

	/**
	 * 释放所有的资源池
	 */
	public void releasePool() {

		// Connection pools are released first, then thread pools, then object pools, and the maps
		// are cleared last. The default-pool fields are not reset, so they keep referring to the
		// released pools until a new manager resolves them again.
		if (connectionPoolMap == null)
			return;

		log.debug("开始释放数据库连接池...");

		ArrayList keys = keySetToList(connectionPoolMap.keySet());

		for (int i = 0; i < keys.size(); i++) {
			String poolName = (String) keys.get(i);
			
			releaseConnectionPool(poolName);
		}

		if (threadPoolMap == null)
			return;

		log.debug("开始释放线程池...");
		keys = keySetToList(threadPoolMap.keySet());

		for (int i = 0; i < keys.size(); i++) {
			String poolName = (String) keys.get(i);
			
			releaseThreadPool(poolName);
		}

		log.debug("开始释放对象池...");
		keys = keySetToList(objectPoolMap.keySet());

		for (int i = 0; i < keys.size(); i++) {
			String poolName = (String) keys.get(i);
			
			releaseObjectPool(poolName);
		}

		// 清除所有资源池的Map
		clear();
	}

	/**
	 * 以字符串的形式得到当前所有资源池的状态
	 * 
	 * @return String
	 */
	public String status() {
		// Built from HashMap.toString, so each pool contributes whatever its own toString reports.
		return "ConnectionPool status...\r\n" + connectionPoolMap
				+ "\r\n\r\n" + "ThreadPool status...\r\n"
				+ threadPoolMap + "\r\n\r\n"
				+ "ObjectPool status...\r\n" + objectPoolMap;
	}

	/**
	 * Null when no default-thread-pool name was configured, or when the name matched no pool.
	 */
	public ThreadPool getThreadPool() {
		return default_thread_pool;
	}

	/**
	 * An unknown name logs a warning and returns null; every name-based method below relies on
	 * that null.
	 */
	public ThreadPool getThreadPool(String name) {
		Object obj = threadPoolMap.get(name);
		if (obj != null) {
			return (ThreadPool) obj;
		} else {
			log.warn("ThreadPool配置错误，没有配置名字为[" + name + "]的线程池");
			return null;
		}
	}

	public ObjectPool getObjectPool(String name) {
		Object obj = objectPoolMap.get(name);
		if (obj != null) {
			return (ObjectPool) obj;
		} else {
			log.warn("ObjectPool配置错误，没有配置名字为[" + name + "]的对象池");
			return null;
		}

	}

	public ConnectionPool getConnectionPool() {
		return default_connection_pool;
	}

	public ConnectionPool getConnectionPool(String name) {
		Object obj = connectionPoolMap.get(name);
		if (obj != null) {
			return (ConnectionPool) obj;
		} else {
			log.warn("ConnectionPool配置错误，没有配置名字为[" + name + "]的连接池");
			return null;
		}
	}

	/**
	 * Returns null for an unknown pool name; otherwise the object comes from that pool.
	 */
	public IObject getInstance(String name) {
		ObjectPool pool = getObjectPool(name);
		if (pool != null) {
			return pool.getInstance();
		} else {
			System.out.println("ObjectPool:" + name + " is null!");
			return null;
		}
	}

	/**
	 * With an unknown name, the object is not handed to any pool and is simply dropped.
	 */
	public void returnInstance(String name, IObject object) {

		ObjectPool pool = getObjectPool(name);

		if (pool != null) {
			pool.returnInstance(object);
		}
	}

	/**
	 * Null when no default connection pool is set, so callers must check the result.
	 */
	public Connection getConnection() {
		if (default_connection_pool != null) {
			return default_connection_pool.getConnection();
		} else {
			return null;
		}
	}

	public Connection getConnection(String name) {

		ConnectionPool pool = getConnectionPool(name);

		if (pool != null) {
			return pool.getConnection();
		} else {
			return null;
		}
	}

	/**
	 * Always returns the connection to the default pool. A connection taken by name should go back
	 * through the named variant so it reaches the pool it came from.
	 */
	public void returnConnection(Connection conn) {
		if (default_connection_pool != null) {
			default_connection_pool.returnConnection(conn);
		}
	}

	public void returnConnection(String name, Connection conn) {

		ConnectionPool pool = getConnectionPool(name);

		if (pool != null) {
			pool.returnConnection(conn);
		}
	}

	/**
	 * Fork-join style: each non-null task is submitted with the argument at the same index, and
	 * the caller then blocks until every task reports done. paras must be at least as long as
	 * tasks. A null pool submits nothing and returns without waiting.
	 */
	public void executeFJTask(AbstractTask[] tasks, Object[] paras) {
		executeFJTask(default_thread_pool, tasks, paras);
	}

	public void executeFJTask(String name, AbstractTask[] tasks, Object[] paras) {
		ThreadPool pool = getThreadPool(name);
		executeFJTask(pool, tasks, paras);
	}

	public void executeFJTask(ThreadPool pool, AbstractTask[] tasks,
			Object[] paras) {
		if (pool != null) {
			for (int i = 0; i < tasks.length; i++) {
				if (tasks[i] != null) {
					pool.putJob(tasks[i], paras[i]);
				}
			}
			join(tasks);
		}
	}

	public void executeFJTask(AbstractTask[] tasks) {
		executeFJTask(default_thread_pool, tasks);
	}

	public void executeFJTask(String name, AbstractTask[] tasks) {
		ThreadPool pool = getThreadPool(name);
		executeFJTask(pool, tasks);
	}

	public void executeFJTask(ThreadPool pool, AbstractTask[] tasks) {
		if (pool != null) {
			for (int i = 0; i < tasks.length; i++) {
				if (tasks[i] != null) {
					pool.putJob(tasks[i]);
				}
			}
			join(tasks);
		}
	}

	/**
	 * Submits and returns at once, with no wait for completion. Null entries are skipped, and
	 * paras is indexed in step with tasks.
	 */
	public void executeTask(AbstractTask[] tasks, Object[] paras) {
		executeTask(default_thread_pool, tasks, paras);
	}

	public void executeTask(String name, AbstractTask[] tasks, Object[] paras) {
		ThreadPool pool = getThreadPool(name);
		executeTask(pool, tasks, paras);
	}

	public void executeTask(ThreadPool pool, AbstractTask[] tasks,
			Object[] paras) {
		if (pool != null) {
			for (int i = 0; i < tasks.length; i++) {
				if (tasks[i] != null) {
					pool.putJob(tasks[i], paras[i]);
				}
			}
		}
	}

	public void executeTask(AbstractTask[] tasks) {
		executeTask(default_thread_pool, tasks);
	}

	public void executeTask(String name, AbstractTask[] tasks) {
		ThreadPool pool = getThreadPool(name);
		executeTask(pool, tasks);
	}

	public void executeTask(ThreadPool pool, AbstractTask[] tasks) {
		if (pool != null) {
			for (int i = 0; i < tasks.length; i++) {
				if (tasks[i] != null) {
					pool.putJob(tasks[i]);
				}
			}
		}
	}

	/**
	 * Single-task form for any object that the pool's putJob accepts. A null task or a missing
	 * pool is ignored silently.
	 */
	public void executeTask(Object task, Object para) {
		executeTask(default_thread_pool, task, para);
	}

	public void executeTask(String name, Object task, Object para) {
		ThreadPool pool = getThreadPool(name);
		executeTask(pool, task, para);
	}

	public void executeTask(ThreadPool pool, Object task, Object para) {
		if (pool != null && task != null) {
			pool.putJob(task, para);
		}
	}

	public void executeTask(Object task) {
		executeTask(default_thread_pool, task);
	}

	public void executeTask(String name, Object task) {
		ThreadPool pool = getThreadPool(name);
		executeTask(pool, task);
	}

	public void executeTask(ThreadPool pool, Object task) {
		if (pool != null && task != null) {
			pool.putJob(task);
		}
	}

	/**
	 * Only empties the maps; the pools themselves are not released, which is why releasePool calls
	 * this last.
	 */
	public void clear() {
		threadPoolMap.clear();
		connectionPoolMap.clear();
		objectPoolMap.clear();
	}

	/**
	 * Examples: "FALSE" and "0" give false, while "no", "off" and "" all give true.
	 */
	private boolean getBoolean(String str) {
		if (str.equalsIgnoreCase("false") || str.equalsIgnoreCase("0")) {
			return false;
		} else {
			return true;
		}
	}

	
	/**
	 * join方法,线程执行完成之前不返回控制权
	 * @param tasks
	 */
	public void join(AbstractTask[] tasks) {
		// Polls every 10 milliseconds.
		join(tasks, SLEEP_TIME);
	}

	/**
	 * The interval goes straight to Thread.sleep, so it is in milliseconds despite the parameter
	 * name; a value of zero or less becomes 0. The caller waits on the Join thread, and an
	 * interrupt or any other exception is printed and ends the wait early.
	 */
	public void join(AbstractTask[] tasks, long second) {
		try {
			Join join = new Join(tasks, second);
			join.start();
			join.join();
		} catch (Exception ex) {
			System.out.println("Exception at join: " + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Checks the tasks in array order, sleeping between checks until each one is done, so the
	 * thread ends only when every non-null task has finished. Null entries are passed over at
	 * once.
	 */
	class Join extends Thread {
		private AbstractTask[] tasks = null;
		private long second = 0L;

		public Join(AbstractTask[] tasks, long second) {
			this.tasks = tasks;
			if (second > 0)
				this.second = second;
		}

		public void run() {
			try {
				for (int i = 0; i < tasks.length; i++) {
					while(tasks[i] != null && !tasks[i].isDone()) {
						sleep(second);
					}
				}
			} catch (Exception ex) {
				System.out.println("Exception at join thread run: " + ex);
				ex.printStackTrace();
			}
		}
	}
	
    /**
     * Each of these getters returns the live static map, not a copy, so changes made through it
     * affect lookups and releases.
     */
    public HashMap getConnectionPoolMap(){
       return connectionPoolMap ;
    }

    public HashMap getObjectPoolMap(){
        return objectPoolMap ;
    } 
    
    public HashMap getThreadPoolMap(){
        return threadPoolMap ;
    }
}
