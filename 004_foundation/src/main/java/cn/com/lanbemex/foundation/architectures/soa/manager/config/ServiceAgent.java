/*
 * Holds the registration data of one agent: name, IP, port, password and the service elements it
 * offers. The string constructor reads the agent element's attributes and keeps the service
 * elements as XmlNode objects without parsing them further. toString writes the agent element
 * back, nesting the stored nodes' own text inside it.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

/**
 * <p>Title: 服务代理</p>
 *
 * <p>Description: 服务注册</p>
 */

public class ServiceAgent implements java.io.Serializable
{
	/**
	 * agent的名称
	 */
	private String name;

	/**
	 * agent所在设备的注册IP
	 */
	private String ip;

	/**
	 * agent的端口
	 */
	private int port;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 此Agent提供的服务列表
	 */
	private XmlNode[] serviceNodes;

	public ServiceAgent()
	{

	}

	public ServiceAgent(String agentNodeStr)
	{
		XmlNode agentNode = XmlUtil.getFirstElementNode(agentNodeStr,"agent");
		this.setName(agentNode.getAttribute("name"));
		this.setIp(agentNode.getAttribute("ip"));
		// The port is parsed as a Double and truncated: 8080 and 8080.0 both give 8080, and 8080.9
		// gives 8080. A missing attribute throws NullPointerException, and a non-numeric one
		// throws NumberFormatException.
		this.setPort((new Double(agentNode.getAttribute("port"))).intValue());
		this.setPassword(agentNode.getAttribute("password"));

		// The service elements are stored as returned, without copying or parsing.
		this.setServiceNodes(XmlUtil.getElementNodeList(agentNodeStr,"service"));
	}

	/**
	 * 设置agent的名称
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * 设置agent所在设备的注册IP
	 */
	public void setIp(String ip)
	{
		this.ip = ip;
	}

	/**
	 * 设置agent的端口
	 */
	public void setPort(int port)
	{
		this.port = port;
	}

	/**
	 * 设置密码
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * 设置此Agent提供的服务列表
	 */
	public void setServiceNodes(XmlNode[] serviceNodes)
	{
		this.serviceNodes = serviceNodes;
	}

	/**
	 * 获取agent的名称
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * 获取agent所在设备的注册IP
	 */
	public String getIp()
	{
		return ip;
	}

	/**
	 * 获取agent的端口
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * 获取密码
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * 获取此Agent提供的服务列表
	 */
	public XmlNode[] getServiceNodes()
	{
		return serviceNodes;
	}

	public String toString()
	{
		// String.valueOf turns a null password into the text null before it is encoded.
		StringBuffer strBuf = new StringBuffer();

		// The password is written with XML special characters encoded as entities.
		strBuf.append("      <agent name=\"").append(name).
		append("\" ip=\"").append(ip).append("\" port=\"").append(port).append("\" password=\"").
		append(StringUtil.toEncodedXml(String.valueOf(password))).append("\">\r\n");

		// A null service array yields an agent element with no children.
		if(serviceNodes!=null)
		{
			for(int i=0;i<serviceNodes.length;i++)
			{
				strBuf.append(serviceNodes[i].getNodeStr()).append("\r\n");
			}
		}

		// The closing tag has no trailing line break, unlike the other toString methods in this
		// package.
		strBuf.append("  </agent>");

		return strBuf.toString();
	}
}
