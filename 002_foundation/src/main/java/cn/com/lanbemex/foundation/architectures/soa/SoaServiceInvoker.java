package cn.com.lanbemex.foundation.architectures.soa;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.client.UDDIClient;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.service.sctp.SctpClient;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * SOA服务调用入口:设置了serverIp时通过SCTP调用远程SOA容器;本机已启动SOA容器时由本地SoaServiceManager执行;
 * 否则UDDIClient已初始化时向UDDI申请令牌,由UDDI选出的容器执行(UDDI连不上时改用最近使用的容器地址).
 */
public class SoaServiceInvoker {
	private static SoaServiceInvoker instance = new SoaServiceInvoker();
	/** 服务id对应最近使用的容器地址(ip:port),UDDI连不上时使用 */
	private static Hashtable recentlyUsedContainerTable = new Hashtable();
	/**
	 * Keyed by the same "ip:port" strings stored as values in recentlyUsedContainerTable.
	 */
	private static Hashtable containerPasswordTable = new Hashtable();
	/**
	 * When true, a service that already has a recent container skips UDDI; it is turned on only
	 * when UDDI cannot be reached, or through the setter.
	 */
	private boolean byRecentlyUsedContainerTable = false;
	private String serverIp;
	private int serverPort;
	private String loginPassword;
	/**
	 * Counts failed calls, including token requests that UDDI rejected.
	 */
	private int errorCount = 0;

	public static SoaServiceInvoker getInstance() {
		return instance;
	}

	public static Hashtable getRecentlyUsedContainerTable() {
		return recentlyUsedContainerTable;
	}

	public HashMap doService(String serviceId, HashMap input) {
		return doService(serviceId, input, null, null, false);
	}

	public HashMap doService(String serviceId, HashMap input, String ip, int port) {
		return invoke(serviceId, input, null, null, false, ip, port, loginPassword, null);
	}

	public HashMap doService(String serviceId, HashMap input, String userId, String password, boolean globalTransaction) {
		// A configured serverIp takes precedence over both the local container and UDDI.
		if (!StringUtil.isNullString(serverIp))
			return invoke(serviceId, input, userId, password, globalTransaction, serverIp, serverPort, loginPassword, null);
		// The local path also runs when the UDDI client is not initialised. In that case port 0 is
		// recorded, so no recent container is stored.
		if (SoaServiceManager.isStarted() || !UDDIClient.isInited()) {
			long start = System.currentTimeMillis();
			// 与远程调用一样传入请求的副本:容器会在请求中加入配置参数、默认值和服务上下文
			HashMap output = SoaServiceManager.getInstance().doService(serviceId, new HashMap(input), userId, password, globalTransaction, "localhost");
			if (SoaServiceManager.isStarted())
				record(output, serviceId, SoaServiceManager.getInstance().getIp(), SoaServiceManager.getInstance().getPort(), start);
			else
				record(output, serviceId, "localhost", 0, start);
			return output;
		}
		String serverId = (String) input.get(Constants.JDLS_SOA_SCTP_UDDI_SERVER_ID_KEY);
		String businessTypeValue = (String) input.get(Constants.JDLS_SOA_SCTP_UDDI_BUSINESS_TYPE_VALUE_KEY);
		String dataSizeValue = (String) input.get(Constants.JDLS_SOA_SCTP_UDDI_DATA_SIZE_VALUE_KEY);
		String version = (String) input.get(Constants.JDLS_SOA_SCTP_UDDI_CONTAINER_VERSION_KEY);
		// When the caller gives no container version, "1.0" is used.
		if (StringUtil.isNullString(version))
			version = "1.0";
		String container = (String) recentlyUsedContainerTable.get(serviceId);
		if (!byRecentlyUsedContainerTable || container == null) {
			HashMap token = UDDIClient.getInstance().requestToken(serverId, serviceId, businessTypeValue, dataSizeValue, version);
			String error = (String) token.get("error");
			if (BaseServiceVO.isSuccess(error)) {
				String ip = (String) token.get(Constants.JDLS_SOA_SCTP_SELECT_CONTAINER_SERVER_IP_KEY);
				// The port may arrive as any type and is read via its string form; a missing port
				// throws NumberFormatException.
				int port = Integer.parseInt(String.valueOf(token.get(Constants.JDLS_SOA_SCTP_SELECT_CONTAINER_SERVER_PORT_KEY)));
				String containerPassword = StringUtil.nvl((String) token.get(Constants.JDLS_SOA_SCTP_SELECT_CONTAINER_SERVER_PASSWORD_KEY));
				// The address and its password are stored before the call, so a later fallback can
				// reach this container without UDDI.
				recentlyUsedContainerTable.put(serviceId, ip + ":" + port);
				containerPasswordTable.put(ip + ":" + port, containerPassword);
				return invoke(serviceId, input, userId, password, globalTransaction, ip, port,
						containerPassword, (String) token.get(Constants.JDLS_SOA_SCTP_CLIENT_TOKEN_NO_KEY));
			}
			// 只有UDDI网络不通并且有最近使用的容器地址时,才改为直接访问容器,并启动线程测试流控的恢复
			if (error == null || !error.startsWith(Constants.JDLS_SOA_ERROR_SCTP_CONNECT) || container == null) {
				// The token map itself is returned, and its "error" entry becomes the caller's
				// error.
				errorCount++;
				return token;
			}
			// Falls through to call the recent container directly, while the thread checks when
			// UDDI answers again.
			byRecentlyUsedContainerTable = true;
			new TestUDDIServerThread(serverId, serviceId, businessTypeValue, dataSizeValue, version).start();
		}
		int p = container.lastIndexOf(':');
		return invoke(serviceId, input, userId, password, globalTransaction, container.substring(0, p),
				Integer.parseInt(container.substring(p + 1)), (String) containerPasswordTable.get(container), null);
	}

	private HashMap invoke(String serviceId, HashMap input, String userId, String password, boolean globalTransaction,
			String ip, int port, String loginPassword, String tokenNo) {
		long start = System.currentTimeMillis();
		HashMap output;
		// The request is a copy, so the caller's map never gets the keys added below.
		HashMap request = new HashMap(input);
		request.put(Constants.JDLS_SOA_SCTP_SERVICE_ID_KEY, serviceId);
		request.put(Constants.JDLS_SOA_SCTP_USER_ID_KEY, userId);
		request.put(Constants.JDLS_SOA_SCTP_PASSWORD_KEY, password);
		request.put(Constants.JDLS_SOA_SCTP_TRANSACTION_KEY, String.valueOf(globalTransaction));
		if (tokenNo != null)
			request.put(Constants.JDLS_SOA_SCTP_CLIENT_TOKEN_NO_KEY, tokenNo);
		try {
			request.put(Constants.JDLS_SOA_SCTP_CLIENT_IP_KEY, InetAddress.getLocalHost().getHostAddress());
			CommandHandleResult chr = SctpClient.execute(ip, port, loginPassword, Constants.JDLS_SOA_SCTP_COMMAND_TYPE_SERVICE_KEY,
					SysUtil.objectToByte(request));
			if (chr.isSuccess())
				output = (HashMap) SysUtil.byteToObject(chr.getResult());
			else {
				output = new HashMap();
				output.put("error", chr.getError());
			}
		} catch (Exception ex) {
			output = new HashMap();
			output.put("error", Constants.JDLS_SOA_ERROR_HANDLE_EXCEPTION + ex);
		}
		record(output, serviceId, ip, port, start);
		return output;
	}

	/** 记录一次调用:错误计数、最近使用的容器、耗时队列和SOA执行耗时日志SOA_EXECUTE_LOG.TXT */
	private void record(HashMap output, String serviceId, String ip, int port, long start) {
		String error = (String) output.get("error");
		if (!BaseServiceVO.isSuccess(error))
			errorCount++;
		// Connect errors are not stored, so the fallback never points at a container that could
		// not be reached; port 0 marks a local run without a started container.
		if (port > 0 && (error == null || !error.startsWith(Constants.JDLS_SOA_ERROR_SCTP_CONNECT)))
			recentlyUsedContainerTable.put(serviceId, ip + ":" + port);
		long wasteTime = System.currentTimeMillis() - start;
		SoaServiceInvokerQueue.addSoaInvokeInstance(output, wasteTime, serviceId, ip, port, new Date(start), wasteTime);
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(start)) + " 服务[" + serviceId + "]容器["
				+ ip + ":" + port + "]耗时[" + wasteTime + "]毫秒," + (BaseServiceVO.isSuccess(error) ? "成功" : "失败:" + error) + "\r\n";
		// Serialises appends to the log file from concurrent calls.
		synchronized (recentlyUsedContainerTable) {
			FileUtil.writeFile(AppEnv.getAppFilePath() + "SOA_EXECUTE_LOG.TXT", line, true);
		}
	}

	public int getErrorCount() {
		return errorCount;
	}

	public boolean isByRecentlyUsedContainerTable() {
		return byRecentlyUsedContainerTable;
	}

	public void setByRecentlyUsedContainerTable(boolean byRecentlyUsedContainerTable) {
		this.byRecentlyUsedContainerTable = byRecentlyUsedContainerTable;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}
}
