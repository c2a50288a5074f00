/*
 * Runs a background loop that, about once a second, counts ticks for each guard whose timer type
 * is "0". When a guard's count reaches its timer value, the loop evaluates the guard's condition
 * and runs its action. The set of guards is taken from MonitorManager once, in the constructor.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;
import java.util.Iterator;

public class GuardListener extends Thread {
	private HashMap counters = new HashMap();

	public GuardListener() {
		// 初始化计数器
		Iterator iter = MonitorManager.getInstance().getGuardMap().keySet()
				.iterator();
		while (iter.hasNext()) {
			String guardName = (String) iter.next();
			if (MonitorManager.getInstance().getGuardDomain(guardName)
					.getTimer_type().equals("0"))
				counters.put(guardName, new Integer(0));
		}
	}

	/**
	 * 定时器检查
	 */
	private void checkTimers() {
		// 检查定时器
		Iterator iter = counters.keySet().iterator();
		while (iter.hasNext()) {
			String guardName = (String) iter.next();
			try {
				// With timer "5" the count goes 1 to 5, the guard fires on the fifth tick, and the
				// count restarts at 0. A timer of 0 or less never matches. A parse or lookup
				// failure is printed and leaves that counter unchanged.
				int newCount = ((Integer) counters.get(guardName)).intValue() + 1;
				if (new Integer(MonitorManager.getInstance().getGuardDomain(
						guardName).getTimer()).intValue() == newCount) {
					counters.put(guardName, new Integer(0));
					executeGuard(MonitorManager.getInstance().getGuardDomain(
							guardName));
				} else {
					counters.put(guardName, new Integer(newCount));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 执行警戒方法
	 */
	private void executeGuard(GuardDomain guardDomain) {
		String result = "";
		try {
			result = StringUtil.nvl(
					ParserUtil.translate(null,
							guardDomain.getCondition_expression())).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (SysUtil.getBoolean(result))
			guardDomain.getGuardObject().doAction(guardDomain);
	}

	/**
	 * 每秒一次检查
	 */
	public synchronized void run() {
		while (true) {
			try {
				Thread.sleep(1000);
				checkTimers();
			} catch (Exception e) {
			}
		}
	}
}
