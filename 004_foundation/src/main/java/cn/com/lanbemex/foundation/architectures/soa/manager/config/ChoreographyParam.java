/*
 * Holds one parameter assignment used in a service choreography: an id, a name and a value script,
 * read from the attributes of a param element and written back as a self-closing param element by
 * toString. The string constructor fills all three fields from that element; the no-argument
 * constructor leaves them null for filling through the setters.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

/**
 * <p>Title: 服务编排参数</p>
 *
 * <p>Description: 服务编排一些节点间转移时涉及到的赋值参数</p>
 */

public class ChoreographyParam implements java.io.Serializable
{
	/**
	 * 参数ID
	 */
	private String id;

	/**
	 * 参数名称
	 */
	private String name;

	/**
	 * 参数值脚本
	 */
	private String valueScript;

	public ChoreographyParam()
	{

	}

	public ChoreographyParam(String paramNodeStr)
	{
		// Only the first param element found in the string is read, and its attributes become the
		// fields.
		XmlNode paramNode = XmlUtil.getFirstElementNode(paramNodeStr,"param");
		this.setId(paramNode.getAttribute("id"));
		this.setName(paramNode.getAttribute("name"));
		this.setValueScript(paramNode.getAttribute("valueScript"));
	}

	/**
	 * 设置参数ID
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * 设置参数名称
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * 设置参数赋值脚本
	 */
	public void setValueScript(String valueScript)
	{
		this.valueScript = valueScript;
	}

	/**
	 * 获取参数ID
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * 获取参数名称
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * 获取参数赋值脚本
	 */
	public String getValueScript()
	{
		return valueScript;
	}


	public String toString()
	{
		StringBuffer strBuf = new StringBuffer();

		// Only valueScript goes through StringUtil.toEncodedXml; id and name are appended as
		// given, and a null field is written as the text null.
		strBuf.append("          <param id=\"").append(id).
		append("\" name=\"").append(name).append("\" valueScript=\"").append(StringUtil.toEncodedXml(valueScript)).
		append("\" />\r\n");

		return strBuf.toString();
	}
}
