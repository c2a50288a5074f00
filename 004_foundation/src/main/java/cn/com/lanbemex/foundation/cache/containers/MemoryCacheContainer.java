/*
 * Keeps cache objects in memory by key, next to a map of hit counts stored as decimal strings. put
 * sets a count of "1", get raises it on each hit, and flush uses the counts to evict rarely hit
 * objects or to empty the cache. Both refresh methods keep objects whose own refresh succeeds,
 * with a fresh count of "1", and drop the rest from both maps.
 */
package cn.com.lanbemex.foundation.cache.containers;

import cn.com.lanbemex.foundation.cache.ICacheObject;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 内存缓存容器
 * 
 * 
 */
public class MemoryCacheContainer extends AbstractCacheContainer {

	/** key:缓存对象的key，value:缓存对象实体 */
	private HashMap memoryCacheMap = new HashMap();

	/** key:缓存对象的key，value:该对象的命中次数 */
	private HashMap hitsMap = new HashMap();

	/**
	 * 清除缓存容器中，命中次数不高于"limitHitNum"参数的所有对象，并重置其余对象的命中次数为1
	 * 
	 * 若未设置"limitHitNum"参数或该参数不大于0，则清空容器中的全部对象。
	 */
	public void flush() {
		// -1 means no limit was given, so an absent or blank parameter leads to the clear-all
		// branch.
		int limitHitNum = -1;
		String tmp = super.getParam("limitHitNum");
		if (!StringUtil.isNullString(tmp)) {
			// A non-numeric value makes parseInt throw NumberFormatException out of flush.
			limitHitNum = Integer.parseInt(tmp.trim());
		}
		if (limitHitNum <= 0) {
			hitsMap.clear();
			memoryCacheMap.clear();
		} else { //每flush一次，就把命中次数不高于该值的对象清除，并重置其他对象的命中次数。
			// Keys are collected first and removed after the loop, since removing from hitsMap
			// during its key iteration would break the iterator. With limitHitNum 2, counts 1 and
			// 2 are evicted, and a count of 5 survives and ends at "1".
			ArrayList removeKeyList = new ArrayList();
			Iterator keyIterator = hitsMap.keySet().iterator();
			while (keyIterator.hasNext()) {
				Object key = keyIterator.next();
				int temp = (new Integer((String) hitsMap.get(key)))
						.intValue();
				if (temp <= limitHitNum) {
					removeKeyList.add(key);
				} else {
					int num = (new Integer((String) hitsMap.get(key)))
							.intValue() - 1; //把命中次数减一。
					hitsMap.put(key, String.valueOf(num));

					hitsMap.put(key, "1");
				}
			}
			for (int index = 0; index < removeKeyList.size(); index++) {
				Object key = removeKeyList.get(index);
				hitsMap.remove(key);
				memoryCacheMap.remove(key);
			}
		}
		LogMgr.debug(this.getClass(), "\r\n------超过缓存最大容量["+capacity + "],开始执行FLUSH操作，移去过期的对象，现在还剩余[" + getSize() + "]个在缓存里...");
	}

		/**
		 * 取出指定的缓存对象
		 * 
		 * 命中，则该对象的命中次数+1。
		 */
		public ICacheObject
		get(String key) 
		{
			if (memoryCacheMap.containsKey(key)) 
			{
				// put writes both maps together, so a cached key has a count here to raise, e.g.
				// "3" becomes "4".
				int num = (new Integer((String) hitsMap.get(key)))
						.intValue() + 1;
				hitsMap.put(key, String.valueOf(num));

				ICacheObject temp = (ICacheObject) memoryCacheMap.get(key);

				return temp;
			}
			return null;
		}

	/** 返回该内存缓存容器是否已经满了(key的数量是否达到capacity) */
	public boolean isFull() {
		// A capacity of zero or below means the container is never full; with capacity 100 it is
		// full at 100 objects.
		if (capacity > 0 && memoryCacheMap.size() >= capacity)
			return true;
		else
			return false;
	}

	/** 放置一个对象到缓存器中 */
	public void put(ICacheObject cacheObject) {
		String key = cacheObject.getKey();
		// A key already present is replaced and its count restarts at "1".
		memoryCacheMap.put(key, cacheObject);

		hitsMap.put(key, "1");
	}

	/**
	 * 刷新缓存容器中的指定key的缓存对象，刷新失败的对象将被移除。
	 */
	public void refresh(ArrayList keyList) {
		LogMgr.debug(
				this.getClass(),
				"\r\n------于当前时间[" + SysUtil.getSysDate24()
				+ "],开始刷新MemoryCacheContainer缓存容器中的缓存对象" + keyList + "...");
		// Hit counts of the listed keys are cleared first; objects that refresh are put back with
		// a count of "1", and counts of keys not listed are kept.
		this.hitsMap.keySet().removeAll(keyList);
		int tt = 0;
		for (int i = 0; i < keyList.size(); i++) {
			String key = (String) keyList.get(i);
			tt++;
			LogMgr.debug(this.getClass(), "======正在刷新第[" + tt + "]个对象，KEY为["
					+ key + "]");
			ICacheObject cacheObject = (ICacheObject) memoryCacheMap.get(key);
			// A key that is not in the cache gives a null object here and is skipped.
			if (cacheObject == null) {
				continue;
			}
			if (cacheObject.refresh()) {
				put(cacheObject);
			} else {
				memoryCacheMap.remove(key);
				hitsMap.remove(key);
				cacheObject = null;
			}
		}
	}

	/** 刷新缓存容器中所有的缓存对象 */
	public void refresh() {
		LogMgr.debug(this.getClass(), "\r\n------于当前时间["
				+ SysUtil.getSysDate24() + "],开始刷新MemoryCacheContainer缓存容器中的全部缓存对象...");
		// Every object that refreshes is put back below with a count of "1".
		this.hitsMap.clear();
		String key;
		ICacheObject cacheObject;
		Iterator keyIterator = memoryCacheMap.keySet().iterator(); //所有待刷新
		int tt = 0;
		while (keyIterator.hasNext()) {
			key = (String) keyIterator.next();
			tt++;
			LogMgr.debug(this.getClass(), "======正在刷新第[" + tt + "]个对象，KEY为["
					+ key + "]");
			cacheObject = (ICacheObject) memoryCacheMap.get(key);
			if (cacheObject.refresh()) {
				// put replaces the value of a key already in the map and adds no entry, so the
				// running key iterator stays valid.
				put(cacheObject);
			} else {
				// Removing through the iterator keeps the loop valid; no count is left behind
				// because hitsMap was cleared above.
				keyIterator.remove();
				cacheObject = null;
			}
		}
	}

	/** 获得该缓存器中现有的缓存对象数量 */
	public long getSize() {
		return memoryCacheMap.size();
	}

}
