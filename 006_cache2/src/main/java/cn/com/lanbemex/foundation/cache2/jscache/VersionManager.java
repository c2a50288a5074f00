/*
 * Tracks resource versions from the database and reloads page caches whose version has changed.
 * init loads every version into the versions map and the current head rows into headVersion. Each
 * synchronizationCacheData pass then queries the heads again, compares them with the cached heads,
 * reloads the changed ones through PageCacheManager, and stores the new heads as the baseline for
 * the next pass. The single instance is also a Thread whose run loop repeats that pass every delay
 * milliseconds, and a pass can also be driven from outside, as VersionListener does.
 */
package cn.com.lanbemex.foundation.cache2.jscache;

import cn.com.lanbemex.foundation.cache2.jscache.dao.IVersionDao;
import cn.com.lanbemex.foundation.cache2.jscache.dao.impl.VersionDaoImpl;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Title: VersionManager.java
 * @Package cn.com.lanbemex.foundation.cache2.jscache
 * @Description: 版本管理线程
 */

public class VersionManager extends Thread{
	private static Log log = LogFactory.getLog(VersionManager.class);
	private static VersionManager instance=new VersionManager();
	private IVersionDao versionDao=new VersionDaoImpl();
	/**
	 * Head rows from the last completed pass; null until init runs, and getChangedHead iterates
	 * it, so init must come before any sync.
	 */
	private Collection headVersion;
	/**
	 * Keyed by resource as a string, holding the latest Version seen for that resource.
	 */
	private Map versions = new HashMap();
	private PageCacheManager pm;

	/**
	 * Sleep interval in milliseconds, five minutes by default; it is static and read on every loop
	 * turn, so setDelay takes effect at the next sleep.
	 */
	private static int delay = 5*60*1000;


	public static VersionManager getInstance(){
		return instance;
	}

	private VersionManager(){ }

	public void run(){
		log.debug("JS版本变化刷新监听程序启动，间隔时间"+delay/1000+"秒");
		String key="_app_is_running_key";
		HashMap keys=(HashMap)AppEnv.getObject(key);

		// A null flag map keeps the loop running forever; otherwise it runs while the map's entry
		// under the same key is the string true. The map object is fetched once, but its entry is
		// re-read on each turn, and sync failures and interrupts are only logged.
		while(keys==null||"true".equals(keys.get(key))){
			try {
				synchronizationCacheData();
			} catch (Exception e) {
				log.error(e);
			}
			try {
				sleep(delay);
			} catch (InterruptedException e) {
				log.error(e);
			}
		}
		log.debug("JS版本变化刷新监听程序退出!");
	}



	/**
	  * @Title 初始化变量
	 */
	public void init() throws Exception{
		try {
			initAllVersion();
		} catch (Exception e) {
			log.error("版本信息加载失败",e);
			throw new Exception(e);
		}
		if(log.isDebugEnabled()){
			//删除临时目录文件
			FileUtil.deleteFile(getTempScriptDir());
		}
		setPm(PageCacheManager.getInstance());
	}

	public Version getVersion(String resource){
		return (Version)versions.get(resource);
	}

	/**
	 * @Title 同步缓存文件
	 */
	public void synchronizationCacheData() throws Exception{
		Collection headVersion;
		try {
			// If the head query fails, nothing changes and the old baseline is kept for the next
			// pass.
			headVersion = versionDao.queryAllHead();
		} catch (Exception e) {
			log.error("查询版本头失败",e);
			throw new Exception("查询版本头失败"+e);
		}
		//得到修改过的头。
		Collection changedHead=getChangedHead(headVersion);

		// An exception from updateCache ends the loop before the baseline is replaced, so the next
		// pass compares against the old heads again and retries every changed resource, including
		// ones already reloaded.
		Iterator   iterator=changedHead.iterator();
		Version version = null;
		while(iterator.hasNext()){
			version=(Version)iterator.next();
				long startTime=System.currentTimeMillis();
				updateCache(version);
				long endTime=System.currentTimeMillis();
				log.debug("检测数据库变动:"+version.getResource()+"消耗时间------------------： "+((endTime-startTime)) + "ms");
		}

		//缓存最新的版本头。
		setCacheVersionHead(headVersion);
	}


	/**
	  *@Title: getTempScriptDir
	  *@Description: 获得临时文件目录
	  *@return
	*/
	private String getTempScriptDir(){
		String appFilePath=AppEnv.getAppFilePath();
		if(StringUtil.isNullString(appFilePath)){
			log.error("无法得到项目跟路径");
			throw new RuntimeException("无法得到项目跟路径");
		}
		return appFilePath.substring(0,appFilePath.length()-8)+"tempscript"+System.getProperty("file.separator");
	}


	/**
	  * @Title initAllVersion
	  * @Description: 初始化数据库所有的版本
	  * @param @throws Exception
	  * @return void
	*/
	private void initAllVersion() throws Exception{
		Collection allVersion;
		allVersion = versionDao.queryAllVersion();
		Iterator   iterator=allVersion.iterator();
		Version version = null;
		while(iterator.hasNext()){
			version=(Version)iterator.next();
			versions.put(version.getResource()+"",version);
		}

		headVersion=versionDao.queryAllHead();
	}


	/**
	  * @Title getVersionCollections
	  * @Description: 获得版本集合
	  * @param @return
	  * @return Map
	*/
	public Map getVersionCollections(){
		return versions;
	}

	/*
	 * 缓存的旧的头结点，取出来和最新的头结点进行比较可以知道哪个文件需要修改，然后重新生成缓存，并重读当前节点
	 */
	private Collection getCacheVersionHead(){
		return headVersion;
	}


	private void setCacheVersionHead(Collection version){
		headVersion= version;
	}

	/**
	  * @Title getChangedHead
	  * @Description: 得到修改了的头文件
	  * @param @param headVersion
	  * @param @return
	  * @return Collection
	*/
	private Collection getChangedHead(Collection headVersion){
		Collection changedHeadVersion=new ArrayList();
		Collection oldHeadVersion=getInstance().getCacheVersionHead();

		// Compares every old head with every new head; a new head counts as changed when its
		// resource matches and its version differs. Resources found only in the new heads are not
		// reported, and a resource listed twice is added once per matching pair. Example: old
		// {A:1, B:2} and new {A:1, B:3, C:1} give [B:3].
		Iterator iterator=oldHeadVersion.iterator();
		while(iterator.hasNext()){
			Version cacheItem=(Version)iterator.next();

			Iterator it=headVersion.iterator(); //新的
			while(it.hasNext()){

				Version currentItem=(Version)it.next();
				//资源号相同而版本号不同，认为变化了需要重新加载
				if(cacheItem.getResource().equals(currentItem.getResource())
						&& cacheItem.getVersion()!=currentItem.getVersion()){
					changedHeadVersion.add(currentItem);
				}
			}
		}
		return changedHeadVersion;
	}



	/**
	 * @Title 更新缓存
	 * @param vo
	 * @throws Exception
	 * @return void
	 */
	private void updateCache(Version vo) throws Exception {
			try {
				// The cache is reloaded before the versions map is updated, so if reloading
				// throws, the map keeps the old version.
				PageCacheManager.getInstance().reloadContent(vo);

				versions.put(vo.getResource()+"",vo);
			} catch (Exception e) {
				throw e;
			}
	}

	/**
	* @Title compareVersion
	* @Description: 比较版本
	* @param @param type
	* @param @param news
	* @param @return
	* @return Collection
	*/
	private Collection compareVersion(int type,Collection news){
		Collection changed=new ArrayList();

		Iterator it =changed.iterator();
		while(it.hasNext()){
			Version newVersion =(Version)it.next();
			Version old=getInstance().getVersion(newVersion.getResource());
			if(old==null){
				changed.add(newVersion);
			}else{
				if(newVersion.getVersion()==old.getVersion()){
					continue;
				}else{
					changed.add(newVersion);
				}
			}
		}
		return changed;
	}




	private Collection queryVersion(int type) throws Exception{
		Collection coll =null;
		return versionDao.queryVersionByType(type);
	}




	public PageCacheManager getPm() {
		return pm;
	}


	public void setPm(PageCacheManager pm) {
		this.pm = pm;
	}



	private void setVersionCollection(Collection coll,int type){
		versions.put(type+"", coll);
	}




	public static int getDelay() {
		return delay;
	}

	public static void setDelay(int delay) {
		VersionManager.delay = delay;
	}


}
