/*
 * Routes cache reads and writes for one configured cached object through a backing Cache, and
 * refills entries on a miss. getInstance builds one invoker per object name, holding that name's
 * config and Cache. get, put and remove turn a String or IKeyVO key into a storage key, first by
 * getKeyValue (optional name suffix) and then by cacheKey (optional group prefix). On a get miss,
 * reloadObject picks a custom, db or xml loader from the config, and the loaded value is stored
 * with the configured duration. A static server list, read once from a memcached config file, lets
 * getMemcacheServerByKey map a key to a server by weighted modulo.
 */
package cn.com.lanbemex.foundation.cache2;

import cn.com.lanbemex.foundation.cache2.client.CacheClient;
import cn.com.lanbemex.foundation.cache2.config.CachedObjectConfig;
import cn.com.lanbemex.foundation.cache2.config.CachedObjectsConfig;
import cn.com.lanbemex.foundation.cache2.core.Cache;
import cn.com.lanbemex.foundation.cache2.exception.CacheException;
import cn.com.lanbemex.foundation.cache2.exception.KeyTypeException;
import cn.com.lanbemex.foundation.cache2.exception.ReloadException;
import cn.com.lanbemex.foundation.cache2.objectloader.DBLoader;
import cn.com.lanbemex.foundation.cache2.objectloader.XmlLoader;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 缓存客户端访问器，通过本类调用缓存。<br>
 * 每个缓存对象名称对应一个实例。
 */
public class CacheClientInvoker
{

	/**
	 * 日志代理
	 */
	private Logger log = Logger.getLogger(CacheClientInvoker.class);

	/**
	 * 本客户端管理器全局数据
	 */
	private static HashMap cacheClientInvokerMap = new HashMap();

	/**
	 * 所有memcached的ip地址及权重列表
	 */
	private static ArrayList memcacheServerList = new ArrayList();

	/**
	 * 所有配置的memcached的ip地址列表
	 */
	private static ArrayList memcacheServerConfigIpList = new ArrayList();

	/**
	 * 是否已经初始化memcache服务器列表了
	 */
	private static boolean memcacheServerHasInited = false;
	/**
	 * 本对象的缓存器
	 */
	private Cache cache;

	/**
	 * 本对象的配置信息
	 */
	private CachedObjectConfig objectConfig;

	/**
	 * Group name used as the key prefix in cacheKey; it stays the empty string when no group is
	 * configured, so keys then go to the Cache unprefixed.
	 */
	private String cacheObjectname = "";
	
	/**
	 * 构造器，读取缓存对象的配置并初始化memcache服务器列表
	 */
	private CacheClientInvoker(String cacheObjectName) throws CacheException
	{
		// A missing config makes the constructor throw, and getInstance turns that into a null
		// return, so callers of getInstance must check for null.
		CachedObjectsConfig config = CachedObjectsConfig.getInstance();
		this.objectConfig = config.getObjectConfig(cacheObjectName);
		if (objectConfig == null)
		{
			throw new CacheException("没有指定的对象[" + cacheObjectName + "]对应的配置信息。");
		}

		String cacheType = this.objectConfig.getCacheType();
		this.cache = CacheClient.getInstance().getCache(cacheObjectName, cacheType);
		
		// Read once at construction, so a later setObjectConfig does not change the prefix used by
		// cacheKey.
		this.cacheObjectname = StringUtil.isNullString(this.objectConfig.getCacheGroupName())?"":this.objectConfig.getCacheGroupName();
		
		// The server lists are static and shared by all invokers, so only the first invoker built
		// reads the file; construction runs inside the synchronized getInstance, so the flag is
		// not raced.
		if(!memcacheServerHasInited)
		{
			//获取memcache的服务器及权重信息
			String configFile = AppEnv.getConfigFilePath() + "Cache/memcachedconfig.xml";
			if(FileUtil.exists(configFile))
			{
				String configXml = FileUtil.readFile(configFile);
				XmlNode[] nodes = XmlUtil.getElementNodeList(configXml,"service");
				if(nodes != null)
				{
					for(int i=0;i<nodes.length;i++)
					{
						String ip = nodes[i].getAttribute("ip");
						memcacheServerConfigIpList.add(ip);
						// "1" is passed to nvl as the fallback when the weight attribute is
						// absent; a non-numeric weight makes parseInt throw NumberFormatException,
						// which getInstance does not catch.
						int weight = Integer.parseInt(StringUtil.nvl(nodes[i].getAttribute("weight"),"1"));
						// Each ip is added once per unit of weight, so ips A weight 3 and B weight
						// 1 give [A, A, A, B], and A then receives about three quarters of the
						// keys in getMemcacheServerByKey.
						for(int j=0;j<weight;j++)
						{
							memcacheServerList.add(ip);
						}
					}
				}
			}
			// Set even when the file is absent, so the file is not looked for again and both lists
			// stay empty.
			memcacheServerHasInited = true;
		}
	}

	/**
	 * 获取缓存实例，找不到配置时返回null<br>
	 *
	 * param cacheObjectName<br>
	 * 缓存对象的名称
	 */
	public static synchronized CacheClientInvoker getInstance(String cacheObjectName)
	{
		try
		{
			// Instances are created lazily, one per object name, and stored in a shared static
			// map. Lookup and creation run under the class lock, so only one instance is built
			// per name.
			CacheClientInvoker invoker = (CacheClientInvoker) cacheClientInvokerMap.get(cacheObjectName);
			if (invoker == null)
			{
				invoker = new CacheClientInvoker(cacheObjectName);
				cacheClientInvokerMap.put(cacheObjectName, invoker);
			}
			return invoker;
		}
		catch (CacheException e)
		{
			LogMgr.error(CacheClientInvoker.class, "未发现" + cacheObjectName + "的相关配置。获取缓存对象失败！");
			return null;
		}
	}

	/**
	 * 根据关键字从缓存中获取一个对象.如果缓存中不存在，则重新加载一次
	 *
	 * param key
	 * 关键对象(必须是String或者IKeyVO类的子类)
	 *
	 * return Object
	 * 要从缓存中获取的对象
	 *
	 * @throws CacheException
	 */
	public Object get(Object key) throws CacheException
	{
		String keyValue = null;
		try
		{
			// A null key comes back as the empty string before any suffix is added, so the
			// emptiness check below also rejects null keys.
			keyValue = this.getKeyValue(key);
			// 如果Key为空，直接抛出异常不处理
			if (StringUtil.isNullString(keyValue))
			{
				LogMgr.error(this.getClass(), "传入的key为空,拒绝处理!");
				throw new CacheException("传入的key为空,拒绝处理!");
			}
		}
		catch (KeyTypeException e1)
		{
			LogMgr.error(this.getClass(), "Key对象类型错误。应该是String或者IKeyVO");
			throw new CacheException("从缓存获取对象出错:" + e1.getMessage());
		}
		// Two steps build the stored key: getKeyValue may add a name suffix, then cacheKey may add
		// the group prefix.
		String cachekey = this.cacheKey(keyValue);
		
		// 首先从缓存中获取此对象
		Cache cac = this.getCache();
		Object temp = cac.get(cachekey);

		if (temp != null)
		{
			return temp;
		}

		log.debug("缓存服务器不存在Key：[" + key + "]对应的值，重新加载...");
		// 如果从缓存中获取不到此对象，则尝试重新加载一次
		String type = this.getObjectConfig().getReloaderConfig().getType();
		Object result = null;
		try
		{
			result = this.reloadObject(type, this.getObjectConfig(), key);
		}
		catch (ReloadException e)
		{
			log.error(e);
			LogMgr.error(this.getClass(), "重新加载对象出现异常:" + e.getMessage());
			throw new CacheException("从缓存获取对象出错：" + e.getMessage());
		}
		// 通过异常捕捉保证不会因为缓存的原因（包括配置等等各种原因）
		// 导致加载不能成功
		try
		{
			//设定value失效期，由缓存对象的配置中设置
			long duration = this.getObjectConfig().getDuration();
			// A positive duration sets an explicit expiry; zero or a negative value falls back to
			// the Cache's own default put.
			if (duration > 0)
			{
				this.getCache().put(cachekey, result, duration);
			}
			else
			{
				// 默认失效期
				this.getCache().put(cachekey, result);
			}
		}
		catch (Exception ex)
		{
			// A failure to store is only logged, so the freshly loaded result is still returned
			// and the next get reloads it again.
			log.error(ex);
			LogMgr.error(this.getClass(), "将对象放入缓存出现错误，请检查配置！" + ex.getMessage());
		}
		return result;
	}

	/**
	 * 对缓存的key重新生成，加上缓存组名前缀，保证每个key是唯一的。
	 */
	private String cacheKey(final String keyValue)
	{
		if (StringUtil.isNullString(this.cacheObjectname))
		{
			return keyValue;
		}
		// Example: group "g" and key value "42user_info" give "g_42user_info".
		return new StringBuffer(this.cacheObjectname).append("_").append(keyValue).toString();
	}
	
	/**
	 * 从缓存中删除对象 <br>
	 * param key 关键对象(必须是String或者IKeyVO类的子类)<br>
	 * return Object
	 * 缓存中原来的对象
	 *
	 * @throws CacheException
	 */
	public Object remove(Object key) throws CacheException
	{
		String keyValue = null;
		try
		{
			keyValue = this.getKeyValue(key);
		}
		catch (KeyTypeException e1)
		{
			LogMgr.error(this.getClass(), "Key对象类型错误。应该是String或者IKeyVO");
			throw new CacheException("从缓存删除对象出错:" + e1.getMessage());
		}
		
		String cachekey = this.cacheKey(keyValue);
		// Returns whatever the Cache reports as the previous value for the built key.
		return this.getCache().remove(cachekey);
	}

	/**
	 * 将对象放入缓存 <br>
	 * param key <br>
	 * 关键对象(必须是String或者IKeyVO类的子类) <br>
	 * param value <br>
	 * 要放入缓存的对象 <br>
	 *
	 * @throws CacheException
	 */
	public void put(Object key, Object value) throws CacheException
	{
		String keyValue = null;
		
		try
		{
			keyValue = this.getKeyValue(key);
			// 如果Key为空，直接抛出异常不处理
			if (StringUtil.isNullString(keyValue))
			{
				LogMgr.error(this.getClass(), "传入的key为空,拒绝处理!");
				throw new CacheException("传入的key为空,拒绝处理!");
			}
		}
		catch (KeyTypeException e1)
		{
			log.error(e1);
			LogMgr.error(this.getClass(), "Key对象类型错误。应该是String或者IKeyVO");
			throw new CacheException("从缓存获取对象出错:" + e1.getMessage());
		}

		try
		{
			String cachekey = this.cacheKey(keyValue);
			
			// Uses the same expiry rule as the refill path in get, so put and get store entries
			// alike.
			long duration = this.getObjectConfig().getDuration();
			if (duration > 0)
			{
				this.getCache().put(cachekey, value, duration);
				return;
			}
			else
			{
				// 默认失效期
				this.getCache().put(cachekey, value);
			}
		}
		catch (Exception ex)
		{
			log.error(ex);
			LogMgr.error(this.getClass(), "将对象放入缓存出错。" + ex.getMessage());
			throw new CacheException("从缓存获取对象出错:" + ex.getMessage());
		}
	}

	/**
	 * 清空缓存中所有 的内容
	 */
	public void clearAll()
	{
		// Clears the whole backing Cache, which may hold other objects' entries if the Cache is
		// shared.
		cache.clear();
	}

	/**
	 * 重新加载对象<br>
	 * param type<br>
	 * 重新加载的处理类型，比如custom, xml, db<br>
	 * param key
	 * 关键对象(必须是String或者IKeyVO类的子类)<br>
	 *
	 *
	 * @throws ReloadException
	 */
	private Object reloadObject(String type, CachedObjectConfig config, Object key) throws ReloadException
	{
		// Type comes from the reloader config; the three reflection failures of the custom path
		// are wrapped in ReloadException so get handles a single exception type.
		if ("custom".equals(type))
		{
			try
			{
				return this.customReload(config, key);
			}
			catch (InstantiationException e)
			{
				throw new ReloadException("重新加载出现异常：" + e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				throw new ReloadException("重新加载出现异常：" + e.getMessage());
			}
			catch (ClassNotFoundException e)
			{
				throw new ReloadException("重新加载出现异常：" + e.getMessage());
			}
		}
		else if ("db".equals(type))
		{
			return this.dbReload(config, key);
		}
		else if ("xml".equals(type))
		{
			return this.xmlReload(config, key);
		}
		// Any other type, including null, ends here, and get rethrows it as CacheException.
		throw new ReloadException("没有找到" + type + "对应的重新加载处理方法。"); // 软件配置出错。
	}

	/**
	 * 使用自定义加载类来处理
	 *
	 * param config
	 * 要处理的对象的配置信息<br>
	 *
	 * param key
	 * 关键对象(必须是String或者IKeyVO类的子类)<br>
	 *
	 * return 要加载的对象
	 *
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws ReloadException
	 */
	private Object customReload(CachedObjectConfig config, Object key)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException, ReloadException
	{
		String reloadClass = config.getReloaderConfig().getLoaderClass();
		// A new loader instance is created by reflection on every miss; the class needs a public
		// no-argument constructor and must implement IObjectLoader, or a ClassCastException
		// escapes.
		IObjectLoader loader = (IObjectLoader) Class.forName(reloadClass).newInstance();
		Object o = loader.load(key);
		return o;
	}

	/**
	 * 使用db加载类来处理
	 *
	 * param config
	 * 要处理的对象的配置信息
	 *
	 * param key
	 * 关键对象(必须是String或者IKeyVO类的子类)
	 *
	 * return 要加载的对象
	 * @throws ReloadException
	 */
	private Object dbReload(CachedObjectConfig config, Object key) throws ReloadException
	{
		// A fresh DBLoader is built from the config on each call; no loader is kept between
		// misses.
		IObjectLoader dbLoader = new DBLoader(config);
		return dbLoader.load(key);
	}

	/**
	 * 使用xml加载类来处理
	 *
	 * param config
	 * 要处理的对象的配置信息
	 *
	 * param key
	 * 关键对象(必须是String或者IKeyVO类的子类)
	 *
	 * return 要加载的对象
	 * @throws ReloadException
	 */
	private Object xmlReload(CachedObjectConfig config, Object key) throws ReloadException
	{
		IObjectLoader xmlLoader = new XmlLoader(config);
		return xmlLoader.load(key);
	}

	/**
	 * 从key对象中取出String key
	 *
	 * param key
	 *
	 * return 从key对象中取出String key
	 *
	 * @throws KeyTypeException
	 */
	public String getKeyValue(Object key) throws KeyTypeException
	{
		String keyValue = "";
		if (key == null)
		{
			return keyValue;
		}
		
		// Only String and IKeyVO are accepted; any other type throws KeyTypeException, which
		// callers wrap in CacheException.
		if (key instanceof String)
		{
			keyValue = (String) key;
		}
		else if (key instanceof IKeyVO)
		{
			IKeyVO keyvo = (IKeyVO) key;
			keyValue = keyvo.getKey(); // 从VO中取出Key
		}
		else
		{
			// 未知类型，则抛出异常
			LogMgr.error(this.getClass(), "key对象不是一个字符串或者IKeyVO对象，请检查。");
			throw new KeyTypeException("key对象不是一个字符串或者IKeyVO对象，请检查。");
		}
		
		//根据config配置增加key的值后缀
		if(!this.getObjectConfig().isStoreTrueKeyValue())
		{
			// 缓存的key需要加后缀，取缓存对象的名称
			String objectName = getObjectConfig().getObjectName() + "_" + getObjectConfig().getName();
			// Unless the config asks for the true key, the suffix is appended, so key "42" with
			// object name "user" and name "info" becomes "42user_info".
			keyValue = keyValue + objectName;
		}
		return keyValue;
	}

	public Cache getCache()
	{
		return cache;
	}

	public void setCache(Cache cache)
	{
		this.cache = cache;
	}

	public CachedObjectConfig getObjectConfig()
	{
		return objectConfig;
	}

	public void setObjectConfig(CachedObjectConfig objectConfig)
	{
		this.objectConfig = objectConfig;
	}
	
	/**
	 * 根据ip获取对应的服务器编号
	 * @param ip
	 * @return
	 */
	public int getMemcacheServerIndexByIp(String ip)
	{
		// Position in the deduplicated config list, so weight does not affect the index; returns
		// -1 for an unknown ip.
		return memcacheServerConfigIpList.indexOf(ip);
	}
	
	/**
	 * 获取服务器的总个数
	 * @return
	 */
	public int getMemcacheServerCount()
	{
		// Counts configured servers once each, not weighted entries.
		return memcacheServerConfigIpList.size();
	}
	
	/**
	 * 根据key获取对应的服务器，采用均衡算法
	 * @param key
	 * @return
	 */
	public String getMemcacheServerByKey(String key)
	{
		// An empty list means no config file or no service nodes were found, and the empty string
		// is returned in place of a server.
		if(memcacheServerList.isEmpty())
		{
			return "";
		}
		String keyValue = null;
		try
		{
			// The String key goes through the same suffix rule as get and put, so routing is based
			// on the stored key value.
			keyValue = this.getKeyValue(key);
		}
		catch (KeyTypeException ex)
		{
			log.error(ex);
			ex.printStackTrace();
		}
		long hc = keyValue.hashCode();
    // Java's remainder keeps the sign of the dividend, so for a negative hash it lies between
    // -(size-1) and 0; example: hash -7 with 3 entries gives -1.
    long bucket = hc%memcacheServerList.size();	    
    // Negating the negative remainder yields a valid index, turning -1 into 1 in the example
    // above.
    if(bucket < 0)
    {
      bucket *= -1;
    }
    //采用取余数的方式平均分配服务器
    return (String)memcacheServerList.get((int)bucket);
	}
}
