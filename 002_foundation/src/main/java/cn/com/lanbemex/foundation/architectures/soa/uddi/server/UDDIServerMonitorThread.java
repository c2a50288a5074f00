package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: UDDI服务主线程
 * </p>
 * <p>
 * Description: 
 * 1.UDDI服务主线程，
 * </p>
 *
 */

public class UDDIServerMonitorThread extends AbstractDeadCycleThread {
	
    /**
	 * log
	 */
	private static final transient Log log = LogFactory.getLog(UDDIServerMonitorThread.class .getName());

	/**
	 * 
	 * 运行前调用
	 * <p>
	 * 无
	 * </p>
	 */
	public void runBefore() {
         LogMgr.debug(this.getClass() , "UDDIServerMonitorThread监控线程已经启动...");
	}
    
   
	/**
	 * 
	 * 运行后调用
	 * <p>
	 * 无
	 * </p>
	 */
	public void runAfter(){}

    
   /**
    * 调用UDDI监听
    * <p>
    * 无
    * </p>
    */
	public void runWorking() {    
	    // Runs once per loop pass, and only the main UDDI server sends the backup heartbeat. Any
	    // exception is logged and swallowed, so one failed heartbeat does not end the loop.
	    try{
						
			if(UDDIManager.getInstance().isMainUDDIServer())
			   UDDIManager.getInstance().doHeartBackupUDDIServer();//备份心跳
		}
		catch(Exception e)
		{
			log.error("系统错误，错误信息", e);
		}

		// The one-second pause paces the heartbeat. An interrupt is ignored, so the next pass
		// simply starts early.
		try {
			sleep(1000);
		} catch (InterruptedException e) {
			;
		}
	}  

	
	
	

}
