/*
 * Application plug-in that initialises the VersionManager singleton, applies the configured scan
 * interval and starts its background thread.
 */
package cn.com.lanbemex.foundation.cache2.jscache;

import cn.com.lanbemex.foundation.startup.IAppPlugIn;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Title: VersionManagerLoader.java
 * @Package cn.com.lanbemex.foundation.cache2.jscache
 * @Description: 版本管理类加载器
 */

public class VersionManagerLoader implements IAppPlugIn {
	private static Log log = LogFactory.getLog(VersionManagerLoader.class);
	
	/**
	 * @Title: load
	 * @Description:初始化bean
	 * @param hm	其中的timer为版本检查扫描线程的时间间隔（秒）。
	 * @return boolean
	 */
	@SuppressWarnings("unchecked")
	public boolean load(HashMap hm)  {
		// If init throws, false is returned and the thread is never started.
		try {
			VersionManager.getInstance().init();
			// timer is in seconds and is multiplied by 1000 to get milliseconds; a missing or
			// non-numeric value only prints a stack trace, and the current delay is kept.
			String t = (String) hm.get("timer");
			try{
				int time=Integer.parseInt(t);
				VersionManager.getInstance().setDelay(time*1000);
			}catch (Exception e) {
				e.printStackTrace();
			}
			// 重新加载时扫描线程已在运行,不再重复启动
			if (VersionManager.getInstance().getState() == Thread.State.NEW)
				VersionManager.getInstance().start();
			return true;
		} catch (Exception e) {
			log.error("加载版本管理组件失败",e);
			return false ;
		}
	}
}
