package cn.com.lanbemex.foundation.util;

import org.apache.log4j.MDC;

/**
 * 当前线程的日志设置,放在log4j的MDC中(布局中用%X{logDebug}、%X{systemInfo}输出)
 */
public class ThreadUtil {

	private ThreadUtil(){
	}

	/**
	 * 当前线程的debug日志是否要显示
	 */
	public static void setLogDebug(boolean logDebug) {
		if (logDebug) {
			MDC.put("logDebug", Boolean.TRUE);
		} else {
			MDC.remove("logDebug");
		}
	}

	/**
	 * 当前线程日志中要写入的调用路径,null清除
	 */
	public static void setSystemInfo(String systemInfo) {
		if (systemInfo == null) {
			MDC.remove("systemInfo");
		} else {
			MDC.put("systemInfo", systemInfo);
		}
	}
}
