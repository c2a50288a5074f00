package cn.com.lanbemex.foundation.architectures.soa.uddi.client;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;

public class UDDIServerDomain {
	/** 服务器映射ID */
	private String serverId;

	/** 客户端连接流控服务器的名称标识 */
	private String clientName;

	// 取令牌密码
	private String tokenRequestPassword;

	/** 流控系统的IP */
	private String uddiServerIp;

	/** 流控系统的端口 */
	private String uddiServerPort;

	// 流控系统的连接密码
	private String uddiServerPassword;

	// 备用流控系统的IP
	private String uddiServerIpBackup;

	// 备用流控系统的端口
	private String uddiServerPortBackup;

	// 备用流控系统的连接密码
	private String uddiServerPasswordBackup;

	/**
	 * Guarded by locking the current Integer; setFlag replaces the object, so a reader and writer
	 * may lock different objects.
	 */
	private Integer flag = new Integer(0);

	/** 初始化UDDI连接个数 **/
	private int initConnectionNum;

	/**
	 * @param serverId
	 *            The serverId to set.
	 */
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	/**
	 * @param clientName
	 *            The clientName to set.
	 */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * @param tokenRequestPassword
	 *            The tokenRequestPassword to set.
	 */
	public void setTokenRequestPassword(String tokenRequestPassword) {
		this.tokenRequestPassword = tokenRequestPassword;
	}

	/**
	 * @param uddiServerIp
	 *            The uddiServerIp to set.
	 */
	public void setUddiServerIp(String uddiServerIp) {
		this.uddiServerIp = uddiServerIp;
	}

	/**
	 * @param uddiServerPort
	 *            The uddiServerPort to set.
	 */
	public void setUddiServerPort(String uddiServerPort) {
		this.uddiServerPort = uddiServerPort;
	}

	/**
	 * @param uddiServerPassword
	 *            The uddiServerPassword to set.
	 */
	public void setUddiServerPassword(String uddiServerPassword) {
		this.uddiServerPassword = uddiServerPassword;
	}

	public void setUddiServerIpBackup(String uddiServerIpBackup) {
		this.uddiServerIpBackup = uddiServerIpBackup;
	}

	public void setUddiServerPortBackup(String uddiServerPortBackup) {
		this.uddiServerPortBackup = uddiServerPortBackup;
	}

	public void setUddiServerPasswordBackup(String uddiServerPasswordBackup) {
		this.uddiServerPasswordBackup = uddiServerPasswordBackup;
	}

	/**
	 * @param flag
	 *            The flag to set.
	 */
	public void setFlag(int flag) {
		synchronized (this.flag) {
			this.flag = new Integer(flag);
		}
	}

	/**
	 * @param initConnectionNum
	 *            The initConnectionNum to set.
	 */
	public void setInitConnectionNum(int initConnectionNum) {
		this.initConnectionNum = initConnectionNum;
	}

	/**
	 * @return Returns the serverId.
	 */
	public String getServerId() {
		return serverId;
	}

	/**
	 * @return Returns the clientName.
	 */
	public String getClientName() {
		return clientName;
	}

	/**
	 * @return Returns the tokenRequestPassword.
	 */
	public String getTokenRequestPassword() {
		return tokenRequestPassword;
	}

	/**
	 * @return Returns the uddiServerIp.
	 */
	public String getUddiServerIp() {
		return uddiServerIp;
	}

	/**
	 * @return Returns the uddiServerPort.
	 */
	public String getUddiServerPort() {
		return uddiServerPort;
	}

	/**
	 * @return Returns the uddiServerPassword.
	 */
	public String getUddiServerPassword() {
		return uddiServerPassword;
	}

	/**
	 * @return Returns the uddiServerIpBackup.
	 */
	public String getUddiServerIpBackup() {
		return uddiServerIpBackup;
	}

	/**
	 * @return Returns the uddiServerPortBackup.
	 */
	public String getUddiServerPortBackup() {
		return uddiServerPortBackup;
	}

	/**
	 * @return Returns the uddiServerPasswordBackup.
	 */
	public String getUddiServerPasswordBackup() {
		return uddiServerPasswordBackup;
	}

	/**
	 * @return Returns the flag.
	 */
	public int getFlag() {
		synchronized (flag) {
			return flag.intValue();
		}
	}

	/**
	 * @return Returns the initConnectionNum.
	 */
	public int getInitConnectionNum() {
		return initConnectionNum;
	}

	/**
	 * 判断本对象配置的UDDIServer是否与本地服务器一致。
	 * 
	 * @return boolean
	 */
	public boolean isServerIsLocal() {
		// True only when a UDDIServer is registered in AppEnv, this node is the main server, and
		// ip and port match it without regard to case.
		boolean result = false;
		if (AppEnv.getObject("UDDIServer") != null) {
			if (UDDIManager.getInstance().isMainUDDIServer()) {
				if (UDDIManager.getInstance().getUddiServerIp()
						.equalsIgnoreCase(uddiServerIp)
						&& (String.valueOf(UDDIManager.getInstance()
								.getUddiServerPort()))
								.equalsIgnoreCase(uddiServerPort)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 打印流控服务器状态
	 */
	public void printStatus() {
		// Passwords are masked in the log; ip, port and locality are printed as is.
		LogMgr.debug(getClass(), "clientName:" + clientName
				+ ",tokenRequestPassword:" + "******"
				+ ",uddiServerIp:" + this.uddiServerIp + ",uddiServerPort:"
				+ this.uddiServerPort + ",uddiServerPassword:"
				+ "******" + ",uddiServerIpBackup:"
				+ this.uddiServerIpBackup + ",uddiServerPortBackup:"
				+ this.uddiServerPortBackup + ",uddiServerPasswordBackup:"
				+ "******" + ",serverIsLocal:"
				+ this.isServerIsLocal());
	}
}
