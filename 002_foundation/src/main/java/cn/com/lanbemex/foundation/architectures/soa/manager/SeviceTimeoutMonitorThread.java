/*
 * Background monitor that scans the manager's cache of service instances and forcibly ends those
 * that have run past their timeout. For each running instance whose configured timeout is positive
 * and reached by its elapsed time, it clears the running flag, writes an error into the output
 * map, then interrupts and stops the recorded thread. Each runWorking pass ends with a ten-second
 * sleep.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SeviceTimeoutMonitorThread extends AbstractDeadCycleThread{
	/**
	 *  日志对象
	 */
	private final static transient Log log=LogFactory.getLog(SeviceTimeoutMonitorThread.class.getName());
	
	/**
	 *   线程启动运行前的处理
	 */
    public void runBefore(){
    	LogMgr.debug(getClass(),"SeviceTimeoutMonitorThread已经启动,开始监听...");
    }

	/**
	 *   线程停止运行前的处理
	 */
    public void runAfter(){
    }
    
	/**
	 *   杀掉运行超时的业务线程
	 */
	public void runWorking(){
		try{
			LinkedList ls=SoaServiceManager.getInstance().getAllServiceInstanceCache();
			if(ls!=null&&ls.size()>0){
				// The cached list itself is the lock, so code that adds or removes instances must
				// lock the same list; the size is read once inside the lock.
				synchronized(ls){
					int size=ls.size();
					for(int i=0;i<size;i++) {
						ServiceInstance instance = (ServiceInstance)ls.get(i);
						
						/*将处在运行中的Service进行判断、运行比较长时间的Service*/
						if(instance.isRunning()){
							ServiceDescription serviceDescription = SoaServiceManager.getInstance().getServiceDescription(instance.getServiceId());
							// The timeout is compared with getWasteTime in milliseconds, and zero
							// or below disables the check; any exception here ends the whole scan
							// through the outer catch.
							long timeout=serviceDescription.getTimeout();
							if(timeout <=0)
								continue;
							if(instance.getWasteTime() >= timeout){
							    LogMgr.info(getClass(),"服务["+instance.getServiceId()+"]运行超时[设置的超时为:"+timeout+"]...");
								Thread thread=instance.getThread();
								// Running is cleared first so later passes skip this instance, and
								// the error written next makes isSuccess on it report failure.
								instance.setRunning(false);
								if(instance.getOutput() == null)
									instance.setOutput(new HashMap());
								instance.getOutput().put("error","服务实例因为超时[设置的超时为:"+timeout+"],被系统强行杀死!");
								try{
									thread.interrupt();
									thread.stop();
								}catch(Exception ex){
									log.error("系统错误，错误信息",ex);
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}
		}catch(Exception ex){
			log.error(ex);
		}
		// The sleep sits outside the scan's try, so a failed scan still waits ten seconds; an
		// interrupt only ends the wait early.
		try{
			sleep(10*1000);
		}
		catch (InterruptedException ex){
		}
	}
}
