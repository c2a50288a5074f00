/*
 * Watches the idle-token percentage on the main flow-control server and raises a warning when it
 * stays at or below the configured threshold for timeout consecutive one-second checks.
 * getIdleTokenPercent derives the figure from UDDIManager's token total and container map, and
 * runWorking polls it. doWarning is the hook called with the last reading, and it is empty here.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;

import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Description:
 * 本类是工作线程父类AbstractDeadCycleThread的特例，是专门用来监听流控服务器的繁忙程度的线程。当系统持续一段时间处于繁忙队列不停的排队时，
 * 则认为流控系统处于这种繁忙状态需要进行报警。
 * </p>
 * 
 *  */

public class BusyLevelListenThread extends AbstractDeadCycleThread {
	private static final transient Log log = LogFactory
			.getLog(BusyLevelListenThread.class.getName());

	/**
	 * Number of consecutive one-second low readings required before doWarning is called.
	 */
	private int timeout;

	public BusyLevelListenThread() {
	}

	public void setTimeOut(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 完成计算目前正在空闲的令牌百分比的方法
	 * 
	 * @return int
	 */
	public int getIdleTokenPercent() {
		// Tokens of stopped or invalid containers are removed in proportion, and the running
		// tokens of the rest are subtracted, all in integer arithmetic. Example: total 100, a
		// stopped container with 40 tokens and a live one with 60 tokens (30 running) give idle =
		// 100 - 100*40/100 - 30 = 30, so 30 percent.
		int total = UDDIManager.getInstance().getTokenRequestParamDomain()
				.getTotalTokenNum();
		int running = 0;
		int stoped = 0;
		int sum = 0;
		ContainerDomain cd;

		Hashtable map = UDDIManager.getInstance().getContainerMap();
		Iterator i = map.keySet().iterator();
		while (i.hasNext()) {
			cd = (ContainerDomain) map.get(i.next());
			if ((cd.isStoped() == true) || (cd.isValid() == false)) {
				stoped = stoped + cd.getTokenNum();
			} else {
				running = running + cd.getRunningTokenCount();
			}
			sum = sum + cd.getTokenNum();
		}
		// 获取当前空闲令牌数量,如果容器停止了使用，对应的令牌也要去掉
		int idle = total - total * stoped / sum - running;

		return (idle * 100 / total);
	}

	/**
	 * 重写父类在线程启动前的方法
	 */
	public void runBefore() {
		LogMgr.debug(getClass(), "BusyLevelListenThread已经启动,负荷报警时长["
				+ this.timeout + "],开始监听...");
		if (timeout <= 0) {
			LogMgr.debug(getClass(), "请求等待队列空闲时长设置非法,系统拒绝监听!");
			return;
		}
	}

	/**
	 * 重写父类在线程结束之后的方法
	 */
	public void runAfter() {
	}

	/**
	 * 重写父类在线程正常运行的方法
	 */
	public void runWorking() {
		try {
			if (UDDIManager.getInstance().isMainUDDIServer() == true) {
				int j = 0;
				int num = this.getIdleTokenPercent();
				int percent = UDDIManager.getInstance()
						.getTokenRequestParamDomain().getWarningIdlePercent();
				// Stays in this loop while readings are at or below the threshold, so one call can
				// block for up to timeout seconds. A reading above the threshold ends it without a
				// warning.
				while (true) {
					if (num > percent) {
						break;
					} else {
						LogMgr.info(getClass(), "整个系统负荷非常大,空闲令牌比例已经达到["
								+ num + "],报警筏值为[" + percent + "]!");
						try {
							this.sleep(1000);
						} catch (InterruptedException ex) {
						}
						num = getIdleTokenPercent();
						j = j + 1;
					}
					if (j >= this.timeout) {
						LogMgr.info(getClass(), "整个系统负荷非常大,空闲令牌比例已经达到["
								+ num + "],报警筏值为[" + percent + "],自动报警...");
						doWarning(num);
						break;
					}
				}
			}
		} catch (Exception ex) {
			log.error("系统错误，错误信息", ex);
		}
		try {
			this.sleep(1000);
		} catch (InterruptedException ex1) {
		}
	}

	public void doWarning(int idleTokenpercent) {

	}
}
