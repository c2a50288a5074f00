/*
 * Keeps a static map from login key to ConnectSession. Once start is called, a background thread
 * checks the map every 15 seconds, releasing and removing sessions that have been idle longer than
 * timespan.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SctpServerListener {
	private final static Log log = LogFactory.getLog(SctpServerListener.class);
	private static Map socketContainer = new HashMap();
	private static boolean isStart = false;
	private static ListenerThread listener = new ListenerThread();
	/**
	 * 1000 × 60 × 90 = 5,400,000 ms, used when sctp_wating_minute is not set.
	 */
	private static int timespan = 1000 * 60 * 90; // 默认90分钟

	public static synchronized void addServerSocket(String logins,
			ConnectSession scs) {
		socketContainer.put(logins, scs);
	}

	public static synchronized void removeServerSocket(String logins) {
		socketContainer.remove(logins);
	}

	/**
	 * isStart keeps the thread from being started twice. A sctp_wating_minute of "30" gives 30 ×
	 * 60 × 1000 = 1,800,000 ms. A value that is not an integer throws NumberFormatException before
	 * isStart is set, so start can be called again.
	 */
	public synchronized static void start() {
		if (!isStart) {
			if (!StringUtil.isNullString((String) AppEnv
					.getObject("sctp_wating_minute"))) {
				timespan = Integer.parseInt((String) AppEnv
						.getObject("sctp_wating_minute"))
						* 60 * 1000;
				log.debug("不活跃的连接最大保持时间为："
						+ AppEnv.getObject("sctp_wating_minute") + "分钟");
			}
			isStart = true;
			listener.start();
		}
	}

	private static class ListenerThread extends Thread {
		public void run() {
			// The loop never ends. An exception is logged, and because the sleep is then skipped,
			// the next sweep begins at once.
			while (true) {
				try {
					// Locks the class, the same lock add and remove use, so the sweep and those
					// calls are mutually exclusive.
					synchronized (SctpServerListener.class) {
						// Keys are collected first and removed after the scan, since removing from
						// the HashMap while iterating its key set would throw
						// ConcurrentModificationException.
						List keySet = new ArrayList();
						for (Iterator iterator = socketContainer.keySet()
								.iterator(); iterator.hasNext();) {
							String key = (String) iterator.next();
							ConnectSession conn = (ConnectSession) socketContainer
									.get(key);
							if (null == conn) {
								keySet.add(key);
								continue;
							}
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// With the 90 minute default, a session last active 100 minutes ago is
							// released and its key removed; entries with a null session are
							// dropped without release.
							if (new Date().getTime()
									- conn.getLastActiveDate().getTime() > timespan) {
								log
										.warn("发现长期不活跃的连接，系统强行关闭[上次活跃的时间"
												+ df.format(conn
														.getLastActiveDate())
												+ "::::" + df.format(new Date()));
								conn.release();
								keySet.add(key);
							}
						}
						for (Iterator iterator = keySet.iterator(); iterator
								.hasNext();) {
							String key = (String) iterator.next();
							socketContainer.remove(key);

						}
					}

					Thread.sleep(15000);
				} catch (Exception exp) {
					log.error("出现系统异常，连接的监视进程被终止", exp);
				}
			}
		}
	}

}
