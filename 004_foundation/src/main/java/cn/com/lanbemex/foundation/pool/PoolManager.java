/*
 * Loads pool settings from XML (a single file, or every .xml file in a directory) and builds named
 * thread, connection and object pools, kept in static maps, plus a default thread pool and a
 * default connection pool picked by name. getPoolManagerInstance runs the constructor, which calls
 * initPool per file; initPool binds thread pools, then connection pools, then object pools, then
 * the default names, and the constructor resolves the defaults only after every file is read. The
 * execute methods queue jobs on a given, named or default thread pool, and the executeFJTask
 * variants then block until each task reports done, using a polling thread. Getters and return
 * methods pass through to the named or default pool, and all state is static, so the static exist
 * checks see whatever the latest instance loaded.
 */
package cn.com.lanbemex.foundation.pool;

import cn.com.lanbemex.foundation.dao.DbPara;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.connectionpool.ConnectionPool;
import cn.com.lanbemex.foundation.pool.objectpool.IObject;
import cn.com.lanbemex.foundation.pool.objectpool.ObjectPool;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;

/**
 * 池系统管理类 单实例
 */
@SuppressWarnings(value = {"unchecked", "unused", "rawtypes"})
public class PoolManager
{
	// Resource name resolved relative to this class's package, used only when no explicit path was
	// given.
	private static final String CONFIG_FILE_NAME = "PoolConfig.xml";
	// Milliseconds the waiting thread sleeps between isDone checks when join is called without an
	// interval.
	private static final long DEFAULT_JOIN_INTERVAL = 10L;
	// Set by getPoolManagerInstance(path); null tells the constructor to look up CONFIG_FILE_NAME
	// as a class resource instead.
	private static String configPath = null;
	// Filled from the default-thread-pool element; empty means no default thread pool, and the
	// value is never reset, so it carries over into a later reload whose files lack the element.
	private static String defaultThreadPoolName = "";
    private static String defaultConnectionPoolName = "";
    // Resolved from defaultThreadPoolName at the end of the constructor; stays null when no name
    // is configured or the name matches no pool.
    private static ThreadPool defaultThreadPool = null;
    private static ConnectionPool defaultConnectionPool = null;
    // Raw map from the name element of each thread-pool block to its ThreadPool; the getters cast
    // on the way out.
    private static HashMap threadPools = null;
    private static HashMap objectPools = null;
    private static HashMap connectionPools = null;

	/**
	 * 实例变量
	 */
	private static PoolManager instance = null;

	// Every construction replaces the three static maps, so pools from an earlier load drop out of
	// them even though their objects are not touched here.
	private PoolManager()
	{
		threadPools = new HashMap();
		objectPools = new HashMap();
		connectionPools = new HashMap();
		try
		{
			if (configPath == null)
			{
				// If the resource cannot be found, getResource returns null and the exception from
				// getFile lands in the catch below, leaving all maps empty.
				configPath = getClass().getResource(CONFIG_FILE_NAME).getFile();
			}
			System.out.println("begin loading and init pool ...");
			File object = new File(configPath);
			// A missing path returns before the defaults are resolved, so default pool references
			// from any earlier load are left as they were.
			if (!object.exists())
			{
				return;
			}

			if (object.isDirectory())
			{
				// list() yields bare names, so formatFilePath joins the directory onto each;
				// initPool skips non-xml entries, and because list order is not fixed, which
				// file's pool wins a duplicate name depends on that order.
				String[] configFilePathArray = object.list();
				for (int i = 0; i < configFilePathArray.length; i++)
				{
					initPool(FileUtil.formatFilePath(configPath) + configFilePathArray[i]);
				}
			}
			else
			{
				initPool(configPath);
			}

			// Resolving defaults after all files are loaded lets a default name point at a pool
			// defined in any file, not only the one naming it.
			if (StringUtil.isNullString(defaultThreadPoolName))
			{
				defaultThreadPool = null;
			}
			else
			{
				defaultThreadPool = getThreadPool(defaultThreadPoolName);
			}

			if (StringUtil.isNullString(defaultConnectionPoolName))
			{
				defaultConnectionPool = null;
			}
			else
			{
				defaultConnectionPool = getConnectionPool(defaultConnectionPoolName);
			}
			System.out.println("pool is inited successfully!");
		}
		catch (Exception oe)
		{
			System.out.println("PoolManager create failed!");
			oe.printStackTrace();
		}
	}

	// Only "false" or "0", in any case, give false; any other text, including an empty string,
	// gives true, and a null argument throws. Only bindObjectPool uses this, while the other
	// binders use SysUtil.getBoolean.
	private boolean toBoolean(String object)
	{
		if (!object.equalsIgnoreCase("false") && !object.equalsIgnoreCase("0"))
		{
			return true;
		}
		return false;
	}

	// Empties the maps but keeps defaultThreadPool and defaultConnectionPool, so the no-argument
	// getters still return those pools afterwards.
	public void clear()
	{
		threadPools.clear();
		connectionPools.clear();
		objectPools.clear();
	}

	/**
	 * 将一组任务放入线程池，并等待全部完成
	 *
	 * @param threadPool
	 * @param abstractTasks
	 */
	public void executeFJTask(ThreadPool threadPool, AbstractTask[] abstractTasks)
	{
		// A null pool queues nothing and does not wait; null array entries are skipped here and
		// also ignored by the waiter, so the call returns once every non-null task reports done.
		if (threadPool != null)
		{
			for (int i = 0; i < abstractTasks.length; i++)
			{
				if (abstractTasks[i] != null)
				{
					threadPool.putJob(abstractTasks[i]);
				}
			}
			join(abstractTasks);
		}
	}

	// param is matched to tasks by index, so it must be at least as long as the task array: two
	// tasks with one param throws ArrayIndexOutOfBoundsException once the second non-null task is
	// reached, after the first was already queued.
	public void executeFJTask(ThreadPool threadpool, AbstractTask[] abstracttasks, Object[] param)
	{
		if (threadpool != null)
		{
			for (int i = 0; i < abstracttasks.length; i++)
			{
				if (abstracttasks[i] != null)
				{
					threadpool.putJob(abstracttasks[i], param[i]);
				}
			}
			join(abstracttasks);
		}
	}

	// An unknown pool name yields null, and the call then does nothing and returns at once.
	public void executeFJTask(String poolName, AbstractTask[] abstractTasks)
	{
		ThreadPool pool = getThreadPool(poolName);
		executeFJTask(pool, abstractTasks);
	}

	public void executeFJTask(String poolName, AbstractTask[] abstracttasks, Object[] param)
	{
		ThreadPool pool = getThreadPool(poolName);
		executeFJTask(pool, abstracttasks, param);
	}

	// With no default thread pool configured this is a no-op.
	public void executeFJTask(AbstractTask[] abstractTasks)
	{
		executeFJTask(defaultThreadPool, abstractTasks);
	}

	public void executeFJTask(AbstractTask[] abstracttasks, Object[] param)
	{
		executeFJTask(defaultThreadPool, abstracttasks, param);
	}

	// Queues without waiting; a null pool or null job is silently ignored.
	public void executeTask(ThreadPool threadPool, Object job)
	{
		if ((threadPool != null) && (job != null))
		{
			threadPool.putJob(job);
		}
	}

	public void executeTask(ThreadPool threadPool, Object job, Object param)
	{
		if ((threadPool != null) && (job != null))
		{
			threadPool.putJob(job, param);
		}
	}

	// Same queuing as executeFJTask but returns immediately without waiting for the tasks.
	public void executeTask(ThreadPool threadPool, AbstractTask[] abstractTasks)
	{
		if (threadPool != null)
		{
			for (int i = 0; i < abstractTasks.length; i++)
			{
				if (abstractTasks[i] != null)
				{
					threadPool.putJob(abstractTasks[i]);
				}
			}
		}
	}

	// Same index pairing as executeFJTask, so param must cover every index of the task array.
	public void executeTask(ThreadPool threadPool, AbstractTask[] abstractTasks, Object[] param)
	{
		if (threadPool != null)
		{
			for (int i = 0; i < abstractTasks.length; i++)
			{
				if (abstractTasks[i] != null)
				{
					threadPool.putJob(abstractTasks[i], param[i]);
				}
			}
		}
	}

	public void executeTask(Object job)
	{
		executeTask(defaultThreadPool, job);
	}

	public void executeTask(Object job, Object param)
	{
		executeTask(defaultThreadPool, job, param);
	}

	public void executeTask(String poolName, Object job)
	{
		ThreadPool pool = getThreadPool(poolName);
		executeTask(pool, job);
	}

	public void executeTask(String poolName, Object job, Object param)
	{
		ThreadPool pool = getThreadPool(poolName);
		executeTask(pool, job, param);
	}

	public void executeTask(String poolName, AbstractTask[] tasks)
	{
		ThreadPool pool = getThreadPool(poolName);
		executeTask(pool, tasks);
	}

	public void executeTask(String threadpoolname, AbstractTask[] abstracttasks, Object[] param)
	{
		ThreadPool pool = getThreadPool(threadpoolname);
		executeTask(pool, abstracttasks, param);
	}

	public void executeTask(AbstractTask[] abstractTasks)
	{
		executeTask(defaultThreadPool, abstractTasks);
	}

	public void executeTask(AbstractTask[] abstracttasks, Object[] param)
	{
		executeTask(defaultThreadPool, abstracttasks, param);
	}

	// False before any instance exists, since the maps are only built by the constructor.
	public static boolean existConnectionPool(String key)
	{
		if (isInited())
		{
			if ((connectionPools != null) && (connectionPools.containsKey(key)))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean existObjectPool(String key)
	{
		if (isInited())
		{
			if ((objectPools != null) && (objectPools.containsKey(key)))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean existThreadPool(String key)
	{
		if (isInited())
		{
			if ((threadPools != null) && (threadPools.containsKey(key)))
			{
				return true;
			}
		}
		return false;
	}

	// Returns null when no default connection pool was configured or resolved.
	public java.sql.Connection getConnection()
	{
		if (defaultConnectionPool != null)
		{
			return defaultConnectionPool.getConnection();
		}
		return null;
	}

	// Null when the key names no pool; what the pool returns when it has no free connection is up
	// to ConnectionPool.
	public java.sql.Connection getConnection(String key)
	{
		ConnectionPool connectionPool = getConnectionPool(key);
		if (connectionPool != null)
		{
			return connectionPool.getConnection();
		}
		return null;
	}

	public ConnectionPool getConnectionPool()
	{
		return defaultConnectionPool;
	}

	public ConnectionPool getConnectionPool(String key)
	{
		Object connectionPool = connectionPools.get(key);
		if (connectionPool != null)
		{
			return (ConnectionPool)connectionPool;
		}
		return null;
	}

	// A missing pool is reported on standard output and gives null rather than an exception.
	public IObject getInstance(String key)
	{
		ObjectPool objectPool = getObjectPool(key);
		if (objectPool != null)
		{
			return objectPool.getInstance();
		}
		System.out.println("ObjectPool:" + key + " is null!");
		return null;
	}

	public ObjectPool getObjectPool(String key)
	{
		Object objectPool = objectPools.get(key);
		if (objectPool != null)
		{
			return (ObjectPool)objectPool;
		}
		return null;
	}

	// Only the first call loads configuration, from the class resource; later calls reuse the
	// instance held in the static field.
	public static PoolManager getPoolManagerInstance()
	{
		if (instance == null)
		{
			return getPoolManagerInstance(null);
		}
		return instance;
	}

	// Each call builds a fresh instance, rereading configuration and replacing the static maps; a
	// null path falls back to the class resource.
	public static PoolManager getPoolManagerInstance(String path)
	{
		configPath = path;
		instance = new PoolManager();
		return instance;
	}

	/**
	 * 获得defaultThreadPool缺省线程池
	 *
	 * @return threadpool
	 */
	public ThreadPool getThreadPool()
	{
		return defaultThreadPool;
	}

	/**
	 * @param poolId
	 */
	public ThreadPool getThreadPool(String poolId)
	{
		Object object = threadPools.get(poolId);
		if (object != null)
		{
			return (ThreadPool)object;
		}
		return null;
	}

	/**
	 * 初始化池系统
	 *
	 * @param configFile
	 */
	public void initPool(String configFile)
	{
		// Files without the xml extension are skipped, which is what filters non-config entries
		// when a directory is scanned.
		if (!FileUtil.isValidExtendName(configFile, "xml"))
		{
			return;
		}

		//读区配置文件
		System.out.println("begin loading config file: " + configFile);
		String configContext = FileUtil.readFile(configFile);
		// Thread pools are bound first, then connection pools, then object pools, and the default
		// names last; a failure in one pool block is caught inside its binder and does not stop
		// the others.
		bindThreadPool(configContext);
		bindConnectionPool(configContext);
		bindObjectPool(configContext);
		bindDefaultPool(configContext);
	}

	// True as soon as any instance has been created, even if loading it failed and left the maps
	// empty.
	public static boolean isInited(){
		if (instance == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * join方法，等待任务完成
	 *
	 * @param abstractTasks
	 */
	public void join(AbstractTask[] abstractTasks)
	{
		// Waits using the default 10 ms poll interval.
		join(abstractTasks,DEFAULT_JOIN_INTERVAL);
	}

	/**
	 * join方法，等待任务完成，并可以传入循环时间值
	 *
	 * @param abstactTasks
	 * @param millis
	 */
	public void join(AbstractTask[] abstactTasks, long millis)
	{
		try
	    {
	    	// The waiter thread does the polling and the caller blocks in taskWaiter.join until it
	    	// ends; an interrupt while blocked is caught below and the method returns early.
	    	TaskWaiter taskWaiter = new TaskWaiter(this, abstactTasks, millis);
	    	taskWaiter.start();
	    	taskWaiter.join();
	    }
	    catch (Exception ex)
	    {
	      System.out.println("Exception at join: " + ex);
	      ex.printStackTrace();
	    }
	}

	// Returning to an unknown key is silently ignored, so the connection is not handed back to any
	// pool.
	public void returnConnection(String key, Connection connection)
	{
		ConnectionPool connectionPool = getConnectionPool(key);
		if (connectionPool != null)
		{
			connectionPool.returnConnection(connection);
		}
	}

	public void returnConnection(Connection connection)
	{
		if (defaultConnectionPool != null)
		{
			defaultConnectionPool.returnConnection(connection);
		}
	}

	/**
	 *
	 * @param key
	 * @param object
	 */
	public void returnInstance(String key, IObject object)
	{
		// Unknown keys are ignored, so the instance is not returned anywhere.
		ObjectPool objectPool = getObjectPool(key);
		if (objectPool != null)
		{
			objectPool.returnInstance(object);
		}
	}

	/**
	 * 邦定缺省池
	 *
	 * @param configContext
	 */
	private void bindDefaultPool(String configContext)
	{
		// default-thread-pool
		XmlNode defaultThreadPoolNode = XmlUtil.getFirstElementNode(configContext, "default-thread-pool");
		// Names are trimmed and XML-unescaped, and only overwritten when the element is present,
		// so a later file can replace a default named by an earlier one.
		if (defaultThreadPoolNode != null)
		{
			defaultThreadPoolName = StringUtil.toUnEncodedXml(defaultThreadPoolNode.getValueStr().trim());
		}

		// default-connection-pool
		XmlNode defaultConnectionPoolNode = XmlUtil.getFirstElementNode(configContext, "default-connection-pool");
		if (defaultConnectionPoolNode != null)
		{
			defaultConnectionPoolName = StringUtil.toUnEncodedXml(defaultConnectionPoolNode.getValueStr().trim());
		}
	}

	/**
	 * 邦定连接池
	 *
	 * @param configContext
	 */
	private void bindConnectionPool(String configContext)
	{
		// A missing list yields nothing; each connection-pool block is handled on its own inside
		// the try, so one bad block is skipped and reported while the rest still load.
		XmlNode[] connectionPoolArray = XmlUtil.getElementNodeList(configContext, "connection-pool");
		if (connectionPoolArray != null)
		{
			for (int i = 0; i < connectionPoolArray.length; i++)
			{
				try
				{
					String connectionPoolStr = connectionPoolArray[i].getValueStr();
					// is connection-pool enable?
					XmlNode enableNode = XmlUtil.getFirstElementNode(connectionPoolStr, "enable");
					// An absent enable element counts as enabled; only connection pools are
					// checked for enable.
					if (enableNode == null || SysUtil.getBoolean(enableNode.getValueStr().trim()))
					{
						// connection pool name
						String name = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "name").getValueStr().trim());
						// On a duplicate name the first definition is kept and later ones only
						// logged.
						if (connectionPools.containsKey(name))
						{
							LogMgr.debug(this.getClass(), "严重警告::系统发现connection_pool[" + name + "]有重复的配置,已经初始化过,系统不再重复初始化,以第一次的为有效!请详细检查配置信息!");
						}
						else
						{
							// debug
							boolean debug = SysUtil.getBoolean(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "debug").getValueStr().trim()));

							// default
							boolean isDefault = SysUtil.getBoolean(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "default").getValueStr().trim()));
							// Each numeric element is required and must parse as an int, otherwise
							// NumberFormatException skips this pool; they must parse even when
							// isDefault later discards them.
							int initial = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "initial").getValueStr().trim()));
							int max = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "max").getValueStr().trim()));
							int max_idle = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "max_idle").getValueStr().trim()));
							int min = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "min").getValueStr().trim()));
							int step_idle = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "step_idle").getValueStr().trim()));
							int time_out = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "time_out").getValueStr().trim()));

							// get java class reflect
							String poolQueueClassStr = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "pool_queue").getValueStr().trim());
							// get db para
							// jdbc name
							String driverName = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "driverName").getValueStr().trim());
							// jdbc url
							String url = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "url").getValueStr().trim());
							// user
							String user = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "user").getValueStr().trim());
							// password
							XmlNode passwordNode = XmlUtil.getFirstElementNode(connectionPoolStr, "password");
							String password = StringUtil.toUnEncodedXml(passwordNode.getValueStr().trim());
							// When the crypt attribute reads as true the stored text is
							// Base64-decoded twice and the resulting bytes are turned into the
							// password with the platform charset.
							if (SysUtil.getBoolean(passwordNode.getAttribute("crypt")))
							{
								password = new String(Base64.decode(Base64.decode(password)));
							}
							String testSql = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "testSqlClause").getValueStr().trim());
							String initSql = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(connectionPoolStr, "initSqlClause").getValueStr().trim());
							PoolQueue poolQueueClass = null;
							PoolPara para = null;
							DbPara dbPara = null;
							ConnectionPool connectionPool = null;
							if (poolQueueClassStr != null && poolQueueClassStr.length() > 0)
							{
								// The named class needs a public no-argument constructor and must
								// implement PoolQueue, or the exception skips this pool; an empty
								// pool_queue selects the PoolPara constructor without a queue.
								poolQueueClass = (PoolQueue)(Class.forName(poolQueueClassStr).newInstance());
							}
							if (poolQueueClass != null)
							{
								para = new PoolPara(poolQueueClass, initial, max, max_idle, min, step_idle, time_out);
							}
							else
							{
								para = new PoolPara(initial, max, max_idle, min, step_idle, time_out);
							}
							dbPara = new DbPara(driverName, url, user, password, testSql, initSql);
							// A default pool is built from the database settings alone, so the
							// sizing values and queue parsed above are not passed to it.
							if (isDefault)
							{
								connectionPool = new ConnectionPool(dbPara);
							}
							else
							{
								connectionPool = new ConnectionPool(dbPara, para);
							}
							connectionPool.setDebug(debug);
							// The pool is registered only after every element parsed, so a failing
							// block leaves no partial entry.
							connectionPools.put(name, connectionPool);
							System.out.println("connectionPool[" + name + "," + url + "] is successfully inited!");
						}
					}
				}
				catch (Exception e0)
				{
					System.out.println("create connectionPool failed!" + e0);
					e0.printStackTrace();
				}
			}
		}
	}

	/**
	 * 邦定对象池
	 *
	 * @param configContext
	 */
	private void bindObjectPool(String configContext)
	{
		// Object pools follow the same per-block error handling and first-wins duplicate rule as
		// connection pools, without an enable element.
		XmlNode[] objectPoolArray = XmlUtil.getElementNodeList(configContext, "object-pool");
		if (objectPoolArray != null)
		{
			for (int i = 0; i < objectPoolArray.length; i++)
			{
				try
				{
					String objectPoolStr = objectPoolArray[i].getValueStr();
					// object pool name
					String name = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(objectPoolStr, "name").getValueStr().trim());
					if (objectPools.containsKey(name))
					{
						LogMgr.debug(this.getClass(), "严重警告::系统发现object_pool[" + name + "]有重复的配置,已经初始化过,系统不再重复初始化,以第一次的为有效!请详细检查配置信息!");
					}
					else
					{
						// object pool class name
						String classname = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(objectPoolStr, "class_name").getValueStr().trim());
						// debug
						boolean debug = toBoolean(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(objectPoolStr, "debug").getValueStr().trim()));
						// singleton
						boolean singleton = toBoolean(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(objectPoolStr, "singleton").getValueStr().trim()));
						// default
						boolean isDefault = toBoolean(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(objectPoolStr, "default").getValueStr().trim()));
						int initial = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(objectPoolStr, "initial").getValueStr().trim()));
						int max = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(objectPoolStr, "max").getValueStr().trim()));
						int max_idle = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(objectPoolStr, "max_idle").getValueStr().trim()));
						int min = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(objectPoolStr, "min").getValueStr().trim()));
						int step_idle = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(objectPoolStr, "step_idle").getValueStr().trim()));
						int time_out = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(objectPoolStr, "time_out").getValueStr().trim()));
						String poolQueueClassStr = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(objectPoolStr, "pool_queue").getValueStr().trim());
						PoolQueue poolQueueClass = null;
						PoolPara para = null;
						ObjectPool objectPool = null;
						if (poolQueueClassStr != null && poolQueueClassStr.length() > 0)
						{
							poolQueueClass = (PoolQueue)(Class.forName(poolQueueClassStr).newInstance());
						}
						if (poolQueueClass != null)
						{
							para = new PoolPara(poolQueueClass, initial, max, max_idle, min, step_idle, time_out);
						}
						else
						{
							para = new PoolPara(initial, max, max_idle, min, step_idle, time_out);
						}
						// Both singleton and default pools use the class-name constructor and
						// ignore para; in the default branch singleton is always false.
						if (singleton)
						{
							objectPool = new ObjectPool(classname, singleton);
						}
						else if (isDefault)
						{
							objectPool = new ObjectPool(classname, singleton);
						}
						else
						{
							// Only a pool that is neither singleton nor default receives the
							// parsed sizing and queue settings.
							objectPool = new ObjectPool(classname, para);
						}
						objectPool.setDebug(debug);
						objectPools.put(name, objectPool);
						System.out.println("objectPool[" + name + "] is successfully inited!");
					}
				}
				catch (Exception e0)
				{
					System.out.println("create objectPool failed!" + e0);
					e0.printStackTrace();
				}
			}
		}
	}

	/**
	 * 邦定线程池
	 *
	 * @param configContext
	 */
	private void bindThreadPool(String configContext)
	{
		// thread-pool
		XmlNode[] threadPoolArray = XmlUtil.getElementNodeList(configContext, "thread-pool");
		if (threadPoolArray != null)
		{
			for (int i = 0; i < threadPoolArray.length; i++)
			{
				try
				{
					String threadPoolStr = threadPoolArray[i].getValueStr();
					// thread pool name
					String name = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(threadPoolStr, "name").getValueStr().trim());
					if (threadPools.containsKey(name))
					{
						LogMgr.debug(this.getClass(), "严重警告::系统发现thread_pool[" + name + "]有重复的配置,已经初始化过,系统不再重复初始化,以第一次的为有效!请详细检查配置信息!");
					}
					else
					{
						// debug
						boolean debug = SysUtil.getBoolean(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(threadPoolStr, "debug").getValueStr().trim()));
						// default
						boolean isDefault = SysUtil.getBoolean(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(threadPoolStr, "default").getValueStr().trim()));
						int initial = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(threadPoolStr, "initial").getValueStr().trim()));
						int max = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(threadPoolStr, "max").getValueStr().trim()));
						int max_idle = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(threadPoolStr, "max_idle").getValueStr().trim()));
						int min = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(threadPoolStr, "min").getValueStr().trim()));
						int step_idle = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(threadPoolStr, "step_idle").getValueStr().trim()));
						int time_out = Integer.parseInt(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(threadPoolStr, "time_out").getValueStr().trim()));
						String poolQueueClassStr = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(threadPoolStr, "pool_queue").getValueStr().trim());
						PoolQueue poolQueueClass = null;
						PoolPara para = null;
						ThreadPool threadPool = null;
						if (poolQueueClassStr != null && poolQueueClassStr.length() > 0)
						{
							poolQueueClass = (PoolQueue)(Class.forName(poolQueueClassStr).newInstance());
						}
						if (poolQueueClass != null)
						{
							para = new PoolPara(poolQueueClass, initial, max, max_idle, min, step_idle, time_out);
						}
						else
						{
							para = new PoolPara(initial, max, max_idle, min, step_idle, time_out);
						}
						// A default thread pool uses the no-argument constructor, so the parsed
						// sizing and queue are not applied to it.
						if (isDefault)
						{
							threadPool = new ThreadPool();
						}
						else
						{
							threadPool = new ThreadPool(para);
						}
						threadPool.setDebug(debug);
						threadPools.put(name, threadPool);
						System.out.println("threadPool[" + name + "] is successfully inited!");
					}
				}
				catch (Exception e0)
				{
					System.out.println("create threadPool failed!" + e0);
					e0.printStackTrace();
				}
			}
		}
	}

	// TaskWaiter类，轮询等待所有任务完成
	static class TaskWaiter extends Thread
    {
		  private final PoolManager poolManager;
		  private AbstractTask[] tasks = null;
		  private long interval = 0;


		  /**
		   * A non-positive millis leaves interval at 0, so run keeps calling sleep(0) and checks
		   * without pausing.
		   */
		  public TaskWaiter(PoolManager pool,AbstractTask[] abstactTasks, long millis)
		  {
		    this.poolManager = pool;
		    this.tasks = null;
		    this.interval = 0;
		    this.tasks = abstactTasks;
		    if (millis > 0)
		    {
		      this.interval = millis;
		    }

		  }

		  /**
		   * Tasks are waited on in array order, each until isDone; null entries are skipped. With
		   * tasks finishing at 25 ms and 5 ms and a 10 ms interval, the first is seen done at
		   * about 30 ms and the second at once, so run ends near 30 ms.
		   */
		  public void run()
		  {

		    try
		    {
		      for (int i = 0; i < tasks.length; i++){
		    	  while (tasks[i] != null && !tasks[i].isDone())
		    	  {
		    		  Thread.sleep(interval);
		    	  }
		      }
		    }
		    catch (Exception ex)
		    {
		      // An interrupt during sleep ends the whole wait here, so join returns even if tasks
		      // are still running.
		      System.out.println("Exception at join thread run: " + ex);
		      ex.printStackTrace();
		    }
		  }

		}

	//Join 类，轮询等待所有任务完成
	class Join
	    extends Thread
	{
		/**
		 * Same polling as TaskWaiter but as an inner class; second is passed straight to sleep,
		 * which takes milliseconds.
		 */
		private AbstractTask[] tasks = null;
		private long second = 0;

		//Constructor.
		public Join(AbstractTask[] tasks, long second)
		{
			this.tasks = tasks;
			// A non-positive value leaves the pause at 0, so the loop polls without sleeping.
			if (second > 0)
			{
				this.second = second;
			}
		}

		//Run join process. It waits until every task has been done.
		public void run()
		{
			try
			{
				for (int i = 0; i < tasks.length; i++)
				{
					while ((tasks[i] != null) && !tasks[i].isDone())
					{
						sleep(second);
					}
				}
			}
			catch (Exception ex)
			{
				System.out.println("Exception at join thread run: " + ex);
				ex.printStackTrace();
			}
		}
	}

}
