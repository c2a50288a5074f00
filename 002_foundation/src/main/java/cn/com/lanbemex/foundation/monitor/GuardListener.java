/*
 * Background loop that wakes about once a second and counts ticks for each guard whose timer type
 * was "0" when the listener was built. When a guard's count reaches its timer value, its condition
 * expression is translated, and if it reads true the guard's IGuard runs doAction with the guard's
 * settings. The count then returns to zero.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 监听一系列的Guard对象的序列
 * 拥有Guard对象所需要的上下文信息
 *
 */
public class GuardListener extends AbstractDeadCycleThread {
	
	/**
	 * Guard name to ticks since its last check; filled only in the constructor, so guards
	 * registered later are not scheduled.
	 */
	private HashMap timerMap = new HashMap();
	
	public GuardListener() {
	    Iterator i = MonitorManager.getInstance().getGuardMap().keySet().iterator();
	    while(i.hasNext()) {
	        String name = (String)i.next();
	        if(MonitorManager.getInstance().getGuardDomain(name).getTimer_type().equals("0")) {
	            timerMap.put(name,new Integer(0));
	        }
	    }
	    
	}
	
	public void runBefore() {
	}

	public void runAfter() {	
	}

	public void runWorking() {
		//每一秒种一次
		try{
		    sleep(1000);
		    work();
		}catch(Exception ex){
		    ex.printStackTrace();
		}
	}
	
	private void work(){
	    Iterator i = timerMap.keySet().iterator();
	    while(i.hasNext()) {
	        String name = (String)i.next();
	        int interval = ((Integer)timerMap.get(name)).intValue() + 1;
	        try{
	        // With timer "5" the count goes 1 to 4 and fires on the fifth tick; a non-numeric
	        // timer or any thrown exception falls to the catch and resets the count to 0.
	        if(new Integer(MonitorManager.getInstance().getGuardDomain(name).getTimer()).intValue() == interval){
	            handleItem(MonitorManager.getInstance().getGuardDomain(name));
	            timerMap.put(name,new Integer(0));
	        }else{
	            timerMap.put(name,new Integer(interval));
	        }
	        }catch(Exception ex){
	            ex.printStackTrace();
	            timerMap.put(name,new Integer(0));
	        }
	    }

	}
	
	private void handleItem(GuardDomain domain){
		String s = "";
		try {		    
		    // Translated with a null context; an exception is printed and leaves s at its initial
		    // value.
		    s = StringUtil.nvl(ParserUtil.translate(null,domain.getCondition_expression())).trim();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		
		if(SysUtil.getBoolean(s)){
		    domain.getGuardObject().doAction(domain);
		}
		
	}


	
}
