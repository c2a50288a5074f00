/*
 * Periodically logs a warning for client channels whose recent requests contain at least three
 * failures. Each runWorking call does one pass, only on the main UDDI server and only when the
 * history limit is positive, and then sleeps one second. Exceptions are logged so the pass ends
 * without propagating them.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientRequestTokenFailMonitorThread extends AbstractDeadCycleThread {
	
    /**
	 * log
	 */
	private static final transient Log log = LogFactory.getLog(ClientRequestTokenFailMonitorThread.class .getName());
	
	/**
	 * 
	 * 运行前调用
	 * <p>
	 * 无
	 * </p>
	 */
	public void runBefore() {
         LogMgr.debug(this.getClass() , "ClientRequestTokenFailMonitorThread已经启动,开始监听...");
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
	 * 判断客户端渠道申请失败情况。如果申请失败三次以上，发起警告
	 */
	public void runWorking() {
		
		try
		{
			if(UDDIManager.getInstance().isMainUDDIServer() && UDDIManager.getInstance().getInstanceCacheSize()>0)
			{
			   	HashMap map=ClientMonitorManager.getInstance().getClientInstanceMap();	
			   	Iterator i=map.keySet().iterator();
			   	while(i.hasNext())
			   	{
			   		String clientName=(String)i.next();
			   		ClientMonitor cm=(ClientMonitor)map.get(clientName);
			   		
			   		// warnFlag gives one warning per failure episode: a monitor with three or more
			   		// failures warns once and is disarmed, and it is re-armed only when its
			   		// failCount drops back to 0, for example once all failed records have been
			   		// evicted from its history.
			   		if(cm.getFailCount()==0)
			   			cm.setWarnFlag(true);
			   		else
			   		{
			   			if(cm.getFailCount()>=3 && cm.isWarnFlag())
			   			{
			   				doWarning(clientName);
			   				cm.setWarnFlag(false);
			   			}			   				
			   		}
			   			
			   		
			   	}	
			}		
						
		}
		catch(Exception e)
		{
			log.error("系统错误，错误信息", e);
		}

		try 
		{
			sleep(1000);
		} catch (InterruptedException e) {
			;
		}
	}
	
	
	/**
	 * 报警
	 * @param clientName
	 */
	public void doWarning(String clientName)
	{
		LogMgr.error(this.getClass() , "ClientRequestTokenFailMonitorThread对于渠道["+clientName+"]报警！");
	}

}
