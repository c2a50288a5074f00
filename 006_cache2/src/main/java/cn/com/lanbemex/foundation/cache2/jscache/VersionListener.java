/*
 * Scheduled listener hook that runs one cache synchronization pass through the VersionManager
 * singleton each time work is called, timing it for debug logging; clear and init do nothing.
 */
package cn.com.lanbemex.foundation.cache2.jscache;

import cn.com.dalderix.baseserver.service.servers.listener.AbstractListenerImpl;
import cn.com.dalderix.baseserver.service.servers.listener.ListenerException;
import cn.com.dalderix.baseserver.service.servers.listener.ListenerState;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Title: VersionListener.java
 * @Package cn.com.lanbemex.foundation.cache2.jscache
 * @Description: 监听器（用于判断数据是否有变量）
 */

public class VersionListener extends AbstractListenerImpl {
	private static Log log = LogFactory.getLog(VersionListener.class);
	public VersionListener(ListenerState ls) {
		super(ls);
	}


	@Override
	public void clear() throws ListenerException {

	}

	@Override
	public void init() throws ListenerException {

	}

	@Override
	public void work(HashMap params) throws ListenerException {
		// Any failure from the sync, checked or unchecked, is logged and rethrown as
		// ListenerException so the listener framework sees the pass as failed; the elapsed time is
		// logged only when the pass succeeds.
		log.debug("检测数据库变动");
		long startTime=System.currentTimeMillis();
		try {
			VersionManager.getInstance().synchronizationCacheData();
		} catch (Exception e) {
			log.error("同步缓存文件失败", e);
			throw new ListenerException("同步缓存文件失败", e);
		}
		long endTime=System.currentTimeMillis();
		log.debug("检测数据库变动总时间------------------： "+((endTime-startTime)) + "ms");
	}
}
