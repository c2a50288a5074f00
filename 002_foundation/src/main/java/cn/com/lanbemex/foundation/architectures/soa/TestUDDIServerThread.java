/*
 * Runs in the background while SoaServiceInvoker is flagged to use its recently used container
 * table, probing the UDDI server every 10 seconds with a token request. An error beginning with
 * the SCTP connect code keeps it waiting. Any other outcome clears the flag, so the invoker goes
 * back to asking the UDDI server, and a granted token is returned at once because the probe makes
 * no real call.
 */
package cn.com.lanbemex.foundation.architectures.soa;

import cn.com.lanbemex.foundation.architectures.soa.uddi.client.UDDIClient;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.HashMap;

/**
 * 测试，只是替代jm.getSoaServices()的执行，但是不真正给系统添加和删除拷贝Table,也不会接收内存拷贝
 *通过以上方式，来尝试流控的恢复。
 */
class TestUDDIServerThread extends Thread {

	private String serverId;
	private String serviceId;
	private String businessTypeValue;
	private String dataSizeValue;
	private String  soaContainerVersion;

	public TestUDDIServerThread(String serverId, String serviceId,
			String businessTypeValue, String dataSizeValue,
			String soaContainerVersion) {
		super();
		this.serverId = serverId;
		this.serviceId = serviceId;
		this.businessTypeValue = businessTypeValue;
		this.dataSizeValue = dataSizeValue;
		this.soaContainerVersion = soaContainerVersion;
	}

	public void run() {
		LogMgr
				.debug(
						this.getClass(),
						"\r\n\r\n\r\n================================================\r\nTestUDDIServerThread线程启动,10秒测试一次流控...");
		
		while (SoaServiceInvoker.getInstance().isByRecentlyUsedContainerTable()) {
			try {
				// 1 * 10 * 1000 = 10000 ms; an interrupt is only printed and the probe still runs,
				// so interrupting does not stop the thread.
				sleep(1 * 10 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			LogMgr
					.debug(
							this.getClass(),
							"\r\n\r\n\r\n============================================\r\n开始测试流控......");
			HashMap tokenMap = UDDIClient.getInstance().requestToken(
					this.serverId, this.serviceId, this.businessTypeValue,
					this.dataSizeValue, this.soaContainerVersion);
			// The result is read without a null check, so requestToken must return a map.
			String error = (String) tokenMap.get("error");
			boolean success = StringUtil.isNullString(error) || "0".equals(error)
					|| "00000000".equals(error);
			// 只有发现是sctp网络不通，客户端才会保持尝试状态
			if (error != null
					&& error.startsWith(Constants.JDLS_SOA_ERROR_SCTP_CONNECT)) {
				LogMgr.debug(this.getClass(), "流控连不上,系统继续用本地的缓存的容器地址执行业务,等待10秒后继续测试流控!\r\n\r\n\r\n");
				continue;

			}
			// 设置为false，由系统恢复向主服务器申请容器地址。
			SoaServiceInvoker.getInstance().setByRecentlyUsedContainerTable(false);
			LogMgr.debug(this.getClass(), "流控已经连通恢复,系统切换为走流控执行业务!\r\n\r\n\r\n");
			if (success) {
				// 正常申请到服务地址，归还Token到主服务器,并结束线程
				String tokenNo = (String) tokenMap.get(Constants.JDLS_SOA_SCTP_CLIENT_TOKEN_NO_KEY);
				UDDIClient.getInstance().returnToken(this.serverId, tokenNo);
				break;
			}
		}
	}
}
