/*
 * Describes one directed edge of a choreography graph: source and target node ids, a condition
 * script, an optional before script and a list of ChoreographyParam mappings. The string
 * constructor reads these from child elements of a transition element and decodes both scripts
 * with StringUtil.toUnEncodedXml, while toString encodes them again and nests each parameter's own
 * XML. The ChoreographyNode references are not parsed here; ServiceChoreography resolves the ids
 * and fills them in through the setters after construction. A condition script equal to onError,
 * ignoring case, marks the edge as an error path.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

/**
 * <p>Title: 服务编排节点转移</p>
 *
 * <p>Description: 描述两个节点之间转移的相关信息</p>
 */

public class ChoreographyTransition implements java.io.Serializable
{
	/**
	 * 转移开始的节点ID
	 */
	private String fromNode;

	/**
	 * 转移到达的节点ID
	 */
	private String toNode;

	/**
	 * 转移条件脚本
	 */
	private String conditionScript;

	/**
	 * 参数映射列表：对应ChoreographyParam
	 */
	private ArrayList paramMappings;

	/**
	 * 转移开始的ChoreographyNode
	 */
	private ChoreographyNode fromChoreographyNode;

	/**
	 * 转移到达的ChoreographyNode
	 */
	private ChoreographyNode toChoreographyNode;

	/**
	 * 转移前脚本
	 */
	private String beforeScript;

	public ChoreographyTransition()
	{

	}

	public ChoreographyTransition(String transitionStr)
	{
		// fromNode, toNode and conditionScript are read without a null check, unlike beforeScript,
		// so the transition string must contain all three elements.
		this.setFromNode(XmlUtil.getFirstElementNode(transitionStr,"fromNode").getValueStr());
		this.setToNode(XmlUtil.getFirstElementNode(transitionStr,"toNode").getValueStr());
		this.setConditionScript(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(transitionStr,"conditionScript").getValueStr()));

		XmlNode node = XmlUtil.getFirstElementNode(transitionStr,"beforeScript");
		// A missing beforeScript element becomes an empty string rather than null, so
		// getBeforeScript returns empty text for such transitions.
		if(node==null)
		{
			this.setBeforeScript("");
		}
		else
		{
			this.setBeforeScript(StringUtil.toUnEncodedXml(node.getValueStr()));
		}

		// Each param element found is parsed into its own ChoreographyParam, kept in the order the
		// nodes are returned.
		XmlNode[] mappingNodes = XmlUtil.getElementNodeList(transitionStr,"param");

		ArrayList mList = new ArrayList();

		// A null node array still leaves an empty, non-null mapping list, which toString depends
		// on when it calls size().
		if(mappingNodes!=null)
		{
			for(int i=0;i<mappingNodes.length;i++)
			{
				mList.add(new ChoreographyParam(mappingNodes[i].getNodeStr()));
			}
		}

		this.setParamMappings(mList);
	}

	/**
	 * 设置转移开始的节点ID
	 */
	public void setFromNode(String fromNode)
	{
		this.fromNode = fromNode;
	}

	/**
	 * 设置转移到达的节点ID
	 */
	public void setToNode(String toNode)
	{
		this.toNode = toNode;
	}

	/**
	 * 设置转移条件脚本
	 */
	public void setConditionScript(String conditionScript)
	{
		this.conditionScript = conditionScript;
	}

	/**
	 * 设置参数映射列表：对应ChoreographyParam
	 */
	public void setParamMappings(ArrayList paramMappings)
	{
		this.paramMappings = paramMappings;
	}

	/**
	 * 设置转移开始的ChoreographyNode
	 */
	public void setFromChoreographyNode(ChoreographyNode fromChoreographyNode)
	{
		this.fromChoreographyNode = fromChoreographyNode;
	}

	/**
	 * 设置转移到达的ChoreographyNode
	 */
	public void setToChoreographyNode(ChoreographyNode toChoreographyNode)
	{
		this.toChoreographyNode = toChoreographyNode;
	}

	/**
	 * 设置转移前脚本
	 */
	public void setBeforeScript(String beforeScript)
	{
		this.beforeScript = beforeScript;
	}

	/**
	 * 返回转移开始的节点ID
	 */
	public String getFromNode()
	{
		return fromNode;
	}

	/**
	 * 返回转移到达的节点ID
	 */
	public String getToNode()
	{
		return toNode;
	}

	/**
	 * 返回转移条件脚本
	 */
	public String getConditionScript()
	{
		return conditionScript;
	}

	/**
	 * 返回参数映射列表：对应ChoreographyParam
	 */
	public ArrayList getParamMappings()
	{
		return paramMappings;
	}

	/**
	 * 返回转移开始的ChoreographyNode
	 */
	public ChoreographyNode getFromChoreographyNode()
	{
		return fromChoreographyNode;
	}

	/**
	 * 返回转移到达的ChoreographyNode
	 */
	public ChoreographyNode getToChoreographyNode()
	{
		return toChoreographyNode;
	}

	/**
	 * 返回转移前脚本
	 */
	public String getBeforeScript()
	{
		return beforeScript;
	}

	/**
	 * 返回是否为onError转移
	 */
	public boolean isOnErrorTransition()
	{
		// The constant is on the left, so a null conditionScript gives false instead of throwing;
		// ONERROR and onError both match.
		return "onError".equalsIgnoreCase(this.conditionScript);
	}

	public String toString()
	{
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("    <transition>\r\n");

		strBuf.append("      <fromNode>").append(fromNode).append("</fromNode>\r\n");
		strBuf.append("      <toNode>").append(toNode).append("</toNode>\r\n");
		strBuf.append("      <conditionScript>").append(StringUtil.toEncodedXml(conditionScript)).append("</conditionScript>\r\n");
		strBuf.append("      <beforeScript>").append(StringUtil.toEncodedXml(beforeScript)).append("</beforeScript>\r\n");

		strBuf.append("      <paramMappings>\r\n");

		// paramMappings must be non-null here; the string constructor guarantees that, the
		// no-argument constructor does not. Each entry is appended through its own toString.
		for(int i=0;i<this.getParamMappings().size();i++)
		{
			strBuf.append(this.getParamMappings().get(i));
		}

		strBuf.append("      </paramMappings>\r\n");

		strBuf.append("    </transition>\r\n");

		return strBuf.toString();
	}
}
