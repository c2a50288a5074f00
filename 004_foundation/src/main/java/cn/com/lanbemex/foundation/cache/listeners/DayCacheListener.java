package cn.com.lanbemex.foundation.cache.listeners;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.SysUtil;

/**
 * 每天在指定的时间自动刷新缓存对象容器的监听器
 * 
 * 该刷新监听器每天只会在指定的固定时间刷新容器持有的所有缓存对象
 */

public class DayCacheListener extends AbstractCacheListener {

    private int beginTime = -1;
    private boolean hasRefreshed = false;
    
    /** 启动对指定缓存容器的监听 */
    public void startListen(){
		//"beginTime"参数为HHmmss形式的数字
		beginTime = Integer.parseInt(super.getParam("beginTime"));
		// Thread.start may be called only once per listener, so a second call throws
		// IllegalThreadStateException.
		super.start();
	}
	
	public void run(){
		LogMgr.debug(this.getClass(),"\r\n------DayCacheListener缓存刷新监听器开始运行，下一次刷新时间为["+beginTime+"]...");
		int lastNow = -1;
		while (true) {
			// The time is read as an HHmmss number, so 08:30:00 gives 83000 and is compared
			// against beginTime as an integer.
			int now = (new Double(SysUtil.getSysDate("HHmmss"))).intValue();
			
			// Before beginTime, or when the time wraps past midnight, the flag is reset, so the
			// refresh runs once a day on the first check at or after that time.
			if(now < beginTime || now < lastNow)
				hasRefreshed = false;
			else if(hasRefreshed == false) {
				cacheContainer.refresh();
				hasRefreshed = true;
			}
			lastNow = now;
			
			try {
			    // Checks run once a minute, so the refresh may start up to a minute after
			    // beginTime; an interrupt only ends the sleep early.
			    Thread.sleep(60000L);
			} catch (InterruptedException ex) {}
		}
	}
	

}
