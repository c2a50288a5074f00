/*
 * Reclaims tokens that have been held longer than a configured timeout. On each cycle, while this
 * server is the main UDDI server and the timeout is positive, runWorking walks TokenFactory's
 * token table and hands each overdue token number to its container's returnToken. It then sleeps
 * 10 seconds, so an overdue token is reclaimed within one interval of passing the limit.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;

import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TokenTimeoutMonitorThread extends AbstractDeadCycleThread {
	// 令牌超时设置(单位为毫秒)
	private long timeout;
	private static final transient Log log = LogFactory.getLog(TokenTimeoutMonitorThread.class.getName());

	// 构造方法
	public TokenTimeoutMonitorThread(long timeout) {
		// 记录超时
		this.timeout = timeout;
	}

	// 系统开始时调用
	@Override
	public void runBefore() {
		LogMgr.debug(this.getClass(), "TokenTimeoutMonitorThread已经启动,令牌超时设置["
						+ timeout + "],开始监听...");
		// This only logs and returns; runWorking checks the timeout again itself, and with a
		// non-positive value it still runs each cycle but only sleeps.
		if (timeout <= 0) {
			LogMgr
					.debug(this.getClass(), "令牌超时设置非法,系统拒绝监听!");
			return;
		}
	}

	// 系统停止时调用
	@Override
	public void runAfter() {

	}
	
	// 系统在运行时调用
	@Override
	public void runWorking() {
		try{
			// 只有UDDI主机才检测令牌超时,备机只等待
			if (timeout > 0 && UDDIManager.getInstance().isMainUDDIServer()) {
				// The debug trace is logged only when UDDIManager has debug turned on.
				if (UDDIManager.getInstance().isDebug()) {
					LogMgr.debug(this.getClass(), "开始检测令牌超时[设置的超时为:" + timeout
							+ "]...");
				}
				// 取得令牌表
				Hashtable tokens = TokenFactory.getInstance().getTokenMap();
				// 遍历令牌表
				Iterator iterator = tokens.keySet().iterator();
				// Iterates the live key set of the shared table.
				while (iterator.hasNext()) {
					//取得当前令牌编号
					String no = (String) iterator.next();
					//取得令牌
					Token tk = (Token) tokens.get(no);
					//判断当前令牌是否超时
					if (tk.isRunning() && tk.getWasteTime() > timeout) {
						//令牌超时,则回收令牌
						LogMgr.debug(this.getClass(), "令牌["+no+"]已经超时没有归还,系统强制收回...");
						//取得此令牌对应SOA容器
						ContainerDomain cd = 
							UDDIManager.getInstance().getContainerDomain(tk.getContainerName());
						// Strictly over the limit: with a timeout of 60000, a token held 75000 ms
						// is reclaimed, while one held exactly 60000 ms is not.
						cd.returnToken(no);
					}
				}
			}
		}catch(Exception ex){
			// An exception ends the current pass, skipping any remaining tokens, but the sleep
			// below still runs and the next cycle starts normally.
			log.error("系统错误，错误信息", ex);
		}
		// The sleep sits outside the try above, so it happens after failed passes too; an
		// interrupt only cuts the wait short.
		try {
			//监听间隔为10秒
			sleep(10000);
		} catch (InterruptedException ex) {
		}
	}
}
