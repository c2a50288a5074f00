/*
 * Sets up one process-wide memcached connection pool and wraps a shared client with add, get,
 * delete, clear and contain operations. getInstance builds the singleton on its first call. With
 * no path, or with an empty file, it uses one local server; otherwise it reads a connect element
 * for pool sizes and hash algorithm and service elements for servers and weights, and
 * initMemCached then configures and starts the pool. Later calls return the existing instance and
 * ignore the path, and every instance method goes through the static client.
 */
package cn.com.lanbemex.foundation.cache2.plugcache.memcache;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import com.danga.MemCached.MemCachedClient;
import com.danga.MemCached.SockIOPool;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class MemCached{

	/**
	 * Static client shared by all instances; it reaches the servers through the SockIOPool
	 * singleton that initMemCached configures.
	 */
	protected  static MemCachedClient mcc = new MemCachedClient();
	
	private static Logger log=Logger.getLogger(MemCached.class);

	// 创建全局的唯一实例
	protected static MemCached memCached;
	
	protected MemCached() {}

	public static MemCached getInstance(String path){
		
		// 服务器列表及其权重
		if(memCached==null){
			// Pool sizes in the order init, min, max; any entry the XML fails to supply as a
			// number keeps its value here.
			int[] conArr={1,5,5}; //默认值
			 if(path==null || path.length()<1 ){	 //配置文件不存在，则用系统缺省配置
				String[] servers={"127.0.0.1:11211"};
				Integer[] weights={new Integer(3)}; 			
				initMemCached(servers,weights,conArr,0);	//0对应默认哈希id
			 }else{ //配置文件如果存在，则以配置文件为准
					if (!FileUtil.isValidExtendName(path, "xml"))
						throw new RuntimeException("加载XMLValidateVonfig失败，" + path+ "格式不正确");

					String config = "";
					config = FileUtil.readFile(path);	
					if (StringUtil.isNullString(config)) {//配置文件为空的话，仍然用系统缺省配置
						String[] servers={"127.0.0.1:11211"};
						Integer[] weights={new Integer(3)}; 
						initMemCached(servers,weights,conArr,0);//0对应默认哈希id,SockIOPool.NATIVE_HASH
						return memCached;
					}
					
					// Only the first connect element is read, and parse errors for init, min or
					// max are swallowed so the defaults stay.
					XmlNode[] conns=XmlUtil.getElementNodeList(config, "connect");
					int hashAlg=0;//默认哈希算法
					if(conns!=null&&conns.length>0){
						try{
							conArr[0]=Integer.parseInt(conns[0].getAttribute("init"));
						}catch(Exception e){		
						}
						try{
							conArr[1]=Integer.parseInt(conns[0].getAttribute("min"));
						}catch(Exception e){						
						}
						try{
							conArr[2]=Integer.parseInt(conns[0].getAttribute("max"));
						}catch(Exception e){						
						}
						// Matching ignores case, so "consistent_hash" selects 3; an absent or
						// unrecognised name leaves hashAlg at 0.
						String alg=conns[0].getAttribute("hashAlg");
						if(!StringUtil.isNullString(alg)){
							if(alg.equalsIgnoreCase("OLD_COMPAT_HASH")){
								hashAlg=1; //SockIOPool.OLD_COMPAT_HASH;
							}else if(alg.equalsIgnoreCase("NEW_COMPAT_HASH")){
								hashAlg=2;//SockIOPool.NEW_COMPAT_HASH;
							}else if(alg.equalsIgnoreCase("CONSISTENT_HASH")){
								hashAlg=3;//SockIOPool.CONSISTENT_HASH;
							}
						}						
					}
					
					// Each service element becomes one server, with servers[i] and weights[i] kept
					// aligned by index.
					XmlNode[] nodes = XmlUtil.getElementNodeList(config, "service");					
					String[] servers = new String[nodes.length];
					Integer[] weights = new Integer[nodes.length];				
					for (int i = 0; i < nodes.length; i++) {
						log.debug("服务器配置：");
						String ip = nodes[i].getAttribute("ip");
						log.debug("IP:" + ip);
						String weight = nodes[i].getAttribute("weight");
						if(StringUtil.isNullString(weight)){
							log.debug("服务器["+ip+"]权重没有配置，系统自动设置权重为1！");
							weight="1";
						}
						log.debug("权重:" + weight);					
						servers[i] = ip;
						// A weight that is present but not an integer throws NumberFormatException
						// here, before any pool setup.
						weights[i] = new Integer(weight);
					}				
					initMemCached(servers,weights,conArr,hashAlg);			
			}
			
		}
		
		return memCached;
	}

	private static void initMemCached(String[] servers,Integer[] weights,int [] conns,int hashAlg){
		// The singleton is set before pool setup, so any later getInstance call returns this
		// object without configuring the pool again.
		memCached = new MemCached();			
		SockIOPool pool = SockIOPool.getInstance();		
		pool.setServers(servers);
		pool.setWeights(weights);
				
		pool.setInitConn(conns[0]);
		pool.setMinConn(conns[1]);
		pool.setMaxConn(conns[2]);
		
		
		// Six hours works out as 1000*60*60*6 = 21,600,000 ms.
		pool.setMaxIdle(1000 * 60 * 60 * 6);  //每个socket连接连接最长空闲时间    (ms 6小时)
		pool.setMaintSleep(30);  //sock检测线程工作周期
		pool.setNagle(false);
		pool.setSocketTO(3000);   //3s
		pool.setSocketConnectTO(0);
			
		pool.setHashingAlg(hashAlg);
		
		LogMgr.debug(MemCached.class, "正在初始化Memcached连接池[init:"+conns[0]+",min:"
				+conns[1]+",max:"+conns[2]+",hashAlg:"+hashAlg+"],server列表如下:");

		//list server 
		for(int i=0;i<servers.length;i++){
			LogMgr.debug(MemCached.class, "....Memcached Server:"+servers[i]+",weight:"+weights[i]);
		}
		
		// Must come after the setters above, since the pool starts with the servers, weights and
		// sizes already set.
		pool.initialize();
		mcc.setCompressEnable(true);
		//压缩阈值设置为大约64K
		mcc.setCompressThreshold(1024*64);
	}
	
	//添加缓存对象，使用默认超时时间
	public void add(String key, Object value) {
		mcc.set(key, value);
	}

	//添加缓存对象，可以指定超时时间(精确到秒)
	public void add(String key, Object value, long duration) {
		// Duration is in seconds and becomes an absolute expiry, so a duration of 60 gives now
		// plus 60,000 ms.
		Date expired=new Date(new Date().getTime()+duration*1000);
		mcc.set(key, value,expired);
	}
	
	//删除，返回要删除的对象
	public Object delete(String key) {
		// The value is read before deletion so it can be returned; a missing key yields null.
		Object obj = mcc.get(key);
		mcc.delete(key);
		return obj;
	}
	
	//清空缓存
	public void clear() {
		mcc.flushAll();
	}
	
	//判断key是否存在
	public boolean contain(String key) {
		 // Fetches the whole stored value only to test it against null.
		 return null!=mcc.get(key);
	}
	
	//获得对象
	public Object get(String key) {
		Object obj = mcc.get(key);
		return obj;
	}

	/**
	 * Prints the current time and the time 600 seconds later, without touching the cache.
	 */
	public static void main(String[] args) {
		Date dd=new Date();
		Date d2=new Date(dd.getTime()+1000*600);
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		System.out.println(df.format(dd));
		System.out.println(df.format(d2));
	}

	public static final int defaultConnect = 5;

}
