/*
 * Describes one backend host a proxy can forward to: its address, port, socket timeout and the
 * client IP pattern it serves. It also holds a usage counter that ProxyHandle reads and bumps to
 * spread connections across hosts.
 */
package cn.com.lanbemex.foundation.service;

public class HostPara 
{
	private String name;
	private String ip;
	private int port;
	private int timeOut;
	/**
	 * May be an exact IP, a prefix ending in "*", or a value starting with "*" that matches any
	 * client; see ProxyHandle.getValidHosts.
	 */
	private String client_ip;            //客户接入Proxy的IP地址.
	/**
	 * Counts how often this host was picked; it starts at 0 and only grows through addUsedTimes.
	 */
	private int usedTimes = 0;           

	public HostPara() {	}
	
	public HostPara(String name, String ip,int port,int timeOut,String client_ip) 
	{
		this.name = name;
		this.ip = ip;
		this.port = port;
		this.timeOut = timeOut;
		this.client_ip = client_ip;
		usedTimes = 0;
	}	
	/**
	 * Reassigns the settings but keeps usedTimes as it was, unlike the constructor.
	 */
	public void set(String name, String ip,int port,int timeOut,String client_ip) 
	{
		this.name = name;
		this.ip = ip;
		this.port = port;
		this.timeOut = timeOut;
		this.client_ip = client_ip;		
	}
	public String getName() {
		return name;
	}
	public String getIp() 
	{
		return ip;
	}

	public int getPort() 
	{
		return port;
	}

	public int getTimeOut() 
	{
		return timeOut;
	}

	public String getClientIP() {
		return client_ip;
	}

	public void addUsedTimes() 
	{
		usedTimes++;
	}
	public int getUsedTimes() 
	{
		return usedTimes;
	}	

	public String toString() 
	{
		return (new StringBuffer()).append("Host Current Status").append("[")
									.append("HostName:").append(name)
									.append(" IP:").append(ip)
									.append(" port:").append(port)
									.append(" timeOut:").append(timeOut)
									.append(" clientIP:").append(client_ip)
									.append(" usedTimes:").append(usedTimes)
									.append("]").toString();
	}
}
